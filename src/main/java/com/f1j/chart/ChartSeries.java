/*
 * Abstract base for a chart series that also acts as an axis for dialogs and XML. It owns a label
 * set, a series state, primary and secondary data, two grid-line objects, tick marks, a title and
 * a type-specific scale in typeSpec, while subclasses supply defaults, point counts, kind and
 * visibility. The constructor calls the subclass's initDefaults before any of these parts is
 * created, so an override must not reach them. Changes are reported as flag bits set on the chart
 * context, which is reached through the plot group's document; dirty and layout-dirty changes use
 * different bit sets.
 */
package com.f1j.chart;

import com.quavivan.paint.CellFormat2;
import com.quavivan.util.Array;
import com.quavivan.util.CopyInfo;
import com.quavivan.util.Copyable;
import com.quavivan.util.F1Exception;
import com.quavivan.util.ObjConst;
import com.quavivan.util.SortedArray;

public abstract class ChartSeries extends FormattedChartObject implements ChartSeriesView {
    public SeriesState seriesState;
    public SeriesOptions labelSet;
    /**
     * Class chosen by chart type: setType puts an AutoScale, ValueScale or DateScale here for
     * types 0, 1 and 2. The getType* and getDateScale accessors cast it, so calling one that does
     * not match the current class throws ClassCastException.
     */
    public AxisScale typeSpec;
    public SeriesData primaryData;
    public SeriesData secondaryData;
    public GridLines primaryOptions;
    public GridLines secondaryOptions;
    /**
     * Plot group that owns the series; getDocument reads its model, and getChartModel reads the
     * context from that, so every flag change passes through this link.
     */
    PlotGroup chartHost;
    /**
     * Read by isNotDefaultState and so by isDisplayed; setFlag and resetColor change it and copy
     * takes it from the source.
     */
    boolean active;

    ChartSeries(PlotGroup chartHost) {
        this.chartHost = chartHost;
        initDefaults();
        labelSet = new SeriesOptions(getChartModel());
        seriesState = new SeriesState(this);
        primaryData = new SeriesData(this);
        secondaryData = new SeriesData(this);
        primaryOptions = new GridLines(getChartModel(), true);
        secondaryOptions = new GridLines(getChartModel(), false);
        title = new SeriesTitle(getChartModel(), this);
    }

    public abstract void initDefaults();

    public abstract boolean hasData();

    public abstract int getPointCount();

    public abstract double getDefaultValue();

    public abstract double getStepValue();

    public abstract short getKind();

    public abstract boolean isVisible();

    public void copy(Copyable copyable, CopyInfo copyInfo) {
        ChartSeries source = (ChartSeries) copyable;
        // The base class copies its own formatting first, then each part copies from its
        // counterpart in the source.
        super.copyFrom(source);
        primaryData.copyFrom(source.primaryData);
        secondaryData.copyFrom(source.secondaryData);
        primaryOptions.copyFrom(source.primaryOptions);
        secondaryOptions.copyFrom(source.secondaryOptions);
        seriesState.copyFrom(source.seriesState);
        labelSet.copyFrom(source.labelSet);
        // scale here is the axis' category-value Array declared further down, copied with the same
        // copy info.
        scale.copy(source.scale, copyInfo);
        // When the chart types differ, the existing typeSpec is of another class than the
        // source's, so the copy info is pointed at this series and the source's typeSpec is cloned
        // instead of copied into place.
        if (getChartType() != source.getChartType()) {
            ((ChartCopyInfo) copyInfo).dataSeries = this;
            typeSpec = (AxisScale) source.typeSpec.clone(copyInfo);
        } else
            typeSpec.copy(source.typeSpec, copyInfo);
        active = source.active;
    }

    public boolean isLocked() {
        return getDocument().isLocked();
    }

    public boolean isLinked() {
        return chartHost.isDetached();
    }

    public SeriesOptions getLabelSet() {
        return labelSet;
    }

    public int getVersion() {
        return 1;
    }

    public FormattableChartObject getPrimaryOptions() {
        return primaryOptions;
    }

    public FormattableChartObject getSecondaryOptions() {
        return secondaryOptions;
    }

    public SeriesData getPrimaryData() {
        return primaryData;
    }

    public SeriesData getSecondaryData() {
        return secondaryData;
    }

    public ChartFormatState getTypeSpec() {
        return typeSpec;
    }

    public short getChartType() {
        return typeSpec.getScaleType();
    }

