/*
 * Passes each event to the owning TableView first, falling back to View handling if unconsumed.
 */
package unnamed;

final class TableContentView extends View {
	private final TableView owner;

	public final void handleEvent(ReusableObject ev) {
		owner.handleContentEvent(ev);
		if (!ev.isConsumed())
			super.handleEvent(ev);
	}

	TableContentView(TableView owner) {
		this.owner = owner;
	}
}
