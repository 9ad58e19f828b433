/*
 * Checks sheet and book protection and file passwords. A protected sheet refuses entries in locked
 * cells, and only the right password lifts the protection. Protection settings must survive a
 * write and read in both file types. A hidden cell's formula stays out of the edit bar. An
 * encrypted file opens only with its open password. Flag values are passed and compared as given,
 * without interpreting them.
 */
package com.f1j.swing.engine.ss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.f1j.spreadsheet.BookModelImpl;
import com.f1j.spreadsheet.CellFormat;
import com.f1j.spreadsheet.ReadParams;
import com.f1j.spreadsheet.ReadResults;
import com.f1j.spreadsheet.View;
import com.f1j.spreadsheet.WriteParams;
import com.quavivan.util.AccessDeniedException;
import com.quavivan.util.F1Exception;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Protection (a protected sheet refuses entries in locked cells, only its password lifts it)
 * and passwords of the saved file (an encrypted workbook opens only with its password).
 */
public class ProtectionTest
{
	/**
	 * Runs before any test so JBook can be built without a display.
	 */
	@BeforeClass
	public static void headless()
	{
		System.setProperty("java.awt.headless", "true");
	}

	@Test
	public void protectedSheetRefusesLockedCells() throws Exception
	{
		JBook book = new JBook();
		book.setNumber(0, 0, 1);
		// Cells are locked unless told otherwise. A2 is unlocked here, before protecting, so it
		// still takes entries once the sheet is protected.
		CellFormat unlocked = book.getCellFormat(1, 0, 1, 0);
		unlocked.setLocked(false);
		book.setCellFormat(unlocked, 1, 0, 1, 0);
		book.setSheetProtection(0, true, "secret", 1024 | 16384);

		try {
			// Goes through a Range so the protection check applies. The locked A1 must throw
			// AccessDeniedException and keep its value 1.
			book.getRange(0, 0, 0, 0).setEntry("5");
			fail("a locked cell took an entry");
		} catch (AccessDeniedException e) {
		}
		book.getRange(1, 0, 1, 0).setEntry("7");
		assertEquals(1, book.getNumber(0, 0), 0);
		assertEquals(7, book.getNumber(1, 0), 0);

		try {
			// A wrong password throws F1Exception and leaves the protection on, as the next
			// assertion checks.
			book.setSheetProtection(0, false, "wrong", 0);
			fail("a wrong password lifted the protection");
		} catch (F1Exception e) {
		}
		assertTrue(book.isEnableProtection());
		book.setSheetProtection(0, false, "secret", 0);
		assertFalse(book.isEnableProtection());
		book.getRange(0, 0, 0, 0).setEntry("5");
		assertEquals(5, book.getNumber(0, 0), 0);
	}

	/** Sheet and book protection, their passwords, the actions still allowed and the book's flags are kept in both file types. */
	@Test
	public void protectionKeptInFiles() throws Exception
	{
		JBook book = new JBook();
		book.setSheetProtection(0, true, "secret", 1024 | 16384);
		book.setBookProtection(true, "bookpw", 0x40000000);
		// The same protected book is written in both types. Each copy read back must keep the
		// flags and both passwords, and the right passwords must lift both protections.
		for (short type : new short[] { 17, 11 })
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			book.write(out, type);
			JBook back = new JBook();
			back.read(new ByteArrayInputStream(out.toByteArray()));
			assertTrue(back.isSheetProtected(0));
			assertEquals(1024 | 16384, back.getSheetProtectionFlags(0));
			assertTrue(back.isBookPasswordProtected());
			assertEquals(0x40000000, back.getBookProtectionFlags());
			// The test only requires that this action is not refused after reading. The number is
			// passed as given.
			assertFalse(back.isProhibitedBookAction(Integer.MIN_VALUE));
			try {
				back.setSheetProtection(0, false, "wrong", 0);
				fail("a wrong password lifted the protection");
			} catch (F1Exception e) {
			}
			back.setSheetProtection(0, false, "secret", 0);
			assertFalse(back.isSheetProtected(0));
			back.setBookProtection(false, "bookpw", 0);
			assertFalse(back.isBookProtected());
		}
	}

	/** A book protected with a password and no locks comes back protected, nothing locked. */
	@Test
	public void bookProtectionWithoutLocksKeptInFiles() throws Exception
	{
		JBook book = new JBook();
		book.setBookProtection(true, "bp", 0);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		book.write(out, (short) 17);
		JBook back = new JBook();
		back.read(new ByteArrayInputStream(out.toByteArray()));
		assertTrue(back.isBookPasswordProtected());
		// Zero flags must come back as zero. The password alone keeps the book protected.
		assertEquals(0, back.getBookProtectionFlags());
	}

	/** The edit bar shows no formula of a hidden cell while its sheet is protected. */
	@Test
	public void hiddenFormulaStaysOutOfTheEditBar() throws Exception
	{
		JBook book = new JBook();
		book.setFormula(0, 0, "1+2");
		CellFormat hidden = book.getCellFormat(0, 0, 0, 0);
		hidden.setHidden(true);
		book.setCellFormat(hidden, 0, 0, 0, 0);
		book.setSelection(0, 0, 0, 0);
		// The view's cell access supplies the text the edit bar shows for the selected cell.
		View.CellAccess editBar = ((BookModelImpl) book.getBookModelImpl()).getSSView().getCellAccess();
		assertEquals("=1+2", editBar.getEntry());
		book.setSheetProtection(0, true, null, 1024 | 16384);
		// Once the sheet is protected, the hidden formula's entry reads empty, but the cell still
		// computes 1+2 = 3.
		assertEquals("", editBar.getEntry());
		assertEquals(3, book.getNumber(0, 0), 0);
	}

	@Test
	public void encryptedWorkbookOpensOnlyWithItsPassword() throws Exception
	{
		JBook book = new JBook();
		book.setText(0, 0, "confidential");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Type 11 with an open password and a modify password. The remaining arguments are passed
		// as given.
		book.write(out, new WriteParams((short) 11, 0, "open", "modify", (short) 2));
		byte[] file = out.toByteArray();
		// ISO-8859-1 maps each byte to one character. If the text were stored in plain ASCII it
		// would be found; its absence shows the content was not written in the clear.
		assertFalse(new String(file, "ISO-8859-1").contains("confidential"));

		JBook read = new JBook();
		ReadResults results = read.read(new ByteArrayInputStream(file), new ReadParams().setPassword("open"));
		assertEquals("confidential", read.getText(0, 0));
		// The results of the read can test the modify password, which was not needed to open the
		// file.
		assertTrue(results.testSavePassword("modify"));
		assertFalse(results.testSavePassword("other"));
		try {
			// Reading without a password must throw AccessDeniedException rather than return
			// unreadable content.
			new JBook().read(new ByteArrayInputStream(file), new ReadParams());
			fail("opened without the password");
		} catch (AccessDeniedException e) {
		}
	}
}
