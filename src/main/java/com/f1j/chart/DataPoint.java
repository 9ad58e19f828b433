/*
 * Holds one point of a series: its raw values, which reload reads from the chart's book, the plot
 * values the layout fills in, and its own format, marker, label and legend renderers. Every value
 * accessor reads 0 while the point is empty, so callers need no separate empty check before
 * summing or plotting. A point uses either its own format or its series' format, chosen by
 * ownFormat, which the format setters turn on. Changes that affect drawing call invalidateLayout,
 * and setExplosion also marks the series dirty. clone builds a fresh point for the target series
 * and then runs copy.
 */
package com.f1j.chart;

import com.quavivan.util.CellValue;
import com.quavivan.util.CopyInfo;
import com.quavivan.util.Copyable;
import com.quavivan.util.F1Exception;
import com.quavivan.util.FormatBuffer;
import com.quavivan.util.Obj;
import com.quavivan.util.SortedArray;

/**
 * One data point of a series: its values (category position, value, bubble size, x value),
 * whether the cell was empty, the plot values the layout computes from them, its own frame
 * format, data labels, legend key, marker and pie explosion. A series keeps its points in order;
 * a point's index is its category number.
 */
public class DataPoint extends Obj implements ChartDataPoint {
	public SeriesCollection series;
	public DataLabels axis;
	public TrendLineRenderer labels;
	public TrendLineRenderer legendKey;
	public boolean selected;
	public boolean pinned;
	public boolean highlighted;
	public boolean customSplit;
	private final ChartContext2 host;
	private final ChartSeriesFormat2 format;
	private final ChartKey markerKey = new ChartKey();
	private final PointValues plotValues = new PointValues(3);
	private final int index;
	private double value;
	private double xValue;
	private double sizeValue;
	/**
	 * A new point stays empty until reload finds a number in its value cell.
	 */
	private boolean empty = true;
	private boolean ownFormat;
	/**
	 * In percent of the radius, as getDistance shows.
	 */
	private int explosion;
	private boolean dataLabelFontAuto = true;
	private boolean legendFontAuto = true;
	private boolean secondary;
	/**
	 * Cleared by invalidateLayout, copy and reload.
	 */
	private boolean layoutValid;

	/**
	 * Each point owns its format, its data labels and two PointView renderers; the index is fixed
	 * for the point's lifetime.
	 */
	DataPoint(ChartContext2 host, SeriesCollection series, int index) {
		this.host = host;
		this.series = series;
		this.index = index;
		this.format = new ChartSeriesFormat2(host);
		this.axis = new DataLabels(host, series);
		this.labels = new PointView(this);
		this.legendKey = new PointView(this);
	}

	/**
	 * The copy belongs to the series being built by the copy (the fills of the copy info), in the
	 * chart of the copy info.
	 */
	public Copyable clone(CopyInfo info) {
		ChartCopyInfo copyInfo = (ChartCopyInfo) info;
		// The copy keeps the source's index, so it stays in the same category of the new series.
		DataPoint copy = new DataPoint(copyInfo.document, copyInfo.fills, this.index);
		copy.copy(this, info);
		return copy;
	}

	public void copy(Copyable source, CopyInfo info) {
		DataPoint other = (DataPoint) source;
		this.selected = other.selected;
		this.pinned = other.pinned;
		this.highlighted = other.highlighted;
		this.customSplit = other.customSplit;
		this.value = other.value;
		this.xValue = other.xValue;
		this.sizeValue = other.sizeValue;
		this.empty = other.empty;
		this.ownFormat = other.ownFormat;
		this.explosion = other.explosion;
		this.dataLabelFontAuto = other.dataLabelFontAuto;
		this.legendFontAuto = other.legendFontAuto;
		this.secondary = other.secondary;
		this.format.copyFrom(other.format);
		this.axis.copyFrom(other.axis);
		this.markerKey.copyFrom(other.markerKey);
		this.labels.copyFrom(other.labels);
		this.legendKey.copyFrom(other.legendKey);
		this.plotValues.copy(other.plotValues, info);
		// The plot values are carried over but marked stale, so the copy is laid out again in its
		// new chart.
		this.layoutValid = false;
	}

	final XAxisModel getChartData() {
		return this.series.getChartData();
	}

	public int getIndex() {
		return this.index;
	}

	/**
	 * Position of the point along the category (x) axis: its x value in a scatter or bubble
	 * series, else its category number (0 for the first category).
	 */
	public double getOrdinal() {
		// A point whose series has no owner gets type -1 and so falls back to its category number;
		// for example, index 2 in a line series gives 2.0.
		short type = this.series.hasOwner() ? this.series.getParentType() : -1;
		return type == 8 || type == 9 ? getXValue() : this.index;
	}

	public double getValue() {
		// getValue, getXValue, getSizeValue and getWeight all read 0 for an empty point, whatever
		// the stored fields hold.
		return this.empty ? 0.0D : this.value;
	}

	public boolean hasValue() {
		return !this.empty;
	}

	public boolean isSkipped() {
		return this.empty;
	}

