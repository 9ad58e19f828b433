package com.f1j.data.adapter;

import com.quavivan.util.F1Exception;

/**
 * Where a row adapter sends the values of a row: the field is announced, then its value as text,
 * a number or a logical value (a missing value comes as null text).
 */
public interface QueryRowTarget
{
	/**
	 * Comes before each value and names the field the next value call is for.
	 */
	public void onField(int field);

	public void onString(String text) throws F1Exception;

	public void onNumber(double value) throws F1Exception;

	public void onBoolean(boolean value) throws F1Exception;
}
