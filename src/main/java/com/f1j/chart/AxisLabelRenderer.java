package com.f1j.chart;

import com.quavivan.paint.Painter;

/**
 * The renderer of an axis with tick labels: the labels sit outside the tick marks, and their
 * size counts in the axis' reach.
 */
public class AxisLabelRenderer extends AxisRenderer
{
	final AxisLabels labels;

	public AxisLabelRenderer(ChartAxis axis)
	{
		super(axis);
		this.labels = new AxisLabels(axis);
	}

	void invalidate()
	{
		super.invalidate();
		// Labels are dropped along with the ticks, so their text is formatted again after a
		// change.
		this.labels.invalidate();
	}

	void prepare(Painter painter)
	{
		// Label text must exist before measuring and painting read it.
		this.labels.layoutTexts();
	}

	/**
	 * Ticks plus the gap and the thickness of the largest label across the axis.
	 */
	int measure(Painter painter, boolean withLabels)
	{
		int reach = super.measure(painter, withLabels);
		if(withLabels) {
			// Formats again only after an invalidate.
			if(!this.labels.hasTexts()) {
				this.labels.layoutTexts();
			}

			// The tick reach is the offset, so the labels start outside the tick marks.
			this.labels.layout(painter, this.getTickOutside(), true);
			if (this.axis.hasAutoLabelFrequency()) {
				// May raise axis.labelStep and lay the labels out again, so maxSize is read only
				// after any thinning.
				this.fitLabels(painter);
			}

			// Across the axis: a vertical axis grows by label width, a horizontal one by label
			// height.
			int size = this.axis.vertical ? this.labels.maxSize.horizontal : this.labels.maxSize.vertical;
			// An axis whose labels have no size adds no gap.
			if(size > 0) {
				reach += this.labels.gap + size;
			}
		}

		// Kept so that getOffset returns this reach without measuring again.
		this.extent = reach;
		return reach;
	}

	void paintLabels(Painter painter)
	{
		if(!this.labels.hasTexts()) {
			this.labels.layoutTexts();
		}

		this.labels.layout(painter, this.getTickOutside(), false);
		this.labels.draw(painter);
	}

	/**
	 * Shows fewer labels when they do not fit: a label then stands every so many categories that
	 * the largest label, plus the gap, fits into the room those categories take along the axis.
	 */
	private void fitLabels(Painter painter)
	{
		// At least 1, so an axis with no categories does not divide by zero.
		int categories = Math.max(this.axis.scale.getCategoryCount(), 1);
		// Pixels per category; abs because getExtent can be negative. 300 px over 12 categories
		// gives 25.
		double slot = (double)Math.abs(this.axis.getExtent()) / (double)categories;
		// Along the axis now: height on a vertical axis, width on a horizontal one.
		int size = this.axis.vertical ? this.labels.maxSize.vertical : this.labels.maxSize.horizontal;
		// A 60 px label plus a gap of 2 over 25 px slots gives ceil(2.48) = 3, one label every
		// third category. A zero slot gives 1.
		int step = slot > 0.0D ? (int)Math.ceil((double)(size + this.labels.gap) / slot) : 1;
		// Kept between 1 and the category count.
		step = Math.max(1, Math.min(step, categories));
		// This method only raises the step, so a later measure never brings back labels that did
		// not fit.
		if (step > this.axis.labelStep) {
			this.axis.labelStep = step;
			this.labels.layoutTexts();
			this.labels.layout(painter, this.getTickOutside(), true);
		}
	}
}
