/*
 * Builds a second dark pivot auto format from the same building blocks as DarkBandedAutoFormat.
 * The constructor calls twenty-three add...Rule methods. Each one creates a StyleRule scope and
 * narrows it with axis, totals, data-only, offset and ItemFilter settings. It then attaches a
 * PivotStyle from the AutoFormatBase helpers, getTotalStyle or getBlankStyle, and registers the
 * rule through addRule. The class declares no fields, so the constructor's call order is the only
 * sequencing it imposes.
 */
package com.f1j.ss.pivot.autoformats;

import com.f1j.ss.pivot.PivotStyle;
import com.f1j.ss.pivot.AutoFormatBase;
import com.f1j.ss.pivot.ItemFilter;
import com.f1j.ss.pivot.PivotContext;
import com.f1j.ss.pivot.StyleRule;

/** Dark pivot auto format; the rules are registered in the order the constructor adds them. */
public class DarkBorderedAutoFormat extends AutoFormatBase
{
    /**
     * Common style for the plain rules: HEAVY shade with LINE_60 and FILL_1, varying only by
     * region.
     */
    private PivotStyle styleFor(RangeKind region)
    {
        return createStyle(ShadeLevel.HEAVY, LineKind.LINE_60, FillKind.FILL_1, region);
    }

    /**
     * Rules are registered in this call order; addDataSummaryRule and addDataOutlineRule are
     * declared last but registered sixth and seventh.
     */
    public DarkBorderedAutoFormat(PivotContext pivot)
    {
        // Passes true for both flags, where DarkBandedAutoFormat passes false for the second.
        super(pivot, true, true, Tone.DARK_TONE);
        addBaseRule();
        addPlainRule();
        addFirstRowRule();
        addSecondRowRule();
        addWholeTableRule();
        addDataSummaryRule();
        addDataOutlineRule();
        addHeaderRowRule();
        addBoldRule();
        addLabelRule();
        addLabelBorderRule();
        addTotalRowRule();
        addGrandTotalRule();
        addSubtotalRule();
        addSubtotalFilledRule();
        addSubtotalBorderRule();
        addSubtotalRowRule();
        addSubtotalBoldRule();
        addDataRule();
        addDataBorderRule();
        addDataLabelRule();
        addDataEdgeRule();
        addDataRowRule();
    }

    private void addPlainRule()
    {
        StyleRule rule = StyleRule.forLabels(getSheet(), false);
        rule.setStyle(styleFor(RangeKind.NONE));
        addRule(rule);
    }

    private void addBaseRule()
    {
        // The base style starts from a fresh PivotStyle, so the only things it sets are the top and
        // bottom borders.
        PivotStyle style = new PivotStyle(getSheet());
        
        AutoFormatBase.setTopBorder(style, BorderEdge.EDGE_5, CellStyleKey.CODE_4);
        AutoFormatBase.setBottomBorder(style, BorderEdge.EDGE_5, CellStyleKey.CODE_4);
        
        StyleRule rule = StyleRule.forTable(getSheet());
        rule.setStyle(style);
        
        addRule(rule);
    }

    /**
     * The two stripe rules differ only in the first stripe argument, 1 here and 2 in
     * addSecondRowRule.
     */
    private void addFirstRowRule()
    {
        StyleRule rule = StyleRule.forStripe(getSheet(), (short)(1), 15);
        rule.setStyle(styleFor(RangeKind.NONE));
        addRule(rule);
    }

    private void addSecondRowRule()
    {
        StyleRule rule = StyleRule.forStripe(getSheet(), (short)(2), 15);
        rule.setStyle(styleFor(RangeKind.NONE));
        addRule(rule);
    }

    private void addWholeTableRule()
    {
        // Uses the forFields scope, not forTable, with the plain NONE style.
        StyleRule rule = StyleRule.forFields(getSheet(), false);
        rule.setStyle(styleFor(RangeKind.NONE));
        addRule(rule);
    }

    private void addBoldRule()
    {
        StyleRule rule = StyleRule.forAxis(getSheet(), (short)(2));
        rule.setRowAxis(true);
        rule.setStyle(styleFor(RangeKind.GRAND));
        addRule(rule);
    }

