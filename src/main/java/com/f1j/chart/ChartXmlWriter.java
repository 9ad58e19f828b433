/*
 * Builds an XML document tree that describes a chart model, then passes it through an XML
 * transformer to an output stream. write() creates the transformer and parser once, asks the
 * parser for a fresh document, fills it through writeChart(), transforms it and then drops it.
 * writeChart() goes from the root down through the chart format, legend and title to the plot. The
 * plot in turn writes the 3D view, the series data, the axes and the chart-type groups. The
 * helpers share the inherited documentBuilder and the textBuffer and valueBuffer scratch buffers,
 * so each helper takes its string out of a buffer before the next helper reuses it. Most
 * attributes are written only when they differ from a default, and numeric codes become fixed
 * lowercase names through switch lookups.
 */
package com.f1j.chart;

import com.quavivan.paint.CellFormat2;
import com.quavivan.paint.FontBasis;
import com.quavivan.paint.Palette;
import com.quavivan.paint.TextFont;
import com.quavivan.util.Array;
import com.quavivan.util.CellValue;
import com.quavivan.util.F1Exception;
import com.quavivan.util.FormatBuffer;
import com.quavivan.util.Group;
import com.quavivan.util.TextBuffer;
import com.f1j.xml.XmlTransformerFactory;
import com.f1j.xml.dom.XmlElement;
import com.f1j.xml.dom.XmlNode;
import com.f1j.xml.dom.XmlText;
import com.f1j.xml.xslt.XmlTransformer;

import java.io.InputStream;
import java.io.OutputStream;

public class ChartXmlWriter extends ChartElementBase {
    /**
     * Created on the first write() together with the parser, then reused by later calls.
     */
    private XmlTransformer transformer;

    /**
     * When false, series values, scale values, the series list and title text are left out, while
     * the layout and format elements are still written; set through setWriteData().
     */
    private boolean writeData;

    /**
     * Cached Class object for com.quavivan.util.Array, loaded by classForName() the first time
     * writeValues() builds an Array from a source range.
     */
    static Class arrayClass;

    /**
     * Data writing is on by default; this constructor does not call initialize().
     */
    public ChartXmlWriter() {
        writeData = true;
    }

    /**
     * Same default as the no-argument constructor, plus initialize() with the given host.
     */
    public ChartXmlWriter(ChartHost chartparams) {
        writeData = true;
        initialize(chartparams);
    }

    public void setWriteData(boolean flag) {
        writeData = flag;
    }

    /**
     * Passes a null input stream to the transformer, so no stylesheet stream is supplied.
     */
    public void write(OutputStream outputstream) throws F1Exception {
        write(((InputStream) (null)), outputstream);
    }

    /**
     * Each call builds and transforms its own document; the transformer and parser carry over
     * between calls, but the document does not.
     */
    public void write(InputStream inputstream, OutputStream outputstream) throws F1Exception {
        // Both objects come from one factory, and both are rebuilt if either is missing, so they
        // always come from the same factory.
        if (transformer == null || parser == null) {
            XmlTransformerFactory xmltransformerfactory = new XmlTransformerFactory();
            transformer = xmltransformerfactory.createTransformer();
            parser = xmltransformerfactory.createParser();
        }
        // A new document for every call; writeChart() and all of its helpers append to this field.
        documentBuilder = parser.parse();
        // If the parser yields no document, nothing is written and the output stream is left
        // untouched.
        if (documentBuilder != null) {
            writeChart();
            transformer.transform(documentBuilder, inputstream, outputstream);
            // Clearing the field stops a later helper call from appending to a document that has
            // already been transformed.
            documentBuilder = null;
        }
    }

    /**
     * Writes the root <chart> element. Its children appear in a fixed order: format, legend,
     * title, then plot. The chart's data is scanned and its pending layout done first, so that
     * its series and types are in place before anything is read.
     */
    void writeChart() {
        ChartInfo workbook = chartView.getChartInfo();
        chartView.updateValidity();
        chartView.flushPending();
        XmlElement chart = appendElement("chart", documentBuilder);
        String name = workbook.getName();
        // The name and description attributes are left out when null or empty.
        if (name != null && name.length() > 0) chart.setAttribute2("name",name);

        String description = workbook.getDescription();
        if (description != null && description.length() > 0) chart.setAttribute2("description",description);

        // antialias appears only when true; absence means false.
        if (chartView.antialias) {
            chart.setBooleanAttribute("antialias", chartView.antialias);
        }
        // createFormat() appends the <format> at once, so the chart always has one, even if
        // nothing is written into it.
        XmlElement formatElement = createFormat(chart);
        SeriesOptions seriesFormat = chartView.seriesOptions;
        // Fill and line style are skipped when the series options report empty; the font is still
        // considered, and writeFont() decides for itself whether to write anything.
        if (!seriesFormat.isEmpty(true)) {
            writeFill(formatElement, ((ChartSeriesFormat2) seriesFormat).fill);
            writeLineStyle(formatElement, ((ChartSeriesFormat2) seriesFormat).line);
        }
        writeFont(formatElement, seriesFormat);
        writeLegend(chart);
        writeTitle(chart, chartView.chartTitles);
        writePlot(chart);
    }

    /**
     * Always writes all three attributes; codes the lookups do not know become their defaults
     * (left, center and context).
     */
    private void writeAlignment(XmlNode xmlnode, CellFormat2 alignmentformat) {
        XmlElement alignment = appendElement("alignment", xmlnode);
        alignment.setAttribute2("horiz", alignmentName(alignmentformat.getLineStyle()));
        alignment.setAttribute2("vert", verticalAlignmentName(alignmentformat.getHorizontalAlign()));
        alignment.setAttribute2("readingorder", readingOrderName(alignmentformat.getBorderMode()));
    }

    /**
     * Axis group 0 is always written, but it gets its full options (visibility, format, ticks,
     * grid, title) only when the chart has axes. Each further axis series is then written with
     * full options. For example, with hasAxes() true and getAxisCount() returning 2, three <axis>
     * elements are produced.
     */
    private void writeAxes(XmlNode xmlnode) {
        boolean flag = chartData.hasAxes();
        writeAxis(xmlnode, chartData.getAxisGroup(0), flag);
        if (flag) {
            int i = chartData.getAxisCount();
            for (int j = 0; j < i; j++) {
                writeAxis(xmlnode, chartData.getAxisSeries(j), true);
            }

        }
    }

    /**
     * flag selects full output. Without it, only the type, the index and the scale with its values
     * are written; with it, the visibility, format, cross point, ticks, grid lines and title are
     * added. The scale type picks the scale element: 0 gives a category scale, 1 a value scale,
     * and 2 a category scale with a nested <time> element.
     */
    private void writeAxis(XmlNode xmlnode, ChartSeries chartseries, boolean flag) {
        AxisScale axisscale = chartseries.typeSpec;
        SeriesOptions seriesoptions = chartseries.labelSet;
        short dim = axisscale.getScaleType();
        short kind = chartseries.getKind();
        int i = chartseries.getPointCount();
        XmlElement axis = appendElement("axis", xmlnode);
        axis.setAttribute2("type", axisName(kind));
        // The index attribute takes getPointCount() of the series as it stands.
        axis.setIntAttribute("index", i);
        if (flag) {
            if(!chartseries.isPresent()) axis.setBooleanAttribute("visible", false);
            // Kind 1 is named "yaxis" by axisName(). The cast requires that such a series be a
            // SimpleSeriesGroup, or a ClassCastException follows.
            if (kind == 1) {
                SimpleSeriesGroup simpleseriesgroup = (SimpleSeriesGroup) chartseries;
                // adjacentvisible is written only when false, and lengthratio only when it differs
                // from 1.
                if (!simpleseriesgroup.adjacentVisible) {
                    axis.setBooleanAttribute("adjacentvisible", simpleseriesgroup.adjacentVisible);
                }
                if (simpleseriesgroup.lengthRatio != 1) {
                    axis.setIntAttribute("lengthratio", simpleseriesgroup.lengthRatio);
                }
            }
            // Built detached and attached later by attachElement(), so an axis whose format gets
            // no children carries no empty <format>.
            XmlElement axisFormat = createFormatElement();
            if (!chartseries.isDisplayed()) {
                writeLineStyle(axisFormat, ((FormattedChartObject) chartseries).state);
            }
            writeFont(axisFormat, seriesoptions);
            writeValueFormat(axisFormat, seriesoptions);
            if (!seriesoptions.hasCustomLayout()) {
                writeAlignment(axisFormat, seriesoptions.alignment);
            }
            if (!seriesoptions.alignment.isEmpty()) {
                writeOrientation(axisFormat, seriesoptions.alignment);
            }
            attachElement(axis, axisFormat);
        }
        // Scale codes other than 0, 1 and 2 write no scale element, and no values.
        switch (dim) {
            case 0:
                writeCategoryScale(axis, chartseries.getTypeYt(), flag);
                break;

            case 1:
                writeValueScale(axis, chartseries.getTypeYq());
                break;

            case 2: {
                DateScale timescale = chartseries.getDateScale();
                // The time scale reuses the category scale element so that <time> nests inside it;
                // the values are written before the time settings.
                XmlElement categoryscale = writeCategoryScale(axis, timescale, flag);
                if (flag) {
                    writeTimeScale(categoryscale, timescale);
                }
                break;
            }

            default:
                break;
        }
        // Output order is the cross point, then the first tick with its grid lines, then the
        // second tick with its grid lines, and then the title. Grid lines are written only for
        // value scales.
        if (flag) {
            writeCrossAxis(axis, axisscale);
            writeTick(axis, chartseries.majorTick);
            if (dim == 1) {
                writeGridLines(axis, chartseries.primaryOptions);
            }
            writeTick(axis, chartseries.minorTick);
            if (dim == 1) {
                writeGridLines(axis, chartseries.secondaryOptions);
            }
            writeTitle(axis, chartseries.title);
        }
    }

