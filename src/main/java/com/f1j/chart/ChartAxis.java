package com.f1j.chart;

import com.quavivan.paint.HitRect;
import com.quavivan.paint.IntRect;
import com.quavivan.paint.Offset;
import com.quavivan.paint.Painter;
import com.quavivan.util.Obj;

/**
 * The view of one chart axis: the model axis it shows (axisModel) and its scale, the axis line,
 * the plot rectangle it spans, its title block (label) and the renderer of its ticks, tick labels
 * and gridlines (labelLayout). Subclasses place the ticks: ChartAxisBase along an edge of a 2-D
 * plot, MarkerSeries from the centre of a radar, the 3-D axes in chart space.
 */
public abstract class ChartAxis extends Obj
{
	public ChartModel2 model;
	public ChartSeriesView axisModel;
	public AxisScale scale;
	/**
	 * The axis line, made by createBounds: along a plot edge, or from the centre of a radar.
	 */
	public IntRect line;
	public AxisScroller label;
	public AxisRenderer labelLayout;
	public boolean visible = true;
	public boolean vertical;
	public boolean reversed;
	public boolean labelsOpposite;
	public boolean atEnd;
	public boolean atMaximum;
	/**
	 * For each label slot, the category position its label starts at (see ChartLabel).
	 */
	int[] labelIndexes;
	/**
	 * Every how many categories a tick label is shown while the scale chooses the label
	 * frequency itself; set by the renderer so that labels do not overlap.
	 */
	int labelStep = 1;

	public ChartAxis(ChartModel2 model)
	{
		this.model = model;
		// These factories run inside the base constructor, before any subclass field is
		// initialised, so an override must not read its own class's fields.
		this.line = this.createBounds();
		this.label = this.createAdapter();
		this.labelLayout = this.createRenderer();
	}

	/**
	 * Where the ticks of the given index run: across the plot from start to end (gridlines).
	 */
	public abstract void setSpanEnds(Offset start, Offset end, int index, boolean limitPadding, boolean major);

	/**
	 * The point on the axis where the tick label of index, spanning span slots, is anchored.
	 */
	public abstract void setPointPosition(Offset p, int index, int span);

	/**
	 * The tick mark of the given index, length and style (0 none, 1 inside, 2 outside, 3 cross).
	 */
	public abstract void setSegmentEnds(Offset start, Offset end, int index, int length, short style, boolean major);

	/**
	 * The anchor of the axis title, outside the tick labels.
	 */
	public abstract void setLabelAnchor(Painter painter, Offset p);

	public IntRect createBounds()
	{
		return new IntRect();
	}

	public AxisScroller createAdapter()
	{
		return new AxisScroller(this);
	}

	public AxisRenderer createRenderer()
	{
		return new AxisLabelRenderer(this);
	}

	/**
	 * Whether this kind of axis view can show a model axis of the given scale type (0 category,
	 * 1 value, 2 date).
	 */
	public boolean acceptsKind(short kind)
	{
		return true;
	}

	/**
	 * Binds the view to the model axis and its scale; recalc then takes the new settings.
	 */
	public void apply(ChartSeriesView info)
	{
		this.axisModel = info;
		// A null model axis leaves the view with no scale and hides it.
		this.scale = info != null ? (AxisScale)info.getTypeSpec() : null;
		this.visible = info != null && info.isVisible();
	}

	/**
	 * Takes the direction from the scale again and drops the laid out tick labels.
	 */
	public void recalc()
	{
		// The direction is taken first, before the sides and the renderer depend on it.
		this.reversed = this.isReversedAxis();
		// Back to 1, so the renderer chooses the automatic label step again for the new layout.
		this.labelStep = 1;
		this.updateSides();
		if(this.labelLayout != null) {
			this.labelLayout.invalidate();
		}

	}

	/**
	 * Sets vertical, labelsOpposite, atEnd and atMaximum for the axis's place in the chart.
	 */
	void updateSides()
	{
	}

	public void reset()
	{
		this.recalc();
	}

	public boolean isReversedAxis()
	{
		// With no scale, the axis is not reversed.
		return this.scale != null && this.scale.isReversed();
	}

