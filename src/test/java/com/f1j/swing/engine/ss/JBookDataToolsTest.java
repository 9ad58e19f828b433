/*
 * Runs the book's data commands through JBook and the View it wraps. The commands covered are undo
 * and redo from a ViewUndoEdit snapshot, find and replace across cells and sheets, a two-key sort,
 * auto and advanced filters, row outline levels and collapsing, hyperlinks, and validation rules
 * with their failure listener. Each test builds a fresh book, fills a few cells, calls the command
 * and checks the outcome through the book's getters.
 */
package com.f1j.swing.engine.ss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.f1j.spreadsheet.CellFormat;
import com.f1j.spreadsheet.FindReplaceInfo;
import com.f1j.spreadsheet.Hyperlink;
import com.f1j.spreadsheet.MultiSelection;
import com.f1j.spreadsheet.SheetImpl;
import com.f1j.spreadsheet.ValidationException;
import com.f1j.spreadsheet.ViewUndoEdit;
import com.f1j.ss.filter.AutoFilter;
import com.f1j.swing.tools.UndoHistory;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Undo, find and replace, sort, filter, outline, hyperlink and validation jobs (28-34) through the
 * component and the view the designer's command handler works on.
 */
public class JBookDataToolsTest
{
	@BeforeClass
	public static void headless()
	{
		System.setProperty("java.awt.headless", "true");
	}

	/** The designer's undo step puts the book back as it was, redo brings the change again. */
	@Test
	public void undoAndRedoABookChange() throws Exception
	{
		JBook book = new JBook();
		book.setNumber(0, 0, 1);
		book.setFormula(1, 0, "A1*3");
		UndoHistory history = new UndoHistory();
		// The edit is recorded before the changes below. Undo returns to this state, the added
		// sheet included, and redo replays everything made after it.
		history.addEdit(ViewUndoEdit.forSelection(book.getSSView(), "edit"));
		book.setNumber(0, 0, 2);
		book.setNumber(1, 0, 0);
		book.insertSheets(1, 1);
		history.undo();
		assertEquals(1, book.getNumber(0, 0), 0);
		assertEquals("=A1*3", book.getEntry(1, 0));
		assertEquals(1, book.getNumSheets());
		// After undo the formula in A2 is live again: an A1 of 4 gives 12.
		book.setNumber(0, 0, 4);
		assertEquals(12, book.getNumber(1, 0), 0);
		history.redo();
		assertEquals(2, book.getNumber(0, 0), 0);
		assertEquals(2, book.getNumSheets());
	}

	/** Find goes row by row to each match; replace changes every occurrence in the cell. */
	@Test
	public void findAndReplace() throws Exception
	{
		JBook book = new JBook();
		book.setText(0, 0, "apple");
		book.setText(3, 2, "pineapple");
		book.setText(5, 1, "Apple pie");
		// With flag 0 the match ignores case, which is why replace later also changes "Apple pie".
		// With flag 1 the search for "Apple" skips rows 0 and 3 and finds row 5.
		FindReplaceInfo found = book.findFirst("apple", 0);
		assertEquals(0, found.getRow());
		found = book.findNext("apple", 0, found);
		assertEquals(3, found.getRow());
		assertEquals(2, found.getCol());
		assertEquals(5, book.findFirst("Apple", 1).getRow());
		found = book.findFirst("apple", 0);
		// The empty loop body relies on replace moving found on to the next match and returning
		// false once none is left.
		while (found != null && book.replace("apple", "plum", 0, found))
			;
		assertEquals("plum", book.getText(0, 0));
		assertEquals("pineplum", book.getText(3, 2));
		assertEquals("plum pie", book.getText(5, 1));
		book.setSelection("B2:C3");
		assertEquals("B2:C3", book.getSelection());
		book.insertSheets(1, 1);
		book.setEntry(4, 4, 1, "pear");
		// This form of findFirst bounds the search by a cell block and a span of sheets, and that
		// span reaches the added sheet holding "pear".
		found = book.findFirst(0, 0, 9, 9, 0, 1, "pear", 0);
		assertEquals(1, found.getSheet());
		assertEquals(4, found.getRow());
	}