    /**
     * Writes nothing while the cross point is the default. min and max appear only when true,
     * between always appears, and an explicit cross value becomes the element's text when
     * automatic crossing is off.
     */
    private void writeCrossAxis(XmlNode xmlnode, AxisScale axisscale) {
        if (!axisscale.isDefaultCross()) {
            XmlElement cross = appendElement("cross", xmlnode);
            if (axisscale.crossesAtMin) {
                cross.setBooleanAttribute("min", axisscale.crossesAtMin);
            }
            if (axisscale.crossesAtMax) {
                cross.setBooleanAttribute("max", axisscale.crossesAtMax);
            }
            cross.setBooleanAttribute("between", axisscale.isBetween());
            if (!axisscale.autoCross) {
                createNumber(axisscale.crossValue, cross);
            }
        }
    }

    /**
     * Returns the element so that a time scale can nest inside it. The values are written even
     * when flag is false, subject only to writeData.
     */
    private XmlElement writeCategoryScale(XmlNode xmlnode, CategoryScale stepscale, boolean flag) {
        XmlElement categoryscale = appendElement("categoryscale", xmlnode);
        if (flag) {
            // The defaults that are left implicit: a tick frequency of 1, an automatic label
            // frequency, and not reversed.
            if (stepscale.tickFrequency != 1) {
                categoryscale.setIntAttribute("tickfrequency", stepscale.tickFrequency);
            }
            if (!stepscale.autoLabelFrequency) {
                categoryscale.setIntAttribute("labelfrequency", stepscale.labelFrequency);
            }
            if (stepscale.reversed) {
                categoryscale.setBooleanAttribute("reversed", stepscale.reversed);
            }
        }
        writeValues(categoryscale, stepscale.ownerAxis);
        return categoryscale;
    }

    /**
     * Only settings that are not automatic are written. Each unit is written as a name plus its
     * interval, and the pair appears together.
     */
    private void writeTimeScale(XmlNode xmlnode, DateScale timescale) {
        XmlElement time = appendElement("time", xmlnode);
        if (!timescale.autoMin) {
            time.setDoubleAttribute("min", timescale.min);
        }
        if (!timescale.autoMax) {
            time.setDoubleAttribute("max", timescale.max);
        }
        if (!timescale.autoBaseUnit) {
            time.setAttribute2("baseunit", timeUnitName(timescale.baseUnit));
            time.setIntAttribute("baseunitinterval", timescale.baseUnitInterval);
        }
        if (!timescale.autoMajorUnit) {
            time.setAttribute2("majorunit", timeUnitName(timescale.majorUnit));
            time.setIntAttribute("majorunitinterval", timescale.majorUnitInterval);
        }
    }

    /**
     * The logarithmic and reversed flags appear only when true. The four bounds appear only when
     * not automatic.
     */
    private void writeValueScale(XmlNode xmlnode, ValueScale valuescale) {
        XmlElement valuescale1 = appendElement("valuescale", xmlnode);
        if (valuescale.logarithmic) {
            valuescale1.setBooleanAttribute("logarithmic", valuescale.logarithmic);
        }
        if (((AxisScale) valuescale).reversed) {
            valuescale1.setBooleanAttribute("reversed", ((AxisScale) valuescale).reversed);
        }
        // Any F1Exception from a getter stops the remaining bounds but not the element or its
        // values. For example, if getMaximum() throws, a min already written stays, while max,
        // major and minor are left out.
        try {
            if (!valuescale.autoMin) {
                valuescale1.setDoubleAttribute("min", valuescale.getMinimumValue());
            }
            if (!valuescale.autoMax) {
                valuescale1.setDoubleAttribute("max", valuescale.getMaximum());
            }
            if (!valuescale.autoMajor) {
                valuescale1.setDoubleAttribute("major", valuescale.getMajorUnit());
            }
            if (!valuescale.autoMinor) {
                valuescale1.setDoubleAttribute("minor", valuescale.getMinorUnit());
            }
        } catch (F1Exception f1exception) {
            ;// Error ignored
        }
        writeValues(valuescale1, ((AxisScale) valuescale).ownerAxis);
    }


    /**
     * Values come from the chart context when the series has a source range, and from the series'
     * own scale array otherwise. The array holds row arrays of CellValue. Each non-empty cell
     * (type not 0) becomes a <value> whose index is its position inside its row. Two rows can
     * therefore repeat the same indices.
     */
    private void writeValues(XmlNode xmlnode,ChartSeries chartseries) {
        if (writeData) {
            Array array;
            if (chartseries.hasSourceRange()) {
                // The Array element class is resolved once and then cached in arrayClass.
                array = chartContext.getValues(chartseries.getKind(), chartseries.getPointCount(), new Array(arrayClass == null ? arrayClass = classForName("com.quavivan.util.Array") : arrayClass));
            } else {
                array = chartseries.scale;
            }
            int i = array.getSize();
            for (int j = 0; j < i; j++) {
                Array array1 = (Array)array.get(j);
                int k = array1.getSize();
                for (int l = 0; l < k; l++) {
                    CellValue cellvalue = (CellValue)array1.get(l);
                    if (cellvalue != null && cellvalue.getType() != 0) {
                        XmlElement value = appendElement("value", xmlnode);
                        value.setIntAttribute("index", l);
                        // Hint 2 means text needs no type attribute, so number cells get
                        // type="number" and text cells get none.
                        writeValue(cellvalue, value, (short)2);
                    }
                }
            }

        }
    }

    /**
     * Suppressed ticks produce no element. Style and label position always appear, with unknown
     * codes mapped to "none".
     */
    private void writeTick(XmlNode xmlnode, Tick tick) {
        if (!tick.isSuppressed()) {
            XmlElement element = appendElement("tick", xmlnode);
            element.setAttribute2("type", tick.isMajorTick() ? "major" : "minor");
            element.setAttribute2("style", tickStyleName(tick.getStyle()));
            element.setAttribute2("labelposition", tickLabelPositionName(tick.getLabelPosition()));
        }
    }

    /**
     * Returns without adding anything when the grid lines are not present, because
     * writeNamedElement() then yields null.
     */
    private void writeGridLines(XmlNode xmlnode, GridLines gridlines) {
        XmlElement grid = writeNamedElement(xmlnode, gridlines, "grid");
        if (grid != null) {
            grid.setAttribute2("type", gridlines.isMajor() ? "major" : "minor");
        }
    }

    /**
     * Unlike the chart and axis formats, this <format> is always appended. The fill takes its
     * shadow flag from the line settings, followed by the line, font, value format, alignment and
     * orientation.
     */
    private void writeTextFormat(XmlNode xmlnode, SeriesOptions seriesoptions) {
        XmlElement format = createFormat(xmlnode);
        writeFill(format,((ChartSeriesFormat2) (seriesoptions)).fill,((ChartSeriesFormat2) (seriesoptions)).line.hasShadow());
        writeLineStyle(format,((ChartSeriesFormat2) (seriesoptions)).line);
        writeFont(format, seriesoptions);
        writeValueFormat(format, seriesoptions);
        writeAlignment(format, seriesoptions.alignment);
        writeOrientation(format, seriesoptions.alignment);
    }

    /**
     * A point without its own format writes nothing. For automatic colours, the fill uses the
     * point's start index as the background and 9 as the foreground. The point's own getIndex()
     * gives the datapointid.
     */
    private void writeDataPoint(XmlNode xmlnode, DataPoint datapoint) {
        if (datapoint.hasOwnFormat()) {
            XmlElement format = createFormat(xmlnode);
            format.setIntAttribute("datapointid", datapoint.getIndex());
            writeFillWithShadow(format,datapoint.getFormatState().fill, false, datapoint.getStartIndex(),9);
            writeLineStyle(format,datapoint.getFormatState().line);
        }
    }

