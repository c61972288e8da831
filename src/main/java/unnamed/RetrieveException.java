package unnamed;

/**
 * Persistent storage is unavailable ("PersistenceUnavailable").
 */
public class RetrieveException extends PersistenceException {
	public RetrieveException() {
	}

	public RetrieveException(String message) {
		super(message);
	}
}
