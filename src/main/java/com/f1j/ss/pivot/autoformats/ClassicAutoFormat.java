/*
 * Builds a pivot auto-format by giving the superclass two true flags and the mid tone, then
 * passing formatting rules one at a time to addRule. Each private helper makes one rule from a
 * PivotFormatRule factory, limits it with axis, label, data, offset and ItemFilter settings,
 * attaches a PivotFormat and adds it. A medium thin solid style held in baseFormat is shared by
 * the table, level, plain, first-column and whole-row rules. The other helpers build their own
 * styles, some with a bottom border.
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
 * Classic format set
 */
public class ClassicAutoFormat extends AutoFormatBase {
    /**
     * Created once and attached to six rules, so every one of them holds this same object and any
     * change to it shows in all of them.
     */
    private final PivotFormat baseFormat;

    public ClassicAutoFormat(PivotContext pivot) {
        super(pivot, true, true, Tone.MID_TONE);

        // Must be assigned before the helper calls below because several of them read this field.
        // Calling those helpers first would attach a null format.
        baseFormat = createStyle(ShadeLevel.MEDIUM, LineKind.THIN, FillKind.SOLID, RangeKind.NONE);

        // The call order here is the order in which rules reach addRule. Reordering these calls
        // changes that sequence.
        addBaseRule();
        addLevel1Rule();
        addLevel2Rule();
        addPlainRule();
        addHeaderRowRule();
        addHeaderColumnRule();
        addFirstRowRule();
        addFirstColumnRule();
        addTotalRule();
        addWholeRowRule();
        addLastRowRule();
        addSubtotalRule();
        addDataBorderRule();
        addLabelRule();
        addDataRule();
        addDataBandRule();
        addBottomRule();
        addCornerRule();
        addEdgeRule();
    }

    private void addBaseRule() {
        PivotFormatRule rule = PivotFormatRule.createTableRule(getSheet(), false);
        rule.setFormat(baseFormat);
        addRule(rule);
    }

    /**
     * The two level rules differ only in the level argument. Both pass 15 and the shared base
     * format.
     */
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
     * Total rule limited to rows, with a medium thin solid GRAND style. addLastRowRule builds a
     * style from the same four arguments through its own createStyle call.
     */
    private void addTotalRule() {
        PivotFormat format = createStyle(
                ShadeLevel.MEDIUM, LineKind.THIN, FillKind.SOLID, RangeKind.GRAND);
        PivotFormatRule rule = PivotFormatRule.createTotalRule(getSheet(), (short) 2);
        rule.setRows(true);
        rule.setFormat(format);
        addRule(rule);
    }

    /**
     * Label-only row rule with a heavy header style and a bottom border. addFirstRowRule puts the
     * same border on a heavy style without a range and targets columns instead.
     */
    private void addHeaderRowRule() {
        PivotFormat format = createStyle(ShadeLevel.HEAVY, RangeKind.HEADER);
        setBottomBorder(format, BorderEdge.EDGE_1, CellStyleKey.CODE_4);

        PivotFormatRule rule = PivotFormatRule.createAreaRule(getSheet(), false, true, false);
        rule.setRows(true);
        rule.setLabelsOnly(true);
        rule.setFormat(format);
        addRule(rule);
    }

    /**
     * The only rule in this class created with a true first flag and zero row and column offsets.
     */
    private void addHeaderColumnRule() {
        PivotFormat format = createStyle(
                ShadeLevel.HEAVY, LineKind.THIN, FillKind.SOLID, RangeKind.HEADER);

        PivotFormatRule rule = PivotFormatRule.createAreaRule(getSheet(), true, true, false);
        rule.setRows(true);
        rule.setLabelsOnly(true);
        rule.setRowOffset(0);
        rule.setColumnOffset(0);
        rule.setFormat(format);
        addRule(rule);
    }

    /**
     * The explicit setRows(false) turns rows off whatever state the factory left, so only the
     * column axis is set.
     */
    private void addFirstRowRule() {
        PivotFormat format = createStyle(ShadeLevel.HEAVY);
        setBottomBorder(format, BorderEdge.EDGE_1, CellStyleKey.CODE_4);

        PivotFormatRule rule = PivotFormatRule.createAreaRule(getSheet(), false, true, false);
        rule.setColumns(true);
        rule.setRows(false);
        rule.setLabelsOnly(true);
        rule.setFormat(format);
        addRule(rule);
    }

    /**
     * Applies the shared base format to whole rows through setWhole(true).
     */
    private void addFirstColumnRule() {
        PivotFormatRule rule = PivotFormatRule.createAreaRule(getSheet(), false, false, false);
        rule.setRows(true);
        rule.setWhole(true);
        rule.setFormat(baseFormat);
        addRule(rule);
    }

    /**
     * Row rule filtered by ItemFilter(2, 15, 15, 8191). addLastRowRule keeps the first and third
     * arguments but uses 8 and 1.
     */
    private void addWholeRowRule() {
        PivotFormatRule rule = PivotFormatRule.createAreaRule(getSheet(), false, false, false);
        rule.setRows(true);
        rule.setFormat(baseFormat);
        rule.setFilter(new ItemFilter((short) 2, 15, 15, 8191));
        addRule(rule);
    }

