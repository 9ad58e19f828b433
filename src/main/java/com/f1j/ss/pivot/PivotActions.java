package com.f1j.ss.pivot;

import com.f1j.spreadsheet.RangeSelection2;
import com.quavivan.util.CopyInfo;
import com.quavivan.util.Element2;

/**
 * The pivot view of a view's selection with the pointer actions of the pivot tools: expanding
 * and collapsing items (showing or hiding their detail).
 */
public class PivotActions extends PivotRange3 {
	public PivotActions(RangeSelection2 selection) {
		super(selection);
	}

	protected Element2 createCopy(CopyInfo info) {
		// The copy shares this view's selection object.
		return new PivotActions((RangeSelection2) selection);
	}

	public PivotActions duplicate(CopyInfo info) {
		return (PivotActions) clone(info);
	}

	/** Whether the pivot tools may change the table under the selection. */
	public boolean isAllowed() {
		PivotRange2 pivot = getPivot();
		// False over no table or a deleted one, or when the group's pivot state is not enabled.
		return pivot != null && !pivot.isDeleted() && PivotState.forGroup(pivot.getGroup()).isEnabled();
	}

	private static void setCollapsed(PivotCell field, boolean collapsed) {
		for(int i = 0; i < field.getItemCount(); i++) {
			field.getItem(i).setCollapsed(collapsed);
		}

		// The table is laid out once, after every item is set, not once per item.
		field.getPivot().update();
	}

	/** Shows the detail of every item of a field. */
	public void expandItem(PivotCell field) {
		setCollapsed(field, false);
	}

	public void collapseItem(PivotCell field) {
		setCollapsed(field, true);
	}

	private static void setCollapsed(PivotField axis, int line, int level, boolean collapsed) {
		// A line outside the axis is ignored.
		if(line < 0 || line >= axis.getItemCount()) {
			return;
		}

		HeaderNode node = axis.getItem(line);
		// A level out of range, or a cell that is not an item, changes nothing and skips the
		// update.
		PivotNode item = level >= 0 && level < node.getLevelCount() ? node.getCell(level) : null;
		if(item instanceof PivotItemImpl) {
			((PivotItemImpl) item).setCollapsed(collapsed);
			axis.getPivot().update();
		}
	}

	/** Shows the detail of the item a line of an axis shows at a level. */
	public void expandItem(PivotField axis, int line, int level) {
		setCollapsed(axis, line, level, false);
	}

	public void collapseItem(PivotField axis, int line, int level) {
		setCollapsed(axis, line, level, true);
	}

	public boolean isExpanded(PivotSubField label) {
		PivotItemImpl item = label.getItem();
		// A label without an item counts as expanded.
		return item == null || !item.isCollapsed();
	}

	public void expandItem(PivotSubField label) {
		PivotItemImpl item = label.getItem();
		if(item != null) {
			item.setCollapsed(false);
			label.getAxis().getPivot().update();
		}
	}

	/** Shows the detail of every item of every field of a table. */
	public void expandItem(PivotRange2 pivot) {
		for(int f = 0; f < pivot.getFieldCount(); f++) {
			PivotCell field = pivot.getField(f);
			for(int i = 0; i < field.getItemCount(); i++) {
				field.getItem(i).setCollapsed(false);
			}
		}

		// Laid out once, after the items of every field are expanded.
		pivot.update();
	}
}
