/*
 * Feeds bytes through TextImporter with a code page that matches how they were encoded, then reads
 * them back row by row. nextRow moves to the next row and returns false once the input is used up.
 * nextField then returns that row's fields in order, and null after the last one.
 */
package com.f1j.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TextImporterTest
{
	private static TextImporter open(byte[] bytes, int codePage) throws Exception
	{
		TextImporter importer = new TextImporter();
		importer.open(new MemoryStream(bytes), (short) codePage);
		return importer;
	}

	/** Tab-separated rows split into fields; quoted fields keep tabs, breaks and doubled quotes. */
	@Test
	public void splitsRowsAndFields() throws Exception
	{
		// The first row ends with CR LF and the second with LF alone. In the second row, quotes
		// keep a tab and a line break inside a field, and each doubled quote comes back as one.
		TextImporter importer = open("a\tb\r\n\"x\ty\"\t\"say \"\"hi\"\"\nthere\"\n".getBytes("UTF-8"), 65001);
		assertTrue(importer.nextRow());
		assertEquals("a", importer.nextField());
		assertEquals("b", importer.nextField());
		assertNull(importer.nextField());
		assertTrue(importer.nextRow());
		assertEquals("x\ty", importer.nextField());
		assertEquals("say \"hi\"\nthere", importer.nextField());
		assertNull(importer.nextField());
		assertFalse(importer.nextRow());
	}

	/** Unicode text with its byte-order mark loses the mark. */
	@Test
	public void utf16WithMark() throws Exception
	{
		// These are UTF-16 little-endian bytes, so each character's zero byte follows it, after
		// the FF FE mark.
		TextImporter importer = open(new byte[] { (byte) 0xFF, (byte) 0xFE, 'q', 0, '\t', 0, 'r', 0 }, 1200);
		assertTrue(importer.nextRow());
		assertEquals("q", importer.nextField());
		assertEquals("r", importer.nextField());
	}
}