    /**
     * For each position j up to countVisibleSeries(), writes a <datapoint id=j> holding its value
     * slots. The collection's chart index selects the row in the chart context. Slots whose cell
     * is missing or empty are left out, so a datapoint may have no children.
     */
    private void writeSeriesData(XmlNode xmlnode, SeriesCollection seriescollection) {
        getGroup();
        int sc = seriescollection.getChartIndex();
        int i = seriescollection.countVisibleSeries();
        for (int j = 0; j < i; j++) {
            XmlElement datapoint = appendElement("datapoint", xmlnode);
            datapoint.setIntAttribute("id", j);
            // A point has three value slots (y value, x value, bubble size); writeSizeValue skips
            // the empty ones.
            int k = 3;
            for (int l = 0; l < k; l++) {
                writeSizeValue(datapoint, sc, j, l);
            }

        }
    }

    /**
     * Groups the parent types. Types 0, 2, 3, 4 and 9 get a plain point format. Types 1 and 8 get
     * the point format in 3D, or otherwise line style plus marker. Types 6, 7 and 10 get an
     * explosion, the point format and, for type 10, a custom split. A data label may follow for
     * any type. Ids come from the loop position j, except in writeDataPoint() and customsplit,
     * which use the point's getIndex().
     */
    private void writeDataPoints(XmlNode xmlnode, SeriesCollection seriescollection) {
        int i = seriescollection.getSeriesCount();
        short parentType = seriescollection.getParentType();
        DataLabels dataLabels = seriescollection.axis;
        for (int j = 0; j < i; j++) {
            DataPoint datapoint = seriescollection.getSeriesAt(j);
            switch (parentType) {
                case 0:
                case 2:
                case 3:
                case 4:
                case 9:
                    writeDataPoint(xmlnode, datapoint);
                    break;

                case 1:
                case 8:
                    XmlElement format;
                    // The 3D case (isValid()) uses the fill-based point format. The 2D case writes
                    // line and marker only when the point has its own format or an override.
                    if (isValid()) {
                        writeDataPoint(xmlnode, datapoint);
                    } else if (datapoint.hasOwnFormat() || datapoint.hasFormatOverride()) {
                        format = createFormat(xmlnode);
                        format.setIntAttribute("datapointid", j);
                        // lineStyleOf() swaps an automatic line for the validator's default
                        // pattern, so the exported colour and dash are concrete values.
                        writeLineStyle(format,lineStyleOf(datapoint));
                        writeMarker(format,datapoint.getMarkerKey(), seriescollection.getChartIndex());
                    }
                    break;

                case 6:
                case 7:
                case 10:
                    // The explosion amount is written as the element's text, and only for exploded
                    // points.
                    if (datapoint.isExploded()) {
                        XmlElement explosion = appendElement("explosion", xmlnode);
                        explosion.setIntAttribute("datapointid", j);
                        createNumber(datapoint.getExplosion(), explosion);
                    }
                    writeDataPoint(xmlnode, datapoint);
                    // The parent's split kind 3 is the one dataLabelType() names "custom". Only
                    // selected points are listed as custom split members.
                    if (parentType == 10 && seriescollection.getParent().settings.getKind() == 3 && datapoint.selected) {
                        XmlElement splitElement = appendElement("customsplit", xmlnode);
                        splitElement.setIntAttribute("datapointid", datapoint.getIndex());
                    }
                    break;

                default:
                    break;
            }

            DataLabels formatState = datapoint.axis;
            // A label element appears when the point has a label or label content. Its text format
            // is written only when it has a label.
            if (formatState.hasLabel() || formatState.hasLabelContent()) {
                XmlElement labelElement = appendElement("datalabel", xmlnode);
                DataLabelFormatState datalabelformatstate = formatState.getLabelText();
                labelElement.setIntAttribute("datapointid", j);
                labelElement.setAttribute2("position", labelPlacementName(datalabelformatstate.position));
                labelElement.setAttribute2("type", dataLabelContent(datalabelformatstate.type));
                // separator is left out when null. An explicit text child is written only when the
                // label state is not empty.
                if (datalabelformatstate.separator != null) {
                    labelElement.setAttribute2("separator", datalabelformatstate.separator);
                }
                if (!datalabelformatstate.isEmpty()) {
                    createText(datalabelformatstate.getNode(),labelElement);
                }
                if (formatState.hasLabel()) {
                    SeriesOptions seriesoptions4 = formatState.getTextFormat();
                    writeTextFormat(labelElement, seriesoptions4);
                }
            }
        }
    }

    /**
     * Fill without a shadow and with the default automatic colours of writeFill(xmlnode,
     * fillformat, flag).
     */
    private XmlElement writeFill(XmlNode xmlnode, FillFormat fillformat) {
        return writeFill(xmlnode, fillformat, false);
    }

    /**
     * With an automatic colour the pattern falls back to palette index 1 for the background and 0
     * for the foreground.
     */
    private XmlElement writeFill(XmlNode xmlnode, FillFormat fillformat, boolean flag) {
        return writeFillWithShadow(xmlnode, fillformat, flag, 1, 0);
    }

    /**
     * bg and fg are palette indices used only when the fill's colour is automatic. The shadow
     * attribute appears only when flag is true.
     */
    private XmlElement writeFillWithShadow(XmlNode xmlnode, FillFormat fillformat, boolean flag, int bg, int fg) {
        XmlElement fill = appendElement("fill", xmlnode);
        writePattern(fill, fillformat, bg, fg);
        if (flag) {
            fill.setBooleanAttribute("shadow", flag);
        }
        return fill;
    }

    /**
     * The pattern name is either "none" or "solid". For automatic colours the caller's indices are
     * used. Both colours are always written as six hex digits through formatValueString().
     */
    private void writePattern(XmlNode xmlnode, FillFormat fillformat, int bg, int fg) {
        XmlElement pattern = appendElement("pattern", xmlnode);
        String patternName = fillformat.isNone() ?"none":"solid";
        int bgcolor = fillformat.isAutoColor() ? bg : fillformat.getBgColor();
        int fgcolor = fillformat.isAutoColor() ? fg : fillformat.getFgColor();
        pattern.setAttribute2("name", patternName);
        pattern.setAttribute2("bg", formatValueString(bgcolor));
        pattern.setAttribute2("fg", formatValueString(fgcolor));
    }

    /**
     * Writes nothing when the options have no font of their own and inherit one. Otherwise the
     * face, size and colour always appear. Each style flag appears only when set, and a
     * <fontbasis> child with width and height appears only when the font has a basis.
     */
    private void writeFont(XmlNode xmlnode, SeriesOptions seriesoptions) {
        seriesoptions.getFontColor();
        if (!seriesoptions.hasOwnFont() && seriesoptions.isFontInherited()) return;
        TextFont textfont = seriesoptions.getFont();
        XmlElement font = appendElement("font", xmlnode);
        font.setAttribute2("face", textfont.name);
        font.setIntAttribute("size", textfont.size);
        font.setAttribute2("color", formatValueString(seriesoptions.getFontColor()));
        if (!seriesoptions.hasMinSize()) {
            font.setIntAttribute("minsize", seriesoptions.minSize);
        }
        if (textfont.bold) {
            font.setBooleanAttribute("bold", textfont.bold);
        }
        if (textfont.italic) {
            font.setBooleanAttribute("italic", textfont.italic);
        }
        if (textfont.outline) {
            font.setBooleanAttribute("outline", textfont.outline);
        }
        if (textfont.shadow) {
            font.setBooleanAttribute("shadow", textfont.shadow);
        }
        if (textfont.strikeout) {
            font.setBooleanAttribute("strikeout", textfont.strikeout);
        }
        if (textfont.underline) {
            font.setBooleanAttribute("underline", textfont.underline);
        }
        if (textfont.hasBasis()) {
            FontBasis basis = textfont.getBasis();
            XmlElement fontbasis = appendElement("fontbasis", font);
            fontbasis.setIntAttribute("width", basis.width);
            fontbasis.setIntAttribute("height", basis.height);
        }
    }

    /**
     * A hidden legend writes nothing. The placement is omitted when the legend is placed by hand.
     * The format is built detached and attached only if it gets children, and the legend items
     * follow it.
     */
    private void writeLegend(XmlNode xmlnode) {
        XAxisModel legend = chartView.xAxis;
        if (legend.isVisible()) {
            XmlElement legendElement = appendElement("legend", xmlnode);
            if (!legend.hasCustomPlacement()) {
                legendElement.setAttribute2("placement", legendPlacementName(legend.getPlacement()));
            }
            XmlElement formatElement = createFormatElement();
            if (!legend.isEmpty(false)) {
                writeFill(formatElement,((ChartSeriesFormat2) (legend)).fill,((ChartSeriesFormat2) (legend)).line.hasShadow());
                writeLineStyle(formatElement,((ChartSeriesFormat2) (legend)).line);
            }
            writeFont(formatElement,legend);
            attachElement(legendElement,formatElement);

            writeLegendItems(legendElement,legend);
        }
    }

