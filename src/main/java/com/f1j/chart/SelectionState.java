package com.f1j.chart;

import com.quavivan.util.F1Exception;
import com.quavivan.util.F1PrintException;
import com.quavivan.util.Obj;

/**
 * Caches boolean flags that describe the current selection of a 
 * {@link ChartModel} and offers operations on that selection. The flags are 
 * recomputed by {@link #refresh()} once {@link #markDirty()} has been called.
 */
public class SelectionState extends Obj implements Constants {

  /**
   * seriesCount must exceed this for a type 9 or 11 selection to offer series options, so a chart
   * needs at least two series.
   */
  private static final int MULTIPLE_SERIES = 1;
  /**
   * Explosion, in percent of the pie radius, that explode gives the selected slice.
   */
  private static final int EXPLODE_PERCENT = 25;
  private Selection savedSelection;
  private ChartModel savedChart;
  private boolean dirty;
  private ChartModel model;
  /**
   * Construct an instance of this class.
   */
  SelectionState() {
    // A new instance starts dirty, so the first refresh() reads every flag from the model; until
    // then all flags stay false.
    markDirty();
  }

  public ChartModel getModel() {
    return model;
  }

  public ChartHost getChartHost() {
    return model.getChartHost();
  }

  public short getSelectionType() {
    return getSelection().getType();
  }

  public Selection getSelection() {
    return model.getSelection();
  }

  public boolean isMultiPointSeries() {
    try {
      // Any F1Exception from the model is swallowed and reported as false.
      return isSelectionTypeNine() && 
        model.getChartGroup().isBubble3D() && model.getDataPointCount() > 1;
    } catch (F1Exception f1ex) {
    }
    return false;
  }

  public boolean isSelectionTypeNine() {
    return selectionType9;
  }

  public boolean isManualLayoutSeries() {
    return seriesSelected && !model.isAutomaticLayout();
  }

  /**
   * Return {@code true} if the selection type is positive.
   * @return {@code true} if the selection type is greater than zero.
   */
  public boolean isSelectable() {
    return !noSelection;
  }
 
  /**
   * Return true if a selection of type 11 is in a line series of a chart 
   * group of type 3 and the selected point is not the last point of the 
   * selected series.
   * @return true if a point other than the last one is selected
   */
  public boolean isLastPointSelectable() {
    // Any F1Exception from the model is swallowed and reported as false. Example: with 5 points,
    // indexes 0 to 3 give true and index 4 gives false.
    try {
      return selectionType11 &&
             model.getSeriesType() == 10 &&
             model.getChartGroup().getChartType() == 3 &&
             model.getSelectedPointIndex() < 
              model.getDataPointCount(model.getSelectedSeriesIndex()) - 1;
    }
    catch (F1Exception f1ex) {
    }
    return false;
  }

  /**
   * Return true if the Series or Axis is currently selected.
   * @return {@code true} if the Series or Axis is selected
   */
  public boolean isSeriesSelected() {
    return seriesSelected || axisSelected;
  }
  
  /**
   * Return {@code true} if the {@code Selection} corresponds to an unsupported element.
   * Always returns false.
   * @return {@code true} if the 
   * {@code Selection} corresponds to an unsupported element.
   */
  public boolean isUnsupported() {
    return false;
  }

  /**
   * Return true if the selection type is positive.
   * @return {@code true} if the selection type is greater than zero.
   */
  public boolean canSelectElement() {
    return !noSelection;
  }

  /**
   * Return {@code true} if a primary element is currently selected. 
   * @return {@code true} if a primary element is currently selected.
   */
  public boolean isPrimarySelected() {
    return seriesSelected;
  }

  /**
   * Return {@code true} if the current selection can be applied to all 
   * elements of the same type.
   * @return {@code true} if the current selection can be applied to all
   */
  public boolean canApplyToAll() {
    // True only when an unlinked axis is selected and the model also allows it, so series
    // selections never qualify.
    return isAxisUnlinked() && model.canApplyToAll();
  }

  /**
   * Return true if an axis is selected and the model reports it as not linked.
   * @return true if an unlinked axis is selected
   */
  public boolean isAxisUnlinked() {
    // A model that cannot reach the selected axis reports it as not unlinked.
    try {
      return axisSelected && !model.isAxisLinked();
    } catch (F1Exception f1ex) {
      return false;
    }
  }

