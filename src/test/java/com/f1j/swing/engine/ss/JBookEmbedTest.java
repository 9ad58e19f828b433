/*
 * Checks which events a JBook sends to listeners that an embedding application registers. Each
 * lambda counts calls into a slot of a final int array, since a lambda can only capture
 * effectively final locals. The tests then drive edits, selections, recalculation, view changes
 * and mouse and key input, and compare the counts.
 */
package com.f1j.swing.engine.ss;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.f1j.spreadsheet.SheetController;
import com.f1j.ui.TextEditField;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * An application embeds a JBook and hears its events: edits tell of a modification, a new
 * selection of a selection change, a recalculation is framed by start and end events, scrolling
 * and zooming tell of a view change; a listener removed hears nothing more.
 */
public class JBookEmbedTest
{
	@BeforeClass
	public static void headless()
	{
		System.setProperty("java.awt.headless", "true");
	}

	@Test
	public void listenersHearEditsSelectionAndRecalc() throws Exception
	{
		JBook book = new JBook();
		// The slots count modified, selection, recalc start, recalc end and view events, in that
		// order.
		final int[] heard = new int[5];
		ModifiedListener modified = e -> heard[0]++;
		book.addModifiedListener(modified);
		book.addSelectionChangedListener(e -> heard[1]++);
		book.addStartRecalcListener(e -> heard[2]++);
		book.addViewChangedListener(e -> heard[4]++);
		book.addEndRecalcListener(e -> {
			assertTrue(e.isCompleted());
			heard[3]++;
		});

		book.setNumber(0, 0, 1);
		assertTrue(heard[0] > 0);
		book.setSelection(2, 2, 3, 3);
		assertEquals(1, heard[1]);
		book.recalc();
		assertEquals(1, heard[2]);
		assertEquals(1, heard[3]);

		book.setTopRow(10);
		book.setViewScale(150);
		// One view event comes from setTopRow and one from setViewScale.
		assertEquals(2, heard[4]);

		book.removeModifiedListener(modified);
		int before = heard[0];
		book.setNumber(1, 0, 2);
		assertEquals(before, heard[0]);
	}

	private static TextEditField editor(JBook book)
	{
		// The editor is found through the controller, and the asserts below show it is null when
		// no edit is active.
		return (TextEditField) ((SheetController) book.getController()).getEditorComponent();
	}

	/**
	 * An edit tells of its start and then of its end (Enter) or its cancel (Escape,
	 * cancelEdit), once each; a start listener that cancels keeps the edit from starting; a click
	 * on a cell tells of the new selection.
	 */
	@Test
	public void editEventsAndClickSelection() throws Exception
	{
		JBook book = new JBook();
		book.addNotify();
		final int[] heard = new int[4];
		book.addStartEditListener(e -> heard[0]++);
		book.addEndEditListener(e -> heard[1]++);
		book.addCancelEditListener(e -> heard[2]++);
		book.startEdit(false, false, false);
		editor(book).replaceSelection("7");
		book.getAdapter().keyPressed(new KeyEvent((Component) editor(book), KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, KeyEvent.CHAR_UNDEFINED));
		book.startEdit(false, false, false);
		book.getAdapter().keyPressed(new KeyEvent((Component) editor(book), KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED));
		book.startEdit(false, false, false);
		book.cancelEdit();
		// Three edits started; Enter ended one, and Escape and cancelEdit cancelled two.
		assertArrayEquals(new int[] { 3, 1, 2, 0 }, heard);
		book.addStartEditListener(e -> e.setCanceled(true));
		book.startEdit(false, false, false);
		// The listener that cancels keeps the fourth edit from starting, so there is no editor.
		assertNull(editor(book));

		JBook clicked = new JBook();
		clicked.setSize(400, 300);
		clicked.doLayout();
		// the panes are laid out as the first paint lays them out
		clicked.getSSView().getGeometry(0, 63);
		clicked.addSelectionChangedListener(e -> heard[3]++);
		for (int id : new int[] { MouseEvent.MOUSE_MOVED, MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED })
			clicked.dispatchEvent(new MouseEvent(clicked, id, System.currentTimeMillis(), id == MouseEvent.MOUSE_PRESSED ? InputEvent.BUTTON1_DOWN_MASK : 0, 200, 100, 1, false, MouseEvent.BUTTON1));
		assertEquals(1, heard[3]);
		// The click at y = 100 falls below the first row.
		assertTrue(clicked.getActiveRow() > 0);
	}
}
