/*
 * Holds a chart's model (series options, titles, the two axis models, a format holder and the plot
 * rectangle). It serves both as the host that the drawing and view code call into and as the chart
 * document when no owning document is attached. Most accessors forward to the attached document
 * when there is one, and otherwise fall back to state kept here: formats, the data store, settings
 * and print settings. Mutators such as setChartFlags, setChartTypeWith and applyFormat set
 * needsRefresh or pendingLayout and then call markChanged, which hands flag bits to the listeners
 * through one reused ChartEvent. updateValidity rescans the book only after needsRefresh was set
 * and caches a state of 0, 1 or 2, and most "Refreshed" accessors run it first. Shape edits are
 * kept in 0..4000 of the plot's size and mapped to drawing coordinates and back through the plot
 * rectangle.
 */
package com.f1j.chart;

import com.quavivan.drawing.DrawObject;
import com.quavivan.drawing.Drawing;
import com.quavivan.drawing.ShapeAnchor;
import com.quavivan.drawing.ChartDrawing;
import com.quavivan.drawing.DrawingGroup;
import com.quavivan.drawing.ShapeFormat;
import com.quavivan.drawing.DrawingAction;
import com.quavivan.drawing.DrawAction;
import com.quavivan.drawing.Edit;
import com.quavivan.drawing.ShapeStyle;
import com.quavivan.drawing.ShapeList;
import com.quavivan.drawing.TextBody;
import com.quavivan.drawing.ChartShape;
import com.f1j.mvc.ModelImpl;
import com.f1j.mvc.SheetChartRef;
import com.quavivan.paint.HitRect;
import com.quavivan.paint.Rect;
import com.quavivan.paint.Palette;
import com.quavivan.paint.Offset;
import com.quavivan.paint.EmuSize;
import com.quavivan.paint.LongRect;
import com.quavivan.paint.TextFont;
import com.quavivan.util.AccessDeniedException;
import com.quavivan.util.Array;
import com.quavivan.util.BasicLocaleInfo;
import com.quavivan.util.CopyInfo;
import com.quavivan.util.F1Exception;
import com.quavivan.util.FormatBuffer;
import com.quavivan.util.Group;
import com.quavivan.util.InvalidArgumentException;
import com.quavivan.util.InvalidStateException;
import com.quavivan.util.Locale;
import com.quavivan.util.RscBase;
import com.quavivan.util.Cell;
import com.quavivan.util.CellValue;
import com.quavivan.util.TextBuffer;
import com.quavivan.util.SortedArray;
import com.quavivan.util.ParseCursor;
import com.quavivan.util.FormatSections;
import com.quavivan.util.ArrayGrid;
import com.quavivan.util.GroupCell;

import java.util.Vector;

public class ChartContext2 extends ModelImpl implements ChartHost, ChartDocument, Constants {
    public SeriesOptions seriesOptions;
    public ChartTitles chartTitles;
    public XAxisModel xAxis;
    public YAxisModel yAxis;
    /**
     * Starts as the same object as xAxis, so getLegend, reset's init step and copyFrom all reach
     * that one object through this field as well.
     */
    public XAxisModel legendModel;
    public FormatHolder formatHolder;
    public boolean enabled;
    /**
     * Cleared by reset and copied from the source in copyFrom; nothing else in this class sets it
     * except setDirty.
     */
    public boolean dirty;
    /**
     * Set by any change to data, type or flags; updateValidity rescans the book only while this is
     * true and clears it before it scans.
     */
    public boolean needsRefresh;
    /**
     * The chart's size, which starts at 13600 by 9300 and returns to that size through resetSize.
     * measure reads its width and height while it is inflated by -72, and every shape mapping
     * scales by those two values.
     */
    public HitRect plotArea;
    /**
     * Made lazily by getChartDrawing, and only once a document is attached, because the drawing is
     * added to the document's drawing container.
     */
    public ChartDrawing drawing;
    /**
     * Set when size, type, layout or placement changed; flushPending runs the parts' layout and
     * clears it, but only while ready is true.
     */
    boolean pendingLayout;
    /**
     * Cached result of updateValidity: 0 when no sheet gives usable data, 1 when the chart can be
     * drawn, and 2 when there are too many sheets, cells or points.
     */
    private short validState;
    /**
     * Returned by isInitialized; reset(true, ...) and setLoading set it.
     */
    private boolean loading;
    /**
     * Gate for flushPending: layout is deferred until setReady(true) or reset(true, ...) has run.
     */
    private boolean ready;
    /**
     * The chart type number that every isType predicate compares against; setChartFlags takes it
     * from the low byte of its flags, and noGridY there forces it to 5.
     */
    private short chartType;
    /**
     * Null for a chart on its own; most forwarding methods then use formats, dataStore or fields
     * of this object instead.
     */
    private ChartDocument document;
    /**
     * Null while nobody listens; listenerCount treats null as zero, and removeListener drops the
     * vector again once it is empty.
     */
    private Vector listeners;
    /**
     * One event object reused for every notification; shouldFire makes it and overwrites its
     * flags, and the point and series setters overwrite its indexes before each dispatch.
     */
    private ChartEvent event;
    private Offset offsetCache;
    private Cell scratchCell;
    private FormatBuffer scratchBuffer;
    private FormatBuffer scratchBuffer2;
    private FormatSections cachedFormat;
    private Array dataPoints;
    private Array seriesList;
    private Array seriesGroups;
    private Array errorBarsList;
    private PointList pointList;
    /**
     * Shared by updateValidity, which creates or drops it, and getStandaloneData, which creates it
     * on demand as the book of a chart on its own.
     */
    private ChartDataSource dataStore;
    private ToggleFlags toggles;
    /**
     * Cache of numbered cells handed out by getCellValue, grown on demand and never shrunk in this
     * class.
     */
    private Array cellArray = new Array(arClass == null ? (arClass = classOf("com.quavivan.util.Cell")) : arClass);
    /**
     * Cache of default text names handed out by getTextName, grown in the same way as cellArray.
     */
    private Array textArray = new Array(b5Class == null ? (b5Class = classOf("com.quavivan.util.TextBuffer")) : b5Class);
    /**
     * Either null or exactly six grids; getGrids fills all six and clearGrids clears and drops all
     * six.
     */
    private ArrayGrid[] grids;
    /**
     * Class objects looked up by classOf on first use and kept for later Array constructions.
     */
    static Class arClass;
    static Class b5Class;
    static Class f1Class;
    static Class tdClass;
    static Class tmClass;
    static Class rvClass;
    static Class rbClass;

    /**
     * Every part gets this context as its parent. With no document yet the chart stands alone, so
     * getGroup and getPalette read formats, which setFormats must supply first.
     */
    public ChartContext2() {
        this.seriesOptions = new SeriesOptionsImpl(this);
        this.chartTitles = new ChartTitles(this);
        this.xAxis = new XAxisModel(this);
        this.yAxis = new YAxisModel(this);
        this.legendModel = this.xAxis;
        this.formatHolder = new FormatHolder();
        this.plotArea = new HitRect(0, 0, 13600, 9300);
    }

    public ChartContext2(ChartDocument doc) {
        this();
        // Runs after the parts are built, so only the document link differs from the no-argument
        // constructor.
        setDocument(doc);
    }

    @Override
    public void addListener(ChartListener listener) {
        // The vector is made on the first registration. Duplicates are kept, so a listener added
        // twice is called twice per event, and removeListener takes out one occurrence at a time.
        if (this.listeners == null) {
            this.listeners = new Vector();
        }
        this.listeners.addElement(listener);
    }