	/**
	 * The value, with a negative value read as zero when clampNegative is set.
	 */
	public double value(boolean clampNegative) {
		double v = getValue();
		// Example: -3 gives 0 with clampNegative set and -3 without it.
		return clampNegative && v < 0.0D ? 0.0D : v;
	}

	/**
	 * The size of the point's share of a whole (pie slices, percent stacks): its absolute value.
	 */
	public double getBaseValue() {
		return Math.abs(getValue());
	}

	public double getXValue() {
		return this.empty ? 0.0D : this.xValue;
	}

	public double getSizeValue() {
		return this.empty ? 0.0D : this.sizeValue;
	}

	public double getTotal() {
		return getBaseValue();
	}

	public double getWeight() {
		// The bubble weight ignores sign, so a size of -4 weighs 4.
		return this.empty ? 0.0D : Math.abs(this.sizeValue);
	}

	/**
	 * Plot values the layout fills in: first the plotted value, second the category position,
	 * third the base (or the share in percent for pies).
	 */
	public PointValues getPlotValues() {
		return this.plotValues;
	}

	public String getName() {
		// The name is whatever formatTo appends, so the point at index 0 is named "1".
		FormatBuffer buffer = this.host.getFormatBuffer();
		formatTo(buffer);
		return buffer.toString();
	}

	/**
	 * The category number of the point, 1-based, as its label text.
	 */
	public FormatBuffer formatTo(FormatBuffer buffer) {
		buffer.append(this.index + 1);
		return buffer;
	}

	public int getStart() {
		return this.series.getMaxType();
	}

	public int getEnd() {
		return this.series.getChartIndex();
	}

	public int getCount() {
		return this.series.getSeriesCountFor();
	}

	public int getStartIndex() {
		return this.index;
	}

	public ChartKey getKey() {
		// This returns the series' legend key, not the point's own markerKey.
		return this.series.legend;
	}

	public ChartKey getMarkerKey() {
		return this.markerKey;
	}

	/**
	 * The marker the point shows: its own once the point has a format of its own, else its
	 * series'; an automatic marker takes the defaults of the series index.
	 */
	ChartKey getMarker() {
		// When the chosen key is marked valid, a new key filled from the series' chart index comes
		// back on every call, so changes made to that returned key are not kept; otherwise the
		// chosen key itself is returned.
		ChartKey key = this.ownFormat ? this.markerKey : this.series.legend;
		if (key.valid) {
			ChartKey defaults = new ChartKey();
			defaults.fillFromIndex(this.series.getChartIndex());
			return defaults;
		}
		return key;
	}

	public boolean hasNoMarker() {
		return getMarker().type == 0;
	}

	public short getMarkerStyle() {
		return getMarker().type;
	}

	/**
	 * The marker size in twips.
	 */
	public int getMarkerSize() {
		// The marker keeps its size in column, its fore color in row and its back color in sheet.
		return getMarker().column;
	}

	public int getMarkerForeColor() {
		return getMarker().row;
	}

	public int getMarkerBackColor() {
		return getMarker().sheet;
	}

	/**
	 * The automatic line style of a point follows its series.
	 */
	public int getPatternCount() {
		return this.series.getChartIndex();
	}

	/**
	 * A point without its own format shows the format of its series.
	 */
	public ChartSeriesFormat2 getFormatOwner() {
		return this.ownFormat ? this.format : this.series.model;
	}

	public ChartSeriesFormat2 getFormatState() {
		return this.format;
	}

	/**
	 * The point was given a format of its own (read from a file).
	 */
	void markOwnFormat() {
		this.ownFormat = true;
		invalidateLayout();
	}

	public boolean hasOwnFormat() {
		return this.ownFormat;
	}

	public boolean hasFormatOverride() {
		// Defined attributes or a marker key not marked valid count as an override, whether or not
		// ownFormat is set.
		return this.format.attributes.isDefined() || !this.markerKey.valid;
	}

	public void applyFormat(ChartSeriesFormat fmt) {
		this.format.readFormat(fmt);
		this.ownFormat = true;
		invalidateLayout();
	}

	public void clearFill() {
		// This changes neither ownFormat nor the layout state.
		this.format.pattern.auto = true;
		this.format.fill.setAuto(true);
	}

	public void clearMarker() {
		this.markerKey.valid = false;
	}

	public void clearMarkers() {
		clearMarker();
		this.legendKey.reset();
	}

	public boolean isExploded() {
		return this.explosion > 0;
	}

	public int getExplosion() {
		return this.explosion;
	}

	public void setExplosion(int explosion) {
		// No range check is made; the series is marked dirty as well, so its other points are laid
		// out again.
		this.explosion = explosion;
		invalidateLayout();
		this.series.markDirty(true);
	}

	public ChartDataLabel getDataLabel() {
		return this.axis;
	}

	/**
	 * The point's own format; setting one detaches it from the series format.
	 */
	public Format getFormat() {
		// This reads through getFormatOwner, so until a setter turns on ownFormat it returns the
		// series' format.
		return getFormatOwner().getFormat();
	}

	public void setFormat(Format format) throws F1Exception {
		// If this throws, ownFormat and the layout state stay as they were.
		this.format.setFormat(format);
		this.ownFormat = true;
		invalidateLayout();
	}

