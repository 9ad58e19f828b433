package com.f1j.chart;

import com.quavivan.util.Array;
import com.quavivan.util.SortedArray;

/**
 * The plot of a chart: its series in chart order (the elements of this array), the axis groups
 * (PlotGroup: axes and series groups per chart type), the 3-D view and the formats of the plot
 * area, walls, floor and plot lines. How empty cells are plotted (emptyValue: 0 gaps, 1 zero,
 * 2 interpolated) and the pie explosion of the whole chart are kept here too.
 */
public class YAxisModel extends Array {
	public final ChartContext2 context;
	public final ChartContext2 document;
	public int mode = 1;
	public int currentIndex;
	public short emptyValue;
	public int explosion;
	public final ThreeDSettings view3D = new ThreeDSettings();
	public final ChartSeriesFormat2 plotArea;
	public final SeriesOptions plotFormat;
	public final ChartSeriesFormat2 walls;
	public final FloorFormat floor;
	public final ChartLine plotLines;
	public final ChartLine dataLabelLines;
	private final Array groups = new Array(PlotGroup.class);
	private final LayoutBounds layoutBounds = new LayoutBounds();
	private SimpleSeriesGroup seriesAxis;
	private boolean is3D;
	private boolean formatted;
	private boolean modified;
	private boolean dirty = true;
	private boolean layoutDirty = true;
	private boolean active = true;
	private boolean markStart;
	private int angleValue;
	private int groupFlags;
	private boolean seriesInRows;

	YAxisModel(ChartContext2 context) {
		super(SeriesCollection.class);
		this.context = context;
		this.document = context;
		this.plotArea = new ChartSeriesFormat2(context);
		this.plotFormat = new SeriesOptions(context);
		this.walls = new ChartSeriesFormat2(context);
		this.floor = new FloorFormat(context);
		this.plotLines = new ChartLine(context);
		this.dataLabelLines = new ChartLine(context);
		this.groups.add(new PlotGroup(this, 0));
	}

	// ---- series ----

	public int getSeriesCount() {
		return getSize();
	}

	public SeriesCollection getSeries(int index) {
		return (SeriesCollection) get(index);
	}

	public SeriesCollection getSeriesAt(int index) {
		return getSeries(index);
	}

	public SeriesCollection getSeriesByIndex(int index) {
		return getSeries(index);
	}

	public SeriesCollection getCollection(int index) {
		return getSeries(index);
	}

	public int getCollectionCount() {
		return getSize();
	}

	public int getSeriesCollectionCount() {
		return getSize();
	}

	public SeriesCollectionView getSeriesCollectionAt(int index) {
		return getSeries(index);
	}

	/**
	 * The series whose name is name, null when none is.
	 */
	public SeriesCollectionView findSeriesCollection(String name) {
		for (int i = 0; i < getSize(); i++) {
			SeriesCollection series = getSeries(i);
			if (name.equals(series.getTitleText())) {
				return series;
			}
		}
		return null;
	}

	/**
	 * The series whose points stand in the legend when the legend lists points: the first one.
	 */
	public SeriesCollection getRangeSeries() {
		return getSize() == 0 ? null : getSeries(0);
	}

	public boolean hasData() {
		return getSize() > 0;
	}

	/**
	 * Opens n empty slots at index; the caller fills them.
	 */
	public void insert(int index, int n) {
		for (int i = 0; i < n; i++) {
			insertSlot(index);
		}
	}

	public void clearSeries() {
		clear();
		for (int i = 0; i < this.groups.getSize(); i++) {
			((PlotGroup) this.groups.get(i)).clear();
		}
		this.currentIndex = 0;
		markDirty(true);
	}

	// ---- axis groups and axes ----

	public PlotGroup getModel() {
		return getModelAt(0);
	}

	/**
	 * The axis group at index, made (with the ones before it) when missing.
	 */
	public PlotGroup getModelAt(int index) {
		while (this.groups.getSize() <= index) {
			this.groups.add(new PlotGroup(this, this.groups.getSize()));
		}
		return (PlotGroup) this.groups.get(index);
	}

	public PlotGroup getChartGroup(int index) {
		return getModelAt(index);
	}

	public PlotGroup getTypeGroup(int index) {
		return getModelAt(index);
	}

	public int getTypeGroupCount() {
		return this.groups.getSize();
	}

	/**
	 * Grows or shrinks the list of axis groups; the primary one always stays.
	 */
	public void setTypeGroupCount(int count, boolean exact) {
		getModelAt(Math.max(count, 1) - 1);
		if (exact) {
			while (this.groups.getSize() > Math.max(count, 1)) {
				this.groups.remove(this.groups.getSize() - 1, 1);
			}
		}
	}

	public void setYAxisCount(int count) {
		setTypeGroupCount(count, true);
	}

	/**
	 * Number of value axes: one per axis group.
	 */
	public int getAxisCount() {
		return this.groups.getSize();
	}

	/**
	 * The category axis of the primary group.
	 */
	public ChartSeries getAxisGroup(int index) {
		return getModelAt(index).getSeries();
	}

