package com.f1j.chart;

import com.quavivan.paint.HitRect;
import com.quavivan.paint.Painter;
import com.quavivan.util.F1Exception;
import com.quavivan.util.FormatBuffer;

/**
 * The view of the chart legend: one line per entry (a color key and the entry name), sized to
 * the widest name (draw) and placed by the legend's placement code (layoutAndDraw: 0 bottom,
 * 1 corner, 2 top, 3 right, 4 left), inside the chart margins.
 */
public class AxisX extends ChartObject
{
	private final ChartState state = new ChartState();
	/**
	 * names and entries run in parallel and always have the same length; both are rebuilt in
	 * getEntryNames.
	 */
	private String[] names = new String[0];
	/** the series (or, for the points of one series, the point) each name stands for */
	private int[] entries = new int[0];
	private int lineHeight;
	private int keyWidth;

	AxisX(ChartModel2 chart)
	{
		super(chart);
	}

	XAxisModel getModel()
	{
		return host.getHost().getLegend();
	}

	boolean isActive()
	{
		XAxisModel legend = getModel();
		return legend != null && legend.isVisible() && host.enabled;
	}

	/**
	 * Measures the legend (the widest name plus its key, one line per entry) and places it.
	 */
	void draw(Painter g)
	{
		XAxisModel legend = getModel();
		// The legend font is applied before measuring, so the names are measured in it.
		state.copyFrom(legend);
		host.applyState(g, state);
		names = getEntryNames(legend);
		lineHeight = g.getLineHeight();
		keyWidth = host.xUnit144;
		int textWidth = 0;
		for (int i = 0; i < names.length; i++)
			if (names[i] != null)
				textWidth = Math.max(textWidth, g.measureText(names[i]));
		// Margin, key, gap, text and margin: key 20, xUnit72 5 and text 60 give 20 + 5 + 60 + 10 =
		// 95.
		width = keyWidth + host.xUnit72 + textWidth + host.xUnit72 * 2;
		height = names.length * lineHeight + host.yUnit72 * 2;
		LayoutBounds fInfo = getLayoutBounds();
		if (fInfo.isAutomatic())
			applyAutoLayout(fInfo);
		else
			layoutSelf();
	}

	/** Measures and places the legend again after its layout was invalidated. */
	void layoutAndDraw(Painter g)
	{
		if (isActive())
			draw(g);
		// Cleared even when the legend is inactive, so an inactive legend is not laid out again.
		host.legendLayoutDirty = false;
	}

	/**
	 * The names of the entries the legend shows: those of the series (or of the points of the one
	 * series shown), less the entries the user removed.
	 */
	private String[] getEntryNames(XAxisModel legend)
	{
		String[] all = legend.getNames();
		YAxisModel data = legend.context.yAxis;
		// Points mode holds only for legend mode 1 with a single series; the index is then a point
		// index.
		boolean points = legend.getLegendMode() == 1 && data.getSeriesCount() == 1;
		int count = 0;
		// First pass counts the shown entries so both arrays are sized exactly; the second pass
		// fills them.
		for (int i = 0; i < all.length; i++)
			if (!getEntryView(data, points, i).isHidden())
				count++;
		String[] shown = new String[count];
		entries = new int[count];
		for (int i = 0, j = 0; i < all.length; i++)
			if (!getEntryView(data, points, i).isHidden())
			{
				entries[j] = i;
				shown[j++] = all[i];
			}
		return shown;
	}

	private static TrendLineRenderer getEntryView(YAxisModel data, boolean points, int index)
	{
		return points ? data.getSeries(0).getSeriesAt(index).legendKey : data.getSeries(index).labels;
	}

	public void applyAutoLayout(LayoutBounds fInfo)
	{
		int left = host.x + host.marginLeft;
		int top = host.y + host.marginTop;
		int right = host.getRight() - host.marginRight;
		int bottom = host.getBottom() - host.marginBottom;
		// below the title and the top field row, where the plot room starts (less its field row)
		int under = host.getElement().y - (host.hasEntryList() ? host.getEntryList().getEntry(1).height : 0);
		switch (getModel().getPlacement())
		{
		case 0:
			// Centred in the margins: left 10, right 410 and width 100 give x = 160.
			x = left + (right - left - width) / 2;
			y = host.getElement().getBottom() - height;
			break;
		case 1:
			x = right - width;
			y = under;
			break;
		case 2:
			x = left + (right - left - width) / 2;
			y = under;
			break;
		case 4:
			x = left;
			y = top + (bottom - top - height) / 2;
			break;
		// Covers placement 3 and any other value.
		default:
			x = right - width;
			y = top + (bottom - top - height) / 2;
		}
	}