    @Override
    public void setChartFlags(int flags) throws F1Exception {
        // The low byte is the chart type and the higher bits are options; for example, flags 261
        // give type 5 with the showBubbles bit (256) set.
        short chartType = (short) (flags & 255);
        // Both checks must pass; otherwise the method falls through to the
        // InvalidArgumentException at its end without changing anything.
        if (ChartValidator.isValidOffset(flags) && ChartValidator.isValidChartType(chartType)) {
            int bookSheetCount = getBook().getSheetCount();
            // Only these four exact flag values are checked against the book's sheet count, and
            // any other value skips the check. A mismatch throws InvalidStateException before the
            // chart is reset, so a failed call leaves the chart as it was.
            switch (flags) {
                case 1476609:
                    if (bookSheetCount != 3) {
                        throw new InvalidStateException();
                    }
                    break;
                case 3573761:
                case 5670913:
                    if (bookSheetCount != 4) {
                        throw new InvalidStateException();
                    }
                    break;
                case 7768065:
                    if (bookSheetCount != 5) {
                        throw new InvalidStateException();
                    }
                    break;
            }
            // Each option bit is read on its own; bits above 67108864 are not read at all.
            boolean showBubbles = (flags & 256) != 0;
            boolean showLegend = (flags & 512) != 0;
            boolean autoRangeMax = (flags & 1024) != 0;
            boolean needValueToRange = (flags & 2048) != 0;
            boolean removeMarkers = (flags & 4096) != 0;
            boolean markStart = (flags & 8192) != 0;
            boolean specialAxesMode = (flags & 16384) != 0;
            boolean clearDataPointFormats = (32768 & flags) != 0;
            boolean clearSeriesFormats = (65536 & flags) != 0;
            boolean picture3d = (131072 & flags) != 0;
            boolean smoothLines = (262144 & flags) != 0;
            boolean doStockSplit = (524288 & flags) != 0;
            boolean noGridX = (1048576 & flags) != 0;
            boolean adjustableWidth = (2097152 & flags) != 0;
            boolean noGridY = (4194304 & flags) != 0;
            boolean clearDefaults = (8388608 & flags) != 0;
            boolean scatterMode = (16777216 & flags) != 0;
            boolean seriesInRows = (33554432 & flags) != 0;
            boolean showAllValues = (67108864 & flags) != 0;
            // Captured before reset overwrites chartType, so the y axis model can convert its
            // series from the previous type to the new one.
            short oldType = this.chartType;
            // Clears formats, series, axes, titles, plot and grids and stores the new type; init
            // is false, so the legend, loading and ready are left alone.
            reset(false, chartType);
            this.yAxis.setChartTypeWith(oldType, chartType, true, true);
            // reset set needsRefresh, so this rescans the book and prepares the series before the
            // models are read below.
            updateValidity();
            // The primary series, group and series group fetched here are the objects that every
            // option block below edits.
            PlotGroup xModel = this.yAxis.getModel();
            ChartSeries primarySeries = xModel.getSeries();
            SimpleSeriesGroup primaryGroup = xModel.getGroup();
            SeriesGroup seriesGroup = xModel.getSeriesGroup(chartType);
            seriesGroup.showBubbles = showBubbles;
            seriesGroup.showLegend = showLegend;
            this.yAxis.setSeriesMode(clearDefaults, false);
            this.yAxis.seriesCollection.showTitle = scatterMode;
            this.xAxis.flag = true;
            primarySeries.primaryData.mode = 2;
            primaryGroup.primaryData.mode = 2;
            seriesGroup.varyColors = doStockSplit;
            seriesGroup.legendFlags.setReady(showAllValues);
            // Either of the two bits sets the gap ratio to -100; neither bit leaves the value the
            // group already has.
            if (showBubbles || showLegend) {
                seriesGroup.barGapRatio = -100;
            }
            if (smoothLines) {
                this.yAxis.resetDefaults();
            }
            // Each of these casts requires the object to be a FormattedChartObject; otherwise
            // ClassCastException stops the call after the reset has already happened.
            if (clearSeriesFormats) {
                ((FormattedChartObject) primarySeries).state.clearSetting();
            }
            if (picture3d) {
                ((FormattedChartObject) primaryGroup).state.clearSetting();
            }
            if (autoRangeMax) {
                if (primarySeries.typeSpec instanceof AutoScale) {
                    ((AutoScale) primarySeries.typeSpec).autoValue = false;
                }
            }
            // The group-level error bars are always changed; the series-level ones are changed
            // only when group 0 reports special series.
            if (removeMarkers) {
                primaryGroup.getErrorBars().showBubbles = true;
                primaryGroup.secondaryData.mode = 2;
                ((FormattedChartObject) primaryGroup.secondaryOptions).state.clearSetting();
                if (hasSpecialSeries()) {
                    primarySeries.getErrorBars().showBubbles = true;
                    primarySeries.secondaryData.mode = 2;
                    ((FormattedChartObject) primarySeries.secondaryOptions).state.clearSetting();
                }
            }
            // markStart is read only for chart type 5 and ignored for every other type.
            if (chartType == 5) {
                this.yAxis.setMarkStart(markStart);
            }
            // Each format block below builds a fresh ChartSeriesFormat and calls values2Indexes
            // before handing it on, the same order that applyFormat uses.
            if (needValueToRange) {
                ChartSeriesFormat fmt = new ChartSeriesFormat(this);
                fmt.setMarkerAuto(false);
                fmt.setMarkerStyle((short) 0);
                fmt.values2Indexes();
                this.yAxis.applyMarker(fmt);
            }
            if (specialAxesMode) {
                this.yAxis.setAngleValue(20);
            }
            if (clearDataPointFormats) {
                ChartSeriesFormat fmt2 = new ChartSeriesFormat(this);
                fmt2.setLineStyle((short) 255);
                fmt2.values2Indexes();
                this.yAxis.applyDataLabel(fmt2);
            }
            if (noGridX) {
                ChartSeriesFormat fmt3 = new ChartSeriesFormat(this);
                // With adjustableWidth set, the marker part is skipped and only the line format is
                // applied to the high-low lines. Without it, the marker goes to the series
                // at index sheetCount - 1, so a book with no sheets would ask for index -1.
                if (!adjustableWidth) {
                    fmt3.setMarkerAuto(false);
                    fmt3.setMarkerStyle((short) 6);
                    fmt3.setMarkerBackgroundIndex(0);
                    fmt3.setMarkerForegroundIndex(0);
                    fmt3.values2Indexes();
                    this.yAxis.getSeriesAt(bookSheetCount - 1).applyMarker(fmt3);
                }
                fmt3.setLineStyle((short) 1);
                fmt3.setLineColorIndex(0);
                fmt3.values2Indexes();
                seriesGroup.getHighLowLines().readState(fmt3);
            }
            if (adjustableWidth) {
                seriesGroup.startAngle = 150;
                seriesGroup.setOpenCloseBarsVisible(true);
            }
            // This block overrides the type taken from the low byte with 5 and edits models 1 and
            // 2, so the model must have at least three plot groups at this point.
            if (noGridY) {
                this.chartType = 5;
                DataPoint f1SeriesCollection = this.yAxis.getSeriesCollection();
                ChartSeriesFormat fmt4 = new ChartSeriesFormat(this);
                fmt4.setLineAuto(true);
                fmt4.setPatternAuto(true);
                fmt4.values2Indexes();
                f1SeriesCollection.applyFormat(fmt4);
                this.yAxis.setGroupFlags(3, false);
                f1SeriesCollection.setOption((short) 0, true);
                f1SeriesCollection.setFlag(2, true);
                primaryGroup.enabled = false;
                primaryGroup.type = 4;
                this.yAxis.getModelAt(1).getGroup().visible = false;
                this.yAxis.getModelAt(2).getGroup().type = 3;
            }
            if (seriesInRows) {
                seriesGroup.margins.showPoints = true;
            }
            // needsRefresh makes the next refreshed getter rescan the book; markChanged(true) adds
            // the rebuild bit to the listener notification.
            this.needsRefresh = true;
            markChanged(true);
            return;
        }
        throw new InvalidArgumentException();
    }

    @Override
    public ChartHost createCopy() {
        try {
            ChartContext2 docHost = new ChartContext2();
            ChartDocument xdoc = (ChartDocument) this.document.clone(this.document.createBook());
            docHost.document = xdoc;
            xdoc.setOwner(docHost);
            docHost.copyFrom(this);
            return docHost;
        } catch (Throwable th) {
            return null;
        }
    }

    @Override
    public void copyDocument(ChartHost dstHost) {
        try {
            this.document.copy(dstHost.getDocument(), this.document.createBook());
        } catch (Throwable th) {
        }
    }

    public void assign(ChartHost src) throws F1Exception {
        // The host must be a ChartContext2; the cast throws ClassCastException for any other host.
        copyFrom((ChartContext2) src);
    }

    public void copyFrom(ChartContext2 src) {
        copyFrom(src, (CopyInfo) null);
    }

    public void copyFrom(ChartContext2 src, CopyInfo info) {
        // A bare context (a copy kept for undo) shares the source's owner side: its document, or
        // the formats of a chart on its own, so its parts find a palette and number formats.
        if (this.document == null && this.formats == null) {
            this.document = src.document;
            this.formats = src.formats;
        }
        // Built after the owner-side share above, so a copy that took the document gets the
        // document's group in its copy info.
        ChartCopyInfo info2 = createCopyInfo(info);
        // ModelImpl's part is copied first, then the axis models, options, titles, legend, plot
        // rectangle and formats, in that order.
        super.copy(src, info2);
        this.yAxis.copy(src.yAxis, info2);
        this.xAxis.copyFrom(src.xAxis);
        this.seriesOptions.copyFrom(src.seriesOptions);
        this.chartTitles.copyFrom(src.chartTitles);
        this.legendModel.copyFrom(src.legendModel);
        this.plotArea.copyFrom(src.plotArea);
        this.formatHolder.copyFrom(src.formatHolder);
        // Both flags are set so that the next use rescans the book and lays the copied parts out
        // again rather than trusting stale layout.
        this.needsRefresh = true;
        this.pendingLayout = true;
        this.enabled = src.enabled;
        this.dirty = src.dirty;
        this.chartType = src.chartType;
        markChanged(true);
    }

    @Override
    public Format newFormat() {
        // Every format field is marked as used, so applying the result sets everything rather than
        // only the fields that were touched.
        ChartSeriesFormat fmt = new ChartSeriesFormat(this);
        fmt.setAllFormatsUsed(true);
        return fmt;
    }

    @Override
    public SheetChartRef createLink(String chartInfo) throws F1Exception {
        return new ChartLink(this, chartInfo);
    }

    @Override
    public boolean hasAnySeries() {
        return this.yAxis.hasData();
    }

    @Override
    public SeriesView getSeriesView(short type, int gIndex) throws F1Exception {
        // Goes through getModel, which runs updateValidity first. Types 0 (category) and 2 (value)
        // accept only index 0, type 1 accepts any index below getSeriesViewCount, and everything
        // else throws InvalidArgumentException.
        ChartModel3 axisModel = getModel();
        switch (type) {
            case 0:
                if (gIndex == 0) {
                    return axisModel.getCategoryView(gIndex);
                }
                break;
            case 1:
                if (gIndex >= 0 && gIndex < axisModel.getSeriesViewCount()) {
                    return axisModel.getSeriesViewAt(gIndex);
                }
                break;
            case 2:
                if (gIndex == 0) {
                    return axisModel.getValueView(gIndex);
                }
                break;
        }
        throw new InvalidArgumentException();
    }

