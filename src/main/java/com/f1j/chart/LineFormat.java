package com.f1j.chart;

import com.quavivan.util.FormatBase;
import com.quavivan.util.Group;
import com.quavivan.util.IdentifiedResource;

/**
 * Line part of a chart format: type (automatic, none or custom), color, dash style, weight and
 * shadow. Styles and weights are shared constants compared by identity.
 */
public interface LineFormat {
	/**
	 * Key of one line property, used to mark it as set or undefined.
	 */
	public static class Property extends FormatBase.EProperty {
		Property() {
		}
	}

	/**
	 * A named value of the line format (style, weight or type); getValue is the code the chart
	 * model stores.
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
	Property eColor = new Property();
	Property eWeight = new Property();
	Property eType = new Property();
	Property eShadow = new Property();

	// Dash styles; the value is the chart line style code (255 is no line).
	Code eLineSolid = new Code(1);
	Code eLineDash = new Code(6);
	Code eLineDot = new Code(3);
	Code eLineDashDot = new Code(7);
	Code eLineDashDotDot = new Code(8);
	Code eLineNone = new Code(255);

	// Weights; the value is the line width in twips.
	Code eHairline = new Code(1);
	Code eNarrow = new Code(15);
	Code eMedium = new Code(40);
	Code eWide = new Code(60);

	// Line types.
	Code eTypeAuto = new Code(0);
	Code eTypeNone = new Code(1);
	Code eTypeCustom = new Code(2);

	int getAutoColorIndex();

	int getColor();

	int getColorIndex();

	/**
	 * True when the color is stored as a palette index rather than as ARGB.
	 */
	boolean isColorIndex();

	void setColor(int color);

	void setColorIndex(int index);

	Code getStyle();

	void setStyle(IdentifiedResource style);

	short getStyleCode();

	void setStyleCode(short code);

	Code getWeight();

	void setWeight(IdentifiedResource weight);

	int getWeightTwips();

	void setWeightTwips(int twips);

	IdentifiedResource getType();

	void setType(IdentifiedResource type);

	boolean isAuto();

	boolean isNone();

	void setAuto();

	void setNone();

	void setCustom();

	boolean isShadow();

	void setShadow(boolean shadow);

	boolean isSet();

	boolean isUndefined(FormatBase.EProperty property);

	void setUndefined(FormatBase.EProperty property);

	Group getGroup();
}
