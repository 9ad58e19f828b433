/*
 * Builds the classic light-toned pivot auto-format by registering a fixed list of area formats
 * with the base class during construction. Each private add method follows the same path. It gets
 * a PivotStyle from a base helper and may add edge borders with the static border setters. It then
 * creates a PivotAreaFormat for the sheet and narrows it with data-only, label-only, grand row or
 * grand column flags, row or column bounds and an ItemFilter. Finally it passes the format to
 * addFormat, after every setter has run. The class has no fields, so all state lives in the base.
 */
package com.f1j.ss.pivot.autoformats;

import com.quavivan.paint.AlignFormat;
import com.f1j.ss.pivot.AutoFormatBase;
import com.f1j.ss.pivot.PivotAreaFormat;
import com.f1j.ss.pivot.PivotStyle;
import com.f1j.ss.pivot.ItemFilter;
import com.f1j.ss.pivot.PivotContext;

public class PivotAutoFormatClassic extends AutoFormatBase {
    /**
     * The order of these calls is the order in which addFormat receives the formats, and it
     * differs from the declaration order: addBordersFormat is declared eighth but is called last.
     */
    public PivotAutoFormatClassic(PivotContext parentCache) {
        super(parentCache, Tone.LIGHT_TONE);
        this.addDefaultFormat();
        this.addHeaderRowFormat();
        this.addHeaderColumnFormat();
        this.addBoldFormat();
        this.addEmphasisFormat();
        this.addFirstRowFormat();
        this.addAlignedFormat();
        this.addLastColumnFormat();
        this.addCornerFormat();
        this.addPageFieldFormat();
        this.addGrandTotalLabelFormat();
        this.addTotalColumnFormat();
        this.addLastRowFormat();
        this.addSecondRowFormat();
        this.addTotalRowFormat();
        this.addGrandTotalFormat();
        this.addSubtotalFormat();
        this.addRowStripeFormat();
        this.addColumnStripeFormat();
        this.addDataRowFormat();
        this.addLabelFormat();
        this.addBordersFormat();
    }

    /**
     * Selects its area through createForTable and attaches the style from getDefaultBoldStyle. The
     * stripe formats, addTotalColumnFormat and addLastRowFormat use the same getter.
     */
    private void addDefaultFormat() {
        PivotAreaFormat format = PivotAreaFormat.createForTable(this.getSheet(), false);
        format.setFormat(this.getDefaultBoldStyle());
        this.addFormat(format);
    }

    /**
     * Calls createForAxisLevel with 1 and 15 and uses a medium HEADER style bordered top and
     * bottom at EDGE_0. addHeaderColumnFormat passes 2 and 15 and uses a plain style bordered left
     * and top instead.
     */
    private void addHeaderRowFormat() {
        PivotStyle border = this.createStyle(ShadeLevel.MEDIUM, RangeKind.HEADER);
        AutoFormatBase.setTopBorder(border, BorderEdge.EDGE_0, CellStyleKey.CODE_4);
        AutoFormatBase.setBottomBorder(border, BorderEdge.EDGE_0, CellStyleKey.CODE_4);
        PivotAreaFormat format = PivotAreaFormat.createForAxisLevel(this.getSheet(), (short)1, 15);
        format.setFormat(border);
        this.addFormat(format);
    }

    private void addHeaderColumnFormat() {
        PivotStyle border = this.createPlainStyle();
        AutoFormatBase.setLeftBorder(border, BorderEdge.EDGE_0, CellStyleKey.CODE_4);
        AutoFormatBase.setTopBorder(border, BorderEdge.EDGE_0, CellStyleKey.CODE_4);
        PivotAreaFormat format = PivotAreaFormat.createForAxisLevel(this.getSheet(), (short)2, 15);
        format.setFormat(border);
        this.addFormat(format);
    }

    /**
     * addBoldFormat and addEmphasisFormat build identical styles and grand-row areas. They differ
     * only in setDataOnly, true here and false there, so a format is registered for each value of
     * that flag.
     */
    private void addBoldFormat() {
        PivotStyle border = this.createStyle(ShadeLevel.MEDIUM, LineKind.LINE_4, FillKind.FILL_66, RangeKind.NONE);
        PivotAreaFormat format = PivotAreaFormat.create(this.getSheet(), false, false, false);
        format.setDataOnly(true);
        format.setGrandRow(true);
        format.setFormat(border);
        this.addFormat(format);
    }