    /**
     * A hidden renderer writes nothing, and an id of -1 means that attribute is left out. An
     * invisible item gets visible="false" and no format. A visible one gets a <format> that stays
     * empty if writeFont() finds nothing to write.
     */
    private void writeLegendItem(XmlNode xmlnode, TrendLineRenderer trendlinerenderer, int i, int j, int k) {
        if (!trendlinerenderer.isHidden()) {
            XmlElement element = appendElement("legenditem",xmlnode);
            element.setIntAttribute("seriesid", i);
            if (j != -1) {
                element.setIntAttribute("trendlineid", j);
            }
            if (k != -1) {
                element.setIntAttribute("datapointid", k);
            }
            if (!trendlinerenderer.visible) {
                element.setBooleanAttribute("visible", false);
            } else {
                writeFont(createFormat(element), trendlinerenderer.getTextFormat());
            }
        }
    }

    /**
     * Mode 1 lists one item per visible series of the range series. Each item has that
     * collection's chart index as its seriesid and its position as its datapointid. Mode 0 lists,
     * for each series, an item for the series itself and one for each trendline, with the
     * trendline's position as its trendlineid. Other modes write no items.
     */
    private void writeLegendItems(XmlNode xmlnode, XAxisModel legend) {
        int mode = legend.getLegendMode();

        switch (mode) {
            case 1:
                SeriesCollection setcollection = chartData.getRangeSeries();
                int points = setcollection.getChartIndex();
                int visibleSeries = setcollection.countVisibleSeries();

                for (int s = 0; s < visibleSeries; s++) {
                    writeLegendItem(xmlnode,setcollection.getSeriesAt(s).legendKey, points, -1, s);
                }
                break;

            case 0:
                int seriesCount = chartData.getSeriesCount();

                for (int i = 0; i < seriesCount; i++) {
                    SeriesCollection seriescollection = chartData.getSeries(i);
                    writeLegendItem(xmlnode,seriescollection.labels, i, -1, -1);
                    int pointCount = seriescollection.getPointCount();

                    for (int j = 0; j < pointCount; j++) {
                        writeLegendItem(xmlnode,seriescollection.getPointAt(j).renderer, i, j, -1);
                    }
                }

        }
    }

    /**
     * Returns null and writes nothing when the object is not present. When present, the element is
     * returned so callers can add attributes, and a line-style format is added only when the
     * object is not empty.
     */
    private XmlElement writeNamedElement(XmlNode xmlnode, FormattedChartObject fcobject, String name) {
        if (fcobject.isPresent()) {
            XmlElement neelement = appendElement(name, xmlnode);
            if (!fcobject.isEmpty()) {
                writeLineStyle(createFormat(neelement),fcobject.state);
            }
            return neelement;
        } else {
            return null;
        }
    }

    /**
     * Colour, dash style and weight are always written, even for default settings.
     */
    private void writeLineStyle(XmlNode xmlnode, LineSettings linestyle) {
        XmlElement format = appendElement("linestyle", xmlnode);
        format.setAttribute2("color", formatValueString(linestyle.getColor()));
        format.setAttribute2("style", dashStyleName(linestyle.getStyle()));
        format.setIntAttribute("weight", linestyle.getWeight());
    }

    /**
     * Codes 6, 7, 8 and 3 and STYLE_NONE have names; every other code, including unknown ones,
     * becomes "solid".
     */
    private String dashStyleName(int i) {
        String lineStyle;
        switch (i) {
            case 6:
                lineStyle = "dash";
                break;

            case 7:
                lineStyle = "dashdot";
                break;

            case 8:
                lineStyle = "dashdotdot";
                break;

            case 3:
                lineStyle = "dot";
                break;

            case LineSettings.STYLE_NONE:
                lineStyle = "none";
                break;
            default: lineStyle = "solid";
        }
        return lineStyle;
    }

    /**
     * When the key is valid, the colours, pattern and size come from the validator defaults for
     * series index i. Otherwise the key's own fields supply them: sheet for the fill, row for the
     * border, type for the style and column for the size. Both colours are exported as hex through
     * the palette.
     */
    private void writeMarker(XmlNode xmlnode, ChartKey chartkey, int i) {
        XmlElement marker = appendElement("marker", xmlnode);
        int fillcolor;
        int bordercolor;
        short patterncode;
        int percent;
        if (chartkey.valid) {
            fillcolor = ChartValidator.getFillColorIndex(i);
            bordercolor = ChartValidator.getBorderColorIndex(i);
            patterncode = ChartValidator.getPatternCode(i);
            percent = ChartValidator.getDefaultPercent();
        } else {
            fillcolor = chartkey.sheet;
            bordercolor = chartkey.row;
            patterncode = chartkey.type;
            percent = chartkey.column;
        }
        marker.setIntAttribute("size", percent);
        marker.setAttribute2("style", markerStyleName(patterncode));
        marker.setAttribute2("bg", formatValueString(fillcolor));
        marker.setAttribute2("fg", formatValueString(bordercolor));
    }

    /**
     * Codes 1 to 11 have names; any other code becomes "none".
     */
    private String markerStyleName(short markerNum) {
        String markerStyle;

        switch (markerNum) {
            case 2:
                markerStyle = "diamond";
                break;

            case 6:
                markerStyle = "dowjonesclose";
                break;

            case 11:
                markerStyle = "dowjonesopen";
                break;

            case 9:
                markerStyle = "plus";
                break;

            case 1:
                markerStyle = "square";
                break;

            case 5:
                markerStyle = "star";
                break;

            case 7:
                markerStyle = "stddeviation";
                break;

            case 3:
                markerStyle = "triangle";
                break;

            case 10:
                markerStyle = "downtriangle";
                break;

            case 4:
                markerStyle = "x";
                break;

            case 8:
                markerStyle = "circle";
                break;

            default:
                markerStyle = "none";
                break;
        }
        return markerStyle;
    }

    /**
     * flag selects the upper labels (used for "upbars") or the lower labels (used for "downbars").
     * The element is written whenever the bars are visible. Its format is added only when that
     * side is not empty, using the side's start and end indices as automatic colours.
     */
    private void writeStockBars(XmlNode xmlnode, LabelSettings labelsettings, String s, boolean flag) {
        if (labelsettings.visible) {
            XmlElement element = appendElement(s, xmlnode);
            LabelSide docklabels = flag ? labelsettings.upperLabels : labelsettings.lowerLabels;
            if (!docklabels.isEmpty(false)) {
                XmlElement format = createFormat(element);
                writeFillWithShadow(format, ((ChartSeriesFormat2) docklabels).fill, false, docklabels.getStartIndex(),docklabels.getEndIndex());
                writeLineStyle(format, docklabels.line);
            }
        }
    }

    /**
     * Orientation code 4 means a custom angle, written as the rotation number in the element text
     * with no type attribute. Any other code is written as a type name.
     */
    private void writeOrientation(XmlNode xmlnode, CellFormat2 alignmentformat) {
        XmlElement orientation = appendElement("orientation",xmlnode);
        int i = alignmentformat.getOrientation();
        if (i == 4) {
            createNumber(alignmentformat.getRotation(), orientation);
        } else {
            orientation.setAttribute2("type", textDirectionName(i));
        }
    }

    /**
     * The fixed child order is the threed view, the plot format, the series data, the data label
     * lines, the axes and then the chart-type groups. emptyvalue is left out for the default code
     * 0.
     */
    private void writePlot(XmlNode xmlnode) {
        XmlElement plotElement = appendElement("plot", xmlnode);
        if (chartData.emptyValue != 0) {
            plotElement.setAttribute2("emptyvalue",blankCellMode(chartData.emptyValue));
        }

        // yaxiscount is written only for charts with axes whose count is not 1.
        if (chartData.hasAxes()) {
            int i = chartData.getAxisCount();
            if (i != 1) {
                plotElement.setIntAttribute("yaxiscount", i);
            }
        }
        writeView3D(plotElement);
        ChartSeriesFormat2 plotformat = chartData.plotFormat;
        // The plot format is appended only when the plot's fill and line are not empty.
        if (!plotformat.isEmpty(true)) {
            XmlElement formatElement = createFormat(plotElement);
            writeFill(formatElement, plotformat.fill, plotformat.line.hasShadow());
            writeLineStyle(formatElement, plotformat.line);
        }
        writeSeriesList(plotElement);
        // The datalabellines element is attempted only when the chart view reports data label
        // lines, and writeNamedElement() may still skip it.
        if (chartView.hasDataLabelLines()) {
            writeNamedElement(plotElement, chartData.dataLabelLines, "datalabellines");
        }
        writeAxes(plotElement);
        writeChartTypes(plotElement);
    }

    /**
     * Each series gets id j. Its name comes from the formatted range cell and is left out when
     * that cell is null. This whole list is skipped when writeData is false.
     */
    private void writeSeriesList(XmlNode xmlnode) {
        if (writeData) {
            int i = chartData.getSeriesCount();
            for (int j = 0; j < i; j++) {
                XmlElement series = appendElement("series", xmlnode);
                SeriesCollection seriescollection = chartData.getSeries(j);
                series.setIntAttribute("id", j);
                String s = formatValue(chartContext.getRange(j));
                if (s != null) {
                    series.setAttribute2("name", s);
                }
                writeSeriesData((XmlNode) series, seriescollection);
            }

        }
    }

