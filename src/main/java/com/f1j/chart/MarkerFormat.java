package com.f1j.chart;

import com.quavivan.util.FormatBase;
import com.quavivan.util.Group;
import com.quavivan.util.IdentifiedResource;

/**
 * Marker part of a chart format: type (automatic, none or custom), shape style, foreground
 * (border) and background (fill) colors, and size in twips.
 */
public interface MarkerFormat {
	/**
	 * Key of one marker property, used to mark it as set or undefined.
	 */
	public static class Property extends FormatBase.EProperty {
		Property() {
		}
	}

	/**
	 * A marker shape or type; getValue is the code the chart model stores.
	 */
	public static class Code extends IdentifiedResource {
		private final short value;

		Code(int value) {
			this.value = (short) value;
		}

		public short getValue() {
			return value;
		}
	}

	/**
	 * Each key is its own instance and is told apart by identity.
	 */
	Property eStyle = new Property();
	Property eForeColor = new Property();
	Property eBackColor = new Property();
	Property eSize = new Property();
	Property eType = new Property();

	// Shapes; the value is the marker style code (0 is no marker).
	Code eMarkerNone = new Code(0);
	Code eMarkerSquare = new Code(1);
	Code eMarkerDiamond = new Code(2);
	Code eMarkerTriangle = new Code(3);
	Code eMarkerX = new Code(4);
	Code eMarkerStar = new Code(5);
	Code eMarkerDowJonesClose = new Code(6);
	Code eMarkerStdDeviation = new Code(7);
	Code eMarkerCircle = new Code(8);
	Code eMarkerPlus = new Code(9);
	Code eMarkerDownTriangle = new Code(10);
	Code eMarkerDowJonesOpen = new Code(11);

	// Marker types.
	Code eTypeAuto = new Code(0);
	Code eTypeNone = new Code(1);
	Code eTypeCustom = new Code(2);

	int getAutoColorIndex();

	int getForeColor();

	int getForeColorIndex();

	boolean isForeColorIndex();

	/**
	 * Border and fill colors can each be none, apart from the marker type.
	 */
	boolean isForeColorNone();

	void setForeColor(int rgb);

	void setForeColorIndex(int index);

	void setForeColorNone();

	int getBackColor();

	int getBackColorIndex();

	boolean isBackColorIndex();

	boolean isBackColorNone();

	void setBackColor(int rgb);

	void setBackColorIndex(int index);

	void setBackColorNone();

	Code getStyle();

	/**
	 * Takes a shape constant. getStyleCode returns the code stored for it.
	 */
	void setStyle(IdentifiedResource style);

	/**
	 * The shape constant with the given style code.
	 */
	Code getEStyle(short code);

	short getStyleCode();

	void setStyleCode(short code);

	int getSizeTwips();

	void setSizeTwips(int twips);

	int getSizePoints();

	void setSizePoints(int points);

	IdentifiedResource getType();

	void setType(IdentifiedResource type);

	boolean isAuto();

	boolean isNone();

	void setAuto();

	void setNone();

	void setCustom();

	boolean isSet();

	/**
	 * Takes one of the keys above, to test whether that single property is left undefined.
	 */
	boolean isUndefined(FormatBase.EProperty property);

	void setUndefined(FormatBase.EProperty property);

	Group getGroup();
}
