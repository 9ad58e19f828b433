package com.f1j.chart;

import com.quavivan.paint.HitRect;
import com.quavivan.paint.IntRect;
import com.quavivan.paint.Painter;
import com.quavivan.util.Array;
import com.quavivan.util.Obj;

/**
 * The bars and lines a series group draws between its series, for the groups plotted on one value
 * axis: open-close bars from the first to the last series at each category (up bars where the last
 * value is higher), high-low lines from the highest to the lowest value, and drop lines from the
 * highest value down to the category axis.
 */
class SeriesBarGroup extends Obj
{
	private final ChartAxisBase axis;
	private final Array groups = new Array(SeriesGroup.class);
	private final Array bars = new Array(HitRect.class);
	private final Array lines = new Array(IntRect.class);
	/**
	 * Parallel to bars: true where the bar is an up bar.
	 */
	private boolean[] upBars = new boolean[0];
	/**
	 * For each laid out bar and line, the group it belongs to.
	 */
	private int[] barGroups = new int[0];
	/**
	 * Drop lines are stored as -1 - group, high-low lines as the group itself, e.g. group 2
	 * becomes -3; paintBars decodes the sign.
	 */
	private int[] lineGroups = new int[0];
	private int barCount;
	private int lineCount;
	private int dropStart;

	SeriesBarGroup(ChartAxisBase axis)
	{
		this.axis = axis;
	}

	private ChartPlotModel getPlot()
	{
		return this.axis.getGroup();
	}

	/**
	 * Collects the series groups whose series are plotted on the axis and show bars or lines.
	 */
	void refreshBars()
	{
		this.groups.clear();
		this.barCount = 0;
		this.lineCount = 0;
		ChartPlotModel plot = this.getPlot();
		int count = plot.getSeriesCount();

		for(int i = 0; i < count; ++i) {
			SeriesNode node = plot.getSeries(i);
			// Series plotted on another value axis are skipped.
			if(node == null || node.series == null || plot.getYAxis(node.series) != this.axis) {
				continue;
			}

			SeriesGroup group = node.series.getParent();
			// Each group is listed once, and only when it has bars or lines to show.
			if(group != null && this.groups.indexOf(group) < 0 && (group.isOpenCloseBarsVisible() || group.getHighLowLines().isVisible() || group.getDropLines().isVisible())) {
				this.groups.add(group);
			}
		}

	}

	private SeriesCollection getVisibleSeries(SeriesGroup group, boolean first)
	{
		int size = group.getSize();

		for(int k = 0; k < size; ++k) {
			SeriesCollection series = group.getSeries(first ? k : size - 1 - k);
			if(series.visible) {
				return series;
			}
		}

		return null;
	}

	private HitRect nextBar(int group, boolean up)
	{
		// Rectangles are kept and reused across layouts; the lists only grow.
		if(this.barCount >= this.bars.getSize()) {
			this.bars.add(new HitRect());
		}

		if(this.barCount >= this.upBars.length) {
			// Grows to barCount * 2 + 8, e.g. 0 to 8 and 8 to 24; barGroups is kept the same
			// length as upBars.
			boolean[] flags = new boolean[this.barCount * 2 + 8];
			System.arraycopy(this.upBars, 0, flags, 0, this.upBars.length);
			this.upBars = flags;
			int[] owners = new int[flags.length];
			System.arraycopy(this.barGroups, 0, owners, 0, this.barGroups.length);
			this.barGroups = owners;
		}

		this.upBars[this.barCount] = up;
		this.barGroups[this.barCount] = group;
		return (HitRect)this.bars.get(this.barCount++);
	}

	private void addLine(int group, int position, int from, int to)
	{
		if(this.lineCount >= this.lines.getSize()) {
			this.lines.add(new IntRect());
		}

		if(this.lineCount >= this.lineGroups.length) {
			int[] owners = new int[this.lineCount * 2 + 8];
			System.arraycopy(this.lineGroups, 0, owners, 0, this.lineGroups.length);
			this.lineGroups = owners;
		}

		IntRect line = (IntRect)this.lines.get(this.lineCount);
		this.lineGroups[this.lineCount++] = group;
		// On a vertical value axis the line runs up and down at x = position; otherwise it runs
		// across at y = position.
		if(this.axis.vertical) {
			line.set(position, from, position, to);
		} else {
			line.set(from, position, to, position);
		}

	}

