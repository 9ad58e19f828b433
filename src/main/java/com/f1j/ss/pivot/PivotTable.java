package com.f1j.ss.pivot;

import com.f1j.mvc.Adapter;
import com.f1j.spreadsheet.View;
import com.quavivan.util.Group;

/**
 * The pivot layer of a view: what the pivot pointer tools act through (the view's selection's
 * pivot actions, its adapter and group).
 */
public class PivotTable {
	private final View view;

	public PivotTable(View view) {
		this.view = view;
	}

	public View getView() {
		return view;
	}

	/**
	 * The view's selection is read on every call, so the actions follow the current selection;
	 * only the view itself is kept.
	 */
	public PivotActions getActions() {
		return view.getSelection().getPivotArea();
	}

	public Adapter getAdapter() {
		return view.getAdapter();
	}

	public Group getGroup() {
		return view.getGroup();
	}
}
