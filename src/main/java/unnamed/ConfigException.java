package unnamed;

/**
 * A stored entry is missing or cannot be read back.
 */
public class ConfigException extends Exception {
	public ConfigException() {
	}

	public ConfigException(String message) {
		super(message);
	}
}
