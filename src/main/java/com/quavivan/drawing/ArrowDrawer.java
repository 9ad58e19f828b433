/*
 * Sizes arrowheads in multiples of the line's pixel width and paints them at the two ends of a
 * segment. measure lets a caller reserve room before drawing. draw paints each head whose style is
 * non-zero and records how far each line end must be pulled in, which getStart and getEnd return.
 * The offsets are the same two objects overwritten on every draw, so they must be read before the
 * next call.
 */
package com.quavivan.drawing;

import com.quavivan.paint.Offset;
import com.quavivan.paint.Painter;

/**
 * Draws the arrowheads of a horizontal line segment from the line properties held by a
 * ShadowFormat (begin style 464, end style 465, begin width 466 and length 467, end width 468 and
 * length 469, width 459), and tells how far the line must be pulled in under a head.
 */
public class ArrowDrawer {
	private final Offset start = new Offset();
	private final Offset end = new Offset();

	// Head size in line widths for the size codes 0 (small), 1 (medium), 2 (large).
	private static int factor(int code) {
		switch (code) {
			case 0:
				return 2;
			case 2:
				return 5;
			default:
				return 3;
		}
	}

	private static int lineWidth(Painter g, ShadowFormat style) {
		// Scales the width by dpi over 1440 with rounding, never going below one pixel. For
		// example, width 30 at 96 dpi gives 2880 / 1440 = 2.
		return Math.max(1, Painter.divRound(style.getWidthPoints() * g.getDpiX(), 1440));
	}

	private static int length(Painter g, ShadowFormat style, boolean begin) {
		// A 2-pixel line with the medium code 1 gives a head 2 * 3 = 6 pixels long.
		return lineWidth(g, style) * factor(begin ? style.getBeginArrowLength() : style.getEndArrowLength());
	}

	private static int width(Painter g, ShadowFormat style, boolean begin) {
		return lineWidth(g, style) * factor(begin ? style.getBeginArrowWidth() : style.getEndArrowWidth());
	}

	/**
	 * The length of the larger of the chosen heads that are drawn, in device pixels.
	 */
	public int measure(Painter g, ShadowFormat style, boolean begin, boolean end) {
		int size = 0;
		if (begin && style.getBeginArrowStyle() != 0)
			size = Math.max(size, length(g, style, true));
		if (end && style.getEndArrowStyle() != 0)
			size = Math.max(size, length(g, style, false));
		return size;
	}

	/**
	 * Draws the heads of the segment; getStart and getEnd then give how far each end of the line
	 * moves so that it stops inside a closed head.
	 */
	public void draw(Painter g, ShadowFormat style, int x0, int y0, int x1, int y1) {
		// Reset so that an end without a head reports no shift.
		start.set(0, 0);
		end.set(0, 0);
		int beginStyle = style.getBeginArrowStyle();
		int endStyle = style.getEndArrowStyle();
		// The begin head points left from (x0, y0), so its positive return moves the line start
		// right. The end head points right, and its return is negated to move the line end left.
		if (beginStyle != 0)
			start.set(drawHead(g, beginStyle, x0, y0, -1, length(g, style, true), width(g, style, true)), 0);
		if (endStyle != 0)
			end.set(-drawHead(g, endStyle, x1, y1, 1, length(g, style, false), width(g, style, false)), 0);
	}

	/**
	 * Draws one head with its tip at (x, y) pointing in direction dir (-1 left, 1 right); returns
	 * how far the line end moves back.
	 */
	private int drawHead(Painter g, int kind, int x, int y, int dir, int len, int wid) {
		// The back of the head lies len pixels behind the tip, against the pointing direction. A
		// tip at 100 pointing right (dir 1) with len 6 puts the back at 94.
		int back = x - dir * len;
		int half = wid / 2;
		switch (kind) {
			case 1: // solid triangle
				g.fillPolygon(new int[] { x, back, back }, new int[] { y, y - half, y + half }, 3);
				return len;
			case 2: { // stealth: a triangle notched at its back
				int notch = x - dir * (len * 2 / 3);
				g.fillPolygon(new int[] { x, back, notch, back }, new int[] { y, y - half, y, y + half }, 4);
				// The line stops at the notch, two thirds of the way in; for len 6 that is 4
				// pixels.
				return len * 2 / 3;
			}
			case 3: { // diamond
				int mid = x - dir * (len / 2);
				g.fillPolygon(new int[] { x, mid, back, mid }, new int[] { y, y - half, y, y + half }, 4);
				return len / 2;
			}
			case 4: // oval
				// min picks the left edge whichever way the head points, and the line stops at the
				// oval's centre.
				g.fillOval(Math.min(x, back), y - half, len, wid);
				return len / 2;
			case 5: // open: two strokes
				g.drawPolyline(new int[] { back, x, back }, new int[] { y - half, y, y + half }, 3);
				// An open head is not filled, so the line runs all the way to the tip.
				return 0;
			default:
				return 0;
		}
	}

	public Offset getStart() {
		return start;
	}

	public Offset getEnd() {
		return end;
	}
}
