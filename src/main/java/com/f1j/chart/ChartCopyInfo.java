package com.f1j.chart;

import com.quavivan.util.CopyInfo;
import com.quavivan.util.Group;

/**
 * Copy state while a chart is copied into another chart: the chart being filled and the objects
 * currently being copied into, so the parts made on the way (error bars, trend lines, series
 * groups, axis scales) are given the right owner.
 */
public class ChartCopyInfo extends CopyInfo {
	/**
	 * The target chart is fixed for the whole copy; the three fields below are reset as copying
	 * moves between owners.
	 */
	public final ChartContext2 document;
	public SeriesCollection fills;
	public PlotGroup dataLabels;
	public ChartSeries dataSeries;

	public ChartCopyInfo(ChartContext2 document, Group group, CopyInfo parent) {
		super(group, parent);
		this.document = document;
	}
}
