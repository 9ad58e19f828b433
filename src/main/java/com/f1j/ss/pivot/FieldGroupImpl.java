/*
 * Holds the grouping settings of one pivot field, grouped either by date parts or by numeric
 * ranges, and moves them between a PivotCell's value list and the FieldGroupDef accessors.
 * readState scans the list's item numbers to find the data range, then loads any stored grouping
 * or derives defaults from that range. The setters edit the fields, and writeState writes them
 * back as a date or numeric grouping. Every public accessor runs under the group's lock, and
 * formatValue builds its text in scratch objects held in fields.
 */
package com.f1j.ss.pivot;

import com.quavivan.util.DateTime;
import com.quavivan.util.F1Exception;
import com.quavivan.util.FormatBuffer;
import com.quavivan.util.FormatSections;
import com.quavivan.util.Group;
import com.quavivan.util.InvalidIndexException;
import com.quavivan.util.InvalidStateException;
import com.quavivan.util.Locale;
import com.quavivan.util.Obj;
import com.quavivan.util.CellValue;
import com.quavivan.util.TextBuffer;
import com.quavivan.util.ParseCursor;

public class FieldGroupImpl extends Obj implements FieldGroupDef
{
	/**
	 * Fixed at construction. A type that is neither eDate nor eNumeric formats to null, parses to
	 * 0.0 and writes nothing.
	 */
	private final FieldGroupDef.EType		type;
	private final Group						group;
	private final String[]					dateTypeTitles;
	/**
	 * Parallel to dateTypeTitles: entry i says whether the date part whose resource id is i
	 * belongs to the grouping.
	 */
	private final boolean[]					dateTypeEnabled;
	/**
	 * The item-number range found by the last readState. The wants-default setters copy these into
	 * initialValue and finalValue.
	 */
	private double							dataMin;
	private double							dataMax;
	/**
	 * These scratch objects are reused by formatValue on every call, so each result is read out as
	 * a string before the method returns.
	 */
	private final TextBuffer				numberBuffer;
	private final CellValue					dateValue;
	private final DateTime					dateTime;
	private final FormatSections			dateFormatter;
	private final FormatBuffer				formatBuffer;
	/**
	 * Default flags that are read from the stored grouping and written back to it. Turning one on
	 * through its setter also resets the matching bound to dataMax or dataMin.
	 */
	private boolean							wantsDefaultFinal;
	private boolean							wantsDefaultInitial;
	private double							initialValue;
	private double							finalValue;
	private double							increment;

	/**
	 * Titles come from the group's resource table, and an empty table falls back to seven blank
	 * titles. The enabled array is sized to match, so both arrays have the same length. Bounds,
	 * increment and flags stay zero or false until readState runs.
	 */
	protected FieldGroupImpl(Group group, FieldGroupDef.EType t)
	{
		this.group = group;
		type = t;
		String[] titles = Resources.getResources(getGroup())
				.getStringArray(1073741883);
		// A title per date type, seconds to years; the hidden table gives none, so they stay empty.
		dateTypeTitles = titles.length > 0 ? titles : new String[] { "", "", "", "", "", "", "" };
		dateTypeEnabled = new boolean[dateTypeTitles.length];
		numberBuffer = new TextBuffer();
		dateTime = new DateTime();
		dateValue = new CellValue();
		dateFormatter = new FormatSections(0, false);
		formatBuffer = new FormatBuffer();
	}

	private Group getGroup()
	{
		return (group);
	}

	/**
	 * Dates go through the locale format that applyValueFormat loads, numbers go through
	 * PivotItemBase.appendNumber, and any other type yields null.
	 */
	private String formatValue(double value)
	{
		Group group = getGroup();
		if (type == EType.eDate)
		{
			int fmtId = 14;
			// Whole serial numbers use value format 14, and numbers with a positive fractional
			// part use 22: 45000 keeps 14, while 45000.25 switches to 22. A value such as -1.5
			// leaves a remainder of -0.5 and keeps 14.
			if (value - (int) value > 0)
				fmtId = 22;
			applyValueFormat(fmtId, group);
			dateValue.setNumber(value);
			dateFormatter.formatValue(group, dateValue, formatBuffer);
			return formatBuffer.toString();
		} else if (type == EType.eNumeric)
		{
			numberBuffer.clear();
			PivotItemBase.appendNumber(group, numberBuffer, value);
			return numberBuffer.toString();
		}
		return null;
	}

