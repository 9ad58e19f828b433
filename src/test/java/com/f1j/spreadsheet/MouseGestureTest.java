/*
 * Sends AWT mouse events to a headless JBook and checks the sheet, selection, drawing objects and
 * painted pixels afterwards. Every test starts from the same book, with B2 = 5, B3 = B2*2 and
 * B2:B3 selected, sized to 800 by 600 so the view's geometry can turn cells into pixel rectangles.
 * drag sends a move, press, drag and release, and hands the component focus after the press as a
 * window would. Paint checks render the adapter into an image and sample pixels inside cell
 * rectangles.
 */
package com.f1j.spreadsheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.f1j.swing.engine.ss.HyperlinkEvent;
import com.f1j.swing.engine.ss.HyperlinkListener;
import com.f1j.swing.engine.ss.JBook;
import com.quavivan.paint.Rect;

import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.swing.text.JTextComponent;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The mouse gestures of the grid, as mouse events sent to the component: dragging the
 * border of the selection moves it (Ctrl copies), dragging its fill handle fills, a click on a link
 * follows it, and dragging over cells selects them.
 */
public class MouseGestureTest
{
	@BeforeClass
	public static void headless()
	{
		System.setProperty("java.awt.headless", "true");
	}

	/** In a window a press gives the component the focus; headless AWT drops focus events. */
	private static class FocusBook extends JBook
	{
		void takeFocus()
		{
			// Calls processEvent directly because headless AWT would not deliver the focus event
			// through dispatch.
			processEvent(new FocusEvent(this, FocusEvent.FOCUS_GAINED));
		}
	}

	static JBook book() throws Exception
	{
		JBook book = new FocusBook();
		book.setSize(800, 600);
		book.getSSView().setBounds(0, 0, 800, 600);
		book.setNumber(1, 1, 5);
		book.setFormula(2, 1, "B2*2");
		// B3 evaluates to 10 while B2 is 5.
		book.setSelection(1, 1, 2, 1);
		return book;
	}

	static Rect rect(JBook book, int row, int col)
	{
		Rect r = new Rect();
		book.getSSView().getGeometry(0, 63).getRangeRect(row, col, row, col, r, true, true);
		return r;
	}

	private static void send(JBook book, int id, int x, int y, int modifiers)
	{
		book.dispatchEvent(new MouseEvent(book, id, System.currentTimeMillis(), modifiers, x, y, 1, false, MouseEvent.BUTTON1));
	}

	static void drag(JBook book, int x, int y, int toX, int toY, int modifiers)
	{
		send(book, MouseEvent.MOUSE_MOVED, x, y, modifiers);
		send(book, MouseEvent.MOUSE_PRESSED, x, y, modifiers | InputEvent.BUTTON1_DOWN_MASK);
		((FocusBook) book).takeFocus();
		send(book, MouseEvent.MOUSE_DRAGGED, toX, toY, modifiers | InputEvent.BUTTON1_DOWN_MASK);
		send(book, MouseEvent.MOUSE_RELEASED, toX, toY, modifiers);
	}

	/** The left border of B2:B3 dragged into column D, three rows down, moves the block there. */
	@Test
	public void dragBorderMovesBlock() throws Exception
	{
		JBook book = book();
		Rect from = rect(book, 1, 1);
		Rect to = rect(book, 4, 3);
		// The press is on B2's left edge at mid-height, the selection border. Dropping in D5 moves
		// the block three rows down and two columns right, so B2:B3 becomes D5:D6.
		drag(book, from.left, (from.top + from.bottom) / 2, to.left + 2, (to.top + to.bottom) / 2, 0);
		assertEquals("D5:D6", book.getSelection());
		// B2 is left empty (type 0). The moved formula now refers to D5, so D6 still gives 10.
		assertEquals(0, book.getType(1, 1));
		assertEquals(5, book.getNumber(4, 3), 0);
		assertEquals(10, book.getNumber(5, 3), 0);
	}

	/** With Ctrl, the block is copied, its formula refers to the copy's own cells. */
	@Test
	public void ctrlDragCopiesBlock() throws Exception
	{
		JBook book = book();
		Rect from = rect(book, 1, 1);
		Rect to = rect(book, 4, 3);
		drag(book, from.left, (from.top + from.bottom) / 2, to.left + 2, (to.top + to.bottom) / 2, InputEvent.CTRL_DOWN_MASK);
		assertEquals(5, book.getNumber(1, 1), 0);
		// The original keeps 5, and the copied formula shifts with it, from B2*2 to D5*2.
		assertEquals("=D5*2", book.getEntry(5, 3));
	}

