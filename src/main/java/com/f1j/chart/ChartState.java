package com.f1j.chart;

import com.quavivan.paint.CellFormat2;
import com.quavivan.paint.TextFont;
import com.quavivan.util.FormatBuffer;

/**
 * The look of a chart object as it is painted: its frame (border and fill), the font and text
 * format and the text itself, the palette color index of the text, whether it is a data label,
 * the first item painted, and the layout of the chart's parts. The chart area's state is what ChartHost.getState gives.
 */
public class ChartState extends ChartPalette implements ChartSeriesState
{
	/**
	 * This font object never changes. copyFrom writes into it, so callers holding getEntry see
	 * each new font.
	 */
	private final TextFont entry;
	private final CellFormat2 cellFormat = new CellFormat2();
	private final ChartLayout layout = new ChartLayout();
	private int styleIndex;
	private boolean labelMode;
	private int startIndex;
	private String text;

	public ChartState()
	{
		this(new TextFont());
	}

	public ChartState(TextFont font)
	{
		// The font given is used as is, and later copyFrom calls write into it.
		entry = font;
	}

	/**
	 * Takes the look of a chart part's text format: its frame, font, alignment and font color.
	 */
	public void copyFrom(SeriesOptions options)
	{
		super.copyFrom(options);
		entry.copyFrom(options.getFont());
		cellFormat.copyFrom(options.alignment);
		styleIndex = options.getFontColor();
	}

	/** The font the text is drawn with. */
	public TextFont getEntry()
	{
		return entry;
	}

	/** The font as the text info of the object; its index is the font's index in the book. */
	public TextFont getTextInfo()
	{
		return entry;
	}

	public CellFormat2 getCellFormat()
	{
		return cellFormat;
	}

	/** The palette color index of the text. */
	public int getStyleIndex()
	{
		return styleIndex;
	}

	public void setStyleIndex(int index)
	{
		styleIndex = index;
	}

	/** True for data labels, whose wrapped text is locked to its box. */
	public boolean isLabelMode()
	{
		return labelMode;
	}

	public void setLabelMode(boolean labelMode)
	{
		this.labelMode = labelMode;
	}

	public ChartLayout getLayout()
	{
		return layout;
	}

	/** The first item of the object that is painted. */
	public int getStartIndex()
	{
		return startIndex;
	}

	public void setStartIndex(int index)
	{
		startIndex = index;
	}

	/** The text of the object; null when it shows none. */
	public void setText(String text)
	{
		this.text = text;
	}

	/** Puts the text of the object into buffer (emptied first) and returns buffer. */
	public FormatBuffer format(FormatBuffer buffer)
	{
		// The buffer is emptied first, so a null text leaves it empty rather than holding earlier
		// content.
		buffer.clear();
		if (text != null)
			buffer.setString(text);
		return buffer;
	}
}
