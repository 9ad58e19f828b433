/*
 * Runs a JBook's editing and structure commands, such as copy, cut, paste, fill, move, clear,
 * insert, delete, sort, sheet handling, outlines and hidden columns, then checks cell contents
 * afterwards. Cell coordinates are zero-based row then column, so (2, 0) is A3, and the
 * four-argument forms also name a sheet index. getEntry returns a formula with its leading '=',
 * while getFormula returns it without. Many tests start from bookWithSum, and each test works on
 * its own book. Range commands act either on the current selection or on explicit bounds.
 */
package com.f1j.swing.engine.ss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Editing and structure jobs (21-27) through the component's own commands, as the designer's Edit,
 * Insert and Format menus run them on the selection.
 */
public class JBookEditingTest
{
	@BeforeClass
	public static void headless()
	{
		System.setProperty("java.awt.headless", "true");
	}

	/**
	 * Gives A1 = 1, A2 = 2 and A3 = SUM(A1:A2) = 3, the fixture that most reference checks rely
	 * on.
	 */
	private static JBook bookWithSum() throws Exception
	{
		JBook book = new JBook();
		book.setNumber(0, 0, 1);
		book.setNumber(1, 0, 2);
		book.setFormula(2, 0, "SUM(A1:A2)");
		return book;
	}

	/** A pasted copy moves its references; Paste Special values gives results; a cut moves. */
	@Test
	public void copyPasteSpecialAndCut() throws Exception
	{
		JBook book = bookWithSum();
		// Copying A1:A3 to C1 shifts the formula's references two columns to the right.
		book.setSelection(0, 0, 2, 0);
		book.editCopy();
		book.setSelection(0, 2, 0, 2);
		book.editPaste();
		assertEquals("=SUM(C1:C2)", book.getEntry(2, 2));
		book.setSelection(0, 3, 0, 3);
		// D1 receives the value 3 that the formula gave, not the formula itself.
		book.editPasteSpecial((short) 2);
		assertEquals("3", book.getEntry(2, 3));
		book.setSelection(0, 0, 1, 0);
		// Cutting A1:A2 to A6 leaves A1 empty, and the SUM in A3 now follows the cells to A6:A7.
		book.editCut();
		book.setSelection(5, 0, 5, 0);
		book.editPaste();
		assertEquals("", book.getEntry(0, 0));
		assertEquals("=SUM(A6:A7)", book.getEntry(2, 0));
	}

	/** A block selected after Enter moved into the second of two blocks is the active one: copy takes it. */
	@Test
	public void selectionAfterEnterIntoSecondBlock() throws Exception
	{
		JBook book = bookWithSum();
		book.addNotify();
		book.setSelection("A1:B2,D4:E5");
		// A1:B2 has four cells, so starting at A1 three Enters visit the other three and the
		// fourth moves into D4, which is row 3.
		for (int i = 0; i < 4; i++)
			book.getAdapter().keyPressed(new KeyEvent(book, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, KeyEvent.CHAR_UNDEFINED));
		assertEquals(3, book.getActiveRow());
		book.setSelection("A3");
		book.editCopy();
		book.setSelection("C3");
		book.editPaste();
		assertEquals("=SUM(C1:C2)", book.getEntry(2, 2));
	}

	/** Fill down copies the first row of the selection; a fill list can be added and read. */
	@Test
	public void fillDownAndFillLists() throws Exception
	{
		JBook book = new JBook();
		book.setNumber(0, 0, 5);
		book.setFormula(0, 1, "A1*2");
		// The selection is A1:B4, and copy down fills rows 2 to 4 from row 1; B4 becomes A4*2 =
		// 5*2 = 10.
		book.setSelection(0, 0, 3, 1);
		book.editCopyDown();
		assertEquals("=A4*2", book.getEntry(3, 1));
		assertEquals(10, book.getNumber(3, 1), 0);
		int count = book.getAutoFillItemsCount();
		// Using the current count as the index appends a new list, and deleting it brings the
		// count back.
		book.setAutoFillItems(count, "red,green,blue");
		assertEquals("red,green,blue", book.getAutoFillItems(count));
		book.deleteAutoFillItems(count);
		assertEquals(count, book.getAutoFillItemsCount());
	}

