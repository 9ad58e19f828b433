package com.f1j.spreadsheet;

import com.quavivan.util.Copyable;
import com.quavivan.util.CopyInfo;

/**
 * An anchor on the cells of one sheet, with an offset inside each corner cell (columns in
 * 1/1024ths of a column, rows in 1/256ths of a row). Registered anchors are kept in the sheet's
 * anchor index (by their kind), so changes of the cells under them reach them.
 */
public class CellAnchor extends DrawingAnchor
{
	public short row1Offset;
	public short col1Offset;
	public short row2Offset;
	public short col2Offset;
	SheetImpl sheet;
	/**
	 * Only a registered anchor is in its sheet's anchor index; reindex, release and unregister
	 * touch the index only then.
	 */
	private boolean registered;
	private boolean visible = true;

	public CellAnchor()
	{
	}

	public CellAnchor(SheetImpl sheet, int row1, int col1, int row2, int col2, int kind, int flags)
	{
		this.sheet = sheet;
		this.row1 = row1;
		this.col1 = col1;
		this.row2 = row2;
		this.col2 = col2;
		this.kind = kind;
		this.flags = flags;
	}

	public SheetImpl getSheet()
	{
		return sheet;
	}

	public void copy(CellAnchor source, CopyInfo info)
	{
		copyFrom(source, info);
	}

	protected void copyFrom(Copyable source, CopyInfo info)
	{
		super.copyFrom(source, info);
		CellAnchor other = (CellAnchor) source;
		row1Offset = other.row1Offset;
		col1Offset = other.col1Offset;
		row2Offset = other.row2Offset;
		col2Offset = other.col2Offset;
		// A sheet already set is kept, so an anchor made for a target sheet stays on it.
		if (sheet == null)
			sheet = other.sheet;
		visible = other.visible;
	}

	/** Moves the anchor to the block; anchors that may not move throw. */
	public void move(int row1, int col1, int row2, int col2) throws DataConflictException
	{
		// When the base refuses the move it throws before reindex, so the index keeps the old
		// block.
		super.move(row1, col1, row2, col2);
		reindex();
	}

	/** Keeps the top-left corner and gives the block rows by cols cells. */
	public void resize(int rows, int cols)
	{
		// Example: row1 4 and rows 3 give row2 6.
		row2 = row1 + rows - 1;
		col2 = col1 + cols - 1;
		reindex();
	}

	/** The index keeps the block an anchor covers: a registered anchor that moved is filed again. */
	private void reindex()
	{
		if (registered)
		{
			// The index files the anchor by its block, so the old entry goes before the new range
			// is added.
			sheet.anchorIndex.remove(this);
			sheet.anchorIndex.add(this, Integer.valueOf(kind), getRange());
		}
	}

	public boolean isRegistered()
	{
		return registered;
	}

	public boolean isVisible()
	{
		return visible;
	}

	/** Puts the anchor into the anchor index of sheet; visible says whether it shows. */
	public void register(SheetImpl sheet, boolean visible)
	{
		this.sheet = sheet;
		this.visible = visible;
		// Registering again adds no second entry; only sheet and visible are taken.
		if (!registered)
		{
			sheet.anchorIndex.add(this, Integer.valueOf(kind), getRange());
			registered = true;
		}
	}

	/** The anchor is dropped: it leaves its sheet's anchor index and any chain it is linked into. */
	protected void release()
	{
		if (registered)
		{
			sheet.anchorIndex.remove(this);
			registered = false;
		}
		// The anchor is also unlinked from the chain it was in.
		setNext(null);
	}

	/** Takes the anchor out of the anchor index of sheet; visible is kept for a later register. */
	public void unregister(SheetImpl sheet, boolean visible)
	{
		this.visible = visible;
		if (registered)
		{
			// Removes from the index of the sheet passed in.
			sheet.anchorIndex.remove(this);
			registered = false;
		}
	}
}
