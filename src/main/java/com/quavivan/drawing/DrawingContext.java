package com.quavivan.drawing;

import com.quavivan.paint.Palette;
import com.quavivan.paint.PaletteProvider;
import com.quavivan.util.Element2;
import com.quavivan.util.Group;

/**
 * A context in which drawing occurs.
 */
public interface DrawingContext 
		extends	Element2, PaletteProvider {
	/**
	 * Gives drawing code its group and its colour palette.
	 */
	Group getGroup();
	Palette getPalette();
	
}