    /**
     * Series-level label, written only when the series has labels. The text format is left out
     * when the options report the series as formatted.
     */
    private void writeDataLabel(XmlNode xmlnode, SeriesCollection seriescollection) {
        DataLabels labels = seriescollection.axis;
        if (labels.hasSeriesLabels()) {
            XmlElement datalabel = appendElement("datalabel", xmlnode);
            SeriesOptions seriesoptions = labels.getTextFormat();
            DataLabelFormatState labelState = labels.getLabelText();
            datalabel.setAttribute2("position", labelPlacementName(labelState.position));
            datalabel.setAttribute2("type", dataLabelContent(labelState.type));
            if (labelState.separator != null) {
                datalabel.setAttribute2("separator", labelState.separator);
            }
            if (!seriesoptions.isSeriesFormatted()) {
                writeTextFormat(datalabel, seriesoptions);
            }
        }
    }

    /**
     * Series that report a legend get no format here. Otherwise the fill uses getSeriesCountFor()
     * as the automatic background and 9 as the foreground, followed by the line style.
     */
    private void writeSeriesFill(XmlElement xmlelement, SeriesCollection seriescollection) {
        if (!seriescollection.hasLegend()) {
            XmlElement element = createFormat(xmlelement);
            writeFillWithShadow(element, seriescollection.model.fill, false, seriescollection.getSeriesCountFor(), 9);
            writeLineStyle(element, seriescollection.model.line);
        }
    }

    /**
     * Every high-low group, and every group with drop lines, gets a <stockoptions>. A combined
     * <stock> element is used only when the groups also form a stock chart. Otherwise each group
     * is written as its chart type followed by its series.
     */
    private void writeChartTypes(XmlNode xmlnode) {
        // Collects the series groups once and uses them in both passes below.
        Array array = chartData.getSeriesGroups(false);
        boolean candlestick = false;
        int i = array.getSize();
        for (int j = 0; j < i; j++) {
            SeriesGroup chartgroup = (SeriesGroup) array.get(j);
            // The first pass writes stock options for each qualifying group regardless of which
            // branch follows.
            if (chartgroup.isHighLowType() || chartgroup.getDropLines().isVisible()) {
                candlestick = true;
                writeStockOptions(xmlnode, chartgroup);
            }
        }

        // Series are named by how many the group holds: 2 gives high and low, 3 gives high, low
        // and close, and 4 gives open, high, low and close. A volume group exports only its first
        // series. Groups with any other count write nothing inside <stock>.
        if (candlestick && isStockChart(array)) {
            XmlElement stockelement = appendElement("stock", xmlnode);
            for (int l = 0; l < i; l++) {
                SeriesGroup chartgroup1 = (SeriesGroup) array.get(l);
                if (chartgroup1.isVolume()) {
                    writeSeriesBase(stockelement, chartgroup1.getSeries(0), "volume");
                } else {
                    switch (chartgroup1.getRawCount()) {
                        case 2: // '\002'
                            writeSeriesBase(stockelement, chartgroup1.getSeries(0), "high");
                            writeSeriesBase(stockelement, chartgroup1.getSeries(1), "low");
                            break;

                        case 4: // '\004'
                            writeSeriesBase(stockelement, chartgroup1.getSeries(0), "open");
                            writeSeriesBase(stockelement, chartgroup1.getSeries(1), "high");
                            writeSeriesBase(stockelement, chartgroup1.getSeries(2), "low");
                            writeSeriesBase(stockelement, chartgroup1.getSeries(3), "close");
                            break;

                        case 3: // '\003'
                            writeSeriesBase(stockelement, chartgroup1.getSeries(0), "high");
                            writeSeriesBase(stockelement, chartgroup1.getSeries(1), "low");
                            writeSeriesBase(stockelement, chartgroup1.getSeries(2), "close");
                            break;
                    }
                }
            }

        } else {
            // Non-stock path: each group's chart type element is followed by its series, in group
            // order.
            for (int i1 = 0; i1 < i; i1++) {
                SeriesGroup chartgroup2 = (SeriesGroup) array.get(i1);
                writeChartType(xmlnode, chartgroup2);
                int j1 = chartgroup2.getRawCount();
                for (int k1 = 0; k1 < j1; k1++) {
                    writeSeriesOptions(xmlnode, chartgroup2.getSeries(k1));
                }

            }

        }
    }

    /**
     * yaxisindex comes from getSeriesCount() and is left out when 0. The defaults left implicit:
     * bar gap ratio 0, x gap ratio 100, pie fixed size -1, pie shrink 35, start angle 0, bubble
     * size 100, doughnut hole 50. Type 8 adds nothing beyond yaxisindex.
     */
    private void writeChartType(XmlNode xmlnode, SeriesGroup chartgroup) {
        XmlElement charttypeElement = appendElement(chartTypeName(chartgroup), xmlnode);
        int i = chartgroup.getSeriesCount();
        if (i != 0) {
            charttypeElement.setIntAttribute("yaxisindex", i);
        }
        switch (chartgroup.getGroupType()) {
            case 0: // '\0'
            case 4: // '\004'
                if (chartgroup.barGapRatio != 0) {
                    charttypeElement.setIntAttribute("bargapratio", chartgroup.barGapRatio);
                }
                writeGapRatio(charttypeElement, chartgroup);
                writeStackOptions(charttypeElement, chartgroup);
                // The serieslines element is attempted only when the group needs a legend refresh,
                // and only for group types 0 and 4.
                if (chartgroup.needsLegendRefresh()) {
                    writeNamedElement(charttypeElement, chartgroup.documentRef, "serieslines");
                }
                break;

            case 1: // '\001'
            case 2: // '\002'
            case 3: // '\003'
                writeStackOptions(charttypeElement, chartgroup);
                break;

            case 6: // '\006'
                if (chartgroup.piesWeighted) {
                    charttypeElement.setBooleanAttribute("weighting", chartgroup.piesWeighted);
                }
                if (chartgroup.hiddenIndex != -1) {
                    charttypeElement.setIntAttribute("fixedsize", chartgroup.hiddenIndex);
                }
                if (chartgroup.pieSize != 35) {
                    charttypeElement.setIntAttribute("maxshrinkpercent", chartgroup.pieSize);
                }
                writeStartAngle(charttypeElement, chartgroup);
                writeVaryColors(charttypeElement, chartgroup);
                break;

            case 9: // '\t'
                if (chartgroup.bubbleSize != 100) {
                    charttypeElement.setIntAttribute("bubblesize", chartgroup.bubbleSize);
                }
                break;

            case 7: // '\007'
                if (chartgroup.doughnutPercent != 50) {
                    charttypeElement.setIntAttribute("doughnuthole", chartgroup.doughnutPercent);
                }
                writeStartAngle(charttypeElement, chartgroup);
                writeVaryColors(charttypeElement, chartgroup);
                break;

            case 10:
                // Split kinds 1 and 2 add a value (default 0.0) or a percent (default 33) to their
                // split type. Kind 3 writes only the split type. Any other kind writes
                // splitposition when it is not 2. The size default is 75 and the gapwidth default
                // is 100. barofpie is written only when false.
                SeriesSettings split = chartgroup.settings;
                switch (split.getKind()) {
                    case 1: // '\001'
                        charttypeElement.setAttribute2("splittype", dataLabelType(split.getKind()));
                        if (split.getMeanValue() != 0.0D) {
                            charttypeElement.setDoubleAttribute("splitvalue", split.getMeanValue());
                        }
                        break;

                    case 2: // '\002'
                        charttypeElement.setAttribute2("splittype", dataLabelType(split.getKind()));
                        if (split.getPercentage() != 33) {
                            charttypeElement.setIntAttribute("splitpercent", split.getPercentage());
                        }
                        break;

                    case 3: // '\003'
                        charttypeElement.setAttribute2("splittype", dataLabelType(split.getKind()));
                        break;

                    default:
                        if (split.getCount() != 2) {
                            charttypeElement.setIntAttribute("splitposition", split.getCount());
                        }
                        break;
                }
                if (split.getLimit() != 75) {
                    charttypeElement.setIntAttribute("size", split.getLimit());
                }
                writeVaryColors(charttypeElement, chartgroup);
                if (!chartgroup.split.ofPie) {
                    charttypeElement.setBooleanAttribute("barofpie", chartgroup.split.ofPie);
                }
                if (split.getScale() != 100) {
                    charttypeElement.setIntAttribute("gapwidth", split.getScale());
                }
                writeNamedElement(charttypeElement, chartgroup.documentRef, "serieslines");
                break;

            case 8: // '\b'
                break;
        }
    }

