package com.f1j.spreadsheet;

import com.quavivan.util.TextBuffer;

/**
 * The result of evaluating a formula for the model: a value, or a reference to a block of a
 * sheet. The formula engine's operand implements it.
 */
public interface RangeSelection
{
	/** The sheet a reference result points at; null for a plain value. */
	SheetImpl getSheet();

	/** The first row of a reference result. */
	int getRow1();

	/** The first column of a reference result. */
	int getCol1();

	/** The value as a number. */
	double getNumber();

	/** Appends the value as text. */
	void getText(TextBuffer text);

	/** Fills ref with the sheet and block of a reference result; false for a plain value. */
	boolean getSelection(RangeRef ref);
}
