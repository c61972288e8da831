package unnamed;

/**
 * Persistent storage is unavailable ("PersistenceUnavailable").
 */
public class PersistenceUnavailableException extends PersistenceException {
	/**
	 * Form without a message. RetrieveFunction catches this exception and pushes null instead.
	 */
	public PersistenceUnavailableException() {
	}

	public PersistenceUnavailableException(String message) {
		super(message);
	}
}
