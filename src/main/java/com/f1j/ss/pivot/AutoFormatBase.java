/*
 * Builds PivotStyle objects for pivot auto-formats from a few settings. The constructors capture
 * the context's range plus bold, italic and tone values, which only the getters read. Static
 * border helpers write edge style and colour codes into a PivotFormat and mark them defined. Every
 * create overload funnels into buildStyle. The style getters build their style on the first call
 * and cache it, so later calls return the same object.
 */
package com.f1j.ss.pivot;

import com.quavivan.paint.AlignFormat.Orientation;
import com.quavivan.paint.AlignFormat;
import com.quavivan.paint.BorderSpec;
import com.f1j.ss.pivot.autoformats.BorderEdge;
import com.f1j.ss.pivot.autoformats.CellStyleKey;
import com.f1j.ss.pivot.autoformats.FillKind;
import com.f1j.ss.pivot.autoformats.LineKind;
import com.f1j.ss.pivot.autoformats.RangeKind;
import com.f1j.ss.pivot.autoformats.ShadeLevel;
import com.f1j.ss.pivot.autoformats.Tone;

public abstract class AutoFormatBase extends PivotAutoFormat {
	/**
	 * Taken from the context once at construction; every style built here is created against it.
	 */
	private final PivotRange2 sheet;
	private final boolean bold;
	private final boolean italic;
	private final Tone tone;
	/**
	 * This field and the seven below start null and are filled by the matching getter on its first
	 * call.
	 */
	private PivotStyle defaultStyle;
	private PivotStyle headerStyle;
	private PivotStyle totalStyle;
	private PivotStyle blankStyle;
	private PivotStyle defaultBoldStyle;
	private PivotStyle headerBoldStyle;
	private PivotStyle totalBoldStyle;
	private PivotStyle accentStyle;

	/**
	 * The other two constructors chain into this one, defaulting bold and italic to false and tone
	 * to MID_TONE.
	 */
	protected AutoFormatBase(PivotContext pivot, boolean bold, boolean italic, Tone tone) {
		this.sheet = pivot.getRange();
		this.bold = bold;
		this.italic = italic;
		this.tone = tone;
	}

	protected AutoFormatBase(PivotContext pivot, Tone tone) {
		this(pivot, false, false, tone);
	}

	protected AutoFormatBase(PivotContext pivot) {
		this(pivot, Tone.MID_TONE);
	}

	public final PivotRange2 getSheet() {
		return this.sheet;
	}

	public boolean isBold() {
		return this.bold;
	}

	public boolean isItalic() {
		return this.italic;
	}

	public Tone getFormat() {
		return this.tone;
	}

	/**
	 * Sets the general border flag and the top-edge flag, then writes the BorderEdge.codeOf style
	 * code and the key's colour code into the fields of the BorderSpec from getBorder; the left,
	 * right and bottom helpers repeat this for their own edge.
	 */
	protected static void setTopBorder(PivotFormat style, BorderEdge edge, CellStyleKey key) {
		style.setBorderDefined(true);
		style.setTopBorderDefined(true);
		BorderSpec border = style.getBorder();
		border.topStyle = BorderEdge.codeOf(edge);
		border.topColor = key.code();
	}

	protected static void setLeftBorder(PivotFormat style, BorderEdge edge, CellStyleKey key) {
		style.setBorderDefined(true);
		style.setLeftBorderDefined(true);
		BorderSpec border = style.getBorder();
		border.leftStyle = BorderEdge.codeOf(edge);
		border.leftColor = key.code();
	}

	protected static void setRightBorder(PivotFormat style, BorderEdge edge, CellStyleKey key) {
		style.setBorderDefined(true);
		style.setRightBorderDefined(true);
		BorderSpec border = style.getBorder();
		border.rightStyle = BorderEdge.codeOf(edge);
		border.rightColor = key.code();
	}

	protected static void setBottomBorder(PivotFormat style, BorderEdge edge, CellStyleKey key) {
		style.setBorderDefined(true);
		style.setBottomBorderDefined(true);
		BorderSpec border = style.getBorder();
		border.bottomStyle = BorderEdge.codeOf(edge);
		border.bottomColor = key.code();
	}

