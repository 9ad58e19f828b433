package com.f1j.chart;

import com.quavivan.drawing.DrawObject;
import com.quavivan.util.Array;
import com.quavivan.util.CellValue;
import com.quavivan.util.Obj;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The values a chart shows when they are held by the chart itself (a chart read from XML, a
 * preview built in a dialog): the series, the points of each series with their values per
 * dimension (0 the value, 1 the x value, 2 the bubble size), the series names, the chart title
 * and the axis titles, and the category labels of each axis in levels; and the text boxes of
 * the chart labels, by label kind, with the look they are drawn in.
 */
public class ChartDataSource extends Obj implements ChartBook {
	private final ArrayList series = new ArrayList();
	private final ArrayList seriesNames = new ArrayList();
	private final HashMap axisTitles = new HashMap();
	private final HashMap categories = new HashMap();
	private CellValue title;
	/**
	 * Caps only what getSheetCount reports; series past the limit keep their points and values.
	 * clearData lifts the cap again.
	 */
	private int seriesLimit = Integer.MAX_VALUE;
	/**
	 * One list per label kind 0 to 3, made on first use by getItems; any other kind is out of the
	 * array's range.
	 */
	private final Array[] labelItems = new Array[4];
	private final ChartState labelState = new ChartState();

	/**
	 * Drops every value, name and title.
	 */
	public void clearData() {
		// Label text boxes and their look are kept; only the values, names and titles go.
		this.series.clear();
		this.seriesNames.clear();
		this.axisTitles.clear();
		this.categories.clear();
		this.title = null;
		this.seriesLimit = Integer.MAX_VALUE;
	}

	/**
	 * Number of series; as the book of a chart on its own each series is one sheet.
	 */
	public int getSheetCount() {
		return Math.min(this.series.size(), this.seriesLimit);
	}

	public boolean hasData(int seriesIndex) {
		return getPointCount(seriesIndex) > 0;
	}

	/**
	 * The values are held here, so there are no source cells to read again.
	 */
	public void update() {
	}

	/**
	 * Grows or shrinks the list of series; new series have no points.
	 */
	public void setSeriesCount(int count) {
		while (this.series.size() < count) {
			this.series.add(new ArrayList());
		}
		// Series names are not trimmed with the series, so getRange still answers for a name past
		// the last series.
		while (this.series.size() > count) {
			this.series.remove(this.series.size() - 1);
		}
	}

	/**
	 * Types that show one series only keep the first limit series.
	 */
	public void setSeriesLimit(int limit) {
		this.seriesLimit = limit;
	}

	public int getPointCount(int seriesIndex) {
		// An index past the last series counts as a series with no points, so callers need not
		// size the list first.
		return seriesIndex < this.series.size() ? points(seriesIndex).size() : 0;
	}

	public void setPointCount(int seriesIndex, int count) {
		if (seriesIndex >= this.series.size()) {
			setSeriesCount(seriesIndex + 1);
		}
		ArrayList points = points(seriesIndex);
		while (points.size() < count) {
			// Each point holds one slot per dimension, all null until setValue fills them.
			points.add(new CellValue[3]);
		}
		while (points.size() > count) {
			points.remove(points.size() - 1);
		}
	}

	/**
	 * Sets one value of a point, making room for the series and the point first.
	 */
	public void setValue(int seriesIndex, int pointIndex, int dimension, CellValue value) {
		// The dimension is not checked here: it must be 0, 1 or 2 to fit the point's three slots.
		if (pointIndex >= getPointCount(seriesIndex)) {
			setPointCount(seriesIndex, pointIndex + 1);
		}
		((CellValue[]) points(seriesIndex).get(pointIndex))[dimension] = value;
	}

	/**
	 * The value of a point in one dimension (0 value, 1 x value, 2 bubble size), null when the
	 * point or the value is missing.
	 */
	public CellValue getValueCell(int seriesIndex, int pointIndex, int dimension) {
		if (pointIndex < 0 || pointIndex >= getPointCount(seriesIndex) || dimension < 0 || dimension > 2) {
			return null;
		}
		return ((CellValue[]) points(seriesIndex).get(pointIndex))[dimension];
	}

	/**
	 * The name of a series.
	 */
	public CellValue getRange(int seriesIndex) {
		return seriesIndex < this.seriesNames.size() ? (CellValue) this.seriesNames.get(seriesIndex) : null;
	}

	public void setSeriesName(int seriesIndex, CellValue name) {
		// Names are padded with null so any index can be set, however many series exist.
		while (this.seriesNames.size() <= seriesIndex) {
			this.seriesNames.add(null);
		}
		this.seriesNames.set(seriesIndex, name);
	}

