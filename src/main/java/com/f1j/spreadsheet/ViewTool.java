package com.f1j.spreadsheet;

import com.f1j.mvc.ControllerTool;
import com.f1j.mvc.PivotHandlerBase;
import com.f1j.ui.ChartEvent;
import com.quavivan.util.IdentifiedResource;

/**
 * A mouse tool on the cells of a sheet view. The gesture of MouseTool maps onto the tool's
 * steps: the press is onMouseDown, moves are updateDrag, the release commits the change
 * (commitChanges, whose base runs apply), and the hover test is isInCellArea. Before each hover
 * test the tool locates the pointer: the cell under the mouse with the fraction of the cell.
 */
public class ViewTool extends ControllerTool
{
	/** A position on the grid: a cell and, in x and y, the column and row with their fraction. */
	public static class Pointer
	{
		/**
		 * -1 until a locate finds a cell; a locate outside every pane leaves the previous values
		 * here.
		 */
		int row = -1;
		int col = -1;
		double x;
		double y;

		public int getRow()
		{
			return row;
		}

		public int getCol()
		{
			return col;
		}

		public double getX()
		{
			return x;
		}

		public double getY()
		{
			return y;
		}
	}

	/** what a drag that begins now moves (DragTool.AREA, ROWS ...); null when none */
	IdentifiedResource dragKind;
	/** the drag follows the mouse on the row axis, on the column axis */
	boolean trackRows = true;
	boolean trackColumns = true;
	protected final Pointer pointer = new Pointer();
	private boolean inside;
	private final PivotHandlerBase handler;
	private final DragTool.Factory factory;

	public ViewTool(SheetController controller, short cursor, boolean autoScroll)
	{
		// No handler, and drag events come from DragTool.FACTORY.
		this(null, controller, cursor, autoScroll, DragTool.FACTORY);
	}

	/** A tool of a handler (the pivot navigation) working on the controller's view. */
	public ViewTool(PivotHandlerBase handler, SheetController controller, short cursor, boolean autoScroll, DragTool.Factory factory)
	{
		super(controller, cursor, autoScroll);
		this.handler = handler;
		this.factory = factory;
	}

	public View getView()
	{
		return (View) super.getView();
	}

	public PivotHandlerBase getHandler()
	{
		return handler;
	}

	public short getKind()
	{
		return getCursor();
	}

	/** The view's mode (SheetOptions.mode). */
	public int getMode()
	{
		return getView().getSheetOptions().mode;
	}

	public boolean isShiftDown()
	{
		return controller.isShiftDown();
	}

	public boolean isControlDown()
	{
		return controller.isControlDown();
	}

	public boolean isAltDown()
	{
		return controller.isAltDown();
	}

	public boolean isPopupTrigger()
	{
		return controller.isPopupTrigger();
	}

	/** 1 for the left button, 3 for the popup (right) button, 2 otherwise. */
	public int getButton()
	{
		// The left button is tested first, so a left press that is also the popup trigger reports
		// 1.
		return controller.isLeftButtonDown() ? 1 : controller.isPopupTrigger() ? 3 : 2;
	}

	/** A press on the selection may start a drag of it. */
	public boolean isDragEnabled()
	{
		// Both must hold; the lock is asked of View itself, not of this view.
		return getView().getSheetOptions().moveAllowed && !View.isSelectionLocked();
	}

	/** The pointer is over a cell of a pane (not a header or outside the grid). */
	public boolean isInside()
	{
		return inside;
	}

	/** Puts the cell under the mouse, with its fractions, into pointer. */
	void locatePointer()
	{
		View view = getView();
		int x = getX();
		int y = getY();
		int pane = view.paneAt(x, y);
		// Cleared before the pane test so the early return reports the pointer as outside.
		inside = false;
		if (pane < 0)
			return;
		CellGeometry geom = view.getGeometry(pane, 63);
		CellPoint cell = new CellPoint(-1, -1);
		geom.locate(x, y, cell, false, false);
		pointer.row = cell.getRow();
		pointer.col = cell.getColumn();
		// Inside only when both row and column are non-negative.
		inside = pointer.row >= 0 && pointer.col >= 0;
		geom.colLayout.locate(y, (short) 1000);
		// The index plus thousandths from the locate, e.g. index 4 with 250 out gives 4.25.
		pointer.y = geom.colLayout.getIndexOut() + geom.colLayout.getHeightOut() / 1000.0;
		geom.rowLayout.locate(x, (short) 1000);
		// The same for x, taken from rowLayout.
		pointer.x = geom.rowLayout.getIndexOut() + geom.rowLayout.getHeightOut() / 1000.0;
	}

	/** The drag event of this tool, made by its factory. */
	protected ChartEvent createEvent(Object source)
	{
		// The event carries the selection as it stands at this call.
		return factory.create(this, source, getView().getSelection());
	}

	public boolean hitTest()
	{
		// Located first so matches and the overrides below it read the current cell.
		locatePointer();
		return matches();
	}

	/** The hover test is answered in end(), as with the sheet's other tools. */
	public boolean matches()
	{
		// hitTest, matches, end and isInCellArea form a chain; overriding any of them changes the
		// hover result.
		return end();
	}

	public boolean end()
	{
		return isInCellArea();
	}

	/** The hover test: the base tool takes the mouse anywhere in the view. */
	public boolean isInCellArea()
	{
		return true;
	}

	public boolean begin()
	{
		return onMouseDown();
	}

	public boolean drag()
	{
		return updateDrag();
	}

	public boolean drop()
	{
		return commitChanges();
	}

	/** The press: the base tool begins the gesture. */
	public boolean onMouseDown()
	{
		return true;
	}

	/** A move while the button is down. */
	public boolean updateDrag()
	{
		return true;
	}

	/** The release: the change of the gesture is made. */
	public boolean commitChanges()
	{
		// An override of apply replaces the refresh unless it calls the base.
		return apply();
	}

	/** What a click on the thing under the tool does: the view shows the result. */
	public boolean apply()
	{
		getView().refresh();
		return true;
	}
}
