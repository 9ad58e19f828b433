/*
 * Each test builds the shared book, hooks an UndoHistory to the sheet controller's undo events and
 * records a snapshot string of the cells an edit can touch. It then makes one grid gesture and
 * checks that exactly one history step exists, with undo and redo moving the snapshot back and
 * forth. The last three tests instead check that formatting still works after an undo, for cells
 * inside and outside the undone range. Keys go straight to the book's adapter; drags go through
 * MouseGestureTest.
 */
package com.f1j.spreadsheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.f1j.swing.engine.ss.JBook;
import com.f1j.swing.tools.UndoHistory;
import com.f1j.ui.TextEditField;
import com.quavivan.paint.FormatRunList;
import com.quavivan.paint.TextFont;
import com.quavivan.paint.Rect;

import java.awt.Component;
import java.awt.event.KeyEvent;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The grid's own edits (an entry typed, the Delete key, a drag of the selection or of a
 * row boundary, a paste) each give the undo history one step that undo reverts and redo repeats.
 * Headless there is no designer frame to find, so the history is added to the controller.
 * The book is MouseGestureTest's: B2 holds 5, B3 =B2*2, B2:B3 selected.
 */
public class UndoStepTest
{
	@BeforeClass
	public static void headless()
	{
		// Set before any test builds a component, since AWT reads this property when its toolkit
		// first starts.
		System.setProperty("java.awt.headless", "true");
	}

	private static UndoHistory history(JBook book)
	{
		UndoHistory history = new UndoHistory();
		((SheetController) book.getController()).addUndoEditListener(history::undoableEditHappened);
		return history;
	}

	private static String state(JBook book) throws Exception
	{
		// Joins B2's entry, B3's entry and value, D5's entry and the height of row index 1 with
		// "|". These are the cells and the row that typing, Delete, a move, a paste and a row drag
		// change, so one string compare covers all of them.
		return book.getEntry(1, 1) + "|" + book.getEntry(2, 1) + "|" + book.getNumber(2, 1) + "|" + book.getEntry(4, 3) + "|"
				+ book.getRowHeight(1);
	}

	/** The edit made one step: undo gives back the state before it, redo the state after it. */
	private static void assertOneStep(UndoHistory history, JBook book, String before) throws Exception
	{
		String after = state(book);
		// Rules out a gesture that changed nothing, which would let the undo and redo checks pass
		// without proving anything.
		assertNotEquals(before, after);
		history.undo();
		// With no step left after a single undo, the gesture must have produced exactly one step,
		// not several.
		assertFalse(history.canUndo());
		assertEquals(before, state(book));
		history.redo();
		assertEquals(after, state(book));
	}

	private static void press(JBook book, int keyCode)
	{
		// While a cell is being edited, the key must come from the editor component; otherwise the
		// book itself is the source.
		Component source = (Component) ((SheetController) book.getController()).getEditorComponent();
		book.getAdapter().keyPressed(new KeyEvent(source == null ? book : source, KeyEvent.KEY_PRESSED, 0, 0, keyCode, KeyEvent.CHAR_UNDEFINED));
	}

	@Test
	public void typedEntry() throws Exception
	{
		JBook book = MouseGestureTest.book();
		book.addNotify();
		UndoHistory history = history(book);
		String before = state(book);
		book.setActiveCell(1, 1);
		book.startEdit(false, false, false);
		TextEditField editor = (TextEditField) ((SheetController) book.getController()).getEditorComponent();
		// Replaces the first character, B2's 5, with 7. Enter then commits it, so B3 (=B2*2)
		// recalculates to 14.
		editor.select(0, 1);
		editor.replaceSelection("7");
		press(book, KeyEvent.VK_ENTER);
		assertEquals(14, book.getNumber(2, 1), 0);
		assertOneStep(history, book, before);
	}

	@Test
	public void deleteKey() throws Exception
	{
		JBook book = MouseGestureTest.book();
		UndoHistory history = history(book);
		String before = state(book);
		// Acts on the preselected B2:B3, clearing both entries.
		press(book, KeyEvent.VK_DELETE);
		assertOneStep(history, book, before);
	}

