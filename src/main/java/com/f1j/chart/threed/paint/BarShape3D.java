/*
 * Marks a solid shape as a plain bar of kind 1, with all geometry taken from SolidShape3D.
 */
package com.f1j.chart.threed.paint;

/**
 * A simple 3-D bar (box, pyramid or cone section) of one data point.
 */
public class BarShape3D extends SolidShape3D {
	public int getKind() {
		return 1;
	}
}
