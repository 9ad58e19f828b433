package com.quavivan.drawing;

import com.quavivan.util.FormatBase;
import com.quavivan.util.InvalidArgumentException;

/**
 * Size, scale, rotation and aspect lock of a shape. Sizes are in points, scales in percent of
 * the current or the original size, rotation in degrees.
 */
public interface PlacementFormat {
	/**
	 * Key of one placement property.
	 */
	public static class EProperty extends FormatBase.EProperty {
		/**
		 * Package-private, so placement keys are made only in this package.
		 */
		EProperty() {
		}
	}

	EProperty eHeight = new EProperty();
	EProperty eWidth = new EProperty();
	EProperty eOriginalHeight = new EProperty();
	EProperty eOriginalWidth = new EProperty();
	EProperty eScaleHeight = new EProperty();
	EProperty eScaleWidth = new EProperty();
	EProperty eLockAspectRatio = new EProperty();
	EProperty eScaleRelativeToOriginalSize = new EProperty();
	EProperty eRotation = new EProperty();

	double getHeight();
	double getWidth();
	double getOriginalHeight();
	double getOriginalWidth();
	int getRotation();
	int getScaleHeight();
	int getScaleWidth();
	boolean isLockAspectRatio();
	/**
	 * When true, the scale percentages are taken against the original size rather than the current
	 * one.
	 */
	boolean isScaleRelativeToOriginalSize();

	void setHeight(double height) throws InvalidArgumentException;
	void setWidth(double width) throws InvalidArgumentException;
	void setRotation(int rotation) throws InvalidArgumentException;
	/**
	 * In percent: 100 keeps the size, 50 halves it.
	 */
	void setScaleHeight(int percent) throws InvalidArgumentException;
	void setScaleWidth(int percent) throws InvalidArgumentException;
	void setLockAspectRatio(boolean lock);
	void setScaleRelativeToOriginalSize(boolean relative);
}
