/*
 * Checks core JBook behaviour: formulas and recalculation, the selection seen as a Range, and undo
 * steps that record and restore cell values and the selection. It also checks that transactions
 * restore defined names and that date and percent entries read back in their own form. Each test
 * creates its own JBook, with no frame.
 */
package com.f1j.swing.engine.ss;

import static org.junit.Assert.assertEquals;

import com.f1j.spreadsheet.Range;
import com.f1j.spreadsheet.SheetViewBase;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Recalculation through the component the program starts with: a JBook built without a frame
 * computes a SUM formula, and with automatic recalculation off follows a change only after recalc;
 * the selection as a Range, and the undo step the designer's commands record with a copy of it.
 */
public class JBookTest
{
	/**
	 * Runs before any test so the component can be built without a display.
	 */
	@BeforeClass
	public static void headless()
	{
		System.setProperty("java.awt.headless", "true");
	}

	@Test
	public void sumFollowsInputsAfterRecalc() throws Exception
	{
		JBook book = new JBook();
		book.setNumber(0, 0, 1.5);
		book.setNumber(1, 0, 2.5);
		book.setFormula(2, 0, "SUM(A1:A2)");
		// 1.5 + 2.5 = 4. The tolerance of 1e-9 allows for floating point rounding.
		assertEquals(4.0, book.getNumber(2, 0), 1e-9);

		// With automatic recalculation off, the sum keeps 4 until recalc; after recalc it is 10 +
		// 2.5 = 12.5.
		book.setAutoRecalc(false);
		book.setNumber(0, 0, 10);
		book.recalc();
		assertEquals(12.5, book.getNumber(2, 0), 1e-9);
	}

	@Test
	public void selectedRangeIsTheSelection() throws Exception
	{
		JBook book = new JBook();
		book.setNumber(0, 0, 5);
		// Selects rows 1 to 2 and columns 1 to 3 as a single area, so the Range has one area
		// starting at row 1 and ending at column 3.
		book.setSelection(1, 1, 2, 3);
		Range range = book.getSelectedRange();
		assertEquals(1, range.getAreaCount());
		assertEquals(1, range.getRow1());
		assertEquals(3, range.getCol2());
	}

	@Test
	public void undoStepCopiesARefreshedSelection() throws Exception
	{
		JBook book = new JBook();
		book.setNumber(1, 1, 5);
		book.setSelection(1, 1, 2, 2);
		// the pivot view of the selection refreshes its inner views (as PivotState does)
		book.getPivotRangeModel().getSelectedRange();
		// Creating the text view records an undo step that holds the state at this point,
		// including B2 = 5.
		SheetViewBase undo = SheetViewBase.createTextView(book.getSSView(), "");
		// This change happens after the undo step was recorded, so undo must bring back 5.
		book.setNumber(1, 1, 7);
		undo.undo();
		assertEquals(5.0, book.getNumber(1, 1), 0);
	}

	@Test
	public void undoStepBringsTheSelectionBack() throws Exception
	{
		JBook book = new JBook();
		book.setSelection(1, 1, 1, 1);
		// The undo step records the selection B2 (row 1, column 1, counted from 0).
		SheetViewBase undo = SheetViewBase.createTextView(book.getSSView(), "");
		book.setSelection(3, 3, 4, 4);
		undo.undo();
		// Undo restores B2, and redo moves forward again to D4:E5, the rows 3 to 4 and columns 3
		// to 4 selected after the step.
		assertEquals("B2", book.getSelection());
		undo.redo();
		assertEquals("D4:E5", book.getSelection());
	}

	/** After a rollback the formulas use the book's own names again, with the values they had. */
	@Test
	public void rollbackBringsBackTheNamesFormulasUse() throws Exception
	{
		JBook book = new JBook();
		book.setDefinedName("rate", "2");
		// The formula reads the defined name, so with rate = 2 it gives 2*10 = 20.
		book.setFormula(0, 0, "rate*10");
		book.transactStart();
		book.setDefinedName("rate", "3");
		book.transactRollback();
		book.recalc();
		// After the rollback, rate is 2 again, so 20 comes back.
		assertEquals(20, book.getNumber(0, 0), 0);
		// A later change of the name must still reach the formula (4*10 = 40). The rollback has to
		// leave the formula bound to the book's own name, not to a stale copy.
		book.setDefinedName("rate", "4");
		book.recalc();
		assertEquals(40, book.getNumber(0, 0), 0);
	}

	/** The entry of a date or percent cell is written in its own form, and typing it back keeps the value. */
	@Test
	public void entryOfDateAndPercentKeepsTheirForm() throws Exception
	{
		JBook book = new JBook();
		book.setEntry(0, 0, "1/2/1924 6:00:00 PM");
		book.setEntry(1, 0, "12.5%");
		assertEquals("1/2/1924 6:00:00 PM", book.getEntry(0, 0));
		assertEquals("12.5%", book.getEntry(1, 0));
		// Typing the entry back must give exactly the number the original entry produced, so the
		// date form loses nothing.
		book.setEntry(0, 0, book.getEntry(0, 0));
		assertEquals(8768.75, book.getNumber(0, 0), 0);
	}

	/** A date cell holding a time of day or a number no date shows keeps its value when its entry is typed back. */
	@Test
	public void entryOfDateCellOutsideTheDatesKeepsValue() throws Exception
	{
		JBook book = new JBook();
		book.setEntry(0, 0, "1/2/2024");
		// The cell keeps the date format from the entry, but -1 is no date, so its entry is
		// written as a plain number.
		book.setNumber(0, 0, -1);
		assertEquals("-1", book.getEntry(0, 0));
		book.setNumber(0, 0, 0.5);
		// 0.5 is a time of day without a date. Typing its entry back must keep 0.5 exactly.
		book.setEntry(0, 0, book.getEntry(0, 0));
		assertEquals(0.5, book.getNumber(0, 0), 0);
	}
}
