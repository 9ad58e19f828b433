package com.f1j.chart;

import com.quavivan.util.FormatBase;
import com.quavivan.util.Group;

/**
 * Data label part of a chart format. The type is a set of flags: 1 series name, 2 category name,
 * 4 value, 8 percent, 16 bubble size; the separator joins the parts.
 */
public interface DataLabelFormat {
	/**
	 * Key of one data label property, used to mark it as set or undefined.
	 */
	public static class Property extends FormatBase.EProperty {
		Property() {
		}
	}

	/**
	 * A label position; getCode is the position code of the chart model.
	 */
	public static class Position {
		private final short code;

		Position(int code) {
			// The code is kept as a short, so an int outside short range keeps only its low 16
			// bits.
			this.code = (short) code;
		}

		public short getCode() {
			return code;
		}
	}

	/**
	 * The flags combine by OR: 4 | 8 = 12 shows value and percent.
	 */
	int TYPE_SERIES_NAME = 1;
	int TYPE_CATEGORY_NAME = 2;
	int TYPE_VALUE = 4;
	int TYPE_PERCENT = 8;
	int TYPE_BUBBLE_SIZE = 16;

	/**
	 * Each key is one instance shared by every data label format.
	 */
	Property eType = new Property();
	Property ePosition = new Property();
	Property eSeparator = new Property();

	int getType();

	void setType(int flags);

	String getSeparator();

	void setSeparator(String separator);

	Position getPosition();

	void setPositionCode(short code) throws com.quavivan.util.InvalidArgumentException;

	boolean isSet();

	boolean isUndefined(FormatBase.EProperty property);

	void setUndefined(FormatBase.EProperty property);

	Group getGroup();
}
