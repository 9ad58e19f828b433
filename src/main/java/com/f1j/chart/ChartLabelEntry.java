/*
 * Lays out and paints one label entry of the host's entry list, whose position in that list is
 * looked up on each call and decides the entry's kind, text and placement. layoutEntries measures
 * the drawable items of that kind from the label source and sizes the entry from them.
 * positionLabel then places the entry against the plot area, the element or the host margins,
 * keeps it inside the host, and arranges the items in a stack or a row, shrinking them when they
 * overflow. When its kind has no items, the entry takes a fixed size and paints a text from the
 * host's strings instead.
 */
package com.f1j.chart;

import com.quavivan.drawing.DrawObject;
import com.quavivan.paint.CellFormat2;
import com.quavivan.paint.HitRect;
import com.quavivan.paint.Painter;
import com.quavivan.paint.Rect;
import com.quavivan.paint.TextExtent;
import com.quavivan.util.Array;
import com.quavivan.util.F1Exception;
import com.quavivan.util.FormatBuffer;

public class ChartLabelEntry extends ChartObject
{
	/**
	 * Set by layoutEntries when the kind has zero items; only then is there text to paint.
	 */
	private boolean noEntries;
	/**
	 * Sum of the item widths and heights, against which positionEntries finds the spare room.
	 */
	private TextExtent textExtent;
	/**
	 * Size left by the text drawn in paintBackground, compared with the active bounds by
	 * isPaintable and getCount.
	 */
	private HitRect contentBounds;


	ChartLabelEntry(ChartModel2 owner)
	{
		super(owner);
		this.contentBounds = new HitRect();
		this.textExtent = new TextExtent();
	}

	protected LayoutBounds getLayoutBounds()
	{
		return null;
	}

	protected ChartPalette getPalette()
	{
		return this.getFontInfo();
	}

	protected ChartState getFontInfo()
	{
		return this.getChartLayout().getLayout();
	}

	/**
	 * Each item's bounds are reset to the origin with its measured size, unlocked in finally even
	 * if a step throws. The primary entry stacks its items, getting the widest width and the
	 * summed height; others lay them in a row, getting the summed width and the tallest height.
	 * Example: items 30x10 and 50x12 give 50x22 primary, 80x12 otherwise.
	 */
	void layoutEntries(Painter painter)
	{
		ChartDataSource source = this.getChartLayout();
		CellTextRenderer renderer = new CellTextRenderer();
		TextExtent extent = super.host.acquireExtent();
		int maxWidth = 0;
		int maxHeight = 0;
		int totalWidth = 0;
		int totalHeight = 0;
		int kind = this.getLabelKind();
		int count = source.getItemCount(kind);

		for(int i = 0; i < count; ++i) {
			DrawObject item = source.getItem(kind, i);
			renderer.measureText(painter, item, extent);
			int width = extent.width;
			int height = extent.height;
			maxWidth = Math.max(maxWidth, width);
			maxHeight = Math.max(maxHeight, height);
			totalWidth += width;
			totalHeight += height;
			Rect rect = item.lockBounds();

			try {
				rect.left = 0;
				rect.top = 0;
				rect.right = rect.left + width;
				rect.bottom = rect.top + height;
			} finally {
				item.unlockBounds();
			}
		}

		super.host.releaseExtent();
		this.textExtent.width = totalWidth;
		this.textExtent.height = totalHeight;
		this.noEntries = count == 0;
		if(this.noEntries) {
			this.width = 120;
			// No items: a fixed width of 120 and a height of the first font's size scaled by
			// 180/100, converted from points to pixels.
			this.height = super.host.pointsToPixels(this.getRotationPercent() * 180 / 100);
		} else if(this.isPrimaryEntry()) {
			this.width = maxWidth;
			this.height = totalHeight;
		} else {
			this.width = totalWidth;
			this.height = maxHeight;
		}

		this.updateLayoutBounds();
	}

