/*
 * Named byte channel with single and ranged writes, bounded reads and flushing.
 */
package unnamed;

public interface ByteStream
{
	public String getName();
	public void writeByte(byte b);
	public void writeBytes(byte b[],int offset, int len);
	public int readBytes(byte[] buf, int max);
	public void flush();
	
}
