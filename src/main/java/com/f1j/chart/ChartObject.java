/*
 * A rectangle-shaped base for chart parts tied to a ChartModel2 host. It converts between pixel
 * bounds and layout bounds stored in 1/4000ths of the plot size, measured from the host's left and
 * top margins. It paints fill, shadow, border and text using the palette, font state and layout
 * bounds that subclasses supply, and it does hit testing through containsPoint. In this class
 * every temporary Offset, Rect or HitRect taken from the host is released in the same method.
 */
package com.f1j.chart;

import com.quavivan.paint.CellFormat2;
import com.quavivan.paint.HitRect;
import com.quavivan.paint.Offset;
import com.quavivan.paint.Painter;
import com.quavivan.paint.Palette;
import com.quavivan.paint.Rect;
import com.quavivan.paint.Renderable;
import com.quavivan.paint.Rgn;
import com.quavivan.util.FormatBuffer;

public abstract class ChartObject extends HitRect implements ChartItem, Renderable
{
	
	/**
	 * Set by setRange, setSeriesIndex and loadIndex; read by getIndex and getItemSize.
	 */
	protected int seriesIndex;
	public ChartModel2 host;

	ChartObject(ChartModel2 chart)
	{
		host = chart;
	}

	public void updateBounds(HitRect bounds)
	{
		// Only sizeable objects add their bounds; the host's temporary HitRect is released right
		// after the union.
		if (isSizeable())
		{
			bounds.union(computeBounds(host.newHitRect()));
			host.releaseHitRect();
		}
	}

	public void reset()
	{
	}

	public boolean isFixedSize()
	{
		return false;
	}

	public boolean canResize()
	{
		return isSizeable();
	}

	public boolean isPaintable(Painter g)
	{
		return false;
	}

	public void paintSelfFrame(Painter g)
	{
		paintContent(g, this);
	}

	public void computeSize(Painter g, Offset size)
	{
		int fontHeight = g.getLineHeight();

		// Weights are percentages of the line height: rotations 0 and 1 give 20 across and 30
		// down, rotations 2 and 3 give 30 across and 20 down, and any other rotation gives 30 for
		// both.
		int scale = 100;
		int xWeight = 30;
		int yWeight = 30;

		switch (getFontInfo().getCellFormat().getRotation())
		{
			case 0: // '\0'
			case 1: // '\001'
				xWeight = 20;
				yWeight = 30;
				break;

			case 2: // '\002'
			case 3: // '\003'
				xWeight = 30;
				yWeight = 20;
				break;

			default:
				break;
		}
		// Integer division truncates: line height 15 at rotation 0 gives horizontal 3 and vertical
		// 4.
		size.horizontal = fontHeight * xWeight / scale;
		size.vertical = fontHeight * yWeight / scale;
	}

	public boolean isSizeable()
	{
		return true;
	}

	/**
	 * Paints the object item by item (getFirstIndex up to getLastIndex): each item begins with
	 * beginItem, then its background (when enabled) and foreground. An object whose content
	 * overflows (isPaintable) is painted at the zoom getCount gives, in percent.
	 */
	public void paintWithHost(Painter g)
	{
		// -1 means the zoom was left alone, so finally restores it only when it was changed; the
		// restore also runs if painting throws.
		int zoom = -1;
		if (isPaintable(g))
		{
			zoom = g.getZoom();
			// getCount is a percentage: 100, the default, keeps the zoom, and 50 would halve it.
			g.setZoom(zoom * getCount() / 100);
		}
		try
		{
			for (int i = getFirstIndex(); i < getLastIndex(); i++)
			{
				beginItem(g, i);
				if (isEnabled())
					paintBackground(g);
				paintForeground(g);
			}
		}
		finally
		{
			if (zoom != -1)
				g.setZoom(zoom);
		}
	}

	public void paintBackground(Painter g)
	{

	}

	public void paintForeground(Painter g)
	{
	}

	public void setRange(int count, int series)
	{
		seriesIndex = series;
	}

	public void layoutSelf()
	{
		LayoutBounds fInfo = getLayoutBounds();
		// Automatic layout goes to applyAutoLayout, which is empty here; fixed layout converts the
		// stored 1/4000 values to pixels of the current plot size.
		if (fInfo.isAutomatic())
		{
			applyAutoLayout(fInfo);
		} else
		{
			Offset size = host.newOffset();
			host.getPlotSize(size);

			int pixelWidth = size.horizontal;
			int pixelHeight = size.vertical;

			host.releaseOffset();
			setBoundsFromScale(fInfo, pixelWidth, pixelHeight);
			setSizeFromScale(fInfo, pixelWidth, pixelHeight);
			afterLayout(fInfo);
		}

		// Both branches end by invalidating the object through the host.
		invalidate();
	}