    private void addLastRowRule() {
        PivotFormat format = createStyle(
                ShadeLevel.MEDIUM, LineKind.THIN, FillKind.SOLID, RangeKind.GRAND);

        PivotFormatRule rule = PivotFormatRule.createAreaRule(getSheet(), false, false, false);
        rule.setRows(true);
        rule.setFormat(format);
        rule.setFilter(new ItemFilter((short) 2, 8, 15, 1));
        addRule(rule);
    }

    /**
     * Uses the inherited header style with filter (1, 15, 15, 24575). addDataBandRule uses the
     * same style with filter (1, 8, 15, 1).
     */
    private void addSubtotalRule() {
        PivotFormat format = getHeaderStyle();

        PivotFormatRule rule = PivotFormatRule.createAreaRule(getSheet(), false, false, false);
        rule.setRows(true);
        rule.setFormat(format);
        rule.setFilter(new ItemFilter((short) 1, 15, 15, 24575));
        addRule(rule);
    }

    /**
     * The data-only rules form pairs. This rule, addLabelRule and addDataRule work on rows with
     * ItemFilter second arguments 1, 2 and 4. addBottomRule, addCornerRule and addEdgeRule use the
     * same filters on columns.
     */
    private void addDataBorderRule() {
        PivotFormat format = createStyle(ShadeLevel.HEAVY, RangeKind.HEADER);
        setBottomBorder(format, BorderEdge.EDGE_1, CellStyleKey.CODE_4);

        PivotFormatRule rule = PivotFormatRule.createAreaRule(getSheet(), false, false, false);
        rule.setRows(true);
        rule.setFormat(format);
        rule.setDataOnly(true);
        rule.setFilter(new ItemFilter((short) 1, 1, 15, 1));
        addRule(rule);
    }

    private void addLabelRule() {
        PivotFormat format = createBoldStyle(ShadeLevel.HEAVY, RangeKind.HEADER);

        PivotFormatRule rule = PivotFormatRule.createAreaRule(getSheet(), false, false, false);
        rule.setRows(true);
        rule.setFormat(format);
        rule.setDataOnly(true);
        rule.setFilter(new ItemFilter((short) 1, 2, 15, 1));
        addRule(rule);
    }

    /**
     * Bold, with no line and a dark fill. addEdgeRule uses the same shade, line and fill, not bold
     * and with no range.
     */
    private void addDataRule() {
        PivotFormat format = createBoldStyle(ShadeLevel.MEDIUM,
                LineKind.NONE, FillKind.DARK, RangeKind.HEADER);

        PivotFormatRule rule = PivotFormatRule.createAreaRule(getSheet(), false, false, false);
        rule.setRows(true);
        rule.setFormat(format);
        rule.setDataOnly(true);
        rule.setFilter(new ItemFilter((short) 1, 4, 15, 1));
        addRule(rule);
    }

    private void addDataBandRule() {
        PivotFormat format = getHeaderStyle();

        PivotFormatRule rule = PivotFormatRule.createAreaRule(getSheet(), false, false, false);
        rule.setRows(true);
        rule.setFormat(format);
        rule.setFilter(new ItemFilter((short) 1, 8, 15, 1));
        addRule(rule);
    }

    /**
     * Column counterpart of addDataBorderRule: it has the same filter and bottom border but a
     * heavy style without a range argument.
     */
    private void addBottomRule() {
        PivotFormat format = createStyle(ShadeLevel.HEAVY);
        setBottomBorder(format, BorderEdge.EDGE_1, CellStyleKey.CODE_4);

        PivotFormatRule rule = PivotFormatRule.createAreaRule(getSheet(), false, false, false);
        rule.setRows(false);
        rule.setColumns(true);
        rule.setFormat(format);
        rule.setDataOnly(true);
        rule.setFilter(new ItemFilter((short) 1, 1, 15, 1));
        addRule(rule);
    }

    private void addCornerRule() {
        PivotFormat format = createBoldStyle(ShadeLevel.HEAVY);

        PivotFormatRule rule = PivotFormatRule.createAreaRule(getSheet(), false, false, false);
        rule.setRows(false);
        rule.setColumns(true);
        rule.setFormat(format);
        rule.setDataOnly(true);
        rule.setFilter(new ItemFilter((short) 1, 2, 15, 1));
        addRule(rule);
    }

    private void addEdgeRule() {
        PivotFormat format = createStyle(
                ShadeLevel.MEDIUM, LineKind.NONE, FillKind.DARK, RangeKind.NONE);

        PivotFormatRule rule = PivotFormatRule.createAreaRule(getSheet(), false, false, false);
        rule.setRows(false);
        rule.setColumns(true);
        rule.setFormat(format);
        rule.setDataOnly(true);
        rule.setFilter(new ItemFilter((short) 1, 4, 15, 1));
        addRule(rule);
    }
}
