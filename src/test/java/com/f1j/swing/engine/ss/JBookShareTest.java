/*
 * Checks the ways JBook components share workbook content. attach makes two components show one
 * workbook, so edits and modified events pass between them. copyAll and copyAllToBook copy
 * content, and swapWorkbooks exchanges it. A group name links separate books, so a formula can
 * refer to another book of the group by its workbook name in brackets. Each test builds its own
 * components, but books in the same group affect each other for as long as they exist.
 */
package com.f1j.swing.engine.ss;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Components share a workbook (attach), copy one (copyAll) or exchange theirs
 * (swapWorkbooks); a component attached to another's book hears its changes.
 */
public class JBookShareTest
{
	@BeforeClass
	public static void headless()
	{
		System.setProperty("java.awt.headless", "true");
	}

	@Test
	public void attachedBooksShareEditsAndEvents() throws Exception
	{
		JBook first = new JBook();
		first.setText(0, 0, "shared");
		JBook second = new JBook();
		// After attach, second reads the cell first wrote before the attach, so it sees the
		// existing content, not a fresh book.
		second.attach(first);
		assertEquals("shared", second.getText(0, 0));
		// A one-element array lets the lambda count events, because a lambda may not assign to a
		// local variable.
		final int[] heard = new int[1];
		second.addModifiedListener(e -> heard[0]++);
		// The change is made through first. The listener on second firing proves modified events
		// reach components attached to the same workbook.
		first.setText(1, 0, "from first");
		assertEquals("from first", second.getText(1, 0));
		assertEquals(true, heard[0] > 0);

		JBook third = new JBook();
		// Attaching to first.getBook() rather than to the component. Edits made through third must
		// show up in first.
		third.attach(first.getBook());
		third.setText(2, 0, "from third");
		assertEquals("from third", first.getText(2, 0));
	}

	@Test
	public void copyIsIndependentAndSwapExchanges() throws Exception
	{
		JBook source = new JBook();
		source.setText(0, 0, "source");
		JBook copy = new JBook();
		copy.copyAll(source);
		// Changing the copy leaves the source's text alone, so copyAll copies rather than shares.
		copy.setText(0, 0, "copy");
		assertEquals("source", source.getText(0, 0));

		// After the swap each component shows the other's workbook. The last edit checks the
		// swapped-in book still takes edits.
		source.swapWorkbooks(copy.getBookModel());
		assertEquals("copy", source.getText(0, 0));
		assertEquals("source", copy.getText(0, 0));
		copy.setText(1, 1, "still alive");
		assertEquals("still alive", copy.getText(1, 1));
	}

	/** A book copied into another component's book shows there, whichever sheet it showed. */
	@Test
	public void copyIntoAShownBookReachesItsView() throws Exception
	{
		JBook shown = new JBook();
		shown.insertSheets(1, 1);
		// shown displays its second sheet when the copy arrives. The test checks the copied first
		// sheet still reaches the view getNumber reads.
		shown.setSheet(1);
		JBook source = new JBook();
		source.setNumber(0, 0, 9);
		source.copyAllToBook(shown.getBook());
		assertEquals(9, shown.getNumber(0, 0), 0);
	}

	/** Two components exchange their books by the component form of swapWorkbooks too. */
	@Test
	public void componentsSwapTheirBooks() throws Exception
	{
		JBook left = new JBook();
		left.setText(0, 0, "left");
		JBook right = new JBook();
		right.setText(0, 0, "right");
		left.swapWorkbooks(right);
		assertEquals("right", left.getText(0, 0));
		assertEquals("left", right.getText(0, 0));
	}

	/** A copied book's references to its sheets and names are its own, not the source's. */
	@Test
	public void copiedFormulasReferToTheCopy() throws Exception
	{
		JBook source = new JBook();
		source.insertSheets(1, 1);
		source.setSheet(1);
		source.setNumber(0, 0, 5);
		source.setSheet(0);
		source.setDefinedName("k", "3");
		// Both the sheet reference and the defined name are resolved in the copy. After the source
		// changes, the copy still computes 5*3=15 instead of 100*4=400.
		source.setFormula(0, 0, "Sheet2!A1*k");
		JBook copy = new JBook();
		copy.copyAll(source);
		source.setSheet(1);
		source.setNumber(0, 0, 100);
		source.setDefinedName("k", "4");
		copy.recalc();
		assertEquals(15, copy.getNumber(0, 0), 0);
		// The formula text must come back unchanged, so the copy's references are written without
		// any source-book prefix.
		assertEquals("Sheet2!A1*k", copy.getFormula(0, 0));
	}

