/*
 * Cell tracker that leaves the first header row unmarked when the axis options ask for it, and
 * passes other rows to CellTracker.
 */
package com.f1j.ss.pivot;

final class FirstRowTracker extends CellTracker {
	private boolean firstRow;
	private final PivotLayout layout;

	FirstRowTracker(PivotLayout layout) {
		super(layout);
		this.layout = layout;
	}

	void begin(AbstractPivotField field, int column, int row, RunTracker previous) {
		// Clear mask 5 means unmarked rows lose bits 0 and 2.
		super.begin(field, column, previous, 5);
		this.firstRow = row == 1 && (field.getArea().getAxis() == 1?PivotLayout.optionsOf(this.layout).marksFirstRowItem():PivotLayout.optionsOf(this.layout).marksFirstColumnItem());
	}

	public int adjust(int flags, int row, HeaderNode item) {
		if(!this.firstRow && this.getColumn() < item.getLevelCount()) {
			flags = super.adjust(flags, row, item);
		} else {
			this.endRun(row);
			if(item.getLevel(this.getColumn()).hasFlags()) {
				if(this.firstRow) {
					flags &= -2;
				}
			} else {
				// Levels without flags lose bits 0 and 2.
				flags &= -6;
			}
		}

		return flags;
	}
}
