/*
 * Builds a compact light-toned pivot auto-format and registers all of its area formats during
 * construction. Each add method shapes a style with base helpers and the static border setters. It
 * then narrows a PivotAreaFormat with data or label flags, grand row or grand column flags, row or
 * column bounds or an ItemFilter, and passes it to addFormat. Seven of the styles use LINE_51 with
 * FILL_4, and three use LINE_BASIC with FILL_51 and share one filter. The class holds no fields of
 * its own.
 */
package com.f1j.ss.pivot.autoformats;

import com.f1j.ss.pivot.AutoFormatBase;
import com.f1j.ss.pivot.PivotAreaFormat;
import com.f1j.ss.pivot.PivotStyle;
import com.f1j.ss.pivot.ItemFilter;
import com.f1j.ss.pivot.PivotContext;

public class PivotAutoFormatCompact2 extends AutoFormatBase {
    /**
     * The order of these calls is the order in which addFormat receives the formats. addBodyFormat
     * is declared eighth but is called last.
     */
    public PivotAutoFormatCompact2(PivotContext parentDatabase) {
        super(parentDatabase, Tone.LIGHT_TONE);
        this.addHeaderTextFormat();
        this.addHeaderFillFormat();
        this.addBoldFormat();
        this.addItalicFormat();
        this.addFirstRowFormat();
        this.addFirstColumnFormat();
        this.addLabelFormat();
        this.addRowStripeFormat();
        this.addColumnStripeFormat();
        this.addDataRowFormat();
        this.addSecondRowFormat();
        this.addSecondRowBorderFormat();
        this.addTotalRowFormat();
        this.addGrandTotalFormat();
        this.addSubtotalFormat();
        this.addLastColumnFormat();
        this.addBodyFormat();
    }

    /**
     * Calls createForAxisLevel with 1 and 15 and uses a plain style bordered only below at EDGE_0.
     * addHeaderFillFormat passes 2 and 15 and uses an italic style bordered left and top.
     */
    private void addHeaderTextFormat() {
        PivotStyle border = this.createPlainStyle();
        AutoFormatBase.setBottomBorder(border, BorderEdge.EDGE_0, CellStyleKey.CODE_4);
        PivotAreaFormat format = PivotAreaFormat.createForAxisLevel(this.getSheet(), (short)1, 15);
        format.setFormat(border);
        this.addFormat(format);
    }

    private void addHeaderFillFormat() {
        PivotStyle border = this.createItalicStyle();
        AutoFormatBase.setLeftBorder(border, BorderEdge.EDGE_0, CellStyleKey.CODE_4);
        AutoFormatBase.setTopBorder(border, BorderEdge.EDGE_0, CellStyleKey.CODE_4);
        PivotAreaFormat format = PivotAreaFormat.createForAxisLevel(this.getSheet(), (short)2, 15);
        format.setFormat(border);
        this.addFormat(format);
    }

    /**
     * Differs from addItalicFormat only in setDataOnly, so a grand-row format is registered for
     * both values of that flag with the same style arguments.
     */
    private void addBoldFormat() {
        PivotStyle border = this.createStyle(ShadeLevel.MEDIUM, LineKind.LINE_51, FillKind.FILL_4, RangeKind.NONE);
        PivotAreaFormat format = PivotAreaFormat.create(this.getSheet(), false, false, false);
        format.setDataOnly(true);
        format.setGrandRow(true);
        format.setFormat(border);
        this.addFormat(format);
    }

    private void addItalicFormat() {
        PivotStyle border = this.createStyle(ShadeLevel.MEDIUM, LineKind.LINE_51, FillKind.FILL_4, RangeKind.NONE);
        PivotAreaFormat format = PivotAreaFormat.create(this.getSheet(), false, false, false);
        format.setDataOnly(false);
        format.setGrandRow(true);
        format.setFormat(border);
        this.addFormat(format);
    }