    @Override
    public int getMaxPoints() {
        // The largest point count over all sheets plus the size of group 0's values; for example,
        // sheets with 10 and 20 points and 3 values give 23.
        return getMaxPointCount() + this.yAxis.getChartGroup(0).values.getSize();
    }

    @Override
    public ChartListener getListener(int gIndex) {
        // No range check and no null check: the index must be below listenerCount, and at least
        // one listener must be registered.
        return (ChartListener) this.listeners.elementAt(gIndex);
    }

    @Override
    public int listenerCount() {
        return this.listeners == null ? 0 : this.listeners.size();
    }

    @Override
    public short getChartType() {
        return this.chartType;
    }

    @Override
    public ChartDataPoint getDataPoint(int gIndex, int gIndex2) throws F1Exception {
        // The collection index is checked by getSeriesCollection; the point index must be below
        // that collection's series count.
        SeriesCollectionView series = getSeriesCollection(gIndex);
        if (gIndex2 >= 0 && gIndex2 < series.getSeriesCount()) {
            return series.getPointAsSeries(gIndex2);
        }
        throw new InvalidArgumentException();
    }

    @Override
    public ChartBook getBook() {
        // A chart on its own uses its data source as its book, creating it if needed.
        return this.document != null ? this.document.getBook() : getStandaloneData();
    }

    @Override
    public TextBuffer getTextName(int gIndex) {
        // Grows the cache up to the requested index, filling each new entry with a resource string
        // formatted with its 1-based number. For example, index 2 on an empty cache creates
        // entries 0, 1 and 2 numbered 1, 2 and 3; later calls return the same objects.
        int count = this.textArray.getSize();
        if (gIndex >= count) {
            int count3 = gIndex + 1;
            this.textArray.ensureSize(count3, true);
            for (int i = count; i < count3; i++) {
                RscBase rsc = Resources.getResources(getGroup());
                String buf = rsc.formatString(1073741824, String.valueOf(i + 1));
                TextBuffer nameText = new TextBuffer(buf);
                this.textArray.set(i, nameText);
            }
        }
        return (TextBuffer) this.textArray.get(gIndex);
    }

    @Override
    public Cell getCellValue(int gIndex) {
        // Grows the cache like getTextName, but each new cell holds its 1-based index as an
        // integer. The cached cell itself is returned, so a caller that changes it changes what
        // later callers see.
        int c = this.cellArray.getSize();
        if (gIndex >= c) {
            int count3 = gIndex + 1;
            this.cellArray.ensureSize(count3, true);
            for (int i = c; i < count3; i++) {
                Cell temp = new Cell();
                temp.setInteger(i + 1);
                this.cellArray.set(i, temp);
            }
        }
        return (Cell) this.cellArray.get(gIndex);
    }

    @Override
    public Drawing getDrawing() {
        return getChartDrawing().getDrawing();
    }

    public ChartDrawing getChartDrawing() {
        // The drawing is created once per context, only with a document attached; it is registered
        // with the document's drawing container and then listeners get onRefresh. Without a
        // document this returns whatever the field holds.
        if (this.document != null && this.drawing == null) {
            DrawingGroup parent = this.document.getDrawingContainer();
            this.drawing = createDrawing(parent);
            parent.addDrawing(this.drawing);
            notifyListenersRefresh();
        }
        return this.drawing;
    }

    @Override
    public FormatHolder getFormatHolder() {
        return this.formatHolder;
    }

    @Override
    public Array buildValueList() {
        // A sorted list of TextFont entries with duplicates dropped, compared through a GroupCell
        // of this chart's group, filled by the options, titles and both axis models in turn.
        SortedArray list = new SortedArray(f1Class == null ? (f1Class = classOf("com.quavivan.paint.TextFont")) : f1Class);
        GroupCell gCell = new GroupCell(getGroup());
        gCell.reset();
        list.setSortOptions(true, false, gCell);
        list.setUnique(true);
        this.seriesOptions.collectValues(list);
        this.chartTitles.collectValues(list);
        this.xAxis.collectValues(list);
        this.yAxis.collectValues(list);
        return list;
    }

    @Override
    public Format buildFormat() {
        // Only the series options and the y axis model contribute to the merged format.
        ChartSeriesFormat fmt = new ChartSeriesFormat(this);
        this.seriesOptions.mergeFormat(fmt);
        this.yAxis.mergeFormat(fmt);
        return fmt;
    }

    public Group getGroup() {
        // Without a document the group comes from formats, so a chart on its own needs setFormats
        // before this is called.
        return this.document != null ? this.document.getGroup() : this.formats.getGroup();
    }

    public SeriesOptions getSeriesOptions() {
        return this.seriesOptions;
    }

    public XAxisModel getAxes() {
        return this.xAxis;
    }

    public XAxisModel getAxesRefreshed() {
        // Runs updateValidity first so the axes are prepared when the book changed.
        updateValidity();
        return this.xAxis;
    }

    @Override
    public ChartSeriesView getAxis(int gIndex) throws F1Exception {
        // The axes of axis group gIndex are reached through its category axis.
        YAxisModel axis = getYAxisModelRefreshed();
        if (gIndex >= 0 && gIndex < axis.getAxisCount()) {
            return axis.getAxisGroup(gIndex);
        }
        throw new InvalidArgumentException();
    }

    public int getMaxPointCount() {
        // Walks the sheets from last to first and keeps the largest point count; a book with no
        // sheets gives 0.
        ChartBook cb = getBook();
        int cnt = 0;
        int i = cb.getSheetCount();
        while (true) {
            int i2 = i;
            i--;
            if (i2 > 0) {
                cnt = Math.max(cnt, cb.getPointCount(i));
            } else {
                return cnt;
            }
        }
    }

    @Override
    public int getMaxCells() {
        return hasAnySeries() ? 4000 : 32000;
    }

    @Override
    public ChartDocument getDocument() {
        return this.document;
    }

    public Palette getPalette() {
        // Without a document the palette comes from formats, the same precondition as getGroup.
        return this.document != null ? this.document.getPalette() : this.formats.getColorPalette();
    }

    public ChartModel3 getYAxisModel() {
        return this.yAxis;
    }

    public ChartModel3 getModel() {
        return getYAxisModelRefreshed();
    }

    public XAxisModel getLegend() {
        return this.legendModel;
    }

    public ChartDataSource getDataSource() {
        // With a document this returns dataStore as it stands, which is null until updateValidity
        // has created it; on its own the store is created on demand.
        return this.document == null ? getStandaloneData() : getDataStore();
    }

    public ChartDataSource getDataStore() {
        return this.dataStore;
    }

    public ChartSettings getSettings() {
        // A chart on its own makes its own settings once and keeps them.
        if (this.document != null) {
            return this.document.getSettings();
        }
        if (this.standaloneSettings == null) {
            this.standaloneSettings = new ChartSettings();
        }
        return this.standaloneSettings;
    }

    public String getResourceString(int index) {
        return Resources.getResources(getGroup()).getString(index);
    }

    public SeriesCollectionView getSeriesCollection(int gIndex) throws F1Exception {
        // Runs updateValidity through getYAxisModelRefreshed before the index is checked against
        // the collection count.
        YAxisModel axisModel = getYAxisModelRefreshed();
        if (gIndex >= 0 && gIndex < axisModel.getSeriesCollectionCount()) {
            return axisModel.getSeriesCollectionAt(gIndex);
        }
        throw new InvalidArgumentException();
    }

    public SeriesCollectionView getSeriesCollection(String seriesName) throws F1Exception {
        // A name that matches no collection throws InvalidArgumentException rather than returning
        // null.
        SeriesCollectionView col = getYAxisModelRefreshed().findSeriesCollection(seriesName);
        if (col != null) {
            return col;
        }
        throw new InvalidArgumentException();
    }

    public ChartTitles getTitles() {
        return this.chartTitles;
    }

    public ChartTitles getTitlesRefreshed() {
        updateValidity();
        return this.chartTitles;
    }

    @Override
    public TrendLineProperties getTrendLine(int gIndex, int gIndex2) throws F1Exception {
        // The point index is checked against getPointCount of the series collection, which is a
        // different count from the one getDataPoint checks.
        SeriesCollectionView series = getSeriesCollection(gIndex);
        if (gIndex2 >= 0 && gIndex2 < series.getPointCount()) {
            return series.getPointGroup(gIndex2);
        }
        throw new InvalidArgumentException();
    }

    public HitRect getPlotArea() {
        return this.plotArea;
    }

    @Override
    public String[] getNames(int extRef, BasicLocaleInfo parser) {
        return this.document.getNames(extRef, parser);
    }

    @Override
    public boolean hasDrawing() {
        return this.drawing != null;
    }

    @Override
    public void refresh(boolean init) {
        reset(init, (short) 0);
    }

    @Override
    public void reset(boolean init, short chartType) {
        this.pendingLayout = true;
        this.needsRefresh = true;
        this.enabled = false;
        this.dirty = false;
        this.chartType = chartType;
        this.formatHolder.reset();
        this.seriesOptions.reset(true, false);
        this.yAxis.clearSeries();
        this.xAxis.clearAxes();
        this.chartTitles.reset(true, true);
        if (init) {
            this.legendModel.init(getGroup().getBasicLocaleInfo());
            this.loading = true;
            this.ready = true;
        }
        resetPlot();
        clearGrids();
    }

