package com.f1j.chart;

import com.quavivan.util.F1Exception;
import com.quavivan.util.IdentifiedResource;

/**
 * The frame format of a chart part (series, point, plot area, wall, legend, title): border line,
 * fill and pattern of AreaFormat, plus the fill as the dialogs see it, whether the user defined
 * the format, and the chart it belongs to. It is read from and written to the ChartSeriesFormat
 * the format dialogs work on.
 */
public class ChartSeriesFormat2 extends AreaFormat {
	public ChartContext2 context;
	public FormatAttributes attributes = new FormatAttributes();
	public ChartFillFormat fill;
	/**
	 * The area of a frame is the frame format itself.
	 */
	public final AreaFormat area = this;
	private boolean autoFormat = true;

	public ChartSeriesFormat2(ChartContext2 context) {
		this.context = context;
		// The fill is the fill format of a dialog format made for this context; only that fill
		// object is kept.
		this.fill = new ChartSeriesFormat(context).fillFormat;
	}

	public void copyFrom(ChartSeriesFormat2 other) {
		super.copyFrom(other);
		this.attributes.copyFrom(other.attributes);
		this.autoFormat = other.autoFormat;
		// Values are copied into this frame's own fill, so two frames never share one fill object.
		this.fill.setPatternWithColors(other.fill.getPattern(), other.fill.getForeColorIndex(), other.fill.getBackColorIndex());
		this.fill.setAuto(other.fill.isAuto());
	}

	/**
	 * A format is the default when neither its line nor its fill was set by the user; with
	 * ignoreDefined, a format marked as user-defined still counts as default when nothing is set.
	 */
	public boolean isDefault(boolean ignoreDefined) {
		if (!ignoreDefined && this.attributes.isDefined()) {
			return false;
		}
		return this.line.isAuto() && this.pattern.isAuto() && this.fill.isAuto();
	}

	public void setAutoFormat(boolean auto) {
		this.autoFormat = auto;
		// Turning automatic off keeps the current line and fill; turning it on clears them and the
		// user-defined mark.
		if (auto) {
			this.line.clearSetting();
			this.pattern.auto = true;
			this.fill.setAuto(true);
			this.attributes.setDefined(false);
		}
	}

	/**
	 * Bars drawn in a plot area of this format are shaded when its fill is a gradient: the
	 * gradient pattern, 0 for plain bars.
	 */
	public short getBarShape() {
		return this.fill.isGradient() ? this.fill.getGradientPattern() : 0;
	}

	public boolean isAutoFormat() {
		return this.autoFormat;
	}

	/**
	 * Takes the line and fill the dialog set in format.
	 */
	public void readFormat(ChartSeriesFormat format) {
		this.line.set(format.getLineStyle(), format.getLineColorIndex(), format.getLineWeight(), format.isLineAuto());
		this.line.setShadow(format.isFillShadow());
		this.fill.setPatternWithColors(format.fillFormat.getPattern(), format.fillFormat.getForeColorIndex(), format.fillFormat.getBackColorIndex());
		// Fill and pattern both follow the dialog's pattern-automatic flag. Afterwards
		// isDefault(false) is false, because the format is marked defined.
		this.fill.setAuto(format.isPatternAuto());
		this.pattern.auto = format.isPatternAuto();
		this.autoFormat = false;
		this.attributes.setDefined(true);
	}

	/**
	 * Writes the line and fill into format for a dialog. An automatic fill shows the palette color
	 * fillColor, an automatic line lineColor; a hidden series shows hiddenColor for both.
	 * patternIndex is the automatic fill pattern of the series.
	 */
	public void writeSeriesFormat(ChartSeriesFormat format, int fillColor, int lineColor, int hiddenColor, int patternIndex) {
		// A hiddenColor of 0 or less means the series is shown. The zeros getFormat passes give
		// palette index 0 for automatic colors.
		boolean hidden = hiddenColor > 0;
		int autoFill = hidden ? hiddenColor : fillColor;
		int autoLine = hidden ? hiddenColor : lineColor;
		format.setLineAuto(this.line.isAuto());
		format.setLineColorIndex(this.line.isAuto() ? autoLine : this.line.getColor());
		format.lineFormat.setStyleCode((short) this.line.getStyle());
		// The line type is read before the weight is set and put back after, so the type survives
		// setting the weight.
		IdentifiedResource type = format.lineFormat.getType();
		format.lineFormat.setWeightTwips(this.line.getWeight());
		format.lineFormat.setType(type);
		format.setFillShadow(this.line.hasShadow());
		if (this.fill.isAuto()) {
			format.fillFormat.setPatternWithColors(this.fill.getPattern(), autoFill, autoFill);
		} else {
			format.fillFormat.setPatternWithColors(this.fill.getPattern(), this.fill.getForeColorIndex(), this.fill.getBackColorIndex());
		}
		// The pattern range is the single automatic pattern index of the series.
		format.fillFormat.setRange(patternIndex, patternIndex);
		format.setPatternAuto(this.fill.isAuto());
	}

	/**
	 * The frame's format for a dialog.
	 */
	public Format getFormat() {
		ChartSeriesFormat fmt = new ChartSeriesFormat(this.context);
		writeSeriesFormat(fmt, 0, 0, 0, 0);
		return fmt;
	}

	public void setFormat(Format format) throws F1Exception {
		ChartSeriesFormat fmt = (ChartSeriesFormat) format;
		// The dialog's values are turned into indexes before they are read.
		fmt.values2Indexes();
		readFormat(fmt);
		this.context.markChanged(false);
	}

	public void resetFormat() {
		setAutoFormat(true);
		clearOwnerFlag();
	}

	/**
	 * Tells the owner that the format changed; parts without an owner to tell do nothing.
	 */
	void clearOwnerFlag() {
	}

	void paintSelf(ChartSeriesFormat format) {
		writeSeriesFormat(format, 0, 0, 0, 0);
	}
}
