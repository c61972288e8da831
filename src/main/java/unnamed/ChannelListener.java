package unnamed;

public interface ChannelListener {
	public void onClosed(String name); 

	public void onOpened(String name);
	
	public void onDataReceived(String name);

	public void onReconnected();

	/**
	 * Returns the buffer to fill next; onDataReceived follows once it is full.
	 */
	public Buffer getReceiveBuffer(int size);

	public void onRefused(String name);
	
}