	// Layout values are stored in units of 1/4000 of the plot size
	public void setBoundsFromScale(LayoutBounds scale, int xScale, int yScale)
	{
		// Adding 2000 before dividing rounds to the nearest pixel: x 1000 on a plot 800 wide with
		// marginLeft 10 gives 802000 / 4000 = 200, plus 10, so 210.
		super.x = host.marginLeft + (((HitRect) (scale)).x * xScale + 2000) / 4000;
		super.y = host.marginTop + (((HitRect) (scale)).y * yScale + 2000) / 4000;
	}

	public void setSizeFromScale(LayoutBounds scale, int xScale, int yScale)
	{
		// ChartObject locks its size by default, so only subclasses whose isSizeLocked returns
		// false, such as ChartElement, take width and height from the layout.
		if (!isSizeLocked())
		{
			width = (scale.width * xScale + 2000) / 4000;
			height = (((HitRect) (scale)).height * yScale + 2000) / 4000;
		}
	}

	public void applyAutoLayout(LayoutBounds fInfo)
	{
	}

	public void updateLayout()
	{
		relayout(true);
	}

	public void relayout(boolean defer)
	{
		// When defer is true the object is invalidated first; then its pixel bounds are written
		// into the layout bounds and afterLayout runs.
		if (defer)
			invalidate();
		LayoutBounds fInfo = getLayoutBounds();
		toChartCoords(this, fInfo);
		afterLayout(fInfo);
	}

	public void afterLayout(LayoutBounds fInfo)
	{
	}

	void paintContentDefault(Painter g)
	{
	}

	public void invalidate()
	{
		host.invalidate(this, true, true);
	}

	public boolean containsPoint(int x, int y)
	{
		return contains(x, y);
	}

	boolean handleHit(ChartRenderContext ctx)
	{
		// Makes this object the context's target only when the point lies inside, and returns
		// whether it did.
		if (containsPoint(ctx.x, ctx.y))
		{
			ctx.setTarget(this);
			return true;
		} else
		{
			return false;
		}
	}

	final int getChartWidth()
	{
		return host.shadowWidth;
	}

	final int getChartHeight()
	{
		return host.shadowHeight;
	}

	void paintContent(Painter g, HitRect r)
	{
		// The fill comes first so the border is drawn over it.
		paintFill(g, r);
		paintBorder(g, r);
	}

	void paintFill(Painter g, HitRect r)
	{
		int x = r.x;
		int y = r.y;
		int width = r.width;
		int height = r.height;
		ChartPalette palette = getPalette();
		if (host != null && palette.getBorder().hasShadow())
		{
			int w = getChartWidth();
			int h = getChartHeight();
			g.fillRect(x + width, y + h, w, height);
			g.fillRect(x + w, y + height, width, h);
		}
		g.setNullPen();
		PatternFormat fill = palette.getFill();
		// An automatic fill is the window background; a solid fill (pattern 1) is its foreground
		// colour, other patterns mix both colours.
		if (fill.isAuto())
			g.setFillColor(1, Palette.SYSTEM_BACKGROUND, 0);
		else
			g.setFillColor(fill.pattern, fill.foreColor, fill.backColor);
		ChartModel2.drawRectAt(g, x, y, width, height, false);
		// While hit testing, subclasses add their own parts through paintContentDefault after the
		// fill.
		if (g.isHitTesting())
			paintContentDefault(g);
	}

	void paintBorder(Painter g, HitRect r)
	{
		LineSettings border = getPalette().getBorder();
		// An automatic border is a thin solid line in the window text colour.
		if (border.isAuto())
			g.setLineColorIndex(Palette.SYSTEM_FOREGROUND);
		else
			g.setLineColor(border.getStyle(), border.getWeight(), border.getColor());
		g.clearPen();
		ChartModel2.drawRectAt(g, r.x, r.y, r.width, r.height, false);
	}

	void paintText(Painter g, int index)
	{
		paintSelfFrame(g);
		ChartState fInfo = getFontInfo();
		CellFormat2 layout = fInfo.getCellFormat();
		// Index -1 applies the font state itself; any other index applies that style index.
		if (index == -1)
			host.applyState(g, fInfo);
		else
			host.applyStyleIndex(g, fInfo, index);
		// The bounds shrink by the padding from computeSize while the text is drawn and grow back
		// afterwards; these two calls must stay paired, since both change this object's bounds.
		removePadding(g);
		Rect bounds = host.newRect();
		bounds.set(x, y, x + width, y + height);
		g.drawText(getBuffer(), bounds, layout);
		host.releaseRect();
		applyPadding(g);
	}

