/*
 * Combines the Element2, PaletteProvider and GroupHolder roles in one type, giving drawing code a
 * Group and a Palette.
 */
package com.quavivan.drawing;

import com.quavivan.paint.Palette;
import com.quavivan.paint.PaletteProvider;
import com.quavivan.util.Element2;
import com.quavivan.util.Group;
import com.quavivan.util.GroupHolder;

/**
 * A context in which drawing occurs.
 */
public interface DrawingContext 
		extends	Element2, PaletteProvider, GroupHolder {
	Group getGroup();
	Palette getPalette();
	
}