	/**
	 * A null painter marks a non-painting pass, which only handles hits when the context is a hit
	 * test.
	 */
	void paintOrUpdate(Painter painter, ChartRenderContext context)
	{
		if(painter == null) {
			if(context.isHitTest()) {
				this.handleHit(context);
			}
		} else {
			this.paintContents(painter);
		}

	}

	ChartDataSource getChartLayout()
	{
		return super.host.getLabelSource();
	}

	ChartEntryList getEntries()
	{
		return super.host.getEntryList();
	}

	/**
	 * Kinds 0 and 3 place the primary entry right above the plot area, plot-wide and stacked, and
	 * any other such entry at the host's bottom margin across the element, centred in a row. Kind
	 * 1 sits above the element with a yUnit72 gap, and kind 2 spans the top margin between the
	 * side margins. Other kinds keep their position.
	 */
	void positionLabel(Painter painter)
	{
		boolean centered = false;
		boolean stacked = false;
		switch(this.getLabelKind()) {
		case 0:
		case 3:
			if(this.isPrimaryEntry()) {
				HitRect plotArea = super.host.getPlotArea();
				this.x = plotArea.x;
				this.y = plotArea.y - this.height;
				this.width = plotArea.width;
				stacked = true;
			} else {
				HitRect sourceBounds = this.getSourceBounds();
				this.x = sourceBounds.x;
				this.y = super.host.height - this.height - super.host.marginBottom;
				this.width = sourceBounds.width;
				centered = true;
			}
			break;
		case 1:
			HitRect plotBounds = this.getSourceBounds();
			this.x = plotBounds.x;
			this.y = plotBounds.y - this.height - super.host.yUnit72;
			this.width = plotBounds.width;
			break;
		case 2:
			this.x = super.host.marginLeft;
			this.y = super.host.marginTop;
			this.width = super.host.width - super.host.marginLeft - super.host.marginRight;
		}

		this.applyLabelSizes();
		this.positionEntries(centered, stacked);
		this.paintIfVisible(painter);
	}

	/**
	 * Keeps the placed label inside the chart: it is shrunk to the chart's size and moved back
	 * within its edges.
	 */
	private void applyLabelSizes()
	{
		HitRect chart = super.host;
		this.width = Math.max(0, Math.min(this.width, chart.width));
		this.height = Math.max(0, Math.min(this.height, chart.height));
		// Example: host x 0 width 400 and a label 150 wide at x 300 moves the label to x 250.
		this.x = Math.max(chart.x, Math.min(this.x, chart.x + chart.width - this.width));
		this.y = Math.max(chart.y, Math.min(this.y, chart.y + chart.height - this.height));
	}

	/**
	 * Height is capped at what the host measures for a 100x40 extent for the primary entry, or
	 * 100x100 for the others.
	 */
	private void updateLayoutBounds()
	{
		TextExtent extent = super.host.acquireExtent();
		extent.set(100, this.isPrimaryEntry()?40:100);
		super.host.measureExtent(extent);
		this.height = Math.min(this.height, extent.height);
		super.host.releaseExtent();
	}

	/**
	 * Kind 0 and any unlisted kind share the default string id.
	 */
	private String getLabelText()
	{
		int id;
		switch(this.getLabelKind()) {
		case 1:
			id = 1073741866;
			break;
		case 2:
			id = 1073741867;
			break;
		case 3:
			id = 1073741868;
			break;
		default:
			id = 1073741865;
		}

		return super.host.getString(id);
	}

	private FormatBuffer appendLabel(FormatBuffer buffer)
	{
		buffer.appendString(this.getLabelText());
		return buffer;
	}

	/**
	 * Kind 1 works within the element's bounds; other kinds within the entry's own rectangle.
	 */
	private HitRect getActiveBounds()
	{
		return this.isFirstKind()?this.getSourceBounds():this;
	}

	private int getRotationPercent()
	{
		return super.host.getHost().getFonts().getFont(0).getSize(100);
	}

	private HitRect getSourceBounds()
	{
		return super.host.getElement();
	}