    /**
     * Bordered on all four sides with EDGE_5 and CODE_65, unlike the borderless HEADER style of
     * addGrandTotalRule; only the row-axis flag is set here.
     */
    private void addTotalRowRule()
    {
        PivotStyle style = createStyle(ShadeLevel.HEAVY, LineKind.LINE_18, FillKind.FILL_1, RangeKind.GRAND);
        
        AutoFormatBase.setTopBorder(style, BorderEdge.EDGE_5, CellStyleKey.CODE_65);
        AutoFormatBase.setBottomBorder(style, BorderEdge.EDGE_5, CellStyleKey.CODE_65);
        AutoFormatBase.setLeftBorder(style, BorderEdge.EDGE_5, CellStyleKey.CODE_65);
        AutoFormatBase.setRightBorder(style, BorderEdge.EDGE_5, CellStyleKey.CODE_65);
        
        StyleRule rule = StyleRule.forArea(getSheet(), false, false, false);
        rule.setRowAxis(false);
        rule.setTotals(true);
        rule.setStyle(style);
        
        addRule(rule);
    }

    private void addGrandTotalRule()
    {
        // Same shade, line and fill as addTotalRowRule but for the HEADER region, scoped with
        // forArea(true, true, false) and both offsets at 0.
        PivotStyle style = createStyle(ShadeLevel.HEAVY, LineKind.LINE_18, FillKind.FILL_1, RangeKind.HEADER);
        StyleRule rule = StyleRule.forArea(getSheet(), true, true, false);
        rule.setRowAxis(true);
        rule.setTotals(true);
        rule.setStyle(style);
        rule.setRowOffset(0);
        rule.setColumnOffset(0);
        addRule(rule);
    }

    private void addHeaderRowRule()
    {
        StyleRule rule = StyleRule.forArea(getSheet(), false, false, false);
        rule.setRowAxis(true);
        rule.setLabelOnly(true);
        rule.setStyle(styleFor(RangeKind.NONE));
        addRule(rule);
    }

    private void addLabelRule()
    {
        StyleRule rule = StyleRule.forArea(getSheet(), false, false, false);
        rule.setRowAxis(true);
        rule.setStyle(styleFor(RangeKind.NONE));
        // Same filter as DarkBandedAutoFormat.addDataRule; addDataOutlineRule uses the same values
        // with 8190 as the last argument, on the column axis.
        rule.setFilter(new ItemFilter((short)(2), 15, 15, 8191));
        addRule(rule);
    }

    private void addLabelBorderRule()
    {
        StyleRule rule = StyleRule.forArea(getSheet(), false, false, false);
        rule.setRowAxis(true);
        rule.setStyle(styleFor(RangeKind.HEADER));
        rule.setFilter(new ItemFilter((short)(2), 8, 15, 1));
        addRule(rule);
    }

    private void addSubtotalRule()
    {
        // addSubtotalRule and addSubtotalFilledRule share the total style and filter (1, 15, 15,
        // 24575); the second differs only by setting the data-only flag.
        StyleRule rule = StyleRule.forArea(getSheet(), false, false, false);
        rule.setRowAxis(true);
        rule.setStyle(this.getTotalStyle());
        rule.setFilter(new ItemFilter((short)(1), 15, 15, 24575));
        addRule(rule);
    }

    private void addSubtotalFilledRule()
    {
        StyleRule rule = StyleRule.forArea(getSheet(), false, false, false);
        rule.setRowAxis(true);
        rule.setStyle(this.getTotalStyle());
        rule.setDataOnly(true);
        rule.setFilter(new ItemFilter((short)(1), 15, 15, 24575));
        addRule(rule);
    }

    /**
     * Row-axis data-only rules step the filter's second argument through 1, 2 and 4 (this rule,
     * addSubtotalRowRule, addSubtotalBoldRule); addDataLabelRule, addDataEdgeRule and
     * addDataRowRule repeat that sequence on the column axis.
     */
    private void addSubtotalBorderRule()
    {
        PivotStyle style = createStyle(ShadeLevel.MEDIUM, LineKind.LINE_5, FillKind.FILL_18, RangeKind.HEADER);
        StyleRule rule = StyleRule.forArea(getSheet(), false, false, false);
        rule.setRowAxis(true);
        rule.setStyle(style);
        rule.setDataOnly(true);
        rule.setFilter(new ItemFilter((short)(1), 1, 15, 1));
        addRule(rule);
    }

    private void addSubtotalRowRule()
    {
        // Starts from createPlainStyle and adds only a left EDGE_1 border with CODE_60.
        PivotStyle style = createPlainStyle();
        AutoFormatBase.setLeftBorder(style, BorderEdge.EDGE_1, CellStyleKey.CODE_60);
        StyleRule rule = StyleRule.forArea(getSheet(), false, false, false);
        rule.setRowAxis(true);
        rule.setStyle(style);
        rule.setDataOnly(true);
        rule.setFilter(new ItemFilter((short)(1), 2, 15, 1));
        addRule(rule);
    }

