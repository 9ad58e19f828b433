package com.f1j.ss.pivot;

import com.f1j.mvc.HitHandler;

/**
 * The handler of a pointer over a pivot table when no pivot tool takes it: it takes the mouse
 * while the selection lies in a pivot table the tools may change, and leaves the click to the
 * selection.
 */
class PivotDefaultHit extends HitHandler {
	private final PivotNavigation navigation;

	PivotDefaultHit(PivotNavigation navigation) {
		super(navigation.getView(), navigation.getPivotSelectCursor(), false);
		this.navigation = navigation;
	}

	public boolean matches() {
		PivotActions actions = navigation.getPivotTable().getActions();
		// Without actions, or when they are not allowed, this handler leaves the pointer to other
		// handlers.
		return actions != null && actions.isAllowed();
	}
}
