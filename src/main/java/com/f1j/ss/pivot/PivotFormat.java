/*
 * Holds one cell style of a pivot auto-format as plain values plus a bit mask of which parts count
 * as defined. Value setters never touch the mask, so a caller sets a value and its defined flag
 * separately; the edge setters and Borders.set mark their parts defined themselves. The four edge
 * setters keep an on/off edge mask and a weight, and rewrite the four edge styles of the border
 * spec from them on every call.
 */
package com.f1j.ss.pivot;

import com.quavivan.paint.BorderSpec;

/**
 * A cell format of a pivot auto-format (PivotStyle is the name most formats use): font colour (a shade), bold/italic, line kind, fill,
 * horizontal alignment, orientation and borders, each with a flag telling whether the style
 * defines it. A style defines nothing until a setter of AutoFormatBase marks a part defined, so
 * styles of several rules can be laid over one another.
 */
public class PivotFormat {
	private final PivotRange2 pivot;
	/**
	 * Handed out live by getBorder, not copied, and written by Borders.set and by the edge
	 * setters.
	 */
	private final BorderSpec border = new BorderSpec();
	/**
	 * Bit mask of the DEF_ flags below; zero means the style defines nothing, as isAnythingDefined
	 * reports.
	 */
	private int defined;

	private static final int DEF_FONT = 1 << 0;
	private static final int DEF_FONT_COLOR = 1 << 1;
	private static final int DEF_FONT_STYLE = 1 << 2;
	private static final int DEF_LINE_KIND = 1 << 3;
	private static final int DEF_FILL = 1 << 4;
	private static final int DEF_FILL_COLOR = 1 << 5;
	private static final int DEF_ALIGNMENT = 1 << 6;
	private static final int DEF_HORIZONTAL_ALIGNMENT = 1 << 7;
	private static final int DEF_ORIENTATION = 1 << 8;
	private static final int DEF_BORDER = 1 << 9;
	private static final int DEF_TOP_BORDER = 1 << 10;
	private static final int DEF_LEFT_BORDER = 1 << 11;
	private static final int DEF_RIGHT_BORDER = 1 << 12;
	private static final int DEF_BOTTOM_BORDER = 1 << 13;
	private static final int DEF_INSIDE_BORDER = 1 << 14;

	/**
	 * The values below are stored apart from the flags, and setting one does not mark it defined.
	 */
	private double fontColor;
	private boolean bold;
	private boolean italic;
	private short lineKind;
	private byte fillPattern;
	private byte fillColor;
	private int horizontalAlignment;
	private short orientation;
	private byte insideBorderStyle;
	private byte insideBorderColor;

	public PivotFormat(PivotRange2 pivot) {
		this.pivot = pivot;
	}

	/** The pivot range the style belongs to. */
	public PivotRange2 getPivot() {
		return pivot;
	}

	/** The borders; the parts whose flag is set are defined. */
	public BorderSpec getBorder() {
		return border;
	}

	/**
	 * Sets or clears one bit and keeps the others: with defined 0b101, clearing DEF_FONT_STYLE (4)
	 * leaves 0b001. Clearing a flag leaves the stored value as it was.
	 */
	private void setDefined(int flag, boolean on) {
		defined = on ? defined | flag : defined & ~flag;
	}

	/** Whether the style defines anything. */
	public boolean isAnythingDefined() {
		return defined != 0;
	}

	public void setFontDefined(boolean defined) {
		setDefined(DEF_FONT, defined);
	}

	public boolean isFontDefined() {
		return (defined & DEF_FONT) != 0;
	}

	public void setFontColorDefined(boolean defined) {
		setDefined(DEF_FONT_COLOR, defined);
	}

	public boolean isFontColorDefined() {
		return (defined & DEF_FONT_COLOR) != 0;
	}

	public void setFontStyleDefined(boolean defined) {
		setDefined(DEF_FONT_STYLE, defined);
	}

	public boolean isFontStyleDefined() {
		return (defined & DEF_FONT_STYLE) != 0;
	}

	public void setLineKindDefined(boolean defined) {
		setDefined(DEF_LINE_KIND, defined);
	}

	public boolean isLineKindDefined() {
		return (defined & DEF_LINE_KIND) != 0;
	}