	/** The fill handle dragged down repeats the selected block over the rows reached. */
	@Test
	public void fillHandleDragFillsDown() throws Exception
	{
		JBook book = book();
		Rect corner = rect(book, 2, 1);
		Rect to = rect(book, 6, 1);
		// The drag ends in row index 6, so the two-cell pattern repeats over B4:B7: B6 gets 5 and
		// B7 gets a formula on B6.
		drag(book, corner.right - 1, corner.bottom - 1, corner.right - 1, (to.top + to.bottom) / 2, 0);
		assertEquals("B2:B7", book.getSelection());
		assertEquals(5, book.getNumber(5, 1), 0);
		assertEquals("=B6*2", book.getEntry(6, 1));
	}

	/** A click on a link to a cell of the book tells the listener and goes to that cell. */
	@Test
	public void clickOnLinkFollowsIt() throws Exception
	{
		JBook book = book();
		// The link sits in D4 and points to E9 on this book.
		book.addHyperlink(3, 3, 3, 3, 0, "E9", 0, null);
		final boolean[] heard = new boolean[1];
		book.addHyperlinkListener(new HyperlinkListener()
		{
			public boolean hyperlinkClicked(HyperlinkEvent event)
			{
				heard[0] = true;
				// The listener returns false, and the selection still moves to E9.
				return false;
			}
		});
		Rect link = rect(book, 3, 3);
		int x = (link.left + link.right) / 2, y = (link.top + link.bottom) / 2;
		send(book, MouseEvent.MOUSE_MOVED, x, y, 0);
		send(book, MouseEvent.MOUSE_PRESSED, x, y, InputEvent.BUTTON1_DOWN_MASK);
		send(book, MouseEvent.MOUSE_RELEASED, x, y, 0);
		assertTrue(heard[0]);
		assertEquals("E9", book.getSelection());
	}

	/**
	 * With the rectangle chosen (drawing mode, as the designer's command sets it)
	 * a drag on the sheet inserts a rectangle of the dragged size and ends drawing mode.
	 */
	@Test
	public void dragInDrawingModeInsertsShape() throws Exception
	{
		JBook book = book();
		com.quavivan.drawing.DrawingModel drawing = book.getDrawingDrawing();
		// No drawing mode is set until drawShape is called.
		assertNull(drawing.getDrawingModeType());
		drawing.drawShape(com.quavivan.drawing.AutoShapeTypes.eShapeRectangle);
		Rect from = rect(book, 5, 1);
		Rect to = rect(book, 8, 3);
		// The drag runs from 5 pixels inside B6's top left to 5 pixels inside D9's bottom right,
		// and the rectangle's bounds must match those ends.
		drag(book, from.left + 5, from.top + 5, to.right - 5, to.bottom - 5, 0);
		assertEquals(GRObject.eRectangle, book.getObject(0).getType());
		Rect r = book.getSSView().getDrawingLayer().getDrawObject(0, 3).getFirstChild().getBounds();
		assertEquals(from.left + 5, r.left);
		assertEquals(to.bottom - 5, r.bottom);
		assertFalse(drawing.isDrawingMode());
	}

	/** A text box drawn by a drag opens its text editor, and what is typed becomes its text. */
	@Test
	public void drawnTextBoxTakesTypedText() throws Exception
	{
		JBook book = book();
		book.getDrawingDrawing().drawShape(com.quavivan.drawing.AutoShapeTypes.eShapeTextBox);
		Rect from = rect(book, 5, 1);
		drag(book, from.left + 5, from.top + 5, from.right + 60, from.bottom + 40, 0);
		SheetController controller = (SheetController) book.getController();
		((JTextComponent) controller.getTextArea()).replaceSelection("Hi");
		Rect cell = rect(book, 12, 1);
		// A click on B13, away from the box, ends the edit and commits the typed text.
		drag(book, cell.left + 5, cell.top + 5, cell.left + 5, cell.top + 5, 0);
		assertEquals("Hi", book.getObject(0).getShape().getText2());
	}

