package com.f1j.stdgui.tools;

import com.f1j.mvc.Model;
import com.f1j.mvc.ShapeHandle;

/**
 * The input handle of a chooser pane; the pane tells its PaneListener when the choice changes.
 */
public abstract class PaneHandle extends ShapeHandle {

	/**
	 * ChoicePane.Handle passes the model of its pane here.
	 */
	protected PaneHandle(Model model) {
		super(model);
	}
}
