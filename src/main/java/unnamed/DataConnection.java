package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Represents a connection to the remote server.
 */
public interface DataConnection
{
    /**
     * Open an output stream that sends data.
     * @return the output stream.
     */
    public DataOutputStream openDataOutputStream() throws IOException;
    
    public DataInputStream openDataInputStream() throws IOException;
    
    /**
     * Close the stream.
     */
    public void close() throws java.io.IOException;
}
