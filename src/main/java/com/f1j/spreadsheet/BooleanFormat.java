package com.f1j.spreadsheet;

import com.quavivan.util.FormatBase;

/**
 * A format part that is one switch.
 */
public interface BooleanFormat
{
	/**
	 * An anonymous subclass: the property is told apart by its identity.
	 */
	public static final FormatBase.EProperty ENABLED = new FormatBase.EProperty()
	{
	};
}
