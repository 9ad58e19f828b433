/*
 * Sends real AWT mouse events to a JBook sized to 800 by 600 and checks what a drag does to row
 * heights and to fill series. Pixel positions are found from the view's geometry for a cell, and
 * each drag is a move, press, drag and release sequence.
 */
package com.f1j.spreadsheet;

import static org.junit.Assert.assertEquals;

import com.f1j.swing.engine.ss.JBook;
import com.quavivan.paint.Rect;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Mouse gestures: dragging the boundary below a row heading resizes the row,
 * and dragging the fill handle continues a list series rather than repeating it.
 */
public class HeaderDragTest
{
	@BeforeClass
	public static void headless()
	{
		// Set before any AWT component is created, so the tests run without a display.
		System.setProperty("java.awt.headless", "true");
	}

	private static JBook book()
	{
		JBook book = new JBook();
		book.setSize(800, 600);
		// The view needs bounds before its geometry can map cells to pixels.
		book.getSSView().setBounds(0, 0, 800, 600);
		return book;
	}

	private static Rect rect(JBook book, int row, int col)
	{
		Rect r = new Rect();
		book.getSSView().getGeometry(0, 63).getRangeRect(row, col, row, col, r, true, true);
		return r;
	}

	private static void drag(JBook book, int x, int y, int toX, int toY)
	{
		// The move comes first so the component sees where the press will land before the button
		// goes down.
		int[][] steps = {{MouseEvent.MOUSE_MOVED, x, y, 0}, {MouseEvent.MOUSE_PRESSED, x, y, InputEvent.BUTTON1_DOWN_MASK},
				{MouseEvent.MOUSE_DRAGGED, toX, toY, InputEvent.BUTTON1_DOWN_MASK}, {MouseEvent.MOUSE_RELEASED, toX, toY, 0}};
		for (int[] s : steps)
			book.dispatchEvent(new MouseEvent(book, s[0], System.currentTimeMillis(), s[3], s[1], s[2], 1, false, MouseEvent.BUTTON1));
	}

	/**
	 * A click on the boundary below row 2's heading keeps its height; the boundary dragged
	 * 20 pixels down makes row 2 twenty pixels taller and leaves row 3 alone.
	 */
	@Test
	public void dragRowBoundaryResizesRow() throws Exception
	{
		JBook book = book();
		int before = book.getRowHeight(1);
		Rect cell = rect(book, 1, 0);
		// Five pixels left of column A is the row heading, and the cell's bottom edge is the
		// boundary. Start and end are the same point, so this is a click.
		drag(book, cell.left - 5, cell.bottom, cell.left - 5, cell.bottom);
		assertEquals(before, book.getRowHeight(1));
		// Height units per pixel, using integer division: a height of 300 across 20 pixels gives
		// 15, so a 20-pixel drag should add 300.
		int pixel = before / (cell.bottom - cell.top);
		drag(book, cell.left - 5, cell.bottom, cell.left - 5, cell.bottom + 20);
		assertEquals(before + 20 * pixel, book.getRowHeight(1));
		assertEquals(before, book.getRowHeight(2));
	}

	/** Mon, Tue dragged down by the fill handle go on with Wed, Thu from the list. */
	@Test
	public void fillHandleContinuesSeries() throws Exception
	{
		JBook book = book();
		// The list is added after the existing ones, at index getAutoFillItemsCount().
		book.setAutoFillItems(book.getAutoFillItemsCount(), "Mon,Tue,Wed,Thu,Fri");
		book.setText(1, 1, "Mon");
		book.setText(2, 1, "Tue");
		book.setSelection(1, 1, 2, 1);
		Rect corner = rect(book, 2, 1);
		Rect to = rect(book, 4, 1);
		// The press is on B3's last pixel, the fill handle, and the release is in the middle of
		// row index 4 (B5), so two cells get filled.
		drag(book, corner.right - 1, corner.bottom - 1, corner.right - 1, (to.top + to.bottom) / 2);
		assertEquals("Wed", book.getText(3, 1));
		assertEquals("Thu", book.getText(4, 1));
	}
}
