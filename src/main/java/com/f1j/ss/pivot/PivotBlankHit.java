package com.f1j.ss.pivot;

import com.f1j.mvc.HitHandler;

/**
 * The header tool over the blank lines of a pivot table: it takes the click so that a blank line
 * is not selected as a data line.
 */
class PivotBlankHit extends HitHandler {
	private final PivotNavigation navigation;

	PivotBlankHit(PivotNavigation navigation) {
		super(navigation.getView(), navigation.getPivotSelectCursor(), false);
		this.navigation = navigation;
	}

	public boolean matches() {
		PivotActions actions = navigation.getPivotTable().getActions();
		// With no actions, no leave to change the table, or no blank line under the selection,
		// other handlers get the click.
		return actions != null && actions.isAllowed() && actions.containsBlankLine();
	}

	public boolean click() {
		// Takes the click and does nothing else with it.
		return true;
	}
}
