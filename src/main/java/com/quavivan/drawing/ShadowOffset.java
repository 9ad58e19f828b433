/*
 * Pulls a line's end points inward along the line by half of each arrowhead's measured size, and
 * gives the result as a top-left delta and a size delta. The two Offset objects are reused, so
 * each call to compute overwrites the values earlier callers received.
 */
package com.quavivan.drawing;

import com.quavivan.paint.Offset;

/**
 * How a line shape's painted box changes for its arrowheads: the box is pulled in at each end
 * that has a closed head, so that the line stops inside the head.
 */
public class ShadowOffset {
	private final ArrowDrawer arrows = new ArrowDrawer();
	private final Offset topLeft = new Offset();
	private final Offset size = new Offset();

	/**
	 * Works out the change for the line from (left, top) to (right, bottom) drawn with the style.
	 */
	public void compute(Canvas canvas, ShadowFormat style, int left, int top, int right, int bottom) {
		int begin = style.getBeginArrowStyle() != 0 ? arrows.measure(canvas, style, true, false) / 2 : 0;
		int end = style.getEndArrowStyle() != 0 ? arrows.measure(canvas, style, false, true) / 2 : 0;
		double dx = right - left;
		double dy = bottom - top;
		double len = Math.sqrt(dx * dx + dy * dy);
		if (len == 0) {
			topLeft.set(0, 0);
			size.set(0, 0);
			return;
		}
		// From (0,0) to (30,40) the length is 50; with begin 10 and end 5 the top-left moves by
		// (6,8) and the size shrinks by (9,12).
		int bx = (int) Math.round(dx * begin / len);
		int by = (int) Math.round(dy * begin / len);
		int ex = (int) Math.round(dx * end / len);
		int ey = (int) Math.round(dy * end / len);
		topLeft.set(bx, by);
		size.set(-bx - ex, -by - ey);
	}

	public Offset getTopLeftDelta() {
		return topLeft;
	}

	public Offset getSizeDelta() {
		return size;
	}
}
