/*
 * Reads a chart description from an XML stream and applies it to the chart that the reader was
 * initialized with. load parses the stream into a document tree, and applyDocument walks the
 * root's children. It dispatches each element by its index in a name table to an apply method,
 * which sets fields on the view, the chart data, the data context and their format objects.
 * Attribute text goes through parseAttr, parseInt and parseDouble helpers, which fall back to a
 * default on empty, unparsable or out-of-range input, and through keyword tables that turn names
 * into numeric codes. Per-point formats inside a series are queued as DataPointApplier objects and
 * committed only after all of the series' children are read.
 */
package com.f1j.chart;

import com.f1j.io.BomSkippingInputStream;
import com.f1j.xml.XmlParserFactory;
import com.f1j.xml.dom.XmlNode;
import com.f1j.xml.dom.XmlChildren;
import com.quavivan.paint.TextFont;
import com.quavivan.paint.FontBasis;
import com.quavivan.paint.CellFormat2;
import com.quavivan.util.Array;
import com.quavivan.util.DateTime;
import com.quavivan.util.F1Exception;
import com.quavivan.util.Group;
import com.quavivan.util.Locale;
import com.quavivan.util.CellValue;
import com.quavivan.util.IdentifiedResource;
import com.quavivan.util.ParseCursor;
import com.quavivan.util.FormatSections;

import java.io.InputStream;
import java.util.StringTokenizer;

public class ChartXmlReader extends ChartElementBase {
   /**
    * Queue of DataPointApplier objects for the series being read. beginSeries(0) empties it at the
    * start of each series, applyAttrs appends one entry per point-level format or data label, and
    * endSeries commits them.
    */
   private Array seriesList;
   /**
    * Chart type set by the first series read, or -1 before any series; setCurrentType compares
    * each later series type against it.
    */
   private short currentType;
   /**
    * Class object for DataPointApplier, resolved by name on the first constructor call and shared
    * by every instance afterwards.
    */
   static Class applierClass;

   /**
    * Unlike the model constructors, this one builds only the applier queue and does not call
    * initialize.
    */
   public ChartXmlReader() {
      this.seriesList = new Array(applierClass == null ? (applierClass = classForName("com.f1j.chart.DataPointApplier")) : applierClass);
   }

   /**
    * Same as the two-argument constructor with read-only mode off.
    */
   public ChartXmlReader(ChartModel model) {
      this(model, false);
   }

   public ChartXmlReader(ChartModel model, boolean readOnlyMode) {
      this.seriesList = new Array(applierClass == null ? (applierClass = classForName("com.f1j.chart.DataPointApplier")) : applierClass);
      // The read-only flag set here is used later to mark the chart info read-only, to keep colors
      // that are missing from the palette, and to stop automatic placement of some data labels.
      this.initialize(model.getChartHost(), readOnlyMode);
   }

   /**
    * Parses the stream and then applies it. An exception raised while parsing propagates before
    * any chart state is changed.
    */
   public void load(InputStream stream) throws F1Exception {
      this.openDocument(stream);
      if (this.documentBuilder != null) {
         this.applyDocument();
         // openDocument parses only when no tree is pending, so the tree must be dropped here;
         // otherwise the next load would apply this tree again and ignore its new stream.
         this.documentBuilder = null;
      }

   }

   /**
    * Rebuilds the chart from the parsed tree. The view is marked not ready and the data is cleared
    * first, so values from an earlier document do not survive. Name, description and antialias
    * come from attributes on the root element.
    */
   void applyDocument() {
      ChartInfo info = this.chartView.getChartInfo();
      // Reset so that the first series read in this document chooses the chart type again.
      this.currentType = -1;
      this.chartView.setReady(false);
      this.chartView.refresh(false);
      // Cleared before anything is read, because later elements add values and series counts on
      // top of what the context already holds.
      this.chartContext.clearData();
      XmlNode root = this.documentBuilder.getRoot();
      // A missing name or description attribute sets null rather than keeping the previous value.
      info.setName(this.parseAttr(root, "name", (String)null));
      info.setDescription(this.parseAttr(root, "description", (String)null));
      this.chartView.antialias = this.parseAttr(root, "antialias", false);
      if (this.readOnly) {
         info.markReadOnly();
      }

      XmlChildren children = root.getChildNodes();
      int count = children.getLength();
      // The legend element is only remembered during the loop and applied afterwards, because
      // legend entries look up series, points and trend lines that the chart element creates. If
      // there are several legend elements, the last one wins.
      XmlNode legendNode = null;
      ((FormattedChartObject)this.chartData.plotLines).state.setStyle(LineSettings.STYLE_NONE);

      // Before this loop the plot lines' style is set to none. A chart child that formats them
      // turns the style back on, so the lines appear only when the document asks for them.
      for(int index = 0; index < count; ++index) {
         XmlNode child = children.item(index);
         String name = child.getNodeName();
         // Table indexes 1 and 3 and unmatched names have no case here, so those elements are
         // skipped.
         switch (this.chartElementNames.find(name)) {
            case 0:
               info.read(child);
               break;
            case 2:
               SeriesOptions format = this.chartView.seriesOptions;
               // The series options object receives fill, font and line settings from this
               // element. Alignment and number format are not applied here.
               this.applyFormatChildren(child, (CellFormat2)null, format, format, ((ChartSeriesFormat2)format).line, (SeriesOptions)null);
               this.chartData.plotArea.resetFormat();
               break;
            case 4:
               legendNode = child;
               break;
            case 5:
               this.applyChart(child);
               break;
            case 6:
               // The title element formats the view's titles, and the text it returns (possibly
               // null) becomes the chart title in the data context.
               this.chartContext.setTitle(this.applyDataLabelText(child, this.chartView.chartTitles));
         }
      }

      if (legendNode != null) {
         this.applyLegend(legendNode);
      }

      // The loading flag is set before the view is marked ready again.
      this.chartView.setLoading(true);
      this.chartView.setReady(true);
   }

   /**
    * Copies position, label type flags, separator, literal text and formatting from a data label
    * element onto the given labels. Each part is applied only when the element supplies a usable
    * value.
    */
   void applyDataLabel(XmlNode node, DataLabels label) {
      short position = this.parsePosition(node.getAttribute("position"));
      // parsePosition returns -1 for a missing or unknown name, and in that case the current
      // position is kept.
      if (position != -1) {
         // Position code 11 comes from table index 10 in parsePosition. In read-only mode, a label
         // that already exists loses automatic placement when it is given this position.
         if (this.readOnly && position == 11 && label.hasLabel()) {
            label.getTextFormat().autoPlaced = false;
         }

         label.getLabelText().position = position;
      }

      // An empty attribute yields -1 and keeps the current type. An attribute made only of unknown
      // tokens yields 0 and clears every flag; for example, "foo" gives 0.
      short flags = this.parseTextFlags(node.getAttribute("type"));
      if (flags != -1) {
         label.getLabelText().type = flags;
      }

      String separator = this.parseSeparator(node.getAttribute("separator"));
      // parseSeparator passes unknown text through unchanged, so this length test keeps the
      // existing separator when the attribute is empty.
      if (separator != null && separator.length() > 0) {
         label.getLabelText().separator = separator;
      }

      XmlChildren children = node.getChildNodes();
      int count = children.getLength();

      for(int index = 0; index < count; ++index) {
         XmlNode child = children.item(index);
         String name = child.getNodeName();
         // Text children supply the literal label text. Blank text is skipped, and when several
         // non-blank text nodes appear, the last one wins.
         if (!child.isElement()) {
            String text = child.getText();
            if (text.trim().length() > 0) {
               label.getLabelText().text = text;
            }
         } else if (name.equalsIgnoreCase("format")) {
            SeriesOptions format = label.getTextFormat();
            // The label's own text format receives alignment, fill, font, line and number format
            // settings.
            this.applyFormatChildren(child, format.alignment, format, format, ((ChartSeriesFormat2)format).line, format);
         } else if (name.equalsIgnoreCase("bounds")) {
         }
      }

   }

   /**
    * Known names map to fixed separator strings. Any other text is returned verbatim, so a
    * document can give a literal separator directly.
    */
   private String parseSeparator(String name) {
      switch (this.separatorNames.find(name)) {
         case 0:
            return ", ";
         case 1:
            return "\n";
         case 2:
            return ". ";
         case 3:
            return "; ";
         case 4:
            return " ";
         default:
            return name;
      }
   }

   /**
    * Sets the shadow flag on the format's line, then applies each pattern child in order, so the
    * last pattern child decides the fill.
    */
   void applyFillFormat(XmlNode node, ChartSeriesFormat2 format, int defaultColor) {
      format.line.setShadow(this.parseAttr(node, "shadow", false));
      ChartFillFormat pattern = format.fill;
      XmlChildren children = node.getChildNodes();
      int count = children.getLength();

      for(int index = 0; index < count; ++index) {
         XmlNode child = children.item(index);
         if (child.getNodeName().equalsIgnoreCase("pattern")) {
            this.applyPattern(child, pattern, defaultColor);
         }
      }

   }

   /**
    * "none" hides the fill. "solid", and any name that findFillPattern does not know, give a solid
    * fill. The foreground color defaults to 0 and the background to defaultColor. A missing name
    * attribute also ends up solid, unless the pattern table matches the empty text.
    */
   private void applyPattern(XmlNode node, ChartFillFormat pattern, int defaultColor) {
      String name = node.getAttribute("name");
      String background = node.getAttribute("bg");
      String foreground = node.getAttribute("fg");
      if (name.equalsIgnoreCase("none")) {
         pattern.setVisible(false);
      } else if (name.equalsIgnoreCase("solid")) {
         pattern.setSolidWithColors(this.parseColor(foreground, 0), this.parseColor(background, defaultColor));
      } else {
         com.quavivan.paint.FillFormat.Pattern fillPattern = this.findFillPattern(name);
         if (fillPattern == null) {
            pattern.setSolidWithColors(this.parseColor(foreground, 0), this.parseColor(background, defaultColor));
         } else {
            int backColor = this.parseColor(background, defaultColor);
            int foreColor = this.parseColor(foreground, 0);
            pattern.setPatternWithColors(fillPattern, foreColor, backColor);
         }
      }

   }

