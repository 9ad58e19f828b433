/*
 * Looks through the sheet's pivot ranges for a button under the pointer, keeping the axis, line
 * and level it finds, which apply then reads, so apply only works after a match.
 */
package com.f1j.ss.pivot;

import com.f1j.spreadsheet.DragTool;
import com.f1j.spreadsheet.SheetImpl;

/**
 * The expand/collapse button of an item label: the leading quarter of a label cell of the row
 * axis (level 1) or the column axis (level 2). A click shows or hides the item's detail.
 */
class PivotExpandHit extends PivotHitBase {
	private final short level;
	private PivotField axis;
	private int line;
	private int levelIndex;

	PivotExpandHit(PivotNavigation navigation, short level) {
		super(navigation, level == 1 ? (short) 26 : (short) 27, DragTool.FACTORY);
		this.level = level;
	}

	public boolean matches() {
		// Cleared first so that a failed match leaves no axis behind.
		axis = null;
		if(!isAvailable() || !isInside() || level > 2) {
			return false;
		}

		SheetImpl sheet = navigation.getView().getSheetImpl();
		// Pivot ranges are tried from last to first, and the first hit wins.
		for(int i = sheet.getPivotRangeCount(); i-- > 0; ) {
			PivotRange2 pivot = sheet.getPivotRangeAt(i);
			PivotField a = pivot.getField(level);
			int row = pointer.getRow();
			int col = pointer.getCol();
			if(level == 1) {
				line = row - pivot.getStartRow();
				levelIndex = col - pivot.getRange().getCol1();
			} else {
				line = pivot.getLayout().columnLineAt(col);
				// Column labels fill the field-count rows just above the start row.
				levelIndex = row - (pivot.getStartRow() - a.getFieldCount());
			}

			// Pointer position minus the cell index; x 5.2 in column 5 gives 0.2, a hit.
			double fraction = level == 1 ? pointer.getX() - col : pointer.getY() - row;
			if(line >= 0 && line < a.getItemCount() && levelIndex >= 0 && levelIndex < a.getItem(line).getLevelCount() && fraction <= 0.25) {
				axis = a;
				return true;
			}
		}

		return false;
	}

	public boolean apply() {
		PivotActions actions = navigation.getPivotTable().getActions();
		PivotNode node = axis.getItem(line).getCell(levelIndex);
		// Only a collapsed item expands; any other node collapses.
		if(node instanceof PivotItemImpl && ((PivotItemImpl) node).isCollapsed()) {
			actions.expandItem(axis, line, levelIndex);
		} else {
			actions.collapseItem(axis, line, levelIndex);
		}

		super.apply();
		return true;
	}
}
