package com.f1j.spreadsheet;

/**
 * The cells of the rows and columns a pane shows, ready to paint: a CellPaintInfo per cell with
 * content, and the selection state of each cell and heading.
 *
 * Selection state bits: 0x1 selected, 0x2 on the top edge of a selected area, 0x4 left edge,
 * 0x8 bottom edge, 0x10 right edge, 0x20 the active cell. A heading's state is 0x2 while a
 * selected area covers its row or column.
 */
public class PaintGrid
{
	public PaintRow[] rows = new PaintRow[0];
	/** 1 draws the selection with a thick frame, 0 with a thin one. */
	public int selectionStyle;
	private int[] rowIndexes = new int[0];
	private int[] colIndexes = new int[0];
	private int[][] selection = new int[0][];
	private int[] rowHeaders = new int[0];
	private int[] colHeaders = new int[0];
	private int corner;
	private boolean showFormulas;
	private boolean built;

	/**
	 * Takes the cells of the rows and columns given (indexes into the sheet) and the selection of
	 * view.
	 */
	public void build(View view, int[] cols, int[] rowsShown, boolean showFormulas)
	{
		SheetImpl sheet = view.getCurrentSheet();
		// Kept, not copied; every state array below is indexed by position in these.
		this.rowIndexes = rowsShown;
		this.colIndexes = cols;
		this.showFormulas = showFormulas;
		rows = new PaintRow[rowsShown.length];
		for (int r = 0; r < rowsShown.length; r++)
		{
			int row = rowsShown[r];
			PaintRow paintRow = rows[r] = new PaintRow(cols.length);
			// Every painted cell gets its info, empty ones the row's or column's format; before
			// and after are the nearest cells with content (or merged), else empty infos.
			for (int c = 0; c < cols.length; c++)
				if ((paintRow.cells[c] = load(sheet, row, cols[c])) == null)
				{
					paintRow.cells[c] = new CellPaintInfo();
					paintRow.cells[c].format = sheet.getRangeAt(row, cols[c], 1);
				}
			if (cols.length > 0)
			{
				// Takes cols[0] as the leftmost column shown and the last entry as the rightmost;
				// beforeCol and afterCol stay unset when nothing is found.
				for (int col = cols[0] - 1; col >= 0 && paintRow.before == null; col--)
					if ((paintRow.before = spillSource(load(sheet, row, col))) != null)
						paintRow.beforeCol = col;
				// The search to the right stops at the row's last column.
				int last = sheet.getLastColForRow(row);
				for (int col = cols[cols.length - 1] + 1; col <= last && paintRow.after == null; col++)
					if ((paintRow.after = spillSource(load(sheet, row, col))) != null)
						paintRow.afterCol = col;
			}
			if (paintRow.before == null)
				paintRow.before = new CellPaintInfo();
			if (paintRow.after == null)
				paintRow.after = new CellPaintInfo();
		}
		buildSelection(view.getSelection());
		built = true;
	}

	private static CellPaintInfo spillSource(CellPaintInfo info)
	{
		// A merged cell counts even when it has no content.
		return info != null && (info.hasContent() || info.format != null && info.format.merged) ? info : null;
	}

	private CellPaintInfo load(SheetImpl sheet, int row, int col)
	{
		CellRecord cell = sheet.getCell(row, col);
		if (cell == null)
			return null;
		CellPaintInfo info = new CellPaintInfo();
		info.load(cell);
		// The cell's own format first, else the format of its row or column.
		if (info.format == null)
			info.format = sheet.getRangeForCell(cell, row, col, 1);
		// Format rules are applied last, on top of the format chosen above.
		if (sheet.hasFormatRules())
			info.format = sheet.getEffectiveFormat(cell, row, col, info.format);
		info.showFormula = showFormulas;
		if (showFormulas && info.isFormula)
			info.setFormulaText(sheet.getFormulaText(cell, row, col, sheet.book.getGroup().getBasicLocaleInfo()));
		if (cell.format != null && cell.format.merged)
		{
			info.mergedRange = sheet.getMergedRange(row, col);
			// Covered: inside a merged range but not its top-left cell.
			info.covered = info.mergedRange != null && (info.mergedRange.getRow1() != row || info.mergedRange.getCol1() != col);
		}
		info.highlighted = cell.format != null && cell.format.highlightInput && !cell.format.locked;
		return info;
	}

