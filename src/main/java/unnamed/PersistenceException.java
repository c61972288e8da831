/*
 * Checked exception for a failed storage operation, optionally with a message.
 */
package unnamed;

/**
 * Persistent storage failed.
 */
public class PersistenceException extends Exception {
	public PersistenceException() {
	}

	public PersistenceException(String message) {
		super(message);
	}
}