    public void markChanged(boolean rebuild) {
        // Bits 512 and 1024 (1536) are always sent, and 2048 is added for a rebuild, so
        // markChanged(true) sends 3584.
        int prop = 0 | 1536;
        if (rebuild) {
            prop |= 2048;
        }
        fireChartChanged(prop);
    }

    public void markAllChanged() {
        // Uses the dataChanged callback, which, unlike the other fire methods, does not call
        // notifyModified.
        this.needsRefresh = true;
        fireDataChanged(3584);
    }

    public void markLayoutDirty() {
        // Sends only the 1536 bits, the same as markChanged(false), after flagging the layout as
        // due.
        this.pendingLayout = true;
        fireChartChanged(1536);
    }

    @Override
    public boolean isInitialized() {
        return this.loading;
    }

    @Override
    public boolean isEnabled() {
        return this.enabled;
    }

    @Override
    public boolean isFullyFormatted() {
        // Attached document data counts as fully formatted on its own; otherwise the legend axes,
        // the titles and the y axis model must all report formatted.
        return hasDocumentData() || (this.xAxis.isSeriesFormatted() && this.chartTitles.isSeriesFormatted() && this.yAxis.isFormatted());
    }

    @Override
    public boolean isDirty() {
        return this.dirty;
    }

    @Override
    public boolean hasDocumentData() {
        // False for a chart on its own even when its own model has data; hasData covers that case.
        return this.document != null && this.document.hasData();
    }

    public boolean isVisibleToUser() {
        // getSettings makes standalone settings when needed, but a chart without document data
        // returns false before that call.
        return hasDocumentData() && !getSettings().isHidden();
    }

    /**
     * These predicates compare chartType with one number each and carry no other logic.
     */
    public final boolean isTypeTwo() {
        return this.chartType == 2;
    }

    public final boolean isTypeTwoOrThree() {
        return isTypeTwo() || this.chartType == 3;
    }

    public final boolean isTypeFour() {
        return this.chartType == 4;
    }

    public final boolean isTypeTen() {
        return this.chartType == 10;
    }

    public final boolean isTypeNine() {
        return this.chartType == 9;
    }

    public final boolean isTypeZeroOrFour() {
        return this.chartType == 0 || this.chartType == 4;
    }

    public final boolean isTypeFive() {
        return this.chartType == 5;
    }

    public final boolean isTypeSeven() {
        return this.chartType == 7;
    }

    public final boolean isTypeOne() {
        return this.chartType == 1;
    }

    public final boolean isTypeSix() {
        return this.chartType == 6;
    }

    public final boolean isTypeEleven() {
        return this.chartType == 11;
    }

    public final boolean isTypeTwelve() {
        return this.chartType == 12;
    }

    public final boolean isTypeThirteen() {
        return this.chartType == 13;
    }

    public final boolean hasSpecialSeries() {
        // Reads group 0 of the y axis model, so that group must exist.
        return this.yAxis.getChartGroup(0).isSpecial();
    }

    @Override
    public void convertRect(HitRect src, HitRect dst) {
        computeRect(src, dst);
        dst.x /= 15;
        dst.y /= 15;
        dst.width /= 15;
        dst.height /= 15;
    }

    @Override
    public void computeRect(HitRect src, HitRect dst) {
        Offset offset = getOffset();
        measure(offset);
        int width = offset.horizontal;
        int height = offset.vertical;
        dst.x = 72 + (((src.x * width) + 2000) / 4000);
        dst.y = 72 + (((src.y * height) + 2000) / 4000);
        dst.width = ((src.width * width) + 2000) / 4000;
        dst.height = ((src.height * height) + 2000) / 4000;
    }

    @Override
    public void refreshAll() {
        updateValidity();
        this.xAxis.update();
    }

    @Override
    public void removeListener(ChartListener listener) {
        if (this.listeners != null) {
            this.listeners.removeElement(listener);
            if (this.listeners.size() < 1) {
                this.listeners = null;
                this.event = null;
            }
        }
    }

    @Override
    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    public void setEnabled(boolean setting) {
        // Listeners hear only real changes; setting the same value again does nothing.
        if (this.enabled != setting) {
            this.enabled = setting;
            markChanged(false);
        }
    }

    @Override
    public void setSeriesFormatted(boolean isFormatted) {
        // Compares against isFullyFormatted, which is true whenever the document has data, so with
        // document data, asking for true changes nothing.
        if (isFullyFormatted() != isFormatted) {
            this.yAxis.setFormatted(isFormatted);
            this.xAxis.setFormatted(isFormatted);
            this.chartTitles.setFormatted(isFormatted);
            markChanged(false);
        }
    }

    @Override
    public void setChartTypeWith(short newType, boolean rebuild, boolean fillArrays) {
        // The same type does nothing. With rebuild, the book is rescanned and needsReset is read
        // before chartType changes, then the model converts and listeners get a rebuild. Without
        // rebuild, only the type and the model change and nobody is told.
        if (this.chartType != newType) {
            short oldType = this.chartType;
            if (rebuild) {
                updateValidity();
                boolean ready = this.yAxis.needsReset();
                this.chartType = newType;
                if (ready) {
                    this.yAxis.resetDefaults();
                }
                this.yAxis.setChartTypeWith(oldType, newType, rebuild, fillArrays);
                this.needsRefresh = true;
                // Passes the inverse of isActive, so types 6, 7 and 10 make the y axis model
                // active.
                this.yAxis.setActive(!isActive());
                markChanged(true);
                return;
            }
            this.chartType = newType;
            this.yAxis.setChartTypeWith(oldType, newType, rebuild, fillArrays);
        }
    }

    @Override
    public void setBook(ChartBook book) {
        // Forwards with no fallback, so a document must be attached.
        this.document.setBook(book);
    }

    public void resetPlot() {
        // Options are reset without their full reset flag, and the frame line level is then set to
        // 20.
        this.seriesOptions.reset(false, false);
        this.seriesOptions.line.setLevel(20);
    }

    @Override
    public void addPoint(double x, double y) {
        // Scales every shape's edit by the same factors, walking from the last shape to the first.
        // This creates the drawing if none exists yet and a document is attached; without one
        // there are no shapes to scale.
        ChartDrawing drawing = getChartDrawing();
        if (drawing == null) {
            return;
        }
        int count = drawing.getShapeCount();
        while (true) {
            int i = count;
            count--;
            if (i > 0) {
                ShapeEdit edit = (ShapeEdit) drawing.getShape(count).getAttributes();
                edit.scale(x, y);
            } else {
                return;
            }
        }
    }

    @Override
    public void setReady(boolean ready) {
        this.ready = ready;
    }

    @Override
    public void resetAll() {
        // Only formats are reset; the series and the chart type stay.
        this.seriesOptions.resetFormats();
        this.chartTitles.resetFormats();
        this.xAxis.resetFormats();
        this.yAxis.resetSeriesFormats();
    }

    @Override
    public void applyFormat(Format format) throws F1Exception {
        // The format must be a ChartSeriesFormat; its values are turned into indexes before the
        // options and y axis model read it.
        ChartSeriesFormat fmt = (ChartSeriesFormat) format;
        fmt.values2Indexes();
        this.seriesOptions.applyFormat(fmt);
        this.yAxis.applyFormat(fmt);
        markChanged(false);
    }

    @Override
    public void setDocument(ChartDocument document) {
        this.document = document;
    }

    @Override
    public void setDirty(boolean isDirty) {
        this.dirty = isDirty;
    }

    @Override
    public void setSize(int w, int h) {
        // The size changes only when isAutoSize holds, which is always true for a chart on its
        // own; any pending layout is flushed either way.
        setSizeIfChanged(w, h, isAutoSize());
    }

    @Override
    public void resetSize() {
        // Forces the default size even when the document is not auto-sized.
        setSizeIfChanged(13600, 9300, true);
    }

    public boolean isPlotType() {
        // True for types 0, 1, 2, 3, 4, 6 and 13.
        return isTypeZeroOrFour() || isTypeTwoOrThree() || isTypeOne() || isTypeSix() || isTypeThirteen();
    }

    public boolean isActiveChart() {
        return isActive();
    }

    public boolean canShowLegend() {
        // Only types 0 and 4, without special series and without a stacked primary model.
        return isTypeZeroOrFour() && !hasSpecialSeries() && !this.yAxis.getModel().isStacked();
    }

    @Override
    public boolean isDisplayable() {
        return isActive() && !isTypeFour();
    }

    public final boolean isActive() {
        // False only for types 6, 7 and 10.
        return (isTypeSeven() || isTypeSix() || isTypeTen()) ? false : true;
    }

    public final boolean isEditableChart() {
        return isActive() && !isSpecialPlot();
    }

    public final boolean isSpecialPlot() {
        return isTypeEleven() || isTypeTwelve();
    }

    @Override
    public boolean canRender() {
        // Group 0 must have values and no special series. Type 5 then asks the y axis model, types
        // 1, 2 and 13 give true, and every other type gives false.
        if (!hasSpecialSeries() && !this.yAxis.getChartGroup(0).values.isEmpty()) {
            if (isTypeFive()) {
                return this.yAxis.isRenderable();
            }
            return isTypeTwo() || isTypeOne() || isTypeThirteen();
        }
        return false;
    }

