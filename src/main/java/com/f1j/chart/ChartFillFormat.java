package com.f1j.chart;

import com.quavivan.paint.FillFormatImpl;
import com.quavivan.util.IdentifiedResource;

/**
 * Fill sub-format of a chart series format. Beside the cell-style fill it keeps the invert-if-
 * negative flag, a texture (one of the preset textures or a user picture named by URL), a
 * gradient pattern code and the gradient range of up/down bar sides.
 */
public class ChartFillFormat extends FillFormatImpl implements FillFormat {
	/**
	 * A preset texture; getCode is the fill pattern code the chart model reports for it.
	 */
	public static class Texture extends IdentifiedResource {
		private final short code;

		Texture(int code) {
			// Narrowed to short, so only codes within the short range keep their value.
			this.code = (short) code;
		}

		public short getCode() {
			return code;
		}
	}

	/**
	 * Pattern code reported for a user texture.
	 */
	static final short USER_TEXTURE = 89;

	private boolean invertNegative;
	private boolean textured;
	private boolean gradient;
	private Texture presetTexture;
	private String textureName;
	private short gradientPattern;
	private int rangeStart;
	private int rangeEnd;

	ChartFillFormat(FormatOwner owner) {
		super(owner);
		resetToDefaults();
	}

	public void resetToDefaults() {
		super.resetToDefaults();
		// a chart fill starts automatic: it takes the palette color of its series
		foreColorIndex = 0;
		invertNegative = false;
		clearTexture();
		rangeStart = 0;
		rangeEnd = 1;
	}

	public void init() {
		resetToDefaults();
	}

	/**
	 * Preset texture, user texture and gradient exclude each other: each setter clears all three
	 * before setting its own.
	 */
	private void clearTexture() {
		textured = false;
		gradient = false;
		presetTexture = null;
		textureName = null;
		gradientPattern = 0;
	}

	public boolean isNone() {
		return !isVisible();
	}

	public boolean isAutoColor() {
		return isAuto();
	}

	public int getBgColor() {
		return getBackColorIndex();
	}

	public int getFgColor() {
		return getForeColorIndex();
	}

	public boolean isInvertNegative() {
		return invertNegative;
	}

	/**
	 * Kept apart from the texture state; only resetToDefaults clears it.
	 */
	public void setInvertNegative(boolean invert) {
		invertNegative = invert;
	}

	public boolean isTextured() {
		return textured;
	}

	public boolean isGradient() {
		return gradient;
	}

	public boolean isTextureTypeUser() {
		return textured && presetTexture == null;
	}

	public Texture getPresetTexture() {
		return presetTexture;
	}

	/**
	 * Chooses a preset texture by its pattern code.
	 */
	public void setPresetTexture(short code) {
		clearTexture();
		textured = true;
		presetTexture = new Texture(code);
		// Choosing a texture or gradient shows the fill; setUserTexture(null) leaves visibility as
		// it was.
		setVisible(true);
	}

	public String getTextureName() {
		return textureName;
	}

	/**
	 * Fills with the picture at the URL; a null URL drops the texture.
	 */
	public void setUserTexture(String url) {
		clearTexture();
		if (url != null) {
			textured = true;
			textureName = url;
			setVisible(true);
		}
	}

	public short getGradientPattern() {
		return gradientPattern;
	}

	public void setGradientPattern(short pattern) {
		clearTexture();
		gradient = true;
		gradientPattern = pattern;
		setVisible(true);
	}

	/**
	 * Sets the gradient range as start and end fractions (0 or 1) of the shape.
	 */
	public void setRange(int start, int end) {
		// Stored as given; the default 0 to 1 spans the whole shape.
		rangeStart = start;
		rangeEnd = end;
	}

	public int getRangeStart() {
		return rangeStart;
	}

	public int getRangeEnd() {
		return rangeEnd;
	}

	public boolean isSet() {
		// Only the cell-style properties count: a fill changed only in texture, gradient, range or
		// invert-if-negative reports false here.
		return isPropertyValid(eFillType) || isPropertyValid(eAuto) || isPropertyValid(eForeColor)
			|| isPropertyValid(eBackColor) || isPropertyValid(eVisible);
	}
}
