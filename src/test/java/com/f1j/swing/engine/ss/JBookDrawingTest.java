/*
 * Tests how drawing objects behave on a JBook sheet. Shapes are created with addObject or
 * addPicture and found again by index through getObject, whose GRObject leads to a Shape through
 * getShape().getShape(). Each test changes them through the book (selection, bring to front, key
 * and mouse events) or through the DrawingModel from getDrawing, then reads types, anchors,
 * formats or the selection back. Some tests write the book to an in-memory stream and read it into
 * a fresh JBook to check what the file keeps. Every test builds its own JBook, so the tests share
 * no state.
 */
package com.f1j.swing.engine.ss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.f1j.spreadsheet.DrawingModel;
import com.f1j.spreadsheet.GRObject;
import com.quavivan.drawing.DashStyle;
import com.quavivan.drawing.DrawingAction;
import com.quavivan.drawing.Format;
import com.quavivan.drawing.LineFormat;
import com.quavivan.drawing.Shape;
import com.quavivan.drawing.ShapeDrawingModel;
import com.quavivan.drawing.ShapeRange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Drawing objects added through JBook, moved, ordered, grouped, and kept in files.
 */
public class JBookDrawingTest
{
	/**
	 * Runs once before the tests so that AWT components and ImageIO work without a display; the
	 * property takes effect only if it is set before AWT first checks for headless mode.
	 */
	@BeforeClass
	public static void headless()
	{
		System.setProperty("java.awt.headless", "true");
	}

	/** A rectangle, an oval, a text box and a line join the sheet in order; one is moved. */
	@Test
	public void shapesAreAddedAndMoved() throws Exception
	{
		JBook book = new JBook();
		// The second argument steps by 3 per object (1, 4, 7, 10), and the loop also checks that
		// addObject returns an object of the requested type.
		short[] types = { GRObject.eRectangle, GRObject.eOval, GRObject.eText, GRObject.eLine };
		for (int i = 0; i < types.length; i++)
			assertEquals(types[i], book.addObject(types[i], 1, 1 + 3 * i, 2, 2).getType());
		// getObject indexes follow the order in which the objects were added, from 0 to 3.
		for (int i = 0; i < types.length; i++)
			assertEquals(types[i], book.getObject(i).getType());
		Shape oval = book.getObject(1).getShape().getShape();
		DrawingModel drawing = book.getDrawing();
		// The asserts below show that the first argument of createShapeAnchor becomes the left
		// edge (5) and the last becomes the bottom (9).
		oval.setShapeAnchor(drawing.createShapeAnchor(5, 6, 7, 9));
		// The cast gives access to getLeft and getBottom on the sheet's own anchor type.
		com.f1j.spreadsheet.ShapeAnchor moved = (com.f1j.spreadsheet.ShapeAnchor) oval.getShapeAnchor();
		assertEquals(5.0, moved.getLeft(), 0.01);
		assertEquals(9.0, moved.getBottom(), 0.01);
	}

	/** The selected shape is brought to the front; two shapes group into one and ungroup again. */
	@Test
	public void shapesAreOrderedAndGrouped() throws Exception
	{
		JBook book = new JBook();
		GRObject first = book.addObject(GRObject.eRectangle, 1, 1, 2, 2);
		book.addObject(GRObject.eOval, 2, 2, 2, 2);
		book.setSelection(first);
		// bringToFront acts on the current selection, so the setSelection call above is required;
		// with two shapes the front is z-order position 1.
		book.objectBringToFront();
		assertEquals(1, first.getShape().getShape().getZOrderPosition());

		DrawingModel drawing = book.getDrawing();
		// setSelection replaces the selection and addSelection extends it, so the drawing's
		// selected range holds both shapes.
		book.setSelection(book.getObject(0));
		book.addSelection(book.getObject(1));
		ShapeRange both = drawing.getSelectedShapes();
		assertEquals(2, both.getShapeCount());
		Shape group = drawing.groupShapes(both);
		assertTrue(group.canUngroup());
		// The group takes one slot in place of two: index 0 holds an object of type 0 and index 1
		// is empty.
		assertEquals(0, book.getObject(0).getType());
		assertNull(book.getObject(1));
		drawing.setSelection(group);
		drawing.ungroupShapes(drawing.getSelectedShapes());
		// The oval comes first after ungrouping because the rectangle was brought to the front
		// earlier and keeps its place behind the oval in the list.
		assertEquals(GRObject.eOval, book.getObject(0).getType());
		assertEquals(GRObject.eRectangle, book.getObject(1).getType());
	}