	/**
	 * Unlike the edge helpers, inside borders are written through setters on the style rather than
	 * through BorderSpec fields.
	 */
	protected static void setInsideBorder(PivotFormat style, BorderEdge edge, CellStyleKey key) {
		style.setBorderDefined(true);
		style.setInsideBorderDefined(true);
		style.setInsideBorderStyle(BorderEdge.codeOf(edge));
		style.setInsideBorderColor(key.code());
	}

	/** The four outer edges at once. */
	protected static void setOuterBorder(PivotFormat style, BorderEdge edge, CellStyleKey key) {
		setTopBorder(style, edge, key);
		setLeftBorder(style, edge, key);
		setRightBorder(style, edge, key);
		setBottomBorder(style, edge, key);
	}

	/** The left and right edges. */
	protected static void setSideBorder(PivotFormat style, BorderEdge edge, CellStyleKey key) {
		setLeftBorder(style, edge, key);
		setRightBorder(style, edge, key);
	}

	/**
	 * Each optional part is applied only when its argument differs from its default marker, along
	 * with the matching defined flags, so parts left at their defaults stay undefined in the
	 * result.
	 */
	private PivotStyle buildStyle(ShadeLevel shade, boolean bold, boolean italic, LineKind line, FillKind fill, RangeKind range, Orientation orientation) {
		PivotStyle style = new PivotStyle(this.sheet);
		// Only a null shade leaves the font colour undefined; ShadeLevel.NONE still sets one, so
		// createPlainStyle defines a font colour.
		if(shade != null) {
			style.setFontDefined(true);
			style.setFontColorDefined(true);
			style.setFontColor(ShadeLevel.valueOf(shade));
		}

		// Both setters run whenever either flag is true, so a bold-only style also defines italic
		// as false.
		if(bold || italic) {
			style.setFontDefined(true);
			style.setFontStyleDefined(true);
			style.setBold(bold);
			style.setItalic(italic);
		}

		if(line != LineKind.LINE_0) {
			style.setLineKindDefined(true);
			style.setLineKind(line.code());
		}

		// FILL_1 leaves fill undefined; any other value sets fill pattern 1 and the fill's colour
		// code.
		if(fill != FillKind.FILL_1) {
			style.setFillDefined(true);
			style.setFillPattern((byte)1);
			style.setFillColorDefined(true);
			style.setFillColor(fill.code());
		}

		// The range kind's code becomes the horizontal alignment; RangeKind.NONE leaves alignment
		// undefined.
		if(range != RangeKind.NONE) {
			style.setAlignmentDefined(true);
			style.setHorizontalAlignmentDefined(true);
			style.setHorizontalAlignment((int)range.code());
		}

		// Alignment-defined is set here too, so an orientation alone marks alignment defined even
		// when range is NONE.
		if(orientation != AlignFormat.eOrientationNone) {
			style.setAlignmentDefined(true);
			style.setOrientationDefined(true);
			style.setOrientation(orientation.getCode());
		}

		return style;
	}

	/**
	 * The create, createBold and createItalic families differ only in the bold and italic values
	 * passed to buildStyle; shorter overloads supply LINE_0, FILL_1, RangeKind.NONE,
	 * eOrientationNone and ShadeLevel.NONE.
	 */
	protected final PivotStyle createStyle(ShadeLevel shade, LineKind line, FillKind fill, RangeKind range, Orientation orientation) {
		return this.buildStyle(shade, false, false, line, fill, range, orientation);
	}

	protected final PivotStyle createStyle(ShadeLevel shade, LineKind line, FillKind fill, RangeKind range) {
		return this.createStyle(shade, line, fill, range, AlignFormat.eOrientationNone);
	}

	protected final PivotStyle createStyle(ShadeLevel shade, RangeKind range) {
		return this.createStyle(shade, LineKind.LINE_0, FillKind.FILL_1, range);
	}

	protected final PivotStyle createStyle(ShadeLevel shade) {
		return this.createStyle(shade, RangeKind.NONE);
	}

	protected final PivotStyle createPlainStyle() {
		return this.createStyle(ShadeLevel.NONE);
	}

	protected final PivotStyle createBoldStyle(ShadeLevel shade, LineKind line, FillKind fill, RangeKind range, Orientation orientation) {
		return this.buildStyle(shade, true, false, line, fill, range, orientation);
	}

