/*
 * Holds the primary, secondary and optional tertiary axes of one plot group, with a bar group for
 * the secondary axis and another for the tertiary axis, and runs each layout and painting step
 * over them in a fixed order. The secondary axis and its bar group are built in the constructor.
 * The primary axis is first created in updateAxes, so updateAxes must run before any method that
 * reaches the primary axis. The tertiary axis and its bar group are added and dropped together,
 * and every step that touches them checks hasTertiary first. Layout runs measureAndLayout to inset
 * the inner bounds, then applyBounds to set the shared extent and cross each axis line at the
 * other axis's position.
 */
package com.f1j.chart;

import com.quavivan.paint.HitRect;
import com.quavivan.paint.IntRect;
import com.quavivan.paint.Offset;
import com.quavivan.paint.Painter;
import com.quavivan.paint.Rect;
import com.quavivan.util.Array;

class ChartAxisGroup extends HitRect
{
	ChartAxisBase primaryAxis;
	ChartAxisBase secondaryAxis;
	ChartAxisBase tertiaryAxis;
	/**
	 * Inner plot area: a copy of this group's own rectangle inset by the space the axes measured,
	 * and the edges along which the axis lines are drawn.
	 */
	HitRect bounds;
	ChartModel2 owner;
	/**
	 * Bars tied to the secondary axis; the primary axis has no bar group.
	 */
	private SeriesBarGroup secondaryWrapper;
	private SeriesBarGroup tertiaryWrapper;


	/**
	 * Only the secondary axis exists after construction; primaryAxis stays null until updateAxes.
	 */
	ChartAxisGroup(ChartModel2 owner)
	{
		this.owner = owner;
		this.secondaryAxis = this.createAxis(true);
		this.secondaryWrapper = this.createWrapper(this.secondaryAxis);
		this.bounds = new HitRect();
	}

	void setBounds(HitRect rect)
	{
		this.primaryAxis.assignBounds(rect);
		this.secondaryAxis.assignBounds(rect);
		if(this.hasTertiary()) {
			this.tertiaryAxis.assignBounds(rect);
		}

	}

	/**
	 * With primary set, only the primary axis label is collected; otherwise the secondary label
	 * and, if present, the tertiary label are, each only when shown.
	 */
	void collectItems(Array items, boolean primary)
	{
		if(primary) {
			if(this.primaryAxis.label.isShown()) {
				items.add(this.primaryAxis.label);
			}
		} else {
			if(this.secondaryAxis.label.isShown()) {
				items.add(this.secondaryAxis.label);
			}

			if(this.hasTertiary() && this.tertiaryAxis.label.isShown()) {
				items.add(this.tertiaryAxis.label);
			}
		}

	}

	/**
	 * Secondary, then primary, then tertiary; paintOverlay and paintWithBackground use the same
	 * order.
	 */
	void paintAxes(Painter painter, ChartRenderContext context)
	{
		this.secondaryAxis.paintAxis(painter, context);
		this.primaryAxis.paintAxis(painter, context);
		if(this.hasTertiary()) {
			this.tertiaryAxis.paintAxis(painter, context);
		}

	}

	void paintOverlay(Painter painter, ChartRenderContext context)
	{
		this.secondaryAxis.paintTop(painter, context);
		this.primaryAxis.paintTop(painter, context);
		if(this.hasTertiary()) {
			this.tertiaryAxis.paintTop(painter, context);
		}

	}

	/**
	 * With a null painter the axis bodies still run but no clip is set, so clipping to the inner
	 * bounds happens only on a real paint.
	 */
	void paintWithBackground(Painter painter, ChartRenderContext context)
	{
		if(painter != null) {
			this.getModel().beginClip(painter, this.bounds);
		}

		this.secondaryAxis.paintBody(painter, context);
		this.primaryAxis.paintBody(painter, context);
		if(this.hasTertiary()) {
			this.tertiaryAxis.paintBody(painter, context);
		}

		if(painter != null) {
			this.getModel().endClip(painter, this.bounds);
		}

	}

	void paintWrappers(Painter painter, ChartRenderContext context)
	{
		this.secondaryWrapper.paintBars(painter, context);
		if(this.hasTertiary()) {
			this.tertiaryWrapper.paintBars(painter, context);
		}

	}

	/**
	 * Any axis other than the primary, the tertiary included, gets the primary axis back.
	 */
	ChartAxisBase otherAxis(ChartAxisBase axis)
	{
		return axis == this.primaryAxis?this.secondaryAxis:this.primaryAxis;
	}

	ChartPlotModel getModel()
	{
		return (ChartPlotModel)this.owner.getElement();
	}

	int getIndex()
	{
		return this.getModel().getGroupIndex(this);
	}

	ChartModel3 getSourceData()
	{
		return this.owner.getModel3();
	}

	void layoutAxes(Painter painter, Rect rect)
	{
		this.primaryAxis.label.layoutLabel(painter, rect);
		this.secondaryAxis.label.layoutLabel(painter, rect);
		if(this.hasTertiary()) {
			this.tertiaryAxis.label.layoutLabel(painter, rect);
		}

	}

