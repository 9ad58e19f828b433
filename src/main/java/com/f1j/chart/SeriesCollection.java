/*
 * Keeps one chart series and every change to it. The collection's own elements are DataPoint
 * objects, and the point array holds trend lines. Changes end in markDirty or markDirtyFlags,
 * which send a bit mask together with this series' index to the chart context. Structural changes
 * also mark the y-axis model's state or layout stale. reloadFromRange pulls the series' range, its
 * visibility and its point count from the ChartBook under that index. getParent returns the
 * SeriesGroup given to setOwnerRef, and many methods use it without a null check, so the owner
 * must be set first.
 */
package com.f1j.chart;

import com.quavivan.util.Array;
import com.quavivan.util.CellValue;
import com.quavivan.util.CopyInfo;
import com.quavivan.util.Copyable;
import com.quavivan.util.F1Exception;
import com.quavivan.util.FormatBuffer;
import com.quavivan.util.GroupCell;
import com.quavivan.util.InvalidArgumentException;
import com.quavivan.util.ObjConst;
import com.quavivan.util.SortedArray;

/**
 * One series in a chart: its own entries are DataPoint objects, its trend lines are held in points, with
 * four ErrorBars groups. Index is its slot in the range manager and the key for dirty marking.
 */
public class SeriesCollection extends Array implements SeriesCollectionView {
	public ChartSeriesFormat2 model;
	public DataLabels axis;
	public ChartKey legend;
	public TrendLineRenderer labels;
	/**
	 * resetDefaults sets this to 4, the value isPosition4 and isEditable test.
	 */
	public int position;
	/**
	 * Set by the caller through setHidden, separate from visible, which reloadFromRange takes from
	 * whether the range manager has data for this index.
	 */
	public boolean hidden;
	public boolean visible = true;
	/**
	 * resetDefaults sets this to 100, the value isAngle100 tests.
	 */
	public int angle;
	ValueRangeCalc errorBars;
	Array points;
	Array groups;
	/**
	 * Filled only by reloadFromRange; writeBuffer formats it, and it stays null until the first
	 * reload.
	 */
	private CellValue range;
	private int index;
	private SeriesGroup owner;

	SeriesCollection(ChartContext2 chartContext, int index) {
		// Each element class is looked up once and cached in a static field; classForName reports
		// a missing class as NoClassDefFoundError.
		super(tdClass == null ? (tdClass = classForName("com.f1j.chart.DataPoint")) : tdClass);
		this.index = index;
		this.model = new ChartSeriesFormat2(chartContext);
		this.axis = new DataLabels(chartContext, this);
		this.points = new Array(tkClass == null ? (tkClass = classForName("com.f1j.chart.TrendLine")) : tkClass);
		this.groups = new Array(tmClass == null ? (tmClass = classForName("com.f1j.chart.ErrorBars")) : tmClass);
		// The four error bar slots are filled with types 1 to 4, so getGroupByType maps a type to
		// slot type minus 1; for example, type 3 reads slot 2.
		this.groups.setSize(4, true);

		for (int i = 0; i < 4; ++i) {
			this.groups.set(i, new ErrorBars(this, (short) (i + 1)));
		}

		this.legend = new ChartKey();
		this.labels = new SeriesView(this);
		this.errorBars = new ValueRangeCalc(this);
	}

	public Copyable clone(CopyInfo info) {
		// The clone gets the copy info's document as its context and the same index, then copy
		// overwrites all other state.
		SeriesCollection copy = new SeriesCollection(((ChartCopyInfo) info).document, this.index);
		copy.copy(this, info);
		return copy;
	}

	public void copy(Copyable source, CopyInfo info) {
		SeriesCollection other = (SeriesCollection) source;
		((ChartCopyInfo) info).fills = this;
		super.copy(source, info);
		this.points.copy(other.points, info);
		this.groups.copy(other.groups, info);
		this.axis.copyFrom(other.axis);
		this.model.copyFrom(other.model);
		this.legend.copyFrom(other.legend);
		this.labels.copyFrom(other.labels);
		this.angle = other.angle;
		this.position = other.position;
		this.index = other.index;
		this.hidden = other.hidden;
		this.barsAsLine = other.barsAsLine;
		// Marks the value calculation stale so the copy recomputes its values and does not keep
		// the source's results.
		this.clearFormats();
	}

