/*
 * Builds a mid-toned set of pivot formatting rules. The base constructor receives the context and
 * Tone.MID_TONE, and then thirty-one helpers each build or fetch a PivotStyle, add border edges
 * and select a region with a StyleBuilder factory plus flags or an ItemFilter. Each helper then
 * hands its builder to addStyle. The first helper covers the whole table with createForTable, and
 * the rest narrow the selection to axis items, whole axes, areas or the corner. Every border set
 * here uses CellStyleKey.CODE_4.
 */
package com.f1j.ss.pivot.autoformats;

import com.f1j.ss.pivot.AutoFormatBase;
import com.f1j.ss.pivot.PivotStyle;
import com.f1j.ss.pivot.ItemFilter;
import com.f1j.ss.pivot.PivotContext;
import com.f1j.ss.pivot.StyleBuilder;

public class DefaultPivotAutoFormat
extends AutoFormatBase {
    /**
     * Registration follows this call order, not the declaration order, with the table-wide rule
     * first and the corner rule last. A helper does nothing until it is called here.
     */
    public DefaultPivotAutoFormat(PivotContext pivotTable) {
        super(pivotTable, Tone.MID_TONE);
        this.applyDefaultBaseFormat();
        this.applyRowHeaderBorders();
        this.applyColumnHeaderBorders();
        this.applyTotalRowBorders();
        this.applyHeaderBoldStyle();
        this.applyDataBodyStyle();
        this.applyGrandTotalStyle();
        this.applySubtotalStyle();
        // The axis-1 filtered rules, from ShadedRow through Emphasis, reach addStyle before the
        // whole-axis-2 rules and the axis-2 filters.
        this.applyShadedRowStyle();
        this.applyShadedColumnStyle();
        this.applyStripedRowStyle();
        this.applyBoldRowStyle();
        this.applyStripedColumnStyle();
        this.applyHighlightStyle();
        this.applyEmphasisStyle();
        this.applyPageFieldStyle();
        this.applyDataFieldStyle();
        // The axis-2 filtered rules run from second argument 8 down through 4, 2, 1 and 0, mostly
        // the reverse of the compact constructor's order.
        this.applyNumericCellStyle();
        this.applyTextCellStyle();
        this.applyBottomEdgeStyle();
        this.applyInnerGridStyle();
        this.applyOuterGridStyle();
        this.applyLeftEdgeStyle();
        this.applyRightEdgeStyle();
        this.applyTopEdgeStyle();
        this.applyFilterButtonStyle();
        this.applyAccentRowStyle();
        this.applyAccentColumnStyle();
        this.applyItalicLabelStyle();
        this.applyValueAreaStyle();
        this.applyCornerCellStyle();
    }

    /**
     * The one rule in either format built with createForTable. It attaches the inherited default
     * bold style with no borders and no filter.
     */
    private void applyDefaultBaseFormat() {
        StyleBuilder builder = StyleBuilder.createForTable(this.getSheet(), false);
        builder.setStyleSet(this.getDefaultBoldStyle());
        this.addStyle(builder);
    }

    /**
     * Gives the items of axis 1 with item argument 15 a MEDIUM, LINE_5, FILL_4, HEADER style that
     * has only a top edge. applyPageFieldStyle starts from the same style arguments for all of
     * axis 2.
     */
    private void applyRowHeaderBorders() {
        PivotStyle styleSet = this.createStyle(ShadeLevel.MEDIUM, LineKind.LINE_5, FillKind.FILL_4, RangeKind.HEADER);
        AutoFormatBase.setTopBorder(styleSet, BorderEdge.EDGE_0, CellStyleKey.CODE_4);
        StyleBuilder builder = StyleBuilder.createForAxisItems(this.getSheet(), (short)1, 15);
        builder.setStyleSet(styleSet);
        this.addStyle(builder);
    }

    /**
     * A second axis-1 item rule, with item argument 1 instead of 15, that adds an EDGE_5 bottom
     * edge to a plain style. It is the one EDGE_5 border in this class.
     */
    private void applyColumnHeaderBorders() {
        PivotStyle styleSet = this.createPlainStyle();
        AutoFormatBase.setBottomBorder(styleSet, BorderEdge.EDGE_5, CellStyleKey.CODE_4);
        StyleBuilder builder = StyleBuilder.createForAxisItems(this.getSheet(), (short)1, 1);
        builder.setStyleSet(styleSet);
        this.addStyle(builder);
    }

    /**
     * Axis-2 items with argument 15 take an italic style with EDGE_0 left and bottom edges. The
     * compact format sets the same edges on a plain style for this selection.
     */
    private void applyTotalRowBorders() {
        PivotStyle styleSet = this.createItalicStyle();
        AutoFormatBase.setLeftBorder(styleSet, BorderEdge.EDGE_0, CellStyleKey.CODE_4);
        AutoFormatBase.setBottomBorder(styleSet, BorderEdge.EDGE_0, CellStyleKey.CODE_4);
        StyleBuilder builder = StyleBuilder.createForAxisItems(this.getSheet(), (short)2, 15);
        builder.setStyleSet(styleSet);
        this.addStyle(builder);
    }

    /**
     * Whole-area rule for labels and field headers, using FILL_66 with EDGE_2 on the left, bottom
     * and right.
     */
    private void applyHeaderBoldStyle() {
        PivotStyle styleSet = this.createStyle(ShadeLevel.MEDIUM, LineKind.LINE_4, FillKind.FILL_66, RangeKind.NONE);
        AutoFormatBase.setLeftBorder(styleSet, BorderEdge.EDGE_2, CellStyleKey.CODE_4);
        AutoFormatBase.setBottomBorder(styleSet, BorderEdge.EDGE_2, CellStyleKey.CODE_4);
        AutoFormatBase.setRightBorder(styleSet, BorderEdge.EDGE_2, CellStyleKey.CODE_4);
        StyleBuilder builder = StyleBuilder.createForArea(this.getSheet(), false, false, false);
        builder.setIncludeLabels(true);
        builder.setIncludeFieldHeaders(true);
        builder.setStyleSet(styleSet);
        this.addStyle(builder);
    }

    /**
     * Data-and-field-header counterpart of applyHeaderBoldStyle, with labels off and only the left
     * and right edges.
     */
    private void applyDataBodyStyle() {
        PivotStyle styleSet = this.createStyle(ShadeLevel.MEDIUM, LineKind.LINE_4, FillKind.FILL_66, RangeKind.NONE);
        AutoFormatBase.setLeftBorder(styleSet, BorderEdge.EDGE_2, CellStyleKey.CODE_4);
        AutoFormatBase.setRightBorder(styleSet, BorderEdge.EDGE_2, CellStyleKey.CODE_4);
        StyleBuilder builder = StyleBuilder.createForArea(this.getSheet(), false, false, false);
        builder.setIncludeLabels(false);
        builder.setIncludeData(true);
        builder.setIncludeFieldHeaders(true);
        builder.setStyleSet(styleSet);
        this.addStyle(builder);
    }

    /**
     * Labels and totals take a MEDIUM, GRAND style with an EDGE_0 left edge and EDGE_2 bottom and
     * top edges.
     */
    private void applyGrandTotalStyle() {
        PivotStyle styleSet = this.createStyle(ShadeLevel.MEDIUM, RangeKind.GRAND);
        AutoFormatBase.setLeftBorder(styleSet, BorderEdge.EDGE_0, CellStyleKey.CODE_4);
        AutoFormatBase.setBottomBorder(styleSet, BorderEdge.EDGE_2, CellStyleKey.CODE_4);
        AutoFormatBase.setTopBorder(styleSet, BorderEdge.EDGE_2, CellStyleKey.CODE_4);
        StyleBuilder builder = StyleBuilder.createForArea(this.getSheet(), false, false, false);
        builder.setIncludeLabels(true);
        builder.setIncludeTotals(true);
        builder.setStyleSet(styleSet);
        this.addStyle(builder);
    }

    /**
     * Covers data and totals with labels off, using a LIGHT shade with EDGE_2 bottom and top and
     * no left edge.
     */
    private void applySubtotalStyle() {
        PivotStyle styleSet = this.createStyle(ShadeLevel.LIGHT, RangeKind.GRAND);
        AutoFormatBase.setBottomBorder(styleSet, BorderEdge.EDGE_2, CellStyleKey.CODE_4);
        AutoFormatBase.setTopBorder(styleSet, BorderEdge.EDGE_2, CellStyleKey.CODE_4);
        StyleBuilder builder = StyleBuilder.createForArea(this.getSheet(), false, false, false);
        builder.setIncludeLabels(false);
        builder.setIncludeData(true);
        builder.setIncludeTotals(true);
        builder.setStyleSet(styleSet);
        this.addStyle(builder);
    }

    /**
     * Registered last. Targets the corner region with labels on and an italic style with EDGE_0 on
     * the left, bottom, top and inside, and leaves the right edge unset.
     */
    private void applyCornerCellStyle() {
        PivotStyle styleSet = this.createItalicStyle();
        AutoFormatBase.setLeftBorder(styleSet, BorderEdge.EDGE_0, CellStyleKey.CODE_4);
        AutoFormatBase.setBottomBorder(styleSet, BorderEdge.EDGE_0, CellStyleKey.CODE_4);
        AutoFormatBase.setTopBorder(styleSet, BorderEdge.EDGE_0, CellStyleKey.CODE_4);
        AutoFormatBase.setInsideBorder(styleSet, BorderEdge.EDGE_0, CellStyleKey.CODE_4);
        StyleBuilder builder = StyleBuilder.createForCorner(this.getSheet(), false);
        builder.setIncludeLabels(true);
        builder.setStyleSet(styleSet);
        this.addStyle(builder);
    }

    /**
     * Covers the whole of axis 2 through createForAxis, with labels on. It uses the row-header
     * style arguments plus an EDGE_0 left edge and EDGE_2 bottom and top edges.
     */
    private void applyPageFieldStyle() {
        PivotStyle styleSet = this.createStyle(ShadeLevel.MEDIUM, LineKind.LINE_5, FillKind.FILL_4, RangeKind.HEADER);
        AutoFormatBase.setLeftBorder(styleSet, BorderEdge.EDGE_0, CellStyleKey.CODE_4);
        AutoFormatBase.setBottomBorder(styleSet, BorderEdge.EDGE_2, CellStyleKey.CODE_4);
        AutoFormatBase.setTopBorder(styleSet, BorderEdge.EDGE_2, CellStyleKey.CODE_4);
        StyleBuilder builder = StyleBuilder.createForAxis(this.getSheet(), (short)2);
        builder.setIncludeLabels(true);
        builder.setStyleSet(styleSet);
        this.addStyle(builder);
    }

    /**
     * Also covers all of axis 2, but for data cells, using a LIGHT GRAND style with the same three
     * edges as applyPageFieldStyle.
     */
    private void applyDataFieldStyle() {
        PivotStyle styleSet = this.createStyle(ShadeLevel.LIGHT, RangeKind.GRAND);
        AutoFormatBase.setLeftBorder(styleSet, BorderEdge.EDGE_0, CellStyleKey.CODE_4);
        AutoFormatBase.setBottomBorder(styleSet, BorderEdge.EDGE_2, CellStyleKey.CODE_4);
        AutoFormatBase.setTopBorder(styleSet, BorderEdge.EDGE_2, CellStyleKey.CODE_4);
        StyleBuilder builder = StyleBuilder.createForAxis(this.getSheet(), (short)2);
        builder.setIncludeLabels(false);
        builder.setIncludeData(true);
        builder.setStyleSet(styleSet);
        this.addStyle(builder);
    }

    /**
     * The one filter in this class with second argument 0, the same filter as
     * applyCompactInnerGridStyle. Labels get a LINE_5, FILL_4 GRAND style with EDGE_0 left and
     * bottom edges.
     */
    private void applyValueAreaStyle() {
        PivotStyle styleSet = this.createStyle(ShadeLevel.MEDIUM, LineKind.LINE_5, FillKind.FILL_4, RangeKind.GRAND);
        AutoFormatBase.setLeftBorder(styleSet, BorderEdge.EDGE_0, CellStyleKey.CODE_4);
        AutoFormatBase.setBottomBorder(styleSet, BorderEdge.EDGE_0, CellStyleKey.CODE_4);
        StyleBuilder builder = StyleBuilder.createForArea(this.getSheet(), false, false, false);
        builder.setIncludeLabels(true);
        builder.setStyleSet(styleSet);
        builder.setItemFilter(new ItemFilter((short)2, 0, 15, 1));
        this.addStyle(builder);
    }

    /**
     * Labels under filter (2, 1, 15, 1) take a FILL_66 style with an EDGE_0 left edge and an
     * EDGE_2 bottom edge. applyItalicLabelStyle covers the data cells under this filter.
     */
    private void applyFilterButtonStyle() {
        PivotStyle styleSet = this.createStyle(ShadeLevel.MEDIUM, LineKind.LINE_4, FillKind.FILL_66, RangeKind.NONE);
        AutoFormatBase.setLeftBorder(styleSet, BorderEdge.EDGE_0, CellStyleKey.CODE_4);
        AutoFormatBase.setBottomBorder(styleSet, BorderEdge.EDGE_2, CellStyleKey.CODE_4);
        StyleBuilder builder = StyleBuilder.createForArea(this.getSheet(), false, false, false);
        builder.setIncludeLabels(true);
        builder.setStyleSet(styleSet);
        builder.setItemFilter(new ItemFilter((short)2, 1, 15, 1));
        this.addStyle(builder);
    }

    /**
     * Data cells under filter (2, 1, 15, 1) get a plain style whose only edge is an EDGE_2 bottom.
     */
    private void applyItalicLabelStyle() {
        PivotStyle styleSet = this.createPlainStyle();
        AutoFormatBase.setBottomBorder(styleSet, BorderEdge.EDGE_2, CellStyleKey.CODE_4);
        StyleBuilder builder = StyleBuilder.createForArea(this.getSheet(), false, false, false);
        builder.setIncludeLabels(false);
        builder.setIncludeData(true);
        builder.setStyleSet(styleSet);
        builder.setItemFilter(new ItemFilter((short)2, 1, 15, 1));
        this.addStyle(builder);
    }

    /**
     * Labels under filter (2, 1, 15, 8190) take an italic style with an EDGE_0 left edge and an
     * EDGE_2 bottom edge.
     */
    private void applyAccentRowStyle() {
        PivotStyle styleSet = this.createItalicStyle();
        AutoFormatBase.setLeftBorder(styleSet, BorderEdge.EDGE_0, CellStyleKey.CODE_4);
        AutoFormatBase.setBottomBorder(styleSet, BorderEdge.EDGE_2, CellStyleKey.CODE_4);
        StyleBuilder builder = StyleBuilder.createForArea(this.getSheet(), false, false, false);
        builder.setIncludeLabels(true);
        builder.setStyleSet(styleSet);
        builder.setItemFilter(new ItemFilter((short)2, 1, 15, 8190));
        this.addStyle(builder);
    }

    /**
     * Data cells under the same 8190 filter get a plain style with only an EDGE_2 bottom edge,
     * matching the style in applyItalicLabelStyle.
     */
    private void applyAccentColumnStyle() {
        PivotStyle styleSet = this.createPlainStyle();
        AutoFormatBase.setBottomBorder(styleSet, BorderEdge.EDGE_2, CellStyleKey.CODE_4);
        StyleBuilder builder = StyleBuilder.createForArea(this.getSheet(), false, false, false);
        builder.setIncludeLabels(false);
        builder.setIncludeData(true);
        builder.setStyleSet(styleSet);
        builder.setItemFilter(new ItemFilter((short)2, 1, 15, 8190));
        this.addStyle(builder);
    }

    /**
     * Labels under filter (2, 2, 15, 1) take an italic style with an EDGE_0 left edge and an
     * EDGE_2 bottom edge.
     */
    private void applyLeftEdgeStyle() {
        PivotStyle styleSet = this.createItalicStyle();
        AutoFormatBase.setLeftBorder(styleSet, BorderEdge.EDGE_0, CellStyleKey.CODE_4);
        AutoFormatBase.setBottomBorder(styleSet, BorderEdge.EDGE_2, CellStyleKey.CODE_4);
        StyleBuilder builder = StyleBuilder.createForArea(this.getSheet(), false, false, false);
        builder.setIncludeLabels(true);
        builder.setStyleSet(styleSet);
        builder.setItemFilter(new ItemFilter((short)2, 2, 15, 1));
        this.addStyle(builder);
    }

    /**
     * Keeps second argument 2 but uses last argument 8190. The bottom edge here is EDGE_0, where
     * applyLeftEdgeStyle uses EDGE_2.
     */
    private void applyRightEdgeStyle() {
        PivotStyle styleSet = this.createItalicStyle();
        AutoFormatBase.setLeftBorder(styleSet, BorderEdge.EDGE_0, CellStyleKey.CODE_4);
        AutoFormatBase.setBottomBorder(styleSet, BorderEdge.EDGE_0, CellStyleKey.CODE_4);
        StyleBuilder builder = StyleBuilder.createForArea(this.getSheet(), false, false, false);
        builder.setIncludeLabels(true);
        builder.setStyleSet(styleSet);
        builder.setItemFilter(new ItemFilter((short)2, 2, 15, 8190));
        this.addStyle(builder);
    }

    /**
     * Data-cell rule for filter (2, 2, 15, 1), using an italic style with only an EDGE_2 bottom
     * edge.
     */
    private void applyTopEdgeStyle() {
        PivotStyle styleSet = this.createItalicStyle();
        AutoFormatBase.setBottomBorder(styleSet, BorderEdge.EDGE_2, CellStyleKey.CODE_4);
        StyleBuilder builder = StyleBuilder.createForArea(this.getSheet(), false, false, false);
        builder.setIncludeLabels(false);
        builder.setIncludeData(true);
        builder.setStyleSet(styleSet);
        builder.setItemFilter(new ItemFilter((short)2, 2, 15, 1));
        this.addStyle(builder);
    }

    /**
     * Labels under filter (2, 4, 15, 1) take an italic style with only an EDGE_0 left edge.
     * applyOuterGridStyle covers the data cells under this filter.
     */
    private void applyBottomEdgeStyle() {
        PivotStyle styleSet = this.createItalicStyle();
        AutoFormatBase.setLeftBorder(styleSet, BorderEdge.EDGE_0, CellStyleKey.CODE_4);
        StyleBuilder builder = StyleBuilder.createForArea(this.getSheet(), false, false, false);
        builder.setIncludeLabels(true);
        builder.setStyleSet(styleSet);
        builder.setItemFilter(new ItemFilter((short)2, 4, 15, 1));
        this.addStyle(builder);
    }

    /**
     * Labels under filter (2, 4, 15, 8190) take an italic style with EDGE_0 left and bottom edges.
     * No other rule in this class uses this filter.
     */
    private void applyInnerGridStyle() {
        PivotStyle styleSet = this.createItalicStyle();
        AutoFormatBase.setLeftBorder(styleSet, BorderEdge.EDGE_0, CellStyleKey.CODE_4);
        AutoFormatBase.setBottomBorder(styleSet, BorderEdge.EDGE_0, CellStyleKey.CODE_4);
        StyleBuilder builder = StyleBuilder.createForArea(this.getSheet(), false, false, false);
        builder.setIncludeLabels(true);
        builder.setStyleSet(styleSet);
        builder.setItemFilter(new ItemFilter((short)2, 4, 15, 8190));
        this.addStyle(builder);
    }

    /**
     * Data cells under filter (2, 4, 15, 1) take an italic style with an EDGE_0 bottom edge.
     */
    private void applyOuterGridStyle() {
        PivotStyle styleSet = this.createItalicStyle();
        AutoFormatBase.setBottomBorder(styleSet, BorderEdge.EDGE_0, CellStyleKey.CODE_4);
        StyleBuilder builder = StyleBuilder.createForArea(this.getSheet(), false, false, false);
        builder.setIncludeLabels(false);
        builder.setIncludeData(true);
        builder.setStyleSet(styleSet);
        builder.setItemFilter(new ItemFilter((short)2, 4, 15, 1));
        this.addStyle(builder);
    }

    /**
     * The one 8191 filter in this class. Labels for second argument 8 take the LINE_5, FILL_4
     * GRAND style with an EDGE_0 bottom edge.
     */
    private void applyNumericCellStyle() {
        PivotStyle styleSet = this.createStyle(ShadeLevel.MEDIUM, LineKind.LINE_5, FillKind.FILL_4, RangeKind.GRAND);
        AutoFormatBase.setBottomBorder(styleSet, BorderEdge.EDGE_0, CellStyleKey.CODE_4);
        StyleBuilder builder = StyleBuilder.createForArea(this.getSheet(), false, false, false);
        builder.setIncludeLabels(true);
        builder.setStyleSet(styleSet);
        builder.setItemFilter(new ItemFilter((short)2, 8, 15, 8191));
        this.addStyle(builder);
    }

    /**
     * Data cells under filter (2, 8, 15, 1) take the inherited header style with nothing added, as
     * in the compact text rule.
     */
    private void applyTextCellStyle() {
        StyleBuilder builder = StyleBuilder.createForArea(this.getSheet(), false, false, false);
        builder.setIncludeLabels(false);
        builder.setIncludeData(true);
        builder.setStyleSet(this.getHeaderStyle());
        builder.setItemFilter(new ItemFilter((short)2, 8, 15, 1));
        this.addStyle(builder);
    }

    /**
     * The one axis-1 filter pairing second argument 1 with last argument 1. Labels take an italic
     * style with an EDGE_2 bottom edge.
     */
    private void applyShadedRowStyle() {
        PivotStyle styleSet = this.createItalicStyle();
        AutoFormatBase.setBottomBorder(styleSet, BorderEdge.EDGE_2, CellStyleKey.CODE_4);
        StyleBuilder builder = StyleBuilder.createForArea(this.getSheet(), false, false, false);
        builder.setIncludeLabels(true);
        builder.setIncludeData(false);
        builder.setStyleSet(styleSet);
        builder.setItemFilter(new ItemFilter((short)1, 1, 15, 1));
        this.addStyle(builder);
    }

    /**
     * Labels under filter (1, 1, 15, 8190) take a FILL_66 style with EDGE_0 left and inside edges
     * plus an EDGE_2 bottom edge.
     */
    private void applyShadedColumnStyle() {
        PivotStyle styleSet = this.createStyle(ShadeLevel.MEDIUM, LineKind.LINE_4, FillKind.FILL_66, RangeKind.NONE);
        AutoFormatBase.setLeftBorder(styleSet, BorderEdge.EDGE_0, CellStyleKey.CODE_4);
        AutoFormatBase.setBottomBorder(styleSet, BorderEdge.EDGE_2, CellStyleKey.CODE_4);
        AutoFormatBase.setInsideBorder(styleSet, BorderEdge.EDGE_0, CellStyleKey.CODE_4);
        StyleBuilder builder = StyleBuilder.createForArea(this.getSheet(), false, false, false);
        builder.setIncludeLabels(true);
        builder.setIncludeData(false);
        builder.setStyleSet(styleSet);
        builder.setItemFilter(new ItemFilter((short)1, 1, 15, 8190));
        this.addStyle(builder);
    }

    /**
     * Data cells under filter (1, 1, 15, 8190) take a FILL_66 style with EDGE_0 left and inside
     * edges and no bottom edge.
     */
    private void applyStripedRowStyle() {
        PivotStyle styleSet = this.createStyle(ShadeLevel.MEDIUM, LineKind.LINE_4, FillKind.FILL_66, RangeKind.NONE);
        AutoFormatBase.setLeftBorder(styleSet, BorderEdge.EDGE_0, CellStyleKey.CODE_4);
        AutoFormatBase.setInsideBorder(styleSet, BorderEdge.EDGE_0, CellStyleKey.CODE_4);
        StyleBuilder builder = StyleBuilder.createForArea(this.getSheet(), false, false, false);
        builder.setIncludeLabels(false);
        builder.setIncludeData(true);
        builder.setStyleSet(styleSet);
        builder.setItemFilter(new ItemFilter((short)1, 1, 15, 8190));
        this.addStyle(builder);
    }

    /**
     * Labels under filter (1, 2, 15, 1) take the default bold style with nothing added.
     */
    private void applyBoldRowStyle() {
        StyleBuilder builder = StyleBuilder.createForArea(this.getSheet(), false, false, false);
        builder.setIncludeLabels(true);
        builder.setIncludeData(false);
        builder.setStyleSet(this.getDefaultBoldStyle());
        builder.setItemFilter(new ItemFilter((short)1, 2, 15, 1));
        this.addStyle(builder);
    }

    /**
     * Labels under filter (1, 2, 15, 8190) take the default bold style. applyHighlightStyle
     * applies it to data cells under the same filter.
     */
    private void applyStripedColumnStyle() {
        StyleBuilder builder = StyleBuilder.createForArea(this.getSheet(), false, false, false);
        builder.setIncludeLabels(true);
        builder.setIncludeData(false);
        builder.setStyleSet(this.getDefaultBoldStyle());
        builder.setItemFilter(new ItemFilter((short)1, 2, 15, 8190));
        this.addStyle(builder);
    }

    /**
     * Data-cell partner of applyStripedColumnStyle, with an identical style and filter.
     */
    private void applyHighlightStyle() {
        StyleBuilder builder = StyleBuilder.createForArea(this.getSheet(), false, false, false);
        builder.setIncludeLabels(false);
        builder.setIncludeData(true);
        builder.setStyleSet(this.getDefaultBoldStyle());
        builder.setItemFilter(new ItemFilter((short)1, 2, 15, 8190));
        this.addStyle(builder);
    }

    /**
     * The one axis-1 filter with second argument 8. Labels take a plain style with EDGE_0 bottom
     * and top edges.
     */
    private void applyEmphasisStyle() {
        PivotStyle styleSet = this.createPlainStyle();
        AutoFormatBase.setBottomBorder(styleSet, BorderEdge.EDGE_0, CellStyleKey.CODE_4);
        AutoFormatBase.setTopBorder(styleSet, BorderEdge.EDGE_0, CellStyleKey.CODE_4);
        StyleBuilder builder = StyleBuilder.createForArea(this.getSheet(), false, false, false);
        builder.setIncludeLabels(true);
        builder.setIncludeData(false);
        builder.setStyleSet(styleSet);
        builder.setItemFilter(new ItemFilter((short)1, 8, 15, 1));
        this.addStyle(builder);
    }
}
