package com.f1j.chart;

import com.quavivan.paint.IntRect;
import com.quavivan.paint.Offset;
import com.quavivan.paint.Painter;
import com.quavivan.util.Array;
import com.quavivan.util.Obj;

/**
 * Draws an axis: its line, tick marks and gridlines, placed by the axis (setSegmentEnds,
 * setSpanEnds). The major tick marks laid out last are kept as segments, in tick order.
 * Subclasses decide about the tick labels.
 */
public abstract class AxisRenderer extends Obj
{
	/**
	 * Tick mark length in pixels.
	 */
	static final short TICK_LENGTH = 5;
	final ChartAxis axis;
	private final Array segments = new Array(IntRect.class);
	private int segmentCount;
	int extent;
	private boolean measured;

	AxisRenderer(ChartAxis axis)
	{
		this.axis = axis;
	}

	/**
	 * Drops the layout; the next paint lays the ticks out again.
	 */
	void invalidate()
	{
		this.segmentCount = 0;
		this.measured = false;
	}

	void prepare(Painter painter)
	{
	}

	/**
	 * How far ticks (and labels, with labels set) reach out from the axis line.
	 */
	int measure(Painter painter, boolean labels)
	{
		this.extent = this.getTickOutside();
		this.measured = true;
		return this.extent;
	}

	/**
	 * The measured reach, measuring first when nothing was measured since the last change.
	 */
	int getOffset(Painter painter)
	{
		if(!this.measured) {
			this.measure(painter, this.axis.isLabelVisible());
		}

		return this.extent;
	}

	/**
	 * How far the longer of the major and minor tick marks sticks out of the plot.
	 */
	int getTickOutside()
	{
		short major = this.axis.getTickStyle(true);
		short minor = this.axis.getTickStyle(false);
		return major == 2 || major == 3 || minor == 2 || minor == 3 ? TICK_LENGTH : 0;
	}

	void layoutTicks()
	{
		int count = this.axis.getTickCount(true);
		short style = this.axis.getTickStyle(true);
		this.segments.ensureSize(count, false);
		Offset start = this.axis.model.newOffset();
		Offset end = this.axis.model.newOffset();

		for(int i = 0; i < count; ++i) {
			this.axis.setSegmentEnds(start, end, i, TICK_LENGTH, style, true);
			IntRect segment = (IntRect)this.segments.get(i);
			if(segment == null) {
				segment = new IntRect();
				this.segments.set(i, segment);
			}

			segment.setFromPoints(start, end);
		}

		this.axis.model.releaseOffsets(2);
		this.segmentCount = count;
	}

	int getSegmentCount()
	{
		return this.segmentCount;
	}

	IntRect getSegment(int index)
	{
		return (IntRect)this.segments.get(index);
	}

	/**
	 * Sets the pen from line settings (its dash style, weight and colour; an automatic line is
	 * solid); false when the line is not drawn.
	 */
	static boolean applyPen(Painter painter, LineSettings settings)
	{
		if(settings == null) {
			return true;
		}

		if(settings.isNone() || settings.isHidden()) {
			return false;
		}

		painter.setLineColor(settings.isAuto() ? 1 : settings.getStyle(), settings.getWeight(), settings.getColor());
		painter.setFillColorIndex(settings.getWeight());
		return true;
	}

	private LineSettings getAxisLine()
	{
		return this.axis.axisModel != null ? this.axis.axisModel.getState() : null;
	}

	void paintLine(Painter painter)
	{
		if(applyPen(painter, this.getAxisLine())) {
			IntRect line = this.axis.line;
			painter.lineTo(line.x1, line.y1, line.x2, line.y2);
		}

	}

	/**
	 * The major marks as laid out, then the minor marks.
	 */
	void paintTicks(Painter painter)
	{
		if(!applyPen(painter, this.getAxisLine())) {
			return;
		}

		if(this.axis.getTickStyle(true) != 0) {
			for(int i = 0; i < this.segmentCount; ++i) {
				IntRect segment = this.getSegment(i);
				painter.lineTo(segment.x1, segment.y1, segment.x2, segment.y2);
			}
		}

		short minor = this.axis.getTickStyle(false);
		if(minor != 0) {
			int count = this.axis.getTickCount(false);
			Offset start = this.axis.model.newOffset();
			Offset end = this.axis.model.newOffset();

			for(int i = 0; i < count; ++i) {
				this.axis.setSegmentEnds(start, end, i, TICK_LENGTH / 2 + 1, minor, false);
				painter.lineTo(start.horizontal, start.vertical, end.horizontal, end.vertical);
			}

			this.axis.model.releaseOffsets(2);
		}

	}

	/**
	 * The major or minor gridlines across the plot, while the axis model shows them.
	 */
	void paintGrid(Painter painter, boolean major)
	{
		if(!this.axis.showsGridlines(major)) {
			return;
		}

		FormattableChartObject grid = major ? this.axis.axisModel.getPrimaryOptions() : this.axis.axisModel.getSecondaryOptions();
		if(!applyPen(painter, grid.getState())) {
			return;
		}

		int count = this.axis.getTickCount(major);
		Offset start = this.axis.model.newOffset();
		Offset end = this.axis.model.newOffset();

		for(int i = 0; i < count; ++i) {
			this.axis.setSpanEnds(start, end, i, false, major);
			painter.lineTo(start.horizontal, start.vertical, end.horizontal, end.vertical);
		}

		this.axis.model.releaseOffsets(2);
	}

	void paintLabels(Painter painter)
	{
	}
}