   /**
    * Turns a pattern name into a pattern constant by its index in patternNames. The constants come
    * from two FillFormat classes. An unmatched name returns null, which the caller treats as
    * solid.
    */
   private com.quavivan.paint.FillFormat.Pattern findFillPattern(String name) {
      switch (this.patternNames.find(name)) {
         case 0:
            return com.quavivan.paint.FillFormat.ePattern10Percent;
         case 1:
            return com.quavivan.paint.FillFormat.ePattern20Percent;
         case 2:
            return com.quavivan.paint.FillFormat.ePattern25Percent;
         case 3:
            return com.quavivan.paint.FillFormat.ePattern30Percent;
         case 4:
            return com.quavivan.drawing.FillFormat.ePattern40Percent;
         case 5:
            return com.quavivan.paint.FillFormat.ePattern50Percent;
         case 6:
            return com.quavivan.drawing.FillFormat.ePattern5Percent;
         case 7:
            return com.quavivan.drawing.FillFormat.ePattern60Percent;
         case 8:
            return com.quavivan.paint.FillFormat.ePattern70Percent;
         case 9:
            return com.quavivan.drawing.FillFormat.ePattern75Percent;
         case 10:
            return com.quavivan.drawing.FillFormat.ePattern80Percent;
         case 11:
            return com.quavivan.drawing.FillFormat.ePattern90Percent;
         case 12:
            return com.quavivan.paint.FillFormat.ePatternDarkDownwardDiagonal;
         case 13:
            return com.quavivan.paint.FillFormat.ePatternDarkHorizontal;
         case 14:
            return com.quavivan.paint.FillFormat.ePatternDarkVertical;
         case 15:
            return com.quavivan.drawing.FillFormat.ePatternDashedDownwardDiagonal;
         case 16:
            return com.quavivan.drawing.FillFormat.ePatternDashedHorizontal;
         case 17:
            return com.quavivan.drawing.FillFormat.ePatternDashedUpwardDiagonal;
         case 18:
            return com.quavivan.drawing.FillFormat.ePatternDashedVertical;
         case 19:
            return com.quavivan.drawing.FillFormat.ePatternDiagonalBrick;
         case 20:
            return com.quavivan.drawing.FillFormat.ePatternDivot;
         case 21:
            return com.quavivan.drawing.FillFormat.ePatternDottedDiamond;
         case 22:
            return com.quavivan.drawing.FillFormat.ePatternDottedGrid;
         case 23:
            return com.quavivan.drawing.FillFormat.ePatternHorizontalBrick;
         case 24:
            return com.quavivan.drawing.FillFormat.ePatternLargeCheckerBoard;
         case 25:
            return com.quavivan.drawing.FillFormat.ePatternLargeConfetti;
         case 26:
            return com.quavivan.drawing.FillFormat.ePatternLargeGrid;
         case 27:
            return com.quavivan.paint.FillFormat.ePatternLightDownwardDiagonal;
         case 28:
            return com.quavivan.paint.FillFormat.ePatternLightHorizontal;
         case 29:
            return com.quavivan.paint.FillFormat.ePatternLightUpwardDiagonal;
         case 30:
            return com.quavivan.paint.FillFormat.ePatternLightVertical;
         case 31:
            return com.quavivan.drawing.FillFormat.ePatternNarrowHorizontal;
         case 32:
            return com.quavivan.drawing.FillFormat.ePatternNarrowVertical;
         case 33:
            return com.quavivan.drawing.FillFormat.ePatternOutlinedDiamond;
         case 34:
            return com.quavivan.drawing.FillFormat.ePatternPlaid;
         case 35:
            return com.quavivan.drawing.FillFormat.ePatternShingle;
         case 36:
            return com.quavivan.paint.FillFormat.ePatternSmallCheckerBoard;
         case 37:
            return com.quavivan.drawing.FillFormat.ePatternSmallConfetti;
         case 38:
            return com.quavivan.paint.FillFormat.ePatternSmallGrid;
         case 39:
            return com.quavivan.drawing.FillFormat.ePatternSolidDiamond;
         case 40:
            return com.quavivan.drawing.FillFormat.ePatternSphere;
         case 41:
            return com.quavivan.paint.FillFormat.ePatternTrellis;
         case 42:
            return com.quavivan.paint.FillFormat.ePatternDarkUpwardDiagonal;
         case 43:
            return com.quavivan.drawing.FillFormat.ePatternWave;
         case 44:
            return com.quavivan.drawing.FillFormat.ePatternWeave;
         case 45:
            return com.quavivan.drawing.FillFormat.ePatternWideDownwardDiagonal;
         case 46:
            return com.quavivan.drawing.FillFormat.ePatternWideUpwardDiagonal;
         case 47:
            return com.quavivan.drawing.FillFormat.ePatternZigZag;
         default:
            return null;
      }
   }

   /**
    * Color falls back to defaultColor and style keeps the line's current style. Weight must lie
    * between 0 and 1440, otherwise it becomes 0; for example, weight="2000" gives 0.
    */
   void applyLine(XmlNode node, LineSettings line, int defaultColor) {
      line.setColor(this.parseColor(node.getAttribute("color"), defaultColor));
      line.setStyle(this.parseLineStyle(node.getAttribute("style"), line.getStyle()));
      line.setWeight(this.parseAttr(node, "weight", 0, 0, 1440));
   }

   /**
    * Maps a line style name to a style code by table index. An unknown name keeps defaultStyle.
    */
   private int parseLineStyle(String name, int defaultStyle) {
      switch (this.lineStyleNames.find(name)) {
         case 0:
            return 6;
         case 1:
            return 7;
         case 2:
            return 8;
         case 3:
            return 3;
         case 4:
            return LineSettings.STYLE_NONE;
         case 5:
            return 1;
         default:
            return defaultStyle;
      }
   }

   /**
    * Marks the marker as custom, then reads every attribute before calling any setter, so the
    * defaults are taken from the marker's state before this element changes it. Size must lie
    * between 40 and 1440, otherwise it is 100. For fg and bg, "none" gives -1.
    */
   void applyMarker(XmlNode node, MarkerFormat marker) {
      marker.setCustom();
      int size = this.parseAttr(node, "size", 100, 40, 1440);
      short style = this.parseMarkerShape(node.getAttribute("style"), marker.getStyleCode());
      int background = this.parseColorIndex(node.getAttribute("bg"), marker.getBackColorIndex());
      int foreground = this.parseColorIndex(node.getAttribute("fg"), marker.getForeColorIndex());
      marker.setSizeTwips(size);
      marker.setStyleCode(style);
      marker.setBackColorIndex(background);
      marker.setForeColorIndex(foreground);
   }

   /**
    * Each attribute falls back to a fixed code when it is missing or unknown: horiz to 2, vert to
    * 1, and readingorder to 0. The three codes are passed to setLineStyle, setHorizontalAlign and
    * setBorderMode in that order.
    */
   private void applyTextAlign(XmlNode node, CellFormat2 format) {
      short horizontal = this.parseRotation(node.getAttribute("horiz"));
      short vertical = this.parseVerticalAlign(node.getAttribute("vert"));
      short readingOrder = this.parseReadingOrder(node.getAttribute("readingorder"));
      format.setLineStyle((int)horizontal);
      format.setHorizontalAlign(vertical);
      format.setBorderMode(readingOrder);
   }

   /**
    * parseAxisType returns only 0, 1 or 2, and the switch handles all three, so axis is always set
    * before it is used below. Only the y axis reads an index; an index outside the axis count
    * becomes 0.
    */
   private void applyAxis(XmlNode node) {
      short type = this.parseAxisType(node.getAttribute("type"));
      ChartSeries axis = null;
      switch (type) {
         case 0:
            axis = this.chartData.getXAxis(0);
            break;
         case 1:
            int index = this.parseAttr(node, "index", 0);
            SimpleSeriesGroup yAxis = this.chartData.getYAxis(this.parseAxisIndex(index));
            yAxis.adjacentVisible = this.parseAttr(node, "adjacentvisible", yAxis.adjacentVisible);
            // Length ratio must lie between 1 and 100; anything else, including a missing
            // attribute, becomes 1.
            yAxis.lengthRatio = this.parseAttr(node, "lengthratio", 1, 1, 100);
            axis = yAxis;
            break;
         case 2:
            axis = this.chartData.getZAxis(0);
      }

      axis.visible = this.parseAttr(node, "visible", axis.visible);
      XmlChildren children = node.getChildNodes();
      int count = children.getLength();

      for(int i = 0; i < count; ++i) {
         XmlNode child = children.item(i);
         String name = child.getNodeName();
         // The child element's index in axisElementNames selects the handler. Unmatched names are
         // ignored.
         switch (this.axisElementNames.find(name)) {
            case 0:
               this.applyAxisScale(child, axis);
               break;
            case 1:
               this.applyAxisLabels(child, axis);
               break;
            case 2:
               // The axis state is passed as the line. Alignment, font and number format come from
               // the axis label set, and no fill is applied.
               this.applyFormatChildren(child, axis.labelSet.alignment, (ChartSeriesFormat2)null, axis.labelSet, ((FormattedChartObject)axis).state, axis.labelSet);
               break;
            case 3:
               this.applyAxisTicks(child, axis);
               break;
            case 4:
               this.applyAxisTickLabels(child, axis);
               break;
            case 5:
               short axisType = axis.getKind();
               int axisIndex = axis.getAxisIndex();
               // The title text is stored in the data context under the axis kind and index, so
               // each axis keeps its own title.
               this.chartContext.setAxisTitle(axisType, axisIndex, this.applyDataLabelText(child, axis.title));
               break;
            case 6:
               this.applyValueScale(child, axis);
         }
      }

   }

