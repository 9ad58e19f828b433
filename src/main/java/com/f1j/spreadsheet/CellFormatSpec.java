package com.f1j.spreadsheet;

/**
 * The font part of a cell format.
 */
public interface CellFormatSpec extends com.quavivan.paint.FontFormat
{
}
