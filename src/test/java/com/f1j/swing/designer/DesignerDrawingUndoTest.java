package com.f1j.swing.designer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.f1j.spreadsheet.GRObject;
import com.f1j.swing.engine.ss.JBook;

import java.awt.GraphicsEnvironment;

import org.junit.Assume;
import org.junit.Test;

/** Job 63: the designer's order and flip commands are undone by Edit > Undo (needs a display). */
public class DesignerDrawingUndoTest
{
	@Test
	public void orderAndFlipAreUndone() throws Exception
	{
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		Designer designer = Designer.createInstance();
		JBook book = new JBook();
		designer.addDocument(book, null, null);
		GRObject first = book.addObject(GRObject.eRectangle, 1, 1, 2, 2);
		book.addObject(GRObject.eOval, 2, 2, 2, 2);
		book.setSelection(first);
		designer.execute(1073741883, 0, null);
		assertEquals(GRObject.eRectangle, book.getObject(1).getType());
		assertTrue(designer.getUndoHistory().canUndo());
		designer.execute(Designer.CMD_UNDO, 0, null);
		assertEquals(GRObject.eRectangle, book.getObject(0).getType());
		book.setSelection(book.getObject(0));
		designer.execute(1073741888, 0, null);
		assertTrue(designer.getUndoHistory().canUndo());
		designer.execute(Designer.CMD_UNDO, 0, null);
		assertEquals(false, book.getObject(0).getShape().getShape().isHorizontalFlip());
	}
}
