package com.f1j.chart;

import com.quavivan.util.F1Exception;
import com.quavivan.util.ObjConst;

/**
 * How a chart sheet prints: paper size code, margins in inches, scale in percent, how the chart
 * is sized on the page (size: 0 as on screen, 1 fit to page, 2 full page), orientation, black
 * and white printing, draft quality and centring on the paper.
 */
public class ChartPrintSettings
{
	/**
	 * Defaults: paper code 1, 0.75 inch side margins, 1 inch top and bottom margins, 100 percent,
	 * full-page size, landscape.
	 */
	private short paperSize = 1;
	private double leftMargin = 0.75;
	private double rightMargin = 0.75;
	private double topMargin = 1.0;
	private double bottomMargin = 1.0;
	private int scale = 100;
	private short size = 2;
	private boolean landscape = true;
	private boolean noColor;
	private boolean hCenter;
	private boolean vCenter;
	private boolean draft;

	public short getPaperSize()
	{
		return paperSize;
	}

	public void setPaperSize(short paperSize) throws F1Exception
	{
		// Codes below 1 are rejected; higher codes are not checked against known sizes.
		if (paperSize < 1)
			ObjConst.throwInvalidArgument();
		this.paperSize = paperSize;
	}

	public double getLeftMargin()
	{
		return leftMargin;
	}

	public void setLeftMargin(double margin)
	{
		// Margins and scale are stored as given, without any range check.
		leftMargin = margin;
	}

	public double getRightMargin()
	{
		return rightMargin;
	}

	public void setRightMargin(double margin)
	{
		rightMargin = margin;
	}

	public double getTopMargin()
	{
		return topMargin;
	}

	public void setTopMargin(double margin)
	{
		topMargin = margin;
	}

	public double getBottomMargin()
	{
		return bottomMargin;
	}

	public void setBottomMargin(double margin)
	{
		bottomMargin = margin;
	}

	public int getScale()
	{
		return scale;
	}

	public void setScale(int percent)
	{
		scale = percent;
	}

	public short getSize()
	{
		return size;
	}

	public void setSize(short size)
	{
		// 0, 1 and 2 are the sizes listed above; other values are stored unchecked.
		this.size = size;
	}

	public boolean isLandscape()
	{
		return landscape;
	}

	public void setLandscape(boolean landscape)
	{
		this.landscape = landscape;
	}

	public boolean isNoColor()
	{
		return noColor;
	}

	public void setNoColor(boolean noColor)
	{
		this.noColor = noColor;
	}

	public boolean isHCenter()
	{
		return hCenter;
	}

	public void setHCenter(boolean center)
	{
		hCenter = center;
	}

	public boolean isVCenter()
	{
		return vCenter;
	}

	public void setVCenter(boolean center)
	{
		vCenter = center;
	}

	/** Whether the chart prints in draft quality. */
	public boolean isDraft()
	{
		return draft;
	}

	public void setDraft(boolean draft)
	{
		this.draft = draft;
	}
}
