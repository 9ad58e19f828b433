/*
 * Builds an extended pivot auto-format. The superclass gets two true flags and the mid tone. Each
 * private helper then makes one PivotFormatRule, sets its axis, label or data limits, offsets and
 * ItemFilter, attaches a PivotFormat and passes it to addRule. A heavy thin solid style in
 * baseFormat is shared by the table, both level, plain, header-row, header-column, first-row and
 * whole-row rules. Many helpers form row and column pairs that share an ItemFilter but differ in
 * style.
 */
package com.f1j.ss.pivot.autoformats;

import com.f1j.ss.pivot.AutoFormatBase;
import com.f1j.ss.pivot.ItemFilter;
import com.f1j.ss.pivot.PivotFormat;
import com.f1j.ss.pivot.PivotFormatRule;
import com.f1j.ss.pivot.PivotContext;
import com.f1j.ss.pivot.autoformats.BorderEdge;
import com.f1j.ss.pivot.autoformats.CellStyleKey;
import com.f1j.ss.pivot.autoformats.FillKind;
import com.f1j.ss.pivot.autoformats.LineKind;
import com.f1j.ss.pivot.autoformats.RangeKind;
import com.f1j.ss.pivot.autoformats.ShadeLevel;
import com.f1j.ss.pivot.autoformats.Tone;

/**
 * Extended format set
 */
public class ExtendedAutoFormat extends AutoFormatBase {
    /**
     * Heavy, where ClassicAutoFormat uses a medium base. One instance is shared by eight rules, so
     * changing it restyles all of them.
     */
    private final PivotFormat baseFormat;

    public ExtendedAutoFormat(PivotContext pivot) {
        super(pivot, true, true, Tone.MID_TONE);

        // Assigned before the helper calls, which read it. Calling those helpers first would
        // attach null.
        baseFormat = createStyle(ShadeLevel.HEAVY,
                LineKind.THIN, FillKind.SOLID, RangeKind.NONE);

        // This call sequence, not the declaration order below, decides when each rule is added.
        // For example, addFirstColumnRule runs near the end, after addLeftEdgeRule.
        addBaseRule();
        addLevel1Rule();
        addLevel2Rule();
        addPlainRule();
        addHeaderRowRule();
        addHeaderColumnRule();
        addFirstRowRule();
        addTotalRule();
        addWholeRowRule();
        addLastRowRule();
        addDataBorderRule();
        addBandRule();
        addDataRule();
        addSubtotalRule();
        addLabelRule();
        addBottomRule();
        addLeftEdgeRule();
        addFirstColumnRule();
        addCornerRule();
        addEdgeRule();
    }

    private void addBaseRule() {
        PivotFormatRule rule = PivotFormatRule.createTableRule(getSheet(), false);
        rule.setFormat(baseFormat);
        addRule(rule);
    }

    private void addLevel1Rule() {
        PivotFormatRule rule = PivotFormatRule.createLevelRule(getSheet(), (short) 1, 15);
        rule.setFormat(baseFormat);
        addRule(rule);
    }

    private void addLevel2Rule() {
        PivotFormatRule rule = PivotFormatRule.createLevelRule(getSheet(), (short) 2, 15);
        rule.setFormat(baseFormat);
        addRule(rule);
    }

    private void addPlainRule() {
        PivotFormatRule rule = PivotFormatRule.createPlainRule(getSheet(), false);
        rule.setFormat(baseFormat);
        addRule(rule);
    }

    /**
     * Rows-only total rule with a heavy GRAND style. addLastRowRule uses a medium shade with the
     * same line, fill and range.
     */
    private void addTotalRule() {
        PivotFormat format = createStyle(
                ShadeLevel.HEAVY, LineKind.THIN, FillKind.SOLID, RangeKind.GRAND);
        PivotFormatRule rule = PivotFormatRule.createTotalRule(getSheet(), (short) 2);
        rule.setRows(true);
        rule.setFormat(format);
        addRule(rule);
    }

    /**
     * Label-only row rule on the shared format. addHeaderColumnRule is the column version and is
     * created with a true second factory flag.
     */
    private void addHeaderRowRule() {
        PivotFormatRule rule = PivotFormatRule.createAreaRule(getSheet(), false, false, false);
        rule.setRows(true);
        rule.setLabelsOnly(true);
        rule.setFormat(baseFormat);
        addRule(rule);
    }