   /**
    * Tick frequency must lie between 1 and 31999, otherwise it is 1. Giving labelfrequency at all
    * turns off automatic label frequency. Text that cannot be parsed reads as 0, which is out of
    * range and so becomes 1; for example, "abc" gives 1.
    */
   private void applyAxisScale(XmlNode node, ChartSeries axis) {
      CategoryScale scale = axis.getTypeYt();
      scale.tickFrequency = this.parseAttr(node, "tickfrequency", 1, 1, 31999);
      String labelFrequency = node.getAttribute("labelfrequency");
      if (labelFrequency.length() > 0) {
         scale.autoLabelFrequency = false;
         scale.labelFrequency = this.parseInt(labelFrequency, 1, 1, 31999);
      }

      scale.reversed = this.parseAttr(node, "reversed", scale.reversed);
      XmlChildren children = node.getChildNodes();
      short axisType = axis.getKind();
      int axisIndex = axis.getAxisIndex();
      int count = children.getLength();

      for(int i = 0; i < count; ++i) {
         XmlNode child = children.item(i);
         String name = child.getNodeName();
         // Value children set category labels, and time children switch the axis to a date scale.
         if (name.equalsIgnoreCase("value")) {
            this.applyAxisValue(child, axisType, axisIndex);
         } else if (name.equalsIgnoreCase("time")) {
            this.applyTimeScale(child, axis);
         }
      }

   }

   /**
    * Reads the crossing flags and, for category or series axes, the "between" flag. On those axes
    * a missing "between" attribute sets true rather than keeping the current value.
    */
   private void applyAxisLabels(XmlNode node, ChartSeries axis) {
      AxisScale scale = axis.typeSpec;
      scale.crossesAtMin = this.parseAttr(node, "min", scale.crossesAtMin);
      scale.crossesAtMax = this.parseAttr(node, "max", scale.crossesAtMax);
      if (axis.isCategory() || axis.isSeriesAxis()) {
         ((AutoScale)scale).crossBetween = this.parseAttr(node, "between", true);
      }

      String text = this.findTextValue(node);
      if (text != null) {
         // Text that cannot be parsed gives 0.0, and the axis then crosses at zero. If
         // setCrossesAt throws, the earlier crossing value stays.
         double crossesAt = this.parseDouble(text);

         try {
            scale.setCrossesAt(crossesAt, false);
         } catch (F1Exception e) {
         }
      }

   }

   private void applyAxisTicks(XmlNode node, ChartSeries axis) {
      String type = this.parseAttr(node, "type", "major");
      // Any type other than "major" (compared ignoring case), including an unknown one, selects
      // the secondary grid lines.
      GridLines grid = type.equalsIgnoreCase("major") ? axis.primaryOptions : axis.secondaryOptions;
      // This overload turns the grid line on (style 1) even when the element has no format child.
      this.applyFormatChildren(node, grid);
   }

   /**
    * Stores one category value for the axis at the given index, at series position 0. The value is
    * a number only when type is "number"; otherwise it is text. The index is not range-checked
    * here.
    */
   private void applyAxisValue(XmlNode node, short axisType, int axisIndex) {
      String text = this.findTextValue(node);
      if (text != null) {
         String type = this.parseAttr(node, "type", "text");
         CellValue value;
         if (type.equalsIgnoreCase("number")) {
            value = this.makeNumberCell(text);
         } else {
            value = this.makeTextCell(text);
         }

         if (value != null) {
            int index = this.parseAttr(node, "index", 0);
            this.chartContext.setCategoryValue(axisType, axisIndex, 0, index, value);
         }
      }

   }

   private void applyAxisTickLabels(XmlNode node, ChartSeries axis) {
      String type = this.parseAttr(node, "type", "major");
      Tick ticks = type.equalsIgnoreCase("major") ? axis.majorTick : axis.minorTick;
      ticks.style = this.parseLineStyleValue(node.getAttribute("style"));
      ticks.labelPosition = this.parseLabelPosition(node.getAttribute("labelposition"));
   }

   /**
    * Switches the axis to a date scale (type 2) and copies the automatic scale into it, so
    * attributes that are not given keep the current settings. Bounds count only when they parse to
    * valid dates. If both are valid but min exceeds max, both are dropped and the scale stays
    * automatic.
    */
   private void applyTimeScale(XmlNode node, ChartSeries axis) {
      AutoScale autoScale = axis.getTypeYs();
      axis.setType((short)2);
      DateScale scale = axis.getDateScale();
      scale.copyFrom(autoScale);
      double min = 0.0;
      double max = 0.0;
      boolean hasMin = false;
      boolean hasMax = false;
      String minText = node.getAttribute("min");
      String maxText = node.getAttribute("max");
      if (minText.length() > 0) {
         min = this.parseDouble(minText);
         hasMin = DateTime.isValidDate(min);
      }

      if (maxText.length() > 0) {
         max = this.parseDouble(maxText);
         hasMax = DateTime.isValidDate(max);
      }

      if (hasMin && hasMax && min > max) {
         hasMax = false;
         hasMin = false;
      }

      if (hasMin) {
         scale.autoMin = false;
         scale.setMin(min);
      }

      if (hasMax) {
         scale.autoMax = false;
         scale.setMax(max);
      }

      short baseUnit = 0;
      short majorUnit = 0;
      int baseInterval = 0;
      int majorInterval = 0;
      boolean hasBase = false;
      boolean hasMajor = false;
      String baseUnitText = node.getAttribute("baseunit");
      String baseIntervalText = node.getAttribute("baseunitinterval");
      String majorUnitText = node.getAttribute("majorunit");
      String majorIntervalText = node.getAttribute("majorunitinterval");
      // A unit is taken only when both its name and its interval are given. An unknown unit name
      // reads as code 3, and an interval outside 1 to 31999 reads as 1.
      if (baseUnitText.length() > 0 && baseIntervalText.length() > 0) {
         hasBase = true;
         baseUnit = this.parseTimeUnit(baseUnitText);
         baseInterval = this.parseInt(baseIntervalText, 1, 1, 31999);
      }

      if (majorUnitText.length() > 0 && majorIntervalText.length() > 0) {
         hasMajor = true;
         majorUnit = this.parseTimeUnit(majorUnitText);
         majorInterval = this.parseInt(majorIntervalText, 1, 1, 31999);
      }

      // Both units are dropped when the base unit code or base interval exceeds the major one. For
      // example, base interval 5 with major interval 2 leaves both units automatic.
      if (hasBase && hasMajor && (baseUnit > majorUnit || baseInterval > majorInterval)) {
         hasMajor = false;
         hasBase = false;
      }

      if (hasBase) {
         scale.autoBaseUnit = false;
         scale.baseUnit = baseUnit;
         scale.baseUnitInterval = baseInterval;
      }

      if (hasMajor) {
         scale.autoMajorUnit = false;
         scale.majorUnit = majorUnit;
         scale.majorUnitInterval = majorInterval;
      }

   }

   /**
    * Switches the axis to a value scale (type 1). Unlike the date scale, a bound that fails to
    * parse still counts as given, with the value 0.0. If both bounds are given and max is not
    * above min, both are dropped; for example, min=10 and max=10 keeps the scale automatic.
    */
   private void applyValueScale(XmlNode node, ChartSeries axis) {
      axis.setType((short)1);
      ValueScale scale = axis.getTypeYq();
      scale.logarithmic = this.parseAttr(node, "logarithmic", scale.logarithmic);
      ((AxisScale)scale).reversed = this.parseAttr(node, "reversed", ((AxisScale)scale).reversed);

      try {
         double min = 0.0;
         double max = 0.0;
         boolean hasMin = false;
         boolean hasMax = false;
         String minText = node.getAttribute("min");
         String maxText = node.getAttribute("max");
         if (minText.length() > 0) {
            hasMin = true;
            min = this.parseDouble(minText);
         }

         if (maxText.length() > 0) {
            hasMax = true;
            max = this.parseDouble(maxText);
         }

         if (hasMin && hasMax && max <= min) {
            hasMax = false;
            hasMin = false;
         }

         if (hasMin) {
            scale.autoMin = false;
            scale.setMin(min);
         }

         if (hasMax) {
            scale.autoMax = false;
            scale.setMax(max);
         }

         String majorText = node.getAttribute("major");
         String minorText = node.getAttribute("minor");
         if (majorText.length() > 0) {
            scale.autoMajor = false;
            // checkUnit filters the parsed unit before it is stored. An F1Exception from it, or
            // from setMin or setMax, skips the rest of this block, but settings made before the
            // failure are kept.
            scale.majorUnit = scale.checkUnit(this.parseDouble(majorText), true, true);
         }

         if (minorText.length() > 0) {
            scale.autoMinor = false;
            scale.minorUnit = scale.checkUnit(this.parseDouble(minorText), true, true);
         }
      } catch (F1Exception e) {
      }

      XmlChildren children = node.getChildNodes();
      short axisType = axis.getKind();
      int axisIndex = axis.getAxisIndex();
      int count = children.getLength();

      // Only value children are read here; they set category values just as they do under a scale
      // element.
      for(int i = 0; i < count; ++i) {
         XmlNode child = children.item(i);
         if (child.getNodeName().equalsIgnoreCase("value")) {
            this.applyAxisValue(child, axisType, axisIndex);
         }
      }

   }