    /**
     * The header carries seriesid and yaxisindex. The type-specific formatting follows, and then
     * the series data label, trendlines and data points, always in that order. The element name
     * comes from the series' parent type.
     */
    private void writeSeriesOptions(XmlNode xmlnode, SeriesCollection seriescollection) {
        XmlElement seriesoption = writeSeriesHeader(xmlnode, seriescollection, seriesTypeName(seriescollection));

        switch (seriescollection.getParentType()) {
            case 0: // '\0'
            case 4: // '\004'
                if (seriescollection.barsAsLine) {
                    seriesoption.setBooleanAttribute("showbarsasline", seriescollection.barsAsLine);
                }
                // topratio and numsides apply only to 3D charts, and only when they differ from
                // the defaults checked by isAngle100() and isPosition4().
                if (isValid()) {
                    if (!seriescollection.isAngle100()) {
                        seriesoption.setIntAttribute("topratio", seriescollection.angle);
                    }
                    if (!seriescollection.isPosition4()) {
                        seriesoption.setIntAttribute("numsides", seriescollection.position);
                    }
                }
                writeSeriesFill(seriesoption, seriescollection);
                break;

            case 1: // '\001'
            case 8: // '\b'
                if (isValid()) {
                    writeSeriesFill(seriesoption, seriescollection);
                } else {
                    // In 2D, line style and marker are written unless the series has both a legend
                    // and markers.
                    if (!seriescollection.hasLegend() || !seriescollection.hasMarkers()) {
                        XmlElement format = createFormat(seriesoption);
                        writeLineStyle(format, lineStyleOf(seriescollection));
                        writeMarker(format, seriescollection.legend, seriescollection.getChartIndex());
                    }
                }
                break;

            case 2: // '\002'
            case 3: // '\003'
            case 9: // '\t'
                writeSeriesFill(seriesoption, seriescollection);
                break;

            case 6: // '\006'
            case 7: // '\007'
            case 10: // '\n'
                // The explosion amount comes from the chart-wide chartData.explosion value and is
                // skipped when isFirstIndex() holds.
                if (!seriescollection.isFirstIndex()) {
                    XmlElement explosionxml = appendElement("explosion", seriesoption);
                    createNumber(chartData.explosion, explosionxml);
                }
                writeSeriesFill(seriesoption, seriescollection);
                break;

            case 5: // '\005'
                break;
        }
        writeDataLabel(seriesoption, seriescollection);
        writeTrendlines(seriesoption, seriescollection);
        writeDataPoints(seriesoption, seriescollection);
    }

    /**
     * Writes one series inside a <stock> element under the given role name. Parent type 1 gets a
     * marker when it has none of its own, and type 0 gets a fill. The label, trendlines and points
     * follow in the same order as in writeSeriesOptions().
     */
    private void writeSeriesBase(XmlNode xmlnode, SeriesCollection chartseries, String name) {
        XmlElement seriesoption = writeSeriesHeader(xmlnode, chartseries, name);
        switch (chartseries.getParentType()) {
            case 1: // '\001'
                if (!chartseries.hasMarkers()) {
                    XmlElement format = createFormat(seriesoption);
                    writeMarker(format, chartseries.legend, chartseries.getChartIndex());
                }
                break;

            case 0: // '\0'
                writeSeriesFill(seriesoption, chartseries);
                break;

            default:
                break;
        }
        writeDataLabel(seriesoption, chartseries);
        writeTrendlines(seriesoption, chartseries);
        writeDataPoints(seriesoption, chartseries);
    }

    /**
     * The children appear in a fixed order: down bars, drop lines, high-low lines and then up
     * bars. Each one is skipped on its own when not visible or not present.
     */
    private void writeStockOptions(XmlNode xmlnode, SeriesGroup chartgroup) {
        LabelSettings labelsettings = chartgroup.labelSettings;
        XmlElement stockOptions = appendElement("stockoptions", xmlnode);
        int i = chartgroup.getSeriesCount();
        if (i != 0) {
            stockOptions.setIntAttribute("yaxisindex", i);
        }
        writeGapRatio(stockOptions, chartgroup);
        writeStockBars(stockOptions, labelsettings, "downbars", false);
        writeNamedElement(stockOptions, labelsettings.upperEdge, "droplines");
        writeNamedElement(stockOptions, labelsettings.lowerEdge, "highlowlines");
        writeStockBars(stockOptions, labelsettings, "upbars", true);
    }

    /**
     * Each flag appears only when true.
     */
    private void writeStackOptions(XmlElement charttypeelement, SeriesGroup chartgroup) {
        if (chartgroup.stacked) {
            charttypeelement.setBooleanAttribute("stacked", chartgroup.stacked);
        }
        if (chartgroup.percent) {
            charttypeelement.setBooleanAttribute("percent", chartgroup.percent);
        }
    }

    /**
     * startangle is left out for the default of 0.
     */
    private void writeStartAngle(XmlElement xmlelement, SeriesGroup chartgroup) {
        if (chartgroup.startAngle != 0) {
            xmlelement.setIntAttribute("startangle", chartgroup.startAngle);
        }
    }

    /**
     * A title without text writes nothing. The text is written only with writeData on. For the
     * chart title it comes from the title cell, and any other title is cast to SeriesTitle and
     * read from the cell located by its parent axis's kind and point count. Orientation is written
     * only when the title is not auto-sized.
     */
    private void writeTitle(XmlNode xmlnode, ChartTitle charttitle) {
        if (charttitle.hasText()) {
            XmlElement titleElement = appendElement("title", xmlnode);
            if (writeData) {
                CellValue cellvalue;
                if (charttitle == chartView.chartTitles) {
                    cellvalue = chartContext.getTitleCell();
                } else {
                    ChartSeries chartseries = ((SeriesTitle) (charttitle)).parentAxis;
                    cellvalue = chartContext.getCell(chartseries.getKind(), chartseries.getPointCount());
                }
                // A null title cell makes formatValue() return null, which is passed on to
                // createText().
                createText(formatValue(cellvalue), titleElement);
            }
            XmlElement formatElement = createFormatElement();
            if (!charttitle.isEmpty(true)) {
                writeFill(formatElement,((ChartSeriesFormat2) (charttitle)).fill,((ChartSeriesFormat2) (charttitle)).line.hasShadow());
                writeLineStyle(formatElement,((ChartSeriesFormat2) (charttitle)).line);
            }
            writeFont(formatElement, charttitle);
            if (!charttitle.hasCustomLayout()) {
                writeAlignment(formatElement, charttitle.alignment);
            }
            if (!charttitle.isAutoSize()) {
                writeOrientation(formatElement, charttitle.alignment);
            }
            attachElement(titleElement,formatElement);
        }
    }

    /**
     * The 3D view is written only when isValid() holds (a 3-D chart). The defaults left implicit
     * are 20 for rotation, 15 for elevation, 30 for distance and 100 for the ratios.
     */
    private void writeView3D(XmlNode xmlnode) {
        if (isValid()) {
            ThreeDSettings view3d = chartData.view3D;
            XmlElement view3dElement = appendElement("threed", xmlnode);
            if (view3d.rotation != 20) {
                view3dElement.setIntAttribute("rotation", view3d.rotation);
            }
            if (view3d.elevation != 15) {
                view3dElement.setIntAttribute("elevation", view3d.elevation);
            }
            if (view3d.distance != 30) {
                view3dElement.setIntAttribute("distance", view3d.distance);
            }
            if (view3d.heightRatio != 100) {
                view3dElement.setIntAttribute("heightratio", view3d.heightRatio);
            }
            if (view3d.depthRatio != 100) {
                view3dElement.setIntAttribute("depthratio", view3d.depthRatio);
            }
            if (view3d.zGapRatio != 100) {
                view3dElement.setIntAttribute("zgapratio", view3d.zGapRatio);
            }
            if (view3d.perspective) {
                view3dElement.setBooleanAttribute("perspective", view3d.perspective);
            }
            if (view3d.clustered) {
                view3dElement.setBooleanAttribute("clustered", view3d.clustered);
            }
            // autoscaling appears only when it is off, and perspective and clustered only when on.
            if (!view3d.autoScaling) {
                view3dElement.setBooleanAttribute("autoscaling", view3d.autoScaling);
            }
            ChartSeriesFormat2 walls = chartData.walls;
            // Walls and floor are written only when not empty. The floor uses its start and end
            // indices as automatic colours, and the walls use writeFill()'s fixed indices.
            if (!walls.isEmpty(false)) {
                XmlElement wallsElement = appendElement("walls",view3dElement);
                XmlElement formateElement = createFormat(wallsElement);
                writeFill(formateElement, walls.fill);
                writeLineStyle(formateElement, walls.line);
            }
            FloorFormat floorformat = chartData.floor;
            if (!floorformat.isEmpty(false)) {
                XmlElement floorElement = appendElement("floor", view3dElement);
                XmlElement formatElemant = createFormat(floorElement);
                writeFillWithShadow(formatElemant, ((ChartSeriesFormat2) floorformat).fill, false, floorformat.getStartIndex(), floorformat.getEndIndex());
                writeLineStyle(formatElemant, floorformat.line);
            }
        }
    }