	public int compareOrder(Copyable other, GroupCell context) {
		SeriesCollection series = (SeriesCollection) other;
		int left;
		int right;
		// An idle context orders series by creation index; any other context, including null,
		// orders them by position in the y-axis model. Equal keys give 1, so the result is never
		// 0.
		if (context != null && ((ToggleFlags) context).isIdle()) {
			left = this.index;
			right = series.index;
		} else {
			left = this.getIndexInOwner();
			right = series.getIndexInOwner();
		}

		return left < right ? -1 : 1;
	}

	public int addSeriesChecked() throws F1Exception {
		// Returns -1 without adding when the parent's legend cannot be refreshed; at 255 or more
		// trend lines the limit error is raised.
		if (!this.getParent().isLegendRefreshable()) {
			return -1;
		} else {
			if (this.getPointCount() >= 255) {
				ObjConst.throwLimitExceeded();
			}

			return this.addSeries();
		}
	}

	public int addSeries() {
		// Adds a trend line, not a data point, to the point array. It drops cached owner data,
		// marks the shared state stale and marks the series dirty with layout, then returns the
		// new trend line's index; for example, with two existing trend lines it returns 2.
		TrendLine pointSet = this.createPointSet();
		this.points.add(pointSet);
		this.points.shrink();
		this.updateOwnerLinks();
		this.refreshSeriesState();
		this.markDirty(true);
		return this.getPointCount() - 1;
	}

	public boolean supportsType(short type) {
		return this.getChartHost().supportsSeriesTypes() && ChartValidator.isValidBorderType(type);
	}

	public DataPoint createSeries(int seriesIndex) {
		DataPoint series = new DataPoint(this.getChartHost(), this, seriesIndex);
		series.initDefaults();
		return series;
	}

	public TrendLine createPointSet() {
		TrendLine pointSet = new TrendLine(this);
		pointSet.resetColor();
		return pointSet;
	}

	public void refreshRange() {
		this.getRangeManager().update();
	}

	public double getDefaultValue(boolean useErrorBars) {
		double value;
		if (useErrorBars) {
			// True reads the value calculation's total; false reads the total of the last data
			// point.
			value = this.errorBars.getTotal();
		} else {
			value = this.getLastSeries().getTotal();
		}

		return value;
	}

	public int getTypeIndex() {
		return this.getRootState().index;
	}

	public int getMaxType() {
		return 15;
	}

	public int getSeriesCountFor() {
		return ChartValidator.getPaletteColor(this.getChartIndex(), this.isParentGrouped());
	}

	public ChartSeriesFormat2 getModel() {
		return this.model;
	}

	public DataLabels getAxis() {
		return this.axis;
	}

	public ChartDataPoint getPointAsSeries(int seriesIndex) {
		return this.getSeriesAt(seriesIndex);
	}

	public DataPoint getSeriesAt(int seriesIndex) {
		// Asking past the end grows the collection. With 3 points, asking for index 5 creates
		// default points 3, 4 and 5, so a getter can change the count.
		if (seriesIndex >= this.count) {
			this.ensureSeriesCount(seriesIndex + 1);
		}

		return (DataPoint) this.get(seriesIndex);
	}

	public boolean isValidSeriesIndex(int seriesIndex) {
		return seriesIndex >= 0 && seriesIndex < this.getSeriesCount();
	}

	public int getSeriesCount() {
		return this.count;
	}

	public String[] getSeriesNames() {
		String[] names = new String[this.count];

		for (int i = 0; i < this.count; ++i) {
			names[i] = this.getSeriesAt(i).getName();
		}

		return names;
	}

	public int getVisibleCount() {
		// A grouped parent gives 1 visible and the palette value as hidden; otherwise the palette
		// value is visible and 0 is hidden. Both feed writeSeriesFormat in createFormat.
		return this.isParentGrouped() ? 1 : this.getSeriesCountFor();
	}

	public int getHiddenCount() {
		return this.isParentGrouped() ? this.getSeriesCountFor() : 0;
	}

	public ErrorBarsModel getSeriesByType(short type) throws F1Exception {
		if (!ChartValidator.isValidPosition(type)) {
			ObjConst.throwInvalidArgument();
		}

		return this.getGroupByType(type);
	}

	/** The error bars of the series that are switched on. */
	public Array getErrorBars() {
		// Builds a new array on each call, holding the switched-on slots in slot order.
		Array shown = new Array(ErrorBars.class);
		for (int i = 0; i < this.groups.getSize(); i++) {
			ErrorBars bars = this.getGroup(i);
			if (bars != null && bars.active)
				shown.add(bars);
		}
		return shown;
	}

	public int getTrendlineCount() {
		return this.points.getSize();
	}

	public TrendLine getTrendline(int index) {
		return (TrendLine)this.points.get(index);
	}