	/**
	 * A click into the selected text box opens its editor, and Enter enters what is typed
	 * as its text, which paints and is kept in the file; the edit-text command opens the editor
	 * too, and a click on a cell enters the text.
	 */
	@Test
	public void clickIntoSelectedTextBoxEditsItsText() throws Exception
	{
		JBook book = book();
		GRObject box = book.addObject(GRObject.eText, 1, 1, 3, 2);
		Rect r = book.getSSView().getDrawingLayer().getDrawObject(0, 3).getFirstChild().getBounds();
		int x = (r.left + r.right) / 2, y = (r.top + r.bottom) / 2;
		SheetController controller = (SheetController) book.getController();
		// The first click only selects the box, so no editor opens. The second click, on the now
		// selected box, opens it.
		drag(book, x, y, x, y, 0);
		assertNull(controller.getTextArea());
		drag(book, x, y, x, y, 0);
		JTextComponent editor = (JTextComponent) controller.getTextArea();
		editor.replaceSelection("Hi");
		// Enter goes through the adapter's key handling, which commits the text and closes the
		// editor.
		book.getAdapter().keyPressed(new KeyEvent(editor, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, KeyEvent.CHAR_UNDEFINED));
		assertNull(controller.getTextArea());
		assertEquals("Hi", box.getShape().getText2());
		// The cast on the next line relies on this command having opened the editor again.
		book.getUIFactoryUI().execute(1073741842, 0, null);
		((JTextComponent) controller.getTextArea()).setText("Hi there");
		Rect cell = rect(book, 12, 1);
		drag(book, cell.left + 5, cell.top + 5, cell.left + 5, cell.top + 5, 0);
		assertNull(controller.getTextArea());
		book.getSSView().getDrawingLayer().getSelection().clear();
		BufferedImage image = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);
		book.getAdapter().paint(image.getGraphics());
		// Counts pixels in the box, 3 pixels in from each side to skip its outline, whose blue
		// channel is below 128. More than 10 shows painted text.
		int dark = 0;
		for (int i = r.left + 3; i < r.right - 3; i++)
			for (int j = r.top + 3; j < r.bottom - 3; j++)
				dark += (image.getRGB(i, j) & 0xFF) < 128 ? 1 : 0;
		assertTrue(dark > 10);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		book.write(out, (short) 17);
		JBook back = new JBook();
		back.read(new ByteArrayInputStream(out.toByteArray()));
		// The new text is written to bytes and read back, so it was kept in the file.
		assertEquals("Hi there", back.getObject(0).getShape().getText2());
		// the command that ends the text edit keeps the box with its new text
		drag(book, x, y, x, y, 0);
		book.getUIFactoryUI().execute(1073741842, 0, null);
		((JTextComponent) controller.getTextArea()).setText("Bye");
		book.getUIFactoryUI().execute(1073741843, 0, null);
		assertNull(controller.getTextArea());
		assertEquals("Bye", book.getObject(0).getShape().getText2());
	}

	/**
	 * A green rectangle over B4:C7 dragged by two columns and four rows is painted over
	 * D8:E11; then, selected, dragged by its bottom right grip to the corner of F13, it covers F12.
	 */
	@Test
	public void shapeMovedOrResizedPaintsAtItsNewPlace() throws Exception
	{
		JBook book = book();
		GRObject shape = book.addObject(GRObject.eRectangle, 1, 3, 2, 4);
		com.quavivan.drawing.Format format = shape.getShape().getShape().getFormat();
		// Pure green is what isGreen looks for.
		format.fill().setForeColor(0x00FF00);
		shape.getShape().getShape().setFormat(format);
		// The rectangle starts out covering B5, sampled at its centre.
		assertTrue(isGreen(paint(book), rect(book, 4, 1)));
		Rect from = rect(book, 4, 1), to = rect(book, 8, 3);
		// Dragging from inside B5 to the same spot in D9 moves the shape four rows down and two
		// columns right.
		drag(book, from.left + 5, from.top + 5, to.left + 5, to.top + 5, 0);
		BufferedImage image = paint(book);
		assertTrue(isGreen(image, rect(book, 9, 4)));
		assertFalse(isGreen(image, rect(book, 4, 1)));
		Rect corner = rect(book, 10, 4), end = rect(book, 12, 5);
		// The press is on the bottom right corner of E11, the grip, and the release at F13's
		// corner, which stretches the shape to cover F12.
		drag(book, corner.right, corner.bottom, end.right, end.bottom, 0);
		assertTrue(isGreen(paint(book), rect(book, 11, 5)));
	}

	private static BufferedImage paint(JBook book)
	{
		BufferedImage image = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);
		book.getAdapter().paint(image.getGraphics());
		return image;
	}

	private static boolean isGreen(BufferedImage image, Rect cell)
	{
		// The mask drops the alpha byte so only the colour is compared, at the cell's centre
		// pixel.
		return (image.getRGB((cell.left + cell.right) / 2, (cell.top + cell.bottom) / 2) & 0xFFFFFF) == 0x00FF00;
	}

	/** A drag over cells selects the block from the pressed cell to the one under the mouse. */
	@Test
	public void dragOverCellsSelectsBlock() throws Exception
	{
		JBook book = book();
		Rect from = rect(book, 1, 3);
		Rect to = rect(book, 3, 4);
		// The press is at the centre of D2 and the release at the centre of E4.
		drag(book, (from.left + from.right) / 2, (from.top + from.bottom) / 2, (to.left + to.right) / 2, (to.top + to.bottom) / 2, 0);
		assertEquals("D2:E4", book.getSelection());
	}

	/** A cell whose format sets the drop-down flags has a button when active; a click on it opens the editor. */
	@Test
	public void dropdownButtonOpensCellEditor() throws Exception
	{
		JBook book = book();
		SheetImpl sheet = (SheetImpl) book.getBook().getSheet(0);
		CellFormatState format = new CellFormatState();
		// Starts from B2's current format so only the drop-down flags change.
		format.copyFrom(sheet.getRangeAt(1, 1, 1));
		format.dropdownFlags = 1;
		sheet.setRangeFormat(1, 1, 1, 1, format);
		Rect cell = rect(book, 1, 1);
		// The click is 3 pixels inside B2's right edge, where the button is.
		int x = cell.right - 3, y = (cell.top + cell.bottom) / 2;
		send(book, MouseEvent.MOUSE_MOVED, x, y, 0);
		send(book, MouseEvent.MOUSE_PRESSED, x, y, InputEvent.BUTTON1_DOWN_MASK);
		send(book, MouseEvent.MOUSE_RELEASED, x, y, 0);
		assertTrue(((SheetController) book.getController()).isEditing());
	}

	/** A double click on a data cell of a pivot table shows its detail on a new sheet. */
	@Test
	public void doubleClickOnPivotDataCellShowsDetail() throws Exception
	{
		JBook book = book();
		String[] regions = { "Region", "East", "West", "East" };
		for (int i = 0; i < regions.length; i++)
		{
			book.setText(i, 0, regions[i]);
			// B1 is overwritten with the header Amount, leaving East amounts 1 and 3 and West 2.
			book.setNumber(i, 1, i);
		}
		book.setText(0, 1, "Amount");
		// With A1 active, detectList finds the list from its header row.
		book.setActiveCell(0, 0);
		com.f1j.ss.pivot.PivotRangeDef def = book.getPivotRangeModel().getPivotRangeDef();
		def.getDataSourceInfo().applyList(def.getDataSourceInfo().detectList());
		def.setLocationType(com.f1j.ss.pivot.PivotRangeDef.ELocationType.eExistingSheet);
		// The pivot table is placed on the same sheet, starting at row 0, column 4.
		def.setLocation(book.getBook().getSheet(0), 0, 4);
		com.f1j.ss.pivot.PivotRange pivot = book.getPivotRangeModel().applyPivotRangeDef(def);
		pivot.getField("Region").setOrientation(com.f1j.ss.pivot.PivotRange.EArea.row);
		pivot.getField("Amount").setOrientation(com.f1j.ss.pivot.PivotRange.EArea.data);
		// Registers the pivot command target for this book before the double click.
		com.f1j.swing.ui.ss.ActionRegistry.forPanel(book).register(com.f1j.swing.ui.ss.pivot.PivotCommandTarget.create(book));
		Rect cell = rect(book, 1, 5);
		int x = cell.left + 5, y = cell.top + 5;
		// Sent directly because send always uses a click count of 1. A count of 2 makes this press
		// a double click on F2, the first data cell.
		book.dispatchEvent(new MouseEvent(book, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, x, y, 2, false, MouseEvent.BUTTON1));
		send(book, MouseEvent.MOUSE_RELEASED, x, y, 0);
		// The detail goes to a second sheet, where A3 reads East.
		assertEquals(2, book.getNumSheets());
		assertEquals("East", book.getText(2, 0));
	}
}
