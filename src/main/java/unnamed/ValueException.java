/*
 * Unchecked exception carrying any value; its message is that value's text, or "nil" when null.
 */
package unnamed;

public final class ValueException extends RuntimeException {
    public Object value;
    
    public ValueException(Object value) {
        this.value = value;
    }
    
    public final String getMessage() {
        return (this.value == null) ? "nil" : this.value.toString();
    }
}
