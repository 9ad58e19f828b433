/*
 * Provides chart elements with sorted keyword tables for chart XML and with the chart references
 * they need. initialize casts the given host to ChartContext2 and copies its y-axis model, data
 * source and palette. It must run before isValid, getGroup or getFormatter, because those read the
 * references and throw a NullPointerException on a fresh instance. The formatter is built lazily
 * from the host's group on first use and kept after that. Each instance owns two format buffers
 * created in the constructor.
 */
package com.f1j.chart;

import com.quavivan.paint.Palette;
import com.quavivan.util.FormatBuffer;
import com.quavivan.util.Group;
import com.quavivan.util.Obj;
import com.quavivan.util.StringArray;
import com.quavivan.util.WeightedChar;
import com.f1j.xml.dom.XmlDocument;
import com.f1j.xml.parsers.XmlParser;

/**
 * Base for chart elements: holds the keyword tables used for chart XML and 
 * references to the chart context, its data and its palette.
 */
public abstract class ChartElementBase extends Obj implements Constants{
  /**
   * Each keyword table lists its entries in ascending alphabetical order; in patternNames, for
   * example, "50percent" comes before "5percent" because '0' sorts before 'p'.
   */
  static final StringArray alignmentNames = new StringArray(new String[] {
      "center", "justify", "left", "right"}, true, true, false);
  static final StringArray axisCrossingNames = new StringArray(new String[] {
      "cross", "inside", "none", "outside"}, true, true, false);
  static final StringArray axisElementNames = new StringArray(new String[] {
      "categoryscale", "cross", "format", "grid", "tick", "title", "valuescale"}, true, true, false);
  static final StringArray chartElementNames = new StringArray(new String[] {
      "comment", "coordinatesystem", "format", "image", "legend", "plot", "title"}, true, true, false);
  static final StringArray chartTypeNames = new StringArray(new String[] {
      "area", "areaoptions", "axis", "bar", "baroptions", "boppop", "boppopoptions", 
      "bounds", "bubble", "bubbleoptions", "column", "columnoptions", "datalabellines", 
      "doughnut", "doughnutoptions", "format", "line", "lineoptions",
      "pie", "pieoptions", "scatter", "scatteroptions", 
      "series", "step", "stepoptions",
      "stock", "stockoptions", "threed"}, true, true, false);
  static final StringArray dataLabelNames = new StringArray(new String[] {
      "bubblesize", "category", "categorypercent", "none", "percent", 
      "seriesname", "value"}, true, true, false);
  static final StringArray formatElementNames = new StringArray(new String[] {
      "alignment", "fill", "font", "linestyle", "orientation", "valueformat"}, true, true, false);
  static final StringArray legendPositionNames = new StringArray(new String[] {
      "bottom", "bottomleft", "bottomright", "corner", "left", "right", "top", 
      "topleft", "topright"}, true, true, false);
  static final StringArray lineStyleNames = new StringArray(new String[] {
      "dash", "dashdot", "dashdotdot", "dot", "none", "solid"}, true, true, false);
  static final StringArray markerStyleNames = new StringArray(new String[] {
      "circle", "diamond", "dowjonesclose", "dowjonesopen", 
      "downtriangle", "none", "plus", "square", "star", 
      "stddeviation", "triangle", "x"}, true, true, false);
  static final StringArray patternNames = new StringArray(new String[] {
      "10percent", "20percent", "25percent", "30percent", "40percent", 
      "50percent", "5percent", "60percent", "70percent", "75percent",
      "80percent", "90percent",
      "darkdownwarddiagonal", "darkhorizontal", "darkvertical", 
      "dasheddownwarddiagonal", "dashedhorizontal", 
      "dashedupwarddiagonal", "dashedvertical", 
      "diagonalbrick", "divot", "dotteddiamond", "dottedgrid", 
      "horizontalbrick", "largecheckerboard", "largeconfetti", "largegrid", 
      "lightdownwarddiagonal", "lighthorizontal", "lightupwarddiagonal", "lightvertical", 
      "narrowhorizontal", "narrowvertical", 
      "outlineddiamond", "plaid", "shingle", "smallcheckerboard", "smallconfetti", "smallgrid", 
      "soliddiamond", "sphere", "trellis", "upwarddiagonal", 
      "wave", "weave", "widedownwarddiagonal", "wideupwarddiagonal", "zigzag"}, true, true, false);
  static final StringArray positionNames = new StringArray(new String[] {
       "above", "auto", "axis", "below", "center", "default", "inside", "left", "outside", "right", "stacked"}, true, true, false);
  static final StringArray rotationNames = new StringArray(new String[] {
      "clockwise", "counterclockwise", "none", "toptobottom"}, true, true, false);
  static final StringArray separatorNames = new StringArray(new String[] {
      "comma", "newline", "period", "semicolon", "space"}, true, true, false);
  static final StringArray tickLabelPositionNames = new StringArray(new String[] {
      "high", "low", "nexttoaxis", "none"}, true, true, false);
  static final StringArray timeUnitNames = new StringArray(new String[] {
		"days", "hours", "minutes", "months", "quarters", "seconds", "weeks", "years"}, true, true, false);
  static final StringArray trendLineTypeNames = new StringArray(new String[] {
      "exponential", "linear", "logarithmic", "movingaverage", "polynomial", "power"}, true, true, false);
  static final StringArray upDownBarNames = new StringArray(new String[] {
      "downbars", "droplines", "highlowlines", "upbars"}, true, true, false);
  static final StringArray verticalAlignNames = new StringArray(new String[] {
   "bottom", "center", "justify", "top"}, true, true, false);
  /**
   * Every call to initialize sets this: the one-argument form sets false, the two-argument form
   * sets the value given.
   */
  public boolean readOnly;
  Palette palette;
  /**
   * The host passed to initialize, cast to ChartContext2; palette, chartContext and chartData
   * below are all read from it.
   */
  ChartContext2 chartView;
  /**
   * Holds the data source returned by the host's getDataSource.
   */
  ChartDataSource chartContext;
  /**
   * Holds the host's y-axis model; isValid asks it whether the chart is drawn in 3-D.
   */
  YAxisModel chartData;
  private ChartPaintSurface painter;
  XmlDocument documentBuilder;
  XmlParser parser;
  private WeightedChar formatter;
  
