package com.f1j.spreadsheet;

import com.quavivan.drawing.DrawObject;
import com.quavivan.drawing.DrawingGroup;
import com.quavivan.drawing.DrawingHost;
import com.quavivan.drawing.Edit;
import com.quavivan.drawing.ShapeAnchor;
import com.quavivan.drawing.ShapeFormat;
import com.quavivan.drawing.ShapeList;
import com.quavivan.drawing.SheetDrawing;
import com.quavivan.drawing.TextBody;
import com.quavivan.paint.EmuSize;
import com.quavivan.paint.LongRect;
import com.quavivan.util.AccessDeniedException;
import com.quavivan.util.F1Exception;

/**
 * What the drawing layer needs of a sheet: the shapes' anchors are cell anchors
 * (DrawingAnchor2: cells with an offset into the corner cells, rows in twips and columns in the
 * sheet's column-width units), measured in drawing units (EMU, 635 to a twip) from the top-left
 * corner of the sheet.
 */
public class SheetDrawingHost implements DrawingHost
{
	/** EMU in one twip */
	static final long EMU_PER_TWIP = 635;

	private final SheetImpl sheet;

	public SheetDrawingHost(SheetImpl sheet)
	{
		this.sheet = sheet;
	}

	public SheetDrawing createDrawing(DrawingGroup group)
	{
		return new SheetDrawing(this, group);
	}

	// ---- cells and twips ---------------------------------------------------------------------

	private int rowHeight(int row)
	{
		// Row sizes are in twips.
		return sheet.getRowInfo(row).getSize();
	}

	/** The width of a column in twips. */
	private int colWidth(int col)
	{
		// Column sizes are in the sheet's column-width units, converted here to twips.
		return ((BookImpl) sheet.getBook()).convertColWidth(sheet.getColumnInfo(col).getSize(), true);
	}

	/** Twips from the top of the sheet to the top of row. */
	private long rowTop(int row)
	{
		long total = 0;
		// The walk steps a run of same-size rows at a time: for one run of rows 0 to 9 at 255
		// twips, rowTop(4) takes rows 0 to 3, 4 * 255 = 1020. The sum is kept in a long.
		for (int r = 0; r < row;)
		{
			FormatRun run = sheet.getRowInfo(r);
			int last = Math.min(run.last, row - 1);
			total += (long) run.getSize() * (last - r + 1);
			r = last + 1;
		}
		return total;
	}

	/** Twips from the left of the sheet to the left of col. */
	private long colLeft(int col)
	{
		long total = 0;
		for (int c = 0; c < col;)
		{
			FormatRun run = sheet.getColumnInfo(c);
			int last = Math.min(run.last, col - 1);
			// The width of the run's first column c stands for every column up to last.
			total += (long) colWidth(c) * (last - c + 1);
			c = last + 1;
		}
		return total;
	}

	/** The row that holds the twip position, with the offset into it in offset[0]. */
	private int rowAt(long twips, int[] offset)
	{
		int row = 0;
		long top = 0;
		// The walk starts at row 0 every time. A position past MAX_ROW stops there, and the rest
		// goes into the offset.
		while (row < CellRange.MAX_ROW && top + rowHeight(row) <= twips)
			top += rowHeight(row++);
		offset[0] = (int) (twips - top);
		return row;
	}

	private int colAt(long twips, int[] offset)
	{
		int col = 0;
		long left = 0;
		while (col < CellRange.MAX_COL && left + colWidth(col) <= twips)
			left += colWidth(col++);
		offset[0] = (int) (twips - left);
		return col;
	}

	/** Column offsets are kept in the sheet's column-width units. */
	private int colOffsetToTwips(int offset)
	{
		// true converts column units to twips; false, in twipsToColOffset, converts twips to
		// column units.
		return ((BookImpl) sheet.getBook()).convertColWidth(offset, true);
	}

	private int twipsToColOffset(int twips)
	{
		return ((BookImpl) sheet.getBook()).convertColWidth(twips, false);
	}

	// ---- anchors -----------------------------------------------------------------------------

	/** The stored anchor of a public one: its cells with the fractions turned into offsets. */
	public Edit createAnchor(Edit edit, ShapeAnchor anchor)
	{
		// An anchor that is already stored is updated in place; any other edit is replaced by a
		// new CellShapeAnchor.
		DrawingAnchor2 stored = edit instanceof DrawingAnchor2 ? (DrawingAnchor2) edit : new CellShapeAnchor();
		com.f1j.spreadsheet.ShapeAnchor cells = (com.f1j.spreadsheet.ShapeAnchor) anchor;
		// The whole part of each side is the cell and the fraction is the position within it. A
		// left of 2.5 with column 2 at 1000 twips gives column 2 and 500 twips, stored in column
		// units.
		int col1 = (int) cells.getLeft();
		int row1 = (int) cells.getTop();
		int col2 = (int) cells.getRight();
		int row2 = (int) cells.getBottom();
		stored.setCol1(col1);
		stored.setRow1(row1);
		stored.setCol2(col2);
		stored.setRow2(row2);
		stored.col1Offset = (short) twipsToColOffset((int) ((cells.getLeft() - col1) * colWidth(col1)));
		stored.row1Offset = (short) ((cells.getTop() - row1) * rowHeight(row1));
		stored.col2Offset = (short) twipsToColOffset((int) ((cells.getRight() - col2) * colWidth(col2)));
		stored.row2Offset = (short) ((cells.getBottom() - row2) * rowHeight(row2));
		stored.setPlacementFrom(cells.getPlacementStyle());
		return stored;
	}