   /**
    * The point id is clamped by findDataPoint, so an id outside 0 to 31999 marks point 0.
    */
   private void applyDataPointId(XmlNode node, SeriesCollection series) {
      DataPoint point = this.findDataPoint(series, this.parseAttr(node, "datapointid", 0));
      // A point the user split off is a selected point of the split rules (kind 3).
      point.selected = true;
   }

   /**
    * Writes the y, x and size values of one point into the data context at value slots 0, 1 and 2.
    * The id must lie between 0 and 31999, otherwise it is 0. The series' point count grows to
    * reach the id; for example, id 5 with a count of 3 raises the count to 6.
    */
   private void applyDataPointValues(XmlNode node, SeriesCollection series) {
      XmlChildren children = node.getChildNodes();
      int seriesIndex = series.getChartIndex();
      int pointId = this.parseAttr(node, "id", 0, 0, 31999);
      if (pointId >= this.chartContext.getPointCount(seriesIndex)) {
         this.chartContext.setPointCount(seriesIndex, pointId + 1);
      }

      int count = children.getLength();

      for(int i = 0; i < count; ++i) {
         XmlNode child = children.item(i);
         if (child.isElement()) {
            String name = child.getNodeName();
            if (name.equalsIgnoreCase("yvalue")) {
               CellValue yValue = this.makeNumberCell(this.findTextValue(child));
               // A value element with no text gives a null cell, and that null is passed to
               // setValue.
               this.chartContext.setValue(seriesIndex, pointId, 0, yValue);
            } else if (name.equalsIgnoreCase("xvalue")) {
               CellValue xValue = this.makeNumberCell(this.findTextValue(child));
               this.chartContext.setValue(seriesIndex, pointId, 1, xValue);
            } else if (name.equalsIgnoreCase("sizevalue")) {
               CellValue sizeValue = this.makeNumberCell(this.findTextValue(child));
               this.chartContext.setValue(seriesIndex, pointId, 2, sizeValue);
            }
         }
      }

   }

   /**
    * Without datapointid, the value sets the chart-wide explosion and must lie between 0 and 1000.
    * With datapointid, it sets that point's explosion and must lie between -1 and 32767. Values
    * out of range are ignored. Text that cannot be parsed reads as 0.
    */
   private void applyExplosion(XmlNode node, SeriesCollection series) {
      String text = this.findTextValue(node);
      if (text != null) {
         int explosion = this.parseInt(text);
         String pointId = node.getAttribute("datapointid");
         if (pointId.length() == 0) {
            if (explosion >= 0 && explosion <= 1000) {
               this.chartData.explosion = explosion;
            }
         } else if (explosion >= -1 && explosion <= 32767) {
            DataPoint point = this.findDataPoint(series, this.parseInt(pointId));
            point.setExplosion(explosion);
         }
      }

   }

   /**
    * Builds a new font from scratch on every call, so attributes that are not given reset to their
    * defaults (not bold, size 200, the locale's sans-serif face) instead of merging with the
    * current font. Color defaults to 0 and minsize to -1.
    */
   private void applyFontFormat(XmlNode node, SeriesOptions format) {
      TextFont font = new TextFont(this.chartView.getGroup());
      format.setColor(this.parseColor(node.getAttribute("color"), 0));
      format.minSize = this.parseAttr(node, "minsize", -1);
      font.bold = this.parseAttr(node, "bold", false);
      font.italic = this.parseAttr(node, "italic", false);
      font.outline = this.parseAttr(node, "outline", false);
      font.shadow = this.parseAttr(node, "shadow", false);
      font.size = this.parseAttr(node, "size", 200);
      font.strikeout = this.parseAttr(node, "strikeout", false);
      font.underline = this.parseAttr(node, "underline", false);
      font.name = this.parseAttr(node, "face", Locale.getDocFontSansSerif(this.getGroup().getUILocale()));
      XmlChildren children = node.getChildNodes();
      int count = children.getLength();

      for(int i = 0; i < count; ++i) {
         XmlNode child = children.item(i);
         if (child.getNodeName().equalsIgnoreCase("fontbasis")) {
            this.applyFontBasis(child, font);
         }
      }

      // The font is interned through the format before it is set, and the interned instance is the
      // one stored.
      format.setFont(format.internFont(font));
   }

   /**
    * Width and height must lie between 0 and 32767, otherwise they are 0.
    */
   void applyFontBasis(XmlNode node, TextFont font) {
      FontBasis basis = font.getBasis();
      basis.width = (short)this.parseAttr(node, "width", 0, 0, 32767);
      basis.height = (short)this.parseAttr(node, "height", 0, 0, 32767);
   }

   /**
    * Looks only for font children of format elements whose color is "auto", and marks the font
    * automatic. The series gets the flag when it is given; otherwise the point does, so at least
    * one of them must be non-null. dataLabel chooses between the data label font and the legend
    * font.
    */
   void applyFormatChildren(XmlNode node, SeriesCollection series, DataPoint point, boolean dataLabel) {
      XmlChildren children = node.getChildNodes();
      int count = children.getLength();

      for(int i = 0; i < count; ++i) {
         XmlNode child = children.item(i);
         if (child.getNodeName().equalsIgnoreCase("format")) {
            XmlChildren formatChildren = child.getChildNodes();
            int formatCount = formatChildren.getLength();

            for(int j = 0; j < formatCount; ++j) {
               XmlNode formatChild = formatChildren.item(j);
               if (formatChild.getNodeName().equalsIgnoreCase("font") && formatChild.getAttribute("color").equalsIgnoreCase("auto")) {
                  if (dataLabel) {
                     if (series == null) {
                        point.setDataLabelFontAuto();
                     } else {
                        series.setDataLabelFontAuto();
                     }
                  } else if (series == null) {
                     point.setLegendFontAuto();
                  } else {
                     series.setLegendFontAuto();
                  }
               }
            }
         }
      }

   }

   /**
    * Generic dispatcher for the children of a format element. Each element kind goes to the target
    * passed for it and is skipped when that target is null. Fills use default background color 1,
    * lines use default color 0, and code 4 is also written to the alignment target.
    */
   private void applyFormatChildren(XmlNode node, CellFormat2 alignment, ChartSeriesFormat2 fill, SeriesOptions font, LineSettings line, SeriesOptions numberFormat) {
      XmlChildren children = node.getChildNodes();
      int count = children.getLength();

      for(int i = 0; i < count; ++i) {
         XmlNode child = children.item(i);
         String name = child.getNodeName();
         switch (this.formatElementNames.find(name)) {
            case 0:
               if (alignment != null) {
                  this.applyTextAlign(child, alignment);
               }
               break;
            case 1:
               if (fill != null) {
                  this.applyFillFormat(child, fill, 1);
               }
               break;
            case 2:
               if (font != null) {
                  this.applyFontFormat(child, font);
               }
               break;
            case 3:
               if (line != null) {
                  this.applyLine(child, line, 0);
               }
               break;
            case 4:
               if (alignment != null) {
                  this.applyGapFormat(child, alignment);
               }
               break;
            case 5:
               if (numberFormat != null) {
                  this.applyLabelFontFormat(child, numberFormat);
               }
         }
      }

   }

   /**
    * Placement falls back to the legend's current placement. The legend is laid out only after
    * every entry and format has been applied, so the layout sees the final settings.
    */
   private void applyLegend(XmlNode node) {
      XAxisModel legend = this.chartView.xAxis;
      short placement = this.parseLegendPosition(node.getAttribute("placement"), legend.getPlacement());
      legend.placement = placement;
      legend.flag = true;
      XmlChildren children = node.getChildNodes();
      int count = children.getLength();

      for(int i = 0; i < count; ++i) {
         XmlNode child = children.item(i);
         String name = child.getNodeName();
         if (name.equalsIgnoreCase("format")) {
            this.applyFormatChildren(child, (CellFormat2)null, legend, legend, ((ChartSeriesFormat2)legend).line, (SeriesOptions)null);
         } else if (name.equalsIgnoreCase("bounds")) {
         } else if (name.equalsIgnoreCase("legenditem")) {
            this.applyLegendEntry(child);
         }
      }

      legend.layout();
   }

   /**
    * Chooses the legend key to change. A point id wins over a trend line id, and with neither, the
    * series labels are used. When visible is false, the key is hidden and the format children are
    * skipped. The automatic font check runs only for point and series keys, not for trend line
    * keys.
    */
   private void applyLegendEntry(XmlNode node) {
      boolean visible = this.parseAttr(node, "visible", true);
      int seriesId = this.parseAttr(node, "seriesid", 0);
      int pointId = this.parseAttr(node, "datapointid", -1);
      int trendLineId = this.parseAttr(node, "trendlineid", -1);
      SeriesCollection series = this.findSeries(seriesId);
      DataPoint point = null;
      TrendLineRenderer key;
      if (pointId > -1) {
         point = this.findDataPoint(series, pointId);
         key = point.legendKey;
      } else if (trendLineId > -1) {
         TrendLine trendLine = this.findTrendLine(series, trendLineId);
         key = trendLine.renderer;
      } else {
         key = series.labels;
      }

      if (!visible) {
         key.visible = false;
      } else {
         XmlChildren children = node.getChildNodes();
         int count = children.getLength();

         for(int i = 0; i < count; ++i) {
            XmlNode child = children.item(i);
            if (child.getNodeName().equalsIgnoreCase("format")) {
               this.applyFormatChildren(child, (CellFormat2)null, (ChartSeriesFormat2)null, key.getTextFormat(), (LineSettings)null, (SeriesOptions)null);
            }
         }

         if (point != null && key == point.legendKey) {
            this.applyFormatChildren(node, (SeriesCollection)null, point, false);
         } else if (key == series.labels) {
            this.applyFormatChildren(node, series, (DataPoint)null, false);
         }
      }

   }