	public void setFillDefined(boolean defined) {
		setDefined(DEF_FILL, defined);
	}

	public boolean isFillDefined() {
		return (defined & DEF_FILL) != 0;
	}

	public void setFillColorDefined(boolean defined) {
		setDefined(DEF_FILL_COLOR, defined);
	}

	public boolean isFillColorDefined() {
		return (defined & DEF_FILL_COLOR) != 0;
	}

	public void setAlignmentDefined(boolean defined) {
		setDefined(DEF_ALIGNMENT, defined);
	}

	public boolean isAlignmentDefined() {
		return (defined & DEF_ALIGNMENT) != 0;
	}

	public void setHorizontalAlignmentDefined(boolean defined) {
		setDefined(DEF_HORIZONTAL_ALIGNMENT, defined);
	}

	public boolean isHorizontalAlignmentDefined() {
		return (defined & DEF_HORIZONTAL_ALIGNMENT) != 0;
	}

	public void setOrientationDefined(boolean defined) {
		setDefined(DEF_ORIENTATION, defined);
	}

	public boolean isOrientationDefined() {
		return (defined & DEF_ORIENTATION) != 0;
	}

	public void setBorderDefined(boolean defined) {
		setDefined(DEF_BORDER, defined);
	}

	public boolean isBorderDefined() {
		return (defined & DEF_BORDER) != 0;
	}

	public void setTopBorderDefined(boolean defined) {
		setDefined(DEF_TOP_BORDER, defined);
	}

	public boolean isTopBorderDefined() {
		return (defined & DEF_TOP_BORDER) != 0;
	}

	public void setLeftBorderDefined(boolean defined) {
		setDefined(DEF_LEFT_BORDER, defined);
	}

	public boolean isLeftBorderDefined() {
		return (defined & DEF_LEFT_BORDER) != 0;
	}

	public void setRightBorderDefined(boolean defined) {
		setDefined(DEF_RIGHT_BORDER, defined);
	}

	public boolean isRightBorderDefined() {
		return (defined & DEF_RIGHT_BORDER) != 0;
	}

	public void setBottomBorderDefined(boolean defined) {
		setDefined(DEF_BOTTOM_BORDER, defined);
	}

	public boolean isBottomBorderDefined() {
		return (defined & DEF_BOTTOM_BORDER) != 0;
	}

	public void setInsideBorderDefined(boolean defined) {
		setDefined(DEF_INSIDE_BORDER, defined);
	}

	public boolean isInsideBorderDefined() {
		return (defined & DEF_INSIDE_BORDER) != 0;
	}

	public void setFontColor(double fontColor) {
		this.fontColor = fontColor;
	}

	public double getFontColor() {
		return fontColor;
	}

	public void setBold(boolean bold) {
		this.bold = bold;
	}

	public boolean isBold() {
		return bold;
	}

	public void setItalic(boolean italic) {
		this.italic = italic;
	}

	public boolean isItalic() {
		return italic;
	}

	public void setLineKind(short lineKind) {
		this.lineKind = lineKind;
	}

	public short getLineKind() {
		return lineKind;
	}

	public void setFillPattern(byte fillPattern) {
		this.fillPattern = fillPattern;
	}

	public byte getFillPattern() {
		return fillPattern;
	}

	public void setFillColor(byte fillColor) {
		this.fillColor = fillColor;
	}

	public byte getFillColor() {
		return fillColor;
	}

	public void setHorizontalAlignment(int horizontalAlignment) {
		this.horizontalAlignment = horizontalAlignment;
	}

	public int getHorizontalAlignment() {
		return horizontalAlignment;
	}

	public void setOrientation(short orientation) {
		this.orientation = orientation;
	}

	public short getOrientation() {
		return orientation;
	}

	public void setInsideBorderStyle(byte insideBorderStyle) {
		this.insideBorderStyle = insideBorderStyle;
	}

	public byte getInsideBorderStyle() {
		return insideBorderStyle;
	}

	public void setInsideBorderColor(byte insideBorderColor) {
		this.insideBorderColor = insideBorderColor;
	}

	public byte getInsideBorderColor() {
		return insideBorderColor;
	}


