/*
 * Recognises a click on the title cell of a pivot row or column field and then unhides every item
 * of that field. matches() records the hit range and field, and apply() reads them, so apply must
 * follow a matches() that returned true.
 */
package com.f1j.ss.pivot;

import com.f1j.spreadsheet.DragTool;
import com.f1j.spreadsheet.SheetImpl;

/**
 * The title cell of a row or column field. A click shows the items of the field that were
 * hidden.
 */
class PivotFilterHit extends PivotHitBase {
	private PivotRange2 pivot;
	private PivotCell field;

	PivotFilterHit(PivotNavigation navigation) {
		super(navigation, (short) 26, DragTool.FACTORY);
	}

	public boolean matches() {
		pivot = null;
		if(!isAvailable() || !isInside()) {
			return false;
		}

		SheetImpl sheet = navigation.getView().getSheetImpl();
		for(int i = sheet.getPivotRangeCount(); i-- > 0; ) {
			PivotRange2 p = sheet.getPivotRangeAt(i);
			PivotField rows = p.getRowArea();
			PivotField columns = p.getColumnArea();
			int titleRow = p.getStartRow() - 1;
			int col = pointer.getCol();
			AbstractPivotField found = null;
			// Row field titles sit on the row above the start row, one per column from the range's
			// first column: with col1 2 and three row fields, columns 2 to 4 match and column 3
			// gives field 1.
			if(pointer.getRow() == titleRow && col >= p.getRange().getCol1() && col < p.getRange().getCol1() + rows.getFieldCount()) {
				found = rows.getField(col - p.getRange().getCol1());
			} else if(pointer.getRow() == p.getStartRow() - 1 - columns.getFieldCount() && col >= p.getStartCol() && col < p.getStartCol() + columns.getFieldCount()) {
				found = columns.getField(col - p.getStartCol());
			}

			if(found instanceof PivotCell) {
				pivot = p;
				field = (PivotCell) found;
				return true;
			}
		}

		return false;
	}

	public boolean apply() {
		for(int i = 0; i < field.getItemCount(); i++) {
			field.getItem(i).setHidden(false);
		}

		pivot.update();
		super.apply();
		return true;
	}
}
