package com.f1j.spreadsheet;

import com.quavivan.util.F1Exception;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * An undo step of the designer: keeps a copy of the view's book as it was before the command, and
 * on undo swaps it back (keeping the changed book for redo), then shows the sheet and active cell
 * the view had.
 */
public class ViewUndoEdit extends AbstractUndoableEdit
{
	private final View view;
	private final String label;
	private final boolean scrollToSelect;
	private final int sheetIndex;
	private final int activeRow;
	private final int activeCol;
	private final BookImpl before;
	private BookImpl after;

	private ViewUndoEdit(View view, String label, boolean scrollToSelect)
	{
		this.view = view;
		this.label = label;
		this.scrollToSelect = scrollToSelect;
		this.sheetIndex = view.getCurrentSheet().getSheetNumber();
		this.activeRow = view.getActiveRow();
		this.activeCol = view.getActiveCol();
		this.before = snapshot((BookImpl) view.getBook());
	}

	/** A step for a change to the book; scrollToSelect shows the active cell after undo/redo. */
	public static ViewUndoEdit forView(View view, String label, boolean scrollToSelect)
	{
		return new ViewUndoEdit(view, label, scrollToSelect);
	}

	/** A step for a change of the selected cells; the selection is shown after undo/redo. */
	public static ViewUndoEdit forSelection(View view, String label)
	{
		return new ViewUndoEdit(view, label, true);
	}

	private static BookImpl snapshot(BookImpl book)
	{
		BookImpl copy = new BookImpl(book.getGroup(), true);
		try
		{
			copy.copyFrom(book);
		}
		catch (F1Exception e)
		{
			throw new IllegalStateException(e.getMessage());
		}
		return copy;
	}

	public String getPresentationName()
	{
		return label;
	}

	public void undo() throws CannotUndoException
	{
		super.undo();
		BookImpl book = (BookImpl) view.getBook();
		try
		{
			after = snapshot(book);
			book.copyFrom(before);
		}
		catch (RuntimeException | F1Exception e)
		{
			throw new CannotUndoException();
		}
		restoreView(book);
	}

	public void redo() throws CannotRedoException
	{
		super.redo();
		BookImpl book = (BookImpl) view.getBook();
		try
		{
			book.copyFrom(after);
		}
		catch (F1Exception e)
		{
			throw new CannotRedoException();
		}
		restoreView(book);
	}

	private void restoreView(BookImpl book)
	{
		view.setSheet(book.getSheet(Math.min(sheetIndex, book.getSheetCount() - 1)));
		if (scrollToSelect)
		{
			view.moveCursor(activeRow, activeCol);
			view.showActiveCell();
		}
		else
			view.invalidateView();
	}
}