    private void addEmphasisFormat() {
        PivotStyle border = this.createStyle(ShadeLevel.MEDIUM, LineKind.LINE_4, FillKind.FILL_66, RangeKind.NONE);
        PivotAreaFormat format = PivotAreaFormat.create(this.getSheet(), false, false, false);
        format.setDataOnly(false);
        format.setGrandRow(true);
        format.setFormat(border);
        this.addFormat(format);
    }

    /**
     * Same medium HEADER style and top-and-bottom borders as addHeaderRowFormat, but the borders
     * are drawn at EDGE_2. The area is the data-only part of the grand column instead of an axis
     * level.
     */
    private void addFirstRowFormat() {
        PivotStyle border = this.createStyle(ShadeLevel.MEDIUM, RangeKind.HEADER);
        AutoFormatBase.setTopBorder(border, BorderEdge.EDGE_2, CellStyleKey.CODE_4);
        AutoFormatBase.setBottomBorder(border, BorderEdge.EDGE_2, CellStyleKey.CODE_4);
        PivotAreaFormat format = PivotAreaFormat.create(this.getSheet(), false, false, false);
        format.setDataOnly(true);
        format.setGrandColumn(true);
        format.setFormat(border);
        this.addFormat(format);
    }

    /**
     * The style is bold, HEADER-ranged and rotated counter-clockwise. create gets true as its
     * first argument, and the row bounds start and end at 0, so this grand-column format is
     * limited to row index 0.
     */
    private void addAlignedFormat() {
        PivotStyle border = this.createBoldStyle(ShadeLevel.MEDIUM, RangeKind.HEADER, AlignFormat.eOrientationCounterClockwise);
        PivotAreaFormat format = PivotAreaFormat.create(this.getSheet(), true, false, false);
        format.setDataOnly(true);
        format.setGrandColumn(true);
        format.setFormat(border);
        format.setStartRow(0);
        format.setEndRow(0);
        this.addFormat(format);
    }

    /**
     * Same bold EDGE_2 top-and-bottom layout as addFirstRowFormat would have in bold. It is aimed
     * at the label side of the grand column: data-only is cleared and label-only is set.
     */
    private void addLastColumnFormat() {
        PivotStyle border = this.createBoldStyle(ShadeLevel.MEDIUM, RangeKind.HEADER);
        AutoFormatBase.setTopBorder(border, BorderEdge.EDGE_2, CellStyleKey.CODE_4);
        AutoFormatBase.setBottomBorder(border, BorderEdge.EDGE_2, CellStyleKey.CODE_4);
        PivotAreaFormat format = PivotAreaFormat.create(this.getSheet(), false, false, false);
        format.setDataOnly(false);
        format.setLabelOnly(true);
        format.setGrandColumn(true);
        format.setFormat(border);
        this.addFormat(format);
    }

    /**
     * A plain style bordered on all four sides at EDGE_0, applied to the data-only cells of the
     * createSimple area.
     */
    private void addBordersFormat() {
        PivotStyle border = this.createPlainStyle();
        AutoFormatBase.setLeftBorder(border, BorderEdge.EDGE_0, CellStyleKey.CODE_4);
        AutoFormatBase.setTopBorder(border, BorderEdge.EDGE_0, CellStyleKey.CODE_4);
        AutoFormatBase.setBottomBorder(border, BorderEdge.EDGE_0, CellStyleKey.CODE_4);
        AutoFormatBase.setRightBorder(border, BorderEdge.EDGE_0, CellStyleKey.CODE_4);
        PivotAreaFormat format = PivotAreaFormat.createSimple(this.getSheet(), false);
        format.setDataOnly(true);
        format.setFormat(border);
        this.addFormat(format);
    }

