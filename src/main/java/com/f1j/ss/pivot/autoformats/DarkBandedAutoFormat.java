/*
 * Builds a dark pivot-table auto format entirely in the constructor by registering a sequence of
 * style rules. Each add...Rule method picks a scope through a StyleRule factory (table, labels,
 * stripe, fields, axis or area). It then narrows that scope with axis flags, totals, label-only or
 * data-only flags, offsets and an ItemFilter, attaches a PivotStyle and passes the rule to
 * addRule. The methods share only the sheet from getSheet() and the style helpers inherited from
 * AutoFormatBase. Rules are registered in the exact order the constructor calls them.
 */
package com.f1j.ss.pivot.autoformats;

import com.f1j.ss.pivot.PivotStyle;
import com.f1j.ss.pivot.AutoFormatBase;
import com.f1j.ss.pivot.ItemFilter;
import com.f1j.ss.pivot.PivotContext;
import com.f1j.ss.pivot.StyleRule;

/** Dark pivot auto format with per-level banding rules for rows and columns. */
public class DarkBandedAutoFormat extends AutoFormatBase
{
    /**
     * Shared style for most plain rules here: HEAVY shade with LINE_5 and FILL_4, varying only by
     * region; it differs from altStyleFor only in the shade level.
     */
    private PivotStyle styleFor(RangeKind region)
    {
        return createStyle(ShadeLevel.HEAVY, LineKind.LINE_5, FillKind.FILL_4, region);
    }

    /**
     * Same line and fill as styleFor but with EXTRA shade; only addColumnHeaderRule uses it.
     */
    private PivotStyle altStyleFor(RangeKind region)
    {
        return createStyle(ShadeLevel.EXTRA, LineKind.LINE_5, FillKind.FILL_4, region);
    }

    /**
     * Registration order follows these calls, not the order the methods are declared below;
     * addTotalRule, for example, is declared early but added last but one. Insert a new rule call
     * at the position where it should be registered.
     */
    public DarkBandedAutoFormat(PivotContext pivot)
    {
        // The two booleans and the tone go straight to AutoFormatBase; DarkBorderedAutoFormat
        // passes true for the second flag where this class passes false.
        super(pivot, true, false, Tone.DARK_TONE);
        addBaseRule();
        addPlainRule();
        addNoneRule();
        addFirstRowRule();
        addSecondRowRule();
        addFirstColumnRule();
        addLabelRule();
        addLabelBorderRule();
        addDataRule();
        addHeaderBorderRule();
        addHeaderBottomRule();
        addBoldRule();
        addTotalRowRule();
        addGrandTotalRule();
        addRowStripeRule();
        addColumnHeaderRule();
        addSubtotalRule();
        addSubtotalLabelRule();
        addSubtotalDataRule();
        addDataStripeRule();
        addDataFillRule();
        addDataBorderRule();
        addBodyRule();
        addBodyStripeRule();
        addBodyEdgeRule();
        addTotalBodyRule();
        addGrandTotalStripeRule();
        addGrandTotalEdgeRule();
        addTotalRule();
        addColumnTotalRule();
    }

    /**
     * Table-wide rule built on a fresh PivotStyle, so the only settings it carries are bottom and
     * right EDGE_1 borders with CODE_4.
     */
    private void addBaseRule()
    {
        PivotStyle style = new PivotStyle(getSheet());

        AutoFormatBase.setBottomBorder(style, BorderEdge.EDGE_1, CellStyleKey.CODE_4);
        AutoFormatBase.setRightBorder(style, BorderEdge.EDGE_1, CellStyleKey.CODE_4);

        StyleRule rule = StyleRule.forTable(getSheet());
        rule.setStyle(style);

        addRule(rule);
    }

    private void addPlainRule()
    {
        StyleRule rule = StyleRule.forLabels(getSheet(), false);
        rule.setStyle(styleFor(RangeKind.NONE));
        addRule(rule);
    }

    /**
     * Table-scoped rule limited to the column axis with the blank style; both axis flags are set
     * explicitly, so its reach does not depend on the flags forTable starts with.
     */
    private void addNoneRule()
    {
        StyleRule rule = StyleRule.forTable(getSheet());
        rule.setRowAxis(false);
        rule.setColumnAxis(true);
        rule.setStyle(getBlankStyle());
        addRule(rule);
    }