	/** Moving a block takes the formulas that refer to it along. */
	@Test
	public void moveRangeKeepsReferences() throws Exception
	{
		JBook book = bookWithSum();
		// A1:A2 moves 0 rows and 3 columns to D1:D2, and the SUM in A3 follows it.
		book.moveRange(0, 0, 1, 0, 0, 3);
		assertEquals(0, book.getType(0, 0));
		assertEquals(2, book.getNumber(1, 3), 0);
		assertEquals("=SUM(D1:D2)", book.getEntry(2, 0));
	}

	/** A moved formula refers to the moved cells at their new place and to the others as before. */
	@Test
	public void movedFormulaFollowsItsBlock() throws Exception
	{
		JBook book = bookWithSum();
		book.setNumber(0, 5, 100);
		book.setFormula(3, 0, "F1*2");
		// A1:A4 moves one row and one column to B2:B5. The SUM from A3 lands in B4 and refers to
		// the moved B2:B3, while F1 was not moved and stays F1.
		book.moveRange(0, 0, 3, 0, 1, 1);
		assertEquals("=SUM(B2:B3)", book.getEntry(3, 1));
		assertEquals(3, book.getNumber(3, 1), 0);
		assertEquals("=F1*2", book.getEntry(4, 1));
	}

	/** Clear All on the selection empties its cells only. */
	@Test
	public void clearSelection() throws Exception
	{
		JBook book = bookWithSum();
		book.setSelection(0, 0, 0, 0);
		// Only A1 is cleared; the SUM in A3 still gives 2 because A2 is unchanged.
		book.editClear((short) 3);
		assertEquals("", book.getEntry(0, 0));
		assertEquals(2, book.getNumber(2, 0), 0);
	}

	/** An inserted row pushes cells, formats and references down; deleting it pulls them back. */
	@Test
	public void insertAndDeleteRows() throws Exception
	{
		JBook book = bookWithSum();
		book.setFormula(0, 2, "A2");
		// This makes row 2 (index 1) 600 high; the row inserted above it pushes that height to
		// index 2.
		book.setRowHeight(1, 1, 600, false, false);
		book.setSelection(1, 0, 1, 0);
		// After the insert, the SUM moves to A4 and spans A1:A3, and C1's A2 becomes A3; the
		// delete reverses both.
		book.editInsert((short) 3);
		assertEquals(0, book.getType(1, 0));
		assertEquals("=SUM(A1:A3)", book.getEntry(3, 0));
		assertEquals("=A3", book.getEntry(0, 2));
		assertEquals(600, book.getRowHeight(2));
		book.editDelete((short) 3);
		assertEquals("=SUM(A1:A2)", book.getEntry(2, 0));
		assertEquals("=A2", book.getEntry(0, 2));
	}

	/** Inserted sheets get unused names; a renamed sheet is still referred to after a delete. */
	@Test
	public void insertRenameDeleteSheets() throws Exception
	{
		JBook book = new JBook();
		// Two sheets are inserted at index 0 and take the next unused names; Sheet1 moves to index
		// 2.
		book.insertSheets(0, 2);
		assertEquals("Sheet2", book.getSheetName(0));
		assertEquals("Sheet3", book.getSheetName(1));
		assertEquals("Sheet1", book.getSheetName(2));
		book.setSheetName(0, "Data");
		book.setNumber(0, 0, 0, 9);
		book.setEntry(0, 0, 2, "=Data!A1");
		// Deleting the one sheet at index 1 leaves Data and Sheet1, and Sheet1's formula still
		// finds Data!A1 = 9.
		book.deleteSheets(1, 1);
		assertEquals(2, book.getNumSheets());
		assertEquals(9, book.getNumber(0, 0, 1), 0);
	}

	/** A reference keeps its sheet when sheets are inserted or deleted before it. */
	@Test
	public void referenceFollowsItsSheetPastInsertAndDelete() throws Exception
	{
		JBook book = new JBook();
		book.setNumSheets(3);
		book.setNumber(0, 0, 1, 5);
		book.setNumber(0, 0, 2, 6);
		book.setFormula(0, 0, "Sheet2!A1*10+Sheet3!A1");
		String entry = book.getEntry(0, 0);
		// The entry text stays the same while the sheets shift under it: 5*10 + 6 = 56.
		book.insertSheets(1, 1);
		assertEquals(entry, book.getEntry(0, 0));
		book.deleteSheets(1, 1);
		assertEquals(entry, book.getEntry(0, 0));
		assertEquals(56, book.getNumber(0, 0), 0);
	}

