/*
 * A RangeFormatter over a sheet range: one hook only marks a cell's format state modified, the
 * other also sets its number format to the given FormatSections.
 */
package com.f1j.spreadsheet;

import com.quavivan.util.FormatSections;

class StyleCopyOp
extends RangeFormatter {
    FormatSections sourceStyle;

    StyleCopyOp(SheetImpl sheetImpl, CellRange cellRange, FormatSections formatSections) {
        super(sheetImpl, cellRange);
        this.sourceStyle = formatSections;
    }

    void setFormat(CellFormatState cellFormatState) {
        cellFormatState.modified = true;
    }

    void resetFormat(CellFormatState cellFormatState) {
        cellFormatState.numberFormat = this.sourceStyle;
        cellFormatState.modified = true;
    }
}
