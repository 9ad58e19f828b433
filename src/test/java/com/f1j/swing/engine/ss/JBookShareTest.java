package com.f1j.swing.engine.ss;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job 9: components share a workbook (attach), copy one (copyAll) or exchange theirs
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
		second.attach(first);
		assertEquals("shared", second.getText(0, 0));
		final int[] heard = new int[1];
		second.addModifiedListener(e -> heard[0]++);
		first.setText(1, 0, "from first");
		assertEquals("from first", second.getText(1, 0));
		assertEquals(true, heard[0] > 0);

		JBook third = new JBook();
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
		copy.setText(0, 0, "copy");
		assertEquals("source", source.getText(0, 0));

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
		shown.setSheet(1);
		JBook source = new JBook();
		source.setNumber(0, 0, 9);
		source.copyAllToBook(shown.getBook());
		assertEquals(9, shown.getNumber(0, 0), 0);
	}
}
