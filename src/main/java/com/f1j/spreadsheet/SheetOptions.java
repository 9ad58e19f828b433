package com.f1j.spreadsheet;

import com.quavivan.util.CopyInfo;

/**
 * The view state of the sheet a view shows: the selection of each pane and the active pane, the
 * first visible row and column of each pane, frozen and split panes, scrolling and zoom, and the
 * switches for what the user may do in the view (arrow keys, tab, mouse, in-cell editing...).
 *
 * Panes are numbered by two bits: bit 0 set for the lower row pane, bit 1 for the right column
 * pane. Without a split only pane 0 is used.
 */
public class SheetOptions extends DisplayOptions
{
	/** The view these options belong to. */
	public final View owner;
	public SheetWindow window;
	public Sheet sheet;
	/** Edit mode of the view: 0 normal, 1 formula point mode. */
	public int mode;

	/**
	 * Indexed by pane number 0 to 3; a slot stays null until a selection is stored there.
	 */
	public final RangeSelection2[] selections = new RangeSelection2[4];
	public int activePane;

	/**
	 * Slot 0 serves the upper (left) panes, slot 1 the lower (right) ones, or every scrolling pane
	 * while frozen.
	 */
	private final int[] topRows = new int[2];
	private final int[] leftCols = new int[2];
	/** Last row and column of the view: Enter and Tab walk whole columns or rows up to them. */
	public int bottomRow = CellRange.MAX_ROW;
	public int rightCol = CellRange.MAX_COL;

	public boolean hasFreeze;
	public boolean frozen;
	private int freezeRow;
	private int freezeCol;
	public boolean splitPanes;
	public final Panes panes = new Panes();

	public int scrollX;
	public int scrollY;
	public int zoom = 100;

	public boolean allowArrowKeys = true;
	public boolean allowTab = true;
	public boolean mouseEnabled = true;
	public boolean showHandles = true;
	public boolean showFillHandle = true;
	public boolean allowResize = true;
	public boolean allowObjectSelections = true;
	public boolean selectWholeRows;
	public boolean wrapWholeSheet = true;
	public boolean doubleWidths;

	boolean allowFormulas = true;
	boolean allowInCellEditing = true;
	boolean allowDelete = true;
	boolean allowAutoFill = true;
	boolean allowEditHeaders = true;
	boolean allowLockedCellsErrMsg = true;
	boolean enterMovesDown = true;
	/** the cell text dialog (F2) may edit a cell's text */
	boolean multiline = true;
	boolean showFormulas;
	boolean showZeroValues = true;
	int editorStyle;
	int cellBackground = 1;
	int backgroundColor = 0xFFFFFF;
	int backColorIndex = -1;
	int extraColorIndex = -1;
	Object defaultFormat;

	/** Where the panes are split: the first row and column of the lower and right panes. */
	public static class Panes
	{
		public int rowSplit;
		public int colSplit;
	}

	public SheetOptions(View owner)
	{
		this.owner = owner;
		// The window starts as the owning view itself; copyFrom may replace it.
		this.window = owner;
	}

	public void copyFrom(SheetOptions other)
	{
		// Display options are copied first, then the sheet-view state.
		super.copyFrom(other);
		window = other.window;
		sheet = other.sheet;
		mode = other.mode;
		activePane = other.activePane;
		// Copies references, so both options share the same selection objects; duplicate replaces
		// them with clones.
		System.arraycopy(other.selections, 0, selections, 0, selections.length);
		System.arraycopy(other.topRows, 0, topRows, 0, 2);
		System.arraycopy(other.leftCols, 0, leftCols, 0, 2);
		bottomRow = other.bottomRow;
		rightCol = other.rightCol;
		hasFreeze = other.hasFreeze;
		frozen = other.frozen;
		freezeRow = other.freezeRow;
		freezeCol = other.freezeCol;
		splitPanes = other.splitPanes;
		panes.rowSplit = other.panes.rowSplit;
		panes.colSplit = other.panes.colSplit;
		scrollX = other.scrollX;
		scrollY = other.scrollY;
		zoom = other.zoom;
		allowArrowKeys = other.allowArrowKeys;
		allowTab = other.allowTab;
		mouseEnabled = other.mouseEnabled;
		showHandles = other.showHandles;
		showFillHandle = other.showFillHandle;
		allowResize = other.allowResize;
		allowObjectSelections = other.allowObjectSelections;
		selectWholeRows = other.selectWholeRows;
		wrapWholeSheet = other.wrapWholeSheet;
		doubleWidths = other.doubleWidths;
		allowFormulas = other.allowFormulas;
		allowInCellEditing = other.allowInCellEditing;
		allowDelete = other.allowDelete;
		allowAutoFill = other.allowAutoFill;
		allowEditHeaders = other.allowEditHeaders;
		allowLockedCellsErrMsg = other.allowLockedCellsErrMsg;
		enterMovesDown = other.enterMovesDown;
		multiline = other.multiline;
		showFormulas = other.showFormulas;
		showZeroValues = other.showZeroValues;
		editorStyle = other.editorStyle;
		cellBackground = other.cellBackground;
		backgroundColor = other.backgroundColor;
		backColorIndex = other.backColorIndex;
		extraColorIndex = other.extraColorIndex;
		defaultFormat = other.defaultFormat;
	}

	/** A copy of the options; the selections of the copy are copied with info. */
	public SheetOptions duplicate(CopyInfo info)
	{
		// The copy keeps this options' owner, whatever the owner of the copied options.
		SheetOptions copy = new SheetOptions(owner);
		copy.copyFrom(this);
		for (int i = 0; i < selections.length; i++)
			if (selections[i] != null)
				copy.selections[i] = (RangeSelection2) selections[i].clone(info);
		return copy;
	}

