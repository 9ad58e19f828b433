package com.f1j.spreadsheet;

import com.f1j.ss.report.ReportRange;
import com.quavivan.paint.Palette;
import com.quavivan.paint.TextMeasurer;
import com.quavivan.util.F1Exception;
import com.quavivan.util.TextBuffer;

/**
 * Turns what a book, its view and its controller report into the events of a spreadsheet
 * component. It is registered with the book as a window (SheetWindow) and with the controller as
 * an overlay (SheetOperations): their calls become the fire methods, which the component
 * implements. It has no palette, measurer or state of its own, and prints nothing.
 */
public abstract class BookEventAdapter implements SheetWindow, SheetOperations
{
	/** A hyperlink was followed; false lets the component go to it. */
	public abstract boolean fireHyperlink(String subject, int target);

	public abstract void fireCancelEdit();

	/** Editing of the cell at where ends; true cancels the end. */
	public abstract boolean fireEndEdit(TextBuffer where, boolean cancel);

	public abstract void fireEndRecalc(boolean completed);

	public abstract void fireModified();

	/** The drawing was replaced: the drawing controller starts again. */
	public abstract void resetDrawing();

	public abstract void fireSelectionChanged();

	/** Editing of the cell at where starts; true cancels it. */
	public abstract boolean fireStartEdit(TextBuffer where, boolean cancel);

	public abstract void fireStartRecalc();

	/** An entry broke a validation rule; the answer is what the book does (the action passed on). */
	public abstract short fireValidationFailed(Sheet where, int col, int row, short action, TextBuffer range, TextBuffer expr);

	public abstract void fireViewChanged();

	public abstract void fireUpdate();

	/** The component the events come from. */
	public abstract Object getModel();

	public Palette getView()
	{
		return null;
	}

	public TextMeasurer getPainter()
	{
		return null;
	}

	/** The controller ended an edit without entering it (cancelled, or nothing changed). */
	public void refresh()
	{
		fireCancelEdit();
	}

	/** An edit of the text is about to start; true refuses it. */
	public boolean vetoEdit(TextBuffer text, boolean extend)
	{
		// extend becomes the event's cancel flag, and the event's answer is the veto.
		return fireStartEdit(text, extend);
	}

	/** The edited text is about to be entered; true refuses it. */
	public boolean vetoCommit(TextBuffer text, boolean extend)
	{
		// As in vetoEdit, extend becomes the cancel flag of the end-edit event.
		return fireEndEdit(text, extend);
	}

	public boolean handleText(String text, int position)
	{
		// position goes on as the hyperlink's target.
		return fireHyperlink(text, position);
	}

	/** The book ends an edit: committed, or reverted (the edit was cancelled). */
	public void setEditing(boolean isEditing)
	{
		// Only the end of an edit fires. A call with true (an edit starting) is dropped.
		if (!isEditing)
			fireCancelEdit();
	}

	/** The book's change broadcast (not a selection change): the component is updated. */
	public void setSelection(int change, int sheet1, int row1, int col1, int sheet2, int row2, int col2, int flags)
	{
		// The kind of change and the block are not passed on, so every broadcast becomes one
		// update event.
		fireUpdate();
	}

	public void moveCursor(int row, int col)
	{
		fireSelectionChanged();
	}

	public void printRange(ReportRange reportRange)
	{
	}

	public void setStatus(String msg)
	{
	}

	public void clearStatus()
	{
	}

	/** The book checks an entry against its validation rule; each window may answer in turn. */
	public short findCell(Sheet sheet, int row, int col, short firstFoundCell, TextBuffer errorString, TextBuffer warningString)
	{
		// col and row change places here, because the event takes the column first. firstFoundCell
		// goes on as the action, and the two text buffers go on as the range and the expression.
		// The event's answer goes back to the book unchanged.
		return fireValidationFailed(sheet, col, row, firstFoundCell, errorString, warningString);
	}

	/** Copies nothing: a window that shows the book copies. */
	public boolean copyRange(Sheet sheet, int destCol, int destRow, int rows, int cols, boolean inc) throws F1Exception
	{
		return false;
	}

	public void applyChange(Sheet sheet, MultiSelection change) throws F1Exception
	{
		fireModified();
	}

	public Object getState()
	{
		return null;
	}

	/** The book was reset: its drawings are new. */
	public void reset()
	{
		resetDrawing();
	}

	/** A change of the selection (256) becomes the selection-changed event of the component. */
	public void fireEvent(int kind, int arg)
	{
		// Every other kind of event is dropped.
		if (kind == 256)
			fireSelectionChanged();
	}
}