	/** Sort by a second key where the first ties, descending. */
	@Test
	public void sortByTwoKeys() throws Exception
	{
		JBook book = new JBook();
		String[] names = { "b", "a", "b", "a" };
		for (int r = 0; r < 4; r++)
		{
			book.setText(r, 0, names[r]);
			book.setNumber(r, 1, r);
		}
		// The results show the keys 1 and -2 acting as column A rising, then column B falling:
		// a/3, a/1, b/2, b/0.
		book.sort3(0, 0, 3, 1, true, 1, -2, 0);
		assertEquals("a", book.getText(0, 0));
		assertEquals(3, book.getNumber(0, 1), 0);
		assertEquals(1, book.getNumber(1, 1), 0);
		assertEquals(2, book.getNumber(2, 1), 0);
	}

	/** The auto filter hides the rows that do not show the value; Show All brings them back. */
	@Test
	public void autoFilterAndShowAll() throws Exception
	{
		JBook book = new JBook();
		String[] fruit = { "fruit", "apple", "pear", "apple" };
		for (int r = 0; r < fruit.length; r++)
			book.setText(r, 0, fruit[r]);
		book.setSelection(0, 0, 3, 0);
		// The null cast picks the MultiSelection overload, and the editor then works from the
		// current selection, A1:A4.
		AutoFilter filter = book.getSSView().getFilterEditor((MultiSelection) null).createAutoFilter();
		assertTrue(book.hasAutoFilter());
		// Column 0 is filtered to "apple". The pear row hides, while the heading and the apple
		// rows stay.
		filter.getFilter(0).apply("apple");
		assertFalse(book.isRowHidden(1));
		assertTrue(book.isRowHidden(2));
		assertTrue(book.isFiltering());
		book.showAllData();
		assertFalse(book.isRowHidden(2));
		// stop removes the filter itself, whereas showAllData only unhid the rows.
		filter.stop();
		assertFalse(book.hasAutoFilter());
	}

	/** Advanced Filter: the list rows that meet the criteria range are copied to the target. */
	@Test
	public void advancedFilterExtracts() throws Exception
	{
		JBook book = new JBook();
		String[] fruit = { "fruit", "apple", "pear", "apple" };
		for (int r = 0; r < fruit.length; r++)
			book.setText(r, 0, fruit[r]);
		book.setText(0, 3, "fruit");
		book.setText(1, 3, "apple");
		// The list is A1:A4, the target F1 and the criteria D1:D2. The heading and the two apple
		// rows are copied to F1:F3, which leaves F4 empty.
		book.getRange(0, 0, 3, 0).advancedFilter(book.getRange(0, 5, 0, 5), true, false, book.getRange(0, 3, 1, 3));
		assertEquals("fruit", book.getText(0, 5));
		assertEquals("apple", book.getText(2, 5));
		assertEquals("", book.getText(3, 5));
	}

	/** Group raises the outline level of the selected rows, ungroup lowers it, clear sets 0. */
	@Test
	public void groupAndUngroupRows() throws Exception
	{
		JBook book = new JBook();
		book.setRowOutlineLevel(2, 4, 1, false);
		SheetImpl sheet = book.getSSView().getCurrentSheet();
		// The trailing true adds the amount to each level: row 4 goes from 1 to 2 and row 5 from 0
		// to 1. With false, further down, the amount replaces the level.
		sheet.setOutlineLevels(true, 3, 5, 1, true);
		assertEquals(1, book.getRowOutlineLevel(2));
		assertEquals(2, book.getRowOutlineLevel(4));
		assertEquals(1, book.getRowOutlineLevel(5));
		// Subtracting 1 takes row 2 from 1 to 0 and row 4 from 2 to 1.
		sheet.setOutlineLevels(true, 2, 5, -1, true);
		assertEquals(0, book.getRowOutlineLevel(2));
		assertEquals(1, book.getRowOutlineLevel(4));
		sheet.setOutlineLevels(true, 0, 9, 0, false);
		assertEquals(0, book.getRowOutlineLevel(4));
	}