	/**
	 * Does the reverse of formatValue. A date string is read by the group's string parser into
	 * dateTime and converted to its serial number. A numeric string goes through Double.valueOf,
	 * which raises NumberFormatException on malformed text. Any other type yields 0.0.
	 */
	private double parseValue(String value) throws com.quavivan.util.InvalidArgumentException
	{
		Group group = getGroup();
		if (type == EType.eDate)
		{
			ParseCursor pc = group.getStringParser(value);
			// Only a failed date parse is reported as InvalidArgumentException.
			if (dateTime.stringToDateTime(group, pc, null) == false)
				throw new com.quavivan.util.InvalidArgumentException();
			dateTime.dateTimeToNumber();
			return (dateTime.m_nNumber);
		} else if (type == EType.eNumeric)
		{
			return (Double.valueOf(value));
		}
		return 0.0;
	}

	/**
	 * Parses the locale's value format at index fmtId into dateFormatter, using the basic locale
	 * info that 0x60000000 selects.
	 */
	private void applyValueFormat(int fmtId, Group group)
	{
		ParseCursor pc = group.getStringParser(group.getExtendedLocaleInfo().m_valueFormats[fmtId]);
		if (dateFormatter.parse(group, pc, null,
				Locale.getBasicLocaleInfo(group, 0x60000000)) == false) { }
	}

	/**
	 * Computed as ln(value)/ln(10), so zero gives negative infinity and a negative value gives
	 * NaN.
	 */
	private static double log10(double value)
	{
		return ((Math.log(value)) / (Math.log(10)));
	}

	/**
	 * Every accessor below wraps its work in this pair, which delegates to the group's lock.
	 */
	public void getLock()
	{
		getGroup().getLock();
	}

	public void releaseLock()
	{
		getGroup().releaseLock();
	}

	@Override
	public boolean allowIncrementAdjustment()
	{
		getLock();
		try
		{
			// Numeric groups always allow the adjustment. A date group allows it only when days is
			// the sole enabled part: days alone gives true, but days plus months gives false.
			boolean allowIncrement = (type == EType.eNumeric);

			if (allowIncrement == false)
			{
				int maxIndex = EDateType.eDays.getResourceId();
				allowIncrement = dateTypeEnabled[maxIndex];
				if (allowIncrement)
				{
					int maxCount = getDateTypeTitleCount();
					for (int i = 0; i < maxCount; i++)
					{
						if ((i != maxIndex) && dateTypeEnabled[i])
						{
							allowIncrement = false;
							break;
						}
					}
				}
			}
			return (allowIncrement);
		} catch (InvalidStateException ise)
		{
			// getDateTypeTitleCount throws InvalidStateException for a non-date type, and the
			// branch above has already handled that type, so this catch maps such a throw to
			// false.
			return (false);
		} finally
		{
			releaseLock();
		}
	}

	/**
	 * Returns the held title array itself, so a caller's changes to it show here. A non-date group
	 * raises InvalidStateException.
	 */
	@Override
	public String[] getDateTypeTitles() throws InvalidStateException
	{
		getLock();
		try
		{
			if (type != EType.eDate)
				throw new InvalidStateException();
			return (dateTypeTitles);
		} finally
		{
			releaseLock();
		}
	}

	@Override
	public double getFinalValue()
	{
		getLock();
		try
		{
			return (finalValue);
		} finally
		{
			releaseLock();
		}
	}

	@Override
	public String getFinalValueAsString()
	{
		getLock();
		try
		{
			return formatValue(finalValue);
		} finally
		{
			releaseLock();
		}
	}

	@Override
	public double getIncrement()
	{
		getLock();
		try
		{
			return (increment);
		} finally
		{
			releaseLock();
		}
	}

	@Override
	public String getIncrementAsString()
	{
		getLock();
		try
		{
			return formatValue(increment);
		} finally
		{
			releaseLock();
		}
	}

	@Override
	public double getInitialValue()
	{
		getLock();
		try
		{
			return (initialValue);
		} finally
		{
			releaseLock();
		}
	}

	@Override
	public String getInitialValueAsString()
	{
		getLock();
		try
		{
			return formatValue(initialValue);
		} finally
		{
			releaseLock();
		}
	}

	@Override
	public int getDateTypeTitleCount() throws InvalidStateException
	{
		getLock();
		try
		{
			if (type != EType.eDate)
				throw new InvalidStateException();
			return (dateTypeTitles.length);
		} finally
		{
			releaseLock();
		}
	}

	@Override
	public FieldGroupDef.EType getType()
	{
		getLock();
		try
		{
			return (type);
		} finally
		{
			releaseLock();
		}
	}

