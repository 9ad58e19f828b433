package com.f1j.ss.pivot;

import java.util.ArrayList;

/**
 * A line of a pivot table axis (a row of the row axis or a column of the column axis): the item of
 * each field level it shows, how many leading levels repeat the line before it, its kind (data
 * line, a subtotal function, grand total or blank line) and the data field it belongs to.
 */
public class HeaderNode {
	/** Line kinds: a data line, the subtotal kinds 1 to 12 (1 = automatic), grand total, blank. */
	public static final short DATA = 0;
	/**
	 * Kinds 1 to 12 fall between DATA and GRAND_TOTAL, so getTotalLevel can return the kind
	 * itself.
	 */
	public static final short GRAND_TOTAL = 13;
	public static final short BLANK = 14;

	private final PivotField axis;
	private final int index;
	private final short repeatCount;
	private final short kind;
	/**
	 * Caps getLevelCount; entries added beyond it are still reachable through getLevel and
	 * getCell.
	 */
	private final int itemLevels;
	private final ArrayList levels = new ArrayList();
	private boolean hiddenLine;
	private int dataItemIndex;
	private boolean grandTotal;
	private boolean multiData;
	private boolean blankLine;
	private boolean subtotalLine;
	private boolean formulaLine;
	private boolean partial;

	public HeaderNode(PivotField axis, int index, short repeatCount, short kind, int itemLevels) {
		this.axis = axis;
		this.index = index;
		this.repeatCount = repeatCount;
		this.kind = kind;
		this.itemLevels = itemLevels;
	}

	public PivotField getAxis() {
		return axis;
	}

	/** Position of the line in its axis. */
	public int getIndex() {
		return index;
	}

	public short getKind() {
		return kind;
	}

	/** How many leading levels show the same items as the line before. */
	public short getRepeatCount() {
		return repeatCount;
	}

	/** The entry of the next level: an item of the level's field, or a data field summary. */
	public void addItem(PivotNode item) {
		levels.add(item);
	}

	public int getLevelCount() {
		// The smaller of the two: itemLevels 3 with 2 entries added gives 2, and 5 entries added
		// gives 3.
		return Math.min(itemLevels, levels.size());
	}

	public PivotNode getLevel(int level) {
		return (PivotNode) levels.get(level);
	}

	public PivotNode getCell(int level) {
		// Unlike getLevel, a level past the added entries gives null instead of throwing.
		return level < levels.size() ? (PivotNode) levels.get(level) : null;
	}

	/** The first level the line shows (the levels before repeat the line above). */
	public int getFirstDataLevel() {
		// The repeat count itself: with 2 repeated levels, the line shows from level 2.
		return repeatCount;
	}

	/** Where the line's label starts, counted in levels. */
	public int getLevelOffset() {
		return repeatCount;
	}

	/** How many levels the line's labels cover. */
	public int getExtent() {
		return getLevelCount();
	}

	/** The subtotal function of a total line (its kind), 0 for other lines. */
	public short getTotalLevel() {
		// Goes by the total flags, not the kind: a subtotal line of kind 3 gives 3, any line
		// without a total flag gives 0.
		return isTotal() ? kind : 0;
	}

	public void setHiddenLine(boolean hiddenLine) {
		this.hiddenLine = hiddenLine;
	}

	public boolean isHiddenLine() {
		return hiddenLine;
	}

	public void setDataItemIndex(int dataItemIndex) {
		this.dataItemIndex = dataItemIndex;
	}

	/** The data field the line's values are of. */
	public int getDataIndex() {
		return dataItemIndex;
	}

	public void setGrandTotal(boolean grandTotal) {
		this.grandTotal = grandTotal;
	}

	public boolean isGrandTotal() {
		return grandTotal;
	}

	/** The line is one of several lines, one per data field. */
	public void setMultiData(boolean multiData) {
		this.multiData = multiData;
	}

	public boolean isDataItem() {
		// The same flag as isSummaryLine.
		return multiData;
	}

	/** A line of data field summaries (the data field is a level of the axis). */
	public boolean isSummaryLine() {
		return multiData;
	}

	public void setBlankLine(boolean blankLine) {
		this.blankLine = blankLine;
	}

	public boolean isBlankLine() {
		return blankLine;
	}

	public void setSubtotalLine(boolean subtotalLine) {
		this.subtotalLine = subtotalLine;
	}

	public boolean isSubtotal() {
		return subtotalLine;
	}

	public void setFormulaLine(boolean formulaLine) {
		this.formulaLine = formulaLine;
	}

	public boolean isFormulaLine() {
		return formulaLine;
	}

	/** A total line that totals fewer levels than the axis has. */
	public void setPartial(boolean partial) {
		this.partial = partial;
	}

	public boolean isPartial() {
		return partial;
	}

	public boolean isTotalLine() {
		// Decided by the flags set after construction, not by kind, so flags and kind must be set
		// to agree.
		return subtotalLine || grandTotal;
	}

	public boolean isTotal() {
		return isTotalLine();
	}

	/** Whether every item the line shows is expanded (shows its detail). */
	public boolean isExpanded() {
		// Only levels within getLevelCount are checked; entries that are not PivotItemImpl count
		// as expanded, and a line with no levels is expanded.
		for(int i = 0; i < getLevelCount(); i++) {
			Object level = levels.get(i);
			if(level instanceof PivotItemImpl && ((PivotItemImpl) level).isCollapsed()) {
				return false;
			}
		}

		return true;
	}
}
