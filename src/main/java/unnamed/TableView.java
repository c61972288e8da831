/*
 * Scrollable table that keeps live views only for rows near the visible area. It asks a script
 * data source for the row count and for each row's view and height, and reports selections back to
 * it. The content holds a spacer at index 0, standing in for the rows scrolled off the top,
 * followed by the loaded rows. Scrolling removes rows more than 10 units outside the view into a
 * reuse pool, and scrolling, layout and each tick add rows at the ends. Row indices are zero based
 * here and one based toward the script.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public class TableView extends ScrollView implements Runnable {
	/**
	 * Its height equals the total height of the rows removed from the top, so the loaded rows keep
	 * their positions.
	 */
	private View topCell = new View();
	private int firstVisibleIndex = 0;
	/**
	 * Exclusive end of the loaded range; subview k, for k of 1 or more, is row firstVisibleIndex +
	 * k - 1.
	 */
	private int lastLoadedIndex = 0;
	private int rowCount = 0;
	/**
	 * topOffset tracks the spacer height, and bottomOffset the bottom edge of the last loaded row,
	 * both in content coordinates.
	 */
	private double topOffset = 0;
	private double bottomOffset = 0;
	/**
	 * Cells that are no longer visible, kept for reuse.
	 * The keys are the cells' reuse identifiers, the values are vectors
	 * of the recycled cells.
	 */
	Hashtable reusableViews = new Hashtable();
	
	private Handle dataSource = null;
	private Callback viewForRowFn = null;
	private Callback numberOfRowsFn = null;
	private Callback didSelectRowFn = null;
	private Callback heightForRowFn = null;
	
	volatile boolean loading = false;
	private boolean needsSetup = true;
	private static Class tableViewClass = null;
	
	
	final static public void registerFunctions() {
		registerClass("TableView", tableViewClass == null ? (tableViewClass = TableView.class) : tableViewClass);
		extendClass("ScrollView");
		addFunction("dequeueTableView", new unnamed.DequeueFunction());
		addFunction("reloadTable", new unnamed.ReloadTableFunction());
		addPropertyName("dataSource");

		commitClass();
	}
	
	public TableView() {
		super("TableView");
		this.topCell.preferredHeight = 0.0;
		content = new unnamed.TableContentView(this);
		// The vertical box layout stacks the spacer and rows in subview order, which the index
		// arithmetic relies on.
		content.layoutManager = unnamed.LayoutManagers.verticalBoxLayout;
		content.addSubView(this.topCell);
		
		addSubView(this.content);
	}
	
	public final void animateScrollBy(double dx, double dy, boolean smooth) {
		super.animateScrollBy(dx, dy, smooth);
		if (this.content.subViews.size() > 1) {
			// Content moving up: rows whose bottom is more than 10 above the view are dropped, and
			// each height is folded into the spacer. E.g. with a spacer of 0, a 40-high row at y 0
			// and content.y -55, 0 + 40 - 55 = -15 < -10. So the row goes, the spacer becomes 40
			// and firstVisibleIndex rises by 1.
			if (dy < 0) {
				View curView = (View) this.content.subViews.elementAt(1);
				if (curView != null && (bottomOffset + this.content.y <= this.height)) {
					while ((curView != null) && this.content.subViews.size() > 1 && (curView.y + curView.height + this.content.y) < -10.0) {
						if (this.content.subViews.size() > 1) {
							View hiddenRow = (View)this.content.subViews.elementAt(1);
							double contentH = this.topCell.height + hiddenRow.height;
							hiddenRow.removeFromSuperView();
							this.recycleCell(hiddenRow);
							this.firstVisibleIndex++;
							this.topCell.preferredHeight = contentH;
							this.topCell.height = contentH;
							this.topOffset = contentH;
						}
						
						if (this.content.subViews.size() > 1) {
							curView = (View)this.content.subViews.elementAt(1);
						} else {
							curView = null;
						}
					}
					this.appendRows();
				}
			} else {
				// Content moving down: rows whose top is more than 10 below the view are dropped
				// from the end, shrinking bottomOffset, but only while the spacer's bottom shows
				// in the view.
				View curView = (View) this.content.subViews.elementAt(this.content.subViews.size() - 1);
				
				if (curView != null && (topOffset + this.content.y > 0)) {
					while (curView.y + this.content.y > this.height + 10) {
						View hiddenRow = (View) this.content.subViews.elementAt(this.content.subViews.size() - 1);
						this.lastLoadedIndex--;
						hiddenRow.removeFromSuperView();
						this.recycleCell(hiddenRow);
						this.bottomOffset -= hiddenRow.height;
						curView = (View) this.content.subViews.elementAt(this.content.subViews.size() - 1);
					}
					this.prependRows();
				}
			}
		}
	}
	
	public final void onAttached() {
		super.onAttached();
		this.reloadRows();
	}
	
	/**
	 * Each tick tops up both ends even without scrolling, while the paint decision stays the
	 * superclass's.
	 */
	public final boolean isExpired(long framesSinceLastTick) {
		boolean shouldPaint = super.isExpired(framesSinceLastTick);
		this.prependRows();
		this.appendRows();
		return shouldPaint;
	}
	
	protected final void drawBackground(GraphicsContext g) {
		super.drawBackground(g);
		// Runs once, on the first draw, to give the content the table's width.
		if (needsSetup) {
			content.width = width;
			content.preferredWidth = width;
			needsSetup = false;
		}
	}
	
	private View createCell(int rowIndex) {
		View newRow;
		// The script sees one-based indices, so row 0 is requested as 1; a null view gets no back
		// reference or focus.
		Double ri = new Double(rowIndex + 1);
		newRow = (View) unnamed.ScriptClass.runClosure(this.dataSource, this.viewForRowFn, ri);
		if (newRow != null) {
			newRow.setRawField("parentTable", this);
			newRow.focusable = true;
		}
		return newRow;
	}
	
	/**
	 * Obtains the height for the row at rowIndex (zero based); the script
	 * receives the index one based, as Lua does.
	 * @param rowIndex The row index
	 */
	private double heightForRow(int rowIndex) {
		double result = 0.0;
		Double ri = new Double(rowIndex + 1);
		Object rowHeight = unnamed.ScriptClass.runClosure(this.dataSource, this.heightForRowFn, ri);
		if (rowHeight != null) {
			result = ((Double)rowHeight).doubleValue();
		}
		return result;
	}
	
	private void reloadRows() {
		Object numRows = unnamed.ScriptClass.runClosure(this.dataSource, this.numberOfRowsFn, null);
		// A missing or non-number answer means no rows.
		if (numRows != null && numRows instanceof Double) {
			this.rowCount = ((Double)numRows).intValue();
		} else {
			rowCount = 0;
		}
		// from the last row back, so that rows past the end can go without moving the others
		for (int i = this.lastLoadedIndex - 1; i >= this.firstVisibleIndex; i--) {
			View curRow;
			// Subview k holds row firstVisibleIndex + k - 1, hence the slot i + 1 -
			// firstVisibleIndex.
			curRow = (View) this.content.subViews.elementAt(i + 1 - this.firstVisibleIndex);
			// Focus moves to the replacement row only when the table is focused, this row held
			// focus and the screen has no pointer.
			boolean hasFocus = this.focused && (this.content.focusedChild == curRow) && !unnamed.PlatformServices.getInstance().getScreen().hasPointerSupport();
			curRow.removeFromSuperView();
			this.recycleCell(curRow);
			// Rows still inside the new count are rebuilt in the same slot; the rest stay removed.
			if (i < rowCount) {
				double rowHeight = this.heightForRow(i);
				curRow = createCell(i);
				curRow.preferredHeight = rowHeight;
				this.content.insertSubView(curRow, i + 1 - this.firstVisibleIndex);
				this.content.performLayout();
				if (hasFocus) {
					content.setFocusedChild(curRow, 256);
				}
			}
		}
		
		// Clamps to the new count without going below firstVisibleIndex: with first 5 and last 12,
		// the last becomes 8 for 8 rows, or 5 for 3 rows.
		if (this.lastLoadedIndex > this.rowCount) {
			this.lastLoadedIndex = Math.max(this.rowCount, this.firstVisibleIndex);
		}
		// With no rows left, the last subview is the spacer, so bottomOffset becomes its bottom
		// edge.
		View curRow = (View) this.content.subViews.elementAt(this.content.subViews.size() - 1);
		bottomOffset = curRow.y + curRow.height;
		loading = false;
		this.invalidateLayout();
		this.repaintIfAttached();
	}
	
	public final void performLayout() {
		// Rows are added first so that the superclass layout includes them.
		this.appendRows();
		super.performLayout();
	}
	
	protected final void layoutSubViews() {
		double contentW = this.width;
		this.content.preferredWidth = contentW;
		super.layoutSubViews();
		// Content height ends at the last loaded row, not at the full row count.
		View curView = (View) this.content.subViews.elementAt(this.content.subViews.size() - 1);
		this.content.height = curView.y + curView.height;
	}
	
	/**
	 * Prepend (at the top) rows sufficient to fill the available visible area,
	 * taking into account the height of the visible rows
	 */
	private void prependRows() {
		boolean needsRedraw = false;
		if (this.content.subViews.size() > 1) {
			View curView = (View) this.content.subViews.elementAt(1);
			// Adds the row above while the first loaded row's bottom lies no more than 10 above
			// the view. The spacer shrinks by the new height, e.g. from 120 to 80 for a 40-high
			// row.
			while (this.firstVisibleIndex > 0 && (curView.y + curView.height + this.content.y >= -10.0)) {
				this.firstVisibleIndex--;
				double rowHeight = heightForRow(this.firstVisibleIndex);
				View newRow = createCell(this.firstVisibleIndex);
				newRow.preferredHeight = rowHeight;
				double contentH = this.topCell.height - rowHeight;
				this.topCell.height = contentH;
				this.topCell.preferredHeight = contentH;
				this.content.insertSubView(newRow, 1);
				this.content.performLayout();
				curView = newRow;
				needsRedraw = true;
				this.topOffset -= rowHeight;
			}
		}
		if (needsRedraw) {
			this.invalidateLayout();
			this.repaintIfAttached();
		}
	}
		
	/**
	 * Append (at the end) rows sufficient to fill the available visible area,
	 * taking into account the height of the visible rows
	 */
	private void appendRows() {
		boolean needsRedraw = false;
		// With no rows loaded this is the spacer, so filling starts right after it.
		View curView = (View) this.content.subViews.elementAt(this.content.subViews.size() - 1);
		while (this.lastLoadedIndex < this.rowCount && (curView.y + this.content.y <= this.height + 10)) {
			double rowHeight = this.heightForRow(this.lastLoadedIndex);
			View newRow = this.createCell(this.lastLoadedIndex);
			// Incremented only after createCell, which needs the index of the row being added.
			this.lastLoadedIndex++;
			newRow.preferredHeight = rowHeight;
			this.content.addSubView(newRow);
			this.content.performLayout();
			curView = newRow;
			this.bottomOffset = curView.y + curView.height;
			needsRedraw = true;
		}
		if (needsRedraw) {
			this.invalidateLayout();
		}
	}
	
	public final void handleContentEvent(ReusableObject evt) {
		if (evt instanceof Point) {
			Point ptr = (Point) evt;
			// Shifts the point by the content position for the hit test; the later negative offset
			// restores it for the caller.
			ptr.offset(this.content.x, this.content.y);
			View hitChild = this.content.findSubViewAt(ptr.x, ptr.y);
			if (hitChild != null) {
				hitChild.dispatchEvent(evt);
				// A kind 1 point event that the row left unconsumed counts as a selection.
				if (ptr.kind == 1 && !evt.isConsumed()) {
					// The subview index is the zero-based row plus one, so this is already the
					// script's one-based row: first visible 3 and subview 1 give 4.
					int selectedRow = this.firstVisibleIndex + this.content.subViews.indexOf(hitChild);
					
					evt.consume();
					ScriptClass.runClosure(this.dataSource, this.didSelectRowFn, new Double(selectedRow));
				}
				// Any point that lands on a row is consumed, whether or not it selected the row.
				evt.consume();
			}
			ptr.offset(-this.content.x, -this.content.y);
		} else if (evt instanceof KeyEvent) {
			KeyEvent key = (KeyEvent) evt;
			// Pass the event down to the focused subview
			View focusedView = this.content.focusedChild;
			if (focusedView != null) {
				focusedView.dispatchEvent(evt);
				if ((key.isSelect()) && !evt.isConsumed()) {
					int selectedRow = this.firstVisibleIndex + this.content.subViews.indexOf(focusedView);
					
					ScriptClass.runClosure(this.dataSource, this.didSelectRowFn, new Double(selectedRow));
				}
			}
		}
	}
	
	private void recycleCell(View cell) {
		// prepareForReuse runs on every removed cell, but only cells with a reuseIdentifier enter
		// the pool.
		Object reuseId = ScriptClass.vm.lookup(cell, "reuseIdentifier");
		ScriptClass.invokeScript(cell, "prepareForReuse", null);
		if (reuseId != null) {
			Vector reusables = (Vector) this.reusableViews.get(reuseId);
			if (reusables == null) {
				reusables = new Vector();
				this.reusableViews.put(reuseId, reusables);
			}
			reusables.addElement(cell);
		}
	}
	
	protected final Object getProperty(String name) {
		if ("subViews".equals(name)) {
			return null;
		} else {
			return super.getProperty(name);
		}
	}
	
	protected final void setObjectProperty(String name, Object value) {
		if ("dataSource".equals(name)) {
			// A callback the data source lacks, or one that is not callable, leaves the previously
			// stored one in place.
			this.dataSource = (Handle)value;
			Object fn = unnamed.ScriptClass.vm.lookup(this.dataSource, "didSelectRow");
			if (fn instanceof Callback) {
				this.didSelectRowFn = (Callback)fn;
			}
			fn = unnamed.ScriptClass.vm.lookup(this.dataSource, "getViewForRow");
			if (fn instanceof Callback) {
				this.viewForRowFn = (Callback)fn;
			}
			fn = unnamed.ScriptClass.vm.lookup(this.dataSource, "getNumberOfRows");
			if (fn instanceof Callback) {
				this.numberOfRowsFn = (Callback)fn;
			}
			fn = unnamed.ScriptClass.vm.lookup(this.dataSource, "heightForRow");
			if (fn instanceof Callback) {
				this.heightForRowFn = (Callback)fn;
			}
			// A table already on screen reloads at once; otherwise onAttached does.
			if (this.displayed) {
				reloadRows();
			}
		}
		super.setObjectProperty(name, value);
	}
	
	public void run() {
		reloadRows();
	}
	
	private static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}//class

/* vim:set ts=4 sw=4 nosi: */