    /**
     * Grand-column data cells get a MEDIUM SUBTOTAL style with no borders. addFirstColumnFormat
     * adds explicit line and fill kinds and narrows a create(true, ...) area to row 0.
     */
    private void addFirstRowFormat() {
        PivotStyle border = this.createStyle(ShadeLevel.MEDIUM, RangeKind.SUBTOTAL);
        PivotAreaFormat format = PivotAreaFormat.create(this.getSheet(), false, false, false);
        format.setDataOnly(true);
        format.setGrandColumn(true);
        format.setFormat(border);
        this.addFormat(format);
    }

    private void addFirstColumnFormat() {
        PivotStyle border = this.createStyle(ShadeLevel.MEDIUM, LineKind.LINE_51, FillKind.FILL_4, RangeKind.SUBTOTAL);
        PivotAreaFormat format = PivotAreaFormat.create(this.getSheet(), true, false, false);
        format.setDataOnly(true);
        format.setGrandColumn(true);
        format.setFormat(border);
        format.setStartRow(0);
        format.setEndRow(0);
        this.addFormat(format);
    }

    /**
     * Label-only side of the grand column, styled with getHeaderStyle.
     */
    private void addLabelFormat() {
        PivotAreaFormat format = PivotAreaFormat.create(this.getSheet(), false, false, false);
        format.setDataOnly(false);
        format.setLabelOnly(true);
        format.setGrandColumn(true);
        format.setFormat(this.getHeaderStyle());
        this.addFormat(format);
    }

