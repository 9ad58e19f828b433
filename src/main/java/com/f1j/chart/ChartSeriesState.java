package com.f1j.chart;

/**
 * The state the series of a chart are laid out with: the manual or automatic layout of the
 * chart's parts.
 */
public interface ChartSeriesState
{
	ChartLayout getLayout();
}
