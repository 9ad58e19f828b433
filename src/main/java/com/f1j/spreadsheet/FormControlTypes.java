package com.f1j.spreadsheet;

/**
 * The form controls a sheet offers.
 */
public class FormControlTypes
{
	public static final FormControlType eControlChart = new FormControlType(GRObject.eChart);
	public static final FormControlType eControlButton = new FormControlType(GRObject.eButton);
	public static final FormControlType eControlCheckBox = new FormControlType(GRObject.eCheckBox);
	public static final FormControlType eControlDropDown = new FormControlType(GRObject.eDropDown);

	/**
	 * A control type missing from ALL is never returned by forCode.
	 */
	static final FormControlType[] ALL = { eControlChart, eControlButton, eControlCheckBox, eControlDropDown };

	/** The form control type of an object type code; null for -1 (none) or a code of no control. */
	static FormControlType forCode(short code)
	{
		// Returns the first type whose code matches.
		for (int i = 0; i < ALL.length; i++)
			if (ALL[i].getCode() == code)
				return ALL[i];
		return null;
	}
}