	/** A drag of the selection's border moves it (RangeMoveTool); the fill handle's step is made alike. */
	@Test
	public void dragMove() throws Exception
	{
		JBook book = MouseGestureTest.book();
		UndoHistory history = history(book);
		String before = state(book);
		Rect from = MouseGestureTest.rect(book, 1, 1);
		Rect to = MouseGestureTest.rect(book, 4, 3);
		// Grabs B2 at its left border, halfway down, and drops 2 pixels inside D5. The selected
		// block moves to D5, so the snapshot's D5 entry changes.
		MouseGestureTest.drag(book, from.left, (from.top + from.bottom) / 2, to.left + 2, (to.top + to.bottom) / 2, 0);
		assertOneStep(history, book, before);
	}

	@Test
	public void rowResize() throws Exception
	{
		JBook book = MouseGestureTest.book();
		UndoHistory history = history(book);
		String before = state(book);
		Rect cell = MouseGestureTest.rect(book, 1, 0);
		// Starts five pixels left of column A, on the bottom edge of row index 1, and drags 20
		// pixels down. This is a row-boundary drag that changes the height the snapshot reads.
		MouseGestureTest.drag(book, cell.left - 5, cell.bottom, cell.left - 5, cell.bottom + 20, 0);
		assertOneStep(history, book, before);
	}

	/** Cut marks the block; the paste moves it, and is the one step. */
	@Test
	public void cutAndPaste() throws Exception
	{
		JBook book = MouseGestureTest.book();
		UndoHistory history = history(book);
		String before = state(book);
		book.editCut();
		// The cut only marks the block, so it must not add a step yet.
		assertFalse(history.canUndo());
		book.setSelection(4, 3, 4, 3);
		book.editPaste();
		assertTrue(history.canUndo());
		// B3's =B2*2 lands one row below D5 and now refers to the moved B2, which is D5.
		assertEquals("=D5*2", book.getEntry(5, 3));
		assertOneStep(history, book, before);
	}

	/** After an undo the book's formats hold its own fonts: bold goes on, an italic set before stays. */
	@Test
	public void formatAfterUndo() throws Exception
	{
		JBook book = MouseGestureTest.book();
		UndoHistory history = history(book);
		book.setSelection(0, 0, 0, 0);
		CellFormat italic = book.getCellFormat();
		// A1 is made italic before any undo, so the final check shows that undoing another range
		// does not drop it.
		italic.font().setItalic(true);
		book.setCellFormat(italic);
		book.setSelection(1, 1, 2, 1);
		press(book, KeyEvent.VK_DELETE);
		history.undo();
		// The selection is back on B2:B3, and making it bold must work with the formats the undo
		// restored.
		SelectionFormat bold = book.getSelectionFormat();
		bold.font().setBold(true);
		book.setSelectionFormat(bold);
		assertTrue(book.getCellFormat().font().isBold());
		book.setSelection(0, 0, 0, 0);
		assertTrue(book.getCellFormat().font().isItalic());
	}

	/** After an undo a rich-text cell's runs hold the book's own fonts: the cell takes bold. */
	@Test
	public void richTextAfterUndo() throws Exception
	{
		JBook book = MouseGestureTest.book();
		UndoHistory history = history(book);
		BookImpl impl = (BookImpl) book.getSSView().getBook();
		FormatRunList runs = new FormatRunList();
		// Two runs in one text: font 0 from character 0 and font 1 from character 2, both taken
		// from the book itself.
		runs.addItems(new TextFont[] { impl.getFont(0), impl.getFont(1) }, new int[] { 0, 2 });
		book.setSelection(0, 0, 0, 0);
		book.getSSView().getCellAccess().setEntry("abcdef", runs);
		book.setSelection(0, 0, 2, 1);
		// A1:B3 covers the rich-text cell, so the undo restores its runs.
		press(book, KeyEvent.VK_DELETE);
		history.undo();
		SelectionFormat bold = book.getSelectionFormat();
		bold.font().setBold(true);
		book.setSelectionFormat(bold);
		assertTrue(book.getCellFormat().font().isBold());
	}

	/** An undo step of one range (Delete on B2) leaves the cells outside it formatable: A1 takes bold. */
	@Test
	public void formatOutsideRangeAfterUndo() throws Exception
	{
		JBook book = MouseGestureTest.book();
		UndoHistory history = history(book);
		book.setText(0, 0, "a");
		book.setSelection(1, 1, 1, 1);
		press(book, KeyEvent.VK_DELETE);
		// Only B2 was in the undone range; A1 lies outside it.
		history.undo();
		book.setSelection(0, 0, 0, 0);
		SelectionFormat bold = book.getSelectionFormat();
		bold.font().setBold(true);
		book.setSelectionFormat(bold);
		assertTrue(book.getCellFormat().font().isBold());
	}
}