	public boolean isInvertNegative() {
		return getFormatOwner().fill.isInvertNegative();
	}

	public void setInvertNegative(boolean invert) {
		// Turning on ownFormat makes every later format read take the point's own format instead
		// of the series'.
		this.format.fill.setInvertNegative(invert);
		this.ownFormat = true;
	}

	/**
	 * 1 when the point shows a data label, else 0.
	 */
	public int getLabelCount() {
		// A label on either the point or its whole series counts.
		return this.axis.hasLabelContent() || this.series.axis.hasLabelContent() ? 1 : 0;
	}

	/**
	 * Number of chart groups of the chart.
	 */
	public int getGroupCount() {
		return this.host.yAxis.getSeriesGroups(false).getSize();
	}

	/**
	 * The row of the chart's own data for the point's series, index rows further on; a split
	 * pie keeps the summary of its split-off points on the row of its last point.
	 */
	DataPointRow getGroup(int index) {
		// Example: series chart index 2 with index 1 reads row 3.
		return ((DataPointSet) this.host.getData()).getRow(this.series.getChartIndex() + index);
	}

	public SeriesGroupView getGroupView() {
		return this.series.getParent();
	}

	public short getSeriesType() {
		return this.series.getParentType();
	}

	public boolean isCustomSplit() {
		return this.customSplit;
	}

	/**
	 * Distance of the slice from the pie center as a fraction of the radius.
	 */
	public double getDistance() {
		// Example: an explosion of 25 gives 0.25.
		return this.explosion / 100.0D;
	}

	public void setDataLabelFontAuto() {
		this.dataLabelFontAuto = true;
	}

	public void setLegendFontAuto() {
		this.legendFontAuto = true;
	}

	public boolean isPlotted() {
		return !this.empty && this.series.visible;
	}

	public boolean isSecondary() {
		return this.secondary;
	}

	public void setFlag(int flag, boolean on) {
		// Flag 2 sets secondary and flag 1 sets selected; any other flag changes nothing, but the
		// layout is still invalidated.
		if (flag == 2) {
			this.secondary = on;
		} else if (flag == 1) {
			this.selected = on;
		}
		invalidateLayout();
	}

	public void setOption(short option, boolean on) {
		// Option 0 sets the data label font flag; any other value sets the legend font flag.
		if (option == 0) {
			this.dataLabelFontAuto = on;
		} else {
			this.legendFontAuto = on;
		}
	}

	/**
	 * Changing the chart type drops the explosion when the new type is no pie (6 pie, 7 doughnut,
	 * 10 pie of pie).
	 */
	public void applyType(short oldType, short newType, boolean rebuild) {
		// The same type without a rebuild keeps both the explosion and the layout.
		if (oldType == newType && !rebuild) {
			return;
		}
		if (newType != 6 && newType != 7 && newType != 10) {
			this.explosion = 0;
		}
		invalidateLayout();
	}

	public void initDefaults() {
		// This does not invalidate the layout, so callers that need a redraw must invalidate it
		// themselves.
		this.format.setAutoFormat(true);
		this.markerKey.valid = true;
		this.explosion = 0;
		this.ownFormat = false;
	}

	/**
	 * Collects the fonts of the point's labels into the chart's font list.
	 */
	public void copyState(SortedArray list) {
		this.axis.copyState(list);
	}

	public void invalidateLayout() {
		this.layoutValid = false;
		// Only the labels renderer is invalidated; legendKey keeps its state.
		this.labels.invalidateLayout();
	}

	public void detachRenderer() {
		this.labels.detach();
		this.legendKey.detach();
	}

	public void resetRenderer() {
		this.labels.clear();
		this.legendKey.clear();
	}

	/**
	 * Reads the point's values from the chart's book: the value (a cell that holds no number
	 * leaves the point empty), the x value (the category number when missing) and the bubble
	 * size. Automatic labels are laid out again.
	 */
	public void reload(boolean autoLabeled) {
		ChartBook book = this.host.getBook();
		int seriesIndex = this.series.getChartIndex();
		// The last argument picks the cell: 0 for the value, 1 for x and 2 for bubble size.
		CellValue y = book.getValueCell(seriesIndex, this.index, 0);
		CellValue x = book.getValueCell(seriesIndex, this.index, 1);
		CellValue size = book.getValueCell(seriesIndex, this.index, 2);
		// Only a cell of type 1 (a number) fills the point; a text cell or a missing cell leaves
		// it empty with value 0.
		this.empty = y == null || y.type != 1;
		this.value = this.empty ? 0.0D : y.number;
		// With no x cell the x value is 1-based, so the point at index 0 gets x = 1, while
		// getOrdinal for a non-scatter point gives 0.
		this.xValue = x != null && x.type == 1 ? x.number : this.index + 1;
		this.sizeValue = size != null && size.type == 1 ? size.number : 0.0D;
		this.layoutValid = false;
		// Labels are reset only when they are automatic, so hand-set labels survive a reload.
		if (autoLabeled) {
			this.labels.reset();
		}
	}

}