  /**
   * Return {@code true} if a series or axis is currently selected.
   * @return {@code true} if a series or axis is selected
   */
  public boolean isAxisOrSeries() {
    return seriesSelected || axisSelected;
  }

  /**
   * Enable automatic layout of series.
   */
  public void enableAutoLayout() {
      model.setAutomaticLayout(true);
  }

  public void addTrendLine() throws F1Exception {
    // The series index is read before the trend line is added, because the new selection replaces
    // the current one.
    int currSeries = model.getSelectedSeriesIndex();
    int trendLineIndex = model.addTrendLine(currSeries);
    // Type 19 is the trend line selection type that refresh() maps to selectionType19.
    Selection trendLineSelection = 
              new Selection((short) 19, trendLineIndex);
    // The new selection keeps the owning series index so the trend line can be traced back to its
    // series.
    trendLineSelection.setTrendLineSeriesIndex(currSeries);
    model.setSelection(trendLineSelection);
  }
  
  public void selectSeries() throws F1Exception {
    Selection seriesSelection = new Selection((short) 9, model.getSelectedSeriesIndex());
    // The selection is reset before the new one is set; the series index was read beforehand, so
    // the reset cannot change it.
    model.resetSelection();
    model.setSelection(seriesSelection);
  }

  public void clearSelection() throws F1Exception {
    model.resetSelection();
    model.setSelection(new Selection((short) 1));
  }

  /**
   * Toggle the visibility of the selected point. 
   */
  public void toggleAxisFlag() throws F1Exception {
    ChartGroup grp = model.getChartGroup();
    int index = model.getSelectedPointIndex();
    // Flips the visible flag of the point at the selected point index in the current chart group.
    grp.setPointVisible(index, !grp.isPointVisible(index));
  }

  public void applyChanges(boolean isOleEdit) throws F1PrintException, F1Exception {
      // The null second argument is passed through to the chart host unchanged.
      getChartHost().applyChanges(isOleEdit, null);
  }

  public void clearExplosion() {
    model.clearExplosion();
  }

  /**
   * Pulls the selected pie slice out by EXPLODE_PERCENT of the radius.
   */
  public void explode() throws F1Exception {
    model.setDataPointExplosion(EXPLODE_PERCENT);
  }

  /**
   * Puts the selected element back to its automatic place and size.
   */
  public void unmanualize() throws F1Exception {
    model.resetSelectionLayout();
    markDirty();
  }

  /**
   * Ends (false) or starts (true) in-place editing of the chart on its host.
   */
  public void setActive(boolean active) {
    getChartHost().setActive(active);
  }

  /**
   * Remembers the selection and a copy of the chart, so restoreState can undo a dialog that was
   * cancelled.
   */
  public void saveState() {
    savedSelection = model.getSelection();
    savedChart = model.copy();
  }

  /**
   * Puts back the chart and selection of the last saveState; does nothing without one.
   */
  public void restoreState() throws F1Exception {
    if (savedChart != null) {
      model.getDocument().copyFrom(savedChart.getDocument());
      model.setSelection(savedSelection);
      savedChart = null;
      savedSelection = null;
      markDirty();
    }
  }

  /**
   * The chart wizard can run on any chart that is not locked.
   */
  public boolean canShowWizard() {
    return !isLocked;
  }

  /**
   * Chart group options need an unlocked chart with at least one series.
   */
  public boolean canShowChartOptions() {
    return !isLocked && seriesCount > 0;
  }

  public boolean canShowChartProperties() {
    return !isLocked;
  }

  /**
   * Axis options need an unlocked chart whose type has axes.
   */
  public boolean canShowAxisOptions() {
    return !isLocked && hasAxes;
  }

  public void unexplode() {
    model.unexplode();
  }
  /**
   * Set the model from which the state information is to be constructed.
   * @param model The model by which this object is constructed.
   */
  public void setModel(ChartModel model) {
    // Call markDirty() after changing the model, or refresh() keeps reporting the old model's
    // flags.
    this.model = model;
  }

  /**
   * Mark the state as dirty so that it will be updated from the owner model the
   * next time that the state is refreshed.
   */
  public void markDirty() {
    dirty = true;
  }
  
