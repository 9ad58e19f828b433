package com.f1j.chart;

/**
 * Where the parts of a chart were placed: one LayoutBounds (1/4000 of the plot size, or
 * automatic) for each of the plot (0), the legend (1) and the title (2).
 */
public class ChartLayout
{
	public static final int PLOT = 0;
	public static final int LEGEND = 1;
	public static final int TITLE = 2;

	private final LayoutBounds[] parts = { new LayoutBounds(), new LayoutBounds(), new LayoutBounds() };

	public LayoutBounds getBounds(int part)
	{
		// part must be PLOT, LEGEND or TITLE; any other index throws
		// ArrayIndexOutOfBoundsException.
		return parts[part];
	}

	/** True when any part was placed or sized by hand. */
	public boolean isManual()
	{
		for (int i = 0; i < parts.length; i++)
			if (!parts[i].isAutomatic())
				return true;
		return false;
	}

	/** Gives every part back to the automatic layout. */
	public void reset()
	{
		for (int i = 0; i < parts.length; i++)
		{
			// Both position and size are reset, so that isManual turns false again.
			parts[i].setAutoPosition(true);
			parts[i].setAutoSize(true);
		}
	}
}