	protected abstract ChartState getFontInfo();

	protected abstract ChartPalette getPalette();

	protected abstract LayoutBounds getLayoutBounds();

	int getIndex()
	{
		return seriesIndex;
	}

	HitRect computeBounds(HitRect bounds)
	{
		// Example: a border whose weight converts to 2 device pixels, on a fixed-size object with
		// marginLeft 5, inflates by 5 across; a non-fixed object without a shadow inflates by 2.
		bounds.copyFrom(this);
		int width = 0;
		int height = 0;
		LineSettings border = getPalette().getBorder();
		if (!border.isNone())
		{
			int corner = border.getWeight();
			width = Math.max(host.twipsToDeviceX(corner), width);
			height = Math.max(host.twipsToDeviceY(corner), height);
		}
		if (isFixedSize() || border.hasShadow())
		{
			width = Math.max(width, host.marginLeft);
			height = Math.max(height, host.marginTop);
		}
		bounds.inflate(width, height);
		return bounds;
	}

	void loadIndex()
	{
		seriesIndex = getFontInfo().getTextInfo().styleIndex;
	}

	boolean isSizeLocked()
	{
		return true;
	}

	void applyPadding(Painter g)
	{
		Offset size = host.newOffset();
		computeSize(g, size);
		inflate(size.horizontal, size.vertical);
		host.releaseOffset();
	}

	void removePadding(Painter g)
	{
		Offset size = host.newOffset();
		computeSize(g, size);
		inflate(-size.horizontal, -size.vertical);
		host.releaseOffset();
	}

	void setSeriesIndex(int toCopy)
	{
		seriesIndex = toCopy;
	}

	void toChartCoords(HitRect src, HitRect dest)
	{
		Offset size = host.newOffset();
		host.getPlotSize(size);
		int width = size.horizontal;
		int height = size.vertical;
		host.releaseOffset();
		// The inverse of setBoundsFromScale, rounded to the nearest unit: x 210 with marginLeft 10
		// on a plot 800 wide gives (200 * 4000 + 400) / 800 = 1000.
		dest.x = ((src.x - host.marginLeft) * 4000 + width / 2) / width;
		dest.y = ((src.y - host.marginTop) * 4000 + height / 2) / height;
		dest.width = (src.width * 4000 + width / 2) / width;
		dest.height = (src.height * 4000 + height / 2) / height;
	}

	void setAutoPosition(boolean flag)
	{
		getLayoutBounds().setAutoPosition(flag);
	}

	void setAutoSize(boolean flag)
	{
		getLayoutBounds().setAutoSize(flag);
	}

	void paintRegion(Painter g, int contentIndent, int height, int scale, boolean auto, boolean wordWrap)
	{
		ChartState fInfo = getFontInfo();
		FormatBuffer text = getBuffer();
		host.drawCellText(g, fInfo, this, text, contentIndent, height, scale, auto, wordWrap);
		// After the host draws the text within this object's bounds, the bounds grow by the
		// padding from computeSize.
		applyPadding(g);
	}

	FormatBuffer getBuffer()
	{
		// The text of a chart object is its name, in the host's shared buffer.
		FormatBuffer buffer = host.getFormatBuffer();
		String name = getName();
		// A null name leaves the shared buffer as the host returned it.
		if (name != null)
			buffer.appendString(name);
		return buffer;
	}

	public ChartRegion createView(ChartMouseTool tool)
	{
		return new ChartRegionView(tool, this);
	}

	public void setColors(int abyte0[])
	{
	}

	public void clip(Rgn clipRgn)
	{
		ChartRenderContext.applyClip(clipRgn, this);
	}

	public int getFirstIndex()
	{
		return getFontInfo().getStartIndex();
	}

	/**
	 * paintWithHost loops from getFirstIndex up to this value, which it does not include; the
	 * default is 1.
	 */
	public int getLastIndex()
	{
		return 1;
	}

	public int getItemSize(int j)
	{
		return seriesIndex;
	}

	public int getCount()
	{
		return 100;
	}

	public void beginItem(Painter g, int index)
	{
		loadIndex();
	}

	public boolean isEnabled()
	{
		// Background painting is off by default, so paintWithHost paints only the foreground.
		return false;
	}

	@Override
	public abstract short getKind();
}
