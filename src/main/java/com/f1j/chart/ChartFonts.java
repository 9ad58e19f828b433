package com.f1j.chart;

import com.quavivan.paint.TextFont;
import com.quavivan.util.Array;

/**
 * The fonts of a chart's text objects, by font index; index 0 is the chart's default font.
 */
public class ChartFonts extends Array
{
	public ChartFonts()
	{
		super(TextFont.class);
		// The default font at index 0 is what getFont falls back to for any index out of range.
		add(new TextFont());
	}

	/** The font at index; an index out of range gives the default font. */
	public TextFont getFont(int index)
	{
		return index >= 0 && index < getSize() ? (TextFont) get(index) : (TextFont) get(0);
	}

	/** Adds a font and gives its index. */
	public int addFont(TextFont font)
	{
		add(font);
		return getSize() - 1;
	}
}