    /**
     * Trendlines are written only when the parent group reports isLegendRefreshable(). Each entry
     * from getPointAt() becomes a <trendline> with its position as id and its type name.
     */
    private void writeTrendlines(XmlNode xmlnode, SeriesCollection seriescollection) {
        if (seriescollection.getParent().isLegendRefreshable()) {
            int i = seriescollection.getPointCount();
            for (int j = 0; j < i; j++) {
                XmlElement trendLineElement = appendElement("trendline", xmlnode);
                TrendLine trendline = seriescollection.getPointAt(j);
                trendLineElement.setAttribute2("type", trendlineTypeName(trendline.getTrendType()));
                trendLineElement.setIntAttribute("id", j);
                // Each remaining attribute appears only when it differs from its default:
                // intercept when set, the two integer settings when not 2, name when not
                // automatic, and each forecast when non-zero. The line format is added when not
                // fully formatted.
                if (!trendline.isInterceptUnset()) {
                    trendLineElement.setDoubleAttribute("intercept", trendline.intercept);
                }
                if (trendline.period != 2) {
                    trendLineElement.setIntAttribute("order", trendline.period);
                }
                if (trendline.order != 2) {
                    trendLineElement.setIntAttribute("period", trendline.order);
                }
                if (!trendline.isAutoText()) {
                    trendLineElement.setAttribute2("name", trendline.getLabelText());
                }
                if (trendline.backward != 0.0D) {
                    trendLineElement.setDoubleAttribute("forecastforward", trendline.backward);
                }
                if (trendline.forward != 0.0D) {
                    trendLineElement.setDoubleAttribute("forecastbackward", trendline.forward);
                }
                if (!trendline.isFullyFormatted()) {
                    writeLineStyle(createFormat(trendLineElement), ((FormattedChartObject) trendline).state);
                }
            }

        }
    }

    /**
     * Linked options write nothing. Otherwise the number format is rendered into textBuffer using
     * locale information fetched with a fixed code and becomes the element's text.
     */
    private void writeValueFormat(XmlNode xmlnode, SeriesOptions seriesoptions) {
        if (!seriesoptions.linked) {
            XmlElement valueFormatElement = appendElement("valueformat", xmlnode);
            Group group = getGroup();
            seriesoptions.format.writeTo(group, group.getBasicLocaleInfo(1073807362), textBuffer);
            createText(textBuffer.toString(), valueFormatElement);
        }
    }

    /**
     * varycolors appears only when true.
     */
    private void writeVaryColors(XmlElement xmlelement, SeriesGroup chartgroup) {
        if (chartgroup.varyColors) {
            xmlelement.setBooleanAttribute("varycolors", chartgroup.varyColors);
        }
    }

    /**
     * xgapratio is left out for the default of 100.
     */
    private void writeGapRatio(XmlElement charttypeelement, SeriesGroup chartgroup) {
        if (chartgroup.xGapRatio != 100) {
            charttypeelement.setIntAttribute("xgapratio", chartgroup.xGapRatio);
        }
    }

    /**
     * Writes one colour channel as exactly two hex digits. The buffer holds '0' followed by the
     * hex digits, and only two characters are copied, skipping the leading zero when there are
     * three. For example, 5 gives "05" (length 2, start 0) and 80 gives "050" (length 3, start 1),
     * so "50" is copied.
     */
    private void formatNumber(int i, FormatBuffer formatbuffer) {
        valueBuffer.setChar('0');
        valueBuffer.appendHex(i);
        int j = 0;
        if (((TextBuffer) valueBuffer).length > 2) {
            j = 1;
        }
        formatbuffer.appendChars(((TextBuffer) valueBuffer).chars, j, 2);
    }

    /**
     * The number is formatted into the shared textBuffer through the group and formatter, and the
     * result is appended as a text node. The buffer is overwritten by the next formatting call.
     */
    private XmlText createNumber(double d, XmlNode xmlnode) {
        getGroup().init(d, textBuffer, getFormatter());
        XmlText number = documentBuilder.createTextNode(textBuffer.toString());
        xmlnode.appendChild(number);
        return number;
    }

    private XmlText createText(String s, XmlNode xmlnode) {
        XmlText text = documentBuilder.createTextNode(s);
        xmlnode.appendChild(text);
        return text;
    }

    private void writeValue(CellValue cellvalue, XmlElement xmlelement, short s) {
        // s is a type hint: 1 marks numbers as needing no type attribute and 2 marks text. A null
        // cell falls back to the hint's type. Every type other than 1 is written as formatted
        // text.
        int i = cellvalue == null ? s : cellvalue.getType();
        switch (i) {
            case 1:
                if (s != 1) {
                    xmlelement.setAttribute2("type", "number");
                }
                createNumber(cellvalue.number, xmlelement);
                break;

            default:
                if (s != 2) {
                    xmlelement.setAttribute2("type", "text");
                }
                cellvalue.formatTo((TextBuffer) textBuffer, getGroup());
                createText(textBuffer.toString(), xmlelement);
                break;
        }
    }

    /**
     * k selects the slot: 0 is the y value, 1 the x value and 2 the size value. A missing or empty
     * cell writes nothing, and a present one is written through createNumber() from its number
     * field.
     */
    private void writeSizeValue(XmlNode xmlnode, int i, int j, int k) {
        String type;
        switch (k) {
            case 0: // '\0'
                type = "yvalue";
                break;

            case 1: // '\001'
                type = "xvalue";
                break;

            case 2: // '\002'
                type = "sizevalue";
                break;

            default:
                type = null;
                break;
        }
        CellValue cellvalue = chartContext.getValueCell(i, j, k);
        if (cellvalue != null && cellvalue.getType() != 0) {
            XmlElement sizevalue = appendElement(type, xmlnode);
            createNumber(cellvalue.number, sizevalue);
        }
    }

    /**
     * Creates a node in the current document without attaching it.
     */
    private XmlElement createElement(String s) {
        return documentBuilder.createElement(s);
    }

    /**
     * Creates the named element and appends it to the parent, returning it so callers can add
     * attributes and children.
     */
    private XmlElement appendElement(String name, XmlNode xmlnode) {
        XmlElement element = createElement(name);
        xmlnode.appendChild(element);
        return element;
    }

    /**
     * Detached <format>, meant to be added later through attachElement() once its children are
     * known.
     */
    private XmlElement createFormatElement() {
        return createElement("format");
    }

    /**
     * Attached <format>, which stays in the document even if it gets no children.
     */
    private XmlElement createFormat(XmlNode xmlnode) {
        return appendElement("format", xmlnode);
    }

    /**
     * seriesid is the collection's chart index. yaxisindex is left out for the primary axis 0.
     */
    private XmlElement writeSeriesHeader(XmlNode xmlnode, SeriesCollection setcollection, String s) {
        XmlElement element = appendElement(s, xmlnode);
        element.setIntAttribute("seriesid", setcollection.getChartIndex());
        int axiscount = setcollection.getAxisIndex();
        if (axiscount != 0) {
            element.setIntAttribute("yaxisindex", axiscount);
        }
        return element;
    }

    /**
     * Attributes alone do not count: the element is added only if it has at least one child node.
     */
    private void attachElement(XmlNode xmlnode, XmlElement xmlelement) {
        if (xmlelement.getFirstChild() != null) {
            xmlnode.appendChild(xmlelement);
        }
    }

    /**
     * Looks up the palette colour for index i and writes its red, green and blue as two hex digits
     * each. For example, red 16, green 0 and blue 80 give "100050". It clears textBuffer first, so
     * the buffer must not hold a pending string.
     */
    private String formatValueString(int i) {
        int j = palette.getColor(i);
        textBuffer.clear();
        formatNumber(Palette.getRed(j), textBuffer);
        formatNumber(Palette.getGreen(j), textBuffer);
        formatNumber(Palette.getBlue(j), textBuffer);
        return textBuffer.toString();
    }

    /**
     * An automatic line is replaced by the validator's pattern for the point's pattern count, so
     * the export never shows "auto".
     */
    private LineSettings lineStyleOf(DataPoint datapoint) {
        LineSettings linestyle = datapoint.getFormatState().line;
        if (linestyle.isAuto()) {
            linestyle = ChartValidator.createPattern(datapoint.getPatternCount());
        }
        return linestyle;
    }

    /**
     * Same as the point variant, but keyed by the collection's chart index.
     */
    private LineSettings lineStyleOf(SeriesCollection seriescollection) {
        LineSettings linestyle = seriescollection.model.line;
        if (linestyle.isAuto()) {
            linestyle = ChartValidator.createPattern(seriescollection.getChartIndex());
        }
        return linestyle;
    }

    /**
     * Returns null for a null cell. Otherwise the text is taken from textBuffer, which the next
     * formatting call will overwrite.
     */
    private String formatValue(CellValue cellvalue) {
        if (cellvalue != null) {
            cellvalue.formatTo(textBuffer, getGroup());
            return textBuffer.toString();
        } else {
            return null;
        }
    }

    /**
     * Kind 1 becomes "yaxis" and kind 2 "zaxis". Kind 0 and any unknown kind become "xaxis".
     */
    private String axisName(short s) {
        String name;
        switch (s) {

            case 1:
                name = "yaxis";
                break;

            case 2:
                name = "zaxis";
                break;

            default:
                name = "xaxis";
                break;
        }
        return name;
    }

