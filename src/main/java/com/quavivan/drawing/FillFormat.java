package com.quavivan.drawing;

import com.quavivan.util.Group;
import com.quavivan.util.InvalidArgumentException;

/**
 * The fill of a shape: the fill format of cells and charts, with any rgb color allowed.
 */
public interface FillFormat extends com.quavivan.paint.FillFormat {
	int getForeColor();
	int getForeColorIndex();
	boolean isForeColorIndex();
	boolean isAuto();
	boolean isSolid();
	boolean isVisible();
	void setAuto(boolean auto);
	void setForeColor(int rgb) throws InvalidArgumentException;
	void setForeColorIndex(int index) throws InvalidArgumentException;
	void setSolid();
	void setVisible(boolean visible);

	/**
	 * True when colors outside the palette may be chosen.
	 */
	boolean isCustomColorAllowed();

	/**
	 * The group the format's palette and locale come from.
	 */
	Group getGroup();
}
