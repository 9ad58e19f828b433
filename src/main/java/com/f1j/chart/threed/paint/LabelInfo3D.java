package com.f1j.chart.threed.paint;

import com.f1j.chart.ChartSeriesFormat2;
import com.quavivan.paint.CellValueBase;

/**
 * The data label of a 3-D shape: the source cell, whether it shows, whether it is linked to the
 * sheet, the source row and the label format.
 */
public class LabelInfo3D {
	/**
	 * setLabel replaces value, visibility, link and row together, but leaves the format as it was.
	 */
	private CellValueBase value;
	private boolean visible;
	private boolean linked;
	private int row;
	private ChartSeriesFormat2 format;

	public void setLabel(CellValueBase value, boolean visible, boolean linked, int row) {
		this.value = value;
		this.visible = visible;
		this.linked = linked;
		this.row = row;
	}

	/**
	 * Replaces only the value, keeping visibility, link and row.
	 */
	public void setValue(CellValueBase value) {
		this.value = value;
	}

	public CellValueBase getValue() {
		return value;
	}

	public boolean isVisible() {
		return visible;
	}

	public boolean isLinked() {
		return linked;
	}

	public int getRow() {
		return row;
	}

	public void setFormat(ChartSeriesFormat2 format) {
		this.format = format;
	}

	public ChartSeriesFormat2 getFormat() {
		return format;
	}
}
