package com.f1j.chart;

import com.quavivan.util.FormatBase;

/**
 * Property key of the enabled flag that fill formats carry beside the base fill properties; fill
 * formats accept it although the base fill format does not list it.
 */
public class FillEnabledProperty extends FormatBase.EProperty {
	/**
	 * Holds no state of its own and serves only as a key.
	 */
	public FillEnabledProperty() {
	}
}