	/**
	 * The index must lie in 0..count-1, otherwise InvalidIndexException is raised. A non-date
	 * group raises InvalidStateException first.
	 */
	@Override
	public boolean isDateTypeEnabled(int index)
			throws InvalidStateException, InvalidIndexException
	{
		getLock();
		try
		{
			if (type != EType.eDate)
				throw new InvalidStateException();

			if ((index >= 0) && (index < getDateTypeTitleCount()))
			{
				return (dateTypeEnabled[index]);
			}
			throw new InvalidIndexException();
		} finally
		{
			releaseLock();
		}
	}

	@Override
	public boolean isDateTypeEnabled(FieldGroupDef.EDateType field)
			throws InvalidStateException
	{
		getLock();
		try
		{
			if (type != EType.eDate)
				throw new InvalidStateException();

			// Indexes by the part's resource id. An id outside the array raises
			// InvalidStateException, not InvalidIndexException.
			short index = field.getResourceId();
			if ((index >= 0) && (index < dateTypeTitles.length))
				return (dateTypeEnabled[index]);

			throw new InvalidStateException();
		} finally
		{
			releaseLock();
		}
	}

	@Override
	public void setDateTypeEnabled(int index, boolean enabledStatus)
			throws InvalidStateException, InvalidIndexException
	{
		getLock();
		try
		{
			if (type != EType.eDate)
				throw new InvalidStateException();

			if ((index >= 0) && (index < getDateTypeTitleCount()))
			{
				dateTypeEnabled[index] = enabledStatus;
				return;
			}
			throw new InvalidIndexException();
		} finally
		{
			releaseLock();
		}
	}

	@Override
	public void setDateTypeEnabled(FieldGroupDef.EDateType field,
			boolean enabledStatus) throws InvalidStateException
	{
		getLock();
		try
		{
			if (type != EType.eDate)
				throw new InvalidStateException();

			short index = field.getResourceId();
			if ((index >= 0) && (index < dateTypeTitles.length))
			{
				dateTypeEnabled[index] = enabledStatus;
				return;
			}
			throw new InvalidStateException();
		} finally
		{
			releaseLock();
		}
	}

	@Override
	public void setFinalValue(double value)
	{
		getLock();
		try
		{
			finalValue = value;
		} finally
		{
			releaseLock();
		}
	}

	/**
	 * The bound is replaced only after parsing returns, so a thrown exception leaves the old value
	 * in place.
	 */
	@Override
	public void setFinalValue(String value) throws com.quavivan.util.InvalidArgumentException
	{
		getLock();
		try
		{
			finalValue = parseValue(value);
		} finally
		{
			releaseLock();
		}
	}

	@Override
	public void setIncrement(double value)
	{
		getLock();
		try
		{
			increment = value;
		} finally
		{
			releaseLock();
		}
	}

	@Override
	public void setIncrement(String value) throws com.quavivan.util.InvalidArgumentException
	{
		getLock();
		try
		{
			increment = parseValue(value);
		} finally
		{
			releaseLock();
		}
	}

	@Override
	public void setInitialValue(double value)
	{
		getLock();
		try
		{
			initialValue = value;
		} finally
		{
			releaseLock();
		}
	}

	@Override
	public void setInitialValue(String value) throws com.quavivan.util.InvalidArgumentException
	{
		getLock();
		try
		{
			initialValue = parseValue(value);
		} finally
		{
			releaseLock();
		}
	}

	/**
	 * Turning the flag on overwrites finalValue with dataMax from the last readState. Turning it
	 * off keeps the current finalValue.
	 */
	@Override
	public void setWantsDefaultFinalValue(boolean wants)
	{
		getLock();
		try
		{
			wantsDefaultFinal = wants;
			if (wantsDefaultFinal)
			{
				finalValue = dataMax;
			}
		} finally
		{
			releaseLock();
		}
	}

	/**
	 * Works like the final-value setter, using dataMin for initialValue.
	 */
	@Override
	public void setWantsDefaultInitialValue(boolean wants)
	{
		getLock();
		try
		{
			wantsDefaultInitial = wants;
			if (wantsDefaultInitial)
			{
				initialValue = dataMin;
			}
		} finally
		{
			releaseLock();
		}
	}

	@Override
	public boolean wantsDefaultFinalValue()
	{
		getLock();
		try
		{
			return (wantsDefaultFinal);
		} finally
		{
			releaseLock();
		}
	}

	@Override
	public boolean wantsDefaultInitialValue()
	{
		getLock();
		try
		{
			return (wantsDefaultInitial);
		} finally
		{
			releaseLock();
		}
	}