	/**
	 * Takes the legend's room, and a gap, off the side of the plot room the legend is placed on
	 * (a corner legend stands at the right).
	 */
	void excludeFrom(HitRect plot)
	{
		// A legend placed by hand takes no room from the plot.
		if (!getLayoutBounds().isAutomatic())
			return;
		switch (getModel().getPlacement())
		{
		case 0:
			plot.height = Math.max(y - host.yUnit72 - plot.y, 0);
			break;
		case 2:
			// The bottom is saved before y moves, so the plot keeps its bottom edge. Heights clamp
			// at 0.
			int bottom = plot.getBottom();
			plot.y += height + host.yUnit72;
			plot.height = Math.max(bottom - plot.y, 0);
			break;
		case 4:
			int right = plot.getRight();
			plot.x = getRight() + host.xUnit72;
			plot.width = Math.max(right - plot.x, 0);
			break;
		// Corner legends (1) take room from the right as well.
		default:
			plot.width = Math.max(x - host.xUnit72 - plot.x, 0);
		}
	}

	void clearLayout()
	{
		set(0, 0, 0, 0);
	}

	/** Paints the frame, then each key and name; without a painter it takes the hit. */
	void processInput(Painter g, ChartRenderContext ctx)
	{
		if (!isActive() || isEmpty())
			return;
		if (g == null)
		{
			if (ctx.isHitTest())
				handleHit(ctx);
			return;
		}
		paintContent(g, this);
		host.applyState(g, state);
		int left = x + host.xUnit72;
		int top = y + host.yUnit72;
		for (int i = 0; i < names.length; i++)
		{
			int lineTop = top + i * lineHeight;
			// With lineHeight 16, a line key is a 2-pixel bar at lineTop + 7, and a fill key is 8
			// high at lineTop + 4.
			if (applyKey(g, entries[i]))
				g.fillRect(left, lineTop + lineHeight / 2 - 1, keyWidth, 2);
			else
				g.fillRect(left, lineTop + lineHeight / 4, keyWidth, lineHeight / 2);
			if (names[i] != null)
			{
				FormatBuffer text = host.getFormatBuffer();
				text.setString(names[i]);
				g.drawTextSimple(left + keyWidth + host.xUnit72, lineTop, false, null, text);
			}
		}
	}

	/**
	 * Takes the colour of the entry's key from its own format, as its series paints: the line of
	 * a line series (the key is then a line, and true is returned), else the fill; automatic parts
	 * take the palette colour of the series, or of the point for the points of one series.
	 */
	private boolean applyKey(Painter g, int entry)
	{
		XAxisModel legend = getModel();
		YAxisModel data = legend.context.yAxis;
		boolean points = legend.getLegendMode() == 1 && data.getSeriesCount() == 1, line = false;
		SeriesCollection series = data.getSeries(points ? 0 : entry);
		ChartSeriesFormat2 format = series.model;
		int color;
		if (points)
		{
			DataPoint point = series.getSeriesAt(entry);
			format = point.hasOwnFormat() ? point.getFormatState() : format;
			color = format.fill.isAuto() ? ChartValidator.getPaletteColor(point.getIndex(), false) : format.fill.getForeColorIndex();
		}
		else if (line = series.getParentType() == 1 || series.getParentType() == 8)
			color = format.line.isAuto() ? series.getDefaultLineColor() : format.line.getColor();
		else
			color = format.fill.isAuto() ? series.getDefaultFillColor() : format.fill.getForeColorIndex();
		g.setFillColor(1, color, color);
		return line;
	}

	protected ChartState getFontInfo()
	{
		return state;
	}

	protected ChartPalette getPalette()
	{
		return state;
	}

	protected LayoutBounds getLayoutBounds()
	{
		return host.getState().getLayout().getBounds(ChartLayout.LEGEND);
	}

	public short getKind()
	{
		return 4;
	}

	public Format getFormat() throws F1Exception
	{
		return getModel().getFormat();
	}

	public void setFormat(Format format) throws F1Exception
	{
		getModel().setFormat(format);
	}

	public Object getModelRef()
	{
		return getModel();
	}

	public String getName()
	{
		return host.getString(1073741836);
	}

	/** The legend is dragged to a place of its own by the chart's mouse tool. */
	public boolean isDetached()
	{
		return true;
	}
}
