package com.f1j.ss.filter;

import com.f1j.spreadsheet.CellRange;
import com.f1j.spreadsheet.CellRecord;
import com.f1j.spreadsheet.SheetImpl;
import com.quavivan.util.TextBuffer;

import java.util.ArrayList;

/**
 * Evaluation state of an extract. Criteria cells push what they set up while the criteria are
 * evaluated; checkpoint() marks the current depth and restore() drops everything pushed after a
 * mark, so an extract leaves the state as it found it.
 */
public class ExtractState {
	private final ArrayList entries = new ArrayList();

	public void push(Object entry) {
		entries.add(entry);
	}

	public int size() {
		return entries.size();
	}

	public Object get(int index) {
		return entries.get(index);
	}

	/** The mark to pass to restore. */
	public int checkpoint() {
		return entries.size();
	}

	/** Drops the entries pushed after the mark; restore(0) empties the state. */
	public void restore(int mark) {
		// Removes from the end so the indexes below stay valid; a mark at or above the size
		// removes nothing.
		for (int i = entries.size() - 1; i >= mark; --i)
			entries.remove(i);
	}

	/**
	 * The sheet column of the range whose header (the range's first row) equals name, ignoring
	 * case, or -1 when no header does.
	 */
	public static int findColumn(TextBuffer name, SheetImpl sheet, CellRange range) {
		String wanted = name.toString();
		int row = range.getRow1();
		for (int col = range.getCol1(); col <= range.getCol2(); ++col) {
			CellRecord cell = sheet.getCell(row, col);
			// Only text cells can match; on duplicate headers the leftmost column wins.
			if (cell != null && cell.isText() && wanted.equalsIgnoreCase(cell.text.toString()))
				return col;
		}
		return -1;
	}
}
