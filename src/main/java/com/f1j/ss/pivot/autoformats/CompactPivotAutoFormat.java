/*
 * Builds a light-toned set of pivot table formatting rules. The base constructor receives the
 * pivot context and Tone.LIGHT_TONE, and then twenty-seven private helpers run in a fixed
 * sequence. Each helper gets a PivotStyle from a base-class factory, adds border edges through the
 * static setters, and picks a region with a StyleBuilder factory. It narrows that region with
 * include flags, position limits or an ItemFilter, attaches the style and passes the builder to
 * addStyle. The helpers pass nothing to one another, so the only link between them is the order in
 * which the constructor calls them.
 */
package com.f1j.ss.pivot.autoformats;

import com.quavivan.paint.AlignFormat;
import com.f1j.ss.pivot.AutoFormatBase;
import com.f1j.ss.pivot.PivotStyle;
import com.f1j.ss.pivot.ItemFilter;
import com.f1j.ss.pivot.PivotContext;
import com.f1j.ss.pivot.StyleBuilder;

public class CompactPivotAutoFormat
extends AutoFormatBase {
    /**
     * The base constructor runs with the context and Tone.LIGHT_TONE before any helper calls
     * getSheet or a style factory. A helper has no effect until it is called here, and reordering
     * these calls changes the order in which builders reach addStyle.
     */
    public CompactPivotAutoFormat(PivotContext pivotTable) {
        super(pivotTable, Tone.LIGHT_TONE);
        // The sequence runs as follows: the axis-item rules, then the unfiltered area rules, then
        // the axis-1 filtered rules and the whole-axis-2 rule. After those come the axis-2
        // filtered rules, mostly by rising second filter argument, with the 1 and 0 data/label
        // rules placed near the end.
        this.applyCompactHeaderBorders();
        this.applyCompactRowHeaders();
        this.applyCompactSectionBorders();
        this.applyCompactValueStyle();
        this.applyCompactSectionSpacing();
        this.applyCompactDetailStyle();
        this.applyCompactCornerStyle();
        this.applyCompactPageStyle();
        this.applyCompactDataStyle();
        this.applyCompactStripedRowStyle();
        this.applyCompactStripedColumnStyle();
        this.applyCompactBoldColumnStyle();
        this.applyCompactPageFieldStyle();
        this.applyCompactOuterGridStyle();
        this.applyCompactAccentStyle();
        this.applyCompactHighlightStyle();
        this.applyCompactAccentRowStyle();
        this.applyCompactShadedStyle();
        this.applyCompactLeftEdgeStyle();
        this.applyCompactRightEdgeStyle();
        this.applyCompactMutedStyle();
        this.applyCompactEmphasisStyle();
        this.applyCompactFieldStyle();
        this.applyCompactTextStyle();
        this.applyCompactItalicLabelStyle();
        this.applyCompactInnerGridStyle();
        // The corner-region rule is declared eighth but is registered last.
        this.applyCompactOutlineStyle();
    }

    /**
     * Styles the items of axis 1 with item argument 15, using the one style in this class built
     * with LineKind.LINE_ACCENT. It sets EDGE_1 left and bottom edges with CODE_16.
     */
    private void applyCompactHeaderBorders() {
        PivotStyle styleSet = this.createStyle(ShadeLevel.MEDIUM, LineKind.LINE_ACCENT, FillKind.FILL_1, RangeKind.HEADER);
        AutoFormatBase.setLeftBorder(styleSet, BorderEdge.EDGE_1, CellStyleKey.CODE_16);
        AutoFormatBase.setBottomBorder(styleSet, BorderEdge.EDGE_1, CellStyleKey.CODE_16);
        StyleBuilder builder = StyleBuilder.createForAxisItems(this.getSheet(), (short)1, 15);
        builder.setStyleSet(styleSet);
        this.addStyle(builder);
    }

    /**
     * Covers the same selection as the axis-1 item rule, but for axis 2 and with a plain style.
     * Its left and bottom edges use EDGE_0 with CODE_4; apart from the bottom edge in
     * applyCompactInnerGridStyle, these are the only CODE_4 borders in this class.
     */
    private void applyCompactRowHeaders() {
        PivotStyle styleSet = this.createPlainStyle();
        AutoFormatBase.setLeftBorder(styleSet, BorderEdge.EDGE_0, CellStyleKey.CODE_4);
        AutoFormatBase.setBottomBorder(styleSet, BorderEdge.EDGE_0, CellStyleKey.CODE_4);
        StyleBuilder builder = StyleBuilder.createForAxisItems(this.getSheet(), (short)2, 15);
        builder.setStyleSet(styleSet);
        this.addStyle(builder);
    }

    /**
     * Area rule built from createForArea with three false flags, with labels and field headers
     * switched on. The left edge uses EDGE_5, while the bottom and right edges use EDGE_1.
     */
    private void applyCompactSectionBorders() {
        PivotStyle styleSet = this.createStyle(ShadeLevel.NONE, LineKind.LINE_4, FillKind.FILL_1, RangeKind.NONE);
        AutoFormatBase.setLeftBorder(styleSet, BorderEdge.EDGE_5, CellStyleKey.CODE_16);
        AutoFormatBase.setBottomBorder(styleSet, BorderEdge.EDGE_1, CellStyleKey.CODE_16);
        AutoFormatBase.setRightBorder(styleSet, BorderEdge.EDGE_1, CellStyleKey.CODE_16);
        StyleBuilder builder = StyleBuilder.createForArea(this.getSheet(), false, false, false);
        builder.setIncludeLabels(true);
        builder.setIncludeFieldHeaders(true);
        builder.setStyleSet(styleSet);
        this.addStyle(builder);
    }

    /**
     * Takes the same createStyle arguments and left/right edges as applyCompactSectionBorders, but
     * turns labels off and data on. No bottom edge is set for this selection.
     */
    private void applyCompactValueStyle() {
        PivotStyle styleSet = this.createStyle(ShadeLevel.NONE, LineKind.LINE_4, FillKind.FILL_1, RangeKind.NONE);
        AutoFormatBase.setLeftBorder(styleSet, BorderEdge.EDGE_5, CellStyleKey.CODE_16);
        AutoFormatBase.setRightBorder(styleSet, BorderEdge.EDGE_1, CellStyleKey.CODE_16);
        StyleBuilder builder = StyleBuilder.createForArea(this.getSheet(), false, false, false);
        builder.setIncludeLabels(false);
        builder.setIncludeData(true);
        builder.setIncludeFieldHeaders(true);
        builder.setStyleSet(styleSet);
        this.addStyle(builder);
    }

    /**
     * Uses the two-argument createStyle (MEDIUM, HEADER) with bottom and top edges, and covers
     * labels together with totals. applyCompactCornerStyle builds the same style for data and
     * totals.
     */
    private void applyCompactSectionSpacing() {
        PivotStyle styleSet = this.createStyle(ShadeLevel.MEDIUM, RangeKind.HEADER);
        AutoFormatBase.setBottomBorder(styleSet, BorderEdge.EDGE_1, CellStyleKey.CODE_16);
        AutoFormatBase.setTopBorder(styleSet, BorderEdge.EDGE_1, CellStyleKey.CODE_16);
        StyleBuilder builder = StyleBuilder.createForArea(this.getSheet(), false, false, false);
        builder.setIncludeLabels(true);
        builder.setIncludeTotals(true);
        builder.setStyleSet(styleSet);
        this.addStyle(builder);
    }

    /**
     * The one rule in this class that sets left, bottom, right and top edges, on a heavy bold
     * style with counter-clockwise orientation. createForArea(true, true, false) is then fixed at
     * first row 0 and first column 0; applyCompactAccentRowStyle reuses this selection with a
     * filter and no borders.
     */
    private void applyCompactDetailStyle() {
        PivotStyle styleSet = this.createBoldStyle(ShadeLevel.HEAVY, RangeKind.HEADER, AlignFormat.eOrientationCounterClockwise);
        AutoFormatBase.setLeftBorder(styleSet, BorderEdge.EDGE_1, CellStyleKey.CODE_16);
        AutoFormatBase.setBottomBorder(styleSet, BorderEdge.EDGE_1, CellStyleKey.CODE_16);
        AutoFormatBase.setRightBorder(styleSet, BorderEdge.EDGE_1, CellStyleKey.CODE_16);
        AutoFormatBase.setTopBorder(styleSet, BorderEdge.EDGE_1, CellStyleKey.CODE_16);
        StyleBuilder builder = StyleBuilder.createForArea(this.getSheet(), true, true, false);
        builder.setIncludeLabels(true);
        builder.setIncludeTotals(true);
        builder.setStyleSet(styleSet);
        builder.setFirstRow(0);
        builder.setFirstColumn(0);
        this.addStyle(builder);
    }

    /**
     * Counterpart of applyCompactSectionSpacing, with an identical style and edges, but with
     * labels off and data and totals on.
     */
    private void applyCompactCornerStyle() {
        PivotStyle styleSet = this.createStyle(ShadeLevel.MEDIUM, RangeKind.HEADER);
        AutoFormatBase.setBottomBorder(styleSet, BorderEdge.EDGE_1, CellStyleKey.CODE_16);
        AutoFormatBase.setTopBorder(styleSet, BorderEdge.EDGE_1, CellStyleKey.CODE_16);
        StyleBuilder builder = StyleBuilder.createForArea(this.getSheet(), false, false, false);
        builder.setIncludeLabels(false);
        builder.setIncludeData(true);
        builder.setIncludeTotals(true);
        builder.setStyleSet(styleSet);
        this.addStyle(builder);
    }

    /**
     * Corner region from createForCorner(false) with labels on. It sets left, bottom, top and
     * inside edges to EDGE_0 with CODE_16 and leaves the right edge unset.
     */
    private void applyCompactOutlineStyle() {
        PivotStyle styleSet = this.createPlainStyle();
        AutoFormatBase.setLeftBorder(styleSet, BorderEdge.EDGE_0, CellStyleKey.CODE_16);
        AutoFormatBase.setBottomBorder(styleSet, BorderEdge.EDGE_0, CellStyleKey.CODE_16);
        AutoFormatBase.setTopBorder(styleSet, BorderEdge.EDGE_0, CellStyleKey.CODE_16);
        AutoFormatBase.setInsideBorder(styleSet, BorderEdge.EDGE_0, CellStyleKey.CODE_16);
        StyleBuilder builder = StyleBuilder.createForCorner(this.getSheet(), false);
        builder.setIncludeLabels(true);
        builder.setStyleSet(styleSet);
        this.addStyle(builder);
    }

    /**
     * Applies the heavy bold counter-clockwise style to the whole of axis 2 through createForAxis,
     * which takes no item argument. Labels are on, with left, bottom and top EDGE_1 edges.
     */
    private void applyCompactPageFieldStyle() {
        PivotStyle styleSet = this.createBoldStyle(ShadeLevel.HEAVY, RangeKind.HEADER, AlignFormat.eOrientationCounterClockwise);
        AutoFormatBase.setLeftBorder(styleSet, BorderEdge.EDGE_1, CellStyleKey.CODE_16);
        AutoFormatBase.setBottomBorder(styleSet, BorderEdge.EDGE_1, CellStyleKey.CODE_16);
        AutoFormatBase.setTopBorder(styleSet, BorderEdge.EDGE_1, CellStyleKey.CODE_16);
        StyleBuilder builder = StyleBuilder.createForAxis(this.getSheet(), (short)2);
        builder.setIncludeLabels(true);
        builder.setStyleSet(styleSet);
        this.addStyle(builder);
    }

    /**
     * The one filter in this class with second argument 0; the other axis-2 filters use 1, 2, 4 or
     * 8. It pairs the heavy bold style with a CODE_4 bottom edge.
     */
    private void applyCompactInnerGridStyle() {
        PivotStyle styleSet = this.createBoldStyle(ShadeLevel.HEAVY, RangeKind.HEADER, AlignFormat.eOrientationCounterClockwise);
        AutoFormatBase.setBottomBorder(styleSet, BorderEdge.EDGE_1, CellStyleKey.CODE_4);
        StyleBuilder builder = StyleBuilder.createForArea(this.getSheet(), false, false, false);
        builder.setIncludeLabels(true);
        builder.setStyleSet(styleSet);
        builder.setItemFilter(new ItemFilter((short)2, 0, 15, 1));
        this.addStyle(builder);
    }

    /**
     * Uses the five-argument createBoldStyle, which also takes LINE_4 and FILL_1, for labels under
     * filter (2, 1, 15, 1). applyCompactAccentStyle and applyCompactItalicLabelStyle use this same
     * filter.
     */
    private void applyCompactOuterGridStyle() {
        PivotStyle styleSet = this.createBoldStyle(ShadeLevel.HEAVY, LineKind.LINE_4, FillKind.FILL_1, RangeKind.HEADER, AlignFormat.eOrientationCounterClockwise);
        AutoFormatBase.setLeftBorder(styleSet, BorderEdge.EDGE_1, CellStyleKey.CODE_16);
        AutoFormatBase.setBottomBorder(styleSet, BorderEdge.EDGE_1, CellStyleKey.CODE_16);
        StyleBuilder builder = StyleBuilder.createForArea(this.getSheet(), false, false, false);
        builder.setIncludeLabels(true);
        builder.setStyleSet(styleSet);
        builder.setItemFilter(new ItemFilter((short)2, 1, 15, 1));
        this.addStyle(builder);
    }

    /**
     * Heavy bold style with LINE_PLAIN and no borders. createForArea(true, false, false) is fixed
     * at last row 0 and last column 0, the same end pair that applyCompactDataStyle sets.
     */
    private void applyCompactAccentStyle() {
        PivotStyle styleSet = this.createBoldStyle(ShadeLevel.HEAVY, LineKind.LINE_PLAIN, FillKind.FILL_1, RangeKind.HEADER, AlignFormat.eOrientationCounterClockwise);
        StyleBuilder builder = StyleBuilder.createForArea(this.getSheet(), true, false, false);
        builder.setIncludeLabels(true);
        builder.setStyleSet(styleSet);
        builder.setLastRow(0);
        builder.setLastColumn(0);
        builder.setItemFilter(new ItemFilter((short)2, 1, 15, 1));
        this.addStyle(builder);
    }

    /**
     * Data-cell partner of applyCompactOuterGridStyle under the same filter, with labels off and
     * data on. It uses a plain style that carries only an EDGE_1 bottom edge.
     */
    private void applyCompactItalicLabelStyle() {
        PivotStyle styleSet = this.createPlainStyle();
        AutoFormatBase.setBottomBorder(styleSet, BorderEdge.EDGE_1, CellStyleKey.CODE_16);
        StyleBuilder builder = StyleBuilder.createForArea(this.getSheet(), false, false, false);
        builder.setIncludeLabels(false);
        builder.setIncludeData(true);
        builder.setStyleSet(styleSet);
        builder.setItemFilter(new ItemFilter((short)2, 1, 15, 1));
        this.addStyle(builder);
    }

    /**
     * Applies the same plain EDGE_1 bottom-edge style to labels, but the filter's last argument is
     * 8190 instead of 1. applyCompactAccentRowStyle and applyCompactShadedStyle share this filter.
     */
    private void applyCompactHighlightStyle() {
        PivotStyle styleSet = this.createPlainStyle();
        AutoFormatBase.setBottomBorder(styleSet, BorderEdge.EDGE_1, CellStyleKey.CODE_16);
        StyleBuilder builder = StyleBuilder.createForArea(this.getSheet(), false, false, false);
        builder.setIncludeLabels(true);
        builder.setStyleSet(styleSet);
        builder.setItemFilter(new ItemFilter((short)2, 1, 15, 8190));
        this.addStyle(builder);
    }

    /**
     * Repeats the first-row/first-column selection of applyCompactDetailStyle with the axis-2 8190
     * filter. No border setter is called on this style.
     */
    private void applyCompactAccentRowStyle() {
        PivotStyle styleSet = this.createBoldStyle(ShadeLevel.HEAVY, RangeKind.HEADER, AlignFormat.eOrientationCounterClockwise);
        StyleBuilder builder = StyleBuilder.createForArea(this.getSheet(), true, true, false);
        builder.setIncludeLabels(true);
        builder.setStyleSet(styleSet);
        builder.setFirstRow(0);
        builder.setFirstColumn(0);
        builder.setItemFilter(new ItemFilter((short)2, 1, 15, 8190));
        this.addStyle(builder);
    }

    /**
     * Data-cell counterpart of applyCompactHighlightStyle, with an identical style and filter but
     * with labels off and data on.
     */
    private void applyCompactShadedStyle() {
        PivotStyle styleSet = this.createPlainStyle();
        AutoFormatBase.setBottomBorder(styleSet, BorderEdge.EDGE_1, CellStyleKey.CODE_16);
        StyleBuilder builder = StyleBuilder.createForArea(this.getSheet(), false, false, false);
        builder.setIncludeLabels(false);
        builder.setIncludeData(true);
        builder.setStyleSet(styleSet);
        builder.setItemFilter(new ItemFilter((short)2, 1, 15, 8190));
        this.addStyle(builder);
    }

    /**
     * Label rule for filter second argument 2, with an EDGE_3 bottom edge.
     * applyCompactRightEdgeStyle applies the same style and filter to data cells.
     */
    private void applyCompactLeftEdgeStyle() {
        PivotStyle styleSet = this.createPlainStyle();
        AutoFormatBase.setBottomBorder(styleSet, BorderEdge.EDGE_3, CellStyleKey.CODE_16);
        StyleBuilder builder = StyleBuilder.createForArea(this.getSheet(), false, false, false);
        builder.setIncludeLabels(true);
        builder.setStyleSet(styleSet);
        builder.setItemFilter(new ItemFilter((short)2, 2, 15, 1));
        this.addStyle(builder);
    }

    /**
     * Differs from applyCompactLeftEdgeStyle only in the label and data flags.
     */
    private void applyCompactRightEdgeStyle() {
        PivotStyle styleSet = this.createPlainStyle();
        AutoFormatBase.setBottomBorder(styleSet, BorderEdge.EDGE_3, CellStyleKey.CODE_16);
        StyleBuilder builder = StyleBuilder.createForArea(this.getSheet(), false, false, false);
        builder.setIncludeLabels(false);
        builder.setIncludeData(true);
        builder.setStyleSet(styleSet);
        builder.setItemFilter(new ItemFilter((short)2, 2, 15, 1));
        this.addStyle(builder);
    }

    /**
     * Label rule for filter second argument 4, with an EDGE_7 bottom edge.
     * applyCompactEmphasisStyle is its data-cell partner.
     */
    private void applyCompactMutedStyle() {
        PivotStyle styleSet = this.createPlainStyle();
        AutoFormatBase.setBottomBorder(styleSet, BorderEdge.EDGE_7, CellStyleKey.CODE_16);
        StyleBuilder builder = StyleBuilder.createForArea(this.getSheet(), false, false, false);
        builder.setIncludeLabels(true);
        builder.setStyleSet(styleSet);
        builder.setItemFilter(new ItemFilter((short)2, 4, 15, 1));
        this.addStyle(builder);
    }

    /**
     * Data-cell half of the EDGE_7 pair, with the filter of applyCompactMutedStyle and labels
     * turned off.
     */
    private void applyCompactEmphasisStyle() {
        PivotStyle styleSet = this.createPlainStyle();
        AutoFormatBase.setBottomBorder(styleSet, BorderEdge.EDGE_7, CellStyleKey.CODE_16);
        StyleBuilder builder = StyleBuilder.createForArea(this.getSheet(), false, false, false);
        builder.setIncludeLabels(false);
        builder.setIncludeData(true);
        builder.setStyleSet(styleSet);
        builder.setItemFilter(new ItemFilter((short)2, 4, 15, 1));
        this.addStyle(builder);
    }

    /**
     * The one rule in this class with RangeKind.GRAND, and the one filter with last argument 8191.
     * It styles labels for second argument 8 and sets no borders.
     */
    private void applyCompactFieldStyle() {
        PivotStyle styleSet = this.createStyle(ShadeLevel.MEDIUM, RangeKind.GRAND);
        StyleBuilder builder = StyleBuilder.createForArea(this.getSheet(), false, false, false);
        builder.setIncludeLabels(true);
        builder.setStyleSet(styleSet);
        builder.setItemFilter(new ItemFilter((short)2, 8, 15, 8191));
        this.addStyle(builder);
    }

    /**
     * Skips createStyle and attaches the inherited getHeaderStyle() set directly to data cells
     * under filter (2, 8, 15, 1). No border setter touches it here.
     */
    private void applyCompactTextStyle() {
        StyleBuilder builder = StyleBuilder.createForArea(this.getSheet(), false, false, false);
        builder.setIncludeLabels(false);
        builder.setIncludeData(true);
        builder.setStyleSet(this.getHeaderStyle());
        builder.setItemFilter(new ItemFilter((short)2, 8, 15, 1));
        this.addStyle(builder);
    }

    /**
     * First of five axis-1 filtered rules, using FILL_66 with only an inside edge. It sets labels
     * on and calls setIncludeData(false) explicitly.
     */
    private void applyCompactPageStyle() {
        PivotStyle styleSet = this.createStyle(ShadeLevel.MEDIUM, LineKind.LINE_4, FillKind.FILL_66, RangeKind.NONE);
        AutoFormatBase.setInsideBorder(styleSet, BorderEdge.EDGE_0, CellStyleKey.CODE_16);
        StyleBuilder builder = StyleBuilder.createForArea(this.getSheet(), false, false, false);
        builder.setIncludeLabels(true);
        builder.setIncludeData(false);
        builder.setStyleSet(styleSet);
        builder.setItemFilter(new ItemFilter((short)1, 1, 15, 8190));
        this.addStyle(builder);
    }

    /**
     * Has the same style arguments and filter as applyCompactPageStyle, adds left and bottom
     * EDGE_0 edges, and uses a last-row/last-column selection from createForArea(true, true,
     * false).
     */
    private void applyCompactDataStyle() {
        PivotStyle styleSet = this.createStyle(ShadeLevel.MEDIUM, LineKind.LINE_4, FillKind.FILL_66, RangeKind.NONE);
        AutoFormatBase.setLeftBorder(styleSet, BorderEdge.EDGE_0, CellStyleKey.CODE_16);
        AutoFormatBase.setBottomBorder(styleSet, BorderEdge.EDGE_0, CellStyleKey.CODE_16);
        StyleBuilder builder = StyleBuilder.createForArea(this.getSheet(), true, true, false);
        builder.setIncludeLabels(true);
        builder.setIncludeData(false);
        builder.setStyleSet(styleSet);
        builder.setLastRow(0);
        builder.setLastColumn(0);
        builder.setItemFilter(new ItemFilter((short)1, 1, 15, 8190));
        this.addStyle(builder);
    }

    /**
     * Data-cell rule for filter (1, 1, 15, 8190), with FILL_66 and an EDGE_0 bottom edge.
     */
    private void applyCompactStripedRowStyle() {
        PivotStyle styleSet = this.createStyle(ShadeLevel.MEDIUM, LineKind.LINE_4, FillKind.FILL_66, RangeKind.NONE);
        AutoFormatBase.setBottomBorder(styleSet, BorderEdge.EDGE_0, CellStyleKey.CODE_16);
        StyleBuilder builder = StyleBuilder.createForArea(this.getSheet(), false, false, false);
        builder.setIncludeLabels(false);
        builder.setIncludeData(true);
        builder.setStyleSet(styleSet);
        builder.setItemFilter(new ItemFilter((short)1, 1, 15, 8190));
        this.addStyle(builder);
    }

    /**
     * Labels under axis-1 filter second argument 2 take the inherited getDefaultBoldStyle() with
     * nothing added.
     */
    private void applyCompactStripedColumnStyle() {
        StyleBuilder builder = StyleBuilder.createForArea(this.getSheet(), false, false, false);
        builder.setIncludeLabels(true);
        builder.setIncludeData(false);
        builder.setStyleSet(this.getDefaultBoldStyle());
        builder.setItemFilter(new ItemFilter((short)1, 2, 15, 8190));
        this.addStyle(builder);
    }

    /**
     * Data-cell counterpart of applyCompactStripedColumnStyle. It is declared last, but the
     * constructor calls it twelfth.
     */
    private void applyCompactBoldColumnStyle() {
        StyleBuilder builder = StyleBuilder.createForArea(this.getSheet(), false, false, false);
        builder.setIncludeLabels(false);
        builder.setIncludeData(true);
        builder.setStyleSet(this.getDefaultBoldStyle());
        builder.setItemFilter(new ItemFilter((short)1, 2, 15, 8190));
        this.addStyle(builder);
    }
}