	/** The selection of the active pane. */
	public RangeSelection2 getRangeSelection()
	{
		// Null if the active pane has no selection yet; activePane must be 0 to 3.
		return selections[activePane];
	}

	/** First row of the view (bottomRow is the last): the sheet's first. */
	public int getTopRow()
	{
		return 0;
	}

	/**
	 * The first row pane scrolls from. With frozen panes the rows below the frozen ones scroll in
	 * every pane (the second slot); the first keeps the first frozen row.
	 */
	public int getTopRow(int pane)
	{
		// Bit 0 picks the slot, so panes 0 and 2 share slot 0 and panes 1 and 3 share slot 1;
		// while frozen, every pane reads slot 1.
		return topRows[hasFreeze ? 1 : pane & 1];
	}

	/** With frozen panes the scrolling rows start below the frozen ones. */
	public void setTopRow(int pane, int row)
	{
		// While frozen, a row above the freeze row is raised to it (row 2 with freezeRow 5 stores
		// 5). Slot 0 is never written here.
		if (hasFreeze)
			topRows[1] = Math.max(row, freezeRow);
		else
			topRows[pane & 1] = row;
	}

	/** First column of the view (rightCol is the last). */
	public int getLeftCol()
	{
		return 0;
	}

	public int getLeftCol(int pane)
	{
		// Columns use bit 1: panes 0 and 1 share slot 0, panes 2 and 3 share slot 1.
		return leftCols[hasFreeze ? 1 : (pane >> 1) & 1];
	}

	public void setLeftCol(int pane, int col)
	{
		if (hasFreeze)
			leftCols[1] = Math.max(col, freezeCol);
		else
			leftCols[(pane >> 1) & 1] = col;
	}

	/** The first frozen row and column (the frozen ones run up to the freeze row and column). */
	public int getFixedRow()
	{
		return hasFreeze ? topRows[0] : 0;
	}

	public int getFixedCol()
	{
		return hasFreeze ? leftCols[0] : 0;
	}

	public int getFreezeRow()
	{
		return freezeRow;
	}

	public int getFreezeCol()
	{
		return freezeCol;
	}

	/** Freezes the rows above row and the columns left of col; 0 and 0 unfreeze. */
	public void setFreeze(int row, int col)
	{
		freezeRow = row;
		freezeCol = col;
		// A freeze of rows only (row 3, col 0) still counts; both flags always end up equal.
		hasFreeze = frozen = row > 0 || col > 0;
	}

	/** The number of frozen rows shown at the top of the pane (only the upper panes hold them). */
	public int getFrozenRows(int pane)
	{
		// Only panes 0 and 2 hold frozen rows. With freezeRow 5 and topRows[0] 2 they show 3; the
		// count never goes below 0.
		return hasFreeze && (pane & 1) == 0 ? Math.max(0, freezeRow - topRows[0]) : 0;
	}

	public int getFrozenCols(int pane)
	{
		// Only panes 0 and 1 hold frozen columns, counted as for rows.
		return hasFreeze && (pane & 2) == 0 ? Math.max(0, freezeCol - leftCols[0]) : 0;
	}

	public int getSplitRow()
	{
		return panes.rowSplit;
	}

	public int getSplitCol()
	{
		return panes.colSplit;
	}

	/** The split row as seen by the pane: the upper panes end there, the lower ones start there. */
	public int getSplitRow(int pane)
	{
		// The pane is not consulted; without a split every pane sees 0.
		return splitPanes ? panes.rowSplit : 0;
	}

	public int getSplitCol(int pane)
	{
		return splitPanes ? panes.colSplit : 0;
	}

	/** The largest row or column index a selection may be extended to. */
	public int getMaxIndex()
	{
		return CellRange.MAX_ROW;
	}

	public boolean allowFormulaEntry()
	{
		return allowFormulas;
	}

	public boolean allowMultiline()
	{
		return multiline;
	}

	public boolean canClear()
	{
		return allowDelete;
	}

	public boolean canEditCells()
	{
		return allowInCellEditing;
	}

	public boolean canEditHeaders()
	{
		return allowEditHeaders;
	}

	public boolean inCellEditing()
	{
		return allowInCellEditing;
	}

	public boolean isAutoFillEnabled()
	{
		return allowAutoFill;
	}

	public boolean moveAfterEnter()
	{
		return enterMovesDown;
	}

	public boolean showLockedError()
	{
		return allowLockedCellsErrMsg;
	}

	public boolean isShowFormulas()
	{
		return showFormulas;
	}

	public boolean showZeroValues()
	{
		return showZeroValues;
	}

	public int getEditorStyle()
	{
		return editorStyle;
	}

	public Object getDefaultFormat()
	{
		return defaultFormat;
	}

	/** The colour index cell backgrounds are painted with; 1 is plain white. */
	public int getCellBackground()
	{
		return cellBackground;
	}

	/** The colour (0xRRGGBB) painted outside the used cells. */
	public int getBackgroundColor()
	{
		return backgroundColor;
	}

	public int getBackColorIndex()
	{
		return backColorIndex;
	}

	public void setBackColorIndex(int index)
	{
		backColorIndex = index;
	}

	public int getExtraColorIndex()
	{
		return extraColorIndex;
	}

	public void setExtraColorIndex(int index)
	{
		extraColorIndex = index;
	}
}