   /**
    * Setting style 1 first means that an element present with no line settings still shows the
    * line. Line settings from its format children then override the style.
    */
   private void applyFormatChildren(XmlNode node, FormattedChartObject plot) {
      plot.state.setStyle(1);
      XmlChildren children = node.getChildNodes();
      int count = children.getLength();

      for(int i = 0; i < count; ++i) {
         XmlNode child = children.item(i);
         if (child.getNodeName().equalsIgnoreCase("format")) {
            this.applyFormatChildren(child, (CellFormat2)null, (ChartSeriesFormat2)null, (SeriesOptions)null, plot.state, (SeriesOptions)null);
         }
      }

   }

   /**
    * Any such element makes the labels visible. up selects the upper labels and false selects the
    * lower ones; each receives fill and line settings.
    */
   private void applyStyleFormat(XmlNode node, LabelSettings bars, boolean up) {
      bars.visible = true;
      ChartSeriesFormat2 format = up ? bars.upperLabels : bars.lowerLabels;
      XmlChildren children = node.getChildNodes();
      int count = children.getLength();

      for(int i = 0; i < count; ++i) {
         XmlNode child = children.item(i);
         if (child.getNodeName().equalsIgnoreCase("format")) {
            this.applyFormatChildren(child, (CellFormat2)null, format, (SeriesOptions)null, format.line, (SeriesOptions)null);
         }
      }

   }

   /**
    * Clears the hidden flag. With no text, the orientation comes from the type attribute. With
    * text, the text is a rotation from -90 to 92, and anything outside that range gives 0; for
    * example, "100" gives 0.
    */
   private void applyGapFormat(XmlNode node, CellFormat2 format) {
      format.setHidden(false);
      String text = this.findTextValue(node);
      if (text == null) {
         short orientation = this.parseOrientation(node.getAttribute("type"));
         format.setOrientation(orientation);
      } else {
         format.setRotation(this.parseInt(text, 0, -90, 92));
      }

   }

   private void applyChart(XmlNode node) {
      // Unknown or missing names read as code 0, the same as "none".
      this.chartData.emptyValue = this.parseEmptyValue(node.getAttribute("emptyvalue"));
      // The y axis count must lie between 1 and 100, otherwise it is 1. It is set ahead of the
      // children, which look up y axes by index.
      this.chartData.setYAxisCount(this.parseAttr(node, "yaxiscount", 1, 1, 100));
      XmlChildren children = node.getChildNodes();
      int count = children.getLength();

      for(int i = 0; i < count; ++i) {
         XmlNode child = children.item(i);
         String name = child.getNodeName();
         // Even table indexes from 0 to 20 (except 12) go to applySeries and odd ones from 1 to 21
         // go to applySeriesGroup, each with its type code; 23 and 24 follow the same pattern.
         // Index 7 and unmatched names are ignored.
         switch (this.chartTypeNames.find(name)) {
            case 0:
               this.applySeries(child, (short)2);
               break;
            case 1:
               this.applySeriesGroup(child, (short)2);
               break;
            case 2:
               this.applyAxis(child);
               break;
            case 3:
               this.applySeries(child, (short)4);
               break;
            case 4:
               this.applySeriesGroup(child, (short)4);
               break;
            case 5:
               this.applySeries(child, (short)10);
               break;
            case 6:
               this.applySeriesGroup(child, (short)10);
               break;
            case 7:
            default:
               break;
            case 8:
               this.applySeries(child, (short)9);
               break;
            case 9:
               this.applySeriesGroup(child, (short)9);
               break;
            case 10:
               this.applySeries(child, (short)0);
               break;
            case 11:
               this.applySeriesGroup(child, (short)0);
               break;
            case 12:
               this.applyFormatChildren(child, this.chartData.plotLines);
               break;
            case 13:
               this.applySeries(child, (short)7);
               break;
            case 14:
               this.applySeriesGroup(child, (short)7);
               break;
            case 15:
               this.applyFormatChildren(child, (CellFormat2)null, this.chartData.plotArea, (SeriesOptions)null, this.chartData.plotArea.line, (SeriesOptions)null);
               break;
            case 16:
               this.applySeries(child, (short)1);
               break;
            case 17:
               this.applySeriesGroup(child, (short)1);
               break;
            case 18:
               this.applySeries(child, (short)6);
               // Type 6 series and groups limit the data context to one series.
               this.chartContext.setSeriesLimit(1);
               break;
            case 19:
               this.applySeriesGroup(child, (short)6);
               this.chartContext.setSeriesLimit(1);
               break;
            case 20:
               this.applySeries(child, (short)8);
               break;
            case 21:
               this.applySeriesGroup(child, (short)8);
               break;
            case 22:
               this.applyScatter(child);
               break;
            case 23:
               this.applySeries(child, (short)3);
               break;
            case 24:
               this.applySeriesGroup(child, (short)3);
               break;
            case 25:
               this.applyHighLow(child);
               break;
            case 26:
               this.applyUpDown(child);
               break;
            case 27:
               this.applyThreeDView(child);
         }
      }

      // Called once after all children are read, so it sees every series and group this element
      // created.
      this.chartData.finishLoad();
   }

   /**
    * Loads raw point values for a series and sets its name. It does not call setCurrentType, so it
    * never changes the chart type.
    */
   private void applyScatter(XmlNode node) {
      SeriesCollection series = this.findSeries(this.parseAttr(node, "id", 0));
      CellValue seriesName = this.makeTextCell(node.getAttribute("name"));
      if (seriesName != null) {
         this.chartContext.setSeriesName(series.getChartIndex(), seriesName);
      }

      XmlChildren children = node.getChildNodes();
      int count = children.getLength();

      for(int i = 0; i < count; ++i) {
         XmlNode child = children.item(i);
         if (child.getNodeName().equalsIgnoreCase("datapoint")) {
            this.applyDataPointValues(child, series);
         }
      }

   }

   /**
    * Applies one series element of the given type. The chart type is settled first, and then the
    * series' type flag is set. Series-level formats are applied immediately, while point-level
    * formats and labels are queued and committed at the end. As a result, the series settings are
    * always applied before the per-point settings, whatever order the children have.
    */
   private void applySeries(XmlNode node, short type) {
      SeriesCollection series = this.findSeries(this.parseAttr(node, "seriesid", 0));
      this.setCurrentType(type);
      series.setTypeFlag(type, false);
      switch (type) {
         case 0:
         case 4:
            this.applySeriesYAxis(node, series);
            series.barsAsLine = this.parseAttr(node, "showbarsasline", series.barsAsLine);
            // Top ratio must lie between 1 and 100 and number of sides between 2 and 360; values
            // out of range become 100 and 4.
            series.angle = this.parseAttr(node, "topratio", 100, 1, 100);
            series.position = this.parseAttr(node, "numsides", 4, 2, 360);
            break;
         case 1:
         case 2:
         case 3:
         case 8:
         case 9:
            this.applySeriesYAxis(node, series);
            break;
         default:
            break;
      }

      XmlChildren children = node.getChildNodes();
      // Empties the applier queue, so points queued by a previous series are not committed again.
      this.beginSeries(0);
      int count = children.getLength();

      for(int i = 0; i < count; ++i) {
         XmlNode child = children.item(i);
         String name = child.getNodeName();
         if (name.equalsIgnoreCase("format")) {
            String pointId = child.getAttribute("datapointid");
            if (pointId.length() == 0) {
               XmlChildren formatChildren = child.getChildNodes();
               int formatCount = formatChildren.getLength();

               for(int j = 0; j < formatCount; ++j) {
                  XmlNode formatChild = formatChildren.item(j);
                  String formatName = formatChild.getNodeName();
                  if (formatName.equalsIgnoreCase("linestyle")) {
                     this.applyLine(formatChild, series.model.line, series.getDefaultLineColor());
                  } else if (formatName.equalsIgnoreCase("marker")) {
                     // The series keeps its marker in its legend key: the marker is read into a
                     // format that starts from the key and is then written back to it.
                     ChartSeriesFormat markerFormat = new ChartSeriesFormat(this.chartView);
                     ChartMarkerFormat marker = (ChartMarkerFormat)markerFormat.marker();
                     // The marker takes the legend key's marker settings before the element is
                     // applied, so the attributes that are not given keep their current values.
                     marker.applyKey(series.legend);
                     this.applyMarker(formatChild, marker);
                     marker.readKey(series.legend);
                  } else if (formatName.equalsIgnoreCase("fill")) {
                     this.applyFillFormat(formatChild, series.model, series.getDefaultFillColor());
                  }
               }
            } else {
               DataPoint point = this.findDataPoint(series, this.parseInt(pointId));
               this.applyAttrs(point, child, (short)0);
            }
         } else if (name.equalsIgnoreCase("datalabel")) {
            String pointId = child.getAttribute("datapointid");
            if (pointId.length() == 0) {
               this.applyDataLabel(child, series.axis);
               this.applyFormatChildren(child, series, (DataPoint)null, true);
            } else {
               DataPoint point = this.findDataPoint(series, this.parseInt(pointId));
               this.applyAttrs(point, child, (short)1);
            }
         } else if (name.equalsIgnoreCase("explosion")) {
            this.applyExplosion(child, series);
         } else if (name.equalsIgnoreCase("customsplit")) {
            this.applyDataPointId(child, series);
         } else if (name.equalsIgnoreCase("trendline")) {
            this.applyTrendLine(child, series);
         }
      }

      this.endSeries();
   }

