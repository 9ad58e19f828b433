package com.f1j.chart;

import com.quavivan.paint.HitRect;
import com.quavivan.paint.Offset;
import com.quavivan.paint.Painter;
import com.quavivan.paint.Rect;
import com.quavivan.util.CellValue;
import com.quavivan.util.FormatBuffer;
import com.quavivan.util.TextBuffer;

/**
 * The title block of an axis: the text of the axis' title cell, placed beside the axis outside
 * its tick labels (a vertical axis turns it a quarter turn). The chart moves these blocks apart
 * (ChartModel2.layoutElements) when they overlap the legend, the chart title or each other.
 */
public class AxisScroller extends HitRect
{
	public ChartAxis axis;
	private TextBuffer text;
	/**
	 * Kept between the title block and the reach of the labels when room is taken from the rect in
	 * layoutLabel. place does not add it.
	 */
	private static final int GAP = 4;

	public AxisScroller(ChartAxis axis)
	{
		this.axis = axis;
	}

	/**
	 * Shown while the axis is displayed and its title has a text.
	 */
	public boolean isShown()
	{
		if(!this.axis.isDisplayed()) {
			return false;
		}

		ChartTitle title = this.axis.axisModel.getTitle();
		return title != null && title.hasText() && this.getTitleCell() != null;
	}

	public boolean isSizeable()
	{
		// A block with no text or zero size never widens the bounds, so a cleared or unmeasured
		// title takes no room.
		return this.isShown() && this.text != null && super.width > 0 && super.height > 0;
	}

	private CellValue getTitleCell()
	{
		ChartDataSource source = this.axis.model.getDataSource();
		// Only a ChartSeries axis model has a title cell. The cast in measureText relies on this
		// null return.
		if(source == null || !(this.axis.axisModel instanceof ChartSeries)) {
			return null;
		}

		ChartSeries series = (ChartSeries)this.axis.axisModel;
		return source.getCell(series.getKind(), series.getAxisIndex());
	}

	/**
	 * Formats the title text and sizes the block to it.
	 */
	private void measureText(Painter painter)
	{
		// A missing cell leaves text null and the block empty. Callers test text for null to mean
		// there is nothing to show.
		CellValue cell = this.isShown() ? this.getTitleCell() : null;
		if(cell == null) {
			this.text = null;
			super.set(0, 0, 0, 0);
			return;
		}

		FormatBuffer buffer = this.axis.model.getFormatBuffer();
		cell.format(buffer, ((ChartSeries)this.axis.axisModel).getChartModel().getGroup());
		// The TextBuffer is reused from one measure to the next.
		if(this.text == null) {
			this.text = new TextBuffer();
		}

		this.text.copyFrom(buffer);
		int length = painter.measureBuffer(this.text);
		int thickness = painter.getLineHeight();
		// A vertical title is drawn turned, so its length runs down the block and the line height
		// across it.
		if(this.axis.vertical) {
			super.setSize(thickness, length);
		} else {
			super.setSize(length, thickness);
		}

	}

	/**
	 * Measures the title and takes its room from rect on the side of the axis labels.
	 */
	void layoutLabel(Painter painter, Rect rect)
	{
		this.measureText(painter);
		if(this.text == null) {
			return;
		}

		// The axis anchors its title outside the group by the reach of its ticks and labels
		// (setLabelAnchor), so that reach is taken as well.
		int reach = this.axis.labelLayout != null ? this.axis.labelLayout.getOffset(painter) : 0;
		// For example, width 12, GAP 4 and reach 30 take 46 pixels off the side.
		if(this.axis.vertical) {
			if(this.axis.labelsOpposite) {
				rect.right -= super.width + GAP + reach;
			} else {
				rect.left += super.width + GAP + reach;
			}
		} else if(this.axis.labelsOpposite) {
			rect.top += super.height + GAP + reach;
		} else {
			rect.bottom -= super.height + GAP + reach;
		}

	}

	/**
	 * Moves the block to the anchor the axis gives: centred along the axis, just outside it.
	 */
	void place(Painter painter)
	{
		Offset p = this.axis.model.newOffset();
		this.axis.setLabelAnchor(painter, p);
		int left;
		int top;
		if(this.axis.vertical) {
			// With labels opposite, the block starts at the anchor and extends right; otherwise it
			// ends at the anchor.
			left = this.axis.labelsOpposite ? p.horizontal : p.horizontal - super.width;
			top = p.vertical - super.height / 2;
		} else {
			left = p.horizontal - super.width / 2;
			top = this.axis.labelsOpposite ? p.vertical - super.height : p.vertical;
		}

		// Pairs with newOffset above; p is not read after this.
		this.axis.model.releaseOffset();
		super.setLocation(left, top);
	}

	/**
	 * Measures and places the block and widens bounds by it.
	 */
	public void paintShape(Painter painter, HitRect bounds)
	{
		this.measureText(painter);
		if(this.text != null) {
			this.place(painter);
			bounds.union(this);
		}

	}

	public void clearShape(Painter painter)
	{
		this.text = null;
		super.set(0, 0, 0, 0);
	}

	public void updateBounds(HitRect bounds)
	{
		if(this.isSizeable()) {
			bounds.union(this);
		}

	}

	/**
	 * Moves the block by ofs and draws it again.
	 */
	public void layoutAndDraw(Painter painter, Offset ofs)
	{
		if(ofs != null) {
			super.translate(ofs.horizontal, ofs.vertical);
		}

		this.drawFull(painter);
	}

	/**
	 * Draws the title: upwards from the bottom of the block on a vertical axis.
	 */
	public void drawFull(Painter painter)
	{
		if(painter == null || this.text == null) {
			return;
		}

		if(this.axis.vertical) {
			// The baseline sits one ascent in from the left edge, so the glyphs turned by -π/2
			// fall inside the block and read upwards from its bottom.
			painter.drawTextRotated(this.text, 0, this.text.length, super.x + painter.getAscent(), super.getBottom(), -Math.PI / 2.0D);
		} else {
			painter.drawTextSimple(super.x, super.y, false, (Rect)null, this.text);
		}

	}

	/**
	 * The content pass: places and draws the block when there is a painter.
	 */
	public void processInput(Painter painter, ChartRenderContext context)
	{
		if(painter != null && this.isShown()) {
			// The text is measured only if not yet measured, because place needs the block's width
			// and height.
			if(this.text == null) {
				this.measureText(painter);
			}

			this.place(painter);
			this.drawFull(painter);
		}

	}
}
