package unnamed;

/**
 * Lays out the subviews of a container; as a FocusTraversal it also picks the next child for focus moves.
 */
public interface ContainerLayout extends FocusTraversal {
	/**
	 * Receives the container itself; the layout positions its subviews.
	 */
	void layout(View container);
}
