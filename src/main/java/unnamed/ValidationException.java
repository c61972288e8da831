package unnamed;

/**
 * Exception thrown when validation fails.
 */
public final class ValidationException extends Exception {
}