    /**
     * Bold, counter-clockwise HEADER style with only an EDGE_1 top border, on the data-only cells
     * chosen by createForAxis with 2.
     */
    private void addSecondRowFormat() {
        PivotStyle border = this.createBoldStyle(ShadeLevel.MEDIUM, RangeKind.HEADER, AlignFormat.eOrientationCounterClockwise);
        AutoFormatBase.setTopBorder(border, BorderEdge.EDGE_1, CellStyleKey.CODE_4);
        PivotAreaFormat format = PivotAreaFormat.createForAxis(this.getSheet(), (short)2);
        format.setDataOnly(true);
        format.setFormat(border);
        this.addFormat(format);
    }

    /**
     * Same cell format as addSecondRowFormat, but selected by an explicit ItemFilter (axis 2, 0,
     * 15, 1) rather than createForAxis.
     */
    private void addTotalRowFormat() {
        PivotStyle border = this.createBoldStyle(ShadeLevel.MEDIUM, RangeKind.HEADER, AlignFormat.eOrientationCounterClockwise);
        AutoFormatBase.setTopBorder(border, BorderEdge.EDGE_1, CellStyleKey.CODE_4);
        PivotAreaFormat format = PivotAreaFormat.create(this.getSheet(), false, false, false);
        format.setDataOnly(true);
        format.setFormat(border);
        format.setFilter(new ItemFilter((short)2, 0, 15, 1));
        this.addFormat(format);
    }

    /**
     * This is the only format here with ShadeLevel.EXTRA. It combines explicit line and fill kinds
     * with HEADER range, counter-clockwise orientation and an EDGE_2 top border.
     */
    private void addGrandTotalFormat() {
        PivotStyle border = this.createStyle(ShadeLevel.EXTRA, LineKind.LINE_4, FillKind.FILL_66, RangeKind.HEADER, AlignFormat.eOrientationCounterClockwise);
        AutoFormatBase.setTopBorder(border, BorderEdge.EDGE_2, CellStyleKey.CODE_4);
        PivotAreaFormat format = PivotAreaFormat.create(this.getSheet(), true, false, false);
        format.setDataOnly(true);
        format.setFormat(border);
        // Column bounds are pinned to 0..0 here, while addSubtotalFormat pins the row bounds
        // instead.
        format.setStartColumn(0);
        format.setEndColumn(0);
        format.setFilter(new ItemFilter((short)2, 1, 15, 1));
        this.addFormat(format);
    }

    /**
     * Uses the same first three filter values as addGrandTotalFormat, but the last value is 8190
     * instead of 1. The style is bold and not EXTRA-shaded.
     */
    private void addSubtotalFormat() {
        PivotStyle border = this.createBoldStyle(ShadeLevel.MEDIUM, RangeKind.HEADER, AlignFormat.eOrientationCounterClockwise);
        AutoFormatBase.setTopBorder(border, BorderEdge.EDGE_2, CellStyleKey.CODE_4);
        PivotAreaFormat format = PivotAreaFormat.create(this.getSheet(), true, false, false);
        format.setDataOnly(true);
        format.setFormat(border);
        format.setStartRow(0);
        format.setEndRow(0);
        format.setFilter(new ItemFilter((short)2, 1, 15, 8190));
        this.addFormat(format);
    }

    /**
     * addRowStripeFormat and addColumnStripeFormat are identical, with the default bold style on
     * data-only cells. The only difference is the filter's last value: 1 here and 8190 in
     * addColumnStripeFormat.
     */
    private void addRowStripeFormat() {
        PivotAreaFormat format = PivotAreaFormat.create(this.getSheet(), false, false, false);
        format.setDataOnly(true);
        format.setFormat(this.getDefaultBoldStyle());
        format.setFilter(new ItemFilter((short)2, 6, 15, 1));
        this.addFormat(format);
    }

    private void addColumnStripeFormat() {
        PivotAreaFormat format = PivotAreaFormat.create(this.getSheet(), false, false, false);
        format.setDataOnly(true);
        format.setFormat(this.getDefaultBoldStyle());
        format.setFilter(new ItemFilter((short)2, 6, 15, 8190));
        this.addFormat(format);
    }

