package com.f1j.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

/**
 * Passes a stream on without a leading UTF-8 byte-order mark; the mark is looked for on the
 * first read.
 */
public class BomSkippingInputStream extends PushbackInputStream
{
	private boolean checked;

	public BomSkippingInputStream(InputStream in)
	{
		// The pushback buffer of 3 holds the bytes read while looking for the mark.
		super(in, 3);
	}

	private void skipMark() throws IOException
	{
		// Set first so that the unread bytes and later reads are not checked again. Only the two
		// read methods look for the mark.
		checked = true;
		byte[] head = new byte[3];
		int count = 0;
		int n;
		// A read may return fewer bytes than asked for, so this loops until it has 3 or reaches
		// the end.
		while (count < 3 && (n = super.read(head, count, 3-count)) > 0)
			count += n;
		// If there is no mark, the bytes are put back unchanged; a stream shorter than 3 bytes is
		// passed on whole.
		if (!(count == 3 && head[0] == (byte) 0xEF && head[1] == (byte) 0xBB && head[2] == (byte) 0xBF))
			unread(head, 0, count);
	}

	public int read() throws IOException
	{
		if (!checked)
			skipMark();
		return super.read();
	}

	public int read(byte[] buffer, int offset, int length) throws IOException
	{
		if (!checked)
			skipMark();
		return super.read(buffer, offset, length);
	}
}
