/*
 * Holds the view state of one book's window: a selection flag for each sheet, the active sheet,
 * the first tab shown, and three show flags. The constructor either copies another view or resets
 * to the first sheet alone. setSheetSelected grows the flag array on demand. removeDeletedSheets
 * rebuilds the flags from each remaining sheet's old index and keeps at least one sheet selected.
 */
package com.f1j.spreadsheet;

/**
 * The book-wide view state: which sheets are selected and which one is active, the first tab
 * shown, and what the window shows besides the sheet (tabs, edit bar, cell bounds).
 */
public class BookViewInfo
{
	public final BookImpl book;
	/** One flag per sheet of the book: selected or not. */
	public boolean[] sheets = new boolean[1];
	/**
	 * Index into sheets of the active sheet; reset, clear and removeDeletedSheets keep it inside
	 * the array.
	 */
	public int activeSheet;
	public int firstTab;
	public boolean showTabs = true;
	public boolean showEditBar = true;
	public boolean showCellBounds;

	public BookViewInfo(BookImpl book, BookViewInfo from)
	{
		this.book = book;
		if (from != null)
			copyFrom(from);
		else
			reset();
	}

	/** One sheet, the first, selected and active. */
	public void reset()
	{
		// There is always at least one flag, so sheets[0] exists even with a null or empty book; a
		// book of 3 sheets gives [true, false, false].
		sheets = new boolean[Math.max(1, book == null ? 1 : book.getSheetCount())];
		sheets[0] = true;
		activeSheet = 0;
		firstTab = 0;
	}

	/** No sheet selected. */
	public void clear()
	{
		// Unlike reset, the single flag stays false, so isSheetSelected is false for every sheet.
		sheets = new boolean[1];
		activeSheet = 0;
		firstTab = 0;
	}

	public void copyFrom(BookViewInfo other)
	{
		// The array is cloned, so later selection changes here leave the other view's flags alone.
		sheets = other.sheets.clone();
		activeSheet = other.activeSheet;
		firstTab = other.firstTab;
		showTabs = other.showTabs;
		showEditBar = other.showEditBar;
		showCellBounds = other.showCellBounds;
	}

	public boolean isSheetSelected(int sheet)
	{
		// Negative indexes and indexes past the array read as not selected instead of throwing.
		return sheet >= 0 && sheet < sheets.length && sheets[sheet];
	}

	public void setSheetSelected(int sheet, boolean selected)
	{
		if (sheet >= sheets.length)
		{
			// Grows to exactly sheet + 1 flags, and the new ones start unselected.
			boolean[] tmp = new boolean[sheet + 1];
			System.arraycopy(sheets, 0, tmp, 0, sheets.length);
			sheets = tmp;
		}
		sheets[sheet] = selected;
	}

	/**
	 * Fits the flags to the book after sheets were deleted: the sheets left still carry their
	 * index from before (the book numbers them afresh after this), so each keeps its own flag and
	 * the active sheet, or the one after it when it went, stays active. When no sheet is left
	 * selected the active one is selected.
	 */
	public void removeDeletedSheets()
	{
		int count = Math.max(1, book.getSheetCount());
		boolean[] tmp = new boolean[count];
		int active = 0;
		for (int i = 0; i < book.getSheetCount(); i++)
		{
			int old = book.getSheet(i).index;
			tmp[i] = isSheetSelected(old);
			// The active sheet moves to the first survivor whose old index is at or past the old
			// active one. With sheets 0..3, sheet 1 active and sheet 1 deleted, the survivors are
			// old 0, 2 and 3. Only old 0 is below 1, so active becomes 1, the former sheet 2.
			if (old < activeSheet)
				active = i + 1;
		}
		sheets = tmp;
		// Clamped for the case where the active sheet and every sheet after it were deleted.
		activeSheet = Math.min(active, count - 1);
		if (firstTab >= count)
			firstTab = count - 1;
		for (int i = 0; i < count; i++)
			if (sheets[i])
				return;
		sheets[activeSheet] = true;
	}

	/** True when more than one sheet is selected, so that the active sheet can move among them. */
	public boolean canToggle()
	{
		int selected = 0;
		for (int i = 0; i < sheets.length; i++)
			if (sheets[i])
				selected++;
		return selected > 1;
	}

	public void setEditBarShown(boolean shown)
	{
		showEditBar = shown;
	}
}
