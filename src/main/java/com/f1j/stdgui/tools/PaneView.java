package com.f1j.stdgui.tools;

import com.f1j.mvc.Adapter;
import com.f1j.mvc.Model;
import com.f1j.mvc.ShapeView;

/**
 * The view of a chooser pane (a grid of choices painted by a ChooserPanel); its preferred size is
 * the panel's size.
 */
public abstract class PaneView extends ShapeView {

	/**
	 * ChoicePane passes a ModelImpl of its own here.
	 */
	protected PaneView(Model model, Adapter adapter) {
		super(model, adapter);
	}
}
