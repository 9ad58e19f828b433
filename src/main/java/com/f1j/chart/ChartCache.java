package com.f1j.chart;

/**
 * Scratch objects a chart view keeps between paints, so that painting does not allocate.
 */
public class ChartCache
{
}