	/** A copied shape is pasted as a new shape of its kind; a cut one leaves the sheet. */
	@Test
	public void shapesAreCopiedAndPasted() throws Exception
	{
		JBook book = new JBook();
		book.addObject(GRObject.eRectangle, 1, 1, 2, 2);
		book.setSelection(book.addObject(GRObject.eOval, 4, 4, 2, 2));
		// The cast exposes editCopy, editPaste and editCut on the drawing.
		ShapeDrawingModel drawing = (ShapeDrawingModel) book.getDrawing();
		drawing.editCopy();
		// The pasted oval is a new object appended after the two originals, at index 2.
		drawing.editPaste();
		assertEquals(GRObject.eOval, book.getObject(2).getType());
		book.setSelection(book.getObject(0));
		// The cut removes the rectangle at index 0, and the list closes up: the original oval
		// moves to 0, the copy moves to 1, and index 2 becomes empty.
		drawing.editCut();
		assertEquals(GRObject.eOval, book.getObject(0).getType());
		assertNull(book.getObject(2));
	}

	/** A shape's line (weight, dash, colour) and fill colour are set and kept in the native file. */
	@Test
	public void shapeFormatIsAppliedAndKept() throws Exception
	{
		JBook book = new JBook();
		Shape shape = book.addObject(GRObject.eRectangle, 1, 1, 2, 2).getShape().getShape();
		Format format = shape.getFormat();
		format.line().setWeight(3);
		format.line().setDashStyle(LineFormat.eDash);
		// Colours are given as 0xRRGGBB integers; red for the line, green for the fill.
		format.line().setForeColor(0xFF0000);
		format.fill().setForeColor(0x00FF00);
		// Because the format is written back with setFormat, the test does not depend on whether
		// getFormat returns a live or a detached object.
		shape.setFormat(format);
		assertEquals(3.0, shape.getFormat().line().getWeight(), 0.01);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The book is written in format 17 to memory and read into a fresh book, so the values
		// checked below come only from the written bytes.
		book.write(out, (short) 17);
		JBook back = new JBook();
		back.read(new ByteArrayInputStream(out.toByteArray()));
		Format kept = back.getObject(0).getShape().getShape().getFormat();
		assertEquals(3.0, kept.line().getWeight(), 0.01);
		// Dash styles are shared constants, so identity is the check.
		assertSame(LineFormat.eDash, kept.line().getDashStyle());
		// The mask keeps only the RGB bits, so any high bits in the read-back value do not affect
		// the comparison.
		assertEquals(0xFF0000, kept.line().getForeColor() & 0xFFFFFF);
		assertEquals(0x00FF00, kept.fill().getForeColor() & 0xFFFFFF);
	}

