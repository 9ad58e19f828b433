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

	public void resolveAll() throws InvalidFileException;

	public void resolveAllFor(SheetImpl sheet) throws InvalidFileException;
}
