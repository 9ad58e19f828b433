package com.f1j.chart;

import com.quavivan.paint.CellFormat2;
import com.quavivan.paint.Offset;
import com.quavivan.paint.Painter;
import com.quavivan.paint.TextFont;
import com.quavivan.util.Array;
import com.quavivan.util.Obj;
import com.quavivan.util.TextBuffer;

/**
 * The tick labels of an axis, one ChartLabel per label slot. Labels sit gap pixels outside the
 * tick marks; maxSize holds the size of the largest label measured.
 */
public class AxisLabels extends Obj
{
	final ChartAxis axis;
	final ChartModel2 textPainter;
	/**
	 * Pixels between the tick reach and the labels.
	 */
	int gap = 2;
	final Offset maxSize = new Offset();
	private final Array labels = new Array(ChartLabel.class);
	/**
	 * -1 means the texts must be formatted again; layoutTexts sets the slot count.
	 */
	private int count = -1;

	AxisLabels(ChartAxis axis)
	{
		this.axis = axis;
		this.textPainter = axis.model;
	}

	void invalidate()
	{
		this.count = -1;
	}

	boolean hasTexts()
	{
		return this.count >= 0;
	}

	private ChartLabel getLabel(int slot)
	{
		return (ChartLabel)this.labels.get(slot);
	}

	/**
	 * Formats the text of every label slot; a label with text takes in the empty slots after it.
	 */
	void layoutTexts()
	{
		int size = this.axis.getLabelCount();
		// Grows to size slots; ChartLabels from an earlier layout are reused.
		this.labels.ensureSize(size, false);
		this.axis.labelIndexes = new int[size];

		for(int slot = 0; slot < size; ++slot) {
			ChartLabel label = this.getLabel(slot);
			if(label == null) {
				label = new ChartLabel(this);
				this.labels.set(slot, label);
			}

			// Every slot is formatted first, because the second pass needs all the texts before a
			// label can take in the empty slots after it.
			label.layoutText(this.axis.getLabelIndex(slot), slot);
		}

		for(int slot = 0; slot < size; ++slot) {
			this.getLabel(slot).advanceText(this.axis.getLabelIndex(slot) + 1, slot);
		}

		// Set last, so hasTexts stays false until every slot is formatted.
		this.count = size;
	}

	/**
	 * The format the labels are drawn in: the axis' alignment for its major tick labels.
	 */
	CellFormat2 getFormat()
	{
		// null for axis models other than ChartSeries.
		return this.axis.axisModel instanceof ChartSeries ? ((ChartSeries)this.axis.axisModel).majorAlignment : null;
	}

	private void applyFont(Painter painter)
	{
		if(this.axis.axisModel != null) {
			TextFont font = this.axis.axisModel.getLabelSet().getFont();
			// A label set without its own font leaves the painter's font unchanged.
			if(font != null) {
				this.textPainter.applyAttributes(painter, font);
			}
		}

	}

	/**
	 * Places every label along the axis, outside offset pixels from the axis line; when measuring,
	 * the labels are sized to their text first.
	 */
	void layout(Painter painter, int offset, boolean measure)
	{
		if(measure) {
			// Only a measuring pass clears maxSize; a drawing pass leaves the measured size.
			this.maxSize.set(0, 0);
		}

		this.applyFont(painter);
		CellFormat2 format = this.getFormat();
		// Borrowed from the model and handed back at the end; every newOffset needs its release.
		Offset pos = this.axis.model.newOffset();

		for(int slot = 0; slot < this.count; ++slot) {
			ChartLabel label = this.getLabel(slot);
			// Slots without text are not placed.
			if(label.text == null) {
				continue;
			}

			if(this.axis.vertical) {
				// Vertical axis: labelsOpposite puts labels offset pixels to larger x, otherwise
				// to smaller x.
				pos.set(this.axis.labelsOpposite ? this.axis.line.x1 + offset : this.axis.line.x1 - offset, 0);
			} else {
				// Horizontal axis: labelsOpposite moves labels to smaller y, otherwise to larger
				// y.
				pos.set(0, this.axis.labelsOpposite ? this.axis.line.y1 - offset : this.axis.line.y1 + offset);
			}

			label.layout(painter, pos, format, measure, slot);
		}

		this.axis.model.releaseOffset();
	}

	/**
	 * Sizes a label to its text on one line.
	 */
	void measure(Painter painter, CellFormat2 format, ChartLabel label, TextBuffer text, int dataIndex, int span)
	{
		if(text == null) {
			// A slot without text is 0 by 0.
			label.setSize(0, 0);
		} else {
			// The text's width on one line and one line's height; nothing wraps.
			label.setSize(painter.measureBuffer(text), painter.getLineHeight());
		}

	}

	void draw(Painter painter)
	{
		this.applyFont(painter);
		CellFormat2 format = this.getFormat();

		for(int slot = 0; slot < this.count; ++slot) {
			this.getLabel(slot).draw(painter, format);
		}

	}

	/**
	 * The lowest start of a laid out label along the axis (x across, y up and down).
	 */
	int getLow()
	{
		// Starts at MAX_VALUE so any label lowers it; with no label that has text the result is 0.
		int low = Integer.MAX_VALUE;

		for(int slot = 0; slot < this.count; ++slot) {
			ChartLabel label = this.getLabel(slot);
			if(label.text != null) {
				low = Math.min(low, this.axis.vertical ? label.y : label.x);
			}
		}

		return low == Integer.MAX_VALUE ? 0 : low;
	}

	/**
	 * The highest end of a laid out label along the axis.
	 */
	int getHigh()
	{
		// Starts at MIN_VALUE so any label raises it; with no label that has text the result is 0.
		int high = Integer.MIN_VALUE;

		for(int slot = 0; slot < this.count; ++slot) {
			ChartLabel label = this.getLabel(slot);
			if(label.text != null) {
				high = Math.max(high, this.axis.vertical ? label.getBottom() : label.getRight());
			}
		}

		return high == Integer.MIN_VALUE ? 0 : high;
	}
}
