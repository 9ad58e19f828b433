package com.f1j.spreadsheet;

import com.f1j.swing.tools.UndoEdit;

import java.awt.Component;

import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * An undo step of the designer: the book's step (SheetViewBase) taken before the command, whose
 * undo swaps the book back (keeping the changed book for redo), kept for the document frame that
 * shows the view; after undo and redo the view shows the sheet and active cell it had.
 */
public class ViewUndoEdit extends UndoEdit
{
	private final View view;
	private final boolean scrollToSelect;
	private final int sheetIndex;
	private final int activeRow;
	private final int activeCol;

	private ViewUndoEdit(View view, SheetViewBase step, boolean scrollToSelect)
	{
		// The frame is null when there is no adapter, the panel is not a Component, or no
		// JInternalFrame encloses it.
		super(step, frameOf(view));
		this.view = view;
		this.scrollToSelect = scrollToSelect;
		// The sheet and active cell are captured here, so the step must be built before the
		// command runs.
		this.sheetIndex = view.getCurrentSheet().getSheetNumber();
		this.activeRow = view.getActiveRow();
		this.activeCol = view.getActiveCol();
	}

	/** A step for a change to the book; scrollToSelect shows the active cell after undo/redo. */
	public static ViewUndoEdit forView(View view, String label, boolean scrollToSelect)
	{
		return new ViewUndoEdit(view, SheetViewBase.forView(view, label), scrollToSelect);
	}

	/** A step for a change of the selected cells; the selection is shown after undo/redo. */
	public static ViewUndoEdit forSelection(View view, String label)
	{
		return new ViewUndoEdit(view, SheetViewBase.createTextView(view, label), true);
	}

	/** The document frame holding the component that shows the view (as SheetController.addUndo finds it). */
	private static JInternalFrame frameOf(View view)
	{
		Object panel = view.getAdapter() == null ? null : view.getAdapter().getPanel();
		return panel instanceof Component ? (JInternalFrame) SwingUtilities.getAncestorOfClass(JInternalFrame.class, (Component) panel) : null;
	}

	public void undo() throws CannotUndoException
	{
		// The base swaps the book first; restoreView must read view.getBook() after it.
		super.undo();
		restoreView((BookImpl) view.getBook());
	}

	public void redo() throws CannotRedoException
	{
		super.redo();
		restoreView((BookImpl) view.getBook());
	}

	private void restoreView(BookImpl book)
	{
		// Clamped to the last sheet when the book now has fewer, e.g. index 5 with 3 sheets shows
		// sheet 2.
		view.setSheet(book.getSheet(Math.min(sheetIndex, book.getSheetCount() - 1)));
		// When false the cursor stays where it is and the view is only invalidated.
		if (scrollToSelect)
		{
			view.moveCursor(activeRow, activeCol);
			view.showActiveCell();
		}
		else
			view.invalidateView();
	}
}
