/*
 * Tests in-cell editing and keyboard moves in JBook. A book made showing through addNotify gets an
 * editor from its controller, and text is put in with replaceSelection. Keys are fed to the book's
 * adapter as KeyEvents whose source is the editor, or the book when no edit is open. The tests
 * then read the editor, which is null once the edit has ended, along with the cell's formula,
 * value or text and the active cell. Steps that rely on the text box's caret behaviour run on the
 * event thread through invokeAndWait.
 */
package com.f1j.swing.engine.ss;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.f1j.spreadsheet.CellFormat;
import com.f1j.spreadsheet.SheetController;
import com.f1j.ui.TextEditField;

import java.awt.Component;
import java.awt.event.KeyEvent;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Typing into a cell: the edit opens the in-cell editor's text box, Enter in it enters
 * the text as the cell's formula or value, Escape drops it, and a locked cell of a protected
 * sheet opens no editor.
 */
public class CellEditTest
{
	@BeforeClass
	public static void headless()
	{
		// Set before any test, so the components can be created without a display.
		System.setProperty("java.awt.headless", "true");
	}

	/** A book that counts as shown (with no window): the editors read only a showing text box. */
	private static JBook shown()
	{
		JBook book = new JBook();
		book.addNotify();
		return book;
	}

	private static TextEditField editor(JBook book)
	{
		// Returns null when no edit is open; several tests check that to see that an edit ended.
		return (TextEditField) ((SheetController) book.getController()).getEditorComponent();
	}

	/** A key stroke in the editor goes to the book as the user's keyboard would send it. */
	private static void press(JBook book, int keyCode)
	{
		Component source = (Component) editor(book);
		// Modifiers 0 and CHAR_UNDEFINED make a plain key press with no typed character.
		book.getAdapter().keyPressed(new KeyEvent(source, KeyEvent.KEY_PRESSED, 0, 0, keyCode, KeyEvent.CHAR_UNDEFINED));
	}

	@Test
	public void enterCommitsTypedFormulaAndNumber() throws Exception
	{
		JBook book = shown();
		book.setNumber(0, 0, 1);
		book.setNumber(1, 0, 2);
		book.setNumber(2, 0, 3);
		book.setActiveCell(0, 1);
		// A1:A3 hold 1, 2 and 3, and B1 gets =SUM(A1:A3) = 6; getFormula returns it without the
		// leading '='.
		book.startEdit(false, false, false);
		editor(book).replaceSelection("=SUM(A1:A3)");
		press(book, KeyEvent.VK_ENTER);
		assertNull(editor(book));
		assertEquals("SUM(A1:A3)", book.getFormula(0, 1));
		assertEquals(6, book.getNumber(0, 1), 0);

		book.setActiveCell(2, 0);
		book.startEdit(false, false, false);
		// The editor opens with A3's current value, 3. Selecting that one character and typing 10
		// replaces it, so B1 recalculates to 1 + 2 + 10 = 13.
		assertEquals("3", editor(book).getText());
		editor(book).select(0, 1);
		editor(book).replaceSelection("10");
		press(book, KeyEvent.VK_ENTER);
		assertEquals(13, book.getNumber(0, 1), 0);
	}

	/**
	 * F4 on a reference selected in a typed formula cycles it through $B$5, B$5, $B5 and B5 (on
	 * the event thread, where the text box moves its caret past what is put in).
	 */
	@Test
	public void f4CyclesTheSelectedReference() throws Exception
	{
		JBook book = shown();
		String[] texts = new String[4];
		javax.swing.SwingUtilities.invokeAndWait(() -> {
			book.startEdit(false, false, false);
			editor(book).replaceSelection("=B5");
			// Selects characters 1 to 3, the "B5" after '=', as the reference F4 acts on.
			editor(book).select(1, 3);
			// Four presses run the whole cycle and end back at the plain reference.
			for (int i = 0; i < texts.length; i++)
			{
				press(book, KeyEvent.VK_F4);
				texts[i] = editor(book).getText();
			}
		});
		assertArrayEquals(new String[] { "=$B$5", "=B$5", "=$B5", "=B5" }, texts);
	}