   /**
    * The group is found by type and by y axis index, and an out-of-range index selects axis 0.
    * Each type reads only its own attributes; types 5 and 8 read none.
    */
   private void applySeriesGroup(XmlNode node, short type) {
      SeriesGroup seriesGroup = this.findGroup(node, type);
      switch (type) {
         case 0:
         case 4:
            // Bar gap ratio must lie between -100 and 100, otherwise it is 0.
            seriesGroup.barGapRatio = this.parseAttr(node, "bargapratio", 0, -100, 100);
            this.applyGrid(node, seriesGroup);
            this.applyGroupStacking(node, seriesGroup);
            XmlChildren children = node.getChildNodes();
            int count = children.getLength();

            for(int i = 0; i < count; ++i) {
               XmlNode child = children.item(i);
               if (child.getNodeName().equalsIgnoreCase("serieslines")) {
                  this.applyFormatChildren(child, seriesGroup.documentRef);
               }
            }
            break;
         case 1:
         case 2:
         case 3:
            this.applyGroupStacking(node, seriesGroup);
            // applyUpDown always looks up the type 1 group on the same y axis, including when this
            // group is type 2 or 3.
            this.applyUpDown(node);
            break;
         case 5:
         case 8:
         default:
            break;
         case 6:
            seriesGroup.piesWeighted = this.parseAttr(node, "weighting", false);
            // fixedsize is stored without a range check, and -1 when it is missing.
            seriesGroup.hiddenIndex = this.parseAttr(node, "fixedsize", -1);
            seriesGroup.pieSize = this.parseAttr(node, "maxshrinkpercent", 35, 0, 100);
            this.applyVaryColors(node, seriesGroup);
            this.applyStartAngle(node, seriesGroup);
            break;
         case 7:
            // Doughnut hole must lie between 10 and 90, otherwise it is 50.
            seriesGroup.doughnutPercent = this.parseAttr(node, "doughnuthole", 50, 10, 90);
            this.applyVaryColors(node, seriesGroup);
            this.applyStartAngle(node, seriesGroup);
            break;
         case 9:
            // Bubble size must lie between 0 and 300, otherwise it is 100.
            seriesGroup.bubbleSize = this.parseAttr(node, "bubblesize", 100, 0, 300);
            break;
         case 10:
            // The split rules the drawing uses are the group's settings: kind is the split type,
            // count the position, mean value the value, limit the size of the second plot and scale
            // the gap. They are stored as read (the pie applies them when it is laid out, after the
            // points are read). Any split element turns off the automatic split (stale), even when
            // it gives no attributes.
            SeriesSettings split = seriesGroup.settings;
            split.stale = false;
            split.kind = this.parseSplitType(node.getAttribute("splittype"));
            split.count = this.parseAttr(node, "splitposition", 2, 0, 32000);
            split.meanValue = this.parseAttr(node, "splitvalue", 0.0);
            // Split percent must lie between 0 and 100, otherwise it is 33; size must lie between
            // 5 and 200, otherwise it is 75.
            split.percentage = this.parseAttr(node, "splitpercent", 33, 0, 100);
            split.limit = this.parseAttr(node, "size", 75, 5, 200);
            this.applyVaryColors(node, seriesGroup);
            seriesGroup.split.ofPie = this.parseAttr(node, "barofpie", true);
            split.scale = this.parseAttr(node, "gapwidth", 100, 0, 200);
            XmlChildren splitChildren = node.getChildNodes();
            int splitCount = splitChildren.getLength();

            for(int i = 0; i < splitCount; ++i) {
               XmlNode child = splitChildren.item(i);
               if (child.getNodeName().equalsIgnoreCase("serieslines")) {
                  this.applyFormatChildren(child, seriesGroup.documentRef);
               }
            }
      }

   }

   /**
    * Price elements are read as type 1 series with their lines set to none, and volume is read as
    * a type 0 series. Because both go through applySeries, a chart with both kinds gets view type
    * 5 from setCurrentType.
    */
   private void applyHighLow(XmlNode node) {
      XmlChildren children = node.getChildNodes();
      int count = children.getLength();

      for(int i = 0; i < count; ++i) {
         XmlNode child = children.item(i);
         String name = child.getNodeName();
         if (name.equalsIgnoreCase("high") || name.equalsIgnoreCase("low") || name.equalsIgnoreCase("close") || name.equalsIgnoreCase("open")) {
            SeriesCollection series = this.findSeries(this.parseAttr(child, "seriesid", 0));
            series.model.line.setStyle(LineSettings.STYLE_NONE);
            // No marker on the price lines; setType also ends the automatic marker.
            series.legend.setType((short)0);
            this.applySeries(child, (short)1);
         } else if (name.equalsIgnoreCase("volume")) {
            this.applySeries(child, (short)0);
         }
      }

   }

   /**
    * Applies up/down bar settings to the type 1 group. Table index 0 formats the lower labels, 3
    * the upper labels, and 1 and 2 the upper and lower edges.
    */
   private void applyUpDown(XmlNode node) {
      SeriesGroup seriesGroup = this.findGroup(node, (short)1);
      LabelSettings bars = seriesGroup.labelSettings;
      this.applyGrid(node, seriesGroup);
      XmlChildren children = node.getChildNodes();
      int count = children.getLength();

      for(int i = 0; i < count; ++i) {
         XmlNode child = children.item(i);
         String name = child.getNodeName();
         switch (this.upDownBarNames.find(name)) {
            case 0:
               this.applyStyleFormat(child, bars, false);
               break;
            case 1:
               this.applyFormatChildren(child, bars.upperEdge);
               break;
            case 2:
               this.applyFormatChildren(child, bars.lowerEdge);
               break;
            case 3:
               this.applyStyleFormat(child, bars, true);
         }
      }

   }

   private void applySeriesYAxis(XmlNode node, SeriesCollection series) {
      int requested = this.parseAttr(node, "yaxisindex", 0);
      int axisIndex = this.parseAxisIndex(requested);
      // Index 0, and any index that parseAxisIndex clamps to 0, leaves the series on its current
      // axis.
      if (axisIndex != 0) {
         series.setAxisIndex(axisIndex, false);
      }

   }

   /**
    * The flags are OR-ed into the group, so once any element marks a group stacked or percent, a
    * later false attribute never clears it.
    */
   private void applyGroupStacking(XmlNode node, SeriesGroup seriesGroup) {
      boolean stacked = this.parseAttr(node, "stacked", false);
      boolean percent = this.parseAttr(node, "percent", false);
      seriesGroup.stacked |= stacked;
      seriesGroup.percent |= percent;
   }

   private void applyStartAngle(XmlNode node, SeriesGroup seriesGroup) {
      // Start angle must lie between 0 and 360, otherwise it is 0.
      seriesGroup.startAngle = this.parseAttr(node, "startangle", 0, 0, 360);
   }

   /**
    * Formats the given title from its format child and returns its text as a cell. Blank text
    * nodes are skipped and the last non-blank one wins. With no text at all, the result is null,
    * and callers store that null as the title.
    */
   private CellValue applyDataLabelText(XmlNode node, ChartTitle title) {
      String text = null;
      XmlChildren children = node.getChildNodes();
      int count = children.getLength();

      for(int i = 0; i < count; ++i) {
         XmlNode child = children.item(i);
         String name = child.getNodeName();
         if (child.isElement()) {
            if (name.equalsIgnoreCase("format")) {
               this.applyFormatChildren(child, title.alignment, title, title, ((ChartSeriesFormat2)title).line, (SeriesOptions)null);
            } else if (name.equalsIgnoreCase("bounds")) {
            }
         } else {
            String value = child.getText();
            if (value.trim().length() > 0) {
               text = value;
            }
         }
      }

      return this.makeTextCell(text);
   }

   /**
    * 3D mode is switched on in both the data and the view before the settings are read. Distance,
    * rotation and elevation are taken without range checks. Height ratio goes through
    * ChartMath.toHeightRatio, depth ratio must lie between 20 and 2000 (otherwise 100), and z gap
    * ratio between 0 and 500 (otherwise 100).
    */
   private void applyThreeDView(XmlNode node) {
      this.chartData.set3D(true);
      ThreeDSettings settings = this.chartData.view3D;
      this.chartView.enable3D();
      settings.perspective = this.parseAttr(node, "perspective", false);
      settings.distance = this.parseAttr(node, "distance", 30);
      settings.rotation = this.parseAttr(node, "rotation", 20);
      settings.elevation = this.parseAttr(node, "elevation", 15);
      int heightRatio = this.parseAttr(node, "heightratio", 100);
      settings.heightRatio = ChartMath.toHeightRatio(heightRatio);
      settings.depthRatio = this.parseAttr(node, "depthratio", 100, 20, 2000);
      settings.zGapRatio = this.parseAttr(node, "zgapratio", 100, 0, 500);
      settings.clustered = this.parseAttr(node, "clustered", false);
      settings.autoScaling = this.parseAttr(node, "autoscaling", true);
      XmlChildren children = node.getChildNodes();
      int count = children.getLength();

      for(int i = 0; i < count; ++i) {
         XmlNode child = children.item(i);
         String name = child.getNodeName();
         if (name.equalsIgnoreCase("walls")) {
            this.applyWall(child, this.chartData.walls);
         } else if (name.equalsIgnoreCase("floor")) {
            this.applyWall(child, this.chartData.floor);
         }
      }

   }

