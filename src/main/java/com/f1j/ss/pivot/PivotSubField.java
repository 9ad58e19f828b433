package com.f1j.ss.pivot;

/**
 * The item label of one level of one line of an axis: the field of the level and the item the
 * line shows for it.
 */
public class PivotSubField {
	private final PivotField axis;
	private final HeaderNode line;
	private final int level;

	public PivotSubField(PivotField axis, HeaderNode line, int level) {
		this.axis = axis;
		this.line = line;
		this.level = level;
	}

	public PivotField getAxis() {
		return axis;
	}

	public HeaderNode getLine() {
		return line;
	}

	public int getLevel() {
		return level;
	}

	public AbstractPivotField getField() {
		return axis.getField(level);
	}

	/** The label's cell. */
	public com.f1j.spreadsheet.CellRange getArea() {
		// Range i of the axis belongs to sub field i. A label matches on the identical line object
		// and an equal level; with no match, or no ranges, the result is null.
		com.f1j.spreadsheet.AreaList ranges = axis.getRanges();
		for(int i = 0; i < ranges.size(); i++) {
			PivotSubField label = axis.getSubField(i);
			if(label.line == line && label.level == level) {
				return ranges.get(i);
			}
		}

		return null;
	}

	/** The item shown, null for a data field summary or the null item. */
	public PivotItemImpl getItem() {
		PivotNode node = line.getCell(level);
		return node instanceof PivotItemImpl ? (PivotItemImpl) node : null;
	}
}
