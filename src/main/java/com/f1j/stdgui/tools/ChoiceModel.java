package com.f1j.stdgui.tools;

import com.f1j.mvc.ModelImpl;
import com.quavivan.paint.Palette;
import com.quavivan.util.Group;

/**
 * The model of a chooser that offers a list of choices (line weights, dash styles): which one is
 * selected, and the palette they are drawn with.
 */
public abstract class ChoiceModel extends ModelImpl {

	/**
	 * The group is set before any subclass constructor code runs.
	 */
	protected ChoiceModel(Group group) {
		this.setGroup(group);
	}

	public abstract Palette getPalette();

	public abstract int getSelectedIndex();

	public abstract void setSelectedIndex(int index);
}