	/** The public anchor of a stored one: cells with fractions. */
	public ShapeAnchor toShapeAnchor(Edit edit)
	{
		DrawingAnchor2 stored = (DrawingAnchor2) edit;
		ShapeAnchorImpl anchor = new ShapeAnchorImpl();
		try
		{
			// fraction caps the offset below the cell's size, so a position never reaches the next
			// cell.
			anchor.setPosition(stored.getCol1() + fraction(colOffsetToTwips(stored.col1Offset), colWidth(stored.getCol1())),
					stored.getRow1() + fraction(stored.row1Offset, rowHeight(stored.getRow1())),
					stored.getCol2() + fraction(colOffsetToTwips(stored.col2Offset), colWidth(stored.getCol2())),
					stored.getRow2() + fraction(stored.row2Offset, rowHeight(stored.getRow2())));
		}
		catch (F1Exception e)
		{
			// setPosition's checked F1Exception is rethrown unchecked, because this method
			// declares none.
			throw new IllegalStateException(e.getMessage());
		}
		anchor.movable = stored.movable;
		anchor.freeFloating = stored.freeFloating;
		return anchor;
	}

	/** part of whole as a fraction below 1 (0 for an empty whole). */
	private static double fraction(int part, int whole)
	{
		// 1000 of a 1000-twip cell gives 999 / 1000. A size of 0 or less gives 0 and avoids
		// dividing by zero.
		return whole <= 0 ? 0 : Math.min(part, whole - 1) / (double) whole;
	}

	public void getBounds(Edit edit, LongRect bounds)
	{
		DrawingAnchor2 a = (DrawingAnchor2) edit;
		// Bounds are in EMU, twips * 635: a left edge at 1440 twips is 914400 EMU.
		bounds.set((colLeft(a.getCol1()) + colOffsetToTwips(a.col1Offset)) * EMU_PER_TWIP,
				(rowTop(a.getRow1()) + a.row1Offset) * EMU_PER_TWIP,
				(colLeft(a.getCol2()) + colOffsetToTwips(a.col2Offset)) * EMU_PER_TWIP,
				(rowTop(a.getRow2()) + a.row2Offset) * EMU_PER_TWIP);
	}

	public void setBounds(Edit edit, LongRect bounds)
	{
		DrawingAnchor2 a = (DrawingAnchor2) edit;
		// offset[0] is overwritten by each colAt or rowAt call, so it is read straight after each
		// one.
		int[] offset = new int[1];
		// Integer division drops any remainder below one twip.
		a.setCol1(colAt(bounds.left / EMU_PER_TWIP, offset));
		a.col1Offset = (short) twipsToColOffset(offset[0]);
		a.setRow1(rowAt(bounds.top / EMU_PER_TWIP, offset));
		a.row1Offset = (short) offset[0];
		a.setCol2(colAt(bounds.right / EMU_PER_TWIP, offset));
		a.col2Offset = (short) twipsToColOffset(offset[0]);
		a.setRow2(rowAt(bounds.bottom / EMU_PER_TWIP, offset));
		a.row2Offset = (short) offset[0];
	}

	public void getSize(Edit edit, EmuSize size)
	{
		LongRect r = new LongRect();
		getBounds(edit, r);
		size.first = r.getWidth();
		size.second = r.getHeight();
	}

	/** Keeps the top-left corner and gives the shape the size. */
	public void setSize(Edit edit, long width, long height)
	{
		LongRect r = new LongRect();
		getBounds(edit, r);
		// The size is in EMU, measured from the kept top-left corner.
		r.set(r.left, r.top, r.left + width, r.top + height);
		setBounds(edit, r);
	}

	/** The paint bounds grow to take in the bottom-right corner of the shape. */
	public void applyPaint(Edit edit, EmuSize paintBounds)
	{
		LongRect r = new LongRect();
		getBounds(edit, r);
		// Paint bounds only grow; a shape never shrinks them.
		paintBounds.first = Math.max(paintBounds.first, r.right);
		paintBounds.second = Math.max(paintBounds.second, r.bottom);
	}

	/** The anchor leaves the sheet's anchor index while it is changed. */
	public void prepareAnchor(DrawObject shape)
	{
		// The visibility flag goes with the call; addShape passes the same flag when the anchor
		// registers again.
		if (shape.anchor instanceof CellAnchor)
			((CellAnchor) shape.anchor).unregister(sheet, !shape.isHidden());
	}

	public void commitAnchor(DrawObject shape)
	{
		// Pairs with prepareAnchor: the changed anchor registers with the sheet again.
		addShape(shape);
	}

	/** Shapes change only while the sheet lets its objects be edited. */
	public void checkChangesAllowed(DrawObject shape) throws AccessDeniedException
	{
		if (!sheet.isAllowed(8))
			throw new AccessDeniedException(com.f1j.spreadsheet.AccessDeniedException.eSheetIsProtected);
	}

	/** Shapes are selected only while the sheet lets objects be selected. */
	public void checkSelectionAllowed(DrawObject shape) throws AccessDeniedException
	{
		if (!sheet.isAllowed(16))
			throw new AccessDeniedException(com.f1j.spreadsheet.AccessDeniedException.eSheetIsProtected);
	}

	/** The shape's anchor joins the sheet's anchor index. */
	public void addShape(DrawObject shape)
	{
		if (shape.anchor instanceof CellAnchor)
			((CellAnchor) shape.anchor).register(sheet, !shape.isHidden());
	}

	/** A sheet's text is edited in place by the cell editor, which takes a TextBoxFormat. */
	public TextBody createTextBody()
	{
		return new TextBoxFormat();
	}

	public ShapeFormat createFormat(ShapeList layout) throws F1Exception
	{
		return new ShapeFormat(((BookImpl) sheet.getBook()).getDrawingsState());
	}
}
