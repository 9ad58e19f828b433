package com.f1j.chart;

import com.quavivan.paint.CellFormat2;
import com.quavivan.paint.TextFont;
import com.quavivan.util.F1Exception;
import com.quavivan.util.FormatSections;
import com.quavivan.util.Group;
import com.quavivan.util.Locale;
import com.quavivan.util.SortedArray;

/**
 * The format of a chart part that shows text (chart area, titles, axis labels, data labels,
 * legend): the frame of ChartSeriesFormat2 plus the font and its color, the alignment, the number
 * format (its index in the chart's number formats, or linked to the source cells), the minimum
 * font size and whether the part is placed automatically. A part without a font of its own uses
 * the font of the chart's default text.
 */
public class SeriesOptions extends ChartSeriesFormat2 {
	public CellFormat2 alignment = new CellFormat2();
	public boolean autoNumberFormat = true;
	public int numberFormat;
	public FormatSections format;
	public boolean linked = true;
	public boolean autoPlaced = true;
	public int minSize = -1;
	private TextFont font;
	private int fontColor;
	private boolean customLayout;
	private boolean formatted;
	private boolean layoutValid;

	SeriesOptions(ChartContext2 context) {
		super(context);
	}

	/**
	 * The part's own font, else the default text font of the chart, else a default font of the
	 * group.
	 */
	public TextFont getFont() {
		if (this.font != null) {
			return this.font;
		}
		// The chart's default text is itself a SeriesOptions. When this part is that default text,
		// its missing font falls through to the group default, not back to itself.
		SeriesOptions chartText = this.context == null ? null : this.context.seriesOptions;
		if (chartText != null && chartText != this && chartText.font != null) {
			return chartText.font;
		}
		// the chart's default face, as a font element without face reads back
		Group group = this.context == null ? null : this.context.getGroup();
		// A new font object is made on every call here. The branches above return the stored font
		// object itself.
		return group == null ? new TextFont() : new TextFont(group, Locale.getDocFontSansSerif(group.getUILocale()), 200, false, false);
	}

	public void setFont(TextFont font) {
		this.font = font;
		invalidateLayout();
	}

	/**
	 * The font that is already used in the chart and equal to font, so equal fonts share one
	 * object; font itself when none is.
	 */
	public TextFont internFont(TextFont font) {
		if (this.context != null) {
			SeriesOptions chartText = this.context.seriesOptions;
			// Only the chart's default text font is compared, so equal fonts of two other parts
			// still stay separate objects.
			if (chartText != null && chartText.font != null && chartText.font.equals(font)) {
				return chartText.font;
			}
		}
		return font;
	}

	public boolean hasOwnFont() {
		return this.font != null;
	}

	/**
	 * Parts take the chart's default font when they have none.
	 */
	public boolean isFontInherited() {
		return true;
	}

	public int getFontColor() {
		return this.fontColor;
	}

	public void setColor(int colorIndex) {
		this.fontColor = colorIndex;
	}

	public boolean hasMinSize() {
		return this.minSize >= 0;
	}

	public boolean hasCustomLayout() {
		return this.customLayout;
	}

	public void setCustomLayout(boolean custom) {
		// A custom layout and automatic placement always exclude each other.
		this.customLayout = custom;
		this.autoPlaced = !custom;
	}

	public boolean isSeriesFormatted() {
		return this.formatted;
	}

	public void setFormatted(boolean formatted) {
		this.formatted = formatted;
	}

	/**
	 * Empty when the frame is empty and the part has no font of its own.
	 */
	public boolean isEmpty(boolean automatic) {
		return super.isEmpty(automatic) && this.font == null;
	}

	public void copyFrom(SeriesOptions other) {
		super.copyFrom(other);
		this.alignment.copyFrom(other.alignment);
		this.autoNumberFormat = other.autoNumberFormat;
		this.numberFormat = other.numberFormat;
		// The number format sections are shared with other, not copied.
		this.format = other.format;
		this.linked = other.linked;
		this.autoPlaced = other.autoPlaced;
		this.minSize = other.minSize;
		// A new font object, so the two parts never hold the same one.
		this.font = other.font == null ? null : new TextFont(other.font);
		this.fontColor = other.fontColor;
		this.customLayout = other.customLayout;
		this.formatted = other.formatted;
		invalidateLayout();
	}

