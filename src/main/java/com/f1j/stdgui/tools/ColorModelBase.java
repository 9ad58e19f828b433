package com.f1j.stdgui.tools;

import com.f1j.mvc.ModelImpl;
import com.quavivan.paint.Palette;
import com.quavivan.util.Group;

/**
 * The model of a colour chooser: the palette index of the chosen colour, read and set through the
 * format the chooser edits.
 */
public abstract class ColorModelBase extends ModelImpl {

	/**
	 * The group is set before any subclass constructor code runs.
	 */
	protected ColorModelBase(Group group) {
		this.setGroup(group);
	}

	public abstract Palette getPalette();

	public abstract int getColorIndex();

	public abstract void setColorIndex(int index);
}
