/*
 * Wraps a ChartDocument behind the ChartModel interface. Nearly every public method takes the
 * document's lock, forwards one read or write to a part of the document, and releases the lock in
 * a finally block, so a thrown F1Exception never leaves the lock held. Parts are reached in two
 * ways. Parameterless accessors act on whatever the controller's selection context holds, and fail
 * with an invalid-selection error when its type code is not the one they need. Overloads that take
 * series, point or axis indexes look the part up in the document directly. A few methods catch
 * that failure to fall back from a selected series to a selected data point or further, and the
 * active-series and active-point methods write an event into the selection context and pass it to
 * the host's chart view.
 */
package com.f1j.chart;

import com.quavivan.drawing.DrawingModel;
import com.f1j.mvc.Adapter;
import com.f1j.mvc.SheetChartRef;
import com.quavivan.util.Array;
import com.quavivan.util.BasicLocaleInfo;
import com.quavivan.util.F1Exception;
import com.quavivan.util.Group;
import com.quavivan.util.InvalidArgumentException;
import com.quavivan.util.Obj;
import com.quavivan.util.ObjConst;
import com.quavivan.util.UnsupportedFeatureException;

public class ChartModelImpl extends Obj implements ChartModel
{

  /**
   * The document every call forwards to, and the holder of the lock that getLock and releaseLock
   * use. The first constructor replaces a null argument with a new ChartContext2, so this field is
   * non-null once construction ends.
   */
  private ChartDocument chart;
  /**
   * Source of the selection context that all selection-based accessors read. It stays null until
   * the adapter constructor, setController or the first getController call sets it.
   */
  private ChartController controller;
  /**
   * View cached by getChartView or set by setChartView. doLayout and the event-routing methods do
   * not read it; they fetch the host's view themselves.
   */
  private ChartModel2 chartView;

  /**
   * With a null document, builds a new ChartContext2 whose ChartFormats uses the given Group, or a
   * new Group when that is null too, and marks the document modified. A non-null document is used
   * as given, and its modified flag is left alone.
   */
  public ChartModelImpl( ChartDocument _pichart, Group _Group )
  {
    // Assigned before anything else because getLock and releaseLock reach the lock through this
    // field.
    chart = _pichart;
    if ( _pichart == null )
    {
      chart = new ChartContext2();
      // The cast holds because chart was created as a ChartContext2 on the line above.
      chart.setFormats( new ChartFormats( ( ChartContext2 ) chart, _Group == null ? new Group() : _Group ) );
      // setModified runs under the document's lock like every other writer in this class, and
      // finally releases the lock even if setModified throws.
      getLock();
      try
      {
        chart.setModified( true );
      }
      finally
      {
        releaseLock();
      }
    }
  }

  /**
   * Builds the plain model first, then a controller bound to the adapter, with a new view state
   * and an input handler whose inner handler is a NullChartEventHandler. The adapter must be
   * non-null, since init is called on it, and it receives the controller and the handler only
   * after both are wired together.
   */
  public ChartModelImpl( ChartDocument _pichart, Group _Group, Adapter _adapter )
  {
    this( _pichart, _Group );
    // Uses chart as settled by the delegated constructor, so a null document argument still gives
    // a controller over the new ChartContext2.
    controller = new ChartController( chart, _adapter );
    controller.setViewState( new ChartViewState() );

    ChartInputHandler newHandler = new ChartInputHandler( controller );
    newHandler.setHandler( new NullChartEventHandler() );
    controller.setInputHandler( newHandler );

    _adapter.init( controller, newHandler );
  }