	/** A reference to a sheet of another book of the group is written with that book's name. */
	@Test
	public void referenceToAGroupBookShowsItsName() throws Exception
	{
		JBook other = new JBook();
		other.setGroup("shared");
		other.setWorkbookName("Prices");
		other.setNumber(0, 0, 21);
		JBook book = new JBook();
		book.setGroup("shared");
		// The bracketed name chooses the book in group "shared" whose workbook name is Prices.
		// 21*2 gives 42 before the change.
		book.setFormula(0, 0, "[Prices]Sheet1!A1*2");
		assertEquals("[Prices]Sheet1!A1*2", book.getFormula(0, 0));
		// Feeding the shown formula text back in must parse to the same reference. Otherwise the
		// second cell would not follow Prices.
		book.setFormula(1, 0, book.getFormula(0, 0));
		other.setNumber(0, 0, 1);
		book.recalc();
		// After Prices!A1 becomes 1, the re-entered formula gives 1*2=2.
		assertEquals(2, book.getNumber(1, 0), 0);
	}

	/** copyRange into another book without the referenced sheet refers to the source book's sheet. */
	@Test
	public void copiedRangeRefersToTheSourceSheet() throws Exception
	{
		JBook source = new JBook();
		source.setGroup("copies");
		source.setWorkbookName("Source");
		source.insertSheets(1, 1);
		source.setSheet(1);
		source.setNumber(0, 0, 5);
		source.setSheet(0);
		source.setFormula(0, 0, "Sheet2!A1*2");
		JBook target = new JBook();
		target.setGroup("copies");
		// target has no Sheet2, so the copied formula must point back into the Source book of the
		// group.
		source.copyRange(0, 0, 0, 0, target, 0, 0, 0, 0);
		// The reference gets the source's workbook name in brackets. After recalc it reads 5 from
		// Source and gives 5*2=10.
		assertEquals("[Source]Sheet2!A1*2", target.getFormula(0, 0));
		target.recalc();
		assertEquals(10, target.getNumber(0, 0), 0);
	}

	/** Two cells with the same formula into another book of the group both follow its change. */
	@Test
	public void sameFormulasFollowAGroupBook() throws Exception
	{
		JBook other = new JBook();
		other.setGroup("follow");
		other.setWorkbookName("Rates");
		other.setNumber(0, 0, 21);
		JBook book = new JBook();
		book.setGroup("follow");
		book.setFormula(0, 0, "[Rates]Sheet1!A1*2");
		book.setFormula(1, 0, "[Rates]Sheet1!A1*2");
		// No recalc is called here. Both cells must already show 1*2=2, so each formula cell is
		// updated by the change in Rates.
		other.setNumber(0, 0, 1);
		assertEquals(2, book.getNumber(0, 0), 0);
		assertEquals(2, book.getNumber(1, 0), 0);
	}

	/** A formula into another book of the group, saved and read back alone, keeps its reference by name. */
	@Test
	public void referenceToAGroupBookReadsBackAlone() throws Exception
	{
		JBook other = new JBook();
		other.setGroup("saved");
		other.setWorkbookName("Costs");
		JBook book = new JBook();
		book.setGroup("saved");
		book.setFormula(0, 0, "[Costs]Sheet1!A1*2");
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		// Written with type 17 into memory and read into a JBook with no group. The name Costs can
		// no longer be found, yet the formula text must keep it.
		book.write(out, (short) 17);
		JBook back = new JBook();
		back.read(new java.io.ByteArrayInputStream(out.toByteArray()));
		assertEquals("[Costs]Sheet1!A1*2", back.getFormula(0, 0));
	}
}