	/** A link covers the block given, keeps its type and tip, and can be removed. */
	@Test
	public void addAndRemoveHyperlink() throws Exception
	{
		JBook book = new JBook();
		// The block is rows 2 to 3 and columns 1 to 2 on sheet 0, with link type 1 and a tool tip.
		book.addHyperlink(2, 1, 3, 2, 0, "http://example.com", 1, "tip");
		Hyperlink[] links = book.getHyperlinks(0);
		assertEquals(1, links.length);
		assertEquals(3, links[0].getRow2());
		assertEquals(2, links[0].getCol2());
		assertEquals("http://example.com", links[0].getText());
		assertEquals(1, links[0].getType());
		assertEquals("tip", links[0].getToolTipText());
		book.removeHyperlink(links[0]);
		assertEquals(0, book.getHyperlinks(0).length);
	}

	/** An entry the cell's rule refuses is taken back and the listener hears of it. */
	@Test
	public void validationRefusesEntry() throws Exception
	{
		JBook book = new JBook();
		CellFormat format = book.getCellFormat(2, 1, 4, 1);
		// The rule is written for B3 (row 2, column 1) and shifts with each cell of the block, so
		// B5 holds B5>0.
		format.setValidationRule(book.getBook(), "B3>0", 2, 1);
		format.setValidationText("positive only");
		book.setCellFormat(format, 2, 1, 4, 1);
		assertEquals("B5>0", book.getCellFormat(4, 1, 4, 1).getValidationRule());
		final String[] heard = new String[1];
		book.addValidationFailedListener(new ValidationFailedListener()
		{
			public void validationFailed(ValidationFailedEvent e)
			{
				// The listener records the refused entry together with the rule of the cell it was
				// refused for.
				heard[0] = e.getEntry() + " " + e.getRule();
			}
		});
		book.setSelection(3, 1, 3, 1);
		try
		{
			// The entry goes through the view's cell access into B4. A refused value throws
			// ValidationException and leaves the cell empty.
			book.getSSView().getCellAccess().setEntry("-5", null);
			fail();
		}
		catch (ValidationException expected)
		{
		}
		assertEquals("", book.getEntry(3, 1));
		// The rule reported is B4's own, shifted from the B3 rule.
		assertEquals("-5 B4>0", heard[0]);
		book.getSSView().getCellAccess().setEntry("7", null);
		assertEquals("7", book.getEntry(3, 1));
		// Cells outside the block get no rule at all.
		assertNull(book.getCellFormat(0, 0, 0, 0).getValidationRule());
	}

	/** With summary rows above their detail, collapsing a summary row hides the rows below it. */
	@Test
	public void collapseWithSummaryAboveDetail() throws Exception
	{
		JBook book = new JBook();
		// By default summary rows sit below their detail rows.
		assertFalse(book.isRowSummaryBeforeDetail());
		book.setRowSummaryBeforeDetail(true);
		book.setRowOutlineLevel(2, 3, 1, false);
		// Row 1 is the summary row above detail rows 2 and 3, so collapsing it hides those two
		// rows.
		book.getBook().getSheet(0).setRowOutlineCollapsed(1, true);
		assertTrue(book.isRowHidden(2));
		assertTrue(book.isRowHidden(3));
	}

	/** AutoFilter with one cell of a list selected filters the whole list around it. */
	@Test
	public void autoFilterFromOneCellTakesItsList() throws Exception
	{
		JBook book = new JBook();
		String[] fruit = { "fruit", "apple", "pear" };
		for (int r = 0; r < fruit.length; r++)
			book.setText(r, 0, fruit[r]);
		// Only A2 is selected, yet the filter spans rows 0 to 2, the whole filled list around it.
		book.setSelection(1, 0, 1, 0);
		AutoFilter filter = book.getSSView().getFilterEditor((MultiSelection) null).createAutoFilter();
		assertEquals(0, filter.getRange().getRow1());
		assertEquals(2, filter.getRange().getRow2());
	}
}
