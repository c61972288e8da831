/*
 * Declares a callback that receives the number of a pressed key.
 */
package unnamed;

public interface InputManager {
	public void keyPressed(int keyNumber);
}