	private boolean isDefault;
	/**
	 * Line style for edges that are on; it starts at 1 and is cast to a byte when applied, so 300
	 * would become 44.
	 */
	private int borderWeight = 1;
	/**
	 * On/off mask of the EDGE_ bits, separate from the defined mask; an edge turned off still
	 * counts as defined.
	 */
	private int borderEdges;

	private static final int EDGE_TOP = 1, EDGE_LEFT = 2, EDGE_RIGHT = 4, EDGE_BOTTOM = 8;

	/** Marks the format as the pivot's default format (the one its plain cells get). */
	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}

	public boolean isDefault() {
		return isDefault;
	}

	/** The four edges and the diagonal at once: styles first, then colours, then the diagonals. */
	public Borders getBorders() {
		// Each call makes a new Borders, but every one writes the same border spec of this format.
		return new Borders();
	}

	public class Borders {
		/**
		 * Writes styles and colours straight into the spec and marks the border and its four edges
		 * defined, leaving the inside border flag as it was. The edge mask is not updated, so a
		 * later edge or weight call rewrites all four edge styles from the mask: after set with
		 * leftStyle 2, setTopBorder(true) with the left edge off makes the left style NONE.
		 */
		public void set(int leftStyle, int rightStyle, int topStyle, int bottomStyle, int diagStyle, int leftColor, int rightColor, int topColor, int bottomColor, int diagColor, boolean diagUp, boolean diagDown) {
			border.leftStyle = (byte)leftStyle;
			border.rightStyle = (byte)rightStyle;
			border.topStyle = (byte)topStyle;
			border.bottomStyle = (byte)bottomStyle;
			border.diagStyle = (byte)diagStyle;
			border.leftColor = (byte)leftColor;
			border.rightColor = (byte)rightColor;
			border.topColor = (byte)topColor;
			border.bottomColor = (byte)bottomColor;
			border.diagColor = (byte)diagColor;
			border.diagUp = diagUp;
			border.diagDown = diagDown;
			defined |= DEF_BORDER | DEF_TOP_BORDER | DEF_LEFT_BORDER | DEF_RIGHT_BORDER | DEF_BOTTOM_BORDER;
		}
	}

	/** Turns an edge on (in the current weight) or off; each call defines that edge. */
	public void setTopBorder(boolean on) {
		setEdge(EDGE_TOP, on);
	}

	public void setLeftBorder(boolean on) {
		setEdge(EDGE_LEFT, on);
	}

	public void setRightBorder(boolean on) {
		setEdge(EDGE_RIGHT, on);
	}

	public void setBottomBorder(boolean on) {
		setEdge(EDGE_BOTTOM, on);
	}

	/** The line style of the edges turned on; edges turned on before or after take it. */
	public void setBorderWeight(int weight) {
		borderWeight = weight;
		// Applies at once, so edges already on switch to the new weight and edges off stay NONE.
		applyEdges();
	}

	private void setEdge(int edge, boolean on) {
		// With edges 0b0011 (top, left), turning off left gives 0b0001; turning on bottom instead
		// gives 0b1011.
		borderEdges = on ? borderEdges | edge : borderEdges & ~edge;
		setBorderDefined(true);
		// Any edge value besides top, left and right falls to the bottom flag; the four setters
		// pass only the EDGE_ constants.
		if(edge == EDGE_TOP) setTopBorderDefined(true);
		else if(edge == EDGE_LEFT) setLeftBorderDefined(true);
		else if(edge == EDGE_RIGHT) setRightBorderDefined(true);
		else setBottomBorderDefined(true);
		// Rewrites the styles after the mask changes so the four edge styles match the new mask
		// and current weight.
		applyEdges();
	}

	private void applyEdges() {
		byte weight = (byte)borderWeight;
		// An edge whose bit is clear gets BorderSpec.NONE; diagonal and inside border fields and
		// all colours are not touched here.
		border.topStyle = (borderEdges & EDGE_TOP) != 0 ? weight : BorderSpec.NONE;
		border.leftStyle = (borderEdges & EDGE_LEFT) != 0 ? weight : BorderSpec.NONE;
		border.rightStyle = (borderEdges & EDGE_RIGHT) != 0 ? weight : BorderSpec.NONE;
		border.bottomStyle = (borderEdges & EDGE_BOTTOM) != 0 ? weight : BorderSpec.NONE;
	}
}
