package unnamed;

/**
 * A receive buffer that SocketConnectionManager fills from a channel:
 * bytes go to data[position..limit); when position reaches limit the
 * buffer is full and the listener's onDataReceived is called.
 */
public final class Buffer {
	public byte[] data;
	public int position;
	public int limit;

	public Buffer(int size) {
		data = new byte[size];
		position = 0;
		limit = size;
	}

	/**
	 * Bytes still to be filled; zero means the buffer is full and ready to hand over.
	 */
	public final int remaining() {
		return limit - position;
	}
}