    /**
     * The two stripe rules differ only in the first stripe argument (1 here, 2 in
     * addSecondRowRule); both pass 15 as the second argument and use styleFor(NONE).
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

    private void addFirstColumnRule()
    {
        StyleRule rule = StyleRule.forFields(getSheet(), false);
        rule.setStyle(styleFor(RangeKind.NONE));
        addRule(rule);
    }

    /**
     * forAxis with argument 2 on the row axis and the GRAND region style; addTotalRule builds the
     * same scope for the column axis with a bold WHOLE style instead.
     */
    private void addBoldRule()
    {
        PivotStyle style = styleFor(RangeKind.GRAND);
        StyleRule rule = StyleRule.forAxis(getSheet(), (short)(2));
        rule.setRowAxis(true);
        rule.setStyle(style);
        addRule(rule);
    }

    private void addTotalRule()
    {
        // Casting null to ShadeLevel selects the createBoldStyle overload that takes a ShadeLevel
        // and a RangeKind.
        PivotStyle style = createBoldStyle((ShadeLevel) null, RangeKind.WHOLE);
        StyleRule rule = StyleRule.forAxis(getSheet(), (short)(2));
        rule.setRowAxis(false);
        rule.setColumnAxis(true);
        rule.setStyle(style);
        addRule(rule);
    }

    /**
     * Row-axis totals rule: EXTRA shade with top and left EDGE_5 borders; addColumnTotalRule
     * repeats these borders on the column axis and adds the GRAND region.
     */
    private void addTotalRowRule()
    {
        PivotStyle style = createStyle(ShadeLevel.EXTRA);
        AutoFormatBase.setTopBorder(style, BorderEdge.EDGE_5, CellStyleKey.CODE_4);
        AutoFormatBase.setLeftBorder(style, BorderEdge.EDGE_5, CellStyleKey.CODE_4);
        StyleRule rule = StyleRule.forArea(getSheet(), false, false, false);
        rule.setRowAxis(true);
        rule.setTotals(true);
        rule.setStyle(style);
        addRule(rule);
    }

    private void addGrandTotalRule()
    {
        PivotStyle style = createStyle(ShadeLevel.EXTRA, RangeKind.HEADER);
        // Unlike addTotalRowRule, this totals rule uses forArea(true, true, false) and sets both
        // offsets to 0; its EXTRA style for the HEADER region carries no borders.
        StyleRule rule = StyleRule.forArea(getSheet(), true, true, false);
        rule.setRowAxis(true);
        rule.setTotals(true);
        rule.setStyle(style);
        rule.setRowOffset(0);
        rule.setColumnOffset(0);
        addRule(rule);
    }

    private void addColumnTotalRule()
    {
        PivotStyle style = createStyle(ShadeLevel.EXTRA, RangeKind.GRAND);
        AutoFormatBase.setTopBorder(style, BorderEdge.EDGE_5, CellStyleKey.CODE_4);
        AutoFormatBase.setLeftBorder(style, BorderEdge.EDGE_5, CellStyleKey.CODE_4);
        StyleRule rule = StyleRule.forArea(getSheet(), false, false, false);
        rule.setColumnAxis(true);
        rule.setRowAxis(false);
        rule.setTotals(true);
        rule.setStyle(style);
        addRule(rule);
    }

    /**
     * Label-only rule on the row axis; addLabelBorderRule is the column-axis counterpart with a
     * bold WHOLE style.
     */
    private void addLabelRule()
    {
        StyleRule rule = StyleRule.forArea(getSheet(), false, false, false);
        rule.setRowAxis(true);
        rule.setLabelOnly(true);
        rule.setStyle(styleFor(RangeKind.NONE));
        addRule(rule);
    }

    private void addLabelBorderRule()
    {
        PivotStyle style = createBoldStyle((ShadeLevel) null, RangeKind.WHOLE);
        StyleRule rule = StyleRule.forArea(getSheet(), false, false, false);
        rule.setRowAxis(false);
        rule.setColumnAxis(true);
        rule.setLabelOnly(true);
        rule.setStyle(style);
        addRule(rule);
    }

    private void addDataRule()
    {
        StyleRule rule = StyleRule.forArea(getSheet(), false, false, false);
        rule.setRowAxis(true);
        rule.setStyle(styleFor(RangeKind.NONE));
        // Filter with first argument 2; addHeaderBottomRule uses the same values except 8190
        // instead of 8191 as the last argument, on the column axis.
        rule.setFilter(new ItemFilter((short)(2), 15, 15, 8191));
        addRule(rule);
    }

    /**
     * Filter (2, 8, 15, 1) is the one addRowStripeRule applies on the row axis, but here it maps
     * column-axis items to the blank style.
     */
    private void addHeaderBorderRule()
    {
        StyleRule rule = StyleRule.forArea(getSheet(), false, false, false);
        rule.setRowAxis(false);
        rule.setColumnAxis(true);
        rule.setStyle(getBlankStyle());
        rule.setFilter(new ItemFilter((short)(2), 8, 15, 1));
        addRule(rule);
    }