	/** An item of a custom fill list typed and entered opens the next cell with the item after it. */
	@Test
	public void enterContinuesFillList() throws Exception
	{
		JBook book = shown();
		book.setSize(400, 300);
		book.getSSView().setBounds(0, 0, 400, 300);
		// Index getAutoFillItemsCount() places the new list after the existing ones.
		book.setAutoFillItems(book.getAutoFillItemsCount(), "red,green,blue");
		book.startEdit(false, false, false);
		editor(book).replaceSelection("red");
		// Enter after "red" opens an edit in the cell below that already holds "green"; a second
		// Enter enters it into row 1.
		press(book, KeyEvent.VK_ENTER);
		assertEquals("green", editor(book).getText());
		press(book, KeyEvent.VK_ENTER);
		assertEquals("green", book.getText(1, 0));
	}

	/** Enter on the last row the window shows moves to the cell below and scrolls to it. */
	@Test
	public void enterAtBottomEdgeMovesDown() throws Exception
	{
		JBook book = shown();
		book.setSize(400, 300);
		book.getSSView().setBounds(0, 0, 400, 300);
		// Row 15 is taken as the last row the 300-pixel view shows; Enter moves to row 16 and
		// scrolls the top row from 0 to 1.
		book.setActiveCell(15, 4);
		book.startEdit(false, false, false);
		editor(book).replaceSelection("5");
		press(book, KeyEvent.VK_ENTER);
		assertEquals(16, book.getActiveRow());
		assertEquals(4, book.getActiveCol());
		assertEquals(1, book.getTopRow());
	}

	@Test
	public void escapeDropsTheEdit() throws Exception
	{
		JBook book = shown();
		book.setNumber(0, 0, 5);
		book.setActiveCell(0, 0);
		book.startEdit(false, false, false);
		editor(book).replaceSelection("7");
		// Escape ends the edit without entering 7, so A1 keeps 5.
		press(book, KeyEvent.VK_ESCAPE);
		assertNull(editor(book));
		assertEquals(5, book.getNumber(0, 0), 0);
	}

	/** Arrows while typing a formula point at a cell; Shift+arrow stretches that reference (on the event thread, as typed). */
	@Test
	public void shiftArrowStretchesPointedReference() throws Exception
	{
		javax.swing.SwingUtilities.invokeAndWait(() -> {
			try
			{
				JBook book = shown();
				book.setNumber(1, 0, 6);
				book.setNumber(2, 0, 4);
				book.setActiveCell(3, 0);
				book.startEdit(true, false, true);
				editor(book).replaceSelection("=SUM(");
				// Up from A4 points at A3 after "=SUM("; Shift+Up then stretches that to A2:A3.
				press(book, KeyEvent.VK_UP);
				Component source = (Component) editor(book);
				// Built here because the press helper always sends modifiers 0.
				book.getAdapter().keyPressed(new KeyEvent(source, KeyEvent.KEY_PRESSED, 0, KeyEvent.SHIFT_DOWN_MASK, KeyEvent.VK_UP, KeyEvent.CHAR_UNDEFINED));
				assertEquals("=SUM(A2:A3", editor(book).getText());
			}
			catch (Exception e)
			{
				// The Runnable cannot throw checked exceptions, so they are wrapped; invokeAndWait
				// passes them on inside an InvocationTargetException.
				throw new RuntimeException(e);
			}
		});
	}

	/** F2 on a cell of an array formula edits the whole formula; Enter alone may not change that cell. */
	@Test
	public void arrayFormulaCellIsEditedWhole() throws Exception
	{
		JBook book = shown();
		for (int i = 0; i < 3; i++)
			book.setNumber(i, 0, i + 1);
		// The array formula covers C1:C3, so C2 is A2 × 10 = 20.
		book.getBook().getSheet(0).setArrayFormula(0, 2, 2, 2, "A1:A3*10");
		book.setActiveCell(1, 2);
		book.startEdit(false, true, false);
		assertEquals("=A1:A3*10", editor(book).getText());
		// A plain Enter leaves the editor open and the array formula as it was.
		press(book, KeyEvent.VK_ENTER);
		assertNotNull(editor(book));
		assertEquals("A1:A3*10", book.getFormula(1, 2));
		assertEquals(20, book.getNumber(1, 2), 0);
	}