	private void buildSelection(RangeSelection2 sel)
	{
		// New arrays on every build clear the old states; with no selection all stay 0.
		selection = new int[rowIndexes.length][colIndexes.length];
		rowHeaders = new int[rowIndexes.length];
		colHeaders = new int[colIndexes.length];
		corner = 0;
		if (sel == null)
			return;
		int activeRow = sel.getAnchorRow();
		int activeCol = sel.getAnchorColumn();
		for (int a = 0; a < sel.getRangeCount(); a++)
		{
			AreaRef area = sel.getRange(a);
			if (area.isWholeSheet())
				corner = 0x2;
			for (int r = 0; r < rowIndexes.length; r++)
			{
				int row = rowIndexes[r];
				if (row < area.getRow1() || row > area.getRow2())
					continue;
				// Set even if none of this row's shown columns are in the area.
				rowHeaders[r] = 0x2;
				for (int c = 0; c < colIndexes.length; c++)
				{
					int col = colIndexes[c];
					if (col < area.getCol1() || col > area.getCol2())
						continue;
					// A one-cell area gets 0x1|0x2|0x4|0x8|0x10 = 0x1F.
					int state = 0x1;
					if (row == area.getRow1())
						state |= 0x2;
					if (col == area.getCol1())
						state |= 0x4;
					if (row == area.getRow2())
						state |= 0x8;
					if (col == area.getCol2())
						state |= 0x10;
					// OR keeps the edges of earlier areas where areas overlap.
					selection[r][c] |= state;
				}
			}
			for (int c = 0; c < colIndexes.length; c++)
				if (colIndexes[c] >= area.getCol1() && colIndexes[c] <= area.getCol2())
					colHeaders[c] = 0x2;
		}
		// The anchor gets 0x20 even when it is outside every area.
		for (int r = 0; r < rowIndexes.length; r++)
			for (int c = 0; c < colIndexes.length; c++)
				if (rowIndexes[r] == activeRow && colIndexes[c] == activeCol)
					selection[r][c] |= 0x20;
	}

	/** The rows or columns shown changed: the data must be built again before it is used. */
	public void invalidate()
	{
		// Only clears the flag; the old data can still be read.
		built = false;
	}

	public boolean isBuilt()
	{
		return built;
	}

	/** The state of the cell at the given positions in the painted rows and columns. */
	public int getSelectionState(int rowIndex, int colIndex, boolean activePane)
	{
		// Out-of-range positions give 0 instead of throwing.
		if (rowIndex < 0 || rowIndex >= selection.length || colIndex < 0 || colIndex >= colIndexes.length)
			return 0;
		int state = selection[rowIndex][colIndex];
		// Only the active pane shows the active cell.
		return activePane ? state : state & ~0x20;
	}

	public int getRowHeaderState(int rowIndex)
	{
		return rowIndex >= 0 && rowIndex < rowHeaders.length ? rowHeaders[rowIndex] : 0;
	}

	public int getColumnHeaderState(int colIndex)
	{
		return colIndex >= 0 && colIndex < colHeaders.length ? colHeaders[colIndex] : 0;
	}

	public int getCornerState()
	{
		return corner;
	}

	/** An unlocked cell, marked for input. */
	public boolean isInputCell(int rowIndex, int colIndex)
	{
		CellPaintInfo info = rowIndex >= 0 && rowIndex < rows.length && colIndex >= 0 && colIndex < rows[rowIndex].cells.length
				? rows[rowIndex].cells[colIndex] : null;
		return info != null && info.highlighted;
	}

	/** True when formula cells at these positions show their formula text. */
	public boolean showsFormula(int rowIndex, int colIndex)
	{
		// One setting for the whole grid; the positions are not used.
		return showFormulas;
	}
}
