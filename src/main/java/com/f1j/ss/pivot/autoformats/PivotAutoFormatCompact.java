/*
 * Auto-format that adds no format areas, only passing the sheet to the base.
 */
package com.f1j.ss.pivot.autoformats;

import com.f1j.ss.pivot.AutoFormatBase;
import com.f1j.ss.pivot.PivotContext;

public class PivotAutoFormatCompact extends AutoFormatBase {
	public PivotAutoFormatCompact(PivotContext sheet) {
		super(sheet);
	}
}