	public ErrorBars getGroup(int groupIndex) {
		return (ErrorBars) this.groups.get(groupIndex);
	}

	public ErrorBars getGroupByType(short type) {
		return this.getGroup(type - 1);
	}

	public int getMinimumIndex() {
		// Takes the smallest color index among points whose data label weight is 0. When no point
		// qualifies, it falls back to the series' own label color. With no points it returns 0.
		int seriesCount = this.getSeriesCount();
		if (seriesCount > 0) {
			int minimum = Integer.MAX_VALUE;

			int i;
			for (i = 0; i < seriesCount; ++i) {
				DataLabels seriesAxis = this.getSeriesAt(i).axis;
				if (seriesAxis.isZeroFlagA()) {
					minimum = Math.min(minimum, seriesAxis.getColorRef().getColorIndex());
				}
			}

			if (minimum == Integer.MAX_VALUE) {
				minimum = this.axis.getColorRef().getColorIndex();
			}

			i = minimum;
			return i;
		}

		return 0;
	}

	public Format createFormat() throws F1Exception {
		ChartSeriesFormat format = new ChartSeriesFormat(this.getChartHost());
		// Data label formats are merged first, then the series model writes its part using the
		// visible and hidden counts, then the legend adds its entry.
		this.applyFormat(format);
		this.model.writeSeriesFormat(format, this.getVisibleCount(), 9, this.getHiddenCount(), this.getMaxType());
		this.legend.applyTo(format, this.getChartIndex());
		return format;
	}

	public int getChartIndex() {
		return this.index;
	}

	public String getTitleText() {
		return this.writeBuffer(this.getChartHost().getFormatBuffer()).toString();
	}

	public int getOwnerIndex() {
		return this.position;
	}

	/** The id events name the series by: its index given when it was made. */
	public int getId() {
		return this.index;
	}

	public DataPoint getKey(int pointIndex) {
		return (DataPoint)this.get(pointIndex);
	}

	public int getIndexInOwner() {
		// Position within the chart-wide y-axis model, not within the parent group; compareOrder
		// and setIndex rely on this.
		return this.getSeriesState().indexOf(this);
	}

	public SeriesGroupView getOwnerRef() {
		return this.getParent();
	}

	public SeriesGroup getParent() {
		return this.owner;
	}

	public int countActiveSeries() {
		// Counts the parent's series before this one that are visible. For example, at parent slot
		// 3 with one invisible earlier series, it returns 2.
		int parentCount = this.countParentSeries();
		int active = parentCount;

		for (int i = 0; i < parentCount; ++i) {
			if (!this.getParent().getSeries(i).visible) {
				--active;
			}
		}

		return active;
	}

	public int countParentSeries() {
		return this.getParent().indexOf(this);
	}

	public short getParentType() {
		return this.getParent().getGroupType();
	}

	public Array getSeriesList(boolean primary) {
		Array seriesList = this.getChartHost().createSeriesArray();
		seriesList.ensureSize(this.count);

		// Keeps plotted points only, split by their secondary flag: primary true takes the
		// non-secondary points, and false takes the secondary ones.
		for (int i = 0; i < this.count; ++i) {
			DataPoint series = this.getSeriesAt(i);
			if (series.isPlotted()) {
				boolean secondary = series.isSecondary();
				if (primary) {
					if (!secondary) {
						seriesList.add(series);
					}
				} else if (secondary) {
					seriesList.add(series);
				}
			}
		}

		// In a horizontal layout the list is reversed when either the root series or the owning
		// chart group is marked reversed.
		if (this.getChartHost().isHorizontalLayout()) {
			if (this.getOwnerRoot().typeSpec.reversed || this.getOwnerChart().typeSpec.reversed) {
				seriesList.reverse();
			}
		}

		return seriesList;
	}

	public Array getVisibleGroups() {
		Array groupList = this.getChartHost().createGroupArray();
		groupList.setSize(0, false);

		for (int i = 0; i < 4; ++i) {
			ErrorBars group = this.getGroup(i);
			// Only error bar slots whose line state is switched on are returned.
			if (group.isNotDefaultState()) {
				groupList.add(group);
			}
		}

		return groupList;
	}

	public PointList getErrorBarsValues() {
		return this.getErrorBars(true);
	}

	public PointList getErrorBars(boolean includeAll) {
		return this.errorBars.buildDataRange(includeAll);
	}

	public int getAngle() {
		return this.angle;
	}

	public TrendLineProperties getPointGroup(int pointIndex) {
		return this.getPointAt(pointIndex);
	}

