package com.f1j.spreadsheet;

import com.quavivan.paint.Palette;
import com.quavivan.paint.TextMeasurer;
import com.f1j.ss.report.ReportRange;
import com.quavivan.util.F1Exception;
import com.quavivan.util.TextBuffer;

/**
 * Callback surface that a sheet uses to drive its view, selection, status text and find or copy
 * operations.
 */
public interface SheetWindow extends Constants {
	Palette getView();

	TextMeasurer getPainter();

	void refresh();

	void setEditing(boolean isEditing);

	/**
	 * The book's change broadcast (BookImpl.notifySelectionChange): the kind of change, then the
	 * sheets, rows and columns it covers; it does not set the selection.
	 */
	void setSelection(int firstRow, int firstCol, int cursorRow, int cursorCol, int lastRow, int lastCol, int anchorRow, int anchorCol);

	void moveCursor(int row, int col);

	void printRange(ReportRange reportRange);

	void setStatus(String msg);

	void clearStatus();

	short findCell(Sheet sheet, int row, int col, short firstFoundCell, TextBuffer errorString, TextBuffer warningString);

	boolean copyRange(Sheet sheet, int destCol, int destRow, int rows, int cols, boolean inc) throws F1Exception;

	void applyChange(Sheet sheet, MultiSelection change) throws F1Exception;

	Object getState();

	void reset();

	/** An event of the window's selection or view: 256 tells that the selection changed. */
	void fireEvent(int kind, int arg);
}