    public AutoScale getTypeYs() {
        return (AutoScale) typeSpec;
    }

    public CategoryScale getTypeXt() {
        return (CategoryScale) typeSpec;
    }

    public CategoryScale getTypeYt() {
        return (CategoryScale) typeSpec;
    }

    public ValueScale getTypeYq() {
        return (ValueScale) typeSpec;
    }

    public SeriesState getSeriesState() {
        return seriesState;
    }

    /**
     * The axis' state, which also keeps the options the chart style flags set on the axis.
     */
    public SeriesState getErrorBars() {
        return seriesState;
    }

    public boolean isDisplayed() {
        // Both conditions must hold: the active flag and the inherited state being on.
        return isNotDefaultState() && state.isOn();
    }

    public boolean isSupported() {
        return true;
    }

    public boolean isTypeZero() {
        return getChartType() == 0;
    }

    public boolean isTypeThree() {
        return getChartType() == 3;
    }

    public boolean isTypeTwo() {
        return getChartType() == 2;
    }

    public boolean isTypeOne() {
        return getChartType() == 1;
    }

    public boolean isNotDefaultState() {
        return active;
    }

    public void setFlag(boolean flag) {
        if (active != flag) {
            active = flag;
            // Turning the flag on raises the state's level to 1 only when that state is enabled;
            // turning it off leaves the level alone, and either change marks the series dirty.
            if ((flag) && (state.isEnabled()))
                state.setLevel(1);
            setDirty(true);
        }
    }

    public void setType(short type) {
        if (getChartType() != type) {
            // A type equal to the current one does nothing. Types other than 0, 1 and 2 keep the
            // current typeSpec object but still reset its defaults.
            switch (type) {
                case 0:
                    typeSpec = new AutoScale(this);
                    break;
                case 1:
                    typeSpec = new ValueScale(this);
                    break;
                case 2:
                    typeSpec = new DateScale(this);
                    break;
                default:
                    break;
            }
            typeSpec.resetDefaults();
        }
    }

    public int getDataMode() throws F1Exception {
        // These data-mode and style operations are not supported here; each answers through
        // ObjConst.
        return ObjConst.unsupportedInt();
    }

    public boolean isDataEnabled() throws F1Exception {
        return ObjConst.unsupportedBoolean();
    }

    public void setDataMode(int i) throws F1Exception {
        ObjConst.unsupported();
    }

    public void setStyle(short s1) throws F1Exception {
        ObjConst.unsupported();
    }

    public void setInverted(boolean flag) throws F1Exception {
        ObjConst.unsupported();
    }

    void applySorted(SortedArray sortedarray) {
        labelSet.collectValues(sortedarray);
        seriesState.applySorted(sortedarray);
    }

    void clearCache() {
        labelSet.clear();
        seriesState.clear();
    }

    final ChartContext2 getChartModel() {
        // The chain from plot group to document to context must be complete; the chart data, the
        // flag setters and hasSourceRange all go through it.
        return getDocument().context;
    }

    final PointData getChartData() {
        return getChartModel().getData();
    }

    final YAxisModel getDocument() {
        return chartHost.model;
    }

    void resetColor() {
        // Resets the parts listed here: the series becomes active with its state disabled, label
        // and series-state flags are set, both data sets are cleared, and initDefaults runs again
        // before the type spec resets its own defaults.
        active = true;
        state.setEnabled(false);
        labelSet.setFlags(true, true);
        labelSet.invalidateLayout();
        primaryOptions.resetColor();
        secondaryOptions.resetColor();
        primaryData.clear();
        secondaryData.clear();
        seriesState.setFlags(true, true);
        initDefaults();
        typeSpec.resetDefaults();
    }

    void onChanged() {
        // setDirty(false) still sets bits 3 on the context; only the extra 0x800 bit is left out.
        setDirty(false);
    }

    void setDirty(boolean flag) {
        setFlags(3, flag);
    }

    void setLayoutDirty(boolean flag) {
        setFlags(1536, flag);
    }

    void setFlags(int i, boolean flag) {
        // A true flag adds 0x800 to the mask, and a false flag still passes the base bits.
        // Example: setLayoutDirty(true) sends 1536 | 0x800 = 0xE00, and setDirty(true) sends 3 |
        // 0x800 = 0x803.
        if (flag)
            i |= 0x800;
        getChartModel().setFlagBits(i);
    }

