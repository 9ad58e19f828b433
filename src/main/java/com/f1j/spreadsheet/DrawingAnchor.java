package com.f1j.spreadsheet;

import com.quavivan.drawing.Edit;
import com.quavivan.paint.Layout;
import com.quavivan.paint.LayoutItem;
import com.quavivan.paint.LayoutVisitor;
import com.quavivan.paint.LongRect;
import com.quavivan.util.Copyable;
import com.quavivan.util.CopyInfo;

/**
 * A block of cells that something (a drawing, a report band) is tied to. Its layout box is the
 * block with exclusive right and bottom edges, as DrawingAnchorBuilder encodes it. Anchors found
 * in an area are linked through next while they are worked on.
 */
public class DrawingAnchor extends Edit implements LayoutVisitor
{
	/** the kind of anchor that follows cells (moves with inserted rows, merges) */
	public static final int CELL_KIND = 1;
	/** the kind a new anchor gets when none is named */
	public static final int DEFAULT = CELL_KIND;

	int row1;
	int col1;
	/**
	 * row2 and col2 start at -1, so a new anchor covers no cells: its extent is 0 and it
	 * intersects no block at row or column 0 or beyond.
	 */
	int row2 = -1;
	int col2 = -1;
	int kind = DEFAULT;
	int flags;
	private DrawingAnchor next;
	private Layout layout;
	LayoutItem item;

	public DrawingAnchor()
	{
	}

	public int getRow1() { return row1; }
	public int getCol1() { return col1; }
	public int getRow2() { return row2; }
	public int getCol2() { return col2; }
	public void setRow1(int row) { row1 = row; }
	public void setCol1(int col) { col1 = col; }
	public void setRow2(int row) { row2 = row; }
	public void setCol2(int col) { col2 = col; }

	public int getKind()
	{
		return kind;
	}

	/** The block as a cell range (a copy). */
	public CellRange getRange()
	{
		return new CellRange(row1, col1, row2, col2);
	}

	public void setRange(CellRange range)
	{
		row1 = range.getRow1();
		col1 = range.getCol1();
		row2 = range.getRow2();
		col2 = range.getCol2();
	}

	/** Puts the anchor on the block row1,col1 to row2,col2; anchors that may not move throw. */
	public void move(int row1, int col1, int row2, int col2) throws DataConflictException
	{
		this.row1 = row1;
		this.col1 = col1;
		this.row2 = row2;
		this.col2 = col2;
	}

	/**
	 * The cells under the anchor were changed (inserted, deleted or moved): the anchor is put on
	 * its block again, so that an anchor that may not be moved refuses the change.
	 */
	public void adjust(SheetChange change) throws DataConflictException
	{
		move(row1, col1, row2, col2);
	}

	/** Moves the block by rows down and cols right. */
	public void offset(int rows, int cols)
	{
		row1 += rows;
		row2 += rows;
		col1 += cols;
		col2 += cols;
	}

	public DrawingAnchor getNext()
	{
		return next;
	}

	public void setNext(DrawingAnchor next)
	{
		this.next = next;
	}

	/** Unlinks the chain that starts here. */
	public void releaseAll()
	{
		DrawingAnchor p = this;
		while (p != null)
		{
			// Reads next before clearing it; the other order would stop the walk at the first
			// link.
			DrawingAnchor n = p.next;
			p.next = null;
			p = n;
		}
	}

	/** True when the block meets the cells left..right, top..bottom. */
	public boolean intersects(int left, int top, int right, int bottom)
	{
		// Both edges are inclusive, so blocks that share only an edge cell still intersect.
		return col1 <= right && col2 >= left && row1 <= bottom && row2 >= top;
	}

	/**
	 * Brings the anchor up to date after the cells under it changed on sheet; a merged block that
	 * now covers a corner widens the anchor to the whole merged area.
	 */
	public void updateFor(SheetImpl sheet, boolean all)
	{
		// Only the merged ranges at the two corners count. first can only widen the top-left
		// corner and last the bottom-right; a merge under a middle cell widens nothing.
		CellRange first = sheet.getMergedRange(row1, col1);
		if (first != null)
		{
			row1 = Math.min(row1, first.getRow1());
			col1 = Math.min(col1, first.getCol1());
		}
		CellRange last = sheet.getMergedRange(row2, col2);
		if (last != null)
		{
			row2 = Math.max(row2, last.getRow2());
			col2 = Math.max(col2, last.getCol2());
		}
	}

