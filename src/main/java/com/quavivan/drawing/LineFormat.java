package com.quavivan.drawing;

import com.quavivan.util.FormatBase;
import com.quavivan.util.Group;
import com.quavivan.util.InvalidArgumentException;

/**
 * The outline of a shape: visibility, color, weight, dash style and the arrowheads at both ends.
 */
public interface LineFormat {
	/**
	 * Key of one line property, used to mark it as set or undefined.
	 */
	public static class Property extends FormatBase.EProperty {
		/**
		 * The constructor is package-private, so only this package creates keys. The constants
		 * below are the keys that exist.
		 */
		Property() {
		}
	}

	/**
	 * Interface fields are implicitly public, static and final, so each key is one shared
	 * instance.
	 */
	Property eVisible = new Property();
	Property eForeColor = new Property();
	Property eWeight = new Property();
	Property eDashStyle = new Property();
	Property eBeginArrowheadLength = new Property();
	Property eBeginArrowheadStyle = new Property();
	Property eBeginArrowheadWidth = new Property();
	Property eEndArrowheadLength = new Property();
	Property eEndArrowheadStyle = new Property();
	Property eEndArrowheadWidth = new Property();

	// Dash styles; the id is the line dashing code of the drawing records (both dots are code 2,
	// told apart by property 471).
	DashStyle eSolid = new DashStyle((short) 0);
	DashStyle eSquareDot = new DashStyle((short) 2);
	/**
	 * Square and round dots share id 2. Telling dash styles apart by id makes these two equal, so
	 * compare the instances.
	 */
	DashStyle eRoundDot = new DashStyle((short) 2);
	DashStyle eDash = new DashStyle((short) 6);
	DashStyle eLongDash = new DashStyle((short) 7);
	DashStyle eDashDot = new DashStyle((short) 8);
	DashStyle eLongDashDot = new DashStyle((short) 9);
	DashStyle eLongDashDotDot = new DashStyle((short) 10);

	/**
	 * Style ids run from 0 (none) to 5. isUsed reports any end whose style is not none.
	 */
	ArrowheadStyle eArrowheadNone = new ArrowheadStyle((short) 0);
	ArrowheadStyle eArrowheadSolid = new ArrowheadStyle((short) 1);
	ArrowheadStyle eArrowheadStealth = new ArrowheadStyle((short) 2);
	ArrowheadStyle eArrowheadDiamond = new ArrowheadStyle((short) 3);
	ArrowheadStyle eArrowheadOval = new ArrowheadStyle((short) 4);
	ArrowheadStyle eArrowheadOpen = new ArrowheadStyle((short) 5);

	/**
	 * Lengths and widths each use ids 0 to 2, from short or narrow to long or wide.
	 */
	ArrowheadLength eArrowheadLengthShort = new ArrowheadLength((short) 0);
	ArrowheadLength eArrowheadLengthMedium = new ArrowheadLength((short) 1);
	ArrowheadLength eArrowheadLengthLong = new ArrowheadLength((short) 2);

	ArrowheadWidth eArrowheadWidthNarrow = new ArrowheadWidth((short) 0);
	ArrowheadWidth eArrowheadWidthMedium = new ArrowheadWidth((short) 1);
	ArrowheadWidth eArrowheadWidthWide = new ArrowheadWidth((short) 2);

	ArrowheadLength getBeginArrowheadLength();
	ArrowheadStyle getBeginArrowheadStyle();
	ArrowheadWidth getBeginArrowheadWidth();
	ArrowheadLength getEndArrowheadLength();
	ArrowheadStyle getEndArrowheadStyle();
	ArrowheadWidth getEndArrowheadWidth();
	DashStyle getDashStyle();
	int getForeColor();
	/**
	 * The value is an index only while isForeColorIndex is true. Otherwise getForeColor holds the
	 * color.
	 */
	int getForeColorIndex();
	double getWeight();
	boolean isForeColorIndex();
	boolean isVisible();
	/**
	 * The group the format's palette and locale come from.
	 */
	Group getGroup();
	/**
	 * False while the format belongs to a read-only selection.
	 */
	boolean isEditable();
	/**
	 * True while the selected shapes disagree on the property.
	 */
	boolean isUndefined(FormatBase.EProperty property);

	/**
	 * True when the arrowhead style of the given end is set to something other than none.
	 */
	boolean isUsed(Property arrowheadStyleProperty);

	/**
	 * The begin setters apply to the start of the line and the end setters to its other end.
	 */
	void setBeginArrowheadLength(ArrowheadLength length);
	void setBeginArrowheadStyle(ArrowheadStyle style);
	void setBeginArrowheadWidth(ArrowheadWidth width);
	void setEndArrowheadLength(ArrowheadLength length);
	void setEndArrowheadStyle(ArrowheadStyle style);
	void setEndArrowheadWidth(ArrowheadWidth width);
	void setDashStyle(DashStyle dashStyle);
	void setForeColor(int rgb) throws InvalidArgumentException;
	void setForeColorIndex(int index) throws InvalidArgumentException;
	void setVisible(boolean visible);
	void setWeight(double weight) throws InvalidArgumentException;
}
