package unnamed;

final class DispatchingHandler extends View {
	private final TableView owner;

	public final void handleEvent(ReusableObject ev) {
		owner.handleContentEvent(ev);
		if (!ev.isDisposed())
			super.handleEvent(ev);
	}

	private DispatchingHandler(TableView owner, byte dummy) {
		this.owner = owner;
	}

	DispatchingHandler(TableView owner) {
		this(owner, (byte) 0);
	}
}
