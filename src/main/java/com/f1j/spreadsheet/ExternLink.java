package com.f1j.spreadsheet;

/**
 * A reference to another book, sheet or name as read from a file record; the formula engine reads
 * it (ExternRefReader) and writes it back (CalcWriter.writeCell).
 */
public interface ExternLink extends Refreshable
{
	/** The sheet of the book being read that a reference to cells names; null for a name or another book. */
	String getSheetName();

	/** The cells a reference to cells stands for. */
	CellRange getArea();
}
