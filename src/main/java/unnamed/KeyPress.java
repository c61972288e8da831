package unnamed;

/**
 * A key stroke message that can be passed on the queue
 * to the text control.
 */
public final class KeyPress extends ReusableObject {
	public boolean tentative;
	public char character;

    public KeyPress() {}
	
    public final void set(char character, boolean tentative) {
    	this.character = character;
    	this.tentative = tentative;
    }

    /**
     * Both fields are reset before the base dispose, so a reused instance carries no earlier key.
     */
    public final void dispose() {
    	tentative = false;
    	character = 0;
    	super.dispose();
    }

}
