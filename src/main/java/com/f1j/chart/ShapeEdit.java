package com.f1j.chart;

import com.quavivan.drawing.Edit;
import com.quavivan.util.Copyable;
import com.quavivan.util.CopyInfo;

/**
 * Where a shape lies in a chart: its edges in units of 1/4000 of the chart's size, and whether
 * it keeps a fixed size when the chart is resized.
 */
public class ShapeEdit extends Edit {
	public int left;
	public int top;
	public int right;
	public int bottom;
	/**
	 * Set when the shape keeps its size while the chart is resized; read through isFixed.
	 */
	public boolean flag;

	public ShapeEdit() {
	}

	public ShapeEdit(ChartAnchorImpl anchor) {
		setAnchor(anchor);
	}

	public boolean isFixed() {
		return this.flag;
	}

	public void setAnchor(ChartAnchorImpl anchor) {
		this.left = anchor.left;
		this.top = anchor.top;
		this.right = anchor.right;
		this.bottom = anchor.bottom;
		this.flag = anchor.flag;
	}

	/**
	 * Scales the edges by x horizontally and y vertically, rounding to the nearest unit.
	 */
	public void scale(double x, double y) {
		// Example: left 1000 scaled by 0.5 gives 500; 1001 gives 500.5, which Math.round makes
		// 501.
		this.left = (int) Math.round(this.left * x);
		this.right = (int) Math.round(this.right * x);
		this.top = (int) Math.round(this.top * y);
		this.bottom = (int) Math.round(this.bottom * y);
	}

	public void copy(Copyable source, CopyInfo info) {
		// Throws ClassCastException when source is not a ShapeEdit.
		ShapeEdit other = (ShapeEdit) source;
		this.left = other.left;
		this.top = other.top;
		this.right = other.right;
		this.bottom = other.bottom;
		this.flag = other.flag;
	}
}