	public TrendLine getPointAt(int pointIndex) {
		// Like getSeriesAt, this grows the trend line array with default trend lines when the
		// index is past the end.
		if (pointIndex >= this.getPointCount()) {
			this.ensurePointCount(pointIndex + 1);
		}

		return (TrendLine) this.points.get(pointIndex);
	}

	public int getPointCount() {
		return this.points.getSize();
	}

	/**
	 * Number of data points of the series, the elements of this collection.
	 */
	public int getDataPointCount() {
		return this.count;
	}

	/**
	 * A series of a stacked group is drawn as one compound shape with the others of its category.
	 */
	public boolean isCompound() {
		return this.owner != null && this.getParent().isStacked();
	}

	/**
	 * The plot order of the series is its place among the chart's series.
	 */
	public void setLayerIndex(int layerIndex) throws F1Exception {
		this.setIndex(layerIndex);
	}

	/**
	 * Index of the axis group the series is plotted against: 0 primary, 1 secondary.
	 */
	public int getAxisIndex() {
		return this.owner != null ? this.getRootState().index : 0;
	}

	/**
	 * Moves the series into the group of its chart type in the axis group of that index; with
	 * refresh the chart reads its data again, else it is only laid out again.
	 */
	public void setAxisIndex(int axisIndex, boolean refresh) {
		// Does nothing without an owner or when already on that axis. Otherwise it moves the
		// series to the group of the same group type in the target axis model.
		if (this.owner != null && this.getAxisIndex() != axisIndex) {
			SeriesGroup parent = this.getParent();
			SeriesGroup target = parent.chartParent.model.getModelAt(axisIndex).getSeriesGroup(parent.getGroupType());
			parent.removeSeries(this);
			target.addSeries(this);
			target.setRefreshFlag(refresh);
		}
	}

	public int getTypeIndexAlias() {
		return this.getTypeIndex();
	}

	public boolean isHidden() {
		return this.hidden;
	}

	public boolean isSpecialDisplay() {
		// True only for a series not at position 4 whose parent is stacked and percent stacked.
		return !this.isPosition4() && this.getParent().isStacked() && this.getParent().isPercentStacked();
	}

	public boolean isEditable() {
		// Editable needs a default model, a legend entry for this index, label type 0 and not
		// hidden. Under percent stacking it also needs position 4 and angle 100. Finally, either
		// the chart is editable or this is the current first index.
		return this.hasLegend() && this.hasMarkers() && this.hasAxisOne() && !this.hidden
				&& (!this.getParent().isPercentStacked() || this.isPosition4() && this.isAngle100())
				&& (this.getChartHost().isEditableChart() || this.isFirstIndex());
	}

	public final boolean hasLegend() {
		return this.model.isDefault(false);
	}

	public final boolean hasAxisOne() {
		return this.axis.getLabelText().type == 0;
	}

	public final boolean hasMarkers() {
		return this.legend.matchesIndex(this.index);
	}

	public final boolean isPosition4() {
		return this.position == 4;
	}

	public boolean isFirstIndex() {
		return this.getSeriesState().currentIndex == 0;
	}

	public final boolean isAngle100() {
		return this.angle == 100;
	}

	public boolean hasModelRange() {
		return this.model.attributes.isDefined();
	}

	public boolean hasPoints() {
		return this.points.getSize() > 0;
	}

	public FormatBuffer appendName(FormatBuffer buffer) {
		return this.writeBuffer(buffer);
	}

	public FormatBuffer writeBuffer(FormatBuffer buffer) {
		// The range stays null until reloadFromRange runs, so before that the name comes from
		// formatting a null range.
		return this.getChartHost().formatRange(this.range, null, buffer);
	}

	public void removeAt(int pointIndex) throws F1Exception {
		// Checks the index against the trend line count; removeSeries below does no check of its
		// own.
		if (pointIndex < 0 || pointIndex >= this.getPointCount()) {
			ObjConst.throwInvalidArgument();
		}

		this.removeSeries(pointIndex);
	}

	public void removeSeries(int pointIndex) {
		// Removing a trend line also invalidates the chart's points and drops cached owner data,
		// as addSeries does.
		this.points.remove(pointIndex, 1);
		this.points.shrink();
		this.getChartHost().invalidatePoints();
		this.updateOwnerLinks();
		this.refreshSeriesState();
		this.markDirty(true);
	}

	public void setHidden(boolean hidden) {
		if (this.hidden != hidden) {
			this.hidden = hidden;
			this.markDirtyFlags(false);
		}

	}

