package com.f1j.chart;

import com.quavivan.paint.HitRect;
import com.quavivan.util.Array;
import com.quavivan.util.F1Exception;
import com.quavivan.util.SortedArray;

/**
 * The plot of a chart: its series in chart order (the elements of this array), the axis groups
 * (PlotGroup: axes and series groups per chart type), the 3-D view and the formats of the plot
 * area, walls, floor and plot lines. How empty cells are plotted (emptyValue: 0 gaps, 1 zero,
 * 2 interpolated) and the pie explosion of the whole chart are kept here too.
 */
public class YAxisModel extends Array implements ChartModel3 {
	public final ChartContext2 context;
	/**
	 * Both fields hold the same context object.
	 */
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
	/**
	 * Never empty: the constructor adds the primary group and the trimming methods below always
	 * keep one.
	 */
	private final Array groups = new Array(PlotGroup.class);
	private final LayoutBounds layoutBounds = new LayoutBounds();
	private SimpleSeriesGroup seriesAxis;
	private boolean is3D;
	private boolean formatted;
	private boolean modified;
	/**
	 * Both flags start set, so the first layout reads the series and lays out the plot.
	 */
	private boolean dirty = true;
	private boolean layoutDirty = true;
	private boolean active = true;
	private boolean markStart;
	private int angleValue;
	private int groupFlags;
	private boolean seriesInRows;
	private DataPoint pointTemplate;

	/**
	 * How the series of the chart are read: whether the first row or column of their data holds
	 * the series titles (scatter charts) and whether they are locked against edits in the chart.
	 */
	public final SeriesSource seriesCollection = new SeriesSource();

	public final class SeriesSource {
		public boolean showTitle;