	/**
	 * The value axis of axis group index.
	 */
	public ChartSeries getAxisSeries(int index) {
		return getModelAt(index).getGroup();
	}

	public ChartSeries getAxisState(int index) {
		return getXAxis(index);
	}

	public ChartSeries getXAxis(int index) {
		return getModelAt(index).getSeries();
	}

	public SimpleSeriesGroup getYAxis(int index) {
		return getModelAt(index).getGroup();
	}

	/**
	 * The series (depth) axis of a 3-D chart; it belongs to the primary group.
	 */
	public SimpleSeriesGroup getZAxis(int index) {
		if (this.seriesAxis == null) {
			this.seriesAxis = new SimpleSeriesGroup(getModel(), (short) 2);
			this.seriesAxis.typeSpec = new AutoScale(this.seriesAxis);
		}
		return this.seriesAxis;
	}

	public SeriesGroup getSeriesGroup(int axisIndex, short type) {
		return getModelAt(axisIndex).getSeriesGroup(type);
	}

	/**
	 * The series groups of all axis groups in order; empty groups only when includeEmpty is set.
	 */
	public Array getSeriesGroups(boolean includeEmpty) {
		Array result = new Array(SeriesGroup.class);
		for (int i = 0; i < this.groups.getSize(); i++) {
			Array values = ((PlotGroup) this.groups.get(i)).values;
			for (int j = 0; j < values.getSize(); j++) {
				SeriesGroup group = (SeriesGroup) values.get(j);
				if (includeEmpty || group.getSize() > 0) {
					result.add(group);
				}
			}
		}
		return result;
	}

	/**
	 * Drops the series groups that lost their last series.
	 */
	public void rebuildGroups() {
		for (int i = 0; i < this.groups.getSize(); i++) {
			Array values = ((PlotGroup) this.groups.get(i)).values;
			for (int j = values.getSize(); j-- > 0; ) {
				if (((SeriesGroup) values.get(j)).getSize() == 0) {
					values.remove(j, 1);
				}
			}
		}
		markLayoutDirty(true);
	}

	/**
	 * Drops empty series groups and the secondary axis groups left without series.
	 */
	public void updateTypeGroups() {
		rebuildGroups();
		while (this.groups.getSize() > 1 && ((PlotGroup) this.groups.get(this.groups.getSize() - 1)).isEmpty()) {
			this.groups.remove(this.groups.getSize() - 1, 1);
		}
	}

	// ---- formats ----

	public void applyMarker(ChartSeriesFormat fmt) {
		for (int i = 0; i < getSize(); i++) {
			getSeries(i).applyMarker(fmt);
		}
		markChanged(false);
	}

	public void applyDataLabel(ChartSeriesFormat fmt) {
		for (int i = 0; i < getSize(); i++) {
			getSeries(i).axis.readFormat(fmt);
		}
		markChanged(false);
	}

	/**
	 * A format given to the whole chart passes its font and number format on to the labels of
	 * the series.
	 */
	public void applyFormat(ChartSeriesFormat fmt) {
		for (int i = 0; i < getSize(); i++) {
			DataLabels labels = getSeries(i).axis;
			if (labels.hasLabel()) {
				labels.getTextFormat().applyFormat(fmt);
			}
		}
		markChanged(false);
	}

	/**
	 * The plot's number format is shown as linked when the first series' labels are linked.
	 */
	public void mergeFormat(ChartSeriesFormat fmt) {
		if (getSize() > 0 && getSeries(0).axis.hasLabel()) {
			fmt.setValueFormatLinkedToDataSource(getSeries(0).axis.getTextFormat().linked);
		}
	}

	/**
	 * Adds the fonts used by the plot, its series and axes to the chart's font list.
	 */
	public void collectValues(SortedArray list) {
		this.plotFormat.collectValues(list);
		for (int i = 0; i < getSize(); i++) {
			getSeries(i).copyState(list);
		}
		for (int i = 0; i < this.groups.getSize(); i++) {
			PlotGroup group = (PlotGroup) this.groups.get(i);
			group.getSeries().labelSet.collectValues(list);
			group.getGroup().labelSet.collectValues(list);
		}
	}

	public void resetSeriesFormats() {
		for (int i = 0; i < getSize(); i++) {
			getSeries(i).model.setAutoFormat(true);
		}
		this.plotArea.resetFormat();
		this.walls.resetFormat();
		this.floor.resetFormat();
		this.formatted = false;
		markChanged(false);
	}

	public boolean isFormatted() {
		return this.formatted;
	}

	public void setFormatted(boolean formatted) {
		this.formatted = formatted;
	}

	/**
	 * Back to the default plot: no pie explosion, gaps for empty cells, default 3-D view.
	 */
	public void resetDefaults() {
		this.emptyValue = 0;
		this.explosion = 0;
		this.view3D.reset();
		this.plotArea.resetFormat();
		this.walls.resetFormat();
		this.floor.resetFormat();
	}

