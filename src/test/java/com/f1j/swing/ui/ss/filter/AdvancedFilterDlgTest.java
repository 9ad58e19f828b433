/*
 * Drives AdvancedFilterDlg.filter over a small fruit and quantity list with a two-line criteria
 * block. The shared list builder feeds both tests. With no extract range the filter hides rows in
 * place until showAllData restores them. With an extract range the matching records are copied
 * there instead, optionally without duplicates, and a range too small to hold them raises
 * DataConflictException.
 */
package com.f1j.swing.ui.ss.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.f1j.spreadsheet.DataConflictException;
import com.f1j.swing.engine.ss.JBook;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Advanced filter: what the dialog applies on OK, through the sheet range's
 * advancedFilter and the engine's extract.
 */
public class AdvancedFilterDlgTest
{
	@BeforeClass
	public static void headless()
	{
		System.setProperty("java.awt.headless", "true");
	}

	/**
	 * The list sits in A1:B5. Its rows are apple 5, pear 7, apple 5 and plum 1, and qty[0] is
	 * never written because row 0 is the header.
	 */
	private static JBook list() throws Exception
	{
		JBook book = new JBook();
		String[] fruit = { "fruit", "apple", "pear", "apple", "plum" };
		double[] qty = { 0, 5, 7, 5, 1 };
		for (int r = 0; r < fruit.length; r++)
		{
			book.setText(r, 0, fruit[r]);
			if (r > 0)
				book.setNumber(r, 1, qty[r]);
		}
		// The loop skips column B in row 0, so this header is written separately.
		book.setText(0, 1, "qty");
		// Criteria in D1:E3: fruit = apple, or qty > 6.
		book.setText(0, 3, "fruit");
		book.setText(0, 4, "qty");
		book.setText(1, 3, "apple");
		book.setText(2, 4, ">6");
		return book;
	}

	/** In place the rows that fail every criteria line are hidden; Show All brings them back. */
	@Test
	public void filterInPlaceAndShowAll() throws Exception
	{
		JBook book = list();
		// With a null extract range the filter works in place. Apple rows match the first criteria
		// line and pear (7 > 6) matches the second, so only plum (1) fails both and row 4 is
		// hidden.
		AdvancedFilterDlg.filter(book.formulaToRangeRef("A1:B5"), book.formulaToRangeRef("D1:E3"), null, false);
		assertFalse(book.isRowHidden(1));
		assertFalse(book.isRowHidden(2));
		assertFalse(book.isRowHidden(3));
		assertTrue(book.isRowHidden(4));
		assertTrue(book.isFiltering());
		book.showAllData();
		assertFalse(book.isRowHidden(4));
	}

	/** Copied with unique records only, a repeated row goes once; a too small extract range fails. */
	@Test
	public void copyUniqueRowsToExtractRange() throws Exception
	{
		JBook book = list();
		// Passing true keeps unique records, so G1 receives the header, apple 5 and pear 7. The
		// second apple 5 is skipped and plum fails, leaving row 3 of G empty, while the source
		// rows stay visible.
		AdvancedFilterDlg.filter(book.formulaToRangeRef("A1:B5"), book.formulaToRangeRef("D1:E3"),
				book.formulaToRangeRef("G1"), true);
		assertEquals("fruit", book.getText(0, 6));
		assertEquals("apple", book.getText(1, 6));
		assertEquals(5, book.getNumber(1, 7), 0);
		assertEquals("pear", book.getText(2, 6));
		assertEquals("", book.getText(3, 6));
		assertFalse(book.isRowHidden(4));
		try
		{
			// Without unique records the result is the header plus three rows, but J1:K2 has only
			// two rows, so a DataConflictException is expected.
			AdvancedFilterDlg.filter(book.formulaToRangeRef("A1:B5"), book.formulaToRangeRef("D1:E3"),
					book.formulaToRangeRef("J1:K2"), false);
			throw new AssertionError("the result does not fit the extract range");
		}
		catch (DataConflictException e)
		{
		}
	}
}