    void updateValues() {
        labelSet.updateValues();
        seriesState.updateValues();
    }

    void updateLabels() {
        labelSet.updateLabels();
        seriesState.updateLabels();
    }

    void applyState(ChartSeriesFormat chartseriesformat) {
        labelSet.mergeFormat(chartseriesformat);
        // Order: the label set merges into the passed format, copyFrom then fills it from the type
        // spec's format, the type spec's first number-format section is applied, and the base
        // class applies its state last.
        chartseriesformat.copyFrom((ChartSeriesFormat) typeSpec.getFormat());
        chartseriesformat.applyNumberFormatInfo(typeSpec.getFormatSections(0));
        super.applyState(chartseriesformat);
    }

    void readState(ChartSeriesFormat chartseriesformat) {
        labelSet.applyFormat(chartseriesformat);
        super.readState(chartseriesformat);
    }

    void updateDataPoints(boolean flag) {
        // Nothing happens when flag is false. For type 1 the primary data is reallocated whenever
        // it is allocated, and for other types only when it is dirty; the secondary data is not
        // touched.
        if (flag)
            if (isTypeOne()) {
                if (primaryData.isAllocated())
                    primaryData.reallocate();
            } else if (primaryData.isDirty())
                primaryData.reallocate();
    }

    void onStyleChanged(short stylemode, short kind, boolean flag) {
        // Only kinds 11 and 12 act. Primary data is reallocated first when allocated, and any
        // pending primary or secondary data is then committed.
        switch (kind) {
            case 11:
            case 12:
                if (primaryData.isAllocated())
                    primaryData.reallocate();
                if (primaryData.isPending()) primaryData.commit();
                if (secondaryData.isPending()) secondaryData.commit();
                break;
        }
    }

    // ---- the axis as the dialogs and the XML see it ----

    ChartContext2 getPhContext() {
        return getChartModel();
    }

    public boolean visible = true;
    public boolean adjacentVisible = true;
    public int lengthRatio = 1;
    public Tick majorTick = new Tick(true);
    public Tick minorTick = new Tick(false);
    public CellFormat2 majorAlignment = new CellFormat2();
    public CellFormat2 minorAlignment = new CellFormat2();
    public SeriesTitle title;
    /**
     * The axis' own category values when it has no source range: one Array of CellValues per
     * label level.
     */
    public Array scale = new Array(Array.class);

    /**
     * Index of the axis group the axis belongs to.
     */
    public int getAxisIndex() {
        return chartHost.index;
    }

    public boolean isCategory() {
        return getKind() == 0;
    }

    public boolean isSeriesAxis() {
        return getKind() == 2;
    }

    public DateScale getDateScale() {
        return (DateScale) typeSpec;
    }

    /**
     * The axis' values come from the chart's data source rather than from the axis itself.
     */
    public boolean hasSourceRange() {
        return getChartModel().getDataSource() != null;
    }

    public boolean isPresent() {
        return visible;
    }

    public void setVisible(boolean visible) {
        // Only a real change marks the layout dirty; setAdjacentVisible, by contrast, marks it on
        // every call.
        if (this.visible != visible) {
            this.visible = visible;
            setLayoutDirty(true);
        }
    }

    public Format getFormat() {
        return labelSet.getFormat();
    }

    public void setFormat(Format format) throws F1Exception {
        labelSet.setFormat(format);
    }

    public ChartTitle getTitle() {
        return title;
    }

    public GridLines getMajorGrid() {
        return primaryOptions;
    }

    public GridLines getMinorGrid() {
        return secondaryOptions;
    }

    public Tick getMajorTickMarks() {
        return majorTick;
    }

    public Tick getMinorTickMarks() {
        return minorTick;
    }

    public boolean isAdjacentVisible() {
        return adjacentVisible;
    }

    public void setAdjacentVisible(boolean visible) {
        adjacentVisible = visible;
        setLayoutDirty(true);
    }

    public int getLengthRatio() {
        return lengthRatio;
    }

    /**
     * The length ratio of a value axis, 1 to 100.
     */
    public void setLengthRatio(int ratio) throws F1Exception {
        // The ratio is checked against ChartValidator.isValidPercent before it is stored and
        // before the layout is marked dirty.
        if (!ChartValidator.isValidPercent(ratio)) {
            ObjConst.throwInvalidValue();
        }
        lengthRatio = ratio;
        setLayoutDirty(true);
    }
}
