package com.quavivan.drawing;

import com.quavivan.util.AccessDeniedException;

/**
 * The protection check of a drawing's page: shapes may be added, cut and pasted only while the
 * page allows changes to objects.
 */
public interface ShapeFormatter {
	/**
	 * Throws AccessDeniedException while the page does not allow changes to objects.
	 */
	void checkProtection() throws AccessDeniedException;
}