	/** The anchor a copy of the layout gets. */
	public DrawingAnchor getClonedAnchor(CopyInfo info)
	{
		return (DrawingAnchor) clone(info);
	}

	protected void copyFrom(Copyable source, CopyInfo info)
	{
		DrawingAnchor other = (DrawingAnchor) source;
		row1 = other.row1;
		col1 = other.col1;
		row2 = other.row2;
		col2 = other.col2;
		kind = other.kind;
		flags = other.flags;
		// item is the source's own layout item object, not a new one.
		item = other.item;
	}

	// LayoutVisitor: the layout box is col1, row1 to col2 + 1, row2 + 1.

	public void attach(Layout layout)
	{
		this.layout = layout;
	}

	public void detach(Layout layout)
	{
		if (this.layout == layout)
			this.layout = null;
	}

	public Layout getLayout()
	{
		return layout;
	}

	public boolean isVisible(LongRect rect)
	{
		// The box edges are exclusive and computed in long, so col2 + 1 cannot overflow. Rows 2..4
		// give top 2 and bottom 5, and a rect with top 5 does not see them.
		return col1 < rect.right && col2 + 1L > rect.left && row1 < rect.bottom && row2 + 1L > rect.top;
	}

	public Layout.LayoutStyle getLayoutStyle()
	{
		return Layout.LayoutStyle.MOVE_AND_SIZE;
	}

	public LayoutItem getLayoutItem()
	{
		return item;
	}

	/** Cells between the two blocks along rows plus along columns; 0 when they meet. */
	public long distanceTo(LayoutVisitor other)
	{
		LongRect a = new LongRect();
		LongRect b = new LongRect();
		measure(a);
		other.measure(b);
		// Gaps use the exclusive edges. Columns 0..1 and 5..6 give boxes [0,2) and [5,7), so dx =
		// 5 - 2 = 3 columns between them.
		long dx = Math.max(0, Math.max(a.left - b.right, b.left - a.right));
		long dy = Math.max(0, Math.max(a.top - b.bottom, b.top - a.bottom));
		return dx + dy;
	}

	/** The number of cells both blocks cover. */
	public long overlapWith(LayoutVisitor other)
	{
		LongRect a = new LongRect();
		LongRect b = new LongRect();
		measure(a);
		other.measure(b);
		long w = Math.min(a.right, b.right) - Math.max(a.left, b.left);
		long h = Math.min(a.bottom, b.bottom) - Math.max(a.top, b.top);
		// Boxes that touch or lie apart give a width or height of 0 or less, so the overlap is 0.
		return w > 0 && h > 0 ? w * h : 0;
	}

	public long getExtent()
	{
		// Computed in long. Rows 2..4 with column 1 alone give 3 * 1 = 3 cells; a new anchor with
		// row2 = -1 gives 0.
		return (row2 - row1 + 1L) * (col2 - col1 + 1L);
	}

	public void layout(LongRect rect)
	{
		col1 = (int) rect.left;
		row1 = (int) rect.top;
		// The inverse of measure: each exclusive edge less 1, so a rect from measure gives back
		// the same block.
		col2 = (int) (rect.right - 1);
		row2 = (int) (rect.bottom - 1);
	}

	public long measure(LongRect rect)
	{
		rect.set(col1, row1, col2 + 1L, row2 + 1L);
		return getExtent();
	}

	public void clip(LongRect rect)
	{
		// Leaves the intersection of rect and the box. When they do not meet, right may end up at
		// or left of left.
		rect.set(Math.max(rect.left, col1), Math.max(rect.top, row1), Math.min(rect.right, col2 + 1L), Math.min(rect.bottom, row2 + 1L));
	}

	public boolean canFit(LongRect rect)
	{
		// True only when rect holds the whole box, edges included.
		return rect.left <= col1 && rect.top <= row1 && rect.right >= col2 + 1L && rect.bottom >= row2 + 1L;
	}
}
