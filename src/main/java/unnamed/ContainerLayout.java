package unnamed;

/**
 * Lays out the subviews of a container; as a LayoutSelector it also picks the next child for focus moves.
 */
public interface ContainerLayout extends LayoutSelector {
	void layout(View container);
}
