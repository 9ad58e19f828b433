/*
 * Exercises how a JBook keeps its workbook: through Java serialization of the bean, through
 * transactions, and through files it writes and reads back. Most tests change cells, send the book
 * through a byte stream or a temporary file, and compare what a new JBook reads with what was
 * written. Hyperlinks, frozen panes and formulas whose values are empty cells are checked in both
 * file types the loops write. The last test checks that a hyperlink's row follows row insertion
 * and deletion. Each test builds its own JBook, so no state is shared between tests.
 */
package com.f1j.swing.engine.ss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import com.f1j.spreadsheet.Hyperlink;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A JBook bean is written with its workbook inline and read back; grouped edits are
 * rolled back or committed as a transaction.
 */
public class JBookPersistTest
{
	/**
	 * Runs once before any test so that building JBook components needs no display.
	 */
	@BeforeClass
	public static void headless()
	{
		// Must be set before the first AWT class loads. Otherwise a machine without a screen can
		// fail as soon as a component is built.
		System.setProperty("java.awt.headless", "true");
	}

	@Test
	public void beanKeepsItsWorkbook() throws Exception
	{
		JBook book = new JBook();
		// One text cell and one formula cell show that serialization keeps both stored values and
		// formulas that still compute.
		book.setText(0, 0, "kept");
		book.setFormula(1, 1, "2*21");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(book);
		out.close();

		// The book is read back from the very bytes just written. No file is involved, so the
		// workbook must travel inside the stream itself.
		JBook read = (JBook) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertEquals("kept", read.getText(0, 0));
		// The formula 2*21 must still give 42 after the round trip, so the formula was restored
		// with its value or recalculated.
		assertEquals(42.0, read.getNumber(1, 1), 0);
		// Editing after the read shows the deserialized bean is usable, not just a frozen copy.
		read.setText(0, 0, "editable");
		assertEquals("editable", read.getText(0, 0));
	}

	@Test
	public void rollbackUndoesTheTransactionAndCommitKeepsIt() throws Exception
	{
		JBook book = new JBook();
		// The value 1 is set before transactStart, so it is the state the rollback must return to.
		book.setNumber(0, 0, 1);
		book.transactStart();
		book.setNumber(0, 0, 2);
		book.setText(1, 0, "gone");
		book.transactRollback();
		assertEquals(1.0, book.getNumber(0, 0), 0);
		// A cell that was empty before the transaction reads back as an empty string once the
		// rollback removes its text.
		assertEquals("", book.getText(1, 0));

		// A second transaction on the same book shows a rollback leaves the book ready to start
		// again.
		book.transactStart();
		book.setNumber(0, 0, 3);
		book.transactCommit();
		assertEquals(3.0, book.getNumber(0, 0), 0);
	}

	/** A bean named after a file keeps its workbook in that file and its name in the stream. */
	@Test
	public void beanNamedAfterAFileKeepsItThere() throws Exception
	{
		File file = File.createTempFile("bean", ".vts");
		// createTempFile makes the file, and deleting it leaves only a free name. The file that
		// later exists must therefore have been written by the bean, not left over.
		file.delete();
		// deleteOnExit still takes effect after the delete, so whatever the serialization writes
		// there is removed when the JVM ends.
		file.deleteOnExit();
		JBook book = new JBook();
		book.setFileName(file.getPath());
		book.setText(0, 0, "in the file");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(book);
		out.close();

		// After reading, the name must come back from the stream and the cell text from the named
		// file.
		JBook read = (JBook) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertEquals(file.getPath(), read.getFileName());
		assertEquals("in the file", read.getText(0, 0));
		// A separate JBook that reads the path directly proves the workbook really landed in the
		// file, not only in the stream.
		JBook fromFile = new JBook();
		fromFile.read(file.getPath());
		assertEquals("in the file", fromFile.getText(0, 0));
	}

	/** A hyperlink and frozen panes come back from a native and an Excel file. */
	@Test
	public void linkAndFrozenPanesKeptInFiles() throws Exception
	{
		// Each type is written to a file with a matching extension: 17 gets ".vts" and 11 gets
		// ".xls". The same assertions then hold for both formats.
		for (short type : new short[] { 17, 11 })
		{
			File file = File.createTempFile("links", type == 17 ? ".vts" : ".xls");
			file.deleteOnExit();
			JBook book = new JBook();
			// The link covers row 1 and columns 1 to 2. That is why getRow1 must read 1 and
			// getCol2 must read 2 after the read.
			book.addHyperlink(1, 1, 1, 2, 0, "http://example.com/", 1, "tip");
			// Freezing 3 rows and 2 columns is what getFixedRows and getFixedCols must return
			// after the read.
			book.freezePanes(0, 0, 3, 2, false);
			book.write(file.getPath(), type);

			JBook read = new JBook();
			read.read(file.getPath());
			// Index 0 of getHyperlinks is the first sheet. The test expects the one link written
			// to come back first.
			Hyperlink link = read.getHyperlinks(0)[0];
			assertEquals("http://example.com/", link.getText());
			assertEquals(1, link.getType());
			assertEquals("tip", link.getToolTipText());
			assertEquals(1, link.getRow1());
			assertEquals(2, link.getCol2());
			assertTrue(read.isFrozenPanes());
			assertEquals(3, read.getFixedRows());
			assertEquals(2, read.getFixedCols());
		}
	}

	/** A formula whose value is an empty cell is kept in an Excel file. */
	@Test
	public void formulaOfEmptyCellKeptInExcelFile() throws Exception
	{
		File file = File.createTempFile("empty", ".xls");
		file.deleteOnExit();
		JBook book = new JBook();
		// C9 is never filled, so this formula's value is an empty cell. The test checks that the
		// formula text survives the Excel write anyway.
		book.setFormula(0, 0, "C9");
		book.write(file.getPath(), (short) 11);
		JBook read = new JBook();
		read.read(file.getPath());
		assertEquals("C9", read.getFormula(0, 0));
	}

	/** A hyperlink moves with its cell when rows are inserted or deleted above it. */
	@Test
	public void hyperlinkMovesWithInsertedAndDeletedRows() throws Exception
	{
		JBook book = new JBook();
		// Links the single cell at row 3, column 1, with no tooltip.
		book.addHyperlink(3, 1, 3, 1, 0, "http://example.com/", 1, null);
		// The inserted range covers rows 0 to 1, two rows above the link, so the link moves from
		// row 3 to row 5.
		book.insertRange(0, 0, 1, 0, (short) 3);
		assertEquals(5, book.getHyperlinks(0)[0].getRow1());
		// Deleting row 5 removes the link's only row, so the sheet is left with no hyperlinks.
		book.deleteRange(5, 0, 5, 0, (short) 3);
		assertEquals(0, book.getHyperlinks(0).length);
	}
}
