/*
 * Registers no format areas; the constructor passes the sheet and LIGHT_TONE to the base class.
 */
package com.f1j.ss.pivot.autoformats;

import com.f1j.ss.pivot.AutoFormatBase;
import com.f1j.ss.pivot.PivotContext;

public class PivotAutoFormatStriped extends AutoFormatBase {
	public PivotAutoFormatStriped(PivotContext sheet) {
		super(sheet, Tone.LIGHT_TONE);
	}
}