    private void addHeaderBottomRule()
    {
        PivotStyle style = createBoldStyle((ShadeLevel) null, RangeKind.WHOLE);
        StyleRule rule = StyleRule.forArea(getSheet(), false, false, false);
        rule.setRowAxis(false);
        rule.setColumnAxis(true);
        rule.setStyle(style);
        rule.setFilter(new ItemFilter((short)(2), 15, 15, 8190));
        addRule(rule);
    }

    private void addRowStripeRule()
    {
        StyleRule rule = StyleRule.forArea(getSheet(), false, false, false);
        rule.setRowAxis(true);
        rule.setStyle(styleFor(RangeKind.GRAND));
        rule.setFilter(new ItemFilter((short)(2), 8, 15, 1));
        addRule(rule);
    }

    /**
     * First of the row-axis data-only rules with first filter argument 1; the second argument
     * steps through 1, 2 and 4 (this rule, addSubtotalRule, then addSubtotalLabelRule and
     * addSubtotalDataRule), and addDataStripeRule uses 8 without the data-only flag.
     */
    private void addColumnHeaderRule()
    {
        StyleRule rule = StyleRule.forArea(getSheet(), true, false, false);
        rule.setRowAxis(true);
        rule.setStyle(altStyleFor(RangeKind.NONE));
        rule.setDataOnly(true);
        rule.setRowOffset(0);
        rule.setColumnOffset(0);
        rule.setFilter(new ItemFilter((short)(1), 1, 15, 1));
        addRule(rule);
    }

    private void addSubtotalRule()
    {
        // Bold MEDIUM style with LINE_7 and FILL_66, bordered bottom and left with EDGE_1;
        // addBodyStripeRule reuses these style values without the borders.
        PivotStyle style = createBoldStyle(ShadeLevel.MEDIUM, LineKind.LINE_7, FillKind.FILL_66, RangeKind.NONE);
        AutoFormatBase.setBottomBorder(style, BorderEdge.EDGE_1, CellStyleKey.CODE_4);
        AutoFormatBase.setLeftBorder(style, BorderEdge.EDGE_1, CellStyleKey.CODE_4);
        StyleRule rule = StyleRule.forArea(getSheet(), true, false, false);
        rule.setRowAxis(true);
        rule.setStyle(style);
        rule.setDataOnly(true);
        rule.setRowOffset(0);
        rule.setColumnOffset(0);
        rule.setFilter(new ItemFilter((short)(1), 2, 15, 1));
        addRule(rule);
    }

    /**
     * Shares its style values and filter with addSubtotalDataRule, which adds bottom and left
     * borders, uses forArea(true, false, false) and sets both offsets to 0.
     */
    private void addSubtotalLabelRule()
    {
        PivotStyle style = createStyle(ShadeLevel.MEDIUM, LineKind.LINE_63, FillKind.FILL_1, RangeKind.NONE);
        StyleRule rule = StyleRule.forArea(getSheet(), false, false, false);
        rule.setRowAxis(true);
        rule.setStyle(style);
        rule.setDataOnly(true);
        rule.setFilter(new ItemFilter((short)(1), 4, 15, 1));
        addRule(rule);
    }

    private void addSubtotalDataRule()
    {
        PivotStyle style = createStyle(ShadeLevel.MEDIUM, LineKind.LINE_63, FillKind.FILL_1, RangeKind.NONE);
        AutoFormatBase.setBottomBorder(style, BorderEdge.EDGE_1, CellStyleKey.CODE_4);
        AutoFormatBase.setLeftBorder(style, BorderEdge.EDGE_1, CellStyleKey.CODE_4);
        StyleRule rule = StyleRule.forArea(getSheet(), true, false, false);
        rule.setRowAxis(true);
        rule.setStyle(style);
        rule.setDataOnly(true);
        rule.setRowOffset(0);
        rule.setColumnOffset(0);
        rule.setFilter(new ItemFilter((short)(1), 4, 15, 1));
        addRule(rule);
    }

    private void addDataStripeRule()
    {
        PivotStyle style = createBoldStyle(ShadeLevel.MEDIUM, LineKind.LINE_63, FillKind.FILL_1, RangeKind.NONE);
        AutoFormatBase.setBottomBorder(style, BorderEdge.EDGE_3, CellStyleKey.CODE_4);
        AutoFormatBase.setLeftBorder(style, BorderEdge.EDGE_1, CellStyleKey.CODE_4);
        StyleRule rule = StyleRule.forArea(getSheet(), false, false, false);
        rule.setRowAxis(true);
        rule.setStyle(style);
        rule.setFilter(new ItemFilter((short)(1), 8, 15, 1));
        addRule(rule);
    }

