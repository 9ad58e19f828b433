package com.f1j.spreadsheet;

/**
 * A reference to another book, sheet or name as read from a file record; the formula engine reads
 * it (ExternRefReader) and writes it back (CalcWriter.writeCell).
 */
public interface ExternLink extends Refreshable
{
}
