package com.f1j.spreadsheet;

/**
 * The calculation engine's reader of formulas stored in records: it turns the token bytes of a
 * formula back into a formula of the book.
 */
public interface CalcReader
{
	/**
	 * The formula whose tokens are the length bytes at offset; maxLength bytes are there in all,
	 * the tokens followed by the data of array constants. row, col and ixfe give the cell the
	 * formula belongs to.
	 */
	public FormulaHandle parseTokens(byte[] tokens, int offset, int length, int maxLength, SheetImpl sheet, int row, int col, int ixfe);

	/**
	 * Reads the shared formulas a record holds: a count, then each formula's token length, total
	 * length and bytes.
	 */
	public void readFormulas(RecordReader in) throws Exception;
}
