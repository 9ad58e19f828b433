package com.f1j.chart;

import com.quavivan.paint.Rect;

public class ChartAnchorImpl extends Rect implements ChartAnchor
{
	//~ Instance fields ----------------------------------------------------------------------------

	public boolean flag;

	//~ Constructors -------------------------------------------------------------------------------

	public ChartAnchorImpl() {}

	/**
	 * Creates an anchor from the given source.
	 *
	 * @param chartAnchorSource source to copy from
	 */
	public ChartAnchorImpl(ShapeEdit chartAnchorSource)
	{
		// The rectangle is copied by the superclass, and only flag is copied here.
		super(chartAnchorSource.left, chartAnchorSource.top, chartAnchorSource.right, chartAnchorSource.bottom);
		flag=chartAnchorSource.flag;
	}
}