	protected final PivotStyle createBoldStyle(ShadeLevel shade, LineKind line, FillKind fill, RangeKind range) {
		return this.createBoldStyle(shade, line, fill, range, AlignFormat.eOrientationNone);
	}

	protected final PivotStyle createBoldStyle(ShadeLevel shade, RangeKind range, Orientation orientation) {
		return this.createBoldStyle(shade, LineKind.LINE_0, FillKind.FILL_1, range, orientation);
	}

	protected final PivotStyle createBoldStyle(ShadeLevel shade, RangeKind range) {
		return this.createBoldStyle(shade, range, AlignFormat.eOrientationNone);
	}

	protected final PivotStyle createBoldStyle(ShadeLevel shade) {
		return this.createBoldStyle(shade, RangeKind.NONE);
	}

	protected final PivotStyle createBoldStyle() {
		return this.createBoldStyle(ShadeLevel.NONE);
	}

	protected final PivotStyle createItalicStyle(ShadeLevel shade, LineKind line, FillKind fill, RangeKind range, Orientation orientation) {
		return this.buildStyle(shade, false, true, line, fill, range, orientation);
	}

	protected final PivotStyle createItalicStyle(ShadeLevel shade, LineKind line, FillKind fill, RangeKind range) {
		return this.createItalicStyle(shade, line, fill, range, AlignFormat.eOrientationNone);
	}

	protected final PivotStyle createItalicStyle(ShadeLevel shade, RangeKind range) {
		return this.createItalicStyle(shade, LineKind.LINE_0, FillKind.FILL_1, range);
	}

	protected final PivotStyle createItalicStyle(ShadeLevel shade) {
		return this.createItalicStyle(shade, RangeKind.NONE);
	}

	protected final PivotStyle createItalicStyle() {
		return this.createItalicStyle(ShadeLevel.NONE);
	}

	/**
	 * The getters are overridable, so a subclass can supply its own style instead of the cached
	 * one.
	 */
	protected PivotStyle getDefaultStyle() {
		if(this.defaultStyle == null) {
			this.defaultStyle = this.createStyle(ShadeLevel.NONE);
		}

		return this.defaultStyle;
	}

	/**
	 * Plain font with RangeKind.SUBTOTAL alignment.
	 */
	protected PivotStyle getHeaderStyle() {
		if(this.headerStyle == null) {
			this.headerStyle = this.createStyle(ShadeLevel.NONE, RangeKind.SUBTOTAL);
		}

		return this.headerStyle;
	}

	protected PivotStyle getTotalStyle() {
		if(this.totalStyle == null) {
			this.totalStyle = this.createStyle(ShadeLevel.NONE, RangeKind.HEADER);
		}

		return this.totalStyle;
	}

	/**
	 * Passes a null shade, so unlike the other cached styles it defines no font colour, only GRAND
	 * alignment.
	 */
	protected PivotStyle getBlankStyle() {
		if(this.blankStyle == null) {
			this.blankStyle = this.createStyle((ShadeLevel)null, RangeKind.GRAND);
		}

		return this.blankStyle;
	}

	/**
	 * The bold getters mirror the plain ones; the accent style takes GRAND alignment like the
	 * blank style but keeps a NONE shade.
	 */
	protected PivotStyle getDefaultBoldStyle() {
		if(this.defaultBoldStyle == null) {
			this.defaultBoldStyle = this.createBoldStyle(ShadeLevel.NONE);
		}

		return this.defaultBoldStyle;
	}

	protected PivotStyle getHeaderBoldStyle() {
		if(this.headerBoldStyle == null) {
			this.headerBoldStyle = this.createBoldStyle(ShadeLevel.NONE, RangeKind.SUBTOTAL);
		}

		return this.headerBoldStyle;
	}

	protected PivotStyle getTotalBoldStyle() {
		if(this.totalBoldStyle == null) {
			this.totalBoldStyle = this.createBoldStyle(ShadeLevel.NONE, RangeKind.HEADER);
		}

		return this.totalBoldStyle;
	}

	protected PivotStyle getAccentStyle() {
		if(this.accentStyle == null) {
			this.accentStyle = this.createBoldStyle(ShadeLevel.NONE, RangeKind.GRAND);
		}

		return this.accentStyle;
	}
}