    private void addHeaderColumnRule() {
        PivotFormatRule rule = PivotFormatRule.createAreaRule(getSheet(), false, true, false);
        rule.setColumns(true);
        rule.setRows(false);
        rule.setLabelsOnly(true);
        rule.setFormat(baseFormat);
        addRule(rule);
    }

    /**
     * Applies the shared format to whole rows through setWhole(true).
     */
    private void addFirstRowRule() {
        PivotFormatRule rule = PivotFormatRule.createAreaRule(getSheet(), false, false, false);
        rule.setRows(true);
        rule.setWhole(true);
        rule.setFormat(baseFormat);
        addRule(rule);
    }

    /**
     * Row rule with ItemFilter(2, 15, 15, 8191). addEdgeRule is the column rule with 8190 as the
     * last argument and a bold style.
     */
    private void addWholeRowRule() {
        PivotFormatRule rule = PivotFormatRule.createAreaRule(getSheet(), false, false, false);
        rule.setRows(true);
        rule.setFormat(baseFormat);
        rule.setFilter(new ItemFilter((short) 2, 15, 15, 8191));
        addRule(rule);
    }

    /**
     * Row rule with filter (2, 8, 15, 1). addCornerRule applies the same filter on columns with
     * the inherited bold header style.
     */
    private void addLastRowRule() {
        PivotFormat format = createStyle(
                ShadeLevel.MEDIUM, LineKind.THIN, FillKind.SOLID, RangeKind.GRAND);

        PivotFormatRule rule = PivotFormatRule.createAreaRule(getSheet(), false, false, false);
        rule.setRows(true);
        rule.setFormat(format);
        rule.setFilter(new ItemFilter((short) 2, 8, 15, 1));
        addRule(rule);
    }

    private void addCornerRule() {
        PivotFormatRule rule = PivotFormatRule.createAreaRule(getSheet(), false, false, false);
        rule.setRows(false);
        rule.setColumns(true);
        rule.setFormat(getHeaderBoldStyle());
        rule.setFilter(new ItemFilter((short) 2, 8, 15, 1));
        addRule(rule);
    }

    private void addEdgeRule() {
        // The cast gives null the static type ShadeLevel, so the call binds to the createBoldStyle
        // overload that takes a ShadeLevel first. The shade itself stays null.
        PivotFormat format = createBoldStyle((ShadeLevel) null, RangeKind.WHOLE);

        PivotFormatRule rule = PivotFormatRule.createAreaRule(getSheet(), false, false, false);
        rule.setRows(false);
        rule.setColumns(true);
        rule.setFormat(format);
        rule.setFilter(new ItemFilter((short) 2, 15, 15, 8190));
        addRule(rule);
    }

    /**
     * Data-only row rule on filter (1, 1, 15, 1) with a heavy thin light WHOLE style.
     * addBottomRule repeats both the filter and the style arguments on the column axis.
     */
    private void addDataBorderRule() {
        PivotFormat format = createStyle(
                ShadeLevel.HEAVY, LineKind.THIN, FillKind.LIGHT, RangeKind.WHOLE);

        PivotFormatRule rule = PivotFormatRule.createAreaRule(getSheet(), false, false, false);
        rule.setRows(true);
        rule.setFormat(format);
        rule.setDataOnly(true);
        rule.setFilter(new ItemFilter((short) 1, 1, 15, 1));
        addRule(rule);
    }

    /**
     * Medium hair dark WHOLE style plus an inside border. addLeftEdgeRule builds the same style
     * without that border, for columns on the same filter.
     */
    private void addBandRule() {
        PivotFormat format = createStyle(
                ShadeLevel.MEDIUM, LineKind.HAIR, FillKind.DARK, RangeKind.WHOLE);
        setInsideBorder(format, BorderEdge.EDGE_5, CellStyleKey.CODE_4);

        PivotFormatRule rule = PivotFormatRule.createAreaRule(getSheet(), false, false, false);
        rule.setRows(true);
        rule.setFormat(format);
        rule.setDataOnly(true);
        rule.setFilter(new ItemFilter((short) 1, 2, 15, 1));
        addRule(rule);
    }