	public void ensureSeriesCount(int newCount) {
		int size = this.getSize();
		// Works in both directions: setSize cuts a larger collection, and only the slots from the
		// old size up to the new count get fresh points.
		if (size != newCount) {
			this.setSize(newCount, true);

			for (int i = size; i < newCount; ++i) {
				this.set(i, this.createSeries(i));
			}

		}
	}

	public void setIndex(int newIndex) throws F1Exception {
		YAxisModel seriesState = this.getSeriesState();
		// The new index must lie within the y-axis model's collections.
		if (newIndex < 0 || newIndex >= seriesState.getCollectionCount()) {
			ObjConst.throwInvalidArgument();
		}

		if (this.getIndexInOwner() != newIndex) {
			// Moves the series by taking it out, opening one slot at the new index and placing it
			// there. Moving slot 0 to 2 in [A,B,C] gives [B,C,A].
			seriesState.remove(this);
			seriesState.insert(newIndex, 1);
			seriesState.set(newIndex, this);
			seriesState.shrink();
			SeriesGroup parent = this.getParent();
			parent.invalidate();
			parent.refreshSeries();
			this.refreshSeriesState();
			this.markDirty(true);
		}

	}

	public void setFormat(Format format) throws F1Exception {
		ChartSeriesFormat seriesFormat = (ChartSeriesFormat) format;
		seriesFormat.values2Indexes();
		// Fill and line, then marker, then data label; each is applied only when set in the
		// format, and then the matching per-point settings are cleared so the series value shows.
		this.applyFill(seriesFormat);
		this.applyMarker(seriesFormat);
		this.applyDataLabel(seriesFormat);
		this.refreshSeriesLayout();
		this.markDirty(true);
	}

	public void setChartIndex(int index) {
		this.index = index;
	}

	public void setVisible(boolean visible) {
		this.model.attributes.setDefined(visible);
		this.markDirtyFlags(false);
	}

	public void setPosition(int position) {
		if (this.position != position) {
			this.position = position;
			this.markDirtyFlags(true);
		}
	}

	public void ensurePointCount(int newCount) {
		int pointCount = this.getPointCount();
		if (pointCount != newCount) {
			this.points.setSize(newCount, true);

			for (int i = pointCount; i < newCount; ++i) {
				this.points.set(i, this.createPointSet());
			}

		}
	}

	public void setType(short type) {
		if (this.setTypeFlag(type, true)) {
			this.refreshSeriesState();
			this.getRootState().refreshTypes();
			this.markDirty(true);
		}

	}

	public void setAngle(int angle) {
		if (this.angle != angle) {
			this.angle = angle;
			this.markDirtyFlags(true);
		}

	}

	public void setChartType(int typeIndex) throws F1Exception {
		if (!ChartValidator.isValidPrecision(typeIndex)) {
			ObjConst.throwInvalidArgument();
		}

		if (this.getTypeIndexAlias() != typeIndex && this.getChartHost().supportsSeriesTypes()) {
			// The type group list is grown to typeIndex + 1 first, so getTypeGroup can find the
			// target group.
			if (typeIndex >= this.getSeriesState().getTypeGroupCount()) {
				this.getSeriesState().setTypeGroupCount(typeIndex + 1, false);
			}

			this.setIndexFlag(typeIndex, true);
			this.refreshSeriesState();
			this.getSeriesState().updateTypeGroups();
			this.markDirty(true);
		}

	}

	public String toString() {
		return super.toString();
	}

	public boolean isParentGrouped() {
		return this.getParent().isGrouped();
	}

	/**
	 * Copies state from the series label, its own label, each point and each trend line, in that
	 * order.
	 */
	void copyState(SortedArray item) {
		this.axis.copyState(item);
		this.labels.copyState(item);

		for (int i = 0; i < super.count; ++i) {
			this.getSeriesAt(i).copyState(item);
		}

		int count = this.getPointCount();

		for (int i = 0; i < count; ++i) {
			this.getPointAt(i).draw(item);
		}
	}


	void resetState() {
		this.axis.invalidateLayout();
		this.labels.invalidateLayout();

		for (int i = 0; i < super.count; ++i) {
			this.getSeriesAt(i).invalidateLayout();
		}

		int pointCount = this.getPointCount();

		for (int i = 0; i < pointCount; ++i) {
			this.getPointAt(i).invalidateLayout();
		}

	}

	void setGroupFlags(boolean horizontal) {
		// Only groups matching the requested direction have their cache cleared; the others keep
		// theirs.
		for (int i = 0; i < 4; ++i) {
			ErrorBars group = this.getGroup(i);
			if (horizontal) {
				if (group.isHorizontal()) {
					group.clearCache();
				}
			} else if (group.isVertical()) {
				group.clearCache();
			}
		}

	}