  /** 
   * Refresh the selection state from the owner model if its state is dirty.
   */
  public void refresh() {
    // When the state is not dirty this does nothing, so the flags reflect the model only as of the
    // last refresh after markDirty().
    if (dirty) {
      short type = model.getSelection().getType();
      // A type of 0 or below clears every other type flag, since each flag tests for one positive
      // value.
      noSelection = type <= 0;
      // Type 3 sets axisSelected and type 1 sets seriesSelected; the other types each set their
      // own numbered flag.
      axisSelected = type == 3;
      seriesSelected = type == 1;
      selectionType4 = type == 4;
      selectionType22 = type == 22;
      selectionType5 = type == 5;
      selectionType9 = type == 9;
      selectionType11 = type == 11;
      selectionType6 = type == 6;
      selectionType2 = type == 2;
      selectionType19 = type == 19;
      selectionType23 = type == 23;
      selectionType20 = type == 20;
      selectionType21 = type == 21;
      selectionType13 = type == 13;
      selectionType14 = type == 14;
      selectionType16 = type == 16;
      selectionType15 = type == 15;
      selectionType10 = type == 10;
      selectionType12 = type == 12;
      selectionType7 = type == 7;
      selectionType8 = type == 8;
      selectionType18 = type == 18;
      selectionType17 = type == 17;
      hasFormatFlag = model.hasFormat();
      isLocked = model.isLocked();
      chartType = model.getChartType();
      seriesCount = model.getSeriesCount();
      hasAxes = model.hasAxes();
      customLayout = model.isCustomLayout();
      customPlotLayout = model.isCustomPlotLayout();
      // Cleared last, so each later refresh() is skipped until markDirty() is called again.
      dirty = false;
    }
  }
 
  /**
   * True if a series or axis is selected, or a selection of type 9 in a 
   * chart of type 5.
   */
  public boolean isEditable() {
    // && binds tighter than ||, so the chart type check applies only to a type 9 selection.
    return seriesSelected || axisSelected || 
      isSelectionTypeNine() && chartType == 5;
  }

  /**
   * True if the current selection can be formatted. Returns false if the chart
   * is locked.
   */
  public boolean isSingleSeriesEditable() {
    return isAnySelected() && !isLocked;
  }

  /**
   * True if a series, an axis, or a selection of type 9, 11, 2 or 6 is 
   * selected.
   * @return True if one of these elements is selected
   */
  public boolean isAnySelected() {
    return seriesSelected || axisSelected || selectionType9 || selectionType11 ||
      selectionType2 || selectionType6;
  }


  /**
   * For selections of type 9 or 11, true if the chart is unlocked and has 
   * more than one series; otherwise true for the remaining element types.
   */
  public boolean hasSeriesOptions() {
    if (selectionType9 || selectionType11) {
      // A type 9 or 11 selection returns here and skips the list of other types below.
      return !isLocked && seriesCount > MULTIPLE_SERIES;
    }
    return axisSelected || 
           selectionType4 || selectionType22 || selectionType5 || 
           selectionType19 || selectionType23 || selectionType17 || selectionType18 ||
           selectionType20 || selectionType21 || selectionType13 || selectionType14 || 
           selectionType16 || selectionType15 || selectionType10 || selectionType12 ||
           selectionType2 || selectionType6 || selectionType7 || selectionType8;
  }

  /**
   * True when the selection type is zero or negative.
   */
  public boolean noSelection;
  
  /**
   * Like the flags below, this is public and written only by refresh(); other code reading it
   * directly should refresh() first.
   */
  public boolean axisSelected;

  public boolean seriesSelected;

  public boolean selectionType4;

  public boolean selectionType22;

  public boolean selectionType5;

  public boolean selectionType9;

  public boolean selectionType11;

  public boolean selectionType6;

  public boolean selectionType2;

  public boolean selectionType19;

  public boolean selectionType7;


  public boolean selectionType8;

  public boolean selectionType23;

  public boolean selectionType17;

  public boolean selectionType18;

  public boolean selectionType20;

  public boolean selectionType21;

  public boolean selectionType13;

  public boolean selectionType14;

  public boolean selectionType16;

  public boolean selectionType15;

  public boolean selectionType10;

  public boolean selectionType12;
  
  public boolean hasFormatFlag;
  
  public boolean isLocked;
  
  public short chartType;
  
  public int seriesCount;

  public boolean hasAxes;

  /**
   * True when the selected element was moved or sized by hand.
   */
  public boolean customLayout;

  /**
   * True when the plot area was moved or sized by hand.
   */
  public boolean customPlotLayout;
}
