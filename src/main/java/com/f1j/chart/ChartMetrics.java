package com.f1j.chart;

/**
 * The device measures of a chart view, made on first use.
 */
public class ChartMetrics
{
}
