package unnamed;

import java.io.UnsupportedEncodingException;

/**
 * A protocol buffer message. This is a collection of fields.
 */
public abstract class Message {

	public abstract void writeTo(CodedOutput output) throws UnsupportedEncodingException, CodedOutput.WriteException;

	public abstract int getSerializedSize();

	public abstract void mergeFrom(CodedInput input) throws java.io.IOException;

	/**
	 * Serializes the values of the fields of this message, and returns them
	 * as an array of bytes.
	 * 
	 * @return a byte array containing a serialized message.
	 */
	public byte[] toByteArray() {
		try {
			byte[] bytes = new byte[getSerializedSize()];
			CodedOutput output = new CodedOutput(bytes, 0, bytes.length);
			writeTo(output);
			if (output.limit - output.position != 0) {
				throw new IllegalStateException("Did not write as much data as expected.");
			}
			return bytes;
		} catch (java.io.IOException e) {
			// SHOULD NOT HAPPEN
			throw new RuntimeException("Serializing to a byte array threw an IOException (should never happen).");
		}
	}
}