	void clearPoints() {
		if (this.hasPoints()) {
			this.points.clear();
			this.getChartHost().invalidatePoints();
		}

	}

	int countVisibleSeries() {
		// A placeholder slot is added after the real points, so it is left out of the count.
		return this.getParent().hasPlaceholderSeries() ? super.count - 1 : super.count;
	}

	final PlotGroup getRootState() {
		return this.getParent().chartParent;
	}

	final ChartContext2 getChartHost() {
		return this.model.context;
	}

	final ChartBook getRangeManager() {
		return this.getChartHost().getBook();
	}

	DataPoint getFirstSeries() {
		return this.getSeriesAt(0);
	}

	DataPoint getLastSeries() {
		return this.getSeriesAt(super.count - 1);
	}

	final XAxisModel getChartData() {
		return this.getChartHost().xAxis;
	}

	final YAxisModel getSeriesState() {
		return this.getChartHost().yAxis;
	}

	ChartSeries getOwnerRoot() {
		return this.getRootState().getSeries();
	}

	SimpleSeriesGroup getOwnerChart() {
		return this.getRootState().getGroup();
	}

	boolean hasOwner() {
		return this.owner != null;
	}

	void resetDefaults() {
		this.clearFormats();
		// These defaults make a reset series pass the isPosition4 and isAngle100 checks in
		// isEditable.
		this.angle = 100;
		this.position = 4;
		this.hidden = false;
		this.points.setSize(0, true);

		for (int i = 0; i < 4; ++i) {
			this.getGroup(i).resetColor();
		}

		this.legend.fillFromIndex(this.index);
		this.model.setAutoFormat(false);
		this.axis.reset();
		this.labels.reset();
	}

	void refreshSeries() {
		this.labels.reset();

		for (int i = 0; i < super.count; ++i) {
			this.getSeriesAt(i).labels.reset();
		}

		int pointCount = this.getPointCount();

		for (int i = 0; i < pointCount; ++i) {
			this.getPointAt(i).renderer.reset();
		}

	}

	void markDirtyFlags(boolean layout) {
		// Sends mask 48, and markDirty sends 1536. Layout adds 2048 to either, so markDirty(true)
		// reports 3584 for this series' index.
		this.markDirtyBits(48, layout);
	}

	void markDirty(boolean layout) {
		this.markDirtyBits(1536, layout);
	}

	void markDirtyBits(int flags, boolean layout) {
		if (layout) {
			flags |= 2048;
		}

		this.getChartHost().markDirty(flags, this.index);
	}

	void clearFormats() {
		this.errorBars.markDirty();
	}

	void finishUpdate() {
		this.errorBars.recalculate();
	}

	void applyFormat(ChartSeriesFormat format) {
		try {
			boolean found = false;

			// Walks points from last to first, merging the label format of each point whose label
			// style is 0. The series' own label format is used only when no point qualifies.
			for (int i = super.count; i-- > 0; ) {
				DataLabels seriesAxis = this.getSeriesAt(i).axis;
				if (seriesAxis.isZeroFlagC()) {
					format.dataLabelFormat.merge(seriesAxis.getFormat());
					found = true;
				}
			}

			if (!found) {
				format.dataLabelFormat.merge(this.axis.getFormat());
			}

		} catch (InvalidArgumentException e) {
		}
	}

	boolean isActive() {
		return this.getParent().isActive(this);
	}

	void applyFill(ChartSeriesFormat format) {
		// Either a set fill or a set line takes the whole model format, then every point's fill
		// override is cleared.
		if (format.fill().isSet() || format.line().isSet()) {
			this.model.readFormat(format);

			for (int i = super.count; i-- > 0; ) {
				this.getSeriesAt(i).clearFill();
			}
		}

	}

	void applyMarker(ChartSeriesFormat format) {
		if (format.marker().isSet()) {
			this.legend.restoreFrom(format);

			for (int i = super.count; i-- > 0; ) {
				this.getSeriesAt(i).clearMarker();
			}
		}

	}

	void applyDataLabel(ChartSeriesFormat format) {
		if (format.dataLabel().isSet()) {
			this.axis.readFormat(format);

			for (int i = super.count; i-- > 0; ) {
				this.getSeriesAt(i).axis.clearSetting();
			}
		}

	}

