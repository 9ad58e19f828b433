/*
 * Holds the five grouping values given to the constructor and returns them through getters;
 * nothing changes them afterwards.
 */
package com.f1j.ss.pivot;

/** The numeric grouping of a field: start, end (each may follow the data) and step. */
public class ValueGrouping
{
	private boolean	defaultStart;
	private boolean	defaultEnd;
	private double	startValue;
	private double	endValue;
	private double	increment;

	/**
	 * Values are stored as given, with no check, so a zero or negative increment or a start above
	 * the end is kept.
	 */
	public ValueGrouping(boolean defaultStart, boolean defaultEnd, double startValue, double endValue,
			double increment)
	{
		this.defaultStart = defaultStart;
		this.defaultEnd = defaultEnd;
		this.startValue = startValue;
		this.endValue = endValue;
		this.increment = increment;
	}

	public boolean wantsDefaultStart()
	{
		return (defaultStart);
	}

	public boolean wantsDefaultEnd()
	{
		return (defaultEnd);
	}

	public double getStartValue()
	{
		return (startValue);
	}

	public double getEndValue()
	{
		return (endValue);
	}

	public double getIncrement()
	{
		return (increment);
	}
}
