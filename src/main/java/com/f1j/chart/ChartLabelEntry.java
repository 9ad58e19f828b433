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

/**
 * One chart label whose kind is its index in the owner's entry list.
 */
public class ChartLabelEntry extends ChartObject
{
	private boolean noEntries;
	private TextExtent textExtent;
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

	protected ChartFontInfo getFontInfo()
	{
		return this.getChartLayout().getLayout();
	}

	/**
	 * Entries from a primary kind stack vertically, so the label takes the widest width and the
	 * summed height; other entries line up in a row. With no items, the label gets a fixed width
	 * of 120 and a height of 1.8 times the font size, converted from points.
	 */
	void layoutEntries(Painter painter)
	{
		ChartDataSource source = this.getChartLayout();
		CellTextRenderer renderer = super.host.getTextContext().getTextRenderer();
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
		// The noEntries flag controls whether the label's own text is painted.
		if(this.noEntries) {
			this.width = 120;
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
				this.y = super.host.height - this.height - super.host.verticalMargin;
				this.width = sourceBounds.width;
				centered = true;
			}
			break;
		case 1:
			HitRect plotBounds = this.getSourceBounds();
			this.x = plotBounds.x;
			this.y = plotBounds.y - this.height - super.host.titleGap;
			this.width = plotBounds.width;
			break;
		case 2:
			this.x = super.host.horizontalMargin;
			this.y = super.host.verticalMargin;
			this.width = super.host.width - super.host.horizontalInset;
		}

		this.applyLabelSizes();
		this.positionEntries(centered, stacked);
		this.paintIfVisible(painter);
	}

	/**
	 * The height is capped at a limit measured from 100 by 40, or 100 by 100 for a non-primary
	 * entry.
	 */
	private void updateLayoutBounds()
	{
		TextExtent extent = super.host.acquireExtent();
		extent.set(100, this.isPrimaryEntry()?40:100);
		super.host.measureExtent(extent);
		this.height = Math.min(this.height, extent.height);
		super.host.releaseExtent();
	}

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

	private HitRect getActiveBounds()
	{
		return this.isFirstKind()?this.getSourceBounds():this;
	}

	private int getRotationPercent()
	{
		return super.host.getOptions().getTextOptions().getFont().getSize();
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

	private void positionEntries(boolean centered, boolean stacked)
	{
		if(!this.noEntries) {
			ChartDataSource source = this.getChartLayout();
			int kind = this.getLabelKind();
			int count = source.getItemCount(kind);
			// Stacked items are placed from the bottom edge upward, and each item's top becomes
			// the next item's bottom.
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
					// When the items overflow, they are shrunk before placement.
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
	 * Items that already fit within an even share are removed repeatedly, and the space they free
	 * is handed back. The ones left then share what remains. For example, with 90 pixels, items of
	 * 20, 50 and 60 give a share of 30, so the 20 drops out; the others then split 70 pixels into
	 * 35 each.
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
		// A count of zero would divide by zero here; fitEntries is called only when the items
		// overflow.
		int share = available / count;

		// The list is walked backwards so that removing an item does not skip the next one.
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

	private void paintContents(Painter painter)
	{
		if(this.hasVisibleContent()) {
			HitRect clip = super.host.pushClip(this.getActiveBounds());
			if(super.host.isVisible(clip)) {
				if(!this.isFirstKind()) {
					this.paintSelfFrame(painter);
				}

				ChartFontInfo style = this.getFontInfo();
				CellFormat2 format = style.getTextFormat();
				super.host.beginText(painter, style, super.styleState);
				clip.y -= super.host.textOffset;
				super.host.drawText(painter, this.appendLabel(super.host.getBuffer()), clip, format);
			}

			super.host.popClip();
		}

	}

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
	 * Returns true only when the content overflows a non-empty bounds in either direction.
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
	 * Returns the largest percentage that fits the content inside the bounds. For example, a width
	 * of 50 against content 200 gives 25.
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
		this.setSeriesIndex(Math.max(0, painter.deviceY(this.getActiveBounds().height)));
	}

	public boolean isEnabled()
	{
		return true;
	}

	public void paintBackground(Painter painter)
	{
		ChartFontInfo style = this.getFontInfo();
		super.host.applyText(painter, style, super.styleState);
		painter.drawTextWithFlags(this.appendLabel(super.host.getBuffer()), this.contentBounds, style.getTextFormat(), 32768);
	}

}