	@Test
	public void protectedSheetOpensEditorOnlyOnUnlockedCells() throws Exception
	{
		JBook book = shown();
		CellFormat unlocked = book.getCellFormat(1, 0, 1, 0);
		unlocked.setLocked(false);
		book.setCellFormat(unlocked, 1, 0, 1, 0);
		book.setAllowLockedCellsErrMsg(false);
		// New cells are locked, so once the sheet is protected A1 opens no editor, while A2,
		// unlocked above, does.
		book.setSheetProtection(0, true, null, 1024 | 16384);
		book.setActiveCell(0, 0);
		book.startEdit(false, false, false);
		assertNull(editor(book));
		book.setActiveCell(1, 0);
		book.startEdit(false, false, false);
		assertNotNull(editor(book));
	}

	/** An edit started with an empty editor holds no text of an earlier edit, so ending it empties the cell. */
	@Test
	public void emptyStartTakesNoEarlierText() throws Exception
	{
		JBook book = shown();
		int[] ends = new int[1];
		// Counts end-edit events; one cancel and one endEdit must leave the count at 1.
		book.addEndEditListener(e -> ends[0]++);
		book.setText(4, 1, "b5");
		book.setActiveCell(4, 1);
		book.startEdit(false, false, false);
		book.cancelEdit();
		book.setText(8, 2, "old81");
		book.setActiveCell(8, 2);
		// The edit starts empty on a cell holding "old81" and ends at once. The cell must end
		// empty, taking neither its old text nor the "b5" of the cancelled edit.
		book.startEdit(true, false, false);
		book.endEdit();
		assertEquals("", book.getText(8, 2));
		assertEquals(1, ends[0]);
	}

	private static void key(JBook book, int modifiers, int keyCode)
	{
		// Unlike press, the event's source is the book itself, for moves made with no editor open.
		book.getAdapter().keyPressed(new KeyEvent(book, KeyEvent.KEY_PRESSED, 0, modifiers, keyCode, KeyEvent.CHAR_UNDEFINED));
	}

	/** A move that ends on the cell already selected (Ctrl+Home in A1, Home in column A) keeps that cell. */
	@Test
	public void moveOntoTheSelectedCellStays() throws Exception
	{
		JBook book = shown();
		book.setActiveCell(0, 0);
		// Ctrl+Home from A1 ends on A1 again, and the active cell must stay there.
		key(book, KeyEvent.CTRL_DOWN_MASK, KeyEvent.VK_HOME);
		assertEquals(0, book.getActiveRow());
		book.setActiveCell(3, 0);
		key(book, 0, KeyEvent.VK_HOME);
		assertEquals(3, book.getActiveRow());
		assertEquals(0, book.getActiveCol());
	}

	/** Ctrl+End goes to the last row and column that hold cells. */
	@Test
	public void ctrlEndGoesToEndOfUsedRange() throws Exception
	{
		JBook book = shown();
		book.setNumber(1, 1, 2);
		book.setNumber(4, 2, 3);
		book.setActiveCell(1, 0);
		// Values at (1,1) and (4,2) make the used range end at row 4 and column 2.
		key(book, KeyEvent.CTRL_DOWN_MASK, KeyEvent.VK_END);
		assertEquals(4, book.getActiveRow());
		assertEquals(2, book.getActiveCol());
	}

	/** End goes to the last cell of the row, and the key is taken as handled. */
	@Test
	public void endGoesToEndOfRowAndIsHandled() throws Exception
	{
		JBook book = shown();
		book.setNumber(1, 3, 2);
		book.setActiveCell(1, 0);
		KeyEvent end = new KeyEvent(book, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_END, KeyEvent.CHAR_UNDEFINED);
		book.getAdapter().keyPressed(end);
		assertEquals(3, book.getActiveCol());
		// A consumed event is not passed on to later listeners.
		org.junit.Assert.assertTrue(end.isConsumed());
	}
}