	/** A reference to a deleted sheet gives #REF! (error 4), not the formula sheet's own cell. */
	@Test
	public void referenceToDeletedSheetIsRefError() throws Exception
	{
		JBook book = new JBook();
		book.setNumSheets(2);
		book.setNumber(0, 0, 1, 7);
		book.setNumber(4, 0, 1000);
		// A5 on the formula's own sheet holds 1000, so a result of 1000 or more would show the
		// deleted-sheet reference falling back to the wrong sheet.
		book.setFormula(0, 0, "Sheet2!A5+SUM(Sheet2!A1:A2)");
		book.deleteSheets(1, 1);
		book.recalc();
		assertEquals(-4, book.getType(0, 0));
		assertEquals(4, book.getNumber(0, 0), 0);
	}

	/** After the selected sheets are deleted the next one is shown and alone selected: a clear empties it only. */
	@Test
	public void clearAfterDeletingActiveSheets() throws Exception
	{
		JBook book = new JBook();
		book.setNumSheets(4);
		book.setNumber(0, 0, 2, 7);
		book.setNumber(0, 0, 3, 8);
		// Sheets 0 and 1 are both selected; deleting two sheets from index 0 shifts old sheet 2
		// (7) to index 0 and old sheet 3 (8) to index 1.
		book.setSheetSelected(1, true);
		book.deleteSheets(0, 2);
		assertEquals("7", book.getEntry(0, 0));
		book.setSelection(0, 0, 0, 0);
		book.editClear((short) 3);
		assertEquals("", book.getEntry(0, 0, 0));
		assertEquals("8", book.getEntry(0, 0, 1));
	}

	/** Collapsing an outline group hides its detail rows, expanding shows them again. */
	@Test
	public void collapseAndExpandOutlineGroup() throws Exception
	{
		JBook book = new JBook();
		// Rows 2 to 4 (indexes 1 to 3) get outline level 1; collapsing at index 4, the row below
		// the group, hides the detail rows but not that row itself.
		book.setRowOutlineLevel(1, 3, 1, false);
		book.getBook().getSheet(0).setRowOutlineCollapsed(4, true);
		assertTrue(book.isRowHidden(2));
		assertFalse(book.isRowHidden(4));
		book.getBook().getSheet(0).setRowOutlineCollapsed(4, false);
		assertFalse(book.isRowHidden(2));
	}

	/** A hidden column keeps its width for when it is shown again. */
	@Test
	public void hideAndShowColumnKeepsWidth() throws Exception
	{
		JBook book = new JBook();
		// While the column is hidden its width reads as 0, and showing it again brings back 3000.
		book.setColWidth(1, 1, 3000, false);
		book.setColHidden(1, 1, true);
		assertTrue(book.isColHidden(1));
		assertEquals(0, book.getColWidth(1));
		book.setColHidden(1, 1, false);
		assertFalse(book.isColHidden(1));
		assertEquals(3000, book.getColWidth(1));
	}

	/** Paste Special with transpose puts a copied row down a column. */
	@Test
	public void pasteTransposed() throws Exception
	{
		JBook book = new JBook();
		for (int c = 0; c < 3; c++)
			book.setNumber(0, c, c + 1);
		book.setSelection(0, 0, 0, 2);
		book.editCopy();
		book.setSelection(2, 0, 2, 0);
		// The row 1, 2, 3 is pasted down from A3, so A4 holds 2 and A5 holds 3.
		book.editPaste(true);
		assertEquals(2, book.getNumber(3, 0), 0);
		assertEquals(3, book.getNumber(4, 0), 0);
	}

	/** Deleting one cell of a row range with shift up leaves the range as it is. */
	@Test
	public void deleteCellShiftUpKeepsCrossingRange() throws Exception
	{
		JBook book = new JBook();
		book.setFormula(3, 0, "SUM(A1:C1)");
		// Only A1 is deleted; the formula in A4 moves up to A3 because it is in the same column,
		// but its range crosses the deleted cell and is not changed.
		book.deleteRange(0, 0, 0, 0, (short) 2);
		assertEquals("=SUM(A1:C1)", book.getEntry(2, 0));
	}