		/**
		 * Series read from the ranges of a document are edited there, not in the chart.
		 */
		public boolean isLocked() {
			// Locked whenever the context reports a document, whatever the series hold.
			return YAxisModel.this.context.getDocument() != null;
		}
	}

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
		// Each slot goes in at the same index and pushes the earlier ones on: insert(2, 3) on five
		// series leaves slots 2 to 4 empty and moves the old series 2 to index 5.
		for (int i = 0; i < n; i++) {
			insertSlot(index);
		}
	}

	public void clearSeries() {
		clear();
		// The axis groups stay in the list and are cleared in place, so the primary group is kept.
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
		// Any getter that comes through here with a high index grows the list: getModelAt(2) on a
		// plot with one group adds groups 1 and 2, each given its own index.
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
		// A count of 0 or less counts as 1. Without exact the list only grows: count 2 on four
		// groups keeps four; with exact it is cut to two from the end.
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
		// Returns the same object as getXAxis(index) for every index.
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
		// One depth axis for the whole plot, made on first use on the primary group; index is not
		// read.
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
			// Walks from the end so a removal does not shift a group that is still to be checked.
			for (int j = values.getSize(); j-- > 0; ) {
				if (((SeriesGroup) values.get(j)).getSize() == 0) {
					values.remove(j, 1);
				}
			}
		}
		// Dropping groups changes what is drawn, so a new layout is asked for.
		markLayoutDirty(true);
	}

	/**
	 * Drops empty series groups and the secondary axis groups left without series.
	 */
	public void updateTypeGroups() {
		rebuildGroups();
		// Only trailing empty groups go, stopping at the last one that holds series; empty groups
		// before it keep their places and indexes. The primary group never goes.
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
			// Series whose labels are off are skipped.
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
		// With no series, or an unlabeled first series, fmt is left as it was.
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
		// is3D is copied without asking for a layout; the markDirty at the end covers it.
		this.is3D = src.is3D;
		this.view3D.copyFrom(src.view3D);
		this.plotArea.copyFrom(src.plotArea);
		this.plotFormat.copyFrom(src.plotFormat);
		this.walls.copyFrom(src.walls);
		this.floor.copyFrom(src.floor);
		this.plotLines.copyFrom(src.plotLines);
		this.dataLabelLines.copyFrom(src.dataLabelLines);
		this.layoutBounds.copyFrom(src.layoutBounds);
		// Formats are taken first; clearSeries then empties this plot before the series of src are
		// cloned in, in their order.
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
	 * What the chart elements read as isFrozen: the 3-D views accept their chart types while it
	 * is set and the flat elements while it is not, so a chart turned 3-D or flat gets the element
	 * that draws it that way.
	 */
	public boolean isLocked() {
		return this.is3D;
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
		// All or nothing: every series counts as pending until prepareSeries or finishLoad clears
		// dirty.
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
		// Also turns the 3-D view, but unlike setRotation it asks for no new layout.
		this.view3D.rotation = angle;
	}

	public void setGroupFlags(int flags, boolean on) {
		// Sets or clears only the bits in flags: with groupFlags 0b0101, setGroupFlags(0b0100,
		// false) leaves 0b0001.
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
		// scatter and bubble charts place their points by x value on a value axis
		boolean xy = newType == 8 || newType == 9;
		ChartDataSource data = this.context.getDataStore();
		// takeXValues gets true only for type 9, the bubble type isBubble checks; with no data
		// store or without fillArrays nothing is taken.
		if (xy && fillArrays && data != null) {
			data.takeXValues(newType == 9);
		}
		// The category axis turns to type 1 for scatter and bubble, and back to 0 only when it was
		// type 1 and the new type is neither; without rebuild it is left as it is.
		if (rebuild && (xy || primary.getSeries().isTypeOne())) {
			primary.getSeries().setType(xy ? (short) 1 : (short) 0);
		}
		// a combined chart (5) keeps each series in the group of its own type
		SeriesGroup target = primary.getSeriesGroup(newType);
		for (int i = 0; i < getSize(); i++) {
			SeriesCollection series = getSeries(i);
			series.applyTypeToAll(oldType, newType, rebuild);
			if (newType != 5 && series.getParent() != target) {
				if (series.getParent() != null) {
					// A series leaves its old group before joining the new one, so it is never in
					// two.
					series.getParent().remove(series);
				}
				target.addSeries(series);
			}
		}
		rebuildGroups();
		// Without fillArrays the values are not marked to be read again.
		if (fillArrays) {
			markDirty(true);
		}
	}

	public void setModified(boolean modified) {
		this.modified = modified;
		if (modified) {
			// Only setting the flag notifies the context; clearing it is silent.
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
		// Unlike markDirty and invalidateLayout this can also clear the flag:
		// markLayoutDirty(false) marks the layout as done.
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
		// Walks down from the end: with five series and three sheets, series 4 and then 3 leave
		// their groups and the array.
		for (int i = getSize(); i-- > sheets; ) {
			SeriesCollection series = getSeries(i);
			if (series.getParent() != null) {
				series.getParent().remove(series);
			}
			remove(i, 1);
		}
		if (getSize() < sheets) {
			// Looked up only when series have to be added.
			SeriesGroup group = getModel().getSeriesGroup(this.context.getChartType());
			for (int i = getSize(); i < sheets; i++) {
				SeriesCollection series = new SeriesCollection(this.context, i);
				series.resetDefaults();
				add(series);
				group.addSeries(series);
				// New series read their values once here and again in the loop below with all the
				// others.
				series.updateValues();
			}
		}
		for (int i = 0; i < getSize(); i++) {
			getSeries(i).reloadFromRange();
		}
		// Groups emptied by the removals above are dropped, and a layout is asked for.
		rebuildGroups();
		// Cleared last: if reading a series throws, the plot stays dirty and is read again next
		// time.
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
		// After loading, the values count as read but the layout is still to be done.
		this.dirty = false;
		this.layoutDirty = true;
	}

	/**
	 * The point the series of the chart start from: its format, options and flags are the ones
	 * ChartContext2.setChartFlags gives a chart style. It belongs to no series of the chart.
	 */
	public DataPoint getSeriesCollection() {
		if (this.pointTemplate == null) {
			// The series has index -1 and is never added to this array, so no loop over the series
			// of the chart sees it.
			this.pointTemplate = new DataPoint(this.context, new SeriesCollection(this.context, -1), 0);
		}
		return this.pointTemplate;
	}

	// ---- the plot as ChartModel3 ----

	private ChartInfo info;
	private PlotLayout3D layout3D;
	private final ChartPalette palette = new ChartPalette();
	private final HitRect[] plotBounds = { new HitRect(), new HitRect() };
	/**
	 * Any negative value means no type was set; getDefaultType then follows the chart.
	 */
	private short defaultType = -1;
	private boolean dataTable;
	private double scaleX = 1.0;
	private double scaleY = 1.0;

	/**
	 * Gives the plot area back its automatic look.
	 */
	public void reset() {
		this.plotArea.resetFormat();
		markChanged(false);
	}

	/**
	 * Where the plot was laid out, in 1/4000 of the plot room: 0 the plot area, 1 the inner plot
	 * (inside the axes).
	 */
	public HitRect getHitRect(int index) {
		// Only 0 and 1 exist; any other index throws ArrayIndexOutOfBoundsException.
		return this.plotBounds[index];
	}

	public HitRect getPlotBounds(int index) {
		return getHitRect(index);
	}

	public ChartSeriesFormat2 getPlotFormat() {
		return this.plotArea;
	}

	public ChartSeriesFormat2 getWallFormat() {
		return this.walls;
	}

	public ChartSeriesFormat2 getFloorFormat() {
		return this.floor;
	}

	public ChartPalette getPalette() {
		// The same palette object comes back each time, refilled from the plot area on every call.
		this.palette.copyFrom(this.plotArea);
		return this.palette;
	}

	public Format getFormat() {
		return this.plotArea.getFormat();
	}

	public void setFormat(Format format) throws F1Exception {
		this.plotArea.setFormat(format);
		markChanged(false);
	}

	public Format createFormat() {
		return this.context.newFormat();
	}

	/**
	 * The plot lines (the lines drawn over the plot) are the object behind the series.
	 */
	public FormattableChartObject getBackgroundObject() {
		return this.plotLines;
	}

	/**
	 * The part of the chart view that shows the plot.
	 */
	public ChartItem getPart() {
		return this.context.getChartView().getElement();
	}

	public ChartInfo getInfo() {
		if (this.info == null) {
			this.info = new ChartInfo();
		}
		return this.info;
	}

	public ChartOptions getChartOptions() {
		return this.context.getOptions();
	}

	public PlotLayout3D getLayout3D() {
		if (this.layout3D == null) {
			this.layout3D = new PlotLayout3D(this);
		}
		return this.layout3D;
	}

	public short getBorderStyle() {
		return (short) this.plotArea.line.getStyle();
	}

	public ChartLine getDataLabelLines() {
		return this.dataLabelLines;
	}

	// ---- chart type ----

	public int getChartType() {
		return this.context.getChartType();
	}

	public void setChartType(int type) {
		this.context.setChartTypeWith((short) type, true, false);
	}

	/**
	 * The chart type new series take; the chart's type until another is set.
	 */
	public short getDefaultType() {
		return this.defaultType >= 0 ? this.defaultType : this.context.getChartType();
	}

	public void setDefaultType(short type) {
		this.defaultType = type;
	}

	public boolean isPie() {
		short type = this.context.getChartType();
		// Types 6, 7 and 10 count as pies; hasAxes is false for all of them.
		return type == 6 || type == 7 || type == 10;
	}

	public boolean isBubble() {
		return this.context.getChartType() == 9;
	}

	public boolean hasAxes() {
		return !isPie() && !getModel().isSpecial();
	}

	public void set3Dimensional(boolean threeD, boolean notify) {
		set3D(threeD);
		if (notify) {
			markChanged(true);
		}
	}

	// ---- series and series groups ----

	/**
	 * The series a chart element draws, in chart order: with primary only those of the primary
	 * axis group, else those of every axis group.
	 */
	public Array getSeriesList(boolean primary) {
		Array result = new Array(SeriesCollection.class);
		for (int i = 0; i < getSize(); i++) {
			SeriesCollection series = getSeries(i);
			// Chart order is kept either way; primary only filters.
			if (!primary || series.getAxisIndex() == 0) {
				result.add(series);
			}
		}
		return result;
	}

	public SeriesCollectionView getSeriesAtPosition(int position) {
		// position counts every series, so it matches the index of getSeries; the list is built
		// anew on each call.
		return (SeriesCollectionView) getSeriesList(false).get(position);
	}

	public SeriesCollectionView getSeriesById(int id) {
		for (int i = 0; i < getSize(); i++) {
			// The first series with that id wins.
			if (getSeries(i).getId() == id) {
				return getSeries(i);
			}
		}
		return null;
	}

	public String[] getSeriesNames() {
		String[] names = new String[getSize()];
		for (int i = 0; i < names.length; i++) {
			names[i] = getSeries(i).getTitleText();
		}
		return names;
	}

	/**
	 * The most points any series has.
	 */
	public int getCategoryCount() {
		int count = 0;
		for (int i = 0; i < getSize(); i++) {
			// 0 when there are no series.
			count = Math.max(count, getSeries(i).getPointCount());
		}
		return count;
	}

	/**
	 * Grows or shrinks the series the chart's own data holds; the series are read again.
	 */
	public void setSeriesCount(int count, boolean redraw) {
		ChartDataSource data = this.context.getDataStore();
		if (data != null) {
			// Without a data store the count is left alone and only the refresh is done.
			data.setSeriesCount(count);
		}
		refresh();
		if (redraw) {
			this.context.setRepaintNeeded(true);
		}
	}

	public int getSeriesViewCount() {
		return getSize();
	}

	/**
	 * The legend view of the series at index.
	 */
	public SeriesView getSeriesViewAt(int index) {
		return (SeriesView) getSeries(index).labels;
	}

	/**
	 * The categories and the values of the chart are those of its first series; its view stands
	 * for them.
	 */
	public SeriesView getCategoryView(int index) {
		return getSeriesViewAt(index);
	}

	public SeriesView getValueView(int index) {
		return getSeriesViewAt(index);
	}

	public int getGroupCount() {
		return getGroups().getSize();
	}

	/**
	 * The series groups that hold series, of every axis group.
	 */
	public Array getGroups() {
		return getSeriesGroups(false);
	}

	/**
	 * The series groups with series: with primary only those of the primary axis group.
	 */
	public Array getGroupList(boolean primary) {
		if (!primary) {
			return getGroups();
		}
		Array result = new Array(SeriesGroup.class);
		Array values = getModel().values;
		for (int i = 0; i < values.getSize(); i++) {
			if (((SeriesGroup) values.get(i)).getSize() > 0) {
				result.add(values.get(i));
			}
		}
		return result;
	}

	/**
	 * The groups that can show series lines: stacked column and bar groups (types 0 and 4).
	 */
	public Array getSeriesLineGroups(boolean primary) {
		Array groups = getGroupList(primary);
		Array result = new Array(SeriesGroup.class);
		for (int i = 0; i < groups.getSize(); i++) {
			SeriesGroup group = (SeriesGroup) groups.get(i);
			short type = group.getGroupType();
			if ((type == 0 || type == 4) && group.isStacked()) {
				result.add(group);
			}
		}
		return result;
	}

	public SeriesGroupView getSeriesLinesView() {
		Array groups = getSeriesLineGroups(false);
		return groups.getSize() > 0 ? (SeriesGroupView) groups.get(0) : null;
	}

	/**
	 * The first series group of the primary axis group, null while it has none.
	 */
	public SeriesGroupView getPrimaryGroupView() {
		Array groups = getGroupList(true);
		return groups.getSize() > 0 ? (SeriesGroupView) groups.get(0) : null;
	}

	public SeriesGroupView getPrimaryGroup() {
		return getPrimaryGroupView();
	}

	/**
	 * The first series group of the secondary axis group, null when there is none.
	 */
	public SeriesGroupView getSecondaryGroup() {
		// Checks the size first, so asking for the secondary group never makes one the way
		// getModelAt would.
		if (this.groups.getSize() < 2) {
			return null;
		}
		Array values = getModelAt(1).values;
		return values.getSize() > 0 ? (SeriesGroupView) values.get(0) : null;
	}

	/**
	 * The series group of the chart's type in the primary axis group (made when missing); its
	 * settings are the chart's.
	 */
	public SeriesGroupView getGroupView() {
		return getModel().getSeriesGroup(this.context.getChartType());
	}

	public SeriesGroupView getActiveGroup() {
		return getGroupView();
	}

	private SeriesGroup chartGroup() {
		return (SeriesGroup) getGroupView();
	}

	public boolean isStacked() {
		// Reads the primary axis group, while setStacked writes every series group that holds
		// series, of every axis group; groups without series keep their old setting.
		return getModel().isStacked();
	}

	public void setStacked(boolean stacked) {
		Array groups = getGroups();
		for (int i = 0; i < groups.getSize(); i++) {
			((SeriesGroup) groups.get(i)).setStacked(stacked);
		}
		markChanged(true);
	}

	public boolean isPercent() {
		// Reads the chart type's group, while setPercent writes every series group with series.
		return chartGroup().isPercent();
	}

	public void setPercent(boolean percent) {
		Array groups = getGroups();
		for (int i = 0; i < groups.getSize(); i++) {
			((SeriesGroup) groups.get(i)).setPercent(percent);
		}
		markChanged(true);
	}

	public boolean isPiesWeighted() {
		return chartGroup().isPiesWeighted();
	}

	public void setPiesWeighted(boolean weighted) {
		// Unlike stacked and percent, this and the setters below write only the chart type's
		// group.
		chartGroup().setPiesWeighted(weighted);
		markChanged(true);
	}

	public boolean isVarySeriesColors() {
		return chartGroup().isVaryColors();
	}

	public void setVarySeriesColors(boolean vary) {
		chartGroup().setVaryColors(vary);
		markChanged(false);
	}

	public int getBarGapRatio() {
		return chartGroup().getBarGapRatio();
	}

	public void setBarGapRatio(int ratio) {
		chartGroup().setBarGapRatio(ratio);
		markChanged(true);
	}

	public int getBarGapRatioBetweenCategories() {
		return chartGroup().getXGapRatio();
	}

	public void setBarGapRatioBetweenCategories(int ratio) {
		chartGroup().setXGapRatio(ratio);
		markChanged(true);
	}

	public int getBubbleSize() {
		return chartGroup().getBubbleSize();
	}

	public void setBubbleSize(int size) {
		chartGroup().setBubbleSize(size);
		markChanged(true);
	}

	public int getDoughnutPercent() {
		return chartGroup().getDoughnutPercent();
	}

	public void setDoughnutPercent(int percent) {
		chartGroup().setDoughnutPercent(percent);
		markChanged(true);
	}

	public int getStartAngle() {
		return chartGroup().getStartAngle();
	}

	public void setStartAngle(int angle) {
		chartGroup().setStartAngle(angle);
		markChanged(true);
	}

	// ---- pie explosion and empty cells ----

	public int getExplosion() {
		return this.explosion;
	}

	public void setExplosion(int explosion) {
		this.explosion = explosion;
		markChanged(true);
	}

	/**
	 * Takes the selected slice (a selected data point) back into the pie.
	 */
	public void clearExplosion() {
		ChartRenderContext selection = this.context.getRenderContext();
		// Only a selected data point (selection type 11) is taken back; any other selection
		// changes nothing and marks nothing as changed.
		if (selection.getType() == 11 && selection.getObject() instanceof DataPoint) {
			((DataPoint) selection.getObject()).setExplosion(0);
			markChanged(true);
		}
	}

	/**
	 * Takes the whole pie and every slice of it back together.
	 */
	public void unexplode() {
		this.explosion = 0;
		// Every point of every series goes back to 0 along with the whole-pie explosion.
		for (int i = 0; i < getSize(); i++) {
			SeriesCollection series = getSeries(i);
			for (int j = 0; j < series.getSize(); j++) {
				((DataPoint) series.get(j)).setExplosion(0);
			}
		}
		markChanged(true);
	}

	public short getEmptyValuesType() {
		return this.emptyValue;
	}

	public void setEmptyValuesType(short type) {
		this.emptyValue = type;
		markChanged(true);
	}

	// ---- axes ----

	public int getAxisGroupCount() {
		return this.groups.getSize();
	}

	/**
	 * The axis a chart view builds: 0 the category axis of the primary group, i > 0 the value
	 * axis of axis group i - 1.
	 */
	public ChartSeriesView getAxisInfo(int index) {
		// With two axis groups: 0 is the category axis of group 0, 1 the value axis of group 0, 2
		// the value axis of group 1; the category axis of group 1 is never returned here.
		return index == 0 ? getXAxis(0) : getYAxis(index - 1);
	}

	/**
	 * The axes beyond category and value: the series (depth) axis of a 3-D chart.
	 */
	public ChartSeriesView getExtraAxisInfo(int index) {
		// index is passed on, but getZAxis returns its one depth axis for any index.
		return getZAxis(index);
	}

	public Array getAxisList() {
		Array axes = new Array(ChartSeries.class);
		for (int i = 0; i < this.groups.getSize(); i++) {
			axes.add(getXAxis(i));
			axes.add(getYAxis(i));
		}
		// Category and then value axis for each group; the depth axis comes last and only for a
		// 3-D plot.
		if (this.is3D) {
			axes.add(getZAxis(0));
		}
		return axes;
	}

	public ChartSeries getXAxisEntry(int index) {
		return getXAxis(index);
	}

	public int getXAxisCount() {
		return this.groups.getSize();
	}

	public ChartSeries getYAxisEntry(int index) {
		return getYAxis(index);
	}

	public int getYAxisCount() {
		return this.groups.getSize();
	}

	public ChartSeries getZAxisEntry(int index) {
		return getZAxis(index);
	}

	public ChartSeriesView getSeriesView(int index) {
		return getXAxis(index);
	}

	/**
	 * The scale of the value axis of axis group index.
	 */
	public AxisScale getCollection(int index) {
		return getYAxis(index).typeSpec;
	}

	/**
	 * The scale of the series (depth) axis.
	 */
	public AxisScale getDepthCollection(int index) {
		return getZAxis(index).typeSpec;
	}

	public void setYAxisCount(int count, boolean notify) {
		setYAxisCount(count);
		if (notify) {
			markChanged(true);
		}
	}

	public boolean isGridVisible() {
		return this.context.isGridVisible();
	}

	// ---- legend, title and data table ----

	public boolean hasLegend() {
		return this.context.getLegend().isVisible();
	}

	/**
	 * Without redraw the legend is shown or hidden with no new layout asked for.
	 */
	public void setLegendVisible(boolean visible, boolean redraw) {
		if (redraw) {
			this.context.getLegend().setVisible(visible);
		} else {
			this.context.getLegend().flag = visible;
		}
	}

	public int getLegendPosition() {
		return this.context.getLegend().getPlacement();
	}

	public void setLegendPosition(int position) {
		this.context.getLegend().setPlacement((short) position);
	}

	public boolean hasTitle() {
		return this.context.getTitle().hasText();
	}

	public void setHasTitle(boolean hasTitle) {
		this.context.getTitle().setHasText(hasTitle);
		markChanged(false);
	}

	public boolean hasDataTable() {
		return this.dataTable;
	}

	public void setHasDataTable(boolean hasDataTable) {
		this.dataTable = hasDataTable;
		markChanged(true);
	}

	// ---- 3-D view ----

	public int getElevation() {
		return this.view3D.elevation;
	}

	public void setElevation(int elevation) {
		this.view3D.elevation = elevation;
		markLayoutDirty(true);
	}

	public int getRotation() {
		return this.view3D.rotation;
	}

	public void setRotation(int rotation) {
		this.view3D.rotation = rotation;
		markLayoutDirty(true);
	}

	/**
	 * The depth of the plot in percent of its width.
	 */
	public double getDepth() {
		return this.view3D.depthRatio;
	}

	/**
	 * The perspective distance; 0 with right angle axes.
	 */
	public double getPerspective() {
		// With right angle axes the stored distance is kept but reported as 0.
		return this.view3D.perspective ? this.view3D.distance : 0;
	}

	public void setDepthAndPerspective(double depth, double perspective) {
		// Both are truncated to int: a depth of 150.9 is stored as 150.
		this.view3D.depthRatio = (int) depth;
		this.view3D.distance = (int) perspective;
		markLayoutDirty(true);
	}

	public boolean isRightAngleAxes() {
		return !this.view3D.perspective;
	}

	public void setRightAngleAxes(boolean rightAngle) {
		this.view3D.perspective = !rightAngle;
		markLayoutDirty(true);
	}

	public void setGapDepth(int gapDepth) {
		this.view3D.zGapRatio = gapDepth;
		markLayoutDirty(true);
	}

	public void setDepthPercent(int percent) {
		this.view3D.depthRatio = percent;
		markLayoutDirty(true);
	}

	public boolean isAutoScaling() {
		return this.view3D.autoScaling;
	}

	public void setAutoScaling(boolean auto) {
		this.view3D.autoScaling = auto;
		markLayoutDirty(true);
	}

	// ---- view state ----

	/**
	 * The chart element's orientation (ChartElement.active): categories run across unless the
	 * chart lays them out upright (horizontal bars).
	 */
	public boolean isActive() {
		return !this.context.isHorizontalLayout();
	}

	/**
	 * The plot takes the mouse while it is shown and painting is not suppressed.
	 */
	public boolean isSelectable() {
		return this.active && !this.context.getOptions().isSuppressed();
	}

	public boolean isPlotVisibleOnly() {
		return this.context.getOptions().isOptionVisible();
	}

	/**
	 * True when the plot area was moved or sized by hand.
	 */
	public boolean isManualLayout() {
		return !this.layoutBounds.isAutomatic();
	}

	public int getDispatchOptions() {
		return this.groupFlags;
	}

	/**
	 * How much the plot was scaled since it was placed by hand; 1 in automatic layout.
	 */
	public double getScaleX() {
		return this.scaleX;
	}

	public double getScaleY() {
		return this.scaleY;
	}

	public void setScale(double scaleX, double scaleY) {
		this.scaleX = scaleX;
		this.scaleY = scaleY;
	}
}
