package com.f1j.spreadsheet;

import com.quavivan.util.F1Exception;

/**
 * An undoable change of a block of cells: the block as a selection and, when recorded, a copy of
 * the book from before the change, which undo puts back once.
 */
public class UndoAction
{
	private final SelectionImpl selection;
	private final UndoRecord record;
	private boolean undone;

	public UndoAction(SheetImpl sheet, CellRange range, boolean recordUndo) throws F1Exception
	{
		selection = new SelectionImpl(sheet, range);
		// The book is copied here, so the action must be made before the change.
		record = recordUndo ? new UndoRecord((BookImpl) sheet.getBook()) : null;
	}

	public SelectionImpl getSelection()
	{
		return selection;
	}

	public boolean isUndone()
	{
		return undone;
	}

	public void undo() throws F1Exception
	{
		// A second undo does nothing.
		if (undone)
			return;
		if (record != null)
			record.restore();
		// Marked undone even when no copy was recorded.
		undone = true;
	}
}
