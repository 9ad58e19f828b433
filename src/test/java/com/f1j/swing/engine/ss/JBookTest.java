package com.f1j.swing.engine.ss;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Recalculation through the component the program starts with: a JBook built without a frame
 * computes a SUM formula, and with automatic recalculation off follows a change only after recalc.
 */
public class JBookTest
{
	@BeforeClass
	public static void headless()
	{
		System.setProperty("java.awt.headless", "true");
	}

	@Test
	public void sumFollowsInputsAfterRecalc() throws Exception
	{
		JBook book = new JBook();
		book.setNumber(0, 0, 1.5);
		book.setNumber(1, 0, 2.5);
		book.setFormula(2, 0, "SUM(A1:A2)");
		assertEquals(4.0, book.getNumber(2, 0), 1e-9);

		book.setAutoRecalc(false);
		book.setNumber(0, 0, 10);
		book.recalc();
		assertEquals(12.5, book.getNumber(2, 0), 1e-9);
	}
}