    /**
     * Column-axis twin of addDataStripeRule with the same filter and style values, but with only a
     * left border.
     */
    private void addDataBorderRule()
    {
        PivotStyle style = createBoldStyle(ShadeLevel.MEDIUM, LineKind.LINE_63, FillKind.FILL_1, RangeKind.NONE);
        AutoFormatBase.setLeftBorder(style, BorderEdge.EDGE_1, CellStyleKey.CODE_4);
        StyleRule rule = StyleRule.forArea(getSheet(), false, false, false);
        rule.setRowAxis(false);
        rule.setColumnAxis(true);
        rule.setStyle(style);
        rule.setFilter(new ItemFilter((short)(1), 8, 15, 1));
        addRule(rule);
    }

    /**
     * Column-axis data-only rule with filter (1, 4, 15, 1) and the same style values as
     * addSubtotalLabelRule.
     */
    private void addDataFillRule()
    {
        PivotStyle style = createStyle(ShadeLevel.MEDIUM, LineKind.LINE_63, FillKind.FILL_1, RangeKind.NONE);
        StyleRule rule = StyleRule.forArea(getSheet(), false, false, false);
        rule.setRowAxis(false);
        rule.setColumnAxis(true);
        rule.setStyle(style);
        rule.setDataOnly(true);
        rule.setFilter(new ItemFilter((short)(1), 4, 15, 1));
        addRule(rule);
    }

    /**
     * Row-axis body rules use 8190 as the last filter argument and step the second through 1, 2
     * and 4 (this rule, addBodyStripeRule, addBodyEdgeRule); this style has the same values as
     * altStyleFor(NONE).
     */
    private void addBodyRule()
    {
        PivotStyle style = createStyle(ShadeLevel.EXTRA, LineKind.LINE_5, FillKind.FILL_4, RangeKind.NONE);
        StyleRule rule = StyleRule.forArea(getSheet(), false, false, false);
        rule.setRowAxis(true);
        rule.setStyle(style);
        rule.setFilter(new ItemFilter((short)(1), 1, 15, 8190));
        addRule(rule);
    }

    private void addBodyStripeRule()
    {
        PivotStyle style = createBoldStyle(ShadeLevel.MEDIUM, LineKind.LINE_7, FillKind.FILL_66, RangeKind.NONE);
        StyleRule rule = StyleRule.forArea(getSheet(), false, false, false);
        rule.setRowAxis(true);
        rule.setStyle(style);
        rule.setFilter(new ItemFilter((short)(1), 2, 15, 8190));
        addRule(rule);
    }

    private void addBodyEdgeRule()
    {
        PivotStyle style = createStyle(ShadeLevel.MEDIUM, LineKind.LINE_63, FillKind.FILL_1, RangeKind.NONE);
        // Passes true as the second forArea argument, as addGrandTotalEdgeRule and
        // addGrandTotalRule also do.
        StyleRule rule = StyleRule.forArea(getSheet(), false, true, false);
        rule.setRowAxis(true);
        rule.setStyle(style);
        rule.setFilter(new ItemFilter((short)(1), 4, 15, 8190));
        addRule(rule);
    }

    /**
     * Column-axis counterpart of addBodyRule with the same style and filter;
     * addGrandTotalStripeRule and addGrandTotalEdgeRule mirror the other two body rules but use
     * the HEADER region.
     */
    private void addTotalBodyRule()
    {
        PivotStyle style = createStyle(ShadeLevel.EXTRA, LineKind.LINE_5, FillKind.FILL_4, RangeKind.NONE);
        StyleRule rule = StyleRule.forArea(getSheet(), false, false, false);
        rule.setRowAxis(false);
        rule.setColumnAxis(true);
        rule.setStyle(style);
        rule.setFilter(new ItemFilter((short)(1), 1, 15, 8190));
        addRule(rule);
    }

    private void addGrandTotalStripeRule()
    {
        PivotStyle style = createBoldStyle(ShadeLevel.MEDIUM, LineKind.LINE_7, FillKind.FILL_66, RangeKind.HEADER);
        StyleRule rule = StyleRule.forArea(getSheet(), false, false, false);
        rule.setRowAxis(false);
        rule.setColumnAxis(true);
        rule.setStyle(style);
        rule.setFilter(new ItemFilter((short)(1), 2, 15, 8190));
        addRule(rule);
    }

    private void addGrandTotalEdgeRule()
    {
        PivotStyle style = createStyle(ShadeLevel.MEDIUM, LineKind.LINE_63, FillKind.FILL_1, RangeKind.HEADER);
        StyleRule rule = StyleRule.forArea(getSheet(), false, true, false);
        rule.setRowAxis(false);
        rule.setColumnAxis(true);
        rule.setStyle(style);
        rule.setFilter(new ItemFilter((short)(1), 4, 15, 8190));
        addRule(rule);
    }

}