	private int getLabelKind()
	{
		return this.getEntries().indexOf(this);
	}

	private boolean hasVisibleContent()
	{
		return this.noEntries && !this.getActiveBounds().isEmpty();
	}

	private boolean isFirstKind()
	{
		return this.getLabelKind() == 1;
	}

	/**
	 * A stack fills from the bottom of the entry upward and a row from the left edge rightward,
	 * each item taking the width or height of the entry across. When items overflow, fitEntries
	 * shrinks them first, and the loops read the shrunk sizes. Example row: width 100, text 60
	 * wide, centred, starts at x plus 20.
	 */
	private void positionEntries(boolean centered, boolean stacked)
	{
		if(!this.noEntries) {
			ChartDataSource source = this.getChartLayout();
			int kind = this.getLabelKind();
			int count = source.getItemCount(kind);
			if(stacked) {
				int spare = this.height - this.textExtent.height;
				int position;
				if(spare >= 0) {
					position = this.y + this.height;
					if(centered) {
						position -= spare / 2;
					}
				} else {
					position = this.y + this.height;
					this.fitEntries(stacked);
				}

				for(int i = 0; i < count; ++i) {
					DrawObject item = source.getItem(kind, i);
					Rect rect = item.lockBounds();

					try {
						int itemHeight = rect.getHeight();
						rect.left = this.x;
						rect.top = position - itemHeight;
						rect.right = this.x + this.width;
						rect.bottom = position;
						position = rect.top;
					} finally {
						item.unlockBounds();
					}
				}

				return;
			}

			int spare = this.width - this.textExtent.width;
			int position;
			if(spare >= 0) {
				position = this.x;
				if(centered) {
					position += spare / 2;
				}
			} else {
				position = this.x;
				this.fitEntries(stacked);
			}

			for(int i = 0; i < count; ++i) {
				DrawObject item = source.getItem(kind, i);
				Rect rect = item.lockBounds();

				try {
					int itemWidth = rect.getWidth();
					rect.left = position;
					rect.top = this.y;
					rect.right = position + itemWidth;
					rect.bottom = this.y + this.height;
					position = rect.right;
				} finally {
					item.unlockBounds();
				}
			}
		}

	}

	/**
	 * With several items, a host copy is narrowed in rounds: items already within the even share
	 * are dropped and their size subtracted, until fewer than two remain or a round drops none,
	 * then each remaining item gets the even share. Example: 90 across items 20, 50, 60: share 30
	 * drops 20, leaving 70; share 35 drops none, so 50 and 60 both become 35. A single item gets
	 * the whole height or width.
	 */
	private void fitEntries(boolean stacked)
	{
		Array items = this.getChartLayout().getItems(this.getLabelKind());
		if(items.getSize() > 1) {
			items = super.host.copyArray(items);
			int available = stacked?this.height:this.width;

			int before;
			int after;
			do {
				before = items.getSize();
				available = this.shrinkToFit(items, available, false, stacked);
				after = items.getSize();
			} while(after >= 2 && after != before);

			this.shrinkToFit(items, available, true, stacked);
			super.host.releaseArray();
		} else {
			this.shrinkToFit(items, stacked?this.height:this.width, true, stacked);
		}

	}

	// Without apply, items no larger than the even share are dropped from the list and their size
	// taken from the available space; with apply, every listed item is set to the even share.
	private int shrinkToFit(Array items, int available, boolean apply, boolean stacked)
	{
		int count = items.getSize();
		// Integer division: 90 over 4 items gives 22.
		int share = available / count;

		// Walking from the end lets remove run without shifting items not yet visited.
		for(int i = count; i-- > 0; ) {
			DrawObject item = (DrawObject)items.get(i);
			Rect rect = item.lockBounds();

			try {
				if(apply) {
					if(stacked) {
						rect.bottom = rect.top + share;
					} else {
						rect.right = rect.left + share;
					}
				} else {
					int size = stacked?rect.getHeight():rect.getWidth();
					if(size <= share) {
						available -= size;
						items.remove(item);
					}
				}
			} finally {
				item.unlockBounds();
			}
		}

		return available;
	}