	/**
	 * Takes frame, font and number format from the format a dialog set.
	 */
	public void applyFormat(ChartSeriesFormat fmt) {
		readFormat(fmt);
		if (fmt.fontFormat.isAnyUsed()) {
			// getFont may return this part's own font or the default text's font, so it is copied
			// before the dialog's settings are written into it.
			TextFont newFont = new TextFont(getFont());
			fmt.fontFormat.writeTo(newFont);
			setFont(internFont(newFont));
			// The font color is only taken when the dialog set some font attribute.
			this.fontColor = fmt.fontFormat.getColorIndex();
		}
		if (fmt.numberFormat.isAnyUsed()) {
			// A format linked to the source cells is also automatic. An unlinked one uses the
			// index below.
			this.linked = fmt.isValueFormatLinkedToDataSource();
			this.autoNumberFormat = this.linked;
			this.numberFormat = fmt.numberFormat.getFormatIndex();
		}
		this.formatted = true;
		invalidateLayout();
	}

	/**
	 * Writes frame, font and number format into a format for a dialog.
	 */
	public void mergeFormat(ChartSeriesFormat fmt) {
		writeSeriesFormat(fmt, 0, 0, 0, 0);
		fmt.fontFormat.readFrom(getFont());
		fmt.fontFormat.setColorIndex(this.fontColor);
		fmt.setValueFormatLinkedToDataSource(this.linked);
		fmt.numberFormat.setFormatIndex(this.numberFormat);
	}

	/**
	 * The part's format for a dialog.
	 */
	public Format getFormat() {
		ChartSeriesFormat fmt = new ChartSeriesFormat(this.context);
		mergeFormat(fmt);
		return fmt;
	}

	public void setFormat(Format format) throws F1Exception {
		ChartSeriesFormat fmt = (ChartSeriesFormat) format;
		fmt.values2Indexes();
		applyFormat(fmt);
		// Unlike getFont, this needs a non-null context.
		this.context.markChanged(false);
	}

	/**
	 * Adds the part's own font to the chart's font list.
	 */
	public void collectValues(SortedArray list) {
		if (this.font != null) {
			list.insertSorted(this.font);
		}
	}

	/**
	 * Drops the font, alignment and number format the user set.
	 */
	public void clearFormats() {
		// The formatted mark and the placement flags are left as they are; reset clears those.
		this.font = null;
		this.fontColor = 0;
		// A fresh object replaces the alignment, so a reference taken earlier no longer belongs to
		// this part.
		this.alignment = new CellFormat2();
		this.autoNumberFormat = true;
		this.linked = true;
		this.format = null;
		this.minSize = -1;
		invalidateLayout();
	}

	public void resetFormats() {
		setAutoFormat(true);
		this.formatted = false;
		invalidateLayout();
	}

	/**
	 * Back to the defaults; the font is kept when keepFont is set, the formatted mark is cleared
	 * when init is set.
	 */
	public void reset(boolean init, boolean keepFont) {
		// Alignment, the number format index and the format sections are kept.
		setAutoFormat(true);
		if (!keepFont) {
			this.font = null;
			this.fontColor = 0;
		}
		this.autoNumberFormat = true;
		this.linked = true;
		this.autoPlaced = true;
		this.customLayout = false;
		this.minSize = -1;
		if (init) {
			this.formatted = false;
		}
		invalidateLayout();
	}

	public void layout() {
		this.layoutValid = true;
	}

	public boolean isLayoutValid() {
		return this.layoutValid;
	}

	public void clear() {
		invalidateLayout();
	}

	public void invalidateLayout() {
		this.layoutValid = false;
	}

	public void updateLabels() {
		invalidateLayout();
	}

	public void updateValues() {
		invalidateLayout();
	}

	/**
	 * Marks the part changed; with layout set its text is laid out again.
	 */
	public void setFlags(boolean changed, boolean layout) {
		if (changed) {
			// Any change drops the formatted mark.
			this.formatted = false;
		}
		if (layout) {
			invalidateLayout();
		}
	}
}
