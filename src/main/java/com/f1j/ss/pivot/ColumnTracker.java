/*
 * Tracks runs for items with no levels when row flag bit 2 is set, spanning back from the item's
 * level offset.
 */
package com.f1j.ss.pivot;

final class ColumnTracker extends RunTracker {
	int clearMask;
	private final PivotLayout layout;

	ColumnTracker(PivotLayout layout) {
		super(layout);
		this.layout = layout;
	}

	void begin(int mode, RunTracker previous) {
		super.begin(true, true, previous);
		this.clearMask = mode == 0?1:0;
	}

	public int adjust(int flags, int row, HeaderNode item) {
		if((flags & 4) != 0 && item.getLevelCount() == 0) {
			boolean split = PivotLayout.optionsOf(this.layout).splitsRuns();
			// The span is at most -1: offset 0 and offset 1 both give -1.
			this.setRun(row, -Math.max(item.getLevelOffset(), 1), -1, split);
			if(split) {
				flags |= 16;
			}

			flags |= 1;
			return flags;
		} else {
			this.endRun(row);
			return flags & ~this.clearMask;
		}
	}
}
