package com.f1j.chart;

import com.quavivan.util.F1Exception;
import com.quavivan.util.InvalidArgumentException;
import com.quavivan.util.SortedArray;

/**
 * The data labels of a series or of one point: what they show (DataLabelFormatState), the text
 * format of the label (font, alignment, number format, frame) and the palette color reference.
 * The label border is the inherited line state.
 */
public class DataLabels extends FormattedChartObject implements ChartDataLabel {
	private final ChartContext2 host;
	private final SeriesCollection series;
	private final DataLabelFormatState labelState = new DataLabelFormatState();
	private final FormatAttributes colorRef = new FormatAttributes();
	private SeriesOptions format;
	private boolean layoutValid;

	DataLabels(ChartContext2 host, SeriesCollection series) {
		this.host = host;
		this.series = series;
	}

	ChartContext2 getPhContext() {
		return this.host;
	}

	/**
	 * The text format of the labels, made on first use.
	 */
	public SeriesOptions getTextFormat() {
		// Any call, getFormat included, makes the format, and from then on hasLabel is true.
		if (this.format == null) {
			this.format = new SeriesOptions(this.host);
		}
		return this.format;
	}

	/**
	 * What the labels show, including a text the user typed.
	 */
	public DataLabelFormatState getLabelText() {
		return this.labelState;
	}

	/**
	 * The labels' text format with what they show and where.
	 */
	public Format getFormat() {
		ChartSeriesFormat fmt = (ChartSeriesFormat) getTextFormat().getFormat();
		fmt.dataLabelFormat.setType(this.labelState.type);
		fmt.dataLabelFormat.setSeparator(this.labelState.separator);
		try {
			fmt.dataLabelFormat.setPositionCode(this.labelState.position);
		} catch (InvalidArgumentException e) {
		}
		return fmt;
	}

	public void setFormat(Format format) throws F1Exception {
		// The text format and the label settings are both read from the same dialog format.
		getTextFormat().setFormat(format);
		readFormat((ChartSeriesFormat) format);
	}

	/**
	 * The chart type of the labelled series' group.
	 */
	public short getSeriesType() {
		// Labels without a series take the chart's type.
		return this.series == null ? this.host.getChartType() : this.series.getParentType();
	}

	public FormatAttributes getColorRef() {
		return this.colorRef;
	}

	/**
	 * Labels have a format of their own once it was made.
	 */
	public boolean hasLabel() {
		return this.format != null;
	}

	public boolean hasLabelContent() {
		// Content means at least one type bit or a typed text.
		return this.labelState.type != 0 || !this.labelState.isEmpty();
	}

	/**
	 * Series labels show when the series' labels have content.
	 */
	public boolean hasSeriesLabels() {
		return this.series != null && this.series.axis.hasLabelContent();
	}

	public void copyFrom(DataLabels other) {
		super.copyFrom(other);
		this.labelState.copyFrom(other.labelState);
		this.colorRef.copyFrom(other.colorRef);
		// A source without its own format clears this one too, so hasLabel matches the source.
		if (other.format != null) {
			getTextFormat().copyFrom(other.format);
		} else {
			this.format = null;
		}
		invalidateLayout();
	}

	/**
	 * Takes the label settings the dialog set in format.
	 */
	public void readFormat(ChartSeriesFormat fmt) {
		this.labelState.position = fmt.getDataLabelPosition();
		this.labelState.type = (short) fmt.getDataLabelTypes();
		this.labelState.separator = fmt.getDataLabelSeparator();
		invalidateLayout();
	}

	/**
	 * Percent labels are dropped when the new type is no pie (6 pie, 7 doughnut, 10 pie of pie).
	 */
	public void applyType(short oldType, short newType, boolean rebuild) {
		// Only the percent bit is dropped: type 12 (value and percent) becomes 4.
		if (newType != 6 && newType != 7 && newType != 10 && (this.labelState.type & 8) != 0) {
			this.labelState.type &= ~8;
		}
		// The layout is kept when the type stays the same and no rebuild is asked for.
		if (rebuild || oldType != newType) {
			invalidateLayout();
		}
	}

	public void copyState(SortedArray list) {
		if (this.format != null) {
			this.format.collectValues(list);
		}
	}

	public void reset() {
		this.labelState.clear();
		// Dropping the format makes hasLabel false until the text format is asked for again.
		this.format = null;
		invalidateLayout();
	}

	public void invalidateLayout() {
		this.layoutValid = false;
	}

	public void detachRenderer() {
		this.layoutValid = false;
	}

	public void resetRenderer() {
		this.layoutValid = false;
	}

	void onChanged() {
		invalidateLayout();
	}
}
