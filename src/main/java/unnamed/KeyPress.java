package unnamed;

/**
 * A key stroke message that can be passed on the queue
 * to the text control.
 */
public final class KeyPress extends ReusableObject {
	public boolean shift;
	public char character;

    public KeyPress() {}
	
    public final void set(char character, boolean shift) {
    	this.character = character;
    	this.shift = shift;
    }

    public final void dispose() {
    	shift = false;
    	character = 0;
    	super.dispose();
    }

}
