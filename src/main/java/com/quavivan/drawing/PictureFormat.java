package com.quavivan.drawing;

import com.quavivan.util.FormatBase;
import com.quavivan.util.InvalidArgumentException;

/**
 * The cropping of a picture, in points from each side of the picture's natural size.
 */
public interface PictureFormat {
	/**
	 * Key of one crop property.
	 */
	public static class Property extends FormatBase.EProperty {
		/**
		 * Package-private, so keys are made only in this package; the four below are the crop
		 * keys.
		 */
		Property() {
		}
	}

	Property eCropBottom = new Property();
	Property eCropLeft = new Property();
	Property eCropRight = new Property();
	Property eCropTop = new Property();

	double getCropBottom();
	double getCropLeft();
	double getCropRight();
	double getCropTop();
	/**
	 * The value is in points from that side of the natural size. A value the format rejects throws
	 * InvalidArgumentException.
	 */
	void setCropBottom(double points) throws InvalidArgumentException;
	void setCropLeft(double points) throws InvalidArgumentException;
	void setCropRight(double points) throws InvalidArgumentException;
	void setCropTop(double points) throws InvalidArgumentException;

	/**
	 * True while the selected pictures disagree on the property.
	 */
	boolean isUndefined(FormatBase.EProperty property);

	/**
	 * Leaves the property unchanged when the format is applied.
	 */
	void setUndefined(FormatBase.EProperty property);
}
