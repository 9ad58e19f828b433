package com.quavivan.drawing;

import com.quavivan.util.FormatBase;
import com.quavivan.util.InvalidArgumentException;

/**
 * The inner margins of a shape's text, in points, or automatic margins.
 */
public interface TextboxFormat {
	/**
	 * Key of one margin property.
	 */
	public static class Property extends FormatBase.EProperty {
		Property() {
		}
	}

	/**
	 * Each key is its own instance. Property's constructor is package-private, so keys are made
	 * only in this package.
	 */
	Property eAutoMargins = new Property();
	Property eMarginBottom = new Property();
	Property eMarginLeft = new Property();
	Property eMarginRight = new Property();
	Property eMarginTop = new Property();

	boolean isAutoMargins();
	void setAutoMargins(boolean auto);
	double getMarginBottom();
	double getMarginLeft();
	double getMarginRight();
	double getMarginTop();
	/**
	 * Margins are in points; a setter may reject a value with InvalidArgumentException.
	 */
	void setMarginBottom(double points) throws InvalidArgumentException;
	void setMarginLeft(double points) throws InvalidArgumentException;
	void setMarginRight(double points) throws InvalidArgumentException;
	void setMarginTop(double points) throws InvalidArgumentException;

	/**
	 * True while the selected shapes disagree on the property.
	 */
	boolean isUndefined(FormatBase.EProperty property);

	/**
	 * Leaves the property unchanged when the format is applied.
	 */
	void setUndefined(FormatBase.EProperty property);
}
