/*
 * Run tracker whose runs always cover columns 0 through limit minus one and which reports itself
 * open.
 */
package com.f1j.ss.pivot;

final class BlankTracker extends RunTracker {
	private int limit;
	private final PivotLayout layout;

	BlankTracker(PivotLayout layout) {
		super(layout);
		this.layout = layout;
	}

	void setLimit(int limit) {
		super.begin(true, true, (RunTracker)null);
		this.limit = limit;
	}

	void setRunToLimit(int row, boolean split) {
		// For example, limit 4 gives span 0 and attribute 3.
		this.setRun(row, 0, this.limit - 1, split);
	}

	boolean isOpen() {
		return true;
	}
}
