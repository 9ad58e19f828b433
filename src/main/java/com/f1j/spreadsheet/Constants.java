package com.f1j.spreadsheet;

/**
 * Constants shared by the sheet model, its views and the API interfaces that extend this one.
 */
public interface Constants
{
	/** Parameter types of a defined name used as a report parameter. */
	public static final short eParamText = 1;
	/**
	 * Each parameter type is a distinct code from 1 to 5; none of them is 0.
	 */
	public static final short eParamInteger = 2;
	public static final short eParamNumber = 3;
	public static final short eParamDate = 4;
	public static final short eParamCurrency = 5;
}