	void applyFont(ChartSeriesFormat tempSeriesFormat) {
		if (tempSeriesFormat.font().isSet()) {
			this.labels.applyFont(tempSeriesFormat, true);

			int i;
			for (i = 0; i < super.count; ++i) {
				this.getSeriesAt(i).labels.applyFont(tempSeriesFormat, true);
			}

			i = this.getPointCount();

			for (int j = 0; j < i; ++j) {
				this.getPointAt(j).renderer.applyFont(tempSeriesFormat, true);
			}
		}

	}

	void setOwnerRef(SeriesGroup owner) {
		this.owner = owner;
	}

	void updateValues() {
		FormatAttributes attributes = this.model.attributes;
		// An automatic color uses the palette slot from getSeriesCountFor; otherwise it uses the
		// stored index. The result goes to the series label and to every point whose label weight
		// is 0.
		int colorIndex = attributes.isAuto() ? this.getSeriesCountFor() : attributes.getColorIndex();
		this.axis.getColorRef().setColorIndex(colorIndex);

		for (int i = super.count; i-- > 0; ) {
			DataLabels seriesAxis = this.getSeriesAt(i).axis;
			if (seriesAxis.isZeroFlagA()) {
				seriesAxis.getColorRef().setColorIndex(colorIndex);
			}
		}

	}

	void updateDisplay() {
		FormatAttributes attributes = this.model.attributes;
		int colorIndex = attributes.isAuto() ? this.getSeriesCountFor() : attributes.getColorIndex();
		this.labels.getColorRef().setColorIndex(colorIndex);
	}

	void updateAxes() {
		this.axis.detachRenderer();
		this.labels.detach();

		int i;
		for (i = 0; i < super.count; ++i) {
			this.getSeriesAt(i).detachRenderer();
		}

		i = this.getPointCount();

		for (int j = 0; j < i; ++j) {
			this.getPointAt(j).detachRenderer();
		}

	}

	void updateLabels() {
		this.axis.resetRenderer();
		this.labels.reset();

		int i;
		for (i = 0; i < super.count; ++i) {
			this.getSeriesAt(i).resetRenderer();
		}

		i = this.getPointCount();

		for (int j = 0; j < i; ++j) {
			this.getPointAt(j).resetRenderer();
		}

	}

	boolean setIndexFlag(int typeIndex, boolean rebuild) {
		// setIndexFlag and setTypeFlag return whether anything changed, so callers refresh state
		// and mark dirty only on true.
		if (this.getTypeIndex() != typeIndex) {
			this.applyTypeAt(typeIndex, this.getParentType(), rebuild);
			return true;
		} else {
			return false;
		}
	}

	boolean setTypeFlag(short type, boolean rebuild) {
		if (this.supportsType(type) && this.getParentType() != type) {
			this.applyTypeAt(this.getTypeIndex(), type, rebuild);
			return true;
		} else {
			return false;
		}
	}

	void applyTypeAt(int index, short type, boolean rebuild) {
		this.isActive();
		// Joins the type group at that index with the given type; rebuild asks the y-axis model to
		// rebuild its groups at once.
		this.getSeriesState().getTypeGroup(index).addSeries(this, type);
		if (rebuild) {
			this.getSeriesState().rebuildGroups();
		}

	}

	void applyTypeToAll(short oldType, short newType, boolean rebuild) {
		this.axis.applyType(oldType, newType, rebuild);
		int seriesCount = this.getSeriesCount();

		for (int i = 0; i < seriesCount; ++i) {
			this.getSeriesAt(i).applyType(oldType, newType, rebuild);
		}

	}

	void updateOwnerLinks() {
		// Drops the cached primary data of the owning chart group and the root series, so both
		// gather it again.
		if (this.owner != null) {
			this.getOwnerChart().primaryData.clear();
			this.getOwnerRoot().primaryData.clear();
		}

	}

	void reloadFromRange() {
		this.clearFormats();
		ChartBook rangeManager = this.getRangeManager();
		SeriesGroup parent = this.getParent();
		// Range, visibility and point count are read by this series' index from the range manager.
		this.range = rangeManager.getRange(this.index);
		this.visible = rangeManager.hasData(this.index);
		int i = rangeManager.getPointCount(this.index);
		boolean hasPlaceholder = parent.hasPlaceholderSeries();
		// A parent with a placeholder gets one extra slot. With 5 points that gives 6 elements,
		// but the loop below reloads only points 0 to 4.
		this.ensureSeriesCount(hasPlaceholder ? i + 1 : i);
		boolean autoLabeled = parent.isAutoLabeled();

		while (i-- > 0) {
			this.getSeriesAt(i).reload(autoLabeled);
		}

		// If no earlier visible collection exists, the parent's placeholder slot is laid out again.
		if (hasPlaceholder && this.countSeriesInRange() == 0) {
			parent.invalidate();
		}

		i = this.getPointCount();

		while (i-- > 0) {
			this.getPointAt(i).updateLabel();
		}

		for (i = 0; i < 4; ++i) {
			this.getGroup(i).invalidate();
		}

	}

