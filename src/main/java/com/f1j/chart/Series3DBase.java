package com.f1j.chart;

import com.f1j.chart.threed.paint.DepthItem;
import com.quavivan.paint.Painter;
import com.quavivan.paint.Rect;
import com.quavivan.util.F1Exception;
import com.quavivan.util.FormatBuffer;

/**
 * The label view of one point of a series painted as shapes: the value of its entry's data point
 * as text, placed at a point the series projects (drawAt) and painted later in depth order
 * (renderBody). painter is an extra depth item the view may paint its marker with; leaderStyle,
 * when not 0, draws a leader line from the shape to the label.
 */
public class Series3DBase extends ChartObject
{
	/** Room around the text, in pixels on each side. */
	static final int PADDING = 2;

	public SeriesEntry parent;
	public DepthItem painter;
	protected int textWidth;
	protected int textHeight;
	protected short leaderStyle;
	private LayoutBounds layout = new LayoutBounds();

	public Series3DBase(ChartModel2 model, SeriesEntry parent)
	{
		super(model);
		this.parent = parent;
		// createPaint runs from this constructor, so a subclass override runs before the
		// subclass's own fields are initialised and must not rely on them.
		painter = createPaint();
	}

	/** The extra depth item of the view; a plain label has none. */
	public DepthItem createPaint()
	{
		return null;
	}

	public ChartGroupBase getGroup()
	{
		return parent.getGroup();
	}

	public ChartElement getChartView()
	{
		return getGroup().getChartView();
	}

	/** The label shows while its point's labels are shown. */
	public boolean isSizeable()
	{
		return parent != null && parent.isLabelVisible();
	}

	/**
	 * Measures the label with the painter and centers it at (x, y). Without a painter (hit
	 * testing) the last measured size is kept.
	 */
	public void drawAt(Painter g, int x, int y)
	{
		if (g != null)
			measure(g);
		// Without a painter, the size from the last measure is centred at the new point.
		setBounds(x, y);
	}

	/** Centers the label at (x, y). */
	public void setBounds(int x, int y)
	{
		// E.g. a label 30 pixels wide centred at x = 100 starts at x = 85.
		this.x = x - width / 2;
		this.y = y - height / 2;
	}

	/** Paints the label text inside its bounds. */
	public void renderBody(Painter g)
	{
		// Nothing is painted when no painter is given or when the point's labels are hidden.
		if (g == null || !isSizeable())
			return;
		// The chart's text state is applied before drawing, as in measure, so the text drawn has
		// the size measured.
		host.applyState(g, getFontInfo());
		// The text box is the label less PADDING on each side.
		Rect r = new Rect(x + PADDING, y + PADDING, getRight() - PADDING, getBottom() - PADDING);
		g.drawTextAt(formatLabel(), r, 0);
	}

	/** Text size and label size (text plus padding). */
	void measure(Painter g)
	{
		host.applyState(g, getFontInfo());
		FormatBuffer text = formatLabel();
		textWidth = g.measureBuffer(text);
		textHeight = g.getLineHeight();
		width = textWidth + 2 * PADDING;
		height = textHeight + 2 * PADDING;
	}

	/** The value of the point as text; a point without a value shows nothing. */
	FormatBuffer formatLabel()
	{
		FormatBuffer buffer = host.getFormatBuffer();
		if (parent != null && parent.hasValue())
		{
			double value = parent.value;
			// Same rule as the point label text: 3.0 shows "3", 2.5 shows "2.5", 1e16 shows
			// "1.0E16".
			if (value == Math.rint(value) && Math.abs(value) < 1E15)
				buffer.appendString(Long.toString((long) value));
			else
				buffer.appendString(Double.toString(value));
		}
		return buffer;
	}

	public int getTextWidth()
	{
		return textWidth;
	}

	public int getTextHeight()
	{
		return textHeight;
	}

	/** From the top of the label to the middle of its text. */
	public int getTextOffset()
	{
		// E.g. a text height of 12 gives an offset of 8.
		return PADDING + textHeight / 2;
	}

	public boolean hasLeader()
	{
		return leaderStyle != 0;
	}

	public short getLeaderStyle()
	{
		return leaderStyle;
	}

	public void setLeaderStyle(short style)
	{
		leaderStyle = style;
	}

	/** The label text takes the chart's text state. */
	protected ChartState getFontInfo()
	{
		return host.getFontInfo();
	}

	protected ChartPalette getPalette()
	{
		return getChartView().getPalette();
	}

	protected LayoutBounds getLayoutBounds()
	{
		return layout;
	}

	/** The view stands for its data point. */
	public short getKind()
	{
		// 11 is the selection type code of a data point.
		return 11;
	}

	public Format getFormat()
	{
		// These members need a parent whose data point is set.
		return parent.point.getFormat();
	}

	public void setFormat(Format format) throws F1Exception
	{
		parent.point.setFormat(format);
	}

	public Object getModelRef()
	{
		return parent.point;
	}

	public String getName()
	{
		return parent.point.getName();
	}

	public boolean isDetached()
	{
		return false;
	}
}