    /**
     * Used for split types. Kind 0 and any unknown kind become "position".
     */
    private String dataLabelType(short s) {
        String name;
        switch (s) {

            case 0:
                name = "position";
                break;

            case 1:
                name = "value";
                break;

            case 2:
                name = "percent";
                break;

            case 3:
                name = "custom";
                break;
            default:
                name = "position";
        }
        return name;
    }

    /**
     * Codes 0 to 7 except 3 have names. Code 3 and any unknown code become "days".
     */
    private String timeUnitName(short s) {
        String units;
        switch (s) {

            case 2:
                units = "hours";
                break;

            case 1:
                units = "minutes";
                break;

            case 5:
                units = "months";
                break;

            case 6:
                units = "quarters";
                break;

            case 0:
                units = "seconds";
                break;

            case 4:
                units = "weeks";
                break;

            case 7:
                units = "years";
                break;
            default:
                units = "days";
        }
        return units;
    }

    /**
     * Any code not listed, including 0 and 10, becomes "default".
     */
    private String labelPlacementName(short s) {
        String placement;
        switch (s) {

            case 5:
                placement = "above";
                break;

            case 9:
                placement = "auto";
                break;

            case 4:
                placement = "axis";
                break;

            case 6:
                placement = "below";
                break;

            case 3:
                placement = "center";
                break;

            case 2:
                placement = "inside";
                break;

            case 7:
                placement = "left";
                break;

            case 1:
                placement = "outside";
                break;

            case 8:
                placement = "right";
                break;

            case 11:
                placement = "stacked";
                break;

            default:
                placement = "default";
        }
        return placement;
    }

    /**
     * Treats s as bit flags and joins the names of the set bits with ';' in the order seriesname,
     * category, value, percent, bubblesize. For example, s = 6 gives "category;value", and s = 0
     * leaves the string empty, which turns into "none".
     */
    private String dataLabelContent(short s) {
        String content;
        content = "";
        if ((s & 1) != 0) {
            content = content + "seriesname";
        }
        if ((s & 2) != 0) {
            if (content.length() > 1) {
                content = content + ';';
            }
            content = content + "category";
        }
        if ((s & 4) != 0) {
            if (content.length() > 1) {
                content = content + ';';
            }
            content = content + "value";
        }
        if ((s & 8) != 0) {
            if (content.length() > 1) {
                content = content + ';';
            }
            content = content + "percent";
        }
        if ((s & 0x10) != 0) {
            if (content.length() > 1) {
                content = content + ';';
            }
            content = content + "bubblesize";
        }
        if (content.length() <= 1) {
            content = "none";
        }
        return content;
    }

    /**
     * Code 1 becomes "zero" and code 2 "interpolated". Code 0 and any other code become "none".
     */
    private String blankCellMode(short s) {
        String cellmode;
        switch (s) {

            case 1:
                cellmode = "zero";
                break;

            case 2:
                cellmode = "interpolated";
                break;
            default:
                cellmode = "none";
        }
        return cellmode;
    }

    /**
     * Codes 2, 3 and 5 have names; every other code becomes "left".
     */
    private String alignmentName(int i) {
        String alignment;
        switch (i) {
            case 2:
                alignment = "center";
                break;

            case 3:
                alignment = "right";
                break;

            case 5:
                alignment = "justify";
                break;

            default:
                alignment = "left";
                break;
        }
        return alignment;
    }

    /**
     * Codes 3 and 7 and any unknown code become "right".
     */
    private String legendPlacementName(short s) {
        String placement;
        switch (s) {

            case 0:
                placement = "bottom";
                break;

            case 1:
                placement = "corner";
                break;

            case 2:
                placement = "top";
                break;

            case 4:
                placement = "left";
                break;

            case 5:
                placement = "topright";
                break;

            case 6:
                placement = "bottomright";
                break;

            case 8:
                placement = "topleft";
                break;

            case 9:
                placement = "bottomleft";
                break;

            default:
                placement = "right";
                break;
        }
        return placement;
    }

    /**
     * Code 4 never reaches here, because writeOrientation() writes it as a rotation. Code 0 and
     * unknown codes become "none".
     */
    private String textDirectionName(int i) {
        String direction;
        switch (i) {
            case 1:
                direction = "toptobottom";
                break;

            case 2:
                direction = "counterclockwise";
                break;

            case 3:
                direction = "clockwise";
                break;

            default:
                direction = "none";
        }
        return direction;
    }

    /**
     * Group type 5 and unknown types yield null.
     */
    private String chartTypeName(SeriesGroup chartgroup) {
        String name;
        switch (chartgroup.getGroupType()) {
            case 0: // '\0'
                name = "columnoptions";
                break;

            case 4: // '\004'
                name = "baroptions";
                break;

            case 1: // '\001'
                name = "lineoptions";
                break;

            case 6: // '\006'
                name = "pieoptions";
                break;

            case 7: // '\007'
                name = "doughnutoptions";
                break;

            case 2: // '\002'
                name = "areaoptions";
                break;

            case 9: // '\t'
                name = "bubbleoptions";
                break;

            case 10: // '\n'
                name = "boppopoptions";
                break;

            case 8: // '\b'
                name = "scatteroptions";
                break;

            case 3: // '\003'
                name = "stepoptions";
                break;

            case 5: // '\005'
            default:
                name = null;
                break;
        }
        return name;
    }

    /**
     * Codes 1 and 2 are explicit directions; any other code becomes "context".
     */
    private String readingOrderName(int i) {
        String readingorder;
        switch (i) {

            case 1:
                readingorder = "lefttoright";
                break;

            case 2:
                readingorder = "righttoleft";
                break;

            default:
                readingorder = "context";
                break;
        }
        return readingorder;
    }

    /**
     * Uses the same type codes as chartTypeName() without the "options" suffix. Type 5 and unknown
     * types yield null.
     */
    private String seriesTypeName(SeriesCollection seriescollection) {
        String name;
        switch (seriescollection.getParentType()) {
            case 0: // '\0'
                name = "column";
                break;

            case 4: // '\004'
                name = "bar";
                break;

            case 1: // '\001'
                name = "line";
                break;

            case 6: // '\006'
                name = "pie";
                break;

            case 7: // '\007'
                name = "doughnut";
                break;

            case 2: // '\002'
                name = "area";
                break;

            case 9: // '\t'
                name = "bubble";
                break;

            case 10: // '\n'
                name = "boppop";
                break;

            case 8: // '\b'
                name = "scatter";
                break;

            case 3: // '\003'
                name = "step";
                break;

            case 5: // '\005'
            default:
                name = null;
                break;
        }
        return name;
    }

    /**
     * Code 0 and any unknown code become "none".
     */
    private String tickStyleName(short s) {
        String style;
        switch (s) {
            case 2:
                style = "outside";
                break;

            case 1:
                style = "inside";
                break;

            case 3:
                style = "cross";
                break;

            default:
                style = "none";
                break;
        }
        return style;
    }

    /**
     * Code 0 and any unknown code become "none".
     */
    private String tickLabelPositionName(short s) {
        String position;
        switch (s) {

            case 3:
                position = "nexttoaxis";
                break;

            case 2:
                position = "high";
                break;

            case 1:
                position = "low";
                break;

            default:
                position = "none";
                break;
        }
        return position;
    }

    /**
     * Code 5 and any unknown code become "linear".
     */
    private String trendlineTypeName(short s) {
        String type;
        switch (s) {
            case 1:
                type = "exponential";
                break;

            case 2:
                type = "logarithmic";
                break;

            case 4:
                type = "movingaverage";
                break;

            case 0:
                type = "polynomial";
                break;

            case 3:
                type = "power";
                break;

            default:
                type = "linear";
        }
        return type;
    }

    /**
     * Code 1 and any unknown code become "center".
     */
    private String verticalAlignmentName(int i) {
        String alignment;
        switch (i) {
            case 0:
                alignment = "top";
                break;

            case 2:
                alignment = "bottom";
                break;

            case 3:
                alignment = "justify";
                break;

            default:
                alignment = "center";
                break;
        }
        return alignment;
    }

    /**
     * A single group counts as a stock chart when it is a price series. Two groups count when one
     * is a volume group and the other a price series, in either order. Any other number of groups,
     * including none, does not.
     */
    private boolean isStockChart(Array array) {
        int i = array.getSize();
        boolean stock = false;
        switch (i) {
            case 2: // '\002'
                SeriesGroup chartgroup = (SeriesGroup) array.get(0);
                SeriesGroup chartgroup2 = (SeriesGroup) array.get(1);
                if (chartgroup.isVolume() && chartgroup2.isPriceSeries() || chartgroup2.isVolume() && chartgroup.isPriceSeries()) {
                    stock = true;
                    break;
                }
                break;

            case 1: // '\001'
                stock = ((SeriesGroup) array.get(0)).isPriceSeries();
                break;
        }
        return stock;
    }

    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError that keeps the message,
     * so callers need no try block.
     */
    static Class classForName(String s) {
        Class class1;
        try {
            class1 = Class.forName(s);
        } catch (ClassNotFoundException classnotfoundexception) {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
        return class1;
    }

}