	public void copy(YAxisModel src, ChartCopyInfo info) {
		this.mode = src.mode;
		this.emptyValue = src.emptyValue;
		this.explosion = src.explosion;
		this.is3D = src.is3D;
		this.view3D.copyFrom(src.view3D);
		this.plotArea.copyFrom(src.plotArea);
		this.plotFormat.copyFrom(src.plotFormat);
		this.walls.copyFrom(src.walls);
		this.floor.copyFrom(src.floor);
		this.plotLines.copyFrom(src.plotLines);
		this.dataLabelLines.copyFrom(src.dataLabelLines);
		this.layoutBounds.copyFrom(src.layoutBounds);
		clearSeries();
		for (int i = 0; i < src.getSize(); i++) {
			add((SeriesCollection) src.getSeries(i).clone(info));
		}
		markDirty(true);
	}

	// ---- state ----

	/**
	 * Where the user placed the plot area; automatic until then.
	 */
	public LayoutBounds getLayoutBounds() {
		return this.layoutBounds;
	}

	public boolean is3D() {
		return this.is3D;
	}

	public void set3D(boolean is3D) {
		this.is3D = is3D;
		markLayoutDirty(true);
	}

	/**
	 * A 3-D plot is flagged: its series groups lay out stacks on their own.
	 */
	public boolean isFlagged() {
		return this.is3D;
	}

	/**
	 * Whether the current thread holds the chart's lock.
	 */
	public boolean isLocked() {
		return this.context.getGroup().hasLock();
	}

	/**
	 * True when the plot shows only the value axis of the primary group (a chart without
	 * category axis or series).
	 */
	public boolean isPlainTypeOne() {
		return getSize() == 0 && getModel().values.getSize() == 0;
	}

	/**
	 * A plot can be drawn when the primary group has series groups.
	 */
	public boolean isRenderable() {
		return getModel().values.getSize() > 0;
	}

	public boolean isValid() {
		return !this.dirty;
	}

	public boolean needsReset() {
		return this.dirty;
	}

	/**
	 * Number of series whose values still have to be read.
	 */
	public int getPendingCount() {
		return this.dirty ? getSize() : 0;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void setMarkStart(boolean markStart) {
		this.markStart = markStart;
	}

	public void setAngleValue(int angle) {
		this.angleValue = angle;
		this.view3D.rotation = angle;
	}

	public void setGroupFlags(int flags, boolean on) {
		this.groupFlags = on ? this.groupFlags | flags : this.groupFlags & ~flags;
	}

	/**
	 * Series are taken from rows (byRows) or columns of the source range.
	 */
	public void setSeriesMode(boolean byRows, boolean rebuild) {
		this.seriesInRows = byRows;
		if (rebuild) {
			markDirty(true);
		}
	}

	/**
	 * Changing the chart type moves every series into the series group of the new type.
	 */
	public void setChartTypeWith(short oldType, short newType, boolean rebuild, boolean fillArrays) {
		PlotGroup primary = getModel();
		SeriesGroup target = primary.getSeriesGroup(newType);
		for (int i = 0; i < getSize(); i++) {
			SeriesCollection series = getSeries(i);
			series.applyTypeToAll(oldType, newType, rebuild);
			if (series.getParent() != target) {
				if (series.getParent() != null) {
					series.getParent().remove(series);
				}
				target.addSeries(series);
			}
		}
		rebuildGroups();
		if (fillArrays) {
			markDirty(true);
		}
	}

	public void setModified(boolean modified) {
		this.modified = modified;
		if (modified) {
			this.context.markChanged(false);
		}
	}

	public boolean isModified() {
		return this.modified;
	}

	public void markChanged(boolean rebuild) {
		this.context.markChanged(rebuild);
	}

	public void markDirty(boolean layout) {
		this.dirty = true;
		if (layout) {
			this.layoutDirty = true;
		}
	}

	public void markLayoutDirty(boolean layout) {
		this.layoutDirty = layout;
	}

	public void invalidateLayout() {
		this.layoutDirty = true;
	}

	public void invalidateState() {
		this.dirty = true;
	}

	public void refresh() {
		this.context.needsRefresh = true;
		markDirty(true);
	}

	/**
	 * Before a layout: one series per sheet of the chart's book (new series go to the series
	 * group of the chart type in the primary axis group, series past the book's end are dropped),
	 * each read again from its range.
	 */
	public void prepareSeries() {
		int sheets = this.context.getBook().getSheetCount();
		for (int i = getSize(); i-- > sheets; ) {
			SeriesCollection series = getSeries(i);
			if (series.getParent() != null) {
				series.getParent().remove(series);
			}
			remove(i, 1);
		}
		if (getSize() < sheets) {
			SeriesGroup group = getModel().getSeriesGroup(this.context.getChartType());
			for (int i = getSize(); i < sheets; i++) {
				SeriesCollection series = new SeriesCollection(this.context, i);
				add(series);
				group.addSeries(series);
			}
		}
		for (int i = 0; i < getSize(); i++) {
			getSeries(i).reloadFromRange();
		}
		rebuildGroups();
		this.dirty = false;
	}

	public void layoutSeries() {
		this.layoutDirty = false;
	}

	public boolean isLayoutDirty() {
		return this.layoutDirty;
	}

	public void finishLoad() {
		updateTypeGroups();
		this.dirty = false;
		this.layoutDirty = true;
	}
}
