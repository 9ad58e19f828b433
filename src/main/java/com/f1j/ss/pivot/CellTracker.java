/*
 * Per-column run tracker for a pivot field: adjust is called row by row with each header item,
 * decides from the field's flag word whether that column's cell is marked, opens or closes runs,
 * and returns adjusted row flags. prevFilled carries state between calls, so items must arrive in
 * row order after begin.
 */
package com.f1j.ss.pivot;

class CellTracker extends RunTracker {
	private int column;
	private boolean prevFilled;
	private int cellFlags;
	private int clearMask;
	private final PivotLayout layout;

	CellTracker(PivotLayout layout) {
		super(layout);
		this.layout = layout;
	}

	int getColumn() {
		return this.column;
	}

	void begin(AbstractPivotField field, int column, RunTracker previous, int clearMask) {
		// Flag 31 is the bit ItemFilter sets on hidden items.
		boolean marked = field.isFlagSet((short)31);
		super.begin(marked, marked && field.validate(), previous);
		this.column = column;
		this.cellFlags = field.getFlags();
		this.clearMask = clearMask;
		this.prevFilled = false;
	}

	void begin(AbstractPivotField field, int column, int row, RunTracker previous) {
		// With subtotals shown, unmarked rows lose only bit 0; otherwise they lose bits 0 and 3
		// (mask 9).
		this.begin(field, column, previous, PivotLayout.optionsOf(this.layout).showsSubtotals()?1:9);
	}

	public int adjust(int flags, int row, HeaderNode item) {
		boolean compact = PivotLayout.optionsOf(this.layout).isCompact();
		boolean total = item.isTotal();
		short totalLevel = item.getTotalLevel();
		int levelCount = item.getLevelCount();
		int firstDataLevel = item.getFirstDataLevel();
		boolean lastLevel = this.column == levelCount - 1 && (totalLevel != 0 || compact);
		// Columns before the first data level reuse the filled state from the previous call.
		boolean filled = this.column < firstDataLevel?this.prevFilled:this.column < levelCount && item.getLevel(this.column).hasFlags();
		// The field's flag bit for this level decides whether the cell is marked.
		boolean marked = (!compact || total) && filled && (this.cellFlags & 1 << (lastLevel?totalLevel:0)) != 0;
		if(marked && (flags & 9) != 0 && this.column < levelCount && (!compact || total && this.column >= firstDataLevel)) {
			int offset = item.getLevelOffset();
			boolean split = PivotLayout.optionsOf(this.layout).splitsRuns() && firstDataLevel <= this.column;
			// Last-level cells get attribute -1; otherwise column 2 with offset 1 gives span 1 and
			// attribute 1.
			this.setRun(row, this.column - offset, lastLevel?-1:this.column - offset, split);
			flags |= 3;
			if(split) {
				flags |= 16;
			}
		} else {
			this.endRun(row);
			if(total) {
				flags &= -2;
			}
		}

		if(!total && !PivotLayout.optionsOf(this.layout).showsSubtotals()) {
			flags &= -9;
		}

		this.prevFilled = filled;
		return marked?flags:flags & ~this.clearMask;
	}
}
