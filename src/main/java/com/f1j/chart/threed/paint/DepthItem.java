package com.f1j.chart.threed.paint;

/**
 * Something the 3-D chart paints in depth order, back to front: solid bodies in paint, flat
 * items that must land on top in paintOverlay.
 */
public interface DepthItem {
	/**
	 * Larger means farther from the viewer; the shapes sort by it descending to paint back to
	 * front.
	 */
	float getDepth();

	void paint(PaintContext3D context);

	void paintOverlay(PaintContext3D context);

	boolean containsPoint(int x, int y);
}
