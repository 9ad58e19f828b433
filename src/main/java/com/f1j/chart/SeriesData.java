package com.f1j.chart;

import com.quavivan.util.Array;
import com.quavivan.util.CellValue;

/**
 * The labels of an axis as last read: an array of label values (category names or tick values),
 * whether they have been read (allocated), must be read again (dirty), or were read and wait to
 * be handed to the layout (pending). mode says where they come from: 1 the chart's data, 2 the
 * axis' own values.
 */
public class SeriesData {
	public int mode = 1;
	private final ChartSeries axis;
	private Array labels;
	private boolean dirty = true;
	private boolean pending;
	private int labelIndex;
	private boolean labelVisible = true;

	SeriesData(ChartSeries axis) {
		this.axis = axis;
	}

	public boolean isAllocated() {
		return this.labels != null;
	}

	public boolean isDirty() {
		return this.dirty;
	}

	public boolean isPending() {
		return this.pending;
	}

	/**
	 * Reads the labels again: the category labels of the axis from the chart's data source.
	 */
	public void reallocate() {
		Array rows = new Array(Array.class);
		ChartDataSource source = this.axis.getChartModel().getDataSource();
		// Only mode 1 reads from the data source; in another mode, or without a source, the labels
		// become an empty array.
		if (source != null && this.mode == 1) {
			source.getValues(this.axis.getKind(), this.axis.getAxisIndex(), rows);
		}
		// Only the first row read is kept.
		this.labels = rows.getSize() > 0 ? (Array) rows.get(0) : new Array(CellValue.class);
		// A read clears dirty and leaves the labels pending until commit.
		this.dirty = false;
		this.pending = true;
	}

	/**
	 * Hands the read labels to the layout.
	 */
	public void commit() {
		this.pending = false;
		// Commit marks the axis layout dirty, so the next layout uses the new labels.
		this.axis.setLayoutDirty(true);
	}

	public void clear() {
		this.labels = null;
		this.dirty = true;
		this.pending = false;
	}

	public void copyFrom(SeriesData other) {
		this.mode = other.mode;
		this.labelIndex = other.labelIndex;
		this.labelVisible = other.labelVisible;
		// Only the settings are copied; the labels are dropped and must be read again.
		clear();
	}

	/**
	 * The label values read, empty before the first read.
	 */
	public Array getLabels() {
		// Before a read, each call returns a new empty array, so nothing added to it is kept.
		return this.labels != null ? this.labels : new Array(CellValue.class);
	}

	public int getLabelIndex() {
		return this.labelIndex;
	}

	public boolean isLabelVisible() {
		return this.labelVisible;
	}
}
