package com.f1j.ss.pivot;

import com.f1j.mvc.HitHandler;
import com.quavivan.util.F1Exception;

/**
 * The header tool that sorts the field of the selection when it lies on the level's axis (1 rows,
 * 2 columns): a click turns the field's sort on, or reverses its order.
 */
class PivotSortHit extends HitHandler {
	private final PivotNavigation navigation;
	private final short level;
	private PivotCell field;

	PivotSortHit(PivotNavigation navigation, short level) {
		super(navigation.getView(), navigation.getCursorForLevel(level), false);
		this.navigation = navigation;
		this.level = level;
	}

	public boolean matches() {
		// The field is cleared on every match, so a click after a failed match does nothing.
		field = null;
		PivotActions actions = navigation.getPivotTable().getActions();
		if(actions == null || !actions.isAllowed()) {
			return false;
		}

		try {
			Field selected = actions.getField();
			AbstractPivotField f = selected == null ? null : AbstractPivotField.fromField(selected);
			// Only a plain field on this tool's axis matches. The data pseudo-field and fields on
			// other axes do not.
			if(f instanceof PivotCell && f.getArea() != null && f.getArea().getType() == level) {
				field = (PivotCell) f;
				return true;
			}
		} catch(F1Exception e) {
			return false;
		}

		return false;
	}

	public boolean click() {
		if(field == null) {
			return false;
		}

		// With sorting off, a click sorts ascending. With sorting on, the order flips: ascending
		// goes to descending, and descending goes back to ascending.
		field.setAscendingSort(!field.isAutoSort() || !field.isAscendingSort());
		field.setAutoSort(true);
		field.getPivot().update();
		return true;
	}
}