	/**
	 * The clip is popped even when its area is not visible. Kind 1 paints no frame of its own, and
	 * the text rectangle is the clip raised by yUnit18.
	 */
	private void paintContents(Painter painter)
	{
		if(this.hasVisibleContent()) {
			HitRect clip = super.host.pushClip(this.getActiveBounds());
			if(super.host.isVisible(clip)) {
				if(!this.isFirstKind()) {
					this.paintSelfFrame(painter);
				}

				ChartState style = this.getFontInfo();
				CellFormat2 format = style.getCellFormat();
				super.host.applyStyleIndex(painter, style, super.seriesIndex);
				clip.y -= super.host.yUnit18;
				Rect textBounds = super.host.newRect();
				textBounds.set(clip.x, clip.y, clip.x + clip.width, clip.y + clip.height);
				painter.drawText(this.appendLabel(super.host.getFormatBuffer()), textBounds, format);
				super.host.releaseRect();
			}

			super.host.popClip();
		}

	}

	/**
	 * The entry chosen by selectEntry, which follows the host's interaction mode.
	 */
	private boolean isPrimaryEntry()
	{
		return this.getEntries().selectEntry() == this;
	}

	private void paintIfVisible(Painter painter)
	{
		if(this.hasVisibleContent()) {
			this.paintWithHost(painter);
		}

	}

	public Format getFormat()
	{
		return null;
	}

	public Object getModelRef()
	{
		return null;
	}

	public String getName()
	{
		return this.getLabelText();
	}

	public short getKind()
	{
		return 1000;
	}

	public boolean isDetached()
	{
		return false;
	}

	public boolean canResize()
	{
		return false;
	}

	public void setFormat(Format format) throws F1Exception
	{}

	/**
	 * True only when both rectangles are non-empty and the content exceeds the bounds in width or
	 * height.
	 */
	public boolean isPaintable(Painter painter)
	{
		HitRect bounds = this.getActiveBounds();
		return !bounds.isEmpty() && !this.contentBounds.isEmpty() && (this.contentBounds.width > bounds.width || this.contentBounds.height > bounds.height);
	}

	public int getFirstIndex()
	{
		return 0;
	}

	/**
	 * Percent of the content that fits, the smaller of the width and height ratios, or 100 when it
	 * fits. Example: bounds 80x50, content 200x100 give 40 and 50, so 40.
	 */
	public int getCount()
	{
		int percent = 100;
		HitRect bounds = this.getActiveBounds();
		if(this.contentBounds.width > bounds.width) {
			percent = bounds.width * 100 / this.contentBounds.width;
		}

		if(this.contentBounds.height > bounds.height) {
			percent = Math.min(percent, bounds.height * 100 / this.contentBounds.height);
		}

		return percent;
	}

	public void paintItem(Painter painter, int index)
	{
		// The device height of the active bounds, floored at 0.
		this.setSeriesIndex(Math.max(0, painter.deviceY(this.getActiveBounds().height)));
	}

	public boolean isEnabled()
	{
		return true;
	}

	/**
	 * Draws the label with extra flags into the content rectangle, then stores the size the draw
	 * left in that rectangle back into contentBounds.
	 */
	public void paintBackground(Painter painter)
	{
		ChartState style = this.getFontInfo();
		super.host.applyStyleIndex(painter, style, super.seriesIndex);
		HitRect content = this.contentBounds;
		Rect bounds = super.host.newRect();
		bounds.set(content.x, content.y, content.x + content.width, content.y + content.height);
		painter.drawTextWithFlags(this.appendLabel(super.host.getFormatBuffer()), bounds, style.getCellFormat(), 32768);
		content.width = bounds.getWidth();
		content.height = bounds.getHeight();
		super.host.releaseRect();
	}

}
