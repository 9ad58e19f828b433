package com.f1j.ss.pivot;

import com.f1j.spreadsheet.DragTool;
import com.f1j.spreadsheet.SheetImpl;

/**
 * The item cell of the level-th page field (above the table). A click shows the field's next
 * item, and after the last one all items again.
 */
class PivotPageHit extends PivotHitBase {
	private final short level;
	private PivotRange2 pivot;
	private PivotCell field;

	PivotPageHit(PivotNavigation navigation, short level) {
		super(navigation, (short) 26, DragTool.FACTORY);
		this.level = level;
	}

	public boolean matches() {
		// Cleared first, so apply can only act on a table that the latest successful match found.
		pivot = null;
		if(!isAvailable() || !isInside()) {
			return false;
		}

		SheetImpl sheet = navigation.getView().getSheetImpl();
		// Goes from the last range to the first, and the first one that matches wins.
		for(int i = sheet.getPivotRangeCount(); i-- > 0; ) {
			PivotRange2 p = sheet.getPivotRangeAt(i);
			FieldArea pages = p.getPageFieldArea();
			// level counts from 1 and page fields from 0. Page field index sits on row row1 +
			// index, and its item cell is in column col1 + 1.
			int index = level - 1;
			if(index < pages.getCount() && pages.getField(index) instanceof PivotCell && pointer.getRow() == p.getRange().getRow1() + index && pointer.getCol() == p.getRange().getCol1() + 1) {
				pivot = p;
				field = (PivotCell) pages.getField(index);
				return true;
			}
		}

		return false;
	}

	/**
	 * Precondition: matches returned true just before, since pivot and field are used unchecked.
	 */
	public boolean apply() {
		int next = field.getPageItem() + 1;
		// -1 shows all items. With 3 items a click goes 0, 1, 2, -1, and -1 + 1 = 0 starts the
		// cycle over.
		field.setPageItem((short) (next >= field.getItemCount() ? -1 : next));
		pivot.update();
		super.apply();
		return true;
	}
}
