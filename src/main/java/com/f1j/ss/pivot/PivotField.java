package com.f1j.ss.pivot;

import com.f1j.spreadsheet.AreaList;
import com.f1j.spreadsheet.CellRange;

import java.util.ArrayList;

/**
 * An axis of a pivot table (axis 1 the rows, axis 2 the columns; the data area is one too, with
 * no lines): the area of the fields placed on it, one level each, and its lines. The axis lays its labels out beside (rows) or above (columns) the
 * data cells of its pivot range.
 */
public class PivotField extends FieldArea {
	private final PivotRange2 pivot;
	private final ArrayList lines = new ArrayList();

	public PivotField(PivotRange2 pivot, short axis) {
		super(pivot, axis);
		this.pivot = pivot;
	}

	public boolean isRowArea() {
		// Any other axis type is laid out as columns by getRange and labelCell.
		return getType() == 1;
	}

	/** Forgets the lines, before the table is laid out again. */
	public void clearLines() {
		lines.clear();
	}

	/** Whether the data fields are a level of this axis. */
	public boolean hasDataFields() {
		for(int i = 0; i < getFieldCount(); i++) {
			if(getField(i).isDataField2()) {
				return true;
			}
		}

		return false;
	}

	public void setCapacity(int lineCount) {
		lines.ensureCapacity(lineCount);
	}

	/** Adds a line: levels repeated from the line before, its kind, and how many levels have items. */
	public HeaderNode addLine(short repeatCount, short kind, int itemLevels) {
		// The new line's index is the count before adding, so lines are numbered 0, 1, 2 in the
		// order they are added.
		HeaderNode line = new HeaderNode(this, lines.size(), repeatCount, kind, itemLevels);
		lines.add(line);
		return line;
	}

	public int getItemCount() {
		return lines.size();
	}

	public HeaderNode getItem(int index) {
		return (HeaderNode) lines.get(index);
	}

	public HeaderNode getNode(int index) {
		return getItem(index);
	}

	/** Label levels before the first line: the axis's field count. */
	public int getStartOffset() {
		return getFieldCount();
	}

	/** The cells of the axis labels. */
	public CellRange getRange() {
		CellRange table = pivot.getRange();
		if(isRowArea()) {
			// Row labels take the columns from the table's first column up to the one before the
			// data.
			return new CellRange(pivot.getStartRow(), table.getCol1(), table.getRow2(), pivot.getStartCol() - 1);
		}

		// Column labels take one row per field directly above the start row. With start row 6 and
		// 2 fields, they are rows 4 to 5.
		return new CellRange(pivot.getStartRow() - getFieldCount(), pivot.getStartCol(), pivot.getStartRow() - 1, table.getCol2());
	}

	/** The cell of the label of a level of a line, as a one-cell range. */
	private CellRange labelCell(int line, int level) {
		if(isRowArea()) {
			int row = pivot.getStartRow() + line;
			int col = pivot.getRange().getCol1() + level;
			return new CellRange(row, col, row, col);
		}

		// Level 0 is the top label row.
		int row = pivot.getStartRow() - getFieldCount() + level;
		int col = pivot.getStartCol() + line;
		return new CellRange(row, col, row, col);
	}

	/** The label cells of the items the lines show, in line order and level order. */
	public AreaList getRanges() {
		AreaList list = new AreaList(pivot.getSheet());
		for(int i = 0; i < lines.size(); i++) {
			HeaderNode line = getItem(i);
			// Levels below the first data level get no range. getSubField skips the same levels so
			// its positions match these ranges.
			for(int level = line.getFirstDataLevel(); level < line.getLevelCount(); level++) {
				list.add(labelCell(i, level));
			}
		}

		return list;
	}

	/** The item whose label is the position-th range of getRanges. */
	public PivotSubField getSubField(int position) {
		for(int i = 0; i < lines.size(); i++) {
			HeaderNode line = getItem(i);
			for(int level = line.getFirstDataLevel(); level < line.getLevelCount(); level++) {
				// A position past the last range, or a negative one, never reaches zero and gives
				// null.
				if(position-- == 0) {
					return new PivotSubField(this, line, level);
				}
			}
		}

		return null;
	}
}