   private void applyTrendLine(XmlNode node, SeriesCollection series) {
      TrendLine trendLine = this.findTrendLine(series, this.parseAttr(node, "id", 0));
      String type = node.getAttribute("type");
      // An unknown or missing type name reads as -1.
      trendLine.trendType = this.parseTrendType(type);
      trendLine.period = this.parseAttr(node, "order", 2, 2, 6);
      trendLine.order = this.parseAttr(node, "period", 2, 2, series.getSeriesCount() - 1);
      trendLine.backward = this.parseAttr(node, "forecastforward", 0.0, 0.0, Double.MAX_VALUE);
      trendLine.forward = this.parseAttr(node, "forecastbackward", 0.0);
      String intercept = node.getAttribute("intercept");
      boolean autoIntercept = intercept.length() == 0;
      // An empty intercept attribute marks the intercept automatic with value 0.0. A value that
      // cannot be parsed is stored as a fixed 0.0.
      trendLine.setIntercept(autoIntercept ? 0.0 : this.parseDouble(intercept), autoIntercept, false);
      String name = node.getAttribute("name");
      // An empty name makes the label text automatic.
      trendLine.setLabelText(name, name.length() == 0, false);
      XmlChildren children = node.getChildNodes();
      int count = children.getLength();

      for(int i = 0; i < count; ++i) {
         XmlNode child = children.item(i);
         String childName = child.getNodeName();
         if (childName.equalsIgnoreCase("format")) {
            // Trend line formats apply only line settings to the trend line's state.
            this.applyFormatChildren(child, (CellFormat2)null, (ChartSeriesFormat2)null, (SeriesOptions)null, ((FormattedChartObject)trendLine).state, (SeriesOptions)null);
         }
      }

   }

   /**
    * Reads a number format string. If it parses, the format is registered with the view and its
    * index is stored, and automatic number formatting is turned off. If parsing fails, the current
    * format stays.
    */
   private void applyLabelFontFormat(XmlNode node, SeriesOptions format) {
      String text = this.findTextValue(node);
      if (text != null) {
         Group group = this.getGroup();
         ParseCursor cursor = group.getStringParser(text);
         FormatSections sections = new FormatSections(0, false);

         try {
            if (sections.parse(group, cursor, null, group.getBasicLocaleInfo(1073807362))) {
               format.numberFormat = this.chartView.getFormatIndex(sections.format(group));
               format.autoNumberFormat = false;
            }
         } finally {
            // The parse cursor is borrowed from the group and must be returned even when parsing
            // throws.
            group.release(cursor);
         }
      }

   }

   private void applyVaryColors(XmlNode node, SeriesGroup seriesGroup) {
      // A missing attribute turns varying colors on rather than keeping the current setting.
      seriesGroup.varyColors = this.parseAttr(node, "varycolors", true);
   }

   /**
    * Walls and floor receive only fill and line settings.
    */
   private void applyWall(XmlNode node, ChartSeriesFormat2 area) {
      XmlChildren children = node.getChildNodes();
      int count = children.getLength();

      for(int i = 0; i < count; ++i) {
         XmlNode child = children.item(i);
         if (child.getNodeName().equalsIgnoreCase("format")) {
            this.applyFormatChildren(child, (CellFormat2)null, area, (SeriesOptions)null, area.line, (SeriesOptions)null);
         }
      }

   }

   private void applyGrid(XmlNode node, SeriesGroup seriesGroup) {
      // X gap ratio must lie between 0 and 500, otherwise it is 100.
      seriesGroup.xGapRatio = this.parseAttr(node, "xgapratio", 100, 0, 500);
   }

   /**
    * Appends a new applier at the end of the queue and hands it the point, the element and the
    * kind (0 for format, 1 for data label). For example, three point formats in one series give a
    * queue of size 3, committed in that order by endSeries.
    */
   private void applyAttrs(DataPoint point, XmlNode node, short kind) {
      int count = this.getCount();
      this.beginSeries(count + 1);
      DataPointApplier applier = this.getApplier(count);
      applier.apply(point, node, kind);
   }

   /**
    * Resizes the queue to size. When it grows, only slots that are still empty get a new applier.
    * beginSeries(0) shrinks the queue to nothing.
    */
   private void beginSeries(int size) {
      int count = this.getCount();
      if (count != size) {
         this.seriesList.setSize(size, false);

         for(int i = count; i < size; ++i) {
            if (this.seriesList.get(i) == null) {
               DataPointApplier applier = new DataPointApplier(this);
               this.seriesList.set(i, applier);
            }
         }
      }

   }

   private DataPointApplier getApplier(int index) {
      return (DataPointApplier)this.seriesList.get(index);
   }

   private int getCount() {
      return this.seriesList.getSize();
   }

   /**
    * The yaxisindex attribute is clamped to a valid axis before the group of this type is fetched.
    */
   private SeriesGroup findGroup(XmlNode node, short type) {
      int requested = this.parseAttr(node, "yaxisindex", 0);
      int axisIndex = this.parseAxisIndex(requested);
      return this.chartData.getSeriesGroup(axisIndex, type);
   }

   /**
    * Commits the queued appliers in the order they were added.
    */
   private void endSeries() {
      int count = this.getCount();

      for(int i = 0; i < count; ++i) {
         this.getApplier(i).commit();
      }

   }

   /**
    * The first series type is stored and set on the view. Any later, different type switches the
    * view to type 5, while the stored type stays the first one. For example, series types 2, 2, 4
    * set type 2, then do nothing, then set type 5.
    */
   private void setCurrentType(short type) {
      if (this.currentType != type) {
         if (this.currentType == -1) {
            ChartContext2 view = this.chartView;
            this.currentType = type;
            view.setChartTypeWith(type, false, false);
         } else {
            this.chartView.setChartTypeWith((short)5, false, false);
         }

      }
   }

   /**
    * Reads the whole text, after leading spaces, as a hex number. It returns -1 when parsing fails
    * or characters remain after the number.
    */
   private int parseRotationValue(String text) {
      Group group = this.getGroup();
      ParseCursor cursor = group.getStringParser(text);

      try {
         cursor.skipSpaces();
         if (!cursor.parseHex() || !cursor.atEnd()) {
            return -1;
         }

         return cursor.intValue;
      } finally {
         group.release(cursor);
      }
   }

   /**
    * Empty text or a hex parse failure returns defaultColor; otherwise the color is mapped through
    * the palette.
    */
   private int parseColor(String text, int defaultColor) {
      if (text.length() > 0) {
         int value = this.parseRotationValue(text);
         if (value != -1) {
            defaultColor = this.parseColorIndexAt(value, defaultColor);
         }
      }

      return defaultColor;
   }

   private int parseColorIndex(String text, int defaultColor) {
      // "none" gives -1 so that the marker color can be turned off.
      return text.equalsIgnoreCase("none") ? -1 : this.parseColor(text, defaultColor);
   }

   /**
    * Returns the nearest palette index. In read-only mode an inexact match instead returns the
    * color itself with its top eight bits set, so a color that is missing from the palette is not
    * rounded to a palette entry.
    */
   private int parseColorIndexAt(int color, int defaultColor) {
      int index = this.palette.findNearest(color, 0);
      if (!this.readOnly) {
         return index;
      } else {
         return this.palette.getColor(index) == color ? index : 255 << 24 | color;
      }
   }

   /**
    * Only "true", ignoring case, is true; "1", "yes" and anything else are false.
    */
   private boolean parseBoolean(String text) {
      return text.equalsIgnoreCase("true");
   }

   private boolean parseAttr(XmlNode node, String name, boolean defaultValue) {
      String value = node.getAttribute(name);
      return value.length() == 0 ? defaultValue : this.parseBoolean(value);
   }

   private double parseDouble(String text) {
      Group group = this.getGroup();
      ParseCursor cursor = group.getStringParser(text);

      try {
         cursor.skipSpaces();
         // The locale's decimal separator is used. Failure or trailing text returns 0.0, which
         // cannot be told apart from a real zero.
         if (!cursor.parseNumber(group.getBasicLocaleInfo(1073807362).m_ctDecimalSeparator) || !cursor.atEnd()) {
            return 0.0;
         }

         return cursor.number;
      } finally {
         group.release(cursor);
      }
   }

   private double parseAttr(XmlNode node, String name, double defaultValue) {
      String value = node.getAttribute(name);
      return value.length() == 0 ? defaultValue : this.parseDouble(value);
   }

   /**
    * A value outside min to max is replaced by the default rather than clamped to the nearest
    * bound.
    */
   private double parseAttr(XmlNode node, String name, double defaultValue, double min, double max) {
      double value = this.parseAttr(node, name, defaultValue);
      if (value < min || value > max) {
         value = defaultValue;
      }

      return value;
   }

   /**
    * Failure or trailing text returns 0. Ranged callers with a minimum above 0 therefore turn bad
    * text into their default.
    */
   private int parseInt(String text) {
      Group group = this.getGroup();
      ParseCursor cursor = group.getStringParser(text);

      try {
         cursor.skipSpaces();
         if (!cursor.parseInt() || !cursor.atEnd()) {
            return 0;
         }

         return cursor.intValue;
      } finally {
         group.release(cursor);
      }
   }

   /**
    * For example, with default 1, min 1 and max 31999, "0", "abc" and "40000" all give 1.
    */
   private int parseInt(String text, int defaultValue, int min, int max) {
      int value = this.parseInt(text);
      if (value < min || value > max) {
         value = defaultValue;
      }

      return value;
   }

   private int parseAttr(XmlNode node, String name, int defaultValue) {
      String value = node.getAttribute(name);
      return value.length() == 0 ? defaultValue : this.parseInt(value);
   }

   private int parseAttr(XmlNode node, String name, int defaultValue, int min, int max) {
      int value = this.parseAttr(node, name, defaultValue);
      if (value < min || value > max) {
         value = defaultValue;
      }

      return value;
   }

   /**
    * Ids outside 0 to 254 read as series 0. The result can still be null when the chart data has
    * no such series and the data context is absent or already reports enough sheets.
    */
   private SeriesCollection findSeries(int index) {
      if (index < 0 || index >= 255) {
         index = 0;
      }

      SeriesCollection series = this.chartData.getSeries(index);
      // A chart that holds its own data gets the series the document names: its data source grows
      // to hold it and the series are made again.
      if (series == null && this.chartContext != null && this.chartContext.getSheetCount() <= index) {
         this.chartContext.setSeriesCount(index + 1);
         this.chartData.prepareSeries();
         series = this.chartData.getSeries(index);
      }
      return series;
   }

