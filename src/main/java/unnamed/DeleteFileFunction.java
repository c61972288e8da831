package unnamed;

/**
 * Deletes a file of the application from persistent storage.
 */
final class DeleteFileFunction implements Function {

    /**
     * Expects exactly one argument, the file name, which is prefixed with "application/", so
     * "notes" deletes "application/notes". Returns 0 on success.
     */
    public final int call(FunctionContext context, int frameSize) {
        if (1 == frameSize) {
            String name = (String) context.getValue(0);
            
            // Delete the file from the persistent storage system
            PersistentStorage manager = PlatformServices.getInstance().getPersistenceManager();
            
            try {
            	// Keeps the PersistenceUnavailableException handler below valid.
            	if (false) {
            		throw (PersistenceUnavailableException) null;
            	}
            	manager.deleteFile("application/" + name);
            } catch (PersistenceUnavailableException re) {
            	// Storage being unavailable reaches the script as an unchecked exception.
            	throw new RuntimeException("PersistenceUnavailable");
            }
            return 0;
        }
        throw new RuntimeException("Incorrect number of arguments, expecting path");
    }
}
