package com.f1j.swing.ui.ss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.f1j.swing.engine.ss.JBook;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Rules under the editing jobs: the designer's hide command, column and cell shifts, the sheets
 * an edit reaches, and empty fill lists.
 */
public class SheetStructureRulesTest
{
	@BeforeClass
	public static void headless()
	{
		System.setProperty("java.awt.headless", "true");
	}

	/** Format > Row > Hide hides exactly the selected rows, and Unhide shows them again. */
	@Test
	public void hideCommandCoversTheSelectedRows() throws Exception
	{
		JBook book = new JBook();
		// Rows 4 and 5; rows 3 and 6 are checked below as the edges.
		book.setSelection(4, 0, 5, 3);
		SelectionState state = new SelectionState(book);
		state.setHidden(true, true);
		assertFalse(book.isRowHidden(3));
		assertTrue(book.isRowHidden(4));
		assertTrue(book.isRowHidden(5));
		assertFalse(book.isRowHidden(6));
		// The same call with false shows the rows again.
		state.setHidden(true, false);
		assertFalse(book.isRowHidden(5));
	}

	/** An inserted column pushes cells and widths right; deleted cells shifted up leave other columns. */
	@Test
	public void insertColumnAndDeleteCellsUp() throws Exception
	{
		JBook book = new JBook();
		book.setNumber(0, 1, 1);
		book.setNumber(1, 1, 2);
		book.setFormula(0, 0, "B2*10");
		book.setColWidth(1, 1, 3000, false);
		book.setSelection(0, 1, 0, 1);
		// After the insert at B1, B's cells and width move to C, and the formula follows its cell
		// from B2 to C2.
		book.editInsert((short) 4);
		assertEquals(0, book.getType(0, 1));
		assertEquals(3000, book.getColWidth(2));
		assertEquals("=C2*10", book.getEntry(0, 0));
		// D1 shows that the other columns are unaffected.
		book.setNumber(0, 3, 7);
		book.setSelection(0, 2, 0, 2);
		// Deleting C1 shifts C2's 2 up into C1, leaves C2 empty and keeps D1.
		book.editDelete((short) 2);
		assertEquals(2, book.getNumber(0, 2), 0);
		assertEquals(0, book.getType(1, 2));
		assertEquals(7, book.getNumber(0, 3), 0);
	}

	/** Going to another sheet leaves the one before unselected: an edit there no longer reaches it. */
	@Test
	public void editAfterGoingToAnotherSheetStaysThere() throws Exception
	{
		JBook book = new JBook();
		book.setNumSheets(2);
		book.setNumber(0, 0, 0, 5);
		book.setNumber(0, 0, 1, 6);
		book.setSheet(1);
		// Going to the second sheet leaves it as the only one selected.
		assertEquals(1, book.getSelectedSheetCount());
		book.setSelection(0, 0, 0, 0);
		book.editClear((short) 3);
		// The clear reached only the sheet gone to.
		assertEquals("", book.getEntry(0, 0, 1));
		assertEquals("5", book.getEntry(0, 0, 0));
	}

	/** A fill list may be empty (as the built-in lists are when their texts are blank). */
	@Test
	public void emptyFillListReadsAsEmptyText() throws Exception
	{
		JBook book = new JBook();
		int count = book.getAutoFillItemsCount();
		// Empty text at the next index reads back empty.
		book.setAutoFillItems(count, "");
		assertEquals("", book.getAutoFillItems(count));
	}
}