	/**
	 * The primary axis takes axis info 0 from the source data, the secondary takes the given info
	 * and the tertiary takes extra axis info 1. Every axis is applied before any is recalculated,
	 * and each bar group refreshes only after its axis has recalculated.
	 */
	void updateAxes(ChartSeriesView info)
	{
		ChartModel3 data = this.getSourceData();
		ChartSeriesView primaryInfo = data.getAxisInfo(0);
		// the primary axis is recreated when its current kind can't take the new type
		if(this.primaryAxis == null || !this.primaryAxis.acceptsKind(primaryInfo.getChartType())) {
			// createAxis turns true into a ValueAxis and false into a CategoryAxis.
			this.primaryAxis = this.createAxis(primaryInfo.isTypeOne());
		}

		this.primaryAxis.apply(primaryInfo);
		this.secondaryAxis.apply(info);
		if(this.hasTertiary()) {
			this.tertiaryAxis.apply(data.getExtraAxisInfo(1));
		}

		this.primaryAxis.recalc();
		this.secondaryAxis.recalc();
		this.secondaryWrapper.refreshBars();
		if(this.hasTertiary()) {
			this.tertiaryAxis.recalc();
			this.tertiaryWrapper.refreshBars();
		}

	}

	/**
	 * The tertiary axis is not consulted; both of the other two need at least one value.
	 */
	boolean hasValues()
	{
		return this.primaryAxis.getValueCount() > 0 && this.secondaryAxis.getValueCount() > 0;
	}

	/**
	 * Cross type 1 puts the axis opposite when the other axis's scale is reversed, and cross type
	 * 2 when it is not. For any non-primary axis, the tertiary included, the other axis is the
	 * primary. Any other cross type is decided by isOppositeByScale.
	 */
	boolean isOnOppositeSide(ChartAxisBase axis)
	{
		boolean opposite;
		switch(axis.getCrossType()) {
		case 1:
			if(axis == this.primaryAxis) {
				opposite = this.secondaryAxis.scale.isReversed();
				break;
			}

			opposite = this.primaryAxis.scale.isReversed();
			break;
		case 2:
			if(axis == this.primaryAxis) {
				opposite = !this.secondaryAxis.scale.isReversed();
				break;
			}

			opposite = !this.primaryAxis.scale.isReversed();
			break;
		default:
			opposite = this.isOppositeByScale(axis);
			break;
		}

		return opposite;
	}

	/**
	 * The tertiary axis is judged by the swapped option: if swapped, it is opposite when the
	 * primary scale is not reversed; if not, when the primary axis is not single-sided.
	 */
	boolean isOppositeByScale(ChartAxisBase axis)
	{
		boolean opposite;
		if(axis == this.primaryAxis) {
			opposite = this.hasSingleSide(this.secondaryAxis);
		} else if(axis == this.secondaryAxis) {
			opposite = this.hasSingleSide(this.primaryAxis);
		} else if(this.owner.getOptions().isSwapped()) {
			opposite = !this.primaryAxis.scale.isReversed();
		} else {
			opposite = !this.hasSingleSide(this.primaryAxis);
		}

		return opposite;
	}

	/**
	 * An axis leads when it sits on the start side of the plot (left, or bottom), and trails on
	 * the opposite side.
	 */
	boolean isLeading(ChartAxisBase axis)
	{
		return !axis.labelsOpposite;
	}

	boolean isTrailing(ChartAxisBase axis)
	{
		return axis.labelsOpposite;
	}

	boolean isPrimary(ChartAxisBase axis)
	{
		return axis == this.primaryAxis;
	}

	boolean isTertiary(ChartAxisBase axis)
	{
		return axis == this.tertiaryAxis;
	}

	void preparePaint(Painter painter)
	{
		this.primaryAxis.prepareAxis(painter);
		this.secondaryAxis.prepareAxis(painter);
		this.secondaryWrapper.prepareBars(painter);
		if(this.hasTertiary()) {
			this.tertiaryAxis.prepareAxis(painter);
			this.tertiaryWrapper.prepareBars(painter);
		}

	}