    private void addSubtotalBoldRule()
    {
        PivotStyle style = createStyle(ShadeLevel.MEDIUM, LineKind.LINE_18, FillKind.FILL_1, RangeKind.HEADER);
        AutoFormatBase.setLeftBorder(style, BorderEdge.EDGE_5, CellStyleKey.CODE_62);
        // The only filtered rule here built with forArea(true, false, false), with both offsets
        // set to 0.
        StyleRule rule = StyleRule.forArea(getSheet(), true, false, false);
        rule.setRowAxis(true);
        rule.setStyle(style);
        rule.setDataOnly(true);
        rule.setRowOffset(0);
        rule.setColumnOffset(0);
        rule.setFilter(new ItemFilter((short)(1), 4, 15, 1));
        addRule(rule);
    }

    private void addDataRule()
    {
        // Filter (1, 8, 15, 1) on the row axis with a bottom EDGE_3 border; addDataBorderRule
        // applies the same filter on the column axis with a right border and the NONE region.
        PivotStyle style = createBoldStyle(ShadeLevel.MEDIUM, LineKind.LINE_18, FillKind.FILL_1, RangeKind.HEADER);
        AutoFormatBase.setBottomBorder(style, BorderEdge.EDGE_3, CellStyleKey.CODE_18);
        StyleRule rule = StyleRule.forArea(getSheet(), false, false, false);
        rule.setRowAxis(true);
        rule.setStyle(style);
        rule.setFilter(new ItemFilter((short)(1), 8, 15, 1));
        addRule(rule);
    }

    private void addDataBorderRule()
    {
        PivotStyle style = createBoldStyle(ShadeLevel.MEDIUM, LineKind.LINE_18, FillKind.FILL_1, RangeKind.NONE);
        AutoFormatBase.setRightBorder(style, BorderEdge.EDGE_3, CellStyleKey.CODE_18);
        StyleRule rule = StyleRule.forArea(getSheet(), false, false, false);
        rule.setRowAxis(false);
        rule.setColumnAxis(true);
        rule.setStyle(style);
        rule.setFilter(new ItemFilter((short)(1), 8, 15, 1));
        addRule(rule);
    }

    private void addDataLabelRule()
    {
        PivotStyle style = createStyle(ShadeLevel.MEDIUM, LineKind.LINE_5, FillKind.FILL_18, RangeKind.NONE);
        StyleRule rule = StyleRule.forArea(getSheet(), false, false, false);
        rule.setRowAxis(false);
        rule.setColumnAxis(true);
        rule.setStyle(style);
        rule.setDataOnly(true);
        rule.setFilter(new ItemFilter((short)(1), 1, 15, 1));
        addRule(rule);
    }

    private void addDataEdgeRule()
    {
        // Same style values as addDataLabelRule except FILL_65 instead of FILL_18, and filter
        // second argument 2 instead of 1.
        PivotStyle style = createStyle(ShadeLevel.MEDIUM, LineKind.LINE_5, FillKind.FILL_65, RangeKind.NONE);
        StyleRule rule = StyleRule.forArea(getSheet(), false, false, false);
        rule.setRowAxis(false);
        rule.setColumnAxis(true);
        rule.setStyle(style);
        rule.setDataOnly(true);
        rule.setFilter(new ItemFilter((short)(1), 2, 15, 1));
        addRule(rule);
    }

    private void addDataRowRule()
    {
        PivotStyle style = createStyle(ShadeLevel.MEDIUM, LineKind.LINE_18, FillKind.FILL_1, RangeKind.NONE);
        StyleRule rule = StyleRule.forArea(getSheet(), false, false, false);
        rule.setRowAxis(false);
        rule.setColumnAxis(true);
        rule.setStyle(style);
        rule.setDataOnly(true);
        rule.setFilter(new ItemFilter((short)(1), 4, 15, 1));
        addRule(rule);
    }

    private void addDataSummaryRule()
    {
        // Column-axis pair: filter (2, 8, 15, 1) maps to the blank style here, and (2, 15, 15,
        // 8190) maps to a bold WHOLE style in addDataOutlineRule, matching addHeaderBorderRule and
        // addHeaderBottomRule in DarkBandedAutoFormat.
        StyleRule rule = StyleRule.forArea(getSheet(), false, false, false);
        rule.setRowAxis(false);
        rule.setColumnAxis(true);
        rule.setStyle(this.getBlankStyle());
        rule.setFilter(new ItemFilter((short)(2), 8, 15, 1));
        addRule(rule);
    }

    private void addDataOutlineRule()
    {
        PivotStyle style = createBoldStyle((ShadeLevel) null, RangeKind.WHOLE);
        StyleRule rule = StyleRule.forArea(getSheet(), false, false, false);
        rule.setRowAxis(false);
        rule.setColumnAxis(true);
        rule.setStyle(style);
        rule.setFilter(new ItemFilter((short)(2), 15, 15, 8190));
        addRule(rule);
    }

}