	/**
	 * Lays the bars and lines out against the current axes: a bar is half a category slot wide.
	 */
	void prepareBars(Painter painter)
	{
		this.barCount = 0;
		this.lineCount = 0;
		int count = this.groups.getSize();
		ChartAxisBase categories = this.axis.owner.primaryAxis;
		// Without a category axis nothing is laid out, and the counts stay 0.
		if(categories == null) {
			return;
		}

		for(int g = 0; g < count; ++g) {
			SeriesGroup group = (SeriesGroup)this.groups.get(g);
			SeriesCollection first = this.getVisibleSeries(group, true);
			SeriesCollection last = this.getVisibleSeries(group, false);
			// When first is null, last is null too: the group has no visible series.
			if(first == null) {
				continue;
			}

			// Only points that both the first and the last series have.
			int points = Math.min(first.getSeriesCount(), last.getSeriesCount());

			for(int j = 0; j < points; ++j) {
				PointValues open = first.getSeriesAt(j).getPlotValues();
				PointValues close = last.getSeriesAt(j).getPlotValues();
				double ordinal = open.getSecond();
				int center = categories.computeCoordinate(ordinal, false);
				int from = this.axis.computeCoordinate(open.getFirst(), false);
				int to = this.axis.computeCoordinate(close.getFirst(), false);
				// A group with a single visible series gets no bar.
				if(group.isOpenCloseBarsVisible() && first != last) {
					// A quarter of the category slot, kept to at least 1 so the bar is at least 2
					// pixels wide, e.g. a slot of 40 gives a bar 20 wide.
					int half = Math.max(1, categories.computeValueCoordinate(ordinal) / 4);
					// An equal close and open counts as an up bar.
					HitRect bar = this.nextBar(g, close.getFirst() >= open.getFirst());
					if(this.axis.vertical) {
						bar.set(center - half, Math.min(from, to), 2 * half, Math.abs(to - from));
					} else {
						bar.set(Math.min(from, to), center - half, Math.abs(to - from), 2 * half);
					}
				}

				// Starting at the infinities lets the first visible value set both; high >= low
				// holds only if some visible series has a point at j.
				double high = Double.NEGATIVE_INFINITY;
				double low = Double.POSITIVE_INFINITY;
				int size = group.getSize();

				for(int k = 0; k < size; ++k) {
					SeriesCollection series = group.getSeries(k);
					if(series.visible && series.isValidSeriesIndex(j)) {
						double value = series.getSeriesAt(j).getPlotValues().getFirst();
						high = Math.max(high, value);
						low = Math.min(low, value);
					}
				}

				if(high >= low) {
					int top = this.axis.computeCoordinate(high, false);
					if(group.getHighLowLines().isVisible()) {
						this.addLine(g, center, top, this.axis.computeCoordinate(low, false));
					}

					if(group.getDropLines().isVisible()) {
						// A drop line runs from the highest value down to the axis base.
						this.addLine(-1 - g, center, top, this.axis.getBaseCoordinate());
					}
				}
			}
		}

	}

	/**
	 * Draws the laid out lines, then the bars filled with the group's up or down bar format.
	 */
	void paintBars(Painter painter, ChartRenderContext context)
	{
		// No painter paints nothing.
		if(painter == null) {
			return;
		}

		// Lines are painted first, so the bars cover them.
		for(int i = 0; i < this.lineCount; ++i) {
			int owner = this.lineGroups[i];
			SeriesGroup group = (SeriesGroup)this.groups.get(owner < 0 ? -1 - owner : owner);
			ChartLine format = owner < 0 ? group.getDropLines() : group.getHighLowLines();
			if(AxisRenderer.applyPen(painter, format.getState())) {
				IntRect line = (IntRect)this.lines.get(i);
				painter.lineTo(line.x1, line.y1, line.x2, line.y2);
			}
		}

		for(int i = 0; i < this.barCount; ++i) {
			SeriesGroup group = (SeriesGroup)this.groups.get(this.barGroups[i]);
			ChartSeriesFormat2 format = this.upBars[i] ? group.labelSettings.upperLabels : group.labelSettings.lowerLabels;
			HitRect bar = (HitRect)this.bars.get(i);
			// Every bar is filled with its format's fore colour; the outline is drawn only when
			// the format's pen applies.
			int color = format.fill.getForeColorIndex();
			painter.setFillColor(1, color, color);
			painter.fillRect(bar.x, bar.y, bar.width, bar.height);
			if(AxisRenderer.applyPen(painter, format.line)) {
				painter.drawRect(bar.x, bar.y, bar.width, bar.height);
			}
		}

	}
}
