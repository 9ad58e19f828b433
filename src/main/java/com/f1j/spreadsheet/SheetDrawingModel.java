package com.f1j.spreadsheet;

import com.f1j.mvc.Adapter;
import com.quavivan.drawing.DrawObject;
import com.quavivan.drawing.DrawingModel2;
import com.quavivan.drawing.DrawingSelection;
import com.quavivan.drawing.DrawingTool;
import com.quavivan.drawing.PaintContext;
import com.quavivan.drawing.ShapeBase;
import com.quavivan.drawing.ShapeFormatter;
import com.quavivan.drawing.ShapeSelection;
import com.quavivan.drawing.SheetDrawing;
import com.quavivan.util.AccessDeniedException;
import com.quavivan.util.Group;
import com.quavivan.util.Obj;

/**
 * The drawing layer's model of a sheet view (DrawingModel2): the drawing of the sheet shown, the
 * view's panes (one ShapeSelection each), its selection of shapes, and the view state that undo
 * swaps.
 */
public class SheetDrawingModel extends Obj implements DrawingModel2
{
	private final View view;
	private SheetPaintContext context;

	public SheetDrawingModel(View view)
	{
		this.view = view;
	}

	public View getView()
	{
		return view;
	}

	public Group getGroup()
	{
		return view.getGroup();
	}

	/** The group is the view's book's; it is not set from outside. */
	public void setGroup(Group group)
	{
		// Only the view's own group is accepted; any other throws IllegalArgumentException, and
		// passing the same group changes nothing.
		if (group != view.getGroup())
			throw new IllegalArgumentException();
	}

	public void getLock()
	{
		// The lock is the book's, not the view's, so every releaseLock must pair with a getLock on
		// the same book.
		view.getBook().getLock();
	}

	public void releaseLock()
	{
		view.getBook().releaseLock();
	}

	public boolean isReady()
	{
		return view.isReady();
	}

	/** The pane index of the view. */
	public ShapeSelection getModelAt(int index)
	{
		// Each index gives that pane's ShapeSelection, one per pane (0..3, see getCount).
		return view.getGeometry(index, 63);
	}

	public DrawingTool getController()
	{
		return view.getController();
	}

	public SheetDrawing getRenderer()
	{
		return view.getDrawing();
	}

	/** Changes to shapes are refused while the sheet protects its objects. */
	public ShapeFormatter getFormatter()
	{
		return new ShapeFormatter()
		{
			public void checkProtection() throws AccessDeniedException
			{
				// Refused only while the sheet is protected and its protection flags lack bit 8
				// (SheetImpl.isAllowed); an unprotected sheet allows every change.
				if (!view.getCurrentSheet().isAllowed(8))
					throw new AccessDeniedException(com.f1j.spreadsheet.AccessDeniedException.eSheetIsProtected);
			}
		};
	}

	public PaintContext getSheet()
	{
		// Made on first request and kept, so getSelection, createShape and clearCache all work on
		// the same context.
		if (context == null)
			context = new SheetPaintContext(view, this);
		return context;
	}

	/** Brings what the view shows up to date. */
	public void update()
	{
		view.update();
	}

	/** The pane that shows the cell: the lower panes from the split row, the right ones from the split column. */
	public int getCellIndex(int row, int col)
	{
		SheetOptions options = view.getSheetOptions();
		if (!options.splitPanes)
			return 0;
		// Bit 1 marks rows at or below the split row, bit 2 columns at or right of the split
		// column. With the split at row 10, column 3, cell (12, 1) gives 1 and (12, 5) gives 3. A
		// split at 0 adds no bit.
		return (options.getSplitRow() > 0 && row >= options.getSplitRow() ? 1 : 0)
				| (options.getSplitCol() > 0 && col >= options.getSplitCol() ? 2 : 0);
	}

	public DrawingSelection getSelection()
	{
		return getSheet().getSelection();
	}

	/** The panes of the view. */
	public int getCount()
	{
		// Always four panes, matching the two bits of getCellIndex, whether the view is split or
		// not.
		return 4;
	}

	public boolean isLoaded()
	{
		return view.getCurrentSheet().hasDrawing();
	}

	public boolean isEditing()
	{
		return view.isEditing();
	}

	public boolean isVisible(int index)
	{
		return view.isPaneVisible(index);
	}

	public ShapeBase createShape(DrawObject shape, Adapter adapter)
	{
		return getSheet().createShape(shape);
	}

	public void clearCache()
	{
		getSheet().refresh();
	}

	public void setState(Object state)
	{
		view.restoreState(state);
	}

	public Object getState()
	{
		return view.getState();
	}
}
