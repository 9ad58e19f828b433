/*
 * Joins SheetChartRef and UpdateCallback into one type with no members.
 */
package com.f1j.spreadsheet;

import com.f1j.mvc.SheetChartRef;

public interface SheetViewListener
extends SheetChartRef,
UpdateCallback {
}