    public boolean isHiddenChart() {
        return !isActive();
    }

    @Override
    public boolean isPlainNoData() {
        return isActive() && !hasAnySeries();
    }

    public boolean isEditableData() {
        // Types 0 to 5 qualify, and the data is editable while the model has no series or its
        // series collection is not locked.
        return (isTypeZeroOrFour() || isTypeTwoOrThree() || isTypeOne() || isTypeFive()) && (!hasAnySeries() || !this.yAxis.seriesCollection.isLocked());
    }

    public boolean hasPlotTypes() {
        return isTypeZeroOrFour() || isTypeTwoOrThree() || isTypeOne() || isTypeFive();
    }

    public final boolean isTypeNineFlag() {
        return isTypeNine();
    }

    public short updateValidity() {
        // The scan runs only after needsRefresh was set; otherwise the cached state comes back
        // unchanged. The book updates first, and the flag is cleared before scanning, so a call
        // back in during the series preparation returns the stored state instead of scanning
        // again.
        if (this.needsRefresh) {
            ChartBook book = getBook();
            book.update();
            this.needsRefresh = false;
            int sheetCount = book.getSheetCount();
            int sheetsWithData = 0;
            // No sheet with data gives state 0.
            int s = sheetCount;
            while (true) {
                int i = s;
                s--;
                if (i <= 0) {
                    break;
                }
                if (book.hasData(s)) {
                    sheetsWithData++;
                }
            }
            // No sheet with data gives 0, and more than 255 sheets give 2 without looking at point
            // counts.
            if (sheetsWithData < 1) {
                this.validState = (short) 0;
            } else if (sheetCount > 255) {
                this.validState = (short) 2;
            } else {
                // cells keeps the largest per-sheet point count and points keeps their sum. For
                // example, sheets with 10, 20 and 5 points give cells 20 and points 35, which is
                // state 1 as long as the cell limit allows 20.
                int cells = 0;
                int points = 0;
                int s2 = sheetCount;
                while (true) {
                    int i2 = s2;
                    s2--;
                    if (i2 <= 0) {
                        if (cells < 1) {
                            this.validState = (short) 0;
                        } else if (cells > getMaxCells() || points > 256000) {
                            this.validState = (short) 2;
                        } else {
                            // Only in the drawable state are the series, axes and titles prepared
                            // and the data store created or dropped.
                            this.validState = (short) 1;
                            this.yAxis.prepareSeries();
                            this.xAxis.prepareAxes();
                            this.chartTitles.prepareTitles();
                            // A chart on its own, or a document with data, keeps a data store; a
                            // document without data clears and drops it.
                            if (this.document == null || this.document.hasData()) {
                                if (this.dataStore == null) {
                                    this.dataStore = new ChartDataSource();
                                }
                            } else if (this.dataStore != null) {
                                this.dataStore.clearData();
                                this.dataStore = null;
                            }
                        }
                        break;
                    } else {
                        int count = book.getPointCount(s2);
                        cells = Math.max(cells, count);
                        points += count;
                    }
                }
            }
        }
        return this.validState;
    }

    private ChartCopyInfo createCopyInfo(CopyInfo info) {
        // A chart on its own passes a null group, even though getGroup could answer from formats.
        return new ChartCopyInfo(this, this.document == null ? null : getGroup(), info);
    }

    ToggleFlags getToggles() {
        // Made on first use and kept.
        if (this.toggles == null) {
            this.toggles = new ToggleFlags();
        }
        return this.toggles;
    }

    void flushPending() {
        // Runs the layout of options, titles, legend axes and series in that order, once per
        // pending change, and only after the chart was made ready.
        if (this.ready && this.pendingLayout) {
            this.seriesOptions.layout();
            this.chartTitles.layout();
            this.xAxis.layout();
            this.yAxis.layoutSeries();
            this.pendingLayout = false;
        }
    }

    void clearFormats() {
        this.seriesOptions.clearFormats();
        this.yAxis.plotFormat.clearFormats();
    }

    void fireAxisChanged(int mods) {
        // Each fire method follows the same pattern: shouldFire stamps the flags on the shared
        // event, every listener is called in registration order, then notifyModified marks this
        // chart and its document modified.
        if (shouldFire(mods)) {
            int count = listenerCount();
            for (int s = 0; s < count; s++) {
                getListener(s).axisChanged(this.event);
            }
            notifyModified();
        }
    }

    void fireChartChanged(int mods) {
        if (shouldFire(mods)) {
            int count = listenerCount();
            for (int s = 0; s < count; s++) {
                getListener(s).chartChanged(this.event);
            }
            notifyModified();
        }
    }

    void fireDataChanged(int mods) {
        // Unlike the other fire methods, this does not call notifyModified, so a data change alone
        // does not mark the chart modified.
        if (shouldFire(mods)) {
            int count = listenerCount();
            for (int s = 0; s < count; s++) {
                getListener(s).dataChanged(this.event);
            }
        }
    }

    void notifyListenersRefresh() {
        // Calls every listener without an event or flag check, for example after a drawing was
        // created.
        int s2 = listenerCount();
        for (int s = 0; s < s2; s++) {
            getListener(s).onRefresh();
        }
    }

    void fireLegendChanged(int mods) {
        if (shouldFire(mods)) {
            int count = listenerCount();
            for (int s = 0; s < count; s++) {
                getListener(s).legendChanged(this.event);
            }
            notifyModified();
        }
    }

    void notifyModified() {
        // Listeners are told before this chart and its document are marked modified.
        int s2 = listenerCount();
        for (int s = 0; s < s2; s++) {
            getListener(s).modified();
        }
        markModified();
    }

    void firePlotChanged(int mods) {
        if (shouldFire(mods)) {
            int count = listenerCount();
            for (int s = 0; s < count; s++) {
                getListener(s).plotChanged(this.event);
            }
            notifyModified();
        }
    }

    void firePointChanged(int mods, int series, int point) {
        // The indexes are written on the shared event before dispatch, so listeners must read them
        // during the call.
        if (shouldFire(mods)) {
            this.event.setDataPoint(series, point);
            int count = listenerCount();
            for (int s = 0; s < count; s++) {
                getListener(s).dataPointChanged(this.event);
            }
            notifyModified();
        }
    }

    void fireSeriesChanged(int mods, int series) {
        // The series index is written on the shared event before dispatch, as in firePointChanged.
        if (shouldFire(mods)) {
            this.event.setSeries(series);
            int count = listenerCount();
            for (int s = 0; s < count; s++) {
                getListener(s).seriesChanged(this.event);
            }
            notifyModified();
        }
    }

    void fireTitleChanged(int mods) {
        if (shouldFire(mods)) {
            int count = listenerCount();
            for (int s = 0; s < count; s++) {
                getListener(s).titleChanged(this.event);
            }
            notifyModified();
        }
    }

    String formatResource(int vers, int rId, String arg) {
        // Looks up the resource string by id, then formats it with arg using the given version
        // code.
        RscBase rsc = Resources.getResources(getGroup());
        String fmt = rsc.getString(rId);
        return rsc.formatString(vers, fmt, arg);
    }

    String formatString(int vers, String format, String arg) {
        RscBase rsc = Resources.getResources(getGroup());
        return rsc.formatString(vers, format, arg);
    }

    FormatBuffer getFormatBuffer() {
        // Returns the same buffer each time, cleared, so a second call wipes the result of the
        // first. getFormatBuffer2 gives a separate buffer for holding two strings at once.
        if (this.scratchBuffer == null) {
            this.scratchBuffer = new FormatBuffer();
        }
        this.scratchBuffer.clear();
        return this.scratchBuffer;
    }

    FormatBuffer getFormatBuffer2() {
        if (this.scratchBuffer2 == null) {
            this.scratchBuffer2 = new FormatBuffer();
        }
        this.scratchBuffer2.clear();
        return this.scratchBuffer2;
    }

    Array getDataPointArray() {
        // This and the array getters below make their typed Array on first use and then return
        // that same array every time.
        if (this.dataPoints == null) {
            this.dataPoints = new Array(tdClass == null ? (tdClass = classOf("com.f1j.chart.DataPoint")) : tdClass);
        }
        return this.dataPoints;
    }

    Array getTrendLineArray() {
        if (this.errorBarsList == null) {
            this.errorBarsList = new Array(tmClass == null ? (tmClass = classOf("com.f1j.chart.ErrorBars")) : tmClass);
        }
        return this.errorBarsList;
    }

    Array getSeriesGroupArray() {
        if (this.seriesGroups == null) {
            this.seriesGroups = new Array(rvClass == null ? (rvClass = classOf("com.f1j.chart.SeriesGroup")) : rvClass);
        }
        return this.seriesGroups;
    }

    Offset getOffset() {
        // One shared Offset: computeRect, getBounds and setBounds overwrite it on every call.
        if (this.offsetCache == null) {
            this.offsetCache = new Offset();
        }
        return this.offsetCache;
    }

    Array getSeriesArray() {
        if (this.seriesList == null) {
            this.seriesList = new Array(rbClass == null ? (rbClass = classOf("com.f1j.chart.DataPoint")) : rbClass);
        }
        return this.seriesList;
    }

    PointList getPointList() {
        // Made with 3 on first use and then shared; createPointList makes a new one each time
        // instead.
        if (this.pointList == null) {
            this.pointList = new PointList(3);
        }
        return this.pointList;
    }

