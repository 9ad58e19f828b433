package com.quavivan.drawing;

/**
 * The drawing of a chart: the shapes drawn over the chart, placed by chart anchors its host
 * supplies.
 */
public class ChartDrawing extends SheetDrawing {
	public ChartDrawing(DrawingHost host, DrawingGroup group) {
		// Behaves as a SheetDrawing; only its type differs.
		super(host, group);
	}
}