	/**
	 * Secondary and tertiary axes lay out into rect first, and the bounds are inset by it before
	 * the primary axis measures. When active, the primary axis lays out into a separate rect, and
	 * any width it needs beyond rect on either side is taken from its line before it measures
	 * again. Its final layout then goes into rect, and the bounds are inset again.
	 */
	void measureAndLayout(Painter painter, Offset range)
	{
		boolean active = ((ChartElement)this.getModel()).active;
		Rect rect = this.owner.newRect();
		Rect primaryRect = this.owner.newRect();
		this.applyLayout(rect);
		this.secondaryAxis.measure(painter);
		this.secondaryAxis.layoutAxis(painter, rect);
		if(this.hasTertiary()) {
			this.tertiaryAxis.measure(painter);
			this.tertiaryAxis.layoutAxis(painter, rect);
		}

		this.applyLayout(rect);
		this.primaryAxis.measure(painter);
		if(active) {
			this.primaryAxis.layoutAxis(painter, primaryRect);
			// Example: primaryRect.left 30 against rect.left 20 gives leftExtra 10, so line x1
			// moves right by 10.
			int leftExtra = Math.max(0, primaryRect.left - rect.left);
			int rightExtra = Math.max(0, primaryRect.right - rect.right);
			if(leftExtra > 0 || rightExtra > 0) {
				this.primaryAxis.line.x1 += leftExtra;
				this.primaryAxis.line.x2 -= rightExtra;
				this.primaryAxis.measure(painter);
			}
		}

		this.primaryAxis.layoutAxis(painter, rect);
		this.applyLayout(rect);
		this.owner.markDirty(2);
		// The range keeps the largest start and smallest end over the groups it is passed to:
		// range 0..500 with bounds x 40, right 460 becomes 40..460. It uses x when active and y
		// otherwise.
		if(active) {
			range.horizontal = Math.max(range.horizontal, this.bounds.x);
			range.vertical = Math.min(range.vertical, this.bounds.getRight());
		} else {
			range.horizontal = Math.max(range.horizontal, this.bounds.y);
			range.vertical = Math.min(range.vertical, this.bounds.getBottom());
		}

		this.owner.releaseRects(2);
	}

	/**
	 * Sets the inner bounds to the agreed range on one axis, then redraws the lines. The crossing
	 * positions are written after applyLayout, which would otherwise move each line back to an
	 * edge.
	 */
	void applyBounds(Offset range)
	{
		IntRect primaryLine = this.primaryAxis.line;
		IntRect secondaryLine = this.secondaryAxis.line;
		if(((ChartElement)this.getModel()).active) {
			this.bounds.x = range.horizontal;
			this.bounds.width = range.vertical - range.horizontal;
			this.applyLayout((Rect)null);
			primaryLine.y1 = primaryLine.y2 = this.secondaryAxis.getPosition();
			secondaryLine.x1 = secondaryLine.x2 = this.primaryAxis.getPosition();
		} else {
			this.bounds.y = range.horizontal;
			this.bounds.height = range.vertical - range.horizontal;
			this.applyLayout((Rect)null);
			primaryLine.x1 = primaryLine.x2 = this.secondaryAxis.getPosition();
			secondaryLine.y1 = secondaryLine.y2 = this.primaryAxis.getPosition();
		}

	}

	private void updateAxisRect(ChartAxisBase axis)
	{
		int x1;
		int x2;
		int y1;
		int y2;
		if(axis.vertical) {
			// The minus 1 keeps the line on the last pixel inside: bounds x 10, width 100 puts an
			// end-side vertical line at 109.
			x1 = x2 = axis.atEnd?this.bounds.getRight() - 1:this.bounds.x;
			y1 = this.bounds.y;
			y2 = this.bounds.getBottom() - 1;
		} else {
			y1 = y2 = axis.atEnd?this.bounds.y:this.bounds.getBottom() - 1;
			x1 = this.bounds.x;
			x2 = this.bounds.getRight() - 1;
		}

		axis.line.set(x1, y1, x2, y2);
	}

	/**
	 * A null rect keeps the current bounds and only moves the axis lines back to their edges.
	 */
	private void applyLayout(Rect rect)
	{
		if(rect != null) {
			this.bounds.copyFrom(this);
			this.bounds.inset(rect);
		}

		this.updateAxisRect(this.primaryAxis);
		this.updateAxisRect(this.secondaryAxis);
		if(this.hasTertiary()) {
			this.updateAxisRect(this.tertiaryAxis);
		}

	}

	/**
	 * Enabling when a tertiary axis already exists keeps it; disabling drops the axis and its bar
	 * group together.
	 */
	void setTertiaryEnabled(boolean enabled)
	{
		if(enabled) {
			if(!this.hasTertiary()) {
				this.tertiaryAxis = this.createAxis(true);
				this.tertiaryWrapper = this.createWrapper(this.tertiaryAxis);
			}
		} else {
			this.tertiaryAxis = null;
			this.tertiaryWrapper = null;
		}

	}

	boolean hasTertiary()
	{
		return this.tertiaryAxis != null;
	}

	private ChartAxisBase createAxis(boolean linear)
	{
		return linear?new ValueAxis(this):new CategoryAxis(this);
	}

	private SeriesBarGroup createWrapper(ChartAxisBase axis)
	{
		return new SeriesBarGroup(axis);
	}

	/**
	 * True when exactly one of reversed and crosses-at-maximum holds; both or neither give false.
	 */
	private boolean hasSingleSide(ChartAxisBase axis)
	{
		boolean reversed = axis.scale.isReversed();
		boolean atMaximum = axis.scale.crossesAtMaximum();
		return (reversed || atMaximum) && reversed != atMaximum;
	}

}