	public CellValue getTitleCell() {
		return this.title;
	}

	public void setTitle(CellValue title) {
		this.title = title;
	}

	/**
	 * The title cell of axis index of the given axis kind.
	 */
	public CellValue getCell(short axisKind, int axisIndex) {
		return (CellValue) this.axisTitles.get(axisKey(axisKind, axisIndex));
	}

	public void setAxisTitle(short axisKind, int axisIndex, CellValue title) {
		this.axisTitles.put(axisKey(axisKind, axisIndex), title);
	}

	/**
	 * Sets one category label of an axis in the given level.
	 */
	public void setCategoryValue(short axisKind, int axisIndex, int level, int index, CellValue value) {
		Integer key = axisKey(axisKind, axisIndex);
		ArrayList levels = (ArrayList) this.categories.get(key);
		if (levels == null) {
			levels = new ArrayList();
			this.categories.put(key, levels);
		}
		while (levels.size() <= level) {
			levels.add(new ArrayList());
		}
		ArrayList labels = (ArrayList) levels.get(level);
		while (labels.size() <= index) {
			labels.add(null);
		}
		labels.set(index, value);
	}

	/**
	 * Fills rows with the category labels of an axis: one Array of CellValues per level.
	 */
	public Array getValues(short axisKind, int axisIndex, Array rows) {
		ArrayList levels = (ArrayList) this.categories.get(axisKey(axisKind, axisIndex));
		int count = levels == null ? 0 : levels.size();
		// Labels never set come back as an empty CellValue, never null: labels a, unset, b in
		// level 0 give one row of three.
		rows.setSize(count, false);
		for (int i = 0; i < count; i++) {
			ArrayList labels = (ArrayList) levels.get(i);
			Array row = new Array(CellValue.class);
			row.setSize(labels.size(), false);
			for (int j = 0; j < labels.size(); j++) {
				CellValue value = (CellValue) labels.get(j);
				row.set(j, value == null ? new CellValue() : value);
			}
			rows.set(i, row);
		}
		return rows;
	}

	/**
	 * The text boxes placed around the plot for the chart labels of a kind (0 and 3 below or
	 * above the plot, 1 above the plot, 2 at the top of the chart), in the order they are laid
	 * out.
	 */
	public Array getItems(int kind) {
		if (this.labelItems[kind] == null) {
			this.labelItems[kind] = new Array(DrawObject.class);
		}
		return this.labelItems[kind];
	}

	public int getItemCount(int kind) {
		return getItems(kind).getSize();
	}

	public DrawObject getItem(int kind, int index) {
		return (DrawObject) getItems(kind).get(index);
	}

	/** Places a text box with the chart labels of a kind. */
	public void addItem(int kind, DrawObject item) {
		getItems(kind).add(item);
	}

	/** The look (font, text format and frame) the chart labels are drawn with. */
	public ChartState getLayout() {
		return this.labelState;
	}

	/**
	 * For a scatter or bubble chart over columns: when the first series has no x values, its values
	 * become the x values of the series after it, and with sizes each series takes the values of
	 * the next one as its bubble sizes.
	 */
	public void takeXValues(boolean sizes) {
		// Only the first point of the first series is tested; an x value there leaves everything
		// as it is.
		if (this.series.size() < 2 || getValueCell(0, 0, 1) != null) {
			return;
		}
		ArrayList kept = new ArrayList(), names = new ArrayList();
		// With sizes the kept series are 1, 3, 5, and so on, and the one after each gives its
		// sizes: five series give two, with series 0 feeding the x values.
		for (int s = 1; s < this.series.size(); s += sizes ? 2 : 1) {
			for (int p = 0; p < getPointCount(s); p++) {
				CellValue[] point = (CellValue[]) points(s).get(p);
				// Points past the end of series 0 get a null x value.
				point[1] = getValueCell(0, p, 0);
				// A kept series with no series after it gets null sizes, since getValueCell
				// answers null past the last series.
				point[2] = sizes ? getValueCell(s + 1, p, 0) : null;
			}
			kept.add(points(s));
			names.add(getRange(s));
		}
		// Series 0 and the size series go and the kept ones move down: old series 1 becomes series
		// 0, and its name moves with it.
		this.series.clear();
		this.series.addAll(kept);
		this.seriesNames.clear();
		this.seriesNames.addAll(names);
	}

	private ArrayList points(int seriesIndex) {
		return (ArrayList) this.series.get(seriesIndex);
	}

	private static Integer axisKey(short axisKind, int axisIndex) {
		// Kind and index share one key: kind 2, index 1 gives 131073. Keys stay distinct while the
		// index is below 65536.
		return Integer.valueOf(axisKind * 65536 + axisIndex);
	}
}
