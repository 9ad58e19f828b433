package com.f1j.spreadsheet;

import com.quavivan.util.InvalidFileException;

import java.io.IOException;

/**
 * Reads references to other books and their ranges (the data source records) and ties them to
 * those books once the whole book is read.
 */
public interface ExternRefReader extends CalcReader
{
	/**
	 * The reference the current record holds; defined tells a reference of a defined name.
	 */
	public ExternLink readExternRef(RecordReader in, boolean defined) throws InvalidFileException, IOException;

	/**
	 * Ties every reference read to its book; it is called once the whole book is read.
	 */
	public void resolveAll() throws InvalidFileException;

	/**
	 * As resolveAll, for the references of one sheet.
	 */
	public void resolveAllFor(SheetImpl sheet) throws InvalidFileException;

	/** A SUPBOOK record: the book itself, the add-in functions (firstLevel) or another book and its sheets. */
	public void addSupBook(boolean currBook, boolean firstLevel, String extName, String[] sheetNames);

	/** An EXTERNNAME record of the last SUPBOOK. */
	public void addExternName(String name, boolean builtIn, int refersTo);

	/** Entry index of the count an EXTERNSHEET record holds: a SUPBOOK and its first and last sheets. */
	public void addArea(int count, int index, int supBook, int first, int last);
}
