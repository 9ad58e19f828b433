package com.f1j.chart;

import com.quavivan.paint.Painter;
import com.quavivan.util.Obj;

/**
 * The laid-out error bars of one side of a series: a bar from each point to its bar end, and a
 * cap across the end when the bars have caps, in pixels; drawn with the error bars' line.
 */
class ErrorBarRenderer extends Obj {
	ErrorBarsModel model;
	private final SeriesRendererBase owner;
	/**
	 * Four ints per point, x1 y1 x2 y2, so point i starts at i * 4. caps uses the same layout.
	 */
	private int[] bars = new int[0];
	private int[] caps = new int[0];
	private boolean[] capped = new boolean[0];
	private int count;

	ErrorBarRenderer(SeriesRendererBase owner) {
		this.owner = owner;
	}

	void setModel(ErrorBarsModel model) {
		this.model = model;
	}

	/**
	 * Room for count points; bars and caps are set anew after this.
	 */
	void setCount(int count) {
		this.count = count;
		// The line arrays only grow, so room left from a larger count stays. draw reads only the
		// first count points.
		if (this.bars.length < count * 4) {
			this.bars = new int[count * 4];
			this.caps = new int[count * 4];
		}
		// Made anew on every call, so no cap from an earlier layout is drawn.
		this.capped = new boolean[count];
	}

	void setBar(int index, int x1, int y1, int x2, int y2) {
		set(this.bars, index, x1, y1, x2, y2);
	}

	void setCap(int index, int x1, int y1, int x2, int y2) {
		set(this.caps, index, x1, y1, x2, y2);
		// index must be below the last count.
		this.capped[index] = true;
	}

	private static void set(int[] lines, int index, int x1, int y1, int x2, int y2) {
		lines[index * 4] = x1;
		lines[index * 4 + 1] = y1;
		lines[index * 4 + 2] = x2;
		lines[index * 4 + 3] = y2;
	}

	/**
	 * Nothing is drawn while the error bars' line is off.
	 */
	void draw(Painter painter, ChartRenderContext context) {
		// setModel must have been called first.
		LineSettings line = this.model.getState();
		if (line.isNone()) {
			return;
		}
		painter.setLineStyleIndex(line.getWeight(), line.getColor());
		for (int i = 0; i < this.count; i++) {
			int k = i * 4;
			painter.lineTo(this.bars[k], this.bars[k + 1], this.bars[k + 2], this.bars[k + 3]);
			if (this.capped[i]) {
				painter.lineTo(this.caps[k], this.caps[k + 1], this.caps[k + 2], this.caps[k + 3]);
			}
		}
	}
}
