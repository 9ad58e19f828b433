/*
 * Builds a pivot auto-format. The superclass gets flags true and false and the mid tone. Then each
 * helper called from the constructor creates one rule, limits it, attaches a format and passes it
 * to addRule, in the order of those calls. No style is kept in a field. formatFor produces a
 * medium thin patterned style for a given range, and other helpers use createStyle,
 * createBoldStyle or the inherited header, default and total styles. Many rules form row and
 * column pairs that share an ItemFilter but differ in style.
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

public class PivotAutoFormatSet extends AutoFormatBase {

    public PivotAutoFormatSet(PivotContext pivot) {
        super(pivot, true, false, Tone.MID_TONE);

        addBaseRule();
        addHeaderRule();
        addLevel1Rule();
        addLevel2Rule();
        addPlainRule();
        addWholeRowRule();
        addWholeColumnRule();
        addOuterBorderRule();
        addInnerBorderRule();
        addBottomBorderRule();
        addTotalRule();
        addFirstRowRule();
        addFirstColumnRule();
        addAltRowRule();
        addSubtotalRule();
        addSubtotalBorderRule();
        addLabelRule();
        addCornerRule();
        addLeftEdgeRule();
        addRightEdgeRule();
        addPageFieldRule();
        addTopBorderRule();
        addTopEdgeRule();
        addDataRule();
        addDataBorderRule();
        addDataBandRule();
        addDataCellRule();
        addDataRowRule();
        addFooterRule();
        addGrandTotalRule();
    }

    /**
     * Called afresh by each rule that uses it, so each such rule gets its own createStyle result.
     * Only the range varies: NONE for the base, level, plain, whole-row and outer-border rules,
     * and GRAND for the total rule and addAltRowRule.
     */
    private PivotFormat formatFor(RangeKind range) {
        return createStyle(ShadeLevel.MEDIUM,
                LineKind.THIN, FillKind.PATTERN, range);
    }

    private void addBaseRule() {
        PivotFormatRule rule = PivotFormatRule.createTableRule(getSheet(), false);
        rule.setFormat(formatFor(RangeKind.NONE));
        addRule(rule);
    }

    /**
     * The only rule here made by createHeaderRule. It is limited to columns and uses the inherited
     * bold header style.
     */
    private void addHeaderRule() {
        PivotFormatRule rule = PivotFormatRule.createHeaderRule(getSheet());
        rule.setRows(false);
        rule.setColumns(true);
        rule.setFormat(getHeaderBoldStyle());
        addRule(rule);
    }

    private void addLevel1Rule() {
        PivotFormatRule rule = PivotFormatRule.createLevelRule(getSheet(), (short) 1, 15);
        rule.setFormat(formatFor(RangeKind.NONE));
        addRule(rule);
    }

    private void addLevel2Rule() {
        PivotFormatRule rule = PivotFormatRule.createLevelRule(getSheet(), (short) 2, 15);
        rule.setFormat(formatFor(RangeKind.NONE));
        addRule(rule);
    }

    private void addPlainRule() {
        PivotFormatRule rule = PivotFormatRule.createPlainRule(getSheet(), false);
        rule.setFormat(formatFor(RangeKind.NONE));
        addRule(rule);
    }

    /**
     * This rule and addGrandTotalRule both call createTotalRule with 2. This one is on rows with
     * the patterned GRAND style; the other is on columns with a bold WHOLE style and a null shade.
     */
    private void addTotalRule() {
        PivotFormat format = formatFor(RangeKind.GRAND);
        PivotFormatRule rule = PivotFormatRule.createTotalRule(getSheet(), (short) 2);
        rule.setRows(true);
        rule.setFormat(format);
        addRule(rule);
    }

    private void addGrandTotalRule() {
        // The cast selects the ShadeLevel-typed overload for the null shade.
        PivotFormat format = createBoldStyle((ShadeLevel) null, RangeKind.WHOLE);
        PivotFormatRule rule = PivotFormatRule.createTotalRule(getSheet(), (short) 2);
        rule.setRows(false);
        rule.setColumns(true);
        rule.setFormat(format);
        addRule(rule);
    }

    /**
     * Medium header style with an EDGE_3 top border and an EDGE_1 bottom border.
     * addFirstColumnRule builds an identical style and targets columns instead of rows.
     */
    private void addFirstRowRule() {
        PivotFormat format = createStyle(ShadeLevel.MEDIUM, RangeKind.HEADER);
        setTopBorder(format, BorderEdge.EDGE_3, CellStyleKey.CODE_4);
        setBottomBorder(format, BorderEdge.EDGE_1, CellStyleKey.CODE_4);

        PivotFormatRule rule = PivotFormatRule.createAreaRule(getSheet(), false, true, false);
        rule.setRows(true);
        rule.setLabelsOnly(true);
        rule.setFormat(format);
        addRule(rule);
    }

    private void addFirstColumnRule() {
        PivotFormat format = createStyle(ShadeLevel.MEDIUM, RangeKind.HEADER);
        setTopBorder(format, BorderEdge.EDGE_3, CellStyleKey.CODE_4);
        setBottomBorder(format, BorderEdge.EDGE_1, CellStyleKey.CODE_4);

        PivotFormatRule rule = PivotFormatRule.createAreaRule(getSheet(), false, true, false);
        rule.setColumns(true);
        rule.setRows(false);
        rule.setLabelsOnly(true);
        rule.setFormat(format);
        addRule(rule);
    }

    /**
     * Whole-row rule. addWholeColumnRule is the column version, with a bold WHOLE style and a null
     * shade.
     */
    private void addWholeRowRule() {
        PivotFormatRule rule = PivotFormatRule.createAreaRule(getSheet(), false, false, false);
        rule.setRows(true);
        rule.setWhole(true);
        rule.setFormat(formatFor(RangeKind.NONE));
        addRule(rule);
    }

    private void addWholeColumnRule() {
        PivotFormat format = createBoldStyle((ShadeLevel) null, RangeKind.WHOLE);
        PivotFormatRule rule = PivotFormatRule.createAreaRule(getSheet(), false, false, false);
        rule.setRows(false);
        rule.setColumns(true);
        rule.setWhole(true);
        rule.setFormat(format);
        addRule(rule);
    }

    /**
     * Row rule with filter (2, 15, 15, 8191). addBottomBorderRule is the column counterpart, with
     * 8190 as the last argument and a bold style.
     */
    private void addOuterBorderRule() {
        PivotFormatRule rule = PivotFormatRule.createAreaRule(getSheet(), false, false, false);
        rule.setRows(true);
        rule.setFormat(formatFor(RangeKind.NONE));
        rule.setFilter(new ItemFilter((short) 2, 15, 15, 8191));
        addRule(rule);
    }

    /**
     * Column rule with filter (2, 8, 15, 1) and the bold header style. addAltRowRule applies the
     * same filter on rows with the patterned GRAND style.
     */
    private void addInnerBorderRule() {
        PivotFormatRule rule = PivotFormatRule.createAreaRule(getSheet(), false, false, false);
        rule.setRows(false);
        rule.setColumns(true);
        rule.setFormat(getHeaderBoldStyle());
        rule.setFilter(new ItemFilter((short) 2, 8, 15, 1));
        addRule(rule);
    }

    private void addBottomBorderRule() {
        PivotFormat format = createBoldStyle((ShadeLevel) null, RangeKind.WHOLE);
        PivotFormatRule rule = PivotFormatRule.createAreaRule(getSheet(), false, false, false);
        rule.setRows(false);
        rule.setColumns(true);
        rule.setFormat(format);
        rule.setFilter(new ItemFilter((short) 2, 15, 15, 8190));
        addRule(rule);
    }

    private void addAltRowRule() {
        PivotFormatRule rule = PivotFormatRule.createAreaRule(getSheet(), false, false, false);
        rule.setRows(true);
        rule.setFormat(formatFor(RangeKind.GRAND));
        rule.setFilter(new ItemFilter((short) 2, 8, 15, 1));
        addRule(rule);
    }

    /**
     * This rule and addSubtotalBorderRule share the header style, the row axis and filter (1, 15,
     * 15, 24575). The only difference is that addSubtotalBorderRule is also data-only.
     */
    private void addSubtotalRule() {
        PivotFormatRule rule = PivotFormatRule.createAreaRule(getSheet(), false, false, false);
        rule.setRows(true);
        rule.setFormat(getHeaderStyle());
        rule.setFilter(new ItemFilter((short) 1, 15, 15, 24575));
        addRule(rule);
    }

    private void addSubtotalBorderRule() {
        PivotFormatRule rule = PivotFormatRule.createAreaRule(getSheet(), false, false, false);
        rule.setDataOnly(true);
        rule.setRows(true);
        rule.setFormat(getHeaderStyle());
        rule.setFilter(new ItemFilter((short) 1, 15, 15, 24575));
        addRule(rule);
    }

    /**
     * The only rule here created with a true first flag and zero offsets. It is a data-only row
     * rule with a gray-filled header style on filter (1, 1, 15, 1).
     */
    private void addLabelRule() {
        PivotFormat format = createStyle(ShadeLevel.MEDIUM,
                LineKind.THIN, FillKind.GRAY, RangeKind.HEADER);
        PivotFormatRule rule = PivotFormatRule.createAreaRule(getSheet(), true, true, false);
        rule.setRows(true);
        rule.setFormat(format);
        rule.setDataOnly(true);
        rule.setRowOffset(0);
        rule.setColumnOffset(0);
        rule.setFilter(new ItemFilter((short) 1, 1, 15, 1));
        addRule(rule);
    }

    /**
     * Data-only row rule with the inherited default bold style on filter (1, 2, 15, 1).
     * addPageFieldRule is the same rule on columns.
     */
    private void addCornerRule() {
        PivotFormatRule rule = PivotFormatRule.createAreaRule(getSheet(), false, false, false);
        rule.setRows(true);
        rule.setFormat(getDefaultBoldStyle());
        rule.setDataOnly(true);
        rule.setFilter(new ItemFilter((short) 1, 2, 15, 1));
        addRule(rule);
    }

    /**
     * Thick-line, no-fill header style on a data-only row rule with filter (1, 4, 15, 1).
     * addTopBorderRule uses the same shade, line and fill with no range, on columns.
     */
    private void addLeftEdgeRule() {
        PivotFormat format = createStyle(ShadeLevel.MEDIUM, LineKind.THICK,
                FillKind.NONE, RangeKind.HEADER);

        PivotFormatRule rule = PivotFormatRule.createAreaRule(getSheet(), false, false, false);
        rule.setRows(true);
        rule.setFormat(format);
        rule.setDataOnly(true);
        rule.setFilter(new ItemFilter((short) 1, 4, 15, 1));
        addRule(rule);
    }

    /**
     * Bold form of that thick no-fill header style, on rows with filter (1, 8, 15, 1) and without
     * the data-only limit. addTopEdgeRule mirrors it on columns with no range.
     */
    private void addRightEdgeRule() {
        PivotFormat format = createBoldStyle(ShadeLevel.MEDIUM, LineKind.THICK,
                FillKind.NONE, RangeKind.HEADER);

        PivotFormatRule rule = PivotFormatRule.createAreaRule(getSheet(), false, false, false);
        rule.setRows(true);
        rule.setFormat(format);
        rule.setFilter(new ItemFilter((short) 1, 8, 15, 1));
        addRule(rule);
    }

    private void addTopEdgeRule() {
        PivotFormat format = createBoldStyle(ShadeLevel.MEDIUM, LineKind.THICK,
                FillKind.NONE, RangeKind.NONE);

        PivotFormatRule rule = PivotFormatRule.createAreaRule(getSheet(), false, false, false);
        rule.setRows(false);
        rule.setColumns(true);
        rule.setFormat(format);
        rule.setFilter(new ItemFilter((short) 1, 8, 15, 1));
        addRule(rule);
    }

    private void addPageFieldRule() {
        PivotFormatRule rule = PivotFormatRule.createAreaRule(getSheet(), false, false, false);
        rule.setRows(false);
        rule.setColumns(true);
        rule.setFormat(getDefaultBoldStyle());
        rule.setDataOnly(true);
        rule.setFilter(new ItemFilter((short) 1, 2, 15, 1));
        addRule(rule);
    }

    private void addTopBorderRule() {
        PivotFormat format = createStyle(ShadeLevel.MEDIUM,
                LineKind.THICK, FillKind.NONE, RangeKind.NONE);

        PivotFormatRule rule = PivotFormatRule.createAreaRule(getSheet(), false, false, false);
        rule.setRows(false);
        rule.setColumns(true);
        rule.setFormat(format);
        rule.setDataOnly(true);
        rule.setFilter(new ItemFilter((short) 1, 4, 15, 1));
        addRule(rule);
    }

    /**
     * The helpers from here to addFooterRule all use 8190 as the last ItemFilter argument and pair
     * row rules with column rules. This rule pairs with addDataCellRule on second argument 1,
     * addDataBorderRule with addDataRowRule on 2, and addDataBandRule with addFooterRule on 4.
     */
    private void addDataRule() {
        PivotFormat format = createStyle(ShadeLevel.MEDIUM,
                LineKind.THIN, FillKind.GRAY, RangeKind.HEADER);

        PivotFormatRule rule = PivotFormatRule.createAreaRule(getSheet(), false, false, false);
        rule.setRows(true);
        rule.setFormat(format);
        rule.setFilter(new ItemFilter((short) 1, 1, 15, 8190));
        addRule(rule);
    }

    private void addDataBorderRule() {
        // Top and bottom borders are both EDGE_1 with CODE_4, on a medium header style.
        PivotFormat format = createStyle(ShadeLevel.MEDIUM, RangeKind.HEADER);
        setTopBorder(format, BorderEdge.EDGE_1, CellStyleKey.CODE_4);
        setBottomBorder(format, BorderEdge.EDGE_1, CellStyleKey.CODE_4);

        PivotFormatRule rule = PivotFormatRule.createAreaRule(getSheet(), false, false, false);
        rule.setRows(true);
        rule.setFormat(format);
        rule.setFilter(new ItemFilter((short) 1, 2, 15, 8190));
        addRule(rule);
    }

    /**
     * Thick no-fill header style with EDGE_3 top and bottom borders, on a rule created with a true
     * second factory flag. addFooterRule builds the identical style and rule for columns.
     */
    private void addDataBandRule() {
        PivotFormat format = createStyle(ShadeLevel.MEDIUM,
                LineKind.THICK, FillKind.NONE, RangeKind.HEADER);
        setTopBorder(format, BorderEdge.EDGE_3, CellStyleKey.CODE_4);
        setBottomBorder(format, BorderEdge.EDGE_3, CellStyleKey.CODE_4);

        PivotFormatRule rule = PivotFormatRule.createAreaRule(getSheet(), false, true, false);
        rule.setRows(true);
        rule.setFormat(format);
        rule.setFilter(new ItemFilter((short) 1, 4, 15, 8190));
        addRule(rule);
    }

    private void addDataCellRule() {
        PivotFormat format = createStyle(ShadeLevel.MEDIUM,
                LineKind.THIN, FillKind.GRAY, RangeKind.NONE);

        PivotFormatRule rule = PivotFormatRule.createAreaRule(getSheet(), false, false, false);
        rule.setRows(false);
        rule.setColumns(true);
        rule.setFormat(format);
        rule.setFilter(new ItemFilter((short) 1, 1, 15, 8190));
        addRule(rule);
    }

    private void addDataRowRule() {
        // The borders are set on the object getTotalBoldStyle returns, before it is attached to
        // this column rule.
        PivotFormat format = getTotalBoldStyle();
        setTopBorder(format, BorderEdge.EDGE_1, CellStyleKey.CODE_4);
        setBottomBorder(format, BorderEdge.EDGE_1, CellStyleKey.CODE_4);

        PivotFormatRule rule = PivotFormatRule.createAreaRule(getSheet(), false, false, false);
        rule.setRows(false);
        rule.setColumns(true);
        rule.setFormat(format);
        rule.setFilter(new ItemFilter((short) 1, 2, 15, 8190));
        addRule(rule);
    }

    private void addFooterRule() {
        PivotFormat format = createStyle(ShadeLevel.MEDIUM,
                LineKind.THICK, FillKind.NONE, RangeKind.HEADER);
        setTopBorder(format, BorderEdge.EDGE_3, CellStyleKey.CODE_4);
        setBottomBorder(format, BorderEdge.EDGE_3, CellStyleKey.CODE_4);

        PivotFormatRule rule = PivotFormatRule.createAreaRule(getSheet(), false, true, false);
        rule.setRows(false);
        rule.setColumns(true);
        rule.setFormat(format);
        rule.setFilter(new ItemFilter((short) 1, 4, 15, 8190));
        addRule(rule);
    }
}