	/** A picture read from a PNG file is placed on the sheet. */
	@Test
	public void pictureIsInserted() throws Exception
	{
		// This is a 4 by 3 RGB image with one red pixel, encoded as PNG and then saved to a
		// temporary file, which is deleted when the JVM exits.
		BufferedImage image = new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB);
		image.setRGB(1, 1, 0xFF0000);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		File file = File.createTempFile("picture", ".png");
		file.deleteOnExit();
		Files.write(file.toPath(), png.toByteArray());
		JBook book = new JBook();
		// This form of addPicture takes a URL to the file; the next test passes the PNG bytes
		// directly instead.
		GRObject picture = book.addPicture(1, 1, 2, 2, file.toURI().toURL());
		assertEquals(GRObject.ePicture, picture.getType());
		assertEquals(GRObject.ePicture, book.getObject(0).getType());
	}

	/** Shapes, their places, a text box's text and a picture survive the native (17) and Excel (11) formats. */
	@Test
	public void shapesAreKeptInFiles() throws Exception
	{
		BufferedImage image = new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		// The same content is built in a fresh book for each format, so a failure points to one
		// format.
		for (short type : new short[] { 17, 11 })
		{
			JBook book = new JBook();
			book.setNumber(0, 0, 1);
			book.addObject(GRObject.eRectangle, 1, 1, 2, 2);
			book.addObject(GRObject.eOval, 4, 4, 2, 2);
			book.addPicture(6, 6, 2, 2, png.toByteArray());
			// The text box's text is set on its Shape, and the same path reads it back after the
			// round trip.
			book.addObject(GRObject.eText, 8, 1, 2, 1).getShape().getShape().setText("Note");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			book.write(out, type);
			JBook back = new JBook();
			back.read(new ByteArrayInputStream(out.toByteArray()));
			assertEquals(GRObject.eRectangle, back.getObject(0).getType());
			assertEquals(GRObject.eOval, back.getObject(1).getType());
			assertEquals(GRObject.ePicture, back.getObject(2).getType());
			assertEquals("Note", back.getObject(3).getShape().getShape().getText());
			// The oval was added at (4, 4, 2, 2) and reads back with left 4 and bottom 6, which is
			// 4 plus the extent 2.
			com.f1j.spreadsheet.ShapeAnchor oval = (com.f1j.spreadsheet.ShapeAnchor) back.getObject(1).getShape().getShape().getShapeAnchor();
			assertEquals(4.0, oval.getLeft(), 0.01);
			assertEquals(6.0, oval.getBottom(), 0.01);
		}
	}

	/** The Delete key deletes the selected shape and leaves the active cell alone. */
	@Test
	public void deleteKeyDeletesSelectedShape() throws Exception
	{
		JBook book = new JBook();
		// addNotify attaches the component as though it were shown, before the key event is passed
		// directly to the adapter's keyPressed.
		book.addNotify();
		book.setNumber(0, 0, 42);
		book.setSelection(book.addObject(GRObject.eRectangle, 1, 1, 2, 2));
		book.getAdapter().keyPressed(new java.awt.event.KeyEvent(book, java.awt.event.KeyEvent.KEY_PRESSED, 0, 0,
				java.awt.event.KeyEvent.VK_DELETE, java.awt.event.KeyEvent.CHAR_UNDEFINED));
		assertNull(book.getObject(0));
		// A1 still holds 42, which shows the Delete key reached only the shape.
		assertEquals(42, book.getNumber(0, 0), 0);
	}
	/** A square-dot line reads back as square dots (both dots are dash code 2), round dots as round. */
	@Test
	public void squareDotLineReadsBack() throws Exception
	{
		JBook book = new JBook();
		Shape shape = book.addObject(GRObject.eRectangle, 1, 1, 2, 2).getShape().getShape();
		// Both passes work on the same shape, so round dot is set over square dot; each style must
		// still come back as its own constant.
		for (DashStyle style : new DashStyle[] { LineFormat.eSquareDot, LineFormat.eRoundDot })
		{
			Format format = shape.getFormat();
			format.line().setDashStyle(style);
			shape.setFormat(format);
			assertSame(style, shape.getFormat().line().getDashStyle());
		}
	}

	/**
	 * A selected shape is the selection the cells' selection knows of: the cell selection
	 * is hidden while it lasts, and selecting cells drops the shape.
	 */
	@Test
	public void shapeAndCellSelectionsAreOne() throws Exception
	{
		JBook book = new JBook();
		book.setSelection(book.addObject(GRObject.eRectangle, 1, 1, 2, 2));
		// While a shape is selected, the cell selection count is 0.
		assertEquals(1, book.getSelectedObjectCount());
		assertEquals(0, book.getSelectionCount());
		// Selecting a cell range drops the selected shape.
		book.setSelection(3, 3, 3, 3);
		assertEquals(0, book.getSelectedObjectCount());
		assertEquals(1, book.getSelectionCount());
	}

	/** After undo and redo of bring to front, the selected shape is the moved shape of the drawing. */
	@Test
	public void selectionFollowsUndoOfAnOrderStep() throws Exception
	{
		JBook book = new JBook();
		book.setSelection(book.addObject(GRObject.eRectangle, 1, 1, 2, 2));
		book.addObject(GRObject.eOval, 2, 2, 2, 2);
		ShapeDrawingModel drawing = (ShapeDrawingModel) book.getDrawing();
		// The action must exist before bringToFront and be committed after it, so that undo and
		// redo have a recorded step to reverse.
		DrawingAction front = DrawingAction.forText(drawing.getOwner().getBook(), "front", false);
		drawing.getSelectedShapes().bringToFront();
		front.commit();
		front.undo();
		// After undo, the rectangle is back at index 0 and is still the selected shape, so
		// getObject order follows z-order.
		assertSame(book.getObject(0).getShape().getShape(), drawing.getSelectedShapes().getShape(0));
		front.redo();
		// After redo, the rectangle is at index 1, and the selection follows it.
		assertSame(book.getObject(1).getShape().getShape(), drawing.getSelectedShapes().getShape(0));
		assertEquals(GRObject.eRectangle, book.getObject(1).getType());
	}

	/** After a click selects a shape, the order and properties commands of its menu are enabled. */
	@Test
	public void clickedShapeEnablesItsMenuCommands() throws Exception
	{
		JBook book = new JBook();
		// The size and layout give the view the geometry needed to find the shape under a mouse
		// point.
		book.setSize(800, 400);
		book.doLayout();
		book.addObject(GRObject.eRectangle, 1, 1, 2, 2);
		com.quavivan.paint.Rect r = book.getSSView().getDrawingLayer().getDrawObject(0, 3).getFirstChild().getBounds();
		// The press lands 5 pixels inside the top-left corner of the drawn rectangle's bounds, so
		// it hits the shape rather than a cell.
		book.dispatchEvent(new java.awt.event.MouseEvent(book, java.awt.event.MouseEvent.MOUSE_PRESSED, 0,
				java.awt.event.InputEvent.BUTTON1_DOWN_MASK, r.left + 5, r.top + 5, 1, false, java.awt.event.MouseEvent.BUTTON1));
		for (int id : new int[] { 1073741849, 1073741853 })
		{
			// Each id gets a fresh CommandState whose enabled flag is filled in by updateState.
			com.f1j.swing.tools.CommandState state = new com.f1j.swing.tools.CommandState();
			state.id = id;
			book.getUIFactoryUI().updateState(state, null);
			assertTrue(state.enabled);
		}
	}
}
