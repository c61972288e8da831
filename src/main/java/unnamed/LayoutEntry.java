package unnamed;

import java.util.Vector;

/**
 * One keyboard layout registered with the KeyboardManager: the layout view, the input
 * constraints it serves and its shift state.
 */
public class LayoutEntry {
	private KeyboardLayout layout;

	/** Integer input constraints this layout serves */
	private Vector constraints;

	/** Shift (upper case) applied to the keys */
	boolean active;

	/** Caps lock, after a sentence end or a shift double tap */
	boolean locked;

	/** A shift double tap is in progress */
	boolean pending;

	public LayoutEntry(KeyboardLayout layout, Vector constraints) {
		this.layout = layout;
		this.constraints = constraints;
	}

	public final KeyboardLayout getLayout() {
		return layout;
	}

	public final Vector getConstraints() {
		return constraints;
	}

	public final Vector getKeys() {
		return layout.subViews;
	}

	public final void setActive(boolean active) {
		this.active = active;
	}

	public final void setLocked(boolean locked) {
		this.locked = locked;
	}

	public final void setPending(boolean pending) {
		this.pending = pending;
	}
}