    Cell setCell(double value) {
        // One scratch cell, overwritten by each call, so its value is valid only until the next
        // call.
        if (this.scratchCell == null) {
            this.scratchCell = new Cell();
        }
        this.scratchCell.setNumber(value);
        return this.scratchCell;
    }

    FormatSections getFormat() {
        // Parsed once from format code 9 of the group's locale; nothing in this class clears the
        // cache, so later locale changes are not reflected here.
        if (this.cachedFormat == null) {
            this.cachedFormat = parseFormat(getFormatCode(), getGroup());
        }
        return this.cachedFormat;
    }

    String getFormatCode() {
        return getGroup().getExtendedLocaleInfo().m_valueFormats[9];
    }

    void measure(Offset offset) {
        // Reads the plot size while the rectangle is inflated by -72, then inflates it back, so
        // the rectangle ends where it started.
        moveOff();
        offset.horizontal = this.plotArea.width;
        offset.vertical = this.plotArea.height;
        restoreOff();
    }

    YAxisModel getYAxisModelRefreshed() {
        updateValidity();
        return this.yAxis;
    }

    FormatBuffer formatCell(Cell cell, FormatSections format, FormatBuffer buffer) {
        // A null cell, or one that fails to format, leaves an empty buffer. Without a format the
        // cell formats itself with the group, and the result is cut to at most 255 characters
        // either way.
        boolean fmted;
        if (cell == null) {
            fmted = false;
        } else {
            Group group = getGroup();
            if (format == null) {
                fmted = cell.format(buffer, group);
            } else {
                fmted = format.formatValue(group, cell, buffer);
            }
        }
        if (!fmted) {
            buffer.clear();
        }
        buffer.length = Math.min(buffer.length, 255);
        return buffer;
    }

    boolean isFamily4() {
        // Compares the locale family of the group's UI locale with 4.
        return Locale.getFamily(getGroup().getUILocale()) == 4;
    }

    static FormatSections parseFormat(String text, Group group) {
        // A fresh, empty FormatSections is filled by parsing the text.
        FormatSections format = new FormatSections(0, false);
        applyFormatString(format, group, text);
        return format;
    }

    static void applyFormatString(FormatSections sections, Group group, String fmt) {
        // The parse result is not acted on; the parser is released back to the group afterwards in
        // every case in which parse returns.
        ParseCursor parser = group.getStringParser(fmt);
        if (!sections.parse(group, parser, null, Locale.getBasicLocaleInfo(group, 1610612736))) {
        }
        group.release(parser);
    }

    static int roundToInt(double value) {
        // Rounds up only when the fraction is above one half: 2.6 gives 3, while 2.5 gives 2.
        int result = (int) value;
        if (value - result > 0.5d) {
            result++;
        }
        return result;
    }

    private void setSizeIfChanged(int w, int h, boolean rebuild) {
        // The size is applied only when rebuild is true and it differs from the current size;
        // flushPending still runs, so earlier pending layout happens either way.
        if (rebuild && (w != this.plotArea.width || h != this.plotArea.height)) {
            this.plotArea.setSize(w, h);
            this.pendingLayout = true;
        }
        flushPending();
    }

    private boolean shouldFire(int mods) {
        // With no listeners, nothing is dispatched and no event is made.
        if (listenerCount() > 0) {
            if (this.event == null) {
                this.event = new ChartEvent(this);
            }
            this.event.setFlags(mods);
            return true;
        }
        return false;
    }

    private void moveOff() {
        // moveOff and restoreOff must be called in pairs, or the plot rectangle stays shrunk.
        this.plotArea.inflate(-72, -72);
    }

    private void restoreOff() {
        this.plotArea.inflate(72, 72);
    }

    void maybeClearGrids() {
        // Grids are kept while the y axis model still has pending work.
        if (this.yAxis.getPendingCount() == 0) {
            clearGrids();
        }
    }

    void clearGrids() {
        // Assumes the array is full, which getGrids guarantees, since it fills all six at once.
        if (this.grids != null) {
            for (int g = 0; g < 6; g++) {
                this.grids[g].clear();
                this.grids[g] = null;
            }
            this.grids = null;
        }
    }

    ArrayGrid[] getGrids() {
        // All six grids are made together on first use.
        if (this.grids == null) {
            this.grids = new ArrayGrid[6];
            for (int g = 0; g < 6; g++) {
                this.grids[g] = new ArrayGrid();
            }
        }
        return this.grids;
    }

    /**
     * A chart puts no limits on selection or shape changes: these hooks accept everything and
     * throw nothing.
     */
    @Override
    public void clearSelection() throws AccessDeniedException {
    }

    @Override
    public void checkSelectionAllowed(DrawObject shape) throws AccessDeniedException {
    }

    @Override
    public void onShapeRemoved(DrawObject shape) throws AccessDeniedException {
    }

    @Override
    public void checkChangesAllowed(DrawObject shape) throws AccessDeniedException {
    }

    @Override
    public ShapeStyle getShapeGroup() {
        return null;
    }

    @Override
    public ChartDrawing createDrawing(DrawingGroup parent) {
        return new ChartDrawing(this, parent);
    }

    @Override
    public ChartShape createShape(DrawingGroup parent) {
        return new ChartShape(parent);
    }

    @Override
    public Edit createAnchor(Edit edit, ShapeAnchor anchor) {
        if (edit == null) {
            return new ShapeEdit((ChartAnchorImpl) anchor);
        }
        ShapeEdit se = (ShapeEdit) edit;
        se.setAnchor((ChartAnchorImpl) anchor);
        return edit;
    }

    @Override
    public void getBounds(Edit edit, LongRect sizeLong) {
        Offset offset = getOffset();
        measure(offset);
        int width = offset.horizontal;
        int height = offset.vertical;
        ShapeEdit rect = (ShapeEdit) edit;
        sizeLong.left = (72 + (((rect.left * width) + 2000) / 4000)) / 20;
        sizeLong.bottom = (72 + (((rect.bottom * height) + 2000) / 4000)) / 20;
        sizeLong.right = (72 + (((rect.right * width) + 2000) / 4000)) / 20;
        sizeLong.top = (72 + (((rect.top * height) + 2000) / 4000)) / 20;
    }

    @Override
    public ShapeAnchor toShapeAnchor(Edit edit) {
        // The new anchor wraps the given edit.
        return new ChartAnchorImpl((ShapeEdit) edit);
    }

    /**
     * Width (first) and height (second) of the edit in the units of getBounds.
     */
    @Override
    public void getSize(Edit edit, EmuSize bounds) {
        LongRect r = new LongRect();
        getBounds(edit, r);
        bounds.first = r.right - r.left;
        bounds.second = r.bottom - r.top;
    }

    @Override
    public DrawAction createDrawAction(DrawingAction action) {
        return this.document.createDrawAction(action);
    }

    @Override
    public void addShape(DrawObject shape) {
        this.document.addShape(shape);
    }

    @Override
    public void removeShape(DrawObject shape) {
        this.document.removeShape(shape);
    }

    @Override
    public void moveShape(DrawObject shape) {
        this.document.moveShape(shape);
    }

    @Override
    public void resizeShape(DrawObject shape) {
        this.document.resizeShape(shape);
    }

    @Override
    public void rotateShape(DrawObject shape) {
        this.document.rotateShape(shape);
    }

    @Override
    public void flipShape(DrawObject shape) {
        this.document.flipShape(shape);
    }

    @Override
    public void setShapeOrder(DrawObject shape) {
        this.document.setShapeOrder(shape);
    }

    @Override
    public void refreshAfterEdit() {
        notifyModified();
    }

    @Override
    public void setBounds(Edit edit, LongRect sizeLong) {
        Offset offset = getOffset();
        measure(offset);
        int width = offset.horizontal;
        int height = offset.vertical;
        ShapeEdit rect = (ShapeEdit) edit;
        // The inverse of getBounds: back from twentieths, less the 72-unit offset, to 0..4000 of
        // the plot's width and height (nothing moves while the plot has no size).
        if (width > 0 && height > 0) {
            rect.left = toPlotUnits(sizeLong.left, width);
            rect.top = toPlotUnits(sizeLong.top, height);
            rect.right = toPlotUnits(sizeLong.right, width);
            rect.bottom = toPlotUnits(sizeLong.bottom, height);
        }
    }

    private static int toPlotUnits(long value, int extent) {
        // Scales value times 20, less 72, to 0..4000 of extent, rounding to nearest. For example,
        // a value of 100 and an extent of 4000 give (1928 * 4000 + 2000) / 4000 = 1928.
        return (int) (((value * 20 - 72) * 4000 + extent / 2) / extent);
    }

    /**
     * Grows the paint bounds to the right and bottom edge of the edit.
     */
    public void applyPaint(Edit edit, EmuSize paintBounds) {
        LongRect r = new LongRect();
        getBounds(edit, r);
        paintBounds.first = Math.max(paintBounds.first, r.right);
        paintBounds.second = Math.max(paintBounds.second, r.bottom);
    }

    /**
     * A chart keeps no index of its shapes' anchors, so nothing is taken out before a change.
     */
    public void prepareAnchor(DrawObject shape) {
    }

    /**
     * A shape's anchor changed: the chart is painted again.
     */
    public void commitAnchor(DrawObject shape) {
        setRepaintNeeded(true);
    }

