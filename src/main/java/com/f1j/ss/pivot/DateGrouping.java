package com.f1j.ss.pivot;

/**
 * The date grouping of one date type (seconds .. years, counted from 1). Several date types are
 * chained: each grouping links to the value list that holds the next type's grouping.
 */
public class DateGrouping extends ValueGrouping
{
	/** The bit of each date type, indexed as FieldGroupDef.EDateType (from 0). */
	public static final int[]	typeBits	= { 0x01, 0x02, 0x04, 0x08, 0x10, 0x20, 0x40 };

	/**
	 * Counted from 1 (seconds first), while typeBits is indexed from 0.
	 */
	private int					dateType;
	/**
	 * Null until setNextList is called.
	 */
	private PivotValueList		nextList;

	public DateGrouping(int dateType, boolean defaultStart, boolean defaultEnd, double startValue,
			double endValue, double increment)
	{
		super(defaultStart, defaultEnd, startValue, endValue, increment);
		this.dateType = dateType;
	}

	public int getDateType()
	{
		return (dateType);
	}

	public PivotValueList getNextList()
	{
		return (nextList);
	}

	public void setNextList(PivotValueList nextList)
	{
		this.nextList = nextList;
	}
}
