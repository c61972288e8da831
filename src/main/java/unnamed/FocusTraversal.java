/*
 * Contract for picking which child view takes focus in a direction.
 */
package unnamed;

public interface FocusTraversal {

	public View chooseChild(View view, View prev, int direction);

}
