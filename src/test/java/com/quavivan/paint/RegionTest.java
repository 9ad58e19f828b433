/*
 * Checks the clipping geometry used by the grid painter. Rect intersection changes the rectangle
 * in place and reports when nothing is left. Region subtraction keeps the remaining area as
 * separate rectangles, and HitRect union and inset work on x, y, width and height.
 */
package com.quavivan.paint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Clip rectangles and regions the grid painter works with (render a range).
 */
public class RegionTest {

	@Test
	public void rectIntersectClipsAndReportsEmpty() {
		Rect r = new Rect(0, 0, 100, 50);
		// Clipping (0,0,100,50) to (50,10,200,20) leaves (50,10,100,20), a width of 50 and a
		// height of 10.
		assertTrue(r.intersect(50, 10, 200, 20));
		assertEquals(50, r.left);
		assertEquals(10, r.top);
		assertEquals(50, r.getWidth());
		assertEquals(10, r.getHeight());
		assertFalse(r.intersect(new Rect(200, 200, 300, 300)));
		// touching edges overlap but do not intersect
		Rect a = new Rect(0, 0, 10, 10);
		// A shared edge at x = 10 counts as an overlap but not as an intersection.
		assertFalse(a.intersects(10, 0, 20, 10));
		assertTrue(a.overlaps(10, 0, 20, 10));
	}

	@Test
	public void regionSubtractLeavesTheFrame() {
		Rgn rgn = new Rgn();
		rgn.setRectRgn(new Rect(0, 0, 10, 10));
		// Removing a 6 by 6 hole from a 10 by 10 square leaves a frame of 64. The bounding box
		// stays 0 to 10.
		rgn.subtract(new Rect(2, 2, 8, 8));
		Rect box = new Rect();
		rgn.getRgnBox(box);
		assertEquals(0, box.left);
		assertEquals(10, box.bottom);
		int area = 0;
		for (int i = 0; i < rgn.getNrRects(); i++)
			area += rgn.getRect(i).getWidth() * rgn.getRect(i).getHeight();
		assertEquals(100 - 36, area);
	}

	@Test
	public void hitRectUnionAndInset() {
		HitRect h = new HitRect(10, 10, 10, 10);
		// The union spans x 10 to 35 and y 0 to 20, so the result is x 10, y 0, width 25 and
		// height 20.
		h.union(new HitRect(30, 0, 5, 5));
		assertEquals(10, h.x);
		assertEquals(0, h.y);
		assertEquals(25, h.width);
		assertEquals(20, h.height);
		// The Rect gives inset amounts 1, 2, 3, 4 for left, top, right and bottom. That yields x
		// 11, y 2, width 25 − 1 − 3 = 21 and height 20 − 2 − 4 = 14.
		h.inset(new Rect(1, 2, 3, 4));
		assertEquals(11, h.x);
		assertEquals(2, h.y);
		assertEquals(21, h.width);
		assertEquals(14, h.height);
	}
}
