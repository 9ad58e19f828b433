package com.f1j.chart;

import com.quavivan.paint.Painter;
import com.quavivan.paint.PointArray;

/**
 * The leader line of a label: from an anchor on the shape to the tip, then on to the edge of the
 * label box. Style 1 runs straight to the label; styles 2 and 3 bend at the tip and run level to
 * the label. angle is the angle of the point the label belongs to.
 */
public class LeaderLine
{
	public double angle;

	private final Series3DBase owner;
	private short style;
	private int startX;
	private int startY;
	private int tipX;
	private int tipY;
	private int labelX;
	private int labelY;
	private boolean highlighted;

	public LeaderLine(Series3DBase owner)
	{
		this.owner = owner;
	}

	/** The anchor and tip of the line, and its style. */
	public void setGeometry(short style, int startX, int startY, int tipX, int tipY)
	{
		this.style = style;
		this.startX = startX;
		this.startY = startY;
		this.tipX = tipX;
		this.tipY = tipY;
		// Until layout runs, the line ends at the tip.
		labelX = tipX;
		labelY = tipY;
	}

	/**
	 * Ends the line at the edge of the label box centered at (x, y) with the half sizes given:
	 * the side that faces the anchor at (originX, originY).
	 */
	public void layout(int x, int y, int originX, int originY, int halfWidth, int halfHeight)
	{
		// Style 0 is no line, and the end stays at the tip.
		if (style == 0)
			return;
		if (style == 1)
		{
			// A straight line meets the label on the side facing the anchor.
			labelX = originX < x - halfWidth ? x - halfWidth : originX > x + halfWidth ? x + halfWidth : x;
			labelY = originY < y - halfHeight ? y - halfHeight : originY > y + halfHeight ? y + halfHeight : y;
		} else
		{
			// A bent line runs level from the tip to the near side of the label.
			labelX = tipX <= x ? x - halfWidth : x + halfWidth;
			labelY = tipY;
		}
	}

	/** Draws the line from the anchor at (originX, originY) over the tip to the label. */
	public void drawFront(Painter g, int originX, int originY, int height)
	{
		// Draws from the origin passed in, not from the start kept by setGeometry.
		if (style == 0 || g == null)
			return;
		if (style == 1)
		{
			g.lineTo(originX, originY, labelX, labelY);
		} else
		{
			g.lineTo(originX, originY, tipX, tipY);
			g.lineTo(tipX, tipY, labelX, labelY);
		}
	}

	/** Draws the part of the line that runs down the shape's side, height pixels from the anchor. */
	public void drawBack(Painter g, int originX, int originY, int height)
	{
		// A zero height draws nothing. Otherwise the line runs from originY to originY + height.
		if (style == 0 || g == null || height == 0)
			return;
		g.lineTo(originX, originY, originX, originY + height);
	}

	/** Marks the line highlighted or not; the tip moves to (endX, endY). */
	public void markHighlighted(int endX, int endY, boolean highlighted)
	{
		// The new tip is where later drawing of styles 2 and 3 bends.
		this.highlighted = highlighted;
		tipX = endX;
		tipY = endY;
	}

	/**
	 * While highlighted, adds the line (in the style given) moved by the offset to the polygon of
	 * the highlight, from the anchor over the tip at (endX, endY) to the label.
	 */
	public void paintHighlight(int endX, int endY, boolean highlighted, int offsetX, int offsetY, short style, PointArray polygon)
	{
		// Both the flag passed in and the kept flag must be true. The style passed in may differ
		// from the one kept.
		if (!highlighted || !this.highlighted || style == 0)
			return;
		polygon.addPoint(startX + offsetX, startY + offsetY);
		if (style != 1)
			polygon.addPoint(endX + offsetX, endY + offsetY);
		polygon.addPoint(labelX + offsetX, labelY + offsetY);
	}
}