	/**
	 * A date group ORs DateGrouping.typeBits for each enabled part into one mask, and with no part
	 * enabled nothing is written. A written date grouping always uses step 1, and the increment
	 * field is set to 1 to match. A numeric group writes its flags, bounds and current increment.
	 */
	protected void writeState(PivotCell pivotCell)
			throws DataConflictException, F1Exception
	{
		PivotValueList valueList = pivotCell.getValueList();
		if (type == EType.eDate)
		{
			int bits = 0;
			int maxCount = getDateTypeTitleCount();
			for (int i = 0; i < maxCount; i++)
			{
				if (dateTypeEnabled[i])
					bits |= DateGrouping.typeBits[i];
			}

			if (bits != 0)
			{
				valueList.setDateGrouping(bits, wantsDefaultInitial, wantsDefaultFinal,
						initialValue, finalValue, 1d);
				increment = 1;
			}
		} else if (type == EType.eNumeric)
		{
			valueList.setNumericGrouping(wantsDefaultInitial, wantsDefaultFinal, initialValue,
					finalValue, increment);
		}
	}

	/**
	 * Call this before relying on the bounds. It sets dataMin and dataMax and, when the list has
	 * no grouping, all the defaults.
	 */
	protected void readState(PivotCell pivotCell)
	{
		dataMin = 0d;
		dataMax = 0d;

		PivotValueList valueList = pivotCell.getValueList();
		int maxCount = valueList.getItemCount();
		double min = Double.MAX_VALUE;
		double max = -Double.MAX_VALUE;

		// establish range of data values
		for (int i = 0; i < maxCount; i++)
		{
			// With no items this loop never runs, leaving min at Double.MAX_VALUE and max at
			// -Double.MAX_VALUE.
			double d = valueList.getItem(i).getNumber();
			if (d < min)
				min = d;
			if (d > max)
				max = d;
		}

		// A single distinct value widens the range by one so it is never empty: items that are all
		// 5 give 5 to 6.
		if (min == max)
			max = max + 1d;

		dataMin = min;
		dataMax = max;
		ValueGrouping state = valueList.getGrouping();
		// A stored grouping supplies all five settings. Otherwise both defaults are on and the
		// bounds span the data.
		if (state != null)
		{
			wantsDefaultInitial = state.wantsDefaultStart();
			wantsDefaultFinal = state.wantsDefaultEnd();
			initialValue = state.getStartValue();
			finalValue = state.getEndValue();
			increment = state.getIncrement();
		} else
		{
			wantsDefaultInitial = true;
			wantsDefaultFinal = true;
			initialValue = dataMin;
			finalValue = dataMax;
		}

		// establish initial state of the date grouping
		if (type == EType.eDate)
		{
			if (state != null)
			{
				// Walks the chain of DateGrouping objects linked through each one's next value
				// list and enables each part found. The grouping counts date types from 1 and the
				// array from 0, hence dateType - 1.
				DateGrouping item = (DateGrouping) state;
				while (item != null)
				{
					int dateType = item.getDateType();
					dateTypeEnabled[dateType - 1] = true;
					PivotValueList nextVal = item.getNextList();
					item = null;
					if (nextVal != null)
					{
						item = (DateGrouping) nextVal.getGrouping();
					}
				}
			} else
			{
				// With no stored grouping, months alone is enabled with step 1.
				dateTypeEnabled[EDateType.eMonths.getResourceId()] = true;
				increment = 1;
			}
		} else if ((type == EType.eNumeric) && (state == null))
		{
			// power-of-ten increment derived from the data range
			double diff = dataMax - dataMin;
			// Takes the power of ten at or below diff, dropping one power when diff's leading
			// digits fall below about 3. For diff 400: log 2.60, inc4 2.48, step 100. For diff
			// 250: log 2.40, inc4 2.48 then 1.48, step 10.
			double inc1 = log10(3d);
			double inc2 = log10(diff);
			double inc3 = Math.floor(inc2);
			double inc4 = inc1 + inc3;
			if (inc4 > inc2)
				inc4 = inc4 - 1;
			double nice = Math.pow(10.0d, Math.floor(inc4));
			increment = nice;
		}

	}

	/**
	 * Factory for a date group; the numeric factory below differs only in type.
	 */
	protected static FieldGroupDef createDateFieldGroup(Group group)
	{
		return (new FieldGroupImpl(group, EType.eDate));
	}

	protected static FieldGroupDef createNumericFieldGroup(Group group)
	{
		return (new FieldGroupImpl(group, EType.eNumeric));
	}
}
