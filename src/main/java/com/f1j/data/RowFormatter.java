package com.f1j.data;

import com.f1j.spreadsheet.FormatRun;
import com.f1j.spreadsheet.SheetImpl;
import com.quavivan.util.F1Exception;

/**
 * Gives a row written into a data range the row settings of its template row: height, hidden and
 * outline level.
 */
public final class RowFormatter
{
	private RowFormatter()
	{
	}

	/**
	 * Applies the template row's settings to the row; with merge, a template of default height
	 * leaves the row's own height.
	 */
	public static void applyRow(SheetImpl sheet, int row, FormatRun template, boolean merge) throws F1Exception
	{
		if (template == null)
			return;
		// Without merge the template's height is always written, even a default one; hidden is set
		// in every case.
		if (!(merge && template.usesDefault))
			sheet.setRowHeight(row, row, template.size, false);
		sheet.setRowHidden(row, template.hidden);
		// Level 0 leaves the row's outline level untouched.
		if (template.level > 0)
			sheet.setRowOutlineLevel(row, template.level, 0, template.collapsed);
	}
}