    public TextBody createTextBody() {
        return new TextBody();
    }

    public ShapeFormat createFormat(ShapeList layout) throws F1Exception {
        return new ShapeFormat(getDrawingContainer());
    }

    @Override
    public void setSize(Edit edit, long x, long y) {
        // The edit keeps its top left corner.
        LongRect r = new LongRect();
        getBounds(edit, r);
        r.right = r.left + x;
        r.bottom = r.top + y;
        setBounds(edit, r);
    }

    static Class classOf(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    // ---- ChartDocument: a chart on its own answers the owner's part itself ----

    private ChartFormats formats;
    private ChartHost owner;
    private ChartSettings standaloneSettings;
    private boolean modified;
    private boolean automaticLayout = true;
    private boolean dataSaved = true;
    private boolean printed = true;
    private boolean seriesSorted;
    private boolean gridVisible;
    private ChartOptions options;
    private int groupIndex;

    /**
     * Gives a chart without owner its group, palette, default font and shapes.
     */
    public void setFormats(ChartFormats formats) {
        this.formats = formats;
    }

    /**
     * A chart on its own holds its values in its data source, which is its book too.
     */
    private ChartDataSource getStandaloneData() {
        if (this.dataStore == null) {
            this.dataStore = new ChartDataSource();
        }
        return this.dataStore;
    }

    public ChartBook createBook() {
        // On its own, the data source serves as the new book.
        return this.document != null ? this.document.createBook() : getStandaloneData();
    }

    public void setOwner(ChartContext2 owner) {
        this.owner = owner;
    }

    public ChartHost getOwner() {
        // Falls back to itself when no owner was set.
        return this.owner != null ? this.owner : this;
    }

    public Object clone(ChartBook book) {
        // The book argument is not used; the copy is a standalone duplicate.
        return duplicate();
    }

    public void copy(ChartDocument target, ChartBook book) {
        // The book argument is not used; the target copies its parts from this chart.
        target.copyFrom(this);
    }

    public DrawingGroup getDrawingContainer() {
        // A chart on its own has no drawing container, which is also why getChartDrawing makes no
        // drawing without a document.
        return this.document != null ? this.document.getDrawingContainer() : null;
    }

    public ShapeFormat getDrawingFormat() {
        return this.document != null ? this.document.getDrawingFormat() : null;
    }

    /**
     * The index of a number format code in the chart's list, added when new.
     */
    public int getFormatIndex(String formatCode) {
        if (this.document != null) {
            return this.document.getFormatIndex(formatCode);
        }
        return this.formatHolder.getIndex(formatCode);
    }

    public String getFormatCode(int formatIndex) {
        if (this.document != null) {
            return this.document.getFormatCode(formatIndex);
        }
        return this.formatHolder.getCode(formatIndex);
    }

    public String[] getLocalizedNames(int textArrayIndex, BasicLocaleInfo localeInfo) {
        return this.document != null ? this.document.getLocalizedNames(textArrayIndex, localeInfo) : this.formats.getLocalizedNames(textArrayIndex, localeInfo);
    }

    public boolean hasData() {
        // On its own, the y axis model answers whether there is data.
        return this.document != null ? this.document.hasData() : this.yAxis.hasData();
    }

    public boolean isAutoSize() {
        // True for a chart on its own, so setSize always resizes it.
        return this.document == null || this.document.isAutoSize();
    }

    public void markModified() {
        // The flag is set here and passed on to the document, if there is one.
        this.modified = true;
        if (this.document != null) {
            this.document.markModified();
        }
    }

    public void getLock() {
        // Locks the group; every getLock needs a matching releaseLock.
        getGroup().getLock();
    }

    public void releaseLock() {
        getGroup().releaseLock();
    }

    /**
     * A chart on its own, with the same formats, settings and values.
     */
    public ChartDocument duplicate() {
        ChartContext2 copy = new ChartContext2();
        copy.formats = this.formats;
        // With a document, the copy gets a clone built on a new book and is not set as that
        // clone's owner; without one, the copy stays standalone and shares this chart's formats
        // object.
        copy.document = this.document == null ? null : (ChartDocument) this.document.clone(this.document.createBook());
        copy.copyFrom(this);
        return copy;
    }

    public void copyFrom(ChartDocument source) {
        copyFrom((ChartContext2) source);
    }

    /**
     * Takes type and formats of source but keeps this chart's series.
     */
    public void mergeFrom(ChartDocument source) {
        ChartContext2 src = (ChartContext2) source;
        // The type changes first, with a rebuild, so the y axis model converts its own series;
        // fillArrays is false, and the source's series are not copied.
        setChartTypeWith(src.getChartType(), true, false);
        this.seriesOptions.copyFrom(src.seriesOptions);
        this.chartTitles.copyFrom(src.chartTitles);
        this.xAxis.copyFrom(src.xAxis);
        markChanged(true);
    }

    public void setGroupIndex(int index) {
        this.groupIndex = index;
    }

    public int getGroupIndex() {
        return this.groupIndex;
    }

    /**
     * Axis of a type (0 category, 1 value, 2 series) in an axis group.
     */
    public ChartSeriesView getAxis(short axisType, int axisIndex) throws F1Exception {
        // The index is checked first, so a bad index throws even when the type is valid.
        if (axisIndex < 0 || axisIndex >= this.yAxis.getAxisCount()) {
            throw new InvalidArgumentException();
        }
        switch (axisType) {
            case 0:
                return this.yAxis.getXAxis(axisIndex);
            case 1:
                return this.yAxis.getYAxis(axisIndex);
            case 2:
                return this.yAxis.getZAxis(axisIndex);
        }
        throw new InvalidArgumentException();
    }

    public ChartTitle getTitle() {
        return this.chartTitles;
    }

    /**
     * Forgets where the user placed the legend and titles; the next layout places them.
     */
    public void resetLayout() {
        // Clears the custom placement of both the legend and the titles and turns automatic layout
        // back on, then flags the layout.
        this.xAxis.custom = false;
        this.chartTitles.setCustomLayout(false);
        this.automaticLayout = true;
        markLayoutDirty();
    }

    public void onSeriesRemoved(int index) {
        // The index is not read; the whole book is rescanned and listeners get a rebuild.
        this.needsRefresh = true;
        markChanged(true);
    }

    public boolean isAutomaticFormat() {
        return this.seriesOptions.isAutoFormat();
    }

    public void setAutomaticFormat(boolean automatic) {
        // Listeners hear of it even when the setting did not change.
        this.seriesOptions.setAutoFormat(automatic);
        markChanged(false);
    }

    public boolean isAutomaticLayout() {
        return this.automaticLayout;
    }

    public void setAutomaticLayout(boolean automatic) {
        // Any call flags a new layout, whether or not the setting changed.
        this.automaticLayout = automatic;
        markLayoutDirty();
    }

    public boolean isChanged() {
        return this.modified;
    }

    public void setModified(boolean modified) {
        // Plain setter: no listener is told.
        this.modified = modified;
    }

    public void setRepaintNeeded(boolean repaint) {
        // False does nothing; true sends a change without rebuild.
        if (repaint) {
            markChanged(false);
        }
    }

    public boolean isDataSaved() {
        return this.dataSaved;
    }

    public boolean isFrameVisible() {
        return !this.seriesOptions.line.isNone();
    }

    public void setBorderVisible(boolean visible) {
        // The frame is the series options' line, hidden or shown.
        this.seriesOptions.line.setHidden(!visible);
        markChanged(false);
    }

    public boolean isGridVisible() {
        return this.gridVisible;
    }

    public void setGridVisible(boolean visible) {
        // Only stored here and reported to listeners.
        this.gridVisible = visible;
        markChanged(false);
    }

    public boolean isLegendAutoPlaced() {
        return !this.xAxis.custom;
    }

    public boolean isPrinted() {
        return this.printed;
    }

    public boolean isSeriesSorted() {
        return this.seriesSorted;
    }

    public boolean isTitleVisible() {
        return this.chartTitles.hasText();
    }

    /**
     * Only the plot is shown (no chart area frame, titles or legend).
     */
    public void setOptionEnabled(boolean plotOnly) {
        // Stored in the options object, made on first use.
        getOptions().setOptionVisible(plotOnly);
    }

    /**
     * The point data of a chart on its own.
     */
    public PointData getData() {
        // Null for a chart without formats.
        return this.formats == null ? null : this.formats.getPointSet();
    }

    /**
     * Bits 1 and 2 mark the data changed, 0x200 and 0x400 the layout; listeners are told.
     */
    void setFlagBits(int bits) {
        if ((bits & 3) != 0) {
            // For example, bits 3584 leave needsRefresh alone (3584 & 3 is 0) and set
            // pendingLayout (3584 & 1536 is 1536).
            this.needsRefresh = true;
        }
        if ((bits & 1536) != 0) {
            this.pendingLayout = true;
        }
        fireChartChanged(bits);
    }

    /**
     * Scatter (8) and bubble (9) charts take their points in x order for trend lines.
     */
    boolean isPointSortEnabled() {
        return this.chartType == 8 || this.chartType == 9;
    }

    /**
     * Column, bar, line, area and step charts, and the combined chart (5), let each series have its
     * own chart type.
     */
    public boolean supportsSeriesTypes() {
        return this.chartType >= 0 && this.chartType <= 5;
    }

    /**
     * Bar charts (type 4) lay out their categories vertically.
     */
    public boolean isHorizontalLayout() {
        return isTypeFour();
    }

    Array createSeriesArray() {
        return new Array(DataPoint.class);
    }

    Array createGroupArray() {
        return new Array(ErrorBars.class);
    }

    /**
     * Writes the name a series takes from its range (the cell's value) into buffer.
     */
    FormatBuffer formatRange(CellValue range, BasicLocaleInfo localeInfo, FormatBuffer buffer) {
        if (range != null) {
            range.format(buffer, getGroup());
        }
        return buffer;
    }

    /**
     * The points of a series changed: its layout is made again.
     */
    void invalidatePoints() {
        this.pendingLayout = true;
        markChanged(false);
    }

    /**
     * A series changed (flags as setFlagBits reads them).
     */
    void markDirty(int flags, int seriesIndex) {
        // The series index is not read; every change goes through setFlagBits.
        setFlagBits(flags);
    }

    private ChartPrintSettings printSettings;
    /**
     * The entry of the legend at index: the legend view of a series, or, when the legend lists
     * the points of its one series, the legend view of that point.
     */
    public ChartLegendEntry getLegendEntry(int index) throws F1Exception {
        // As the legend decides before its layout: one series whose points vary their colors.
        SeriesGroup group = this.yAxis.getSeriesCount() == 1 ? this.yAxis.getSeries(0).getParent() : null;
        if (group != null && group.varyColors) {
            SeriesCollection series = this.yAxis.getSeries(0);
            if (index >= 0 && index < series.getSeriesCount()) {
                return new ChartLegendEntry(series.getSeriesAt(index).legendKey);
            }
        } else if (index >= 0 && index < this.yAxis.getSeriesCount()) {
            return new ChartLegendEntry(this.yAxis.getSeries(index).labels);
        }
        throw new InvalidArgumentException();
    }

    /**
     * How the chart prints: the owner's settings inside a sheet, the chart's own on its own.
     */
    public ChartPrintSettings getPrintSettings() {
        if (this.document != null) {
            // Inside a document its print settings are used; otherwise the chart makes its own
            // once and keeps them.
            return this.document.getPrintSettings();
        }
        if (this.printSettings == null) {
            this.printSettings = new ChartPrintSettings();
        }
        return this.printSettings;
    }

    public ChartOptions getOptions() {
        // Made on first use with this chart as its parent.
        if (this.options == null) {
            this.options = new ChartOptions(this);
        }
        return this.options;
    }

    /** Whether the chart is drawn with anti-aliasing; kept with the chart in its XML. */
    public boolean antialias;

    private final ChartInfo chartInfo = new ChartInfo();

    /** The chart's name and description, kept with the chart in its XML. */
    public ChartInfo getChartInfo() {
        return this.chartInfo;
    }

    // ---- ChartHost: the view side ----

    private ChartModel2 chartView;
    private ChartRenderContext renderContext;
    private ChartState chartState;
    private ChartFonts fonts;
    private boolean editActive;

    /**
     * The fonts of the chart's text objects; index 0 is the default font of the chart.
     */
    public ChartFonts getFonts() {
        if (this.fonts == null) {
            // The default font is read from the settings once, when the fonts are first made; a
            // null default leaves index 0 as ChartFonts made it.
            this.fonts = new ChartFonts();
            TextFont font = getSettings().getDefaultFont();
            if (font != null) {
                this.fonts.set(0, font);
            }
        }
        return this.fonts;
    }

    public ChartModel3 getModel3() {
        // Runs updateValidity through getModel before returning the y axis model.
        return getModel();
    }

    /**
     * The view that lays out and paints this chart, made on first use.
     */
    public ChartModel2 getChartView() {
        if (this.chartView == null) {
            // Made on first use, unless setChartView supplied one.
            this.chartView = new ChartModel2(this);
        }
        return this.chartView;
    }

    public void setChartView(ChartModel2 view) {
        this.chartView = view;
    }

    /**
     * The look of the chart area: its frame, and its text in the chart's default font.
     */
    public ChartState getState() {
        if (this.chartState == null) {
            // Made once with the default font, but refreshed from the series options on every
            // call, so it always reflects the current options.
            this.chartState = new ChartState(getFonts().getFont(0));
        }
        this.chartState.copyFrom(this.seriesOptions);
        return this.chartState;
    }

    /**
     * The render context of the cursor: what the mouse is over and what is selected.
     */
    public ChartRenderContext getRenderContext() {
        if (this.renderContext == null) {
            // Made on first use and kept, so hit state carries over between calls.
            this.renderContext = new ChartRenderContext(this);
        }
        return this.renderContext;
    }

    /**
     * The state of the chart's data (updateValidity, scanned again when the book changed): 1 when
     * the chart can be drawn, 0 without usable data and 2 with too much data (a message shows
     * instead).
     */
    public short getInteractionMode() {
        return updateValidity();
    }

    /**
     * An active chart type draws through the full chart element; the others through the plain
     * one.
     */
    public boolean isExtended() {
        return isActive();
    }

    /**
     * Radar charts (11 and 12) are drawn flat around their centre rather than on axes.
     */
    public boolean isFlatView() {
        return isTypeEleven() || isTypeTwelve();
    }

    /**
     * The plot is laid out and shown while the chart has usable data.
     */
    public boolean isPlotVisible() {
        return updateValidity() == 1;
    }

    private boolean printMode;

    /**
     * True while the chart is painted for a printer (print colours and styles), set by the code
     * that prints it.
     */
    public boolean isPrintMode() {
        return this.printMode;
    }

    public void setPrintMode(boolean printMode) {
        this.printMode = printMode;
    }

    public boolean shouldLayoutCharts() {
        // Layout runs while a layout is pending or automatic layout is on.
        return this.pendingLayout || isAutomaticLayout();
    }

    /**
     * Shows the hit the cursor found, once it was found (kind 1), and repaints.
     */
    public void refreshCursor(int kind) {
        ChartRenderContext ctx = getRenderContext();
        // Kind 0 never shows the hit, and any other kind shows it only if the context has one
        // pending; a repaint is requested in every case.
        if (kind != 0 && ctx.isPending()) {
            ctx.setVisible(true);
        }
        setRepaintNeeded(true);
    }

    /**
     * A part was dragged to a new place: lay the chart out again.
     */
    public void endDrag() {
        // A drag counts as a user change: the chart is marked modified and laid out again.
        this.pendingLayout = true;
        setModified(true);
        markChanged(false);
    }

    public void lock() {
        // Same as getLock, and unlock must follow.
        getLock();
    }

    public void unlock() {
        releaseLock();
    }

    public boolean isEditable() {
        return isEditableChart();
    }

    public boolean isTrackingEnabled() {
        // Tracking works only while updateValidity reports the drawable state.
        return getInteractionMode() == 1;
    }

    public ChartRenderContext hitTest(int x, int y, ChartRenderContext context) {
        // The context is reset and hit-tested at the point, and then the view processes it with no
        // input event.
        context.reset();
        context.hitTest(x, y, (short) 1);
        getChartView().processInput(null, context);
        return context;
    }

    public void applyChanges(boolean isOleEdit, ChartDocument target) throws F1Exception {
        // A null target only marks this chart. The document is marked modified only for an OLE
        // edit, and listeners always get a rebuild.
        if (target != null) {
            target.copyFrom(this);
        }
        setModified(true);
        if (isOleEdit && this.document != null) {
            this.document.markModified();
        }
        markChanged(true);
    }

    public void setActive(boolean active) {
        // Kept apart from the chart type; changes only reach the y axis model and listeners when
        // the value differs.
        if (this.editActive != active) {
            this.editActive = active;
            this.yAxis.setActive(active);
            markChanged(false);
        }
    }

    // ---- what the series, the data and the chart XML ask of the chart ----

    /**
     * The labels of every series are built again from the values.
     */
    void refreshSeries() {
        // Asks each series to refresh itself, then sends one change without rebuild.
        for (int i = 0, n = this.yAxis.getSeriesCount(); i < n; i++) {
            this.yAxis.getSeries(i).refreshSeries();
        }
        markChanged(false);
    }

    /**
     * Scatter (8) and bubble (9) charts plot their categories as values and show no category
     * labels.
     */
    public boolean hidesCategoryLabels() {
        // True for types 8 and 9 only.
        return this.chartType == 8 || isTypeNine();
    }

    /**
     * Series of a category chart share one list of categories.
     */
    public boolean isSeriesGrouped() {
        return !hidesCategoryLabels();
    }

    /**
     * Pie charts (6) and bar-of-pie charts (10) draw lines from their labels to the slices.
     */
    public boolean hasDataLabelLines() {
        return isTypeSix() || isTypeTen();
    }

    /**
     * The plot was switched to 3-D: the view is built again.
     */
    public void enable3D() {
        this.pendingLayout = true;
        markChanged(true);
    }

    PointList createPointList() {
        // A new list each call, unlike the shared one from getPointList.
        return new PointList(3);
    }

    /**
     * Every chart drawn against a value axis plots its points' values; pie (6), doughnut (7) and
     * pie of pie (10) charts plot shares of the total instead.
     */
    public boolean hasSeriesValues() {
        return isActive();
    }

    /**
     * Bubble charts (9) plot a size with each point, relative to the largest bubble.
     */
    public boolean isLog() {
        return isTypeNine();
    }

    public int getPointCount() {
        // The same count as getMaxPointCount, without the group values that getMaxPoints adds.
        return getMaxPointCount();
    }
}