	/** Rows below deleted rows move up with their heights. */
	@Test
	public void deleteRowsMovesRowHeightsUp() throws Exception
	{
		JBook book = new JBook();
		book.setRowHeight(5, 5, 700, false, false);
		// Deleting rows 3 and 4 (indexes 2 and 3) moves the 700-high row from index 5 to index 3;
		// the row that now fills index 5 has the same default height as row 0.
		book.deleteRange(2, 0, 3, 0, (short) 3);
		assertEquals(700, book.getRowHeight(3));
		assertEquals(book.getRowHeight(0), book.getRowHeight(5));
	}

	/** The sheet inserted before the active one is the active sheet, so a delete then removes it. */
	@Test
	public void insertedSheetIsActive() throws Exception
	{
		JBook book = new JBook();
		book.setNumSheets(2);
		book.setSheet(1);
		// The new sheet is inserted at the active index 1 and becomes active, so the delete that
		// follows removes it and Sheet2 is back at index 1.
		book.editInsertSheets();
		assertEquals(1, book.getSheet());
		book.editDeleteSheets();
		assertEquals("Sheet2", book.getSheetName(1));
		assertEquals(1, book.getSheet());
	}

	/** A formula left with #REF! by a deleted column moves down with an inserted row and keeps its error. */
	@Test
	public void insertRowMovesRefErrorFormula() throws Exception
	{
		JBook book = new JBook();
		book.setFormula(0, 0, "B1*2");
		book.setNumber(0, 2, 7);
		// Deleting column B leaves A1 with #REF! and moves C1's 7 to B1; the row insert then moves
		// both down one row.
		book.deleteRange(0, 1, 0, 1, (short) 4);
		book.insertRange(0, 0, 0, 0, (short) 3);
		assertEquals(-4, book.getType(1, 0));
		assertEquals(7, book.getNumber(1, 1), 0);
	}

	/** An array formula below inserted rows moves as one block and keeps its references. */
	@Test
	public void insertRowsMovesArrayFormula() throws Exception
	{
		JBook book = new JBook();
		book.setNumber(0, 0, 1);
		book.setNumber(1, 0, 2);
		// The array occupies B4:B5 and gives 10 and 20.
		book.getBook().getSheet(0).setArrayFormula(3, 1, 4, 1, "A1:A2*10");
		// The inserted row moves the array to B6:B7; its second cell, at row index 5, gives 2*10 =
		// 20.
		book.insertRange(2, 0, 2, 0, (short) 3);
		assertEquals("A1:A2*10", book.getFormula(5, 1));
		assertEquals(20, book.getNumber(5, 1), 0);
		assertTrue(book.getBook().getSheet(0).isArrayFormula(5, 1));
	}

	/** A cut and pasted array formula stays one array formula with its references, and its old cells are free. */
	@Test
	public void cutPasteMovesArrayFormula() throws Exception
	{
		JBook book = new JBook();
		book.setNumber(0, 0, 1);
		book.setNumber(1, 0, 2);
		book.getBook().getSheet(0).setArrayFormula(3, 1, 4, 1, "A1:A2*10");
		book.setSelection(3, 1, 4, 1);
		// Pasting at D4 puts the array in D4:D5; B5 then accepts the plain number 5 because its
		// old cells are freed.
		book.editCut();
		book.setSelection(3, 3, 3, 3);
		book.editPaste();
		assertEquals("A1:A2*10", book.getFormula(4, 3));
		assertTrue(book.getBook().getSheet(0).isArrayFormula(4, 3));
		book.setNumber(4, 1, 5);
		assertEquals(5, book.getNumber(4, 1), 0);
	}

	/** The cells of a cleared array formula take new entries. */
	@Test
	public void clearedArrayFormulaCellsTakeEntries() throws Exception
	{
		JBook book = new JBook();
		book.getBook().getSheet(0).setArrayFormula(0, 0, 1, 0, "{1;2}");
		// After the clear, A2 is a plain cell again and accepts a number.
		book.clearRange(0, 0, 1, 0, (short) 3);
		book.setNumber(1, 0, 7);
		assertEquals(7, book.getNumber(1, 0), 0);
	}

	/** A sorted formula whose relative reference leaves the sheet gives #REF!, and the sort completes. */
	@Test
	public void sortedFormulaOffSheetGivesRefError() throws Exception
	{
		JBook book = new JBook();
		book.setNumber(0, 0, 2);
		book.setNumber(1, 0, 1);
		book.setFormula(1, 1, "A1*10");
		// Afterwards row 0 holds the old second row (the 1 and the formula). The formula's
		// one-row-up reference then points above the sheet, while A2 gets 2.
		book.sort(0, 0, 1, 1, true, new int[] { 1 });
		assertEquals(-4, book.getType(0, 1));
		assertEquals(2, book.getNumber(1, 0), 0);
	}