	/**
	 * The number of values (categories, or major tick values) on the axis.
	 */
	public int getValueCount()
	{
		return this.scale != null ? this.scale.getValueCount() : 0;
	}

	public int getTickCount()
	{
		return this.getTickCount(true);
	}

	public int getTickCount(boolean major)
	{
		return this.scale != null ? this.scale.getTickCount(major) : 0;
	}

	/**
	 * The number of tick labels: one per label position of the scale.
	 */
	public int getLabelCount()
	{
		if(this.scale == null) {
			return 0;
		}

		int count = this.getTickCount(true);
		if(this.scale instanceof CategoryScale) {
			int frequency = this.getLabelFrequency();
			// This is ceiling division over the visible categories. For example, 10 categories
			// from index 2 at frequency 3 give (8 + 2) / 3 = 3 labels, at 2, 5 and 8.
			count = (this.scale.getCategoryCount() - this.scale.getFirstVisibleIndex() + frequency - 1) / frequency;
		}

		// Never negative, even when the first visible index lies past the last category.
		return Math.max(count, 0);
	}

	/**
	 * Every how many categories a label is shown: the scale's label frequency, or the step the
	 * labels need when the scale chooses it itself. Value axes label every tick.
	 */
	int getLabelFrequency()
	{
		if(this.scale instanceof CategoryScale) {
			CategoryScale categories = (CategoryScale)this.scale;
			// Both values are at least 1, so the label count never divides by zero and label
			// indexes always advance.
			return categories.autoLabelFrequency ? Math.max(1, this.labelStep) : Math.max(1, categories.labelFrequency);
		}

		return 1;
	}

	/**
	 * The category (or tick) position of the label in the given slot.
	 */
	int getLabelIndex(int slot)
	{
		// For example, the first visible index 1, slot 2 and frequency 3 give category 7.
		return this.scale.getFirstVisibleIndex() + slot * this.getLabelFrequency();
	}

	boolean hasAutoLabelFrequency()
	{
		return this.scale instanceof CategoryScale && ((CategoryScale)this.scale).autoLabelFrequency;
	}

	/**
	 * The major tick mark style: 0 none, 1 inside, 2 outside, 3 crossing.
	 */
	public short getTickType()
	{
		return this.getTickStyle(true);
	}

	public short getTickStyle(boolean major)
	{
		if(this.scale == null) {
			return 0;
		}

		return (short)(major ? this.scale.getMajorTickStyle() : this.scale.getMinorTickStyle());
	}

	public boolean isTickEnabled()
	{
		return this.isDisplayed();
	}

	/**
	 * The axis length in pixels along its direction.
	 */
	public int getExtent()
	{
		return this.vertical ? this.line.y2 - this.line.y1 : this.line.x2 - this.line.x1;
	}

	/**
	 * Maps a fraction of the axis length (0 at the minimum end, 1 at the maximum end) to a pixel
	 * along the axis line: upwards from its bottom when vertical, rightwards otherwise.
	 */
	int toAxisPixel(double fraction)
	{
		if(this.vertical) {
			// Screen y grows downwards, so a vertical axis counts up from its bottom: fraction
			// 0.25 on a line from 20 to 120 gives 120 - 25 = 95.
			return this.line.getBottom() - (int)Math.round(fraction * (double)(this.line.getBottom() - this.line.getTop()));
		}

		return this.line.getLeft() + (int)Math.round(fraction * (double)(this.line.getRight() - this.line.getLeft()));
	}

	/**
	 * Sets end from start for a tick mark of the given style and length; outward is away from the
	 * plot, on the side the labels are.
	 */
	void extendSegment(Offset start, Offset end, int index, int length, short style)
	{
		// A horizontal axis with labels below points outward at +y. A vertical axis with labels on
		// the left points outward at -x. labelsOpposite flips both.
		int outward = this.vertical ? (this.labelsOpposite ? 1 : -1) : (this.labelsOpposite ? -1 : 1);
		int dx = this.vertical ? outward * length : 0;
		int dy = this.vertical ? 0 : outward * length;
		switch(style) {
		case 1:
			end.set(start.horizontal - dx, start.vertical - dy);
			break;
		case 2:
			end.set(start.horizontal + dx, start.vertical + dy);
			break;
		// end is set from the unmoved start before start moves inward, so a crossing mark is twice
		// the length, centred on the axis.
		case 3:
			end.set(start.horizontal + dx, start.vertical + dy);
			start.set(start.horizontal - dx, start.vertical - dy);
			break;
		default:
			// Style 0, or any unknown style, gives a zero-length segment.
			end.set(start.horizontal, start.vertical);
		}

	}