   /**
    * Ids outside 0 to 254 read as 0 before the series is asked for the trend line.
    */
   private TrendLine findTrendLine(SeriesCollection series, int index) {
      if (index < 0 || index >= 255) {
         index = 0;
      }

      return series.getPointAt(index);
   }

   /**
    * Ids outside 0 to 31999 read as point 0.
    */
   private DataPoint findDataPoint(SeriesCollection series, int index) {
      if (index < 0 || index >= 32000) {
         index = 0;
      }

      return series.getSeriesAt(index);
   }

   /**
    * Indexes outside the chart's current axis count read as 0.
    */
   private int parseAxisIndex(int index) {
      if (index < 0 || index >= this.chartData.getAxisCount()) {
         index = 0;
      }

      return index;
   }

   /**
    * Unlike the other parseAttr forms, this returns the raw text, or the default (which may be
    * null) when the attribute is empty.
    */
   private String parseAttr(XmlNode node, String name, String defaultValue) {
      String value = node.getAttribute(name);
      return value.length() == 0 ? defaultValue : value;
   }

   /**
    * Anything other than "yaxis" or "zaxis", including an empty attribute, selects the x axis.
    */
   private short parseAxisType(String name) {
      if (name.equalsIgnoreCase("yaxis")) {
         return 1;
      } else {
         return (short)(name.equalsIgnoreCase("zaxis") ? 2 : 0);
      }
   }

   /**
    * An unknown name gives 0, the same code as "position".
    */
   private short parseSplitType(String name) {
      if (name.equalsIgnoreCase("position")) {
         return 0;
      } else if (name.equalsIgnoreCase("value")) {
         return 1;
      } else if (name.equalsIgnoreCase("percent")) {
         return 2;
      } else {
         return (short)(name.equalsIgnoreCase("custom") ? 3 : 0);
      }
   }

   /**
    * Table index 0 and unmatched names both give unit code 3.
    */
   private short parseTimeUnit(String name) {
      switch (this.timeUnitNames.find(name)) {
         case 1:
            return 2;
         case 2:
            return 1;
         case 3:
            return 5;
         case 4:
            return 6;
         case 5:
            return 0;
         case 6:
            return 4;
         case 7:
            return 7;
         default:
            return 3;
      }
   }

   /**
    * -1 means no position was recognized, and the caller then keeps the current position.
    */
   private short parsePosition(String name) {
      switch (this.positionNames.find(name)) {
         case 0:
            return 5;
         case 1:
            return 9;
         case 2:
            return 4;
         case 3:
            return 6;
         case 4:
            return 3;
         case 5:
            return 0;
         case 6:
            return 2;
         case 7:
            return 7;
         case 8:
            return 1;
         case 9:
            return 8;
         case 10:
            return 11;
         default:
            return -1;
      }
   }

   /**
    * Splits the text on ';' and ORs together one bit set per recognized token. Bit 16 is added
    * only when the view reports type nine, and the bits from indexes 2 and 4 are dropped when the
    * view hides category labels. For example, tokens at indexes 1 and 5 give 2 | 1 = 3. Empty text
    * gives -1.
    */
   private short parseTextFlags(String text) {
      StringTokenizer tokenizer = new StringTokenizer(text, ";");
      if (!tokenizer.hasMoreTokens()) {
         return -1;
      } else {
         short flags = 0;

         while(tokenizer.hasMoreTokens()) {
            switch (this.dataLabelNames.find(tokenizer.nextToken())) {
               case 0:
                  if (this.chartView.isTypeNine()) {
                     flags = (short)(flags | 16);
                  }
                  break;
               case 1:
                  flags = (short)(flags | 2);
                  break;
               case 2:
                  if (!this.chartView.hidesCategoryLabels()) {
                     flags = (short)(flags | 2 | 8);
                  }
                  break;
               case 3:
               default:
                  break;
               case 4:
                  if (!this.chartView.hidesCategoryLabels()) {
                     flags = (short)(flags | 8);
                  }
                  break;
               case 5:
                  flags = (short)(flags | 1);
                  break;
               case 6:
                  flags = (short)(flags | 4);
            }
         }

         return flags;
      }
   }

   private short parseEmptyValue(String name) {
      if (name.equalsIgnoreCase("none")) {
         return 0;
      } else if (name.equalsIgnoreCase("zero")) {
         return 1;
      } else {
         return (short)(name.equalsIgnoreCase("interpolated") ? 2 : 0);
      }
   }

   /**
    * Table index 0 and unmatched names give 2.
    */
   private short parseRotation(String name) {
      switch (this.alignmentNames.find(name)) {
         case 1:
            return 5;
         case 2:
            return 1;
         case 3:
            return 3;
         default:
            return 2;
      }
   }

   /**
    * Unmatched names keep the legend's current placement.
    */
   private short parseLegendPosition(String name, short defaultPosition) {
      switch (this.legendPositionNames.find(name)) {
         case 0:
            return 0;
         case 1:
            return 9;
         case 2:
            return 6;
         case 3:
            return 1;
         case 4:
            return 4;
         case 5:
            return 3;
         case 6:
            return 2;
         case 7:
            return 8;
         case 8:
            return 5;
         default:
            return defaultPosition;
      }
   }

   /**
    * Unmatched names keep the marker's current shape.
    */
   private short parseMarkerShape(String name, short defaultShape) {
      switch (this.markerStyleNames.find(name)) {
         case 0:
            return 8;
         case 1:
            return 2;
         case 2:
            return 6;
         case 3:
            return 11;
         case 4:
            return 10;
         case 5:
            return 0;
         case 6:
            return 9;
         case 7:
            return 1;
         case 8:
            return 5;
         case 9:
            return 7;
         case 10:
            return 3;
         case 11:
            return 4;
         default:
            return defaultShape;
      }
   }

   /**
    * Table index 2 and unmatched names give 0.
    */
   private short parseOrientation(String name) {
      switch (this.rotationNames.find(name)) {
         case 0:
            return 3;
         case 1:
            return 2;
         case 2:
         default:
            return 0;
         case 3:
            return 1;
      }
   }

   /**
    * Any other value, including an empty one, gives 0.
    */
   private short parseReadingOrder(String name) {
      if (name.equalsIgnoreCase("lefttoright")) {
         return 1;
      } else {
         return (short)(name.equalsIgnoreCase("righttoleft") ? 2 : 0);
      }
   }

   /**
    * Table index 2 and unmatched names give 3.
    */
   private short parseLabelPosition(String name) {
      switch (this.tickLabelPositionNames.find(name)) {
         case 0:
            return 2;
         case 1:
            return 1;
         case 2:
         default:
            return 3;
         case 3:
            return 0;
      }
   }

   /**
    * Looks names up in axisCrossingNames; unmatched names give 2.
    */
   private short parseLineStyleValue(String name) {
      switch (this.axisCrossingNames.find(name)) {
         case 0:
            return 3;
         case 1:
            return 1;
         case 2:
            return 0;
         default:
            return 2;
      }
   }

   /**
    * Table index 1 and unmatched names give -1.
    */
   private short parseTrendType(String name) {
      switch (this.trendLineTypeNames.find(name)) {
         case 0:
            return 1;
         case 1:
         default:
            return -1;
         case 2:
            return 2;
         case 3:
            return 4;
         case 4:
            return 0;
         case 5:
            return 3;
      }
   }

   /**
    * Table index 1 and unmatched names give 1.
    */
   private short parseVerticalAlign(String name) {
      switch (this.verticalAlignNames.find(name)) {
         case 0:
            return 2;
         case 1:
         default:
            return 1;
         case 2:
            return 3;
         case 3:
            return 0;
      }
   }

   /**
    * Only the first non-element child is examined. If it is blank, the result is null even when a
    * later text node has content.
    */
   private String findTextValue(XmlNode node) {
      XmlChildren children = node.getChildNodes();
      int count = children.getLength();

      for(int i = 0; i < count; ++i) {
         XmlNode child = children.item(i);
         if (!child.isElement()) {
            String text = child.getText();
            return text.trim().length() > 0 ? text : null;
         }
      }

      return null;
   }

   /**
    * Null or empty text gives null. Text that cannot be parsed still gives a cell, holding 0.
    */
   private CellValue makeNumberCell(String text) {
      if (text != null && text.length() > 0) {
         CellValue cell = new CellValue();
         cell.setNumber(this.parseDouble(text));
         return cell;
      } else {
         return null;
      }
   }

   /**
    * Null or empty text gives null, so callers can skip setting a name or title.
    */
   private CellValue makeTextCell(String text) {
      if (text != null && text.length() > 0) {
         CellValue cell = new CellValue();
         cell.setStringValue(text);
         return cell;
      } else {
         return null;
      }
   }

   /**
    * The parser is created once and reused by later loads. A new tree is parsed only when none is
    * pending, and the stream is wrapped so that a leading byte order mark is skipped before
    * parsing.
    */
   private void openDocument(InputStream stream) throws F1Exception {
      if (this.parser == null) {
         this.parser = (new XmlParserFactory(false)).createParser();
      }

      if (this.documentBuilder == null) {
         this.documentBuilder = this.parser.parse(new BomSkippingInputStream(stream));
      }

   }

   /**
    * Turns the checked ClassNotFoundException into a NoClassDefFoundError, so the static lookup in
    * the constructors needs no throws clause.
    */
   static Class classForName(String className) {
      try {
         return Class.forName(className);
      } catch (ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }
}