  /**
   * Registers the listener on the document under the lock; removeChartListener removes it the same
   * way.
   */
  public void addChartListener( ChartListener _adapter )
  {
    getLock();
    try
    {
      chart.addListener( _adapter );
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Needs a selected series (type 9), reached through getSeriesTarget, and returns the int that
   * addSeriesChecked gives back. With any other selection an F1Exception comes out, and the lock
   * is still released.
   */
  public int addTrendLine() throws F1Exception
  {
    getLock();
    try
    {
      return getSeriesTarget().addSeriesChecked();
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Works on the series that chart.getSeriesCollection returns for seriesIndex, whatever is
   * currently selected.
   */
  public int addTrendLine( int seriesIndex ) throws F1Exception
  {
    getLock();
    try
    {
      return getSeriesAtIndex( seriesIndex ).addSeriesChecked();
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Merges the document held by the file entry into this model's document under the lock. The
   * model keeps no reference to the entry.
   */
  public void applyFileEntry( ChartFileEntry source ) throws F1Exception
  {
    getLock();
    try
    {
      chart.mergeFrom( source.getDocument() );
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Duplicates the document and wraps the duplicate in a new model with no group and no
   * controller. The copy builds its own controller on its first getController call, so it does not
   * share this model's controller or selection context.
   */
  public ChartModel copy()
  {
    ChartDocument ch = chart.duplicate();
    return new ChartModelImpl( ch, null );
  }

  /**
   * Fails with an invalid-selection error when nothing is selected (type 0), through
   * getSelectionTarget. Otherwise it calls clear on the selection context itself.
   */
  public void clearSelection() throws F1Exception
  {
    getLock();
    try
    {
      getSelectionTarget().clear();
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Returns chart.newFormat(). The line and bar getters below use the same call for the format
   * they return when the plot has no group view.
   */
  public Format createFormat()
  {
    getLock();
    try
    {
      return chart.newFormat();
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * The name passes unchanged to chart.createLink. Any F1Exception that call throws reaches the
   * caller after the lock is released.
   */
  public SheetChartRef createSheetRef( String _name ) throws F1Exception
  {
    getLock();
    try
    {
      return chart.createLink( _name );
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Reads from the selected series (type 9). With a data point or an axis selected it throws
   * instead of falling back, unlike getSeriesLabelCount.
   */
  public int getSeriesStackCount() throws F1Exception
  {
    getLock();
    try
    {
      return getSeriesTarget().getStackCount();
    }
    finally
    {
      releaseLock();
    }
  }

  public int getSeriesOverlap() throws F1Exception
  {
    getLock();
    try
    {
      return getSeriesTarget().getOverlap();
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Addresses the axis directly through chart.getAxis(axis, axisGroupIndex), so it works whatever
   * is selected. Every two-argument axis accessor in this class follows the same path.
   */
  public Format getAxisFormat( short axis, int axisGroupIndex ) throws F1Exception
  {
    getLock();
    try
    {
      return getAxisAt( axis, axisGroupIndex ).getFormat();
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Parameterless axis-scale accessors go from the selection to the axis (type 5) to its
   * getTypeSpec. For example, with a series selected this throws instead of reading any axis.
   */
  public short getAxisScaleUnit() throws F1Exception
  {
    getLock();
    try
    {
      return getAxisScaleTarget().getUnit();
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Reads the same getTypeSpec object that getAxisScaleAt returns, so it matches the parameterless
   * form whenever the selected axis is this axis.
   */
  public short getAxisScaleUnit( short axis, int axisGroupIndex ) throws F1Exception
  {
    getLock();
    try
    {
      return getAxisScaleAt( axis, axisGroupIndex ).getUnit();
    }
    finally
    {
      releaseLock();
    }
  }

  public int getAxisScaleUnitInterval() throws F1Exception
  {
    getLock();
    try
    {
      return getAxisScaleTarget().getUnitInterval();
    }
    finally
    {
      releaseLock();
    }
  }

  public int getAxisScaleUnitInterval( short axis, int axisGroupIndex ) throws F1Exception
  {
    getLock();
    try
    {
      return getAxisScaleAt( axis, axisGroupIndex ).getUnitInterval();
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Returns getBaseType of the selected axis scale. setAxisScaleMajorUnitAndInterval writes the
   * unit and the interval together.
   */
  public short getAxisScaleMajorUnitType() throws F1Exception
  {
    getLock();
    try
    {
      return getAxisScaleTarget().getBaseType();
    }
    finally
    {
      releaseLock();
    }
  }

  public int getAxisScaleMajorUnitInterval() throws F1Exception
  {
    getLock();
    try
    {
      return getAxisScaleTarget().getDivisionCount();
    }
    finally
    {
      releaseLock();
    }
  }

  public boolean isAxisScaleAutoBaseUnit() throws F1Exception
  {
    getLock();
    try
    {
      return getAxisScaleTarget().isAutoDivisions();
    }
    finally
    {
      releaseLock();
    }
  }

  public void setAxisScaleAutoBaseUnit( boolean doIt ) throws F1Exception
  {
    getLock();
    try
    {
      getAxisScaleTarget().setAutoDivisions( doIt );
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Both values go to setUnitPair in one call, so they change together under one lock rather than
   * through two separate setters.
   */
  public void setAxisScaleMajorUnitAndInterval( short unit, int interval ) throws F1Exception
  {
    getLock();
    try
    {
      getAxisScaleTarget().setUnitPair( unit, interval );
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Returns getCrossValue of the selected scale. setAxisScaleIntersection writes the value
   * together with a flag in one call.
   */
  public double getAxisScaleIntersection() throws F1Exception
  {
    getLock();
    try
    {
      return getAxisScaleTarget().getCrossValue();
    }
    finally
    {
      releaseLock();
    }
  }

  public double getAxisScaleIntersection( short axis, int axisGroupIndex ) throws F1Exception
  {
    getLock();
    try
    {
      return getAxisScaleAt( axis, axisGroupIndex ).getCrossValue();
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Reads from the axis object itself rather than from its type spec, but it still needs an axis
   * selection (type 5).
   */
  public int getAxisLengthRatio() throws F1Exception
  {
    getLock();
    try
    {
      return getAxisTarget().getLengthRatio();
    }
    finally
    {
      releaseLock();
    }
  }

  public int getAxisLengthRatio( short axis, int axisGroupIndex ) throws F1Exception
  {
    getLock();
    try
    {
      return getAxisAt( axis, axisGroupIndex ).getLengthRatio();
    }
    finally
    {
      releaseLock();
    }
  }

  public double getAxisScaleMajorUnit() throws F1Exception
  {
    getLock();
    try
    {
      return getAxisScaleTarget().getMajorUnit();
    }
    finally
    {
      releaseLock();
    }
  }

  public double getAxisScaleMajorUnit( short axis, int axisGroupIndex ) throws F1Exception
  {
    getLock();
    try
    {
      return getAxisScaleAt( axis, axisGroupIndex ).getMajorUnit();
    }
    finally
    {
      releaseLock();
    }
  }

  public double getAxisScaleMaximum() throws F1Exception
  {
    getLock();
    try
    {
      return getAxisScaleTarget().getMaxValue();
    }
    finally
    {
      releaseLock();
    }
  }

  public double getAxisScaleMaximum( short axis, int axisGroupIndex ) throws F1Exception
  {
    getLock();
    try
    {
      return getAxisScaleAt( axis, axisGroupIndex ).getMaxValue();
    }
    finally
    {
      releaseLock();
    }
  }

  public double getAxisScaleMinimum() throws F1Exception
  {
    getLock();
    try
    {
      return getAxisScaleTarget().getMinValue();
    }
    finally
    {
      releaseLock();
    }
  }

  public double getAxisScaleMinimum( short axis, int axisGroupIndex ) throws F1Exception
  {
    getLock();
    try
    {
      return getAxisScaleAt( axis, axisGroupIndex ).getMinValue();
    }
    finally
    {
      releaseLock();
    }
  }

  public double getAxisScaleMinorUnit() throws F1Exception
  {
    getLock();
    try
    {
      return getAxisScaleTarget().getMinorUnit();
    }
    finally
    {
      releaseLock();
    }
  }

  public double getAxisScaleMinorUnit( short axis, int axisGroupIndex ) throws F1Exception
  {
    getLock();
    try
    {
      return getAxisScaleAt( axis, axisGroupIndex ).getMinorUnit();
    }
    finally
    {
      releaseLock();
    }
  }

  public short getAxisScaleType() throws F1Exception
  {
    getLock();
    try
    {
      return getAxisScaleTarget().getScaleType();
    }
    finally
    {
      releaseLock();
    }
  }

  public short getAxisScaleType( short axis, int axisGroupIndex ) throws F1Exception
  {
    getLock();
    try
    {
      return getAxisScaleAt( axis, axisGroupIndex ).getScaleType();
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * The title is reached through getTitle of the addressed axis, so no selection is needed.
   */
  public Format getAxisTitleFormat( short axis, int axisGroupIndex ) throws F1Exception
  {
    getLock();
    try
    {
      return getAxisTitleTarget( axis, axisGroupIndex ).getFormat();
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Returns getKind of the selected axis and needs type 5.
   */
  public short getAxisType() throws F1Exception
  {
    getLock();
    try
    {
      return getAxisTarget().getKind();
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Plot-level getters go to chart.getModel() and need no selection, so they never fail with an
   * invalid-selection error.
   */
  public int getBarGapRatio()
  {
    getLock();
    try
    {
      return getPlotTarget().getBarGapRatio();
    }
    finally
    {
      releaseLock();
    }
  }

  public int getBarGapRatioBetweenCategories()
  {
    getLock();
    try
    {
      return getPlotTarget().getBarGapRatioBetweenCategories();
    }
    finally
    {
      releaseLock();
    }
  }

  public int getBubbleSize()
  {
    getLock();
    try
    {
      return getPlotTarget().getBubbleSize();
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Returns the live document field, not a copy. The lock covers only the read of the field, so
   * anything the caller does with the document later happens outside this lock.
   */
  public ChartDocument getDocument()
  {
    getLock();
    try
    {
      return chart;
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Built by chart.buildFormat on each call; setChartFormat hands a format back to the document
   * with applyFormat.
   */
  public Format getChartFormat()
  {
    getLock();
    try
    {
      return chart.buildFormat();
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Prefers the group of the selected series. For example, with a data point (type 11) selected,
   * getSeriesTarget fails, and the group view of that point answers instead. With neither
   * selected, the second F1Exception reaches the caller.
   */
  public ChartGroup getChartGroup() throws F1Exception
  {
    getLock();
    try
    {
      return getSeriesGroupLinesTarget().getChartGroup();
    }
    catch ( F1Exception ex )
    {
      // no series selected: use the group of the selected data point
      return getLinesTarget().getChartGroup();
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Comes from the plot's 3-D layout through getPlotLayout, with no selection involved.
   */
  public ChartModel3D getChartModel3D()
  {
    getLock();
    try
    {
      return getPlotLayout().getChartModel3D();
    }
    finally
    {
      releaseLock();
    }
  }

  public Format getChartTitleFormat()
  {
    getLock();
    try
    {
      return getChartTitleTarget().getFormat();
    }
    finally
    {
      releaseLock();
    }
  }

  public short getChartType()
  {
    getLock();
    try
    {
      return chart.getChartType();
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Creates a controller without an adapter on first use when none was given. It is not under the
   * document lock, and every selection-based method reaches the selection through it.
   */
  public ChartController getController()
  {
    if ( controller == null )
    {
      controller = new ChartController( chart, null );
    }
    return controller;
  }

  /**
   * Data label of the whole series, through its series collection. The two-index form goes through
   * a single data point instead.
   */
  public Format getDataLabelFormat( int seriesIndex ) throws F1Exception
  {
    getLock();
    try
    {
      return getDataLabelAt( seriesIndex ).getFormat();
    }
    finally
    {
      releaseLock();
    }
  }

  public Format getDataLabelFormat( int seriesIndex, int pointIndex ) throws F1Exception
  {
    getLock();
    try
    {
      return getDataLabelPointAt( seriesIndex, pointIndex ).getFormat();
    }
    finally
    {
      releaseLock();
    }
  }

  public Format getDataLabelLinesFormat()
  {
    getLock();
    try
    {
      return getPlotTarget().getDataLabelLines().getFormat();
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Needs a selection of type 10 or 12, as getDataLabelTarget checks, and returns getValue of the
   * label text. isDataLabelAutomaticText reads the automatic flag of the same text object.
   */
  public String getDataLabelText() throws F1Exception
  {
    getLock();
    try
    {
      return getDataLabelTarget().getLabelText().getValue();
    }
    finally
    {
      releaseLock();
    }
  }

  public String getDataLabelText( int seriesIndex, int pointIndex ) throws F1Exception
  {
    getLock();
    try
    {
      return getDataLabelPointAt( seriesIndex, pointIndex ).getLabelText().getValue();
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Resets the chart layout before counting, so each call discards the current layout as a side
   * effect. The count itself comes from getSeriesCount of the selected series (type 9).
   */
  public int getDataPointCount() throws F1Exception
  {
    getLock();
    try
    {
      resetLayout();
      return getSeriesTarget().getSeriesCount();
    }
    finally
    {
      releaseLock();
    }
  }

  public int getDataPointCount( int seriesIndex ) throws F1Exception
  {
    getLock();
    try
    {
      return getSeriesAtIndex( seriesIndex ).getDataPointCount();
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Needs a selected data point (type 11), unlike getExplosion, which reads the plot-wide value.
   */
  public int getDataPointExplosion() throws F1Exception
  {
    getLock();
    try
    {
      return getTypeGroupTarget().getExplosion();
    }
    finally
    {
      releaseLock();
    }
  }

  public int getDataPointExplosion( int seriesIndex, int pointIndex ) throws F1Exception
  {
    getLock();
    try
    {
      return getTypeGroupAt( seriesIndex, pointIndex ).getExplosion();
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * The point is addressed through chart.getDataPoint, so no selection is needed.
   */
  public Format getDataPointFormat( int seriesIndex, int pointIndex ) throws F1Exception
  {
    getLock();
    try
    {
      return getTypeGroupAt( seriesIndex, pointIndex ).getFormat();
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * The series collection is looked up by its name through getSeriesByName, not by index.
   */
  public String[] getDataPointNames( String group ) throws F1Exception
  {
    getLock();
    try
    {
      return getSeriesByName( group ).getDataPointNames();
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Returns the document's data source object under the lock. As with getDocument, later use of it
   * happens outside this lock.
   */
  public ChartDataSource getDataSource()
  {
    getLock();
    try
    {
      return getDataSourceTarget();
    }
    finally
    {
      releaseLock();
    }
  }

  public ChartOptions getChartOptions()
  {
    getLock();
    try
    {
      return chart.getOptions();
    }
    finally
    {
      releaseLock();
    }
  }

  public int getDoughnutPercent()
  {
    getLock();
    try
    {
      return getPlotTarget().getDoughnutPercent();
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Reads the down bars of the primary group view only. With no primary group view it returns a
   * new format from chart.newFormat instead of null. setDownBarsFormat, by contrast, writes every
   * group.
   */
  public Format getDownBarsFormat()
  {
    getLock();
    try
    {
      SeriesGroupView slgv = getPlotTarget().getPrimaryGroupView();
      return ( slgv != null ) ? slgv.getDownBars().getFormat() : chart.newFormat();
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Goes through getController, so it may create the controller as a side effect.
   */
  public DrawingModel getDrawingModel()
  {
    getLock();
    try
    {
      return getController().getDrawingModel();
    }
    finally
    {
      releaseLock();
    }
  }

  public Format getDropLinesFormat()
  {
    getLock();
    try
    {
      SeriesGroupView slgv = getPlotTarget().getPrimaryGroupView();
      return ( slgv != null ) ? slgv.getDropLines().getFormat() : chart.newFormat();
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Needs the error bars themselves to be selected (type 23). The short overload also accepts a
   * selected series.
   */
  public short getErrorBarType() throws F1Exception
  {
    getLock();
    try
    {
      return getSeriesGroupTarget().getMode();
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * The short argument goes to getSeriesByType through getSeriesAt: first on the owner of the
   * selected error bars, otherwise on the selected series. With neither selected, the series
   * lookup's F1Exception comes out.
   */
  public short getErrorBarType( short seriesIndex ) throws F1Exception
  {
    getLock();
    try
    {
      return getSeriesAt( seriesIndex ).getMode();
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Amount of the error bars that getSeriesAt finds in the same way as getErrorBarType(short).
   */
  public double getErrorBarValue( short index ) throws F1Exception
  {
    getLock();
    try
    {
      return getSeriesAt( index ).getAmount();
    }
    finally
    {
      releaseLock();
    }
  }

  public Format getHighLowLinesFormat()
  {
    getLock();
    try
    {
      SeriesGroupView slgv = getPlotTarget().getPrimaryGroupView();
      return ( slgv != null ) ? slgv.getHighLowLines().getFormat() : chart.newFormat();
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Delegates to the document's lock. Every locked method pairs it with releaseLock in a finally
   * block, and some nest a second pair, for example isPlotVisibleOnly calling the public
   * getChartOptions.
   */
  public void getLock()
  {
    chart.getLock();
  }

  /**
   * The legend comes from chart.getLegend, typed here as XAxisModel, and needs no selection.
   */
  public Format getLegendFormat()
  {
    getLock();
    try
    {
      return getLegendTarget().getFormat();
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Entry addressed by index through chart.getLegendEntry. removeLegendItem without an index needs
   * a selected entry (type 22) instead.
   */
  public Format getLegendItemFormat( int seriesIndex ) throws F1Exception
  {
    getLock();
    try
    {
      return getLegendItemAt( seriesIndex ).getFormat();
    }
    finally
    {
      releaseLock();
    }
  }

  public String[] getLegendNames()
  {
    getLock();
    try
    {
      return getLegendTarget().getNames();
    }
    finally
    {
      releaseLock();
    }
  }

  public short getLegendPlacement()
  {
    getLock();
    try
    {
      return getLegendTarget().getPlacement();
    }
    finally
    {
      releaseLock();
    }
  }

  public int getAxisScaleMajorDivisions() throws F1Exception
  {
    getLock();
    try
    {
      return getAxisScaleTarget().getMajorDivisions();
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * The first argument is passed as the axis and the second as the index to getAxisScaleAt, the
   * same order the other two-argument overloads use.
   */
  public int getAxisScaleMajorDivisions( short axisGroup, int axis ) throws F1Exception
  {
    getLock();
    try
    {
      return getAxisScaleAt( axisGroup, axis ).getMajorDivisions();
    }
    finally
    {
      releaseLock();
    }
  }

  public Format getMajorGridFormat( short axis, int axisIndex ) throws F1Exception
  {
    getLock();
    try
    {
      return getAxisAt( axis, axisIndex ).getMajorGrid().getFormat();
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Always throws UnsupportedFeatureException. The lock is still taken, and the finally block
   * releases it as the exception leaves; the other tick-length methods do the same.
   */
  public int getMajorTickLength() throws UnsupportedFeatureException
  {
    getLock();
    try
    {
      throw new UnsupportedFeatureException();
    }
    finally
    {
      releaseLock();
    }
  }

  public int getMajorTickLength( short axis, int axisIndex ) throws UnsupportedFeatureException
  {
    getLock();
    try
    {
      throw new UnsupportedFeatureException();
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Style of the selected axis's major tick marks. getTickLabelPosition reads the label position
   * from the same tick-mark object.
   */
  public short getMajorTickStyle() throws F1Exception
  {
    getLock();
    try
    {
      return getAxisTarget().getMajorTickMarks().getStyle();
    }
    finally
    {
      releaseLock();
    }
  }

  public short getMajorTickStyle( short axis, int axisIndex ) throws F1Exception
  {
    getLock();
    try
    {
      return getAxisAt( axis, axisIndex ).getMajorTickMarks().getStyle();
    }
    finally
    {
      releaseLock();
    }
  }

  public int getAxisScaleMinorDivisions() throws F1Exception
  {
    getLock();
    try
    {
      return getAxisScaleTarget().getMinorDivisions();
    }
    finally
    {
      releaseLock();
    }
  }

  public int getAxisScaleMinorDivisions( short axis, int axisIndex ) throws F1Exception
  {
    getLock();
    try
    {
      return getAxisScaleAt( axis, axisIndex ).getMinorDivisions();
    }
    finally
    {
      releaseLock();
    }
  }

  public Format getMinorGridFormat( short axis, int axisIndex ) throws F1Exception
  {
    getLock();
    try
    {
      return getAxisAt( axis, axisIndex ).getMinorGrid().getFormat();
    }
    finally
    {
      releaseLock();
    }
  }

  public int getMinorTickLength() throws UnsupportedFeatureException
  {
    getLock();
    try
    {
      throw new UnsupportedFeatureException();
    }
    finally
    {
      releaseLock();
    }
  }

  public int getMinorTickLength( short axis, int axisIndex ) throws UnsupportedFeatureException
  {
    getLock();
    try
    {
      throw new UnsupportedFeatureException();
    }
    finally
    {
      releaseLock();
    }
  }

  public short getMinorTickStyle() throws F1Exception
  {
    getLock();
    try
    {
      return getAxisTarget().getMinorTickMarks().getStyle();
    }
    finally
    {
      releaseLock();
    }
  }

  public short getMinorTickStyle( short axis, int axisIndex ) throws F1Exception
  {
    getLock();
    try
    {
      return getAxisAt( axis, axisIndex ).getMinorTickMarks().getStyle();
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Read from the plot. setPlotEmptyValuesType checks the value with ChartValidator.isValidSubType
   * before writing it.
   */
  public short getPlotEmptyValuesType()
  {
    getLock();
    try
    {
      return getPlotTarget().getEmptyValuesType();
    }
    finally
    {
      releaseLock();
    }
  }

  public Format getPlotFormat()
  {
    getLock();
    try
    {
      return getPlotTarget().getFormat();
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Print getters and setters all work on chart.getPrintSettings and need no selection. Of the
   * setters, only setPrintScale and setPrintSize check their argument first.
   */
  public double getPrintBottomMargin()
  {
    getLock();
    try
    {
      return getPrintTarget().getBottomMargin();
    }
    finally
    {
      releaseLock();
    }
  }

  public double getPrintLeftMargin()
  {
    getLock();
    try
    {
      return getPrintTarget().getLeftMargin();
    }
    finally
    {
      releaseLock();
    }
  }

  public short getPrintPaperSize()
  {
    getLock();
    try
    {
      return getPrintTarget().getPaperSize();
    }
    finally
    {
      releaseLock();
    }
  }

  public double getPrintRightMargin()
  {
    getLock();
    try
    {
      return getPrintTarget().getRightMargin();
    }
    finally
    {
      releaseLock();
    }
  }

  public int getPrintScale()
  {
    getLock();
    try
    {
      return getPrintTarget().getScale();
    }
    finally
    {
      releaseLock();
    }
  }

  public short getPrintSize()
  {
    getLock();
    try
    {
      return getPrintTarget().getSize();
    }
    finally
    {
      releaseLock();
    }
  }

  public double getPrintTopMargin()
  {
    getLock();
    try
    {
      return getPrintTarget().getTopMargin();
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Returns a new Selection filled by copyFrom from the live selection context, not the context
   * itself. Pass it to setSelection to apply a change.
   */
  public Selection getSelection()
  {
    getLock();
    try
    {
      Selection sel = new Selection();
      sel.copyFrom( getSelectionObject() );
      return sel;
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Any non-empty selection works here; with type 0 it throws through getSelectionTarget.
   */
  public Format getSelectionFormat() throws F1Exception
  {
    getLock();
    try
    {
      return getSelectionTarget().getFormat();
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Counts through the plot, so no series needs to be selected.
   */
  public int getSeriesCount()
  {
    getLock();
    try
    {
      return getPlotTarget().getSeriesCount();
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Plot-wide value. setExplosion checks its argument with ChartValidator.isValidWeight before
   * writing it.
   */
  public int getExplosion()
  {
    getLock();
    try
    {
      return getPlotTarget().getExplosion();
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Built on each call by createFormat of the series collection at seriesIndex.
   */
  public Format getSeriesFormat( int seriesIndex ) throws F1Exception
  {
    getLock();
    try
    {
      return getSeriesAtIndex( seriesIndex ).createFormat();
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Falls through three selection types in order: series (9), data point (11), then trend line
   * (19). For example, with a trend line selected, the first two lookups throw and are caught, and
   * the trend line's label count is returned. With none of them selected, the trend-line lookup's
   * F1Exception reaches the caller.
   */
  public int getSeriesLabelCount() throws F1Exception
  {
    getLock();
    try
    {
      return getSeriesTarget().getLabelCount();
    }
    catch ( F1Exception ex )
    {
      // no series selected: try the selected data point, then the selected trend line
      try
      {
        return getTypeGroupTarget().getLabelCount();
      }
      catch ( F1Exception ex1 )
      {
        return getTrendLineTarget().getLabelCount();
      }
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Needs a selected data point (type 11), with no fallback.
   */
  public int getTypeGroupCount() throws F1Exception
  {
    getLock();
    try
    {
      return getTypeGroupTarget().getGroupCount();
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Reads the group view from getSeriesLinesView rather than the primary group view the other line
   * getters use. A null view gives a new format from chart.newFormat.
   */
  public Format getSeriesLinesFormat()
  {
    getLock();
    try
    {
      SeriesGroupView slgv = getPlotTarget().getSeriesLinesView();
      return ( slgv != null ) ? slgv.getSeriesLines().getFormat() : chart.newFormat();
    }
    finally
    {
      releaseLock();
    }
  }

  public String getSeriesName( int seriesIndex ) throws F1Exception
  {
    getLock();
    try
    {
      return getSeriesAtIndex( seriesIndex ).getTitleText();
    }
    finally
    {
      releaseLock();
    }
  }

  public String[] getSeriesNames()
  {
    getLock();
    try
    {
      return getPlotTarget().getSeriesNames();
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Position of the selected series within its owner, from getIndexInOwner. setSeriesDisplayOrder
   * writes it back with setIndex.
   */
  public int getSeriesDisplayOrder() throws F1Exception
  {
    getLock();
    try
    {
      return getSeriesTarget().getIndexInOwner();
    }
    finally
    {
      releaseLock();
    }
  }

  public int getSeriesDisplayOrder( int seriesIndex ) throws F1Exception
  {
    getLock();
    try
    {
      return getSeriesAtIndex( seriesIndex ).getIndexInOwner();
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Tries the selected series (9), then the data point (11), then the data label (10 or 12). For
   * example, with a type-12 label selected, the first two lookups throw and the label's series
   * type is returned. The last lookup's F1Exception propagates when none of them match.
   */
  public short getSeriesType() throws F1Exception
  {
    getLock();
    try
    {
      return getSeriesTarget().getParentType();
    }
    catch ( F1Exception ex )
    {
      // no series selected: try the selected data point, then the selected data label
      try
      {
        return getTypeGroupTarget().getSeriesType();
      }
      catch ( F1Exception ex1 )
      {
        return getDataLabelTarget().getSeriesType();
      }
    }
    finally
    {
      releaseLock();
    }
  }

  public short getSeriesType( int seriesIndex ) throws F1Exception
  {
    getLock();
    try
    {
      return getSeriesAtIndex( seriesIndex ).getParentType();
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Reads getTypeIndexAlias of the selected series; setSeriesYAxisIndex writes through
   * setChartType.
   */
  public int getSeriesYAxisIndex() throws F1Exception
  {
    getLock();
    try
    {
      return getSeriesTarget().getTypeIndexAlias();
    }
    finally
    {
      releaseLock();
    }
  }

  public int getSeriesYAxisIndex( int seriesIndex ) throws F1Exception
  {
    getLock();
    try
    {
      return getSeriesAtIndex( seriesIndex ).getTypeIndexAlias();
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Plot-wide. setStartAngle checks its argument with ChartValidator.isValidAngleDeg before
   * writing it.
   */
  public int getStartAngle()
  {
    getLock();
    try
    {
      return getPlotTarget().getStartAngle();
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Tick frequency of the selected axis scale. isAxisScaleTickFrequencyLocked reports true for a
   * date axis.
   */
  public int getAxisScaleTickFrequency() throws F1Exception
  {
    getLock();
    try
    {
      return getAxisScaleTarget().getTickFrequency();
    }
    finally
    {
      releaseLock();
    }
  }

  public int getAxisScaleTickFrequency( short axis, int axisIndex ) throws F1Exception
  {
    getLock();
    try
    {
      return getAxisScaleAt( axis, axisIndex ).getTickFrequency();
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * setAxisScaleTickLabelInterval can set a fixed label frequency or switch the selected scale
   * back to automatic.
   */
  public int getAxisScaleTickLabelFrequency() throws F1Exception
  {
    getLock();
    try
    {
      return getAxisScaleTarget().getLabelFrequency();
    }
    finally
    {
      releaseLock();
    }
  }

  public int getAxisScaleTickLabelFrequency( short axis, int axisIndex ) throws F1Exception
  {
    getLock();
    try
    {
      return getAxisScaleAt( axis, axisIndex ).getLabelFrequency();
    }
    finally
    {
      releaseLock();
    }
  }

  public short getTickLabelPosition() throws F1Exception
  {
    getLock();
    try
    {
      return getAxisTarget().getMajorTickMarks().getLabelPosition();
    }
    finally
    {
      releaseLock();
    }
  }

  public short getTickLabelPosition( short _axis, int _axisIndex ) throws F1Exception
  {
    getLock();
    try
    {
      return getAxisAt( _axis, _axisIndex ).getMajorTickMarks().getLabelPosition();
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Needs a selected series (type 9) and returns its getPointCount. The indexed form asks the
   * series at seriesIndex instead.
   */
  public int getTrendLineCount() throws F1Exception
  {
    getLock();
    try
    {
      return getSeriesTarget().getPointCount();
    }
    finally
    {
      releaseLock();
    }
  }

  public int getTrendLineCount( int seriesIndex ) throws F1Exception
  {
    getLock();
    try
    {
      return getSeriesAtIndex( seriesIndex ).getPointCount();
    }
    finally
    {
      releaseLock();
    }
  }

  public double getTrendLineForecastBackward() throws F1Exception
  {
    getLock();
    try
    {
      return getTrendLineTarget().getForward();
    }
    finally
    {
      releaseLock();
    }
  }

  public double getTrendLineForecastBackward( int seriesIndex, int trendLine ) throws F1Exception
  {
    getLock();
    try
    {
      return getTrendLineAt( seriesIndex, trendLine ).getForward();
    }
    finally
    {
      releaseLock();
    }
  }

  public double getTrendLineForecastForward() throws F1Exception
  {
    getLock();
    try
    {
      return getTrendLineTarget().getBackward();
    }
    finally
    {
      releaseLock();
    }
  }

  public double getTrendLineForecastForward( int seriesIndex, int trendLine ) throws F1Exception
  {
    getLock();
    try
    {
      return getTrendLineAt( seriesIndex, trendLine ).getBackward();
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Trend line addressed by series index and trend-line index through chart.getTrendLine. The
   * format is built by createFormat on each call.
   */
  public Format getTrendLineFormat( int seriesIndex, int trendLine ) throws F1Exception
  {
    getLock();
    try
    {
      return getTrendLineAt( seriesIndex, trendLine ).createFormat();
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Needs a selected trend line (type 19). isTrendLineAutomaticIntercept reports whether the
   * intercept is unset.
   */
  public double getTrendLineIntercept() throws F1Exception
  {
    getLock();
    try
    {
      return getTrendLineTarget().getIntercept();
    }
    finally
    {
      releaseLock();
    }
  }

  public double getTrendLineIntercept( int seriesIndex, int trendLine ) throws F1Exception
  {
    getLock();
    try
    {
      return getTrendLineAt( seriesIndex, trendLine ).getIntercept();
    }
    finally
    {
      releaseLock();
    }
  }

  public int getTrendLineOrder() throws F1Exception
  {
    getLock();
    try
    {
      return getTrendLineTarget().getOrder();
    }
    finally
    {
      releaseLock();
    }
  }

  public int getTrendLineOrder( int seriesIndex, int trendLine ) throws F1Exception
  {
    getLock();
    try
    {
      return getTrendLineAt( seriesIndex, trendLine ).getOrder();
    }
    finally
    {
      releaseLock();
    }
  }

  public int getTrendLinePeriod() throws F1Exception
  {
    getLock();
    try
    {
      return getTrendLineTarget().getPeriod();
    }
    finally
    {
      releaseLock();
    }
  }

  public int getTrendLinePeriod( int seriesIndex, int trendLine ) throws F1Exception
  {
    getLock();
    try
    {
      return getTrendLineAt( seriesIndex, trendLine ).getPeriod();
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Label text of the selected trend line. setTrendLineText writes the text and an automatic flag
   * in one call.
   */
  public String getTrendLineText() throws F1Exception
  {
    getLock();
    try
    {
      return getTrendLineTarget().getLabelText();
    }
    finally
    {
      releaseLock();
    }
  }

  public String getTrendLineText( int seriesIndex, int trendLine ) throws F1Exception
  {
    getLock();
    try
    {
      return getTrendLineAt( seriesIndex, trendLine ).getLabelText();
    }
    finally
    {
      releaseLock();
    }
  }

  public short getTrendLineType() throws F1Exception
  {
    getLock();
    try
    {
      return getTrendLineTarget().getTrendType();
    }
    finally
    {
      releaseLock();
    }
  }

  public short getTrendLineType( int seriesIndex, int trendLine ) throws F1Exception
  {
    getLock();
    try
    {
      return getTrendLineAt( seriesIndex, trendLine ).getTrendType();
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Builds a new state from the controller, which may be created here first, and points it back at
   * this model with setModel.
   */
  public SelectionState getSelectionState()
  {
    getLock();
    try
    {
      SelectionState state = getController().createSelectionState();
      state.setModel( this );
      return state;
    }
    finally
    {
      releaseLock();
    }
  }

  public Format getUpBarsFormat()
  {
    getLock();
    try
    {
      SeriesGroupView slgv = getPlotTarget().getPrimaryGroupView();
      return ( slgv != null ) ? slgv.getUpBars().getFormat() : chart.newFormat();
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Read from the plot. setYAxisCount checks the count with ChartValidator.isValidRepeat first.
   */
  public int getYAxisCount()
  {
    getLock();
    try
    {
      return getPlotTarget().getYAxisCount();
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Both arguments pass unchanged to chart.getLocalizedNames.
   */
  public String[] getCategoryNames( int _textArrayIndex, BasicLocaleInfo _LocaleIndex )
  {
    getLock();
    try
    {
      return chart.getLocalizedNames( _textArrayIndex, _LocaleIndex );
    }
    finally
    {
      releaseLock();
    }
  }

  public boolean isChanged()
  {
    getLock();
    try
    {
      return chart.isChanged();
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Sets both flags under one lock, so a reader that takes the lock sees them change together,
   * never only one of them.
   */
  public void invalidate()
  {
    getLock();
    try
    {
      chart.setModified( true );
      chart.setRepaintNeeded( true );
    }
    finally
    {
      releaseLock();
    }
  }

  public boolean isPlotGridVisible()
  {
    getLock();
    try
    {
      return getPlotTarget().isGridVisible();
    }
    finally
    {
      releaseLock();
    }
  }

  public boolean is3Dimensional()
  {
    getLock();
    try
    {
      return getPlotTarget().is3D();
    }
    finally
    {
      releaseLock();
    }
  }

  public boolean isChartAutoSized()
  {
    getLock();
    try
    {
      return chart.isAutoSize();
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Asks the plot, not the selection; hasSelection answers the selection question.
   */
  public boolean isEmpty()
  {
    getLock();
    try
    {
      return getPlotTarget().isEmpty();
    }
    finally
    {
      releaseLock();
    }
  }

  public boolean isAutomaticLayout()
  {
    getLock();
    try
    {
      return chart.isAutomaticLayout();
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Asks the selection context, so it reports on the selected part; isCustomPlotLayout asks the
   * plot.
   */
  public boolean isCustomLayout()
  {
    getLock();
    try
    {
      return getSelectionObject().isManualLayout();
    }
    finally
    {
      releaseLock();
    }
  }

  public boolean isCustomPlotLayout()
  {
    getLock();
    try
    {
      return getPlotTarget().isManualLayout();
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Needs some selection, meaning any type other than 0.
   */
  public void resetSelectionLayout() throws F1Exception
  {
    getLock();
    try
    {
      getSelectionTarget().resetLayout();
    }
    finally
    {
      releaseLock();
    }
  }

  public boolean hasAxes()
  {
    getLock();
    try
    {
      return getPlotTarget().hasAxes();
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * True for a selected series (9) or data point (11), the two types that getSeriesTarget and
   * getTypeGroupTarget accept. For example, an axis (5) gives false.
   */
  public boolean hasSeriesFormat()
  {
    getLock();
    try
    {
      short type = getSelectionObject().getType();
      return type == 9 || type == 11;
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Same test as hasSelection: any type other than 0, the code that getSelectionTarget rejects.
   */
  public boolean hasFormat()
  {
    getLock();
    try
    {
      return getSelectionObject().getType() != 0;
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Read straight from the selection context without a type check, so it returns whatever the
   * context holds even when no series is selected.
   */
  public int getSelectedSeriesIndex()
  {
    getLock();
    try
    {
      return getSelectionObject().getSeriesIndex();
    }
    finally
    {
      releaseLock();
    }
  }

  public int getSelectedPointIndex()
  {
    getLock();
    try
    {
      return getSelectionObject().getPointIndex();
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Resets the live selection context directly. Unlike clearSelection, it does not throw when
   * nothing is selected.
   */
  public void resetSelection()
  {
    getLock();
    try
    {
      getSelectionObject().reset();
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Needs an axis selection (type 5).
   */
  public boolean isAxisLinked() throws F1Exception
  {
    getLock();
    try
    {
      return getAxisTarget().isLinked();
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * True only for a selected axis (5) in a plot with more than one axis group: 2 groups give true,
   * 1 gives false. With another type, && skips reading the group count.
   */
  public boolean canApplyToAll()
  {
    getLock();
    try
    {
      return getSelectionObject().getType() == 5 && getPlotTarget().getAxisGroupCount() > 1;
    }
    finally
    {
      releaseLock();
    }
  }

  public void clearExplosion()
  {
    getLock();
    try
    {
      getPlotTarget().clearExplosion();
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * The host is the document's owner. doLayout and the event methods reach the chart view through
   * the same owner.
   */
  public ChartHost getChartHost()
  {
    getLock();
    try
    {
      return chart.getOwner();
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Goes through getController, so it may create the controller first.
   */
  public void setInteractive( boolean interactive )
  {
    getLock();
    try
    {
      getController().setInteractive( interactive );
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * True when the selected axis is not a value axis; isAxisScaleCrossBetweenAvailable uses the
   * same test.
   */
  public boolean supportsAxisScaleType() throws F1Exception
  {
    getLock();
    try
    {
      return !getAxisScaleTarget().isValueAxis();
    }
    finally
    {
      releaseLock();
    }
  }

  public boolean supportsBubbleSize()
  {
    getLock();
    try
    {
      return getPlotTarget().isBubble();
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Returns isPie of the plot, so only pie plots report support here.
   */
  public boolean supportsLeaderLines()
  {
    getLock();
    try
    {
      return getPlotTarget().isPie();
    }
    finally
    {
      releaseLock();
    }
  }

  public boolean isAxisScaleCrossBetweenAvailable() throws F1Exception
  {
    getLock();
    try
    {
      return !getAxisScaleTarget().isValueAxis();
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * True for a date axis; isAxisScaleMajorUnitTimeBased makes the same test.
   */
  public boolean isAxisScaleTickFrequencyLocked() throws F1Exception
  {
    getLock();
    try
    {
      return getAxisScaleTarget().isDateAxis();
    }
    finally
    {
      releaseLock();
    }
  }

  public boolean isAxisScaleAutoTickLabelFrequency() throws F1Exception
  {
    getLock();
    try
    {
      return getAxisScaleTarget().isAutoLabelFrequency();
    }
    finally
    {
      releaseLock();
    }
  }

  public boolean isAxisAdjacentVisible() throws F1Exception
  {
    getLock();
    try
    {
      return getAxisTarget().isAdjacentVisible();
    }
    finally
    {
      releaseLock();
    }
  }

  public boolean isAxisAdjacentVisible( short axis, int axisIndex ) throws F1Exception
  {
    getLock();
    try
    {
      return getAxisAt( axis, axisIndex ).isAdjacentVisible();
    }
    finally
    {
      releaseLock();
    }
  }

  public boolean isAxisScaleAutomaticIntersection() throws F1Exception
  {
    getLock();
    try
    {
      return getAxisScaleTarget().isAutoCross();
    }
    finally
    {
      releaseLock();
    }
  }

  public boolean isAxisScaleAutomaticIntersection( short axis, int axisIndex ) throws F1Exception
  {
    getLock();
    try
    {
      return getAxisScaleAt( axis, axisIndex ).isAutoCross();
    }
    finally
    {
      releaseLock();
    }
  }

  public boolean isAxisScaleCrossBetween() throws F1Exception
  {
    getLock();
    try
    {
      return getAxisScaleTarget().isBetweenCategories();
    }
    finally
    {
      releaseLock();
    }
  }

  public boolean isAxisScaleCrossBetween( short axis, int axisIndex ) throws F1Exception
  {
    getLock();
    try
    {
      return getAxisScaleAt( axis, axisIndex ).isBetweenCategories();
    }
    finally
    {
      releaseLock();
    }
  }

  public boolean isAxisScaleCrossMax() throws F1Exception
  {
    getLock();
    try
    {
      return getAxisScaleTarget().isCrossAtMax();
    }
    finally
    {
      releaseLock();
    }
  }

  public boolean isAxisScaleCrossMax( short axis, int axisIndex ) throws F1Exception
  {
    getLock();
    try
    {
      return getAxisScaleAt( axis, axisIndex ).isCrossAtMax();
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Has no indexed overload, so it always needs an axis selection (type 5); the same holds for
   * isAxisScaleAutoDefault.
   */
  public boolean isAxisScaleFixed() throws F1Exception
  {
    getLock();
    try
    {
      return getAxisScaleTarget().isFixed();
    }
    finally
    {
      releaseLock();
    }
  }

  public boolean isAxisScaleReversed() throws F1Exception
  {
    getLock();
    try
    {
      return getAxisScaleTarget().isReverseOrder();
    }
    finally
    {
      releaseLock();
    }
  }

  public boolean isAxisScaleReversed( short axis, int axisIndex ) throws F1Exception
  {
    getLock();
    try
    {
      return getAxisScaleAt( axis, axisIndex ).isReverseOrder();
    }
    finally
    {
      releaseLock();
    }
  }

  public boolean isAxisScaleAutomatic() throws F1Exception
  {
    getLock();
    try
    {
      return getAxisScaleTarget().isAutomatic();
    }
    finally
    {
      releaseLock();
    }
  }

  public boolean isAxisScaleAutomatic( short axis, int axisIndex ) throws F1Exception
  {
    getLock();
    try
    {
      return getAxisScaleAt( axis, axisIndex ).isAutomatic();
    }
    finally
    {
      releaseLock();
    }
  }

  public boolean isAxisScaleAutoDefault() throws F1Exception
  {
    getLock();
    try
    {
      return getAxisScaleTarget().isAutoDefault();
    }
    finally
    {
      releaseLock();
    }
  }

  public boolean isAxisScaleAutoMajorUnit() throws F1Exception
  {
    getLock();
    try
    {
      return getAxisScaleTarget().isAutoMajorUnit();
    }
    finally
    {
      releaseLock();
    }
  }

  public boolean isAxisScaleAutoMajorUnit( short axis, int axisIndex ) throws F1Exception
  {
    getLock();
    try
    {
      return getAxisScaleAt( axis, axisIndex ).isAutoMajorUnit();
    }
    finally
    {
      releaseLock();
    }
  }

  public boolean isAxisScaleAutoMaximum() throws F1Exception
  {
    getLock();
    try
    {
      return getAxisScaleTarget().isAutoMax();
    }
    finally
    {
      releaseLock();
    }
  }

  public boolean isAxisScaleAutoMaximum( short axis, int axisIndex ) throws F1Exception
  {
    getLock();
    try
    {
      return getAxisScaleAt( axis, axisIndex ).isAutoMax();
    }
    finally
    {
      releaseLock();
    }
  }

  public boolean isAxisScaleAutoMinimum() throws F1Exception
  {
    getLock();
    try
    {
      return getAxisScaleTarget().isAutoMin();
    }
    finally
    {
      releaseLock();
    }
  }

  public boolean isAxisScaleAutoMinimum( short axis, int axisIndex ) throws F1Exception
  {
    getLock();
    try
    {
      return getAxisScaleAt( axis, axisIndex ).isAutoMin();
    }
    finally
    {
      releaseLock();
    }
  }

  public boolean isAxisScaleAutoMinorUnit() throws F1Exception
  {
    getLock();
    try
    {
      return getAxisScaleTarget().isAutoMinorUnit();
    }
    finally
    {
      releaseLock();
    }
  }

  public boolean isAxisScaleAutoMinorUnit( short axis, int axisIndex ) throws F1Exception
  {
    getLock();
    try
    {
      return getAxisScaleAt( axis, axisIndex ).isAutoMinorUnit();
    }
    finally
    {
      releaseLock();
    }
  }

  public boolean isAxisVisible() throws F1Exception
  {
    getLock();
    try
    {
      return getAxisTarget().isVisible();
    }
    finally
    {
      releaseLock();
    }
  }

  public boolean isAxisVisible( short axis, int axisIndex ) throws F1Exception
  {
    getLock();
    try
    {
      return getAxisAt( axis, axisIndex ).isVisible();
    }
    finally
    {
      releaseLock();
    }
  }

  public boolean isDataLabelAutomaticText() throws F1Exception
  {
    getLock();
    try
    {
      return getDataLabelTarget().getLabelText().isAutomatic();
    }
    finally
    {
      releaseLock();
    }
  }

  public boolean isDataLabelAutomaticText( int seriesIndex, int pointIndex ) throws F1Exception
  {
    getLock();
    try
    {
      return getDataLabelPointAt( seriesIndex, pointIndex ).getLabelText().isAutomatic();
    }
    finally
    {
      releaseLock();
    }
  }

  public boolean isDataLabelLinesVisible()
  {
    getLock();
    try
    {
      return getPlotTarget().getDataLabelLines().isVisible();
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Returns false when the plot has no primary group view, rather than throwing.
   * setDropLinesVisible walks every group instead.
   */
  public boolean isDropLinesVisible()
  {
    getLock();
    try
    {
      SeriesGroupView slgv = getPlotTarget().getPrimaryGroupView();
      return ( slgv != null ) ? slgv.getDropLines().isVisible() : false;
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Uses getSeriesAt, so the short argument selects error bars by type, on the owner of the
   * selected error bars or on the selected series. It does not address a series by index.
   */
  public boolean isSeriesHidden( short seriesIndex ) throws F1Exception
  {
    getLock();
    try
    {
      return getSeriesAt( seriesIndex ).isHidden();
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Returns isNotDefaultState of the error bars that getSeriesAt finds; setErrorBarVisible writes
   * through setFlag.
   */
  public boolean isErrorBarVisible( short seriesIndex ) throws F1Exception
  {
    getLock();
    try
    {
      return getSeriesAt( seriesIndex ).isNotDefaultState();
    }
    finally
    {
      releaseLock();
    }
  }

  public boolean isHighLowLinesVisible()
  {
    getLock();
    try
    {
      SeriesGroupView slgv = getPlotTarget().getPrimaryGroupView();
      return ( slgv != null ) ? slgv.getHighLowLines().isVisible() : false;
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * When neither a series nor a data point is selected, the data-point lookup's F1Exception
   * reaches the caller after the lock is released.
   */
  public boolean isInvertNegative() throws F1Exception
  {
    getLock();
    try
    {
      return getSeriesTarget().isInvertNegative();
    }
    catch ( F1Exception ex )
    {
      // no series selected: use the selected data point
      return getTypeGroupTarget().isInvertNegative();
    }
    finally
    {
      releaseLock();
    }
  }

  public boolean isInvertNegative( int seriesIndex ) throws F1Exception
  {
    getLock();
    try
    {
      return getSeriesAtIndex( seriesIndex ).isInvertNegative();
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Addresses one point directly, so the selection is not consulted.
   */
  public boolean isInvertNegative( int seriesIndex, int pointIndex ) throws F1Exception
  {
    getLock();
    try
    {
      return getTypeGroupAt( seriesIndex, pointIndex ).isInvertNegative();
    }
    finally
    {
      releaseLock();
    }
  }

  public boolean isLegendVisible()
  {
    getLock();
    try
    {
      return getLegendTarget().isVisible();
    }
    finally
    {
      releaseLock();
    }
  }

  public boolean isAxisScaleLogarithmic() throws F1Exception
  {
    getLock();
    try
    {
      return getAxisScaleTarget().isLogarithmic();
    }
    finally
    {
      releaseLock();
    }
  }

  public boolean isAxisScaleLogarithmic( short axis, int axisGroupIndex ) throws F1Exception
  {
    getLock();
    try
    {
      return getAxisScaleAt( axis, axisGroupIndex ).isLogarithmic();
    }
    finally
    {
      releaseLock();
    }
  }

  public boolean isMajorGridVisible() throws F1Exception
  {
    getLock();
    try
    {
      return getAxisTarget().getMajorGrid().isVisible();
    }
    finally
    {
      releaseLock();
    }
  }

  public boolean isMajorGridVisible( short axis, int axisIndex ) throws F1Exception
  {
    getLock();
    try
    {
      return getAxisAt( axis, axisIndex ).getMajorGrid().isVisible();
    }
    finally
    {
      releaseLock();
    }
  }

  public boolean isMinorGridVisible() throws F1Exception
  {
    getLock();
    try
    {
      return getAxisTarget().getMinorGrid().isVisible();
    }
    finally
    {
      releaseLock();
    }
  }

  public boolean isMinorGridVisible( short axis, int axisIndex ) throws F1Exception
  {
    getLock();
    try
    {
      return getAxisAt( axis, axisIndex ).getMinorGrid().isVisible();
    }
    finally
    {
      releaseLock();
    }
  }

  public boolean isChartFrameVisible()
  {
    getLock();
    try
    {
      return chart.isFrameVisible();
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Reads the primary group view only and gives false when there is none. setOpenCloseBarsVisible
   * sets every group.
   */
  public boolean isOpenCloseBarsVisible()
  {
    getLock();
    try
    {
      SeriesGroupView slgv = getPlotTarget().getPrimaryGroupView();
      return ( slgv != null ) ? slgv.isOpenCloseBarsVisible() : false;
    }
    finally
    {
      releaseLock();
    }
  }

  public boolean isPiesWeighted()
  {
    getLock();
    try
    {
      return getPlotTarget().isPiesWeighted();
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Reads the document's automatic-format flag; setAutomaticColor writes it.
   */
  public boolean isAutomaticColor()
  {
    getLock();
    try
    {
      return chart.isAutomaticFormat();
    }
    finally
    {
      releaseLock();
    }
  }

  public boolean isPlotStacked()
  {
    getLock();
    try
    {
      return getPlotTarget().isStacked();
    }
    finally
    {
      releaseLock();
    }
  }

  public boolean isPlotPercent()
  {
    getLock();
    try
    {
      return getPlotTarget().isPercent();
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Calls the public getChartOptions, which takes the lock again while it is already held here.
   */
  public boolean isPlotVisibleOnly()
  {
    getLock();
    try
    {
      return getChartOptions().isOptionVisible();
    }
    finally
    {
      releaseLock();
    }
  }

  public boolean isPrintHCenter()
  {
    getLock();
    try
    {
      return getPrintTarget().isHCenter();
    }
    finally
    {
      releaseLock();
    }
  }

  public boolean isPrintLandscape()
  {
    getLock();
    try
    {
      return getPrintTarget().isLandscape();
    }
    finally
    {
      releaseLock();
    }
  }

  public boolean isPrintNoColor()
  {
    getLock();
    try
    {
      return getPrintTarget().isNoColor();
    }
    finally
    {
      releaseLock();
    }
  }

  public boolean isPrintVCenter()
  {
    getLock();
    try
    {
      return getPrintTarget().isVCenter();
    }
    finally
    {
      releaseLock();
    }
  }

  public boolean isSeriesDrawBarsAsLines() throws F1Exception
  {
    getLock();
    try
    {
      return getSeriesTarget().isDrawBarsAsLines();
    }
    finally
    {
      releaseLock();
    }
  }

  public boolean isSeriesDrawBarsAsLines( int seriesIndex ) throws F1Exception
  {
    getLock();
    try
    {
      return getSeriesAtIndex( seriesIndex ).isDrawBarsAsLines();
    }
    finally
    {
      releaseLock();
    }
  }

  public boolean isChartDrawingEnabled()
  {
    getLock();
    try
    {
      return getChartOptions().isDrawingEnabled();
    }
    finally
    {
      releaseLock();
    }
  }

  public boolean isSeriesLinesVisible()
  {
    getLock();
    try
    {
      SeriesGroupView slgv = getPlotTarget().getSeriesLinesView();
      return ( slgv != null ) ? slgv.getSeriesLines().isVisible() : false;
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * True when the selected trend line (type 19) reports its intercept as unset.
   */
  public boolean isTrendLineAutomaticIntercept() throws F1Exception
  {
    getLock();
    try
    {
      return getTrendLineTarget().isInterceptUnset();
    }
    finally
    {
      releaseLock();
    }
  }

  public boolean isTrendLineAutomaticIntercept( int seriesIndex, int trendLine ) throws F1Exception
  {
    getLock();
    try
    {
      return getTrendLineAt( seriesIndex, trendLine ).isInterceptUnset();
    }
    finally
    {
      releaseLock();
    }
  }

  public boolean isTrendLineAutomaticText() throws F1Exception
  {
    getLock();
    try
    {
      return getTrendLineTarget().isAutoText();
    }
    finally
    {
      releaseLock();
    }
  }

  public boolean isTrendLineAutomaticText( int seriesIndex, int trendLine ) throws F1Exception
  {
    getLock();
    try
    {
      return getTrendLineAt( seriesIndex, trendLine ).isAutoText();
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Only the selected trend line (type 19) can be asked; there is no indexed form, and the same
   * holds for isTrendLineDisplayEquation.
   */
  public boolean isTrendLineDisplayRSquared() throws F1Exception
  {
    getLock();
    try
    {
      return getTrendLineTarget().isDisplayRSquared();
    }
    finally
    {
      releaseLock();
    }
  }

  public boolean isTrendLineDisplayEquation() throws F1Exception
  {
    getLock();
    try
    {
      return getTrendLineTarget().isDisplayEquation();
    }
    finally
    {
      releaseLock();
    }
  }

  public boolean isVarySeriesColors()
  {
    getLock();
    try
    {
      return getPlotTarget().isVarySeriesColors();
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Must follow each getLock exactly once. The finally blocks above ensure that even when the body
   * throws.
   */
  public void releaseLock()
  {
    chart.releaseLock();
  }

  public void removeChartListener( ChartListener _adapter )
  {
    getLock();
    try
    {
      chart.removeListener( _adapter );
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Needs a selected legend entry (type 22), checked by getLegendItemTarget.
   */
  public void removeLegendItem() throws F1Exception
  {
    getLock();
    try
    {
      getLegendItemTarget().remove();
    }
    finally
    {
      releaseLock();
    }
  }

  public void removeLegendItem( int seriesIndex ) throws F1Exception
  {
    getLock();
    try
    {
      getLegendItemAt( seriesIndex ).remove();
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Clears the setting of the selected trend line (type 19) through clearSetting.
   */
  public void removeTrendLine() throws F1Exception
  {
    getLock();
    try
    {
      getTrendLineTarget().clearSetting();
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Acts on the selected series, not on the series at this index. The argument is passed to that
   * series' removeAt.
   */
  public void removeTrendLine( int seriesIndex ) throws F1Exception
  {
    getLock();
    try
    {
      getSeriesTarget().removeAt( seriesIndex );
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Looks up the series by index, then calls removeAt with the trend-line index. Unlike the
   * one-argument form, no selection is involved.
   */
  public void removeTrendLine( int seriesIndex, int trendlineIndex ) throws F1Exception
  {
    getLock();
    try
    {
      getSeriesAtIndex( seriesIndex ).removeAt( trendlineIndex );
    }
    finally
    {
      releaseLock();
    }
  }

  public void set3Dimensional( boolean newVal )
  {
    getLock();
    try
    {
      getPlotTarget().set3Dimensional( newVal, true );
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * The argument is checked before the lock, so a rejected value throws an invalid-argument error
   * without locking or touching the selection. A valid value still needs a selected series.
   */
  public void setSeriesFormatIndex( int formatIndex ) throws F1Exception
  {
    if ( !ChartValidator.isValidDegrees( formatIndex ) )
    {
      ObjConst.throwInvalidArgument();
    }
    getLock();
    try
    {
      getSeriesTarget().setFormatIndex( formatIndex );
    }
    finally
    {
      releaseLock();
    }
  }

  public void setSeriesLayerIndex( int layerIndex ) throws F1Exception
  {
    if ( !ChartValidator.isValidCount( layerIndex ) )
    {
      ObjConst.throwInvalidArgument();
    }
    getLock();
    try
    {
      getSeriesTarget().setLayerIndex( layerIndex );
    }
    finally
    {
      releaseLock();
    }
  }

  public void setAutomaticColor( boolean newVal )
  {
    getLock();
    try
    {
      chart.setAutomaticFormat( newVal );
    }
    finally
    {
      releaseLock();
    }
  }

  public void setChartBorderVisible( boolean newVal )
  {
    getLock();
    try
    {
      chart.setBorderVisible( newVal );
    }
    finally
    {
      releaseLock();
    }
  }

  public void setAutomaticLayout( boolean newVal )
  {
    getLock();
    try
    {
      chart.setAutomaticLayout( newVal );
    }
    finally
    {
      releaseLock();
    }
  }

  public void setAxisAdjacentVisible( boolean doIt ) throws F1Exception
  {
    getLock();
    try
    {
      getAxisTarget().setAdjacentVisible( doIt );
    }
    finally
    {
      releaseLock();
    }
  }

  public void setAxisAdjacentVisible( short axis, int axisIndex, boolean doIt ) throws F1Exception
  {
    getLock();
    try
    {
      getAxisAt( axis, axisIndex ).setAdjacentVisible( doIt );
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Calls setUnitAndInterval, where setAxisScaleMajorUnitAndInterval calls setUnitPair. Both pass
   * their two values in one call.
   */
  public void setAxisScaleUnitAndInterval( short _Units, int _Interval ) throws F1Exception
  {
    getLock();
    try
    {
      getAxisScaleTarget().setUnitAndInterval( _Units, _Interval );
    }
    finally
    {
      releaseLock();
    }
  }

  public void setAxisScaleUnitAndInterval( short axis, int axisIndex, short _Units, int _Interval ) throws F1Exception
  {
    getLock();
    try
    {
      getAxisScaleAt( axis, axisIndex ).setUnitAndInterval( _Units, _Interval );
    }
    finally
    {
      releaseLock();
    }
  }

  public void setAxisScaleCrossBetween( boolean true_false ) throws F1Exception
  {
    getLock();
    try
    {
      getAxisScaleTarget().setBetweenCategories( true_false );
    }
    finally
    {
      releaseLock();
    }
  }

  public void setAxisScaleCrossBetween( short axis, int axisIndex, boolean true_false ) throws F1Exception
  {
    getLock();
    try
    {
      getAxisScaleAt( axis, axisIndex ).setBetweenCategories( true_false );
    }
    finally
    {
      releaseLock();
    }
  }

  public void setAxisScaleCrossMax( boolean true_false ) throws F1Exception
  {
    getLock();
    try
    {
      getAxisScaleTarget().setCrossAtMax( true_false );
    }
    finally
    {
      releaseLock();
    }
  }

  public void setAxisScaleCrossMax( short axis, int axisIndex, boolean true_false ) throws F1Exception
  {
    getLock();
    try
    {
      getAxisScaleAt( axis, axisIndex ).setCrossAtMax( true_false );
    }
    finally
    {
      releaseLock();
    }
  }

  public void setAxisFormat( short axis, int axisIndex, Format fmt ) throws F1Exception
  {
    getLock();
    try
    {
      getAxisAt( axis, axisIndex ).setFormat( fmt );
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Passes the value and the setIt flag together to setCrossValue, so both change under one lock.
   */
  public void setAxisScaleIntersection( double newVal, boolean setIt ) throws F1Exception
  {
    getLock();
    try
    {
      getAxisScaleTarget().setCrossValue( newVal, setIt );
    }
    finally
    {
      releaseLock();
    }
  }

  public void setAxisScaleIntersection( short axis, int axisIndex, double newVal, boolean setIt ) throws F1Exception
  {
    getLock();
    try
    {
      getAxisScaleAt( axis, axisIndex ).setCrossValue( newVal, setIt );
    }
    finally
    {
      releaseLock();
    }
  }

  public void setAxisLengthRatio( int ratio ) throws F1Exception
  {
    getLock();
    try
    {
      getAxisTarget().setLengthRatio( ratio );
    }
    finally
    {
      releaseLock();
    }
  }

  public void setAxisLengthRatio( short axis, int axisIndex, int ratio ) throws F1Exception
  {
    getLock();
    try
    {
      getAxisAt( axis, axisIndex ).setLengthRatio( ratio );
    }
    finally
    {
      releaseLock();
    }
  }

  public void setAxisScaleMajorUnit( double newVal ) throws F1Exception
  {
    getLock();
    try
    {
      getAxisScaleTarget().setMajorUnit( newVal );
    }
    finally
    {
      releaseLock();
    }
  }

  public void setAxisScaleMajorUnit( short axis, int axisIndex, double newVal ) throws F1Exception
  {
    getLock();
    try
    {
      getAxisScaleAt( axis, axisIndex ).setMajorUnit( newVal );
    }
    finally
    {
      releaseLock();
    }
  }

  public void setAxisScaleMinorUnit( double newVal ) throws F1Exception
  {
    getLock();
    try
    {
      getAxisScaleTarget().setMinorUnit( newVal );
    }
    finally
    {
      releaseLock();
    }
  }

  public void setAxisScaleMinorUnit( short axis, int axisIndex, double newVal ) throws F1Exception
  {
    getLock();
    try
    {
      getAxisScaleAt( axis, axisIndex ).setMinorUnit( newVal );
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * The minimum and maximum go to setRange in one call under one lock, rather than as two separate
   * writes.
   */
  public void setAxisScaleValueRange( double _minimumNewVal, double _maximumNewVal ) throws F1Exception
  {
    getLock();
    try
    {
      getAxisScaleTarget().setRange( _minimumNewVal, _maximumNewVal );
    }
    finally
    {
      releaseLock();
    }
  }

  public void setAxisScaleValueRange( short axis, int axisIndex, double _minimumNewVal, double _maximumNewVal ) throws F1Exception
  {
    getLock();
    try
    {
      getAxisScaleAt( axis, axisIndex ).setRange( _minimumNewVal, _maximumNewVal );
    }
    finally
    {
      releaseLock();
    }
  }

  public void setAxisScaleReversed( boolean _swapMinimumToMaximumNewVal ) throws F1Exception
  {
    getLock();
    try
    {
      getAxisScaleTarget().setReverseOrder( _swapMinimumToMaximumNewVal );
    }
    finally
    {
      releaseLock();
    }
  }

  public void setAxisScaleReversed( short axis, int axisIndex, boolean _swapMinimumToMaximumNewVal ) throws F1Exception
  {
    getLock();
    try
    {
      getAxisScaleAt( axis, axisIndex ).setReverseOrder( _swapMinimumToMaximumNewVal );
    }
    finally
    {
      releaseLock();
    }
  }

  public void setAxisScaleAutomatic( boolean newVal ) throws F1Exception
  {
    getLock();
    try
    {
      getAxisScaleTarget().setAutomatic( newVal );
    }
    finally
    {
      releaseLock();
    }
  }

  public void setAxisScaleAutomatic( short axis, int axisIndex, boolean newVal ) throws F1Exception
  {
    getLock();
    try
    {
      getAxisScaleAt( axis, axisIndex ).setAutomatic( newVal );
    }
    finally
    {
      releaseLock();
    }
  }

  public void setAxisScaleAutoMajorUnit( boolean newVal ) throws F1Exception
  {
    getLock();
    try
    {
      getAxisScaleTarget().setAutoMajorUnit( newVal );
    }
    finally
    {
      releaseLock();
    }
  }

  public void setAxisScaleAutoMajorUnit( short axis, int axisIndex, boolean newVal ) throws F1Exception
  {
    getLock();
    try
    {
      getAxisScaleAt( axis, axisIndex ).setAutoMajorUnit( newVal );
    }
    finally
    {
      releaseLock();
    }
  }

  public void setAxisScaleAutoMaximum( boolean newVal ) throws F1Exception
  {
    getLock();
    try
    {
      getAxisScaleTarget().setAutoMax( newVal );
    }
    finally
    {
      releaseLock();
    }
  }

  public void setAxisScaleAutoMaximum( short axis, int axisIndex, boolean newVal ) throws F1Exception
  {
    getLock();
    try
    {
      getAxisScaleAt( axis, axisIndex ).setAutoMax( newVal );
    }
    finally
    {
      releaseLock();
    }
  }

  public void setAxisScaleAutoMinimum( boolean newVal ) throws F1Exception
  {
    getLock();
    try
    {
      getAxisScaleTarget().setAutoMin( newVal );
    }
    finally
    {
      releaseLock();
    }
  }

  public void setAxisScaleAutoMinimum( short axis, int axisIndex, boolean newVal ) throws F1Exception
  {
    getLock();
    try
    {
      getAxisScaleAt( axis, axisIndex ).setAutoMin( newVal );
    }
    finally
    {
      releaseLock();
    }
  }

  public void setAxisScaleAutoMinorUnit( boolean newVal ) throws F1Exception
  {
    getLock();
    try
    {
      getAxisScaleTarget().setAutoMinorUnit( newVal );
    }
    finally
    {
      releaseLock();
    }
  }

  public void setAxisScaleAutoMinorUnit( short axis, int axisIndex, boolean newVal ) throws F1Exception
  {
    getLock();
    try
    {
      getAxisScaleAt( axis, axisIndex ).setAutoMinorUnit( newVal );
    }
    finally
    {
      releaseLock();
    }
  }

  public void setAxisTitleFormat( short axisTitleGroup, int axisTitleIndex, Format newVal ) throws F1Exception
  {
    getLock();
    try
    {
      getAxisTitleTarget( axisTitleGroup, axisTitleIndex ).setFormat( newVal );
    }
    finally
    {
      releaseLock();
    }
  }

  public void setAxisVisible( boolean isVisible ) throws F1Exception
  {
    getLock();
    try
    {
      getAxisTarget().setVisible( isVisible );
    }
    finally
    {
      releaseLock();
    }
  }

  public void setAxisVisible( short axis, int axisIndex, boolean isVisible ) throws F1Exception
  {
    getLock();
    try
    {
      getAxisAt( axis, axisIndex ).setVisible( isVisible );
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Checked with ChartValidator.isValidSkew before locking. Every validated setter in this class
   * follows this order: check, then lock.
   */
  public void setBarGapRatio( int newVal ) throws F1Exception
  {
    if ( !ChartValidator.isValidSkew( newVal ) )
    {
      ObjConst.throwInvalidArgument();
    }
    getLock();
    try
    {
      getPlotTarget().setBarGapRatio( newVal );
    }
    finally
    {
      releaseLock();
    }
  }

  public void setBarGapRatioBetweenCategories( int newVal ) throws F1Exception
  {
    if ( !ChartValidator.isValidExtent( newVal ) )
    {
      ObjConst.throwInvalidArgument();
    }
    getLock();
    try
    {
      getPlotTarget().setBarGapRatioBetweenCategories( newVal );
    }
    finally
    {
      releaseLock();
    }
  }

  public void setBubbleSize( int newVal ) throws F1Exception
  {
    if ( !ChartValidator.isValidRotation( newVal ) )
    {
      ObjConst.throwInvalidArgument();
    }
    getLock();
    try
    {
      getPlotTarget().setBubbleSize( newVal );
    }
    finally
    {
      releaseLock();
    }
  }

  public void setChartFormat( Format newVal ) throws F1Exception
  {
    getLock();
    try
    {
      chart.applyFormat( newVal );
    }
    finally
    {
      releaseLock();
    }
  }

  public void setChartTitleFormat( Format newVal ) throws F1Exception
  {
    getLock();
    try
    {
      getChartTitleTarget().setFormat( newVal );
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * An invalid type throws before the document is touched. A valid one goes to setChartTypeWith
   * with both flags set to true.
   */
  public void setChartType( short chartType ) throws InvalidArgumentException, F1Exception
  {
    if ( !ChartValidator.isValidChartType( chartType ) )
    {
      ObjConst.throwInvalidArgument();
    }
    getLock();
    try
    {
      chart.setChartTypeWith( chartType, true, true );
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Not locked. Replacing the controller also replaces the selection context that every
   * selection-based method reads. getController creates no new controller while this field is
   * non-null, and passing null lets the next getController call build one.
   */
  public void setController( ChartController controller )
  {
    this.controller = controller;
  }

  public void setChartGroupIndex( int groupNum ) throws F1Exception
  {
    getLock();
    try
    {
      chart.setGroupIndex( groupNum );
    }
    finally
    {
      releaseLock();
    }
  }

  public void setDataLabelFormat( int series, Format fmt ) throws F1Exception
  {
    getLock();
    try
    {
      getDataLabelAt( series ).setFormat( fmt );
    }
    finally
    {
      releaseLock();
    }
  }

  public void setDataLabelFormat( int series, int dataPoint, Format fmt ) throws F1Exception
  {
    getLock();
    try
    {
      getDataLabelPointAt( series, dataPoint ).setFormat( fmt );
    }
    finally
    {
      releaseLock();
    }
  }

  public void setDataLabelLinesFormat( Format newVal ) throws F1Exception
  {
    getLock();
    try
    {
      getPlotTarget().getDataLabelLines().setFormat( newVal );
    }
    finally
    {
      releaseLock();
    }
  }

  public void setDataLabelLinesVisible( boolean newVal )
  {
    getLock();
    try
    {
      getPlotTarget().getDataLabelLines().setVisible( newVal );
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Needs a data label selected (type 10 or 12). newVal and updateData go unchanged to setValue of
   * the label text.
   */
  public void setDataLabelText( String newVal, boolean updateData ) throws F1Exception
  {
    getLock();
    try
    {
      getDataLabelTarget().getLabelText().setValue( newVal, updateData );
    }
    finally
    {
      releaseLock();
    }
  }

  public void setDataLabelText( int series, int dataPointIndex, String newVal, boolean updateData ) throws F1Exception
  {
    getLock();
    try
    {
      getDataLabelPointAt( series, dataPointIndex ).getLabelText().setValue( newVal, updateData );
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Checked with ChartValidator.isValidIndex before locking. A valid value still needs a selected
   * data point (type 11).
   */
  public void setDataPointExplosion( int _explosionPercent ) throws F1Exception
  {
    if ( !ChartValidator.isValidIndex( _explosionPercent ) )
    {
      ObjConst.throwInvalidArgument();
    }
    getLock();
    try
    {
      getTypeGroupTarget().setExplosion( _explosionPercent );
    }
    finally
    {
      releaseLock();
    }
  }

  public void setDataPointExplosion( int series, int point, int _explosionPercent ) throws F1Exception
  {
    if ( !ChartValidator.isValidIndex( _explosionPercent ) )
    {
      ObjConst.throwInvalidArgument();
    }
    getLock();
    try
    {
      getTypeGroupAt( series, point ).setExplosion( _explosionPercent );
    }
    finally
    {
      releaseLock();
    }
  }

  public void setDataPointFormat( int series, int point, Format newVal ) throws F1Exception
  {
    getLock();
    try
    {
      getTypeGroupAt( series, point ).setFormat( newVal );
    }
    finally
    {
      releaseLock();
    }
  }

  public void setDoughnutPercent( int newVal ) throws F1Exception
  {
    if ( !ChartValidator.isValidMidpoint( newVal ) )
    {
      ObjConst.throwInvalidArgument();
    }
    getLock();
    try
    {
      getPlotTarget().setDoughnutPercent( newVal );
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Sets the same Format object on the down bars of every group the plot returns, not just the
   * primary group that getDownBarsFormat reads. An empty group array changes nothing, and each
   * element is cast to SeriesGroup.
   */
  public void setDownBarsFormat( Format newVal ) throws F1Exception
  {
    getLock();
    try
    {
      Array slgvArray = getPlotTarget().getGroups();
      for ( int i = 0; i < slgvArray.getSize(); i++ )
      {
        ( ( SeriesGroup ) slgvArray.get( i ) ).getDownBars().setFormat( newVal );
      }
    }
    finally
    {
      releaseLock();
    }
  }

  public void setDropLinesFormat( Format newVal ) throws F1Exception
  {
    getLock();
    try
    {
      Array slgvArray = getPlotTarget().getGroups();
      for ( int i = 0; i < slgvArray.getSize(); i++ )
      {
        ( ( SeriesGroup ) slgvArray.get( i ) ).getDropLines().setFormat( newVal );
      }
    }
    finally
    {
      releaseLock();
    }
  }

  public void setDropLinesVisible( boolean newVal )
  {
    getLock();
    try
    {
      Array slgvArray = getPlotTarget().getGroups();
      for ( int i = 0; i < slgvArray.getSize(); i++ )
      {
        ( ( SeriesGroup ) slgvArray.get( i ) ).getDropLines().setVisible( newVal );
      }
    }
    finally
    {
      releaseLock();
    }
  }

  public void setChartGridVisible( boolean newVal )
  {
    getLock();
    try
    {
      chart.setGridVisible( newVal );
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * The first argument is the short that getSeriesAt passes to getSeriesByType; the second is the
   * value handed to setMode.
   */
  public void setErrorBarType( short seriesIndex, short axisGroup ) throws F1Exception
  {
    getLock();
    try
    {
      getSeriesAt( seriesIndex ).setMode( axisGroup );
    }
    finally
    {
      releaseLock();
    }
  }

  public void setErrorBarVisible( short seriesIndex, boolean newVal ) throws F1Exception
  {
    getLock();
    try
    {
      getSeriesAt( seriesIndex ).setFlag( newVal );
    }
    finally
    {
      releaseLock();
    }
  }

  public void setErrorBarValue( short seriesIndex, double newVal ) throws F1Exception
  {
    getLock();
    try
    {
      getSeriesAt( seriesIndex ).setAmount( newVal );
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Calls setEnabled on the ErrorBarsModel that getSeriesAt finds.
   */
  public void setSeriesEnabled( short seriesIndex, boolean newVal ) throws F1Exception
  {
    getLock();
    try
    {
      getSeriesAt( seriesIndex ).setEnabled( newVal );
    }
    finally
    {
      releaseLock();
    }
  }

  public void setHighLowLinesFormat( Format newVal ) throws F1Exception
  {
    getLock();
    try
    {
      Array slgvArray = getPlotTarget().getGroups();
      for ( int i = 0; i < slgvArray.getSize(); i++ )
      {
        ( ( SeriesGroup ) slgvArray.get( i ) ).getHighLowLines().setFormat( newVal );
      }
    }
    finally
    {
      releaseLock();
    }
  }

  public void setHighLowLinesVisible( boolean newVal )
  {
    getLock();
    try
    {
      Array slgvArray = getPlotTarget().getGroups();
      for ( int i = 0; i < slgvArray.getSize(); i++ )
      {
        ( ( SeriesGroup ) slgvArray.get( i ) ).getHighLowLines().setVisible( newVal );
      }
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * If the series write fails, the data-point write runs. If that fails too, its F1Exception
   * reaches the caller after finally releases the lock.
   */
  public void setInvertNegative( boolean newVal ) throws F1Exception
  {
    getLock();
    try
    {
      getSeriesTarget().setInvertNegative( newVal );
    }
    catch ( F1Exception ex )
    {
      // no series selected: apply to the selected data point
      getTypeGroupTarget().setInvertNegative( newVal );
    }
    finally
    {
      releaseLock();
    }
  }

  public void setInvertNegative( int seriesIndex, boolean newVal ) throws F1Exception
  {
    getLock();
    try
    {
      getSeriesAtIndex( seriesIndex ).setInvertNegative( newVal );
    }
    finally
    {
      releaseLock();
    }
  }

  public void setInvertNegative( int seriesIndex, int pointIndex, boolean newVal ) throws F1Exception
  {
    getLock();
    try
    {
      getTypeGroupAt( seriesIndex, pointIndex ).setInvertNegative( newVal );
    }
    finally
    {
      releaseLock();
    }
  }

  public void setLegendFormat( Format newVal ) throws F1Exception
  {
    getLock();
    try
    {
      getLegendTarget().setFormat( newVal );
    }
    finally
    {
      releaseLock();
    }
  }

  public void setLegendItemFormat( int part, Format newVal ) throws F1Exception
  {
    getLock();
    try
    {
      getLegendItemAt( part ).setFormat( newVal );
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Checked with ChartValidator.isValidBorderStyle before locking.
   */
  public void setLegendPlacement( short _LegendPos ) throws F1Exception
  {
    if ( !ChartValidator.isValidBorderStyle( _LegendPos ) )
    {
      ObjConst.throwInvalidArgument();
    }
    getLock();
    try
    {
      getLegendTarget().setPlacement( _LegendPos );
    }
    finally
    {
      releaseLock();
    }
  }

  public void setLegendVisible( boolean isVisible )
  {
    getLock();
    try
    {
      getLegendTarget().setVisible( isVisible );
    }
    finally
    {
      releaseLock();
    }
  }

  public void setAxisScaleLogarithmic( boolean newVal ) throws F1Exception
  {
    getLock();
    try
    {
      getAxisScaleTarget().setLogarithmic( newVal );
    }
    finally
    {
      releaseLock();
    }
  }

  public void setAxisScaleLogarithmic( short axis, int axisIndex, boolean newVal ) throws F1Exception
  {
    getLock();
    try
    {
      getAxisScaleAt( axis, axisIndex ).setLogarithmic( newVal );
    }
    finally
    {
      releaseLock();
    }
  }

  public void setAxisScaleMajorDivisions( int newVal ) throws F1Exception
  {
    getLock();
    try
    {
      getAxisScaleTarget().setMajorDivisions( newVal );
    }
    finally
    {
      releaseLock();
    }
  }

  public void setAxisScaleMajorDivisions( short axis, int axisIndex, int newVal ) throws F1Exception
  {
    getLock();
    try
    {
      getAxisScaleAt( axis, axisIndex ).setMajorDivisions( newVal );
    }
    finally
    {
      releaseLock();
    }
  }

  public void setMajorGridFormat( short axis, int axisIndex, Format fmt ) throws F1Exception
  {
    getLock();
    try
    {
      getAxisAt( axis, axisIndex ).getMajorGrid().setFormat( fmt );
    }
    finally
    {
      releaseLock();
    }
  }

  public void setMajorGridVisible( boolean newVal ) throws F1Exception
  {
    getLock();
    try
    {
      getAxisTarget().getMajorGrid().setVisible( newVal );
    }
    finally
    {
      releaseLock();
    }
  }

  public void setMajorGridVisible( short axis, int axisIndex, boolean newVal ) throws F1Exception
  {
    getLock();
    try
    {
      getAxisAt( axis, axisIndex ).getMajorGrid().setVisible( newVal );
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Like the tick-length getters, this always throws UnsupportedFeatureException, and newVal is
   * never used.
   */
  public void setMajorTickLength( int newVal ) throws UnsupportedFeatureException
  {
    getLock();
    try
    {
      throw new UnsupportedFeatureException();
    }
    finally
    {
      releaseLock();
    }
  }

  public void setMajorTickLength( short axis, int axisIndex, int newVal ) throws UnsupportedFeatureException
  {
    getLock();
    try
    {
      throw new UnsupportedFeatureException();
    }
    finally
    {
      releaseLock();
    }
  }

  public void setMajorTickStyle( short newVal ) throws F1Exception
  {
    getLock();
    try
    {
      getAxisTarget().getMajorTickMarks().setStyle( newVal );
    }
    finally
    {
      releaseLock();
    }
  }

  public void setMajorTickStyle( short axis, int axisIndex, short newVal ) throws F1Exception
  {
    getLock();
    try
    {
      getAxisAt( axis, axisIndex ).getMajorTickMarks().setStyle( newVal );
    }
    finally
    {
      releaseLock();
    }
  }

  public void setAxisScaleMinorDivisions( int newVal ) throws F1Exception
  {
    getLock();
    try
    {
      getAxisScaleTarget().setMinorDivisions( newVal );
    }
    finally
    {
      releaseLock();
    }
  }

  public void setAxisScaleMinorDivisions( short axis, int axisIndex, int newVal ) throws F1Exception
  {
    getLock();
    try
    {
      getAxisScaleAt( axis, axisIndex ).setMinorDivisions( newVal );
    }
    finally
    {
      releaseLock();
    }
  }

  public void setMinorGridFormat( short axis, int axisIndex, Format fmt ) throws F1Exception
  {
    getLock();
    try
    {
      getAxisAt( axis, axisIndex ).getMinorGrid().setFormat( fmt );
    }
    finally
    {
      releaseLock();
    }
  }

  public void setMinorGridVisible( boolean newVal ) throws F1Exception
  {
    getLock();
    try
    {
      getAxisTarget().getMinorGrid().setVisible( newVal );
    }
    finally
    {
      releaseLock();
    }
  }

  public void setMinorGridVisible( short axis, int axisIndex, boolean newVal ) throws F1Exception
  {
    getLock();
    try
    {
      getAxisAt( axis, axisIndex ).getMinorGrid().setVisible( newVal );
    }
    finally
    {
      releaseLock();
    }
  }

  public void setMinorTickLength( int newVal ) throws UnsupportedFeatureException
  {
    getLock();
    try
    {
      throw new UnsupportedFeatureException();
    }
    finally
    {
      releaseLock();
    }
  }

  public void setMinorTickLength( short axis, int axisIndex, int newVal ) throws UnsupportedFeatureException
  {
    getLock();
    try
    {
      throw new UnsupportedFeatureException();
    }
    finally
    {
      releaseLock();
    }
  }

  public void setMinorTickStyle( short newVal ) throws F1Exception
  {
    getLock();
    try
    {
      getAxisTarget().getMinorTickMarks().setStyle( newVal );
    }
    finally
    {
      releaseLock();
    }
  }

  public void setMinorTickStyle( short axis, int axisIndex, short newVal ) throws F1Exception
  {
    getLock();
    try
    {
      getAxisAt( axis, axisIndex ).getMinorTickMarks().setStyle( newVal );
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Writes through chart.setOptionEnabled, while isPlotVisibleOnly reads
   * getChartOptions().isOptionVisible.
   */
  public void setPlotVisibleOnly( boolean newVal )
  {
    getLock();
    try
    {
      chart.setOptionEnabled( newVal );
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Sets every group the plot returns, while isOpenCloseBarsVisible reads only the primary group
   * view.
   */
  public void setOpenCloseBarsVisible( boolean newVal )
  {
    getLock();
    try
    {
      Array array = getPlotTarget().getGroups();
      for ( int i = 0; i < array.getSize(); i++ )
      {
        ( ( SeriesGroup ) array.get( i ) ).setOpenCloseBarsVisible( newVal );
      }
    }
    finally
    {
      releaseLock();
    }
  }

  public void setPlotPercent( boolean newVal )
  {
    getLock();
    try
    {
      getPlotTarget().setPercent( newVal );
    }
    finally
    {
      releaseLock();
    }
  }

  public void setPiesWeighted( boolean newVal )
  {
    getLock();
    try
    {
      getPlotTarget().setPiesWeighted( newVal );
    }
    finally
    {
      releaseLock();
    }
  }

  public void setPlotEmptyValuesType( short newVal ) throws F1Exception
  {
    if ( !ChartValidator.isValidSubType( newVal ) )
    {
      ObjConst.throwInvalidArgument();
    }
    getLock();
    try
    {
      getPlotTarget().setEmptyValuesType( newVal );
    }
    finally
    {
      releaseLock();
    }
  }

  public void setPlotFormat( Format newVal ) throws F1Exception
  {
    getLock();
    try
    {
      getPlotTarget().setFormat( newVal );
    }
    finally
    {
      releaseLock();
    }
  }

  public void setPlotStacked( boolean newVal )
  {
    getLock();
    try
    {
      getPlotTarget().setStacked( newVal );
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Nests the lock pair of getChartOptions inside this one; isChartTitleVisible reads
   * chart.isTitleVisible instead.
   */
  public void setChartTitleVisible( boolean newVal )
  {
    getLock();
    try
    {
      getChartOptions().setTitleVisible( newVal );
    }
    finally
    {
      releaseLock();
    }
  }

  public void setPrintBottomMargin( double newVal )
  {
    getLock();
    try
    {
      getPrintTarget().setBottomMargin( newVal );
    }
    finally
    {
      releaseLock();
    }
  }

  public void setPrintHCenter( boolean newVal )
  {
    getLock();
    try
    {
      getPrintTarget().setHCenter( newVal );
    }
    finally
    {
      releaseLock();
    }
  }

  public void setPrintLandscape( boolean newVal )
  {
    getLock();
    try
    {
      getPrintTarget().setLandscape( newVal );
    }
    finally
    {
      releaseLock();
    }
  }

  public void setPrintLeftMargin( double newVal )
  {
    getLock();
    try
    {
      getPrintTarget().setLeftMargin( newVal );
    }
    finally
    {
      releaseLock();
    }
  }

  public void setPrintNoColor( boolean newVal )
  {
    getLock();
    try
    {
      getPrintTarget().setNoColor( newVal );
    }
    finally
    {
      releaseLock();
    }
  }

  public void setPrintPaperSize( short newVal ) throws F1Exception
  {
    getLock();
    try
    {
      getPrintTarget().setPaperSize( newVal );
    }
    finally
    {
      releaseLock();
    }
  }

  public void setPrintRightMargin( double newVal )
  {
    getLock();
    try
    {
      getPrintTarget().setRightMargin( newVal );
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * A percent rejected by ChartValidator.isValidLength throws before the print settings are read.
   */
  public void setPrintScale( int percent ) throws F1Exception
  {
    if ( !ChartValidator.isValidLength( percent ) )
    {
      ObjConst.throwInvalidArgument();
    }
    getLock();
    try
    {
      getPrintTarget().setScale( percent );
    }
    finally
    {
      releaseLock();
    }
  }

  public void setPrintSize( short newVal ) throws F1Exception
  {
    if ( !ChartValidator.isValidLevel( newVal ) )
    {
      ObjConst.throwInvalidArgument();
    }
    getLock();
    try
    {
      getPrintTarget().setSize( newVal );
    }
    finally
    {
      releaseLock();
    }
  }

  public void setPrintTopMargin( double newVal )
  {
    getLock();
    try
    {
      getPrintTarget().setTopMargin( newVal );
    }
    finally
    {
      releaseLock();
    }
  }

  public void setPrintVCenter( boolean newVal )
  {
    getLock();
    try
    {
      getPrintTarget().setVCenter( newVal );
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Applies newVal onto the live selection context with applyTo. newVal must be non-null, since
   * applyTo is called on it.
   */
  public void setSelection( Selection newVal ) throws F1Exception
  {
    getLock();
    try
    {
      newVal.applyTo( getSelectionObject() );
    }
    finally
    {
      releaseLock();
    }
  }

  public void setSelectionFormat( Format newVal ) throws F1Exception
  {
    getLock();
    try
    {
      getSelectionTarget().setFormat( newVal );
    }
    finally
    {
      releaseLock();
    }
  }

  public void setSeriesDrawBarsAsLines( boolean newVal ) throws F1Exception
  {
    getLock();
    try
    {
      getSeriesTarget().setDrawBarsAsLines( newVal );
    }
    finally
    {
      releaseLock();
    }
  }

  public void setSeriesDrawBarsAsLines( int seriesIndex, boolean newVal ) throws F1Exception
  {
    getLock();
    try
    {
      getSeriesAtIndex( seriesIndex ).setDrawBarsAsLines( newVal );
    }
    finally
    {
      releaseLock();
    }
  }

  public void setExplosion( int newVal ) throws F1Exception
  {
    if ( !ChartValidator.isValidWeight( newVal ) )
    {
      ObjConst.throwInvalidArgument();
    }
    getLock();
    try
    {
      getPlotTarget().setExplosion( newVal );
    }
    finally
    {
      releaseLock();
    }
  }

  public void setSeriesFormat( int seriesIndex, Format newVal ) throws F1Exception
  {
    getLock();
    try
    {
      getSeriesAtIndex( seriesIndex ).setFormat( newVal );
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Walks getSeriesLineGroups(false) and sets the same Format on each group's series lines, while
   * getSeriesLinesFormat reads only getSeriesLinesView.
   */
  public void setSeriesLinesFormat( Format newVal ) throws F1Exception
  {
    getLock();
    try
    {
      Array array2 = getPlotTarget().getSeriesLineGroups( false );
      for ( int i = 0; i < array2.getSize(); i++ )
      {
        ( ( SeriesGroup ) array2.get( i ) ).getSeriesLines().setFormat( newVal );
      }
    }
    finally
    {
      releaseLock();
    }
  }

  public void setSeriesLinesVisible( boolean newVal )
  {
    getLock();
    try
    {
      Array array2 = getPlotTarget().getSeriesLineGroups( false );
      for ( int i = 0; i < array2.getSize(); i++ )
      {
        ( ( SeriesGroup ) array2.get( i ) ).getSeriesLines().setVisible( newVal );
      }
    }
    finally
    {
      releaseLock();
    }
  }

  public void setSeriesDisplayOrder( int newVal ) throws F1Exception
  {
    getLock();
    try
    {
      getSeriesTarget().setIndex( newVal );
    }
    finally
    {
      releaseLock();
    }
  }

  public void setSeriesDisplayOrder( int seriesIndex, int newVal ) throws F1Exception
  {
    getLock();
    try
    {
      getSeriesAtIndex( seriesIndex ).setIndex( newVal );
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Unlike the ChartValidator checks, supportsType needs the selected series, so the check runs
   * inside the lock. An unsupported type throws before setType is called.
   */
  public void setSeriesType( short newVal ) throws F1Exception
  {
    getLock();
    try
    {
      SeriesCollectionView series = getSeriesTarget();
      if ( !series.supportsType( newVal ) )
      {
        ObjConst.throwInvalidArgument();
      }
      series.setType( newVal );
    }
    finally
    {
      releaseLock();
    }
  }

  public void setSeriesType( int seriesIndex, short newVal ) throws F1Exception
  {
    getLock();
    try
    {
      SeriesCollectionView series = getSeriesAtIndex( seriesIndex );
      if ( !series.supportsType( newVal ) )
      {
        ObjConst.throwInvalidArgument();
      }
      series.setType( newVal );
    }
    finally
    {
      releaseLock();
    }
  }

  public void setSeriesYAxisIndex( int newVal ) throws F1Exception
  {
    getLock();
    try
    {
      getSeriesTarget().setChartType( newVal );
    }
    finally
    {
      releaseLock();
    }
  }

  public void setSeriesYAxisIndex( int seriesIndex, int newVal ) throws F1Exception
  {
    getLock();
    try
    {
      getSeriesAtIndex( seriesIndex ).setChartType( newVal );
    }
    finally
    {
      releaseLock();
    }
  }

  public void setChartDrawingEnabled( boolean newVal )
  {
    getLock();
    try
    {
      getChartOptions().setDrawingEnabled( newVal );
    }
    finally
    {
      releaseLock();
    }
  }

  public void setStartAngle( int newVal ) throws F1Exception
  {
    if ( !ChartValidator.isValidAngleDeg( newVal ) )
    {
      ObjConst.throwInvalidArgument();
    }
    getLock();
    try
    {
      getPlotTarget().setStartAngle( newVal );
    }
    finally
    {
      releaseLock();
    }
  }

  public void setAxisScaleTickFrequency( int newVal ) throws F1Exception
  {
    getLock();
    try
    {
      getAxisScaleTarget().setTickFrequency( newVal );
    }
    finally
    {
      releaseLock();
    }
  }

  public void setAxisScaleTickFrequency( short axis, int axisIndex, int newVal ) throws F1Exception
  {
    getLock();
    try
    {
      getAxisScaleAt( axis, axisIndex ).setTickFrequency( newVal );
    }
    finally
    {
      releaseLock();
    }
  }

  public void setAxisScaleTickLabelFrequency( int newVal ) throws F1Exception
  {
    getLock();
    try
    {
      getAxisScaleTarget().setLabelFrequency( newVal );
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Goes through getAxisScaleTarget, so it needs an axis selection (type 5), not a series.
   */
  public void setSeriesLayerVisible( int layerIndex, boolean newVal ) throws F1Exception
  {
    getLock();
    try
    {
      getAxisScaleTarget().setLayerVisible( layerIndex, newVal );
    }
    finally
    {
      releaseLock();
    }
  }

  public void setAxisScaleTickLabelFrequency( short axis, int axisIndex, int newVal ) throws F1Exception
  {
    getLock();
    try
    {
      getAxisScaleAt( axis, axisIndex ).setLabelFrequency( newVal );
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Writes with setType on the selected axis object itself, while getAxisScaleType reads
   * getScaleType from its type spec.
   */
  public void setAxisScaleType( short newVal ) throws F1Exception
  {
    getLock();
    try
    {
      getAxisTarget().setType( newVal );
    }
    finally
    {
      releaseLock();
    }
  }

  public void setAxisScaleType( short axis, int axisIndex, short newVal ) throws F1Exception
  {
    getLock();
    try
    {
      getAxisAt( axis, axisIndex ).setType( newVal );
    }
    finally
    {
      releaseLock();
    }
  }

  public void setTickLabelPosition( short newVal ) throws F1Exception
  {
    getLock();
    try
    {
      getAxisTarget().getMajorTickMarks().setLabelPosition( newVal );
    }
    finally
    {
      releaseLock();
    }
  }

  public void setTickLabelPosition( short _axis, int _axisIndex, short newVal ) throws F1Exception
  {
    getLock();
    try
    {
      getAxisAt( _axis, _axisIndex ).getMajorTickMarks().setLabelPosition( newVal );
    }
    finally
    {
      releaseLock();
    }
  }

  public void setTrendLineDisplayRSquared( boolean newVal ) throws F1Exception
  {
    getLock();
    try
    {
      getTrendLineTarget().setDisplayRSquared( newVal );
    }
    finally
    {
      releaseLock();
    }
  }

  public void setTrendLineDisplayEquation( boolean newVal ) throws F1Exception
  {
    getLock();
    try
    {
      getTrendLineTarget().setDisplayEquation( newVal );
    }
    finally
    {
      releaseLock();
    }
  }

  public void setTrendLineForecastBackward( double newVal ) throws F1Exception
  {
    getLock();
    try
    {
      getTrendLineTarget().setForward( newVal );
    }
    finally
    {
      releaseLock();
    }
  }

  public void setTrendLineForecastBackward( int seriesIndex, int trendLineIndex, double newVal ) throws F1Exception
  {
    getLock();
    try
    {
      getTrendLineAt( seriesIndex, trendLineIndex ).setForward( newVal );
    }
    finally
    {
      releaseLock();
    }
  }

  public void setTrendLineForecastForward( double newVal ) throws F1Exception
  {
    getLock();
    try
    {
      getTrendLineTarget().setBackward( newVal );
    }
    finally
    {
      releaseLock();
    }
  }

  public void setTrendLineForecastForward( int seriesIndex, int trendLineIndex, double newVal ) throws F1Exception
  {
    getLock();
    try
    {
      getTrendLineAt( seriesIndex, trendLineIndex ).setBackward( newVal );
    }
    finally
    {
      releaseLock();
    }
  }

  public void setTrendLineFormat( int seriesIndex, int trendLineIndex, Format newVal ) throws F1Exception
  {
    getLock();
    try
    {
      getTrendLineAt( seriesIndex, trendLineIndex ).setFormat( newVal );
    }
    finally
    {
      releaseLock();
    }
  }

  public void setTrendLineOrder( int newVal ) throws F1Exception
  {
    getLock();
    try
    {
      getTrendLineTarget().setOrder( newVal );
    }
    finally
    {
      releaseLock();
    }
  }

  public void setTrendLineOrder( int seriesIndex, int trendLineIndex, int newVal ) throws F1Exception
  {
    getLock();
    try
    {
      getTrendLineAt( seriesIndex, trendLineIndex ).setOrder( newVal );
    }
    finally
    {
      releaseLock();
    }
  }

  public void setTrendLinePeriod( int newVal ) throws F1Exception
  {
    getLock();
    try
    {
      getTrendLineTarget().setPeriod( newVal );
    }
    finally
    {
      releaseLock();
    }
  }

  public void setTrendLinePeriod( int seriesIndex, int trendLineIndex, int newVal ) throws F1Exception
  {
    getLock();
    try
    {
      getTrendLineAt( seriesIndex, trendLineIndex ).setPeriod( newVal );
    }
    finally
    {
      releaseLock();
    }
  }

  public void setTrendLineIntercept( double newVal, boolean automatic ) throws F1Exception
  {
    getLock();
    try
    {
      getTrendLineTarget().setIntercept( newVal, automatic, true );
    }
    finally
    {
      releaseLock();
    }
  }

  public void setTrendLineIntercept( int seriesIndex, int trendLineIndex, double newVal, boolean automatic ) throws F1Exception
  {
    getLock();
    try
    {
      getTrendLineAt( seriesIndex, trendLineIndex ).setIntercept( newVal, automatic, true );
    }
    finally
    {
      releaseLock();
    }
  }

  public void setTrendLineText( String newVal, boolean automatic ) throws F1Exception
  {
    getLock();
    try
    {
      getTrendLineTarget().setLabelText( newVal, automatic, true );
    }
    finally
    {
      releaseLock();
    }
  }

  public void setTrendLineText( int seriesIndex, int trendLineIndex, String newVal, boolean automatic ) throws F1Exception
  {
    getLock();
    try
    {
      getTrendLineAt( seriesIndex, trendLineIndex ).setLabelText( newVal, automatic, true );
    }
    finally
    {
      releaseLock();
    }
  }

  public void setTrendLineType( short newVal ) throws F1Exception
  {
    getLock();
    try
    {
      getTrendLineTarget().setTrendType( newVal );
    }
    finally
    {
      releaseLock();
    }
  }

  public void setTrendLineType( int seriesIndex, int trendLineIndex, short newVal ) throws F1Exception
  {
    getLock();
    try
    {
      getTrendLineAt( seriesIndex, trendLineIndex ).setTrendType( newVal );
    }
    finally
    {
      releaseLock();
    }
  }

  public void setUpBarsFormat( Format newVal ) throws F1Exception
  {
    getLock();
    try
    {
      Array slgvArray = getPlotTarget().getGroups();
      for ( int i = 0; i < slgvArray.getSize(); i++ )
      {
        ( ( SeriesGroup ) slgvArray.get( i ) ).getUpBars().setFormat( newVal );
      }
    }
    finally
    {
      releaseLock();
    }
  }

  public void setYAxisCount( int count ) throws F1Exception
  {
    if ( !ChartValidator.isValidRepeat( count ) )
    {
      ObjConst.throwInvalidArgument();
    }
    getLock();
    try
    {
      getPlotTarget().setYAxisCount( count, true );
    }
    finally
    {
      releaseLock();
    }
  }

  public void setVarySeriesColors( boolean newVal )
  {
    getLock();
    try
    {
      getPlotTarget().setVarySeriesColors( newVal );
    }
    finally
    {
      releaseLock();
    }
  }

  public void unexplode()
  {
    getLock();
    try
    {
      getPlotTarget().unexplode();
    }
    finally
    {
      releaseLock();
    }
  }

  public boolean isChartTitleVisible()
  {
    getLock();
    try
    {
      return chart.isTitleVisible();
    }
    finally
    {
      releaseLock();
    }
  }

  public boolean isChartLegendAutoPlaced()
  {
    getLock();
    try
    {
      return chart.isLegendAutoPlaced();
    }
    finally
    {
      releaseLock();
    }
  }

  public boolean isChartSeriesSorted()
  {
    getLock();
    try
    {
      return chart.isSeriesSorted();
    }
    finally
    {
      releaseLock();
    }
  }

  public boolean isChartDataSaved()
  {
    getLock();
    try
    {
      return chart.isDataSaved();
    }
    finally
    {
      releaseLock();
    }
  }

  public boolean isChartPrinted()
  {
    getLock();
    try
    {
      return chart.isPrinted();
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Lays the chart out again now: the chart view drops its layout and the view is repainted.
   */
  public void doLayout() throws F1Exception
  {
    getLock();
    try
    {
      // Reaches the view through the document's owner, not through getChartView, so a view set
      // with setChartView is not the one reset here.
      chart.getOwner().getChartView().resetAll();
      chart.setRepaintNeeded( true );
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Requires an axis selection (type 5): the number of axis groups, each holding one axis of the
   * selected kind.
   */
  public int getAxisCount() throws F1Exception
  {
    getLock();
    try
    {
      // Called only for its check: a non-axis selection throws here, before the group count is
      // read.
      getAxisTarget();
      return getPlotTarget().getAxisGroupCount();
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Requires an axis selection (type 5): 0 for an axis that runs horizontally, 1 for a vertical
   * one.
   */
  public int getAxisDirection() throws F1Exception
  {
    getLock();
    try
    {
      return getAxisScaleTarget().isHorizontal() ? 0 : 1;
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Requires a selected series (type 9): the index of its series group.
   */
  public int getSeriesGroupIndex() throws F1Exception
  {
    getLock();
    try
    {
      return getSeriesTarget().getOwnerIndex();
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Requires a selected series (type 9): its index in the chart.
   */
  public int getSeriesIndex() throws F1Exception
  {
    getLock();
    try
    {
      return getSeriesTarget().getChartIndex();
    }
    finally
    {
      releaseLock();
    }
  }

  public boolean hasSelection()
  {
    getLock();
    try
    {
      return getSelectionObject().getType() != 0;
    }
    finally
    {
      releaseLock();
    }
  }

  public boolean isAutoScaleFont()
  {
    getLock();
    try
    {
      return chart.getSettings().isAutoScaleFont();
    }
    finally
    {
      releaseLock();
    }
  }

  public void setAutoScaleFont( boolean newVal )
  {
    getLock();
    try
    {
      chart.getSettings().setAutoScaleFont( newVal );
      // Marks a repaint after the settings change, inside the same lock.
      chart.setRepaintNeeded( true );
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Requires an axis selection (type 5): true when both the major and the minor unit are chosen
   * by the chart.
   */
  public boolean isAxisScaleAutomaticUnit() throws F1Exception
  {
    getLock();
    try
    {
      ChartFormatState scale = getAxisScaleTarget();
      // Both flags must be set. For example, an automatic major unit with a fixed minor unit gives
      // false.
      return scale.isAutoMajorUnit() && scale.isAutoMinorUnit();
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Requires an axis selection (type 5): true when the units of the axis are time units, that is,
   * the axis is a date axis.
   */
  public boolean isAxisScaleMajorUnitTimeBased() throws F1Exception
  {
    getLock();
    try
    {
      return getAxisScaleTarget().isDateAxis();
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * With auto the selected axis chooses its tick label frequency again; otherwise the labels are
   * shown at every freq-th category.
   */
  public void setAxisScaleTickLabelInterval( int freq, boolean auto ) throws F1Exception
  {
    getLock();
    try
    {
      ChartFormatState scale = getAxisScaleTarget();
      if ( auto )
      {
        // freq is ignored on this branch.
        scale.setAutoLabelFrequency( true );
      }
      else
      {
        scale.setLabelFrequency( freq );
      }
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * True when the error bars of the given kind of the selected series take their values from
   * cells rather than computing them.
   */
  public boolean isErrorBarCustom( short seriesIndex ) throws F1Exception
  {
    getLock();
    try
    {
      return getSeriesAt( seriesIndex ).isCustom();
    }
    finally
    {
      releaseLock();
    }
  }

  public void setErrorBarCustom( short seriesIndex, boolean newVal ) throws F1Exception
  {
    getLock();
    try
    {
      getSeriesAt( seriesIndex ).setCustom( newVal );
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Shows or hides the selected error bars (type 23); with no error bars selected nothing changes.
   */
  public void setErrorBarEnabled( boolean newVal )
  {
    getLock();
    try
    {
      // Other selection types are ignored, not rejected. The cast holds because type 23 is the
      // code that getSeriesGroupTarget also casts to ErrorBarsModel.
      ChartRenderContext object = getSelectionObject();
      if ( object.getType() == 23 )
      {
        ( ( ErrorBarsModel ) object.getObject() ).setEnabled( newVal );
      }
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * True when the number format of the selected part is the one of its source cells; false when
   * nothing is selected.
   */
  public boolean isNumberFormatLinked()
  {
    getLock();
    try
    {
      ChartRenderContext object = getSelectionObject();
      // && keeps getFormat from being called when nothing is selected. An F1Exception from
      // getFormat is answered with false below.
      return object.getType() != 0 && object.getFormat().number().isLinkedToDataSource();
    }
    catch ( F1Exception ex )
    {
      return false;
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Links the number format of the selected part to its source cells, or unlinks it; with nothing
   * selected, or a part whose format cannot be set, nothing changes.
   */
  public void setNumberFormatLinked( boolean newVal )
  {
    getLock();
    try
    {
      ChartRenderContext object = getSelectionObject();
      if ( object.getType() != 0 )
      {
        // The whole format is read, its number part is changed, and the format is written back
        // with setFormat.
        Format format = object.getFormat();
        format.number().setLinkedToDataSource( newVal );
        object.setFormat( format );
      }
    }
    catch ( F1Exception ex )
    {
      // the selected part keeps its format
    }
    finally
    {
      releaseLock();
    }
  }

  public boolean isPrintDraft()
  {
    getLock();
    try
    {
      return getPrintTarget().isDraft();
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * True when the lines of the group of the selected series are smoothed; false when no series is
   * selected.
   */
  public boolean isSmoothed()
  {
    getLock();
    try
    {
      // With a data point rather than a series selected, getSeriesGroupLinesTarget throws and the
      // catch answers false. Unlike getChartGroup, there is no data-point fallback.
      return getSeriesGroupLinesTarget().getChartGroup().isSmooth();
    }
    catch ( F1Exception ex )
    {
      return false;
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Smooths the lines of the group of the selected series; with no series selected nothing
   * changes.
   */
  public void setSmoothed( boolean newVal )
  {
    getLock();
    try
    {
      getSeriesGroupLinesTarget().getChartGroup().setSmooth( newVal );
    }
    catch ( F1Exception ex )
    {
      // no series selected
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Asks the chart view for the series (event 9); the parameterless accessors then act on it.
   */
  public void setActiveSeries( int seriesIndex ) throws F1Exception
  {
    routeSeriesEvent( 9, seriesIndex, -1 );
  }

  /**
   * Asks the chart view for the point of the series last made active (event 11).
   */
  public void setActivePoint( int pointIndex ) throws F1Exception
  {
    getLock();
    try
    {
      ChartRenderContext context = getSelectionObject();
      // Keeps the series id already in the context, so setActiveSeries must come first. pointIndex
      // is passed on without a check.
      int seriesId = context.getSeriesId();
      context.setEvent( 11, seriesId, pointIndex );
      // As in routeSeriesEvent, the host's view receives the event with a null first argument.
      chart.getOwner().getChartView().processInput( null, context );
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Makes the series the one the chart view tracks (event 10).
   */
  public void setCurrentSeries( int seriesIndex ) throws F1Exception
  {
    routeSeriesEvent( 10, seriesIndex, -1 );
  }

  /**
   * Not locked itself; it asks the document's group whether it holds a lock.
   */
  public boolean isLocked()
  {
    return chart.getGroup().hasLock();
  }

  public boolean isModified()
  {
    getLock();
    try
    {
      return getPlotTarget().isModified();
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * A null info object counts as not read-only, giving false rather than a NullPointerException.
   */
  public boolean isReadOnly()
  {
    getLock();
    try
    {
      ChartInfo info = getPlotTarget().getInfo();
      return info != null && info.isReadOnly();
    }
    finally
    {
      releaseLock();
    }
  }

  public boolean isValid()
  {
    getLock();
    try
    {
      return getPlotTarget().isValid();
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * The format of the chart area: the frame and default text of the whole chart.
   */
  public SeriesOptions getChartArea()
  {
    getLock();
    try
    {
      return ( ( ChartContext2 ) chart ).getSeriesOptions();
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * The view last set with setChartView; until one is set, the view of the chart's host.
   */
  public ChartModel2 getChartView()
  {
    getLock();
    try
    {
      // Cached on the first call. Later changes of the host's view are not seen until setChartView
      // sets another view or null.
      if ( chartView == null )
      {
        chartView = chart.getOwner().getChartView();
      }
      return chartView;
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Not locked. Passing null makes the next getChartView fetch the host's view again.
   */
  public void setChartView( ChartModel2 view )
  {
    chartView = view;
  }

  /**
   * Routes an event for the series at seriesIndex through the chart view.
   */
  private void routeSeriesEvent( int eventType, int seriesIndex, int pointIndex ) throws F1Exception
  {
    getLock();
    try
    {
      ChartRenderContext context = getSelectionObject();
      // getSeriesAtIndex runs as an argument before setEvent, so if the lookup throws, the context
      // is never changed. The event carries the series id rather than the index, and both callers
      // pass -1 as the point.
      context.setEvent( eventType, getSeriesAtIndex( seriesIndex ).getId(), pointIndex );
      chart.getOwner().getChartView().processInput( null, context );
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Accepts any selection type except 0 and returns the context itself rather than the selected
   * object.
   */
  private ChartRenderContext getSelectionTarget() throws F1Exception
  {
    ChartRenderContext object = getSelectionObject();
    if ( object.getType() == 0 )
    {
      ObjConst.throwInvalidSelection();
    }
    return object;
  }

  /**
   * Accepts type 5 only. The helpers below follow the same pattern: one type check,
   * ObjConst.throwInvalidSelection on a mismatch, then a cast of getObject to the class that the
   * type code holds.
   */
  private ChartSeriesView getAxisTarget() throws F1Exception
  {
    ChartRenderContext object = getSelectionObject();
    if ( object.getType() != 5 )
    {
      ObjConst.throwInvalidSelection();
    }
    return ( ChartSeriesView ) object.getObject();
  }

  /**
   * The one helper that accepts two codes: 10 and 12 both cast to ChartDataLabel. For example, 11
   * (a data point) is rejected.
   */
  private ChartDataLabel getDataLabelTarget() throws F1Exception
  {
    ChartRenderContext object = getSelectionObject();
    short type = object.getType();
    if ( type != 12 && type != 10 )
    {
      ObjConst.throwInvalidSelection();
    }
    return ( ChartDataLabel ) object.getObject();
  }

  /**
   * Group view of the selected data point, so it carries the type-11 check; getChartGroup falls
   * back to it.
   */
  private SeriesGroupView getLinesTarget() throws F1Exception
  {
    return getTypeGroupTarget().getGroupView();
  }

  private ChartDataPoint getTypeGroupTarget() throws F1Exception
  {
    ChartRenderContext object = getSelectionObject();
    if ( object.getType() != 11 )
    {
      ObjConst.throwInvalidSelection();
    }
    return ( ChartDataPoint ) object.getObject();
  }

  /**
   * Accepts type 23 only and returns an ErrorBarsModel; getSeriesAt and setErrorBarEnabled work
   * with the same code.
   */
  private ErrorBarsModel getSeriesGroupTarget() throws F1Exception
  {
    ChartRenderContext object = getSelectionObject();
    if ( object.getType() != 23 )
    {
      ObjConst.throwInvalidSelection();
    }
    return ( ErrorBarsModel ) object.getObject();
  }

  /**
   * With error bars selected, asks their owner for the error bars of the given type; otherwise it
   * catches the failure and asks the selected series. With neither selected, the series lookup's
   * F1Exception propagates. getSeriesAtIndex is different: it looks up a series collection by
   * index in the document.
   */
  private ErrorBarsModel getSeriesAt( short seriesIndex ) throws F1Exception
  {
    try
    {
      return getSeriesGroupTarget().getOwner().getSeriesByType( seriesIndex );
    }
    catch ( F1Exception ex )
    {
      // nothing of type 23 selected: look it up on the selected series
      return getSeriesTarget().getSeriesByType( seriesIndex );
    }
  }

  /**
   * Accepts type 22 only; removeLegendItem without an index is its one caller.
   */
  private ChartLegendEntry getLegendItemTarget() throws F1Exception
  {
    ChartRenderContext object = getSelectionObject();
    if ( object.getType() != 22 )
    {
      ObjConst.throwInvalidSelection();
    }
    return ( ChartLegendEntry ) object.getObject();
  }

  /**
   * Carries the type-5 check from getAxisTarget and returns the axis's getTypeSpec, the object
   * behind every parameterless axis-scale accessor.
   */
  private ChartFormatState getAxisScaleTarget() throws F1Exception
  {
    return getAxisTarget().getTypeSpec();
  }

  /**
   * Accepts type 9 only. The fallbacks in getChartGroup, getSeriesLabelCount, getSeriesType and
   * the invert-negative pair each begin by catching its failure.
   */
  private SeriesCollectionView getSeriesTarget() throws F1Exception
  {
    ChartRenderContext object = getSelectionObject();
    if ( object.getType() != 9 )
    {
      ObjConst.throwInvalidSelection();
    }
    return ( SeriesCollectionView ) object.getObject();
  }

  /**
   * Owner reference of the selected series, used by getChartGroup, isSmoothed and setSmoothed.
   */
  private SeriesGroupView getSeriesGroupLinesTarget() throws F1Exception
  {
    return getSeriesTarget().getOwnerRef();
  }

  /**
   * Accepts type 19 only; every parameterless trend-line accessor and removeTrendLine without
   * arguments go through it.
   */
  private TrendLineProperties getTrendLineTarget() throws F1Exception
  {
    ChartRenderContext object = getSelectionObject();
    if ( object.getType() != 19 )
    {
      ObjConst.throwInvalidSelection();
    }
    return ( TrendLineProperties ) object.getObject();
  }

  /**
   * Selection-free lookup through chart.getAxis. The (axis, index) overloads, getAxisScaleAt and
   * getAxisTitleTarget all build on it.
   */
  private ChartSeriesView getAxisAt( short axis, int axisIndex ) throws F1Exception
  {
    return chart.getAxis( axis, axisIndex );
  }

  private ChartTitle getAxisTitleTarget( short axis, int axisIndex ) throws F1Exception
  {
    return getAxisAt( axis, axisIndex ).getTitle();
  }

  private ChartDataLabel getDataLabelAt( int seriesIndex ) throws F1Exception
  {
    return getSeriesAtIndex( seriesIndex ).getDataLabel();
  }

  private ChartDataLabel getDataLabelPointAt( int seriesIndex, int pointIndex ) throws F1Exception
  {
    return getTypeGroupAt( seriesIndex, pointIndex ).getDataLabel();
  }

  /**
   * Selection-free data-point lookup by series index and point index. The indexed data-label,
   * explosion, format and invert-negative methods use it.
   */
  private ChartDataPoint getTypeGroupAt( int seriesIndex, int pointIndex ) throws F1Exception
  {
    return chart.getDataPoint( seriesIndex, pointIndex );
  }

  private ChartDataSource getDataSourceTarget()
  {
    return chart.getDataSource();
  }

  private XAxisModel getLegendTarget()
  {
    return chart.getLegend();
  }

  private ChartLegendEntry getLegendItemAt( int legendItemIndex ) throws F1Exception
  {
    return chart.getLegendEntry( legendItemIndex );
  }

  /**
   * Plot model from chart.getModel, with no type check, so plot methods never fail with an
   * invalid-selection error.
   */
  private ChartModel3 getPlotTarget()
  {
    return chart.getModel();
  }

  private ChartPrintSettings getPrintTarget()
  {
    return chart.getPrintSettings();
  }

  private ChartFormatState getAxisScaleAt( short axis, int axisIndex ) throws F1Exception
  {
    return getAxisAt( axis, axisIndex ).getTypeSpec();
  }

  /**
   * Every selection check starts here. It goes through getController, so the first use may create
   * a controller.
   */
  private ChartRenderContext getSelectionObject()
  {
    return getController().getSelectionContext();
  }

  private PlotLayout3D getPlotLayout()
  {
    return getPlotTarget().getLayout3D();
  }

  private ChartTitle getChartTitleTarget()
  {
    return chart.getTitle();
  }

  private TrendLineProperties getTrendLineAt( int seriesIndex, int index ) throws F1Exception
  {
    return chart.getTrendLine( seriesIndex, index );
  }

  /**
   * Used only by getDataPointCount, before the count is read.
   */
  private void resetLayout()
  {
    chart.resetLayout();
  }

  /**
   * By-index form of chart.getSeriesCollection; getSeriesByName below uses the by-name form.
   */
  private SeriesCollectionView getSeriesAtIndex( int seriesIndex ) throws F1Exception
  {
    return chart.getSeriesCollection( seriesIndex );
  }

  private SeriesCollectionView getSeriesByName( String group ) throws F1Exception
  {
    return chart.getSeriesCollection( group );
  }
}