	public boolean isDisplayed()
	{
		return this.visible && this.axisModel != null;
	}

	public boolean isLabelVisible()
	{
		// Tick label position 0 means the axis shows no tick labels.
		return this.isDisplayed() && this.scale != null && this.scale.getTickLabelPosition() != 0;
	}

	public boolean showsGridlines(boolean major)
	{
		if(this.axisModel == null) {
			return false;
		}

		FormattableChartObject grid = major ? this.axisModel.getPrimaryOptions() : this.axisModel.getSecondaryOptions();
		// GridLines follow their own visibility; other options count as shown once they leave
		// their default state.
		return grid instanceof GridLines ? ((GridLines)grid).isVisible() : grid.isNotDefaultState();
	}

	/**
	 * Gridlines are clipped to the plot unless the axis draws them itself (radar).
	 */
	public boolean isClipped()
	{
		return true;
	}

	public int measureExtent(Painter painter)
	{
		return this.measureExtent(painter, true);
	}

	/**
	 * How far the tick marks and, with labels, the tick labels reach out from the axis line.
	 */
	public int measureExtent(Painter painter, boolean labels)
	{
		return this.labelLayout != null ? this.labelLayout.measure(painter, labels) : 0;
	}

	/**
	 * The tick mark segments laid out by the last paint, in tick order.
	 */
	public int getSnapshotCount()
	{
		return this.labelLayout != null ? this.labelLayout.getSegmentCount() : 0;
	}

	public IntRect getSnapshot(int index)
	{
		// Use only with an index below getSnapshotCount.
		return this.labelLayout.getSegment(index);
	}

	/**
	 * Widens bounds by the axis line, the tick marks and the title block.
	 */
	public void updateBounds(HitRect bounds)
	{
		if(this.isDisplayed()) {
			// The hit rect is borrowed from the model and is handed back right after use; do not
			// keep it.
			HitRect rect = this.model.newHitRect();
			bounds.union(this.line.fillBounds(rect));
			this.model.releaseHitRect();
			if(this.label != null && this.label.isSizeable()) {
				this.label.updateBounds(bounds);
			}
		}

	}

	/**
	 * Lays out the tick label texts for the current scale.
	 */
	public void prepareAxis(Painter painter)
	{
		if(this.labelLayout != null) {
			this.labelLayout.prepare(painter);
		}

	}

	public void measure(Painter painter)
	{
		if(this.labelLayout != null) {
			this.labelLayout.measure(painter, this.isLabelVisible());
		}

	}

	/**
	 * The gridlines, drawn behind the series.
	 */
	public void paintBody(Painter painter, ChartRenderContext context)
	{
		if(painter != null && this.isDisplayed() && this.labelLayout != null) {
			this.labelLayout.paintGrid(painter, false);
			this.labelLayout.paintGrid(painter, true);
		}

	}

	/**
	 * The axis line and its tick marks.
	 */
	public void paintAxis(Painter painter, ChartRenderContext context)
	{
		if(this.isDisplayed() && this.labelLayout != null) {
			// Ticks are laid out even with no painter, so the segments read through getSnapshot
			// match the current layout.
			this.labelLayout.layoutTicks();
			if(painter != null) {
				this.labelLayout.paintLine(painter);
				this.labelLayout.paintTicks(painter);
			}
		}

	}

	/**
	 * The tick labels, drawn over the series.
	 */
	public void paintTop(Painter painter, ChartRenderContext context)
	{
		if(painter != null && this.isLabelVisible() && this.labelLayout != null) {
			this.labelLayout.paintLabels(painter);
		}

	}
}
