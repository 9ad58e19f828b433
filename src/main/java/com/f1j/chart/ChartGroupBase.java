package com.f1j.chart;

import com.quavivan.paint.Painter;

import java.util.Vector;

/**
 * The view of one series whose points the chart paints as shapes of its own (the 3-D series):
 * besides the point items of a series node it keeps one entry per point (createSeriesItem) and
 * one label view per entry (createView), count of each, and the point values and label cells the
 * shapes are built from.
 */
public abstract class ChartGroupBase extends SeriesNode
{
	/**
	 * Set by onChange to the data point count; getPoints and needsLabels read it, so it must match
	 * the entries.
	 */
	public int count;
	private Vector entries;
	private Vector views;
	private PointList points;
	private LabelValues labelValues;
	private LabelSource labelSource;

	public ChartGroupBase(ChartModel2 model)
	{
		super(model);
		entries = new Vector();
		views = new Vector();
		// Three values per point: the value, the category or x value, and the base.
		points = new PointList(3);
		labelValues = new LabelValues();
	}

	/** The series shows in this group when the group accepts its chart type. */
	public boolean matches(SeriesCollectionView other)
	{
		return accepts(other);
	}

	public boolean accepts(SeriesCollectionView other)
	{
		// Calls super.matches, not matches, which here would come back to accepts.
		return super.matches(other);
	}

	/** Keeps the point items of the node, then the entries and views of the points. */
	public void update(SeriesCollectionView other)
	{
		super.update(other);
		onChange(other);
	}

	/**
	 * Keeps one entry and one view per point: existing ones are kept, only new slots get fresh
	 * ones, and every entry is bound again to its data point and label cell.
	 */
	public void onChange(SeriesCollectionView view)
	{
		count = view.getDataPointCount();
		// setSize pads with null and drops the tail, so only new slots are null below.
		entries.setSize(count);
		views.setSize(count);
		for (int i = 0; i < count; i++)
		{
			SeriesEntry entry = entryAt(i);
			if (entry == null)
			{
				entry = createSeriesItem();
				entries.set(i, entry);
				Series3DBase itemView = createView(entry);
				// Entry and view are made together, once per slot, and the entry keeps its view.
				entry.plotArea = itemView;
				views.set(i, itemView);
			}
			// Kept entries are bound again on every pass, so index and data point follow the slot.
			entry.index = i;
			entry.set(this, view.getKey(i));
			// The label cell of a point refers to its value: row the point, column the series.
			labelValues.getCell(i).update(entry.hasValue() ? 2 : 0, i, getSeriesIndex(), false);
		}
		labelValues.setSize(count);
		// Dropped so getLabelSource builds a new one over the current axis and label values.
		labelSource = null;
	}

	public SeriesEntry createSeriesItem()
	{
		return new SeriesEntry(this);
	}

	public Series3DBase createView(SeriesEntry entry)
	{
		return new Series3DBase(model, entry);
	}

	public SeriesEntry entryAt(int index)
	{
		return (SeriesEntry) entries.get(index);
	}

	public Series3DBase viewAt(int index)
	{
		return (Series3DBase) views.get(index);
	}

	/** The chart element that holds the series. */
	public ChartElement getChartView()
	{
		return getChartGroup();
	}

	public ChartOptions getOptions()
	{
		return model.getHost().getOptions();
	}

	/** The 3-D view settings of the chart: rotation, ratios and the gap between series rows. */
	public ThreeDSettings getDepthSettings()
	{
		// Only valid when the host is a ChartContext2; any other host fails the cast.
		return ((ChartContext2) model.getHost()).yAxis.view3D;
	}

	/**
	 * The plotted values of the points, one entry per point: the value first, then the category
	 * or x value, then the base.
	 */
	public PointList getPoints()
	{
		// The list shares the values of the data points, so resizing must not clear them.
		points.resize(count, true, false);
		for (int i = 0; i < count; i++)
		{
			DataPoint point = entryAt(i).point;
			// A point without a data point still gets three empty values, so every slot is filled.
			points.setPoint(i, point != null ? point.getPlotValues() : new PointValues(3));
		}
		return points;
	}

	/** Only series with points are painted. */
	public boolean needsLabels()
	{
		return isVisible() && count > 0;
	}

	/** The place of the series among the visible series of its group. */
	public int getClusterIndex()
	{
		SeriesGroupView group = getSeriesGroup();
		// A series not among the visible ones gives 0, so it counts as first in its stack.
		for (int i = group.getVisibleCount(); i-- > 0;)
		{
			if (group.getVisibleSeriesView(i) == view)
				return i;
		}
		return 0;
	}

	public boolean isFirstInStack()
	{
		return getClusterIndex() == 0;
	}

	public boolean isLastInStack()
	{
		return getClusterIndex() == getSeriesGroup().getVisibleCount() - 1;
	}

	/** How far the top of a shape narrows, in percent of its base: 100 for a plain box. */
	public int getTaperPercent()
	{
		return view.getAngle();
	}

	/** The palette index of the series' color. */
	public int getColorIndex()
	{
		return view.getAxis().getColorRef().getColorIndex();
	}

	/** A shape that narrows across a whole 100% stack is drawn inside the full box. */
	public boolean isCompound()
	{
		return isCompound(view);
	}

	public static boolean isCompound(SeriesCollectionView view)
	{
		return view.isSpecialDisplay();
	}

	/** The labels of the series as a whole: its data labels and the label cells of its points. */
	public LabelSource getLabelSource()
	{
		if (labelSource == null)
			labelSource = new LabelSource(view.getAxis(), labelValues);
		return labelSource;
	}

	LabelValues getLabelValues()
	{
		return labelValues;
	}

	/** The series label takes the cell of the first point. */
	public int getLabelIndex()
	{
		return 0;
	}

	/** A hit on the label view of a point selects that view. */
	public void hitView(ChartRenderContext ctx, Series3DBase itemView)
	{
		ctx.setTarget(itemView);
	}

	/** A hit on the shape of a point: the context takes this series and the point's entry. */
	public void hitEntry(ChartRenderContext ctx, SeriesEntry entry)
	{
		// Series without entries per item take no item hits.
		if (entry == null)
			return;
		ctx.setSeries(this);
		ctx.setEntry(entry);
	}

	/** A hit on a shape filled with the element's fill selects the element. */
	public void hitFill(ChartRenderContext ctx)
	{
		ctx.setTarget(getChartView());
	}

	/** Sets the painter to the fill of the chart element. */
	public void applyFill(Painter g)
	{
		PatternFormat fill = getChartView().getPalette().getFill();
		g.setNullPen();
		g.setFillColor(fill.pattern, fill.foreColor, fill.backColor);
	}
}