    /**
     * An italic style bordered on all four sides at EDGE_0, applied to the data-only cells of the
     * createSimple area.
     */
    private void addBodyFormat() {
        PivotStyle border = this.createItalicStyle();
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
     * addSecondRowFormat and addSecondRowBorderFormat build identical LIGHT SUBTOTAL styles with
     * an EDGE_1 top border. This one selects cells through createForAxis with 2; the other uses
     * create plus the filter 2, 0, 15, 1.
     */
    private void addSecondRowFormat() {
        PivotStyle border = this.createStyle(ShadeLevel.LIGHT, LineKind.LINE_51, FillKind.FILL_4, RangeKind.SUBTOTAL);
        AutoFormatBase.setTopBorder(border, BorderEdge.EDGE_1, CellStyleKey.CODE_4);
        PivotAreaFormat format = PivotAreaFormat.createForAxis(this.getSheet(), (short)2);
        format.setDataOnly(true);
        format.setFormat(border);
        this.addFormat(format);
    }

    private void addSecondRowBorderFormat() {
        PivotStyle border = this.createStyle(ShadeLevel.LIGHT, LineKind.LINE_51, FillKind.FILL_4, RangeKind.SUBTOTAL);
        AutoFormatBase.setTopBorder(border, BorderEdge.EDGE_1, CellStyleKey.CODE_4);
        PivotAreaFormat format = PivotAreaFormat.create(this.getSheet(), false, false, false);
        format.setDataOnly(true);
        format.setFormat(border);
        format.setFilter(new ItemFilter((short)2, 0, 15, 1));
        this.addFormat(format);
    }

    /**
     * No borders are added. The filter 2, 1, 15, 1 matches addGrandTotalFormat's except for the
     * last value, which is 8190 there, and that method also bounds rows to 0..0.
     */
    private void addTotalRowFormat() {
        PivotStyle border = this.createStyle(ShadeLevel.MEDIUM, LineKind.LINE_51, FillKind.FILL_4, RangeKind.NONE);
        PivotAreaFormat format = PivotAreaFormat.create(this.getSheet(), false, false, false);
        format.setDataOnly(true);
        format.setFormat(border);
        format.setFilter(new ItemFilter((short)2, 1, 15, 1));
        this.addFormat(format);
    }

    private void addGrandTotalFormat() {
        PivotStyle border = this.createStyle(ShadeLevel.MEDIUM, LineKind.LINE_51, FillKind.FILL_4, RangeKind.NONE);
        PivotAreaFormat format = PivotAreaFormat.create(this.getSheet(), true, false, false);
        format.setDataOnly(true);
        format.setFormat(border);
        format.setStartRow(0);
        format.setEndRow(0);
        format.setFilter(new ItemFilter((short)2, 1, 15, 8190));
        this.addFormat(format);
    }

    /**
     * LIGHT SUBTOTAL style with only an EDGE_1 top border, on the data-only cells matching 2, 8,
     * 15, 8191.
     */
    private void addSubtotalFormat() {
        PivotStyle border = this.createStyle(ShadeLevel.LIGHT, RangeKind.SUBTOTAL);
        AutoFormatBase.setTopBorder(border, BorderEdge.EDGE_1, CellStyleKey.CODE_4);
        PivotAreaFormat format = PivotAreaFormat.create(this.getSheet(), false, false, false);
        format.setDataOnly(true);
        format.setFormat(border);
        format.setFilter(new ItemFilter((short)2, 8, 15, 8191));
        this.addFormat(format);
    }

    /**
     * Header style on label-only cells matching 2, 8, 15, 1, which shares its first three values
     * with addSubtotalFormat's filter.
     */
    private void addLastColumnFormat() {
        PivotAreaFormat format = PivotAreaFormat.create(this.getSheet(), false, false, false);
        format.setDataOnly(false);
        format.setLabelOnly(true);
        format.setFormat(this.getHeaderStyle());
        format.setFilter(new ItemFilter((short)2, 8, 15, 1));
        this.addFormat(format);
    }

    /**
     * The three LINE_BASIC and FILL_51 formats share the filter 1, 1, 15, 8190, and each adds one
     * EDGE_0 edge. This one puts a right edge on data cells. addColumnStripeFormat puts a left
     * edge on a column-bounded area, and addDataRowFormat puts a top edge on label-only cells.
     */
    private void addRowStripeFormat() {
        PivotStyle border = this.createStyle(ShadeLevel.MEDIUM, LineKind.LINE_BASIC, FillKind.FILL_51, RangeKind.NONE);
        AutoFormatBase.setRightBorder(border, BorderEdge.EDGE_0, CellStyleKey.CODE_4);
        PivotAreaFormat format = PivotAreaFormat.create(this.getSheet(), false, false, false);
        format.setDataOnly(true);
        format.setLabelOnly(false);
        format.setFormat(border);
        format.setFilter(new ItemFilter((short)1, 1, 15, 8190));
        this.addFormat(format);
    }

    private void addColumnStripeFormat() {
        PivotStyle border = this.createStyle(ShadeLevel.MEDIUM, LineKind.LINE_BASIC, FillKind.FILL_51, RangeKind.NONE);
        AutoFormatBase.setLeftBorder(border, BorderEdge.EDGE_0, CellStyleKey.CODE_4);
        PivotAreaFormat format = PivotAreaFormat.create(this.getSheet(), true, true, false);
        format.setDataOnly(true);
        format.setLabelOnly(false);
        format.setFormat(border);
        // Together with create(true, true, false), these bounds limit this variant to column index
        // 0, which addRowStripeFormat does not do.
        format.setStartColumn(0);
        format.setEndColumn(0);
        format.setFilter(new ItemFilter((short)1, 1, 15, 8190));
        this.addFormat(format);
    }

    private void addDataRowFormat() {
        PivotStyle border = this.createStyle(ShadeLevel.MEDIUM, LineKind.LINE_BASIC, FillKind.FILL_51, RangeKind.NONE);
        AutoFormatBase.setTopBorder(border, BorderEdge.EDGE_0, CellStyleKey.CODE_4);
        PivotAreaFormat format = PivotAreaFormat.create(this.getSheet(), false, false, false);
        format.setDataOnly(false);
        format.setLabelOnly(true);
        format.setFormat(border);
        format.setFilter(new ItemFilter((short)1, 1, 15, 8190));
        this.addFormat(format);
    }
}