    private void addDataRule() {
        // The borders are set directly on the object getTotalStyle returns, before it is attached.
        // Top and bottom use EDGE_1 with CODE_4, and the inside border uses EDGE_5 with CODE_55.
        PivotFormat format = getTotalStyle();
        setTopBorder(format, BorderEdge.EDGE_1, CellStyleKey.CODE_4);
        setInsideBorder(format, BorderEdge.EDGE_5, CellStyleKey.CODE_55);
        setBottomBorder(format, BorderEdge.EDGE_1, CellStyleKey.CODE_4);

        PivotFormatRule rule = PivotFormatRule.createAreaRule(getSheet(), false, false, false);
        rule.setRows(true);
        rule.setFormat(format);
        rule.setDataOnly(true);
        rule.setFilter(new ItemFilter((short) 1, 4, 15, 1));
        addRule(rule);
    }

    /**
     * Shares filter (1, 4, 15, 1) and the data-only limit with addDataRule. It differs in a true
     * first factory flag, zero offsets and a bold medium thin solid style.
     */
    private void addSubtotalRule() {
        PivotFormat format = createBoldStyle(
                ShadeLevel.MEDIUM, LineKind.THIN, FillKind.SOLID, RangeKind.WHOLE);

        PivotFormatRule rule = PivotFormatRule.createAreaRule(getSheet(), true, true, false);
        rule.setRows(true);
        rule.setFormat(format);
        rule.setRowOffset(0);
        rule.setColumnOffset(0);
        rule.setDataOnly(true);
        rule.setFilter(new ItemFilter((short) 1, 4, 15, 1));
        addRule(rule);
    }

    /**
     * The only rule in this class that uses the inherited accent style. It targets rows, is not
     * data-only and uses filter (1, 8, 15, 1).
     */
    private void addLabelRule() {
        PivotFormat format = getAccentStyle();
        PivotFormatRule rule = PivotFormatRule.createAreaRule(getSheet(), false, false, false);
        rule.setRows(true);
        rule.setFormat(format);
        rule.setFilter(new ItemFilter((short) 1, 8, 15, 1));
        addRule(rule);
    }

    private void addBottomRule() {
        PivotFormat format = createStyle(
                ShadeLevel.HEAVY, LineKind.THIN, FillKind.LIGHT, RangeKind.WHOLE);

        PivotFormatRule rule = PivotFormatRule.createAreaRule(getSheet(), false, false, false);
        rule.setRows(false);
        rule.setColumns(true);
        rule.setFormat(format);
        rule.setDataOnly(true);
        rule.setFilter(new ItemFilter((short) 1, 1, 15, 1));
        addRule(rule);
    }

    private void addLeftEdgeRule() {
        PivotFormat format = createStyle(
                ShadeLevel.MEDIUM, LineKind.HAIR, FillKind.DARK, RangeKind.WHOLE);

        PivotFormatRule rule = PivotFormatRule.createAreaRule(getSheet(), false, false, false);
        rule.setRows(false);
        rule.setColumns(true);
        rule.setFormat(format);
        rule.setDataOnly(true);
        rule.setFilter(new ItemFilter((short) 1, 2, 15, 1));
        addRule(rule);
    }

    /**
     * Bold medium style with top, bottom and side borders, each EDGE_1 with CODE_4. It goes on a
     * data-only column rule with filter (1, 4, 15, 1), making it the column partner of
     * addDataRule.
     */
    private void addFirstColumnRule() {
        PivotFormat format = createBoldStyle(ShadeLevel.MEDIUM);
        setTopBorder(format, BorderEdge.EDGE_1, CellStyleKey.CODE_4);
        setBottomBorder(format, BorderEdge.EDGE_1, CellStyleKey.CODE_4);
        setSideBorder(format, BorderEdge.EDGE_1, CellStyleKey.CODE_4);

        PivotFormatRule rule = PivotFormatRule.createAreaRule(getSheet(), false, false, false);
        rule.setRows(false);
        rule.setColumns(true);
        rule.setFormat(format);
        rule.setDataOnly(true);
        rule.setFilter(new ItemFilter((short) 1, 4, 15, 1));
        addRule(rule);
    }
}