  /**
   * Both buffers are per instance and non-null from construction, before any initialize.
   */
  FormatBuffer textBuffer;
  FormatBuffer valueBuffer;

  public ChartElementBase() {
    textBuffer = new FormatBuffer();
    valueBuffer = new FormatBuffer();
  }
  
  /**
   * Initialize this object by getting references to the source and various
   * objects related to the chart. Sets the read only flag to false;
   * @param source A source of pertinent information about the chart that may
   * be needed
   */
  public void initialize(ChartHost source) {
    // Delegates with readOnly false, so a plain initialize also clears a flag set by an earlier
    // read-only initialize.
    initialize(source, false);
  }

  public void initialize(ChartHost source, boolean readOnly)  {
    // The cast comes first because the next three lines read from chartView; a host that is not a
    // ChartContext2 throws ClassCastException here before any field changes.
    this.chartView = (ChartContext2)source;
    this.chartData = chartView.yAxis;
    this.chartContext = chartView.getDataSource();
    this.palette = chartView.getPalette();
    if (painter != null) {
      painter.resize(4000, 4000);
    }
    this.readOnly = readOnly;
  }

  /**
   * Return true if the chart is drawn in 3-D (the XML then carries the 3-D view and the 3-D
   * series options).
   */
  boolean isValid() {
    // Needs initialize to have run, since chartData is null until then.
    return chartData.is3D();
  }
  
  WeightedChar getFormatter() {
    // Created on the first call with the host group of that moment; a later initialize with
    // another host keeps this same formatter.
    if (formatter == null) {
      formatter = new WeightedChar(getGroup(), '.');
    }
    return formatter;
  }
  
  Group getGroup() {
    // Reads the group through chartView, so it has no value before initialize.
    return chartView.getGroup();
  }
}