    /**
     * This is the only format in this class built with RangeKind.SUBTOTAL. Its filter ends in
     * 8191, one more than the 8190 used by several other formats here.
     */
    private void addDataRowFormat() {
        PivotStyle border = this.createStyle(ShadeLevel.MEDIUM, RangeKind.SUBTOTAL);
        AutoFormatBase.setTopBorder(border, BorderEdge.EDGE_1, CellStyleKey.CODE_4);
        PivotAreaFormat format = PivotAreaFormat.create(this.getSheet(), false, false, false);
        format.setDataOnly(true);
        format.setFormat(border);
        format.setFilter(new ItemFilter((short)2, 8, 15, 8191));
        this.addFormat(format);
    }

    /**
     * Shares the filter start 2, 8, 15 with addDataRowFormat but ends in 1. It targets label-only
     * cells and takes its style from getHeaderStyle.
     */
    private void addLabelFormat() {
        PivotAreaFormat format = PivotAreaFormat.create(this.getSheet(), false, false, false);
        format.setDataOnly(false);
        format.setLabelOnly(true);
        format.setFormat(this.getHeaderStyle());
        format.setFilter(new ItemFilter((short)2, 8, 15, 1));
        this.addFormat(format);
    }

    /**
     * Attaches createPlainStyle with no border added, unlike addHeaderColumnFormat and
     * addBordersFormat, which border their plain styles. The area comes from create(true, true,
     * false), limited to row 0 and filtered by 1, 1, 15, 1.
     */
    private void addCornerFormat() {
        PivotStyle border = this.createPlainStyle();
        PivotAreaFormat format = PivotAreaFormat.create(this.getSheet(), true, true, false);
        format.setDataOnly(true);
        format.setFormat(border);
        format.setStartRow(0);
        format.setEndRow(0);
        format.setFilter(new ItemFilter((short)1, 1, 15, 1));
        this.addFormat(format);
    }

    /**
     * addPageFieldFormat and addGrandTotalLabelFormat pass the same style arguments and the same
     * filter, 1, 1, 15, 8190. This one targets data cells and adds a right border; the other
     * targets label-only cells and adds a top border.
     */
    private void addPageFieldFormat() {
        PivotStyle border = this.createStyle(ShadeLevel.MEDIUM, LineKind.LINE_5, FillKind.FILL_4, RangeKind.NONE);
        AutoFormatBase.setRightBorder(border, BorderEdge.EDGE_0, CellStyleKey.CODE_4);
        PivotAreaFormat format = PivotAreaFormat.create(this.getSheet(), false, false, false);
        format.setDataOnly(true);
        format.setLabelOnly(false);
        format.setFormat(border);
        format.setFilter(new ItemFilter((short)1, 1, 15, 8190));
        this.addFormat(format);
    }

    private void addGrandTotalLabelFormat() {
        PivotStyle border = this.createStyle(ShadeLevel.MEDIUM, LineKind.LINE_5, FillKind.FILL_4, RangeKind.NONE);
        AutoFormatBase.setTopBorder(border, BorderEdge.EDGE_0, CellStyleKey.CODE_4);
        PivotAreaFormat format = PivotAreaFormat.create(this.getSheet(), false, false, false);
        format.setDataOnly(false);
        format.setLabelOnly(true);
        format.setFormat(border);
        format.setFilter(new ItemFilter((short)1, 1, 15, 8190));
        this.addFormat(format);
    }

    /**
     * addTotalColumnFormat and addLastRowFormat share the filter 1, 2, 15, 8190 and the default
     * bold style. This one takes the data-only cells and addLastRowFormat takes the label-only
     * cells.
     */
    private void addTotalColumnFormat() {
        PivotAreaFormat format = PivotAreaFormat.create(this.getSheet(), false, false, false);
        format.setDataOnly(true);
        format.setLabelOnly(false);
        format.setFormat(this.getDefaultBoldStyle());
        format.setFilter(new ItemFilter((short)1, 2, 15, 8190));
        this.addFormat(format);
    }

    private void addLastRowFormat() {
        PivotAreaFormat format = PivotAreaFormat.create(this.getSheet(), false, false, false);
        format.setDataOnly(false);
        format.setLabelOnly(true);
        format.setFormat(this.getDefaultBoldStyle());
        format.setFilter(new ItemFilter((short)1, 2, 15, 8190));
        this.addFormat(format);
    }
}
