package com.f1j.chart;

/**
 * The point data of a chart (DataPointSet): the summary and grouped values the layout computes
 * for the series of a chart on its own.
 */
public interface PointData
{
}
