/*
 * Writes a compound file into a MemoryStream through OleStorage.create and createStream, then
 * reopens those bytes with OleStorage.open and compares each stream with what was written. close
 * has to come before toByteArray, so that the finished file is what gets read back.
 */
package com.f1j.io.ole;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.f1j.io.DataStream;
import com.f1j.io.MemoryStream;

import org.junit.Test;

public class OleStorageTest
{
	/**
	 * Fills a buffer with a repeating but non-constant pattern, so data read from the wrong place
	 * shows up as a mismatch. For example, index 9 gives 9*31+7 = 286, which is stored as the byte
	 * 30.
	 */
	private static byte[] bytes(int size)
	{
		byte[] data = new byte[size];
		for (int i = 0; i < size; i++)
			data[i] = (byte) (i * 31 + 7);
		return data;
	}

	/** A written compound file reads back with its streams, large and in the mini stream. */
	@Test
	public void writtenStreamsReadBack() throws Exception
	{
		MemoryStream file = new MemoryStream();
		OleStorage storage = OleStorage.create(file, 18);
		byte[] big = bytes(20000);
		byte[] small = bytes(100);
		storage.createStream("Workbook", 18).write(big, 0, big.length);
		storage.createStream("Extra", 18).write(small, 0, small.length);
		storage.close();

		byte[] written = file.toByteArray();
		assertTrue(OleSignature.matches(written, 8));
		// The finished file is a whole number of 512-byte sectors.
		assertEquals(0, written.length % 512);

		OleStorage read = OleStorage.open(new MemoryStream(written));
		// The stream was created as "Workbook", so this lookup shows that names match whatever
		// their case.
		DataStream workbook = read.openStream("WORKBOOK");
		byte[] back = new byte[(int) workbook.length()];
		workbook.readFully(back, 0, back.length);
		assertArrayEquals(big, back);
		DataStream extra = read.openStream("Extra");
		byte[] smallBack = new byte[(int) extra.length()];
		extra.readFully(smallBack, 0, smallBack.length);
		assertArrayEquals(small, smallBack);
		// A name that was never created returns null rather than throwing.
		assertNull(read.openStream("Book"));
	}

	/** A book big enough to need more FAT sectors than the header lists still reads back. */
	@Test
	public void largeFileUsesExtraFatSectors() throws Exception
	{
		MemoryStream file = new MemoryStream();
		OleStorage storage = OleStorage.create(file, 18);
		// Seven megabytes plus 5 bytes, so the last sector is only partly filled.
		byte[] big = bytes(7 * 1024 * 1024 + 5);
		storage.createStream("Workbook", 18).write(big, 0, big.length);
		storage.close();
		DataStream back = OleStorage.open(new MemoryStream(file.toByteArray())).openStream("Workbook");
		byte[] data = new byte[(int) back.length()];
		back.readFully(data, 0, data.length);
		assertArrayEquals(big, data);
	}

	@Test(expected = java.io.IOException.class)
	public void otherBytesAreNotACompoundFile() throws Exception
	{
		// 1024 zero bytes carry no compound-file signature, so open throws IOException.
		OleStorage.open(new MemoryStream(new byte[1024]));
	}
}
