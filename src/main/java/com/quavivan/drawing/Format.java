/*
 * Bundles accessors for fill, line, placement, picture and text box formats.
 */
package com.quavivan.drawing;

public interface Format {
	FillFormat fill();
	LineFormat line();
	PlacementFormat placement();
	PictureFormat picture();
	TextboxFormat textbox();
}
