package com.quavivan.util;

/**
 * Resource data kinds of the resource tables (RscBase.getResourceData(short, int)).
 */
public interface Constants {
	/**
	 * The codes are not contiguous: no kind here uses 4 to 7.
	 */
	short RSC_STRING = 0;
	short RSC_IMAGE = 1;
	short RSC_MENU = 2;
	short RSC_DIALOG = 3;
	short RSC_LOOKUP = 8;
}
