package com.f1j.spreadsheet;

import com.quavivan.paint.FontFormatImpl;
import com.quavivan.paint.PaletteProvider;

/**
 * The font part of a cell format: the paint font format and the outline and shadow a cell font
 * may have.
 */
public class DefaultCellFormat extends FontFormatImpl implements CellFormatSpec
{
    boolean outline;
    boolean shadow;

    public DefaultCellFormat(PaletteProvider context)
    {
        super(context);
    }
}
