package com.f1j.chart;

import com.quavivan.paint.Painter;
import com.quavivan.util.Obj;

/**
 * The laid-out path of a trend line: its segments in pixels (one for a straight line, several
 * for a curve), drawn with the trend line's line.
 */
class TrendLinePath extends Obj {
	TrendLineProperties model;
	private final SeriesRendererBase owner;
	/**
	 * Four ints per segment: x1, y1, x2, y2.
	 */
	private int[] segments = new int[0];
	private int count;

	TrendLinePath(SeriesRendererBase owner) {
		this.owner = owner;
	}

	void setModel(TrendLineProperties model) {
		this.model = model;
	}

	/**
	 * Room for count segments of a curve computed in steps steps.
	 */
	void setSegmentCount(int count, int steps) {
		// A negative count is taken as 0. The array only grows, so entries past count remain from
		// earlier layouts and are never drawn.
		this.count = Math.max(count, 0);
		// Example: 3 segments need 12 ints; an array of 16 from an earlier curve is kept.
		if (this.segments.length < this.count * 4) {
			this.segments = new int[this.count * 4];
		}
	}

	void setSegment(int index, int x1, int y1, int x2, int y2) {
		// An index at or past count is written but not drawn.
		int k = index * 4;
		this.segments[k] = x1;
		this.segments[k + 1] = y1;
		this.segments[k + 2] = x2;
		this.segments[k + 3] = y2;
	}

	/**
	 * Nothing is drawn while the trend line's line is off.
	 */
	void draw(Painter painter, ChartRenderContext context) {
		// model must be set before draw.
		LineSettings line = this.model.getState();
		if (line.isNone()) {
			return;
		}
		painter.setLineStyleIndex(line.getWeight(), line.getColor());
		for (int i = 0; i < this.count; i++) {
			int k = i * 4;
			painter.lineTo(this.segments[k], this.segments[k + 1], this.segments[k + 2], this.segments[k + 3]);
		}
	}
}