	/** A pasted formula keeps its relative offsets; one that leaves the sheet gives #REF! and is pasted. */
	@Test
	public void pastedFormulaOffSheetGivesRefError() throws Exception
	{
		JBook book = new JBook();
		book.setNumber(1, 0, 2);
		book.setFormula(1, 1, "A1*10");
		book.setSelection(1, 1, 1, 1);
		book.editCopy();
		book.setSelection(0, 1, 0, 1);
		// Pasting B2's formula into B1 would refer one row above the sheet, which gives #REF!;
		// pasting it into B3 gives A2*10 = 20.
		book.editPaste();
		book.setSelection(2, 1, 2, 1);
		book.editPaste();
		assertEquals(-4, book.getType(0, 1));
		assertEquals("A2*10", book.getFormula(2, 1));
		assertEquals(20, book.getNumber(2, 1), 0);
	}

	/** Ctrl+click on a cell adds it to the selection as one more range. */
	@Test
	public void ctrlClickAddsRange() throws Exception
	{
		JBook book = new JBook();
		book.setSize(800, 600);
		book.getSSView().setBounds(0, 0, 800, 600);
		book.setSelection(1, 1, 1, 1);
		com.quavivan.paint.Rect r = new com.quavivan.paint.Rect();
		// r is set to the pixel rectangle of cell D5 (row index 4, column index 3), and the click
		// lands 5 pixels inside it.
		book.getSSView().getGeometry(0, 63).offsetRangeToRect(4, (short) 0, 3, (short) 0, 4, (short) 0, 3, (short) 0, r);
		for (int id : new int[] { java.awt.event.MouseEvent.MOUSE_MOVED, java.awt.event.MouseEvent.MOUSE_PRESSED, java.awt.event.MouseEvent.MOUSE_RELEASED })
			book.dispatchEvent(new java.awt.event.MouseEvent(book, id, 0, java.awt.event.InputEvent.CTRL_DOWN_MASK, r.left + 5, r.top + 5, 1, false, java.awt.event.MouseEvent.BUTTON1));
		assertEquals("B2,D5", book.getSelection());
	}

	/** Deleting the active sheet shows the next visible sheet, not a hidden one. */
	@Test
	public void deleteSheetSkipsHiddenSheet() throws Exception
	{
		JBook book = new JBook();
		book.setNumSheets(3);
		// Sheet2 is hidden, so deleting the active Sheet1 has to pass over it.
		book.getBook().getSheet(1).setHiddenState((short) 1);
		book.setSheet(0);
		book.editDeleteSheets();
		assertEquals("Sheet3", book.getSheetName(book.getSheet()));
	}

	/** A delete that reaches past the last sheet is refused and leaves the sheets as they were. */
	@Test
	public void deleteSheetsPastTheLastIsRefused() throws Exception
	{
		JBook book = new JBook();
		book.setNumSheets(3);
		book.setNumber(0, 0, 2, 5);
		try
		{
			// With three sheets, deleting two from index 2 would reach index 3, which does not
			// exist.
			book.deleteSheets(2, 2);
			org.junit.Assert.fail();
		}
		catch (com.quavivan.util.F1Exception e)
		{
		}
		// After the refusal, both the sheet count and the cell data are unchanged.
		assertEquals(3, book.getNumSheets());
		assertEquals(5, book.getNumber(0, 0, 2), 0);
	}

	/** Cells cut to another sheet take the formulas that refer to them along (written as 3-D references). */
	@Test
	public void cutToOtherSheetRepointsReferences() throws Exception
	{
		JBook book = new JBook();
		book.setNumSheets(2);
		book.setNumber(0, 0, 7);
		book.setFormula(1, 1, "A1*2");
		book.setSelection(0, 0, 0, 0);
		// A1 (7) is cut from Sheet1 to F6 on Sheet2, and B2's formula on Sheet1 follows it: 7*2 =
		// 14.
		book.editCut();
		book.setSheet(1);
		book.setSelection(5, 5, 5, 5);
		book.editPaste();
		book.setSheet(0);
		assertEquals("Sheet2!F6*2", book.getFormula(1, 1));
		assertEquals(14, book.getNumber(1, 1), 0);
	}
}
