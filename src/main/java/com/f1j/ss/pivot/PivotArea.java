package com.f1j.ss.pivot;

import java.util.ArrayList;

/**
 * A part of a pivot table (the whole table, the labels or data of an axis, the items of a field
 * level, the grand totals, the corner, the page area, ...) narrowed by axis, offsets and an item
 * filter, with the format an auto-format lays over the cells of that part. Auto-format rules and
 * the pivot areas a file stores are this one thing; the names the format classes use for it
 * (AreaFormat, PivotAreaFormat, PivotFormatArea, PivotFormatRule, StyleBuilder, StyleRule) are
 * subclasses that only spell the factories and setters their callers use.
 */
public class PivotArea {
	/** Kinds of part. */
	public static final int NORMAL = 0;
	public static final int TABLE = 1;
	public static final int AXIS_LEVEL = 2;
	public static final int LABELS = 3;
	public static final int DATA = 4;
	public static final int GRAND_TOTAL = 5;
	public static final int ORIGIN = 6;
	public static final int PAGE = 7;
	public static final int HEADER = 8;
	public static final int COLUMN = 9;
	public static final int ROW = 10;
	public static final int HIDDEN = 11;

	private final PivotRange2 range;
	/**
	 * One of the kind constants; 0 (NORMAL) until init or initAxis sets it.
	 */
	private int kind;
	private short axis;
	/**
	 * -1 takes every level of the axis; initAxis replaces it.
	 */
	private int fieldMask = -1;
	private boolean offset;
	private boolean outline;
	private boolean collapsed;
	private boolean rowAxis;
	private boolean columnAxis;
	private boolean dataOnly;
	private boolean labelOnly;
	private boolean grandRow;
	private boolean grandColumn;
	private boolean subtotal;
	private boolean totals;
	private boolean headerArea;
	private boolean buttonArea;
	/**
	 * Offsets, ends and levels stay -1 until set; for the offsets and ends -1 means no limit.
	 */
	private int rowOffset = -1;
	private int columnOffset = -1;
	private int endRow = -1;
	private int endColumn = -1;
	private int rowLevel = -1;
	private int columnLevel = -1;
	private ItemFilter filter;
	private PivotFormat style;
	private PivotSelection selection;
	/**
	 * Field references in the order added; duplicates are kept.
	 */
	private final ArrayList references = new ArrayList();

	public PivotArea(PivotRange2 range) {
		this.range = range;
	}

	/**
	 * Returns this so the subclass factories can create and set up an area in one expression.
	 */
	protected PivotArea init(int kind, boolean offset, boolean outline, boolean collapsed) {
		this.kind = kind;
		this.offset = offset;
		this.outline = outline;
		this.collapsed = collapsed;
		return this;
	}

	/**
	 * Leaves offset, outline and collapsed at false.
	 */
	protected PivotArea initAxis(int kind, short axis, int fieldMask) {
		this.kind = kind;
		this.axis = axis;
		this.fieldMask = fieldMask;
		// Axis 1 sets the row flag and axis 2 the column flag. Any other axis sets neither, and a
		// flag that is already set is not cleared.
		if(axis == 1) {
			rowAxis = true;
		} else if(axis == 2) {
			columnAxis = true;
		}

		return this;
	}

	public PivotRange2 getRange() {
		return range;
	}

	public int getKind() {
		return kind;
	}

	public short getAxis() {
		return axis;
	}

	/** The field levels of the axis the part takes (bit i = level i), -1 for all. */
	public int getFieldMask() {
		return fieldMask;
	}

	public boolean isOffset() {
		return offset;
	}

	public boolean isOutline() {
		return outline;
	}

	public boolean isCollapsed() {
		return collapsed;
	}

	public void setStyle(PivotFormat style) {
		this.style = style;
	}

	public PivotFormat getStyle() {
		return style;
	}

	public void setFilter(ItemFilter filter) {
		this.filter = filter;
	}

	public ItemFilter getFilter() {
		return filter;
	}

	public void setRowAxis(boolean rowAxis) {
		this.rowAxis = rowAxis;
	}

	public boolean isRowAxis() {
		return rowAxis;
	}

	public void setColumnAxis(boolean columnAxis) {
		this.columnAxis = columnAxis;
	}

	public boolean isColumnAxis() {
		return columnAxis;
	}

	public void setDataOnly(boolean dataOnly) {
		this.dataOnly = dataOnly;
	}

	public boolean isDataOnly() {
		return dataOnly;
	}

	public void setLabelOnly(boolean labelOnly) {
		this.labelOnly = labelOnly;
	}

	public boolean isLabelOnly() {
		return labelOnly;
	}

	public void setGrandRow(boolean grandRow) {
		this.grandRow = grandRow;
	}

	public boolean isGrandRow() {
		return grandRow;
	}

	public void setGrandColumn(boolean grandColumn) {
		this.grandColumn = grandColumn;
	}

	public boolean isGrandColumn() {
		return grandColumn;
	}

	public void setSubtotal(boolean subtotal) {
		this.subtotal = subtotal;
	}

	public boolean isSubtotal() {
		return subtotal;
	}

	/** Whether the part takes the total lines of its axis. */
	public void setTotals(boolean totals) {
		this.totals = totals;
	}

	public boolean hasTotals() {
		return totals;
	}

	public void setHeaderArea(boolean headerArea) {
		this.headerArea = headerArea;
	}

	public boolean isHeaderArea() {
		return headerArea;
	}

	public void setButtonArea(boolean buttonArea) {
		this.buttonArea = buttonArea;
	}

	public boolean isButtonArea() {
		return buttonArea;
	}

	/** Row offset of the part's first cell inside the selected area, -1 for no limit. */
	public void setRowOffset(int rowOffset) {
		this.rowOffset = rowOffset;
	}

	public int getRowOffset() {
		return rowOffset;
	}

	public void setColumnOffset(int columnOffset) {
		this.columnOffset = columnOffset;
	}

	public int getColumnOffset() {
		return columnOffset;
	}

	/** Row offset of the part's last cell inside the selected area, -1 for no limit. */
	public void setEndRow(int endRow) {
		this.endRow = endRow;
	}

	public int getEndRow() {
		return endRow;
	}

	public void setEndColumn(int endColumn) {
		this.endColumn = endColumn;
	}

	public int getEndColumn() {
		return endColumn;
	}

	public void setRowLevel(int rowLevel) {
		this.rowLevel = rowLevel;
	}

	public int getRowLevel() {
		return rowLevel;
	}

	public void setColumnLevel(int columnLevel) {
		this.columnLevel = columnLevel;
	}

	public int getColumnLevel() {
		return columnLevel;
	}

	/** The selection the area was stored with in a file. */
	public void setSelection(PivotSelection selection) {
		this.selection = selection;
	}

	public PivotSelection getSelection() {
		return selection;
	}

	/** The field references (field with its items) that narrow the part. */
	public void addReference(Object reference) {
		references.add(reference);
	}

	public int getReferenceCount() {
		return references.size();
	}

	public Object getReference(int index) {
		return references.get(index);
	}
}