	private int countSeriesInRange() {
		// Counts earlier entries in the y-axis model whose range index has data, using the model
		// position as the range index.
		int ownIndex = this.getSeriesState().indexOf(this);
		int visibleCount = ownIndex;
		ChartBook rangeManager = this.getRangeManager();

		for (int i = 0; i < ownIndex; ++i) {
			if (!rangeManager.hasData(i)) {
				--visibleCount;
			}
		}

		return visibleCount;
	}

	SeriesCollection getPreviousSeries() {
		int active = this.countActiveSeries();
		// Finds the previous visible series of the parent through the active count; with none
		// before it, this returns null.
		return active > 0 ? this.getParent().getActiveCollection(active - 1) : null;
	}

	/**
	 * The plotted values of the series are computed again at the next layout.
	 */
	void refresh() {
		this.errorBars.markDirty();
		this.refreshSeriesLayout();
	}

	void refreshSeriesState() {
		this.getSeriesState().invalidateState();
	}

	void refreshSeriesLayout() {
		this.getSeriesState().invalidateLayout();
	}

	void clearMarkers() {
		int i = super.count;

		while (i-- > 0) {
			this.getSeriesAt(i).clearMarkers();
		}

	}

	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	static Class tdClass;
	static Class tkClass;
	static Class tmClass;

	// ---- the series as the chart model's calls see it ----

	public boolean barsAsLine;

	/**
	 * The automatic line color of the series: its slot in the dark half of the chart palette.
	 */
	public int getDefaultLineColor() {
		return ChartValidator.getPaletteColor(this.getChartIndex(), true);
	}

	/**
	 * The automatic fill color of the series: its slot in the light half of the chart palette.
	 */
	public int getDefaultFillColor() {
		return ChartValidator.getPaletteColor(this.getChartIndex(), false);
	}

	public DataLabels getDataLabel() {
		return this.axis;
	}

	/**
	 * The names of the points: their category labels.
	 */
	public String[] getDataPointNames() {
		String[] names = new String[super.count];
		for (int i = 0; i < names.length; i++) {
			names[i] = this.getSeriesAt(i).getName();
		}
		return names;
	}

	/**
	 * Number of points that show a data label.
	 */
	public int getLabelCount() {
		int labels = 0;
		for (int i = 0; i < super.count; i++) {
			// A series-level label counts for every point. So when the series label has content
			// the result equals the point count; otherwise only points with their own label
			// content count.
			if (this.getSeriesAt(i).axis.hasLabelContent() || this.axis.hasLabelContent()) {
				labels++;
			}
		}
		return labels;
	}

	/**
	 * How far the bars of the group overlap, in percent of a bar.
	 */
	public int getOverlap() {
		return this.getParent().getOverlap();
	}

	/**
	 * Number of series on one stack: the shown series of a stacked group, else 1.
	 */
	public int getStackCount() {
		// A normalized parent gives its visible series count.
		return this.getParent().isNormalized() ? this.getParent().getVisibleCount() : 1;
	}

	public boolean isDrawBarsAsLines() {
		return this.barsAsLine;
	}

	public void setDrawBarsAsLines(boolean asLines) {
		// Marks dirty with layout only on a real change; setInvertNegative and setFormatIndex
		// below mark dirty on every call, without layout.
		if (this.barsAsLine != asLines) {
			this.barsAsLine = asLines;
			this.markDirty(true);
		}
	}

	public boolean isInvertNegative() {
		return this.model.fill.isInvertNegative();
	}

	public void setInvertNegative(boolean invert) {
		this.model.fill.setInvertNegative(invert);
		this.markDirty(false);
	}

	/**
	 * The palette slot the series' automatic colors come from.
	 */
	public void setFormatIndex(int formatIndex) {
		this.model.attributes.setColorIndex(formatIndex);
		this.markDirty(false);
	}

	/**
	 * The data labels of every point of the series take the automatic font color.
	 */
	public void setDataLabelFontAuto() {
		for (int i = 0; i < this.count; ++i) {
			this.getSeriesAt(i).setDataLabelFontAuto();
		}
	}

	/**
	 * The legend entries of every point of the series take the automatic font color.
	 */
	public void setLegendFontAuto() {
		for (int i = 0; i < this.count; ++i) {
			this.getSeriesAt(i).setLegendFontAuto();
		}
	}
}
