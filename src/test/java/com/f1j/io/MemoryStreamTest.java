package com.f1j.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class MemoryStreamTest
{
	/** Bytes already taken from an input are replayed before the rest of it, from position 0. */
	@Test
	public void replaysHeadThenRest() throws Exception
	{
		StreamInput in = new StreamInput(new ByteArrayInputStream(new byte[] { 1, 2, 3, 4, 5 }));
		byte[] head = new byte[2];
		// These two bytes are now consumed from the input, so only the stream's copy of them can
		// bring them back.
		assertEquals(2, in.read(head, 0, 2));
		MemoryStream stream = new MemoryStream(head, 2, in);
		byte[] all = new byte[8];
		// One read returns the head and the rest together: 2 + 3 = 5 bytes, fewer than the 8 asked
		// for.
		assertEquals(5, stream.read(all, 0, 8));
		assertArrayEquals(new byte[] { 1, 2, 3, 4, 5, 0, 0, 0 }, all);
		// At the end a read gives 0, not -1.
		assertEquals(0, stream.read(all, 0, 1));
	}

	/** Output for a target that cannot seek is patched in memory and handed over on close. */
	@Test
	public void collectsForTargetUntilClose() throws Exception
	{
		ByteArrayOutputStream sink = new ByteArrayOutputStream();
		MemoryStream stream = new MemoryStream(new StreamOutput(sink));
		stream.write(new byte[] { 1, 2, 3 }, 0, 3);
		stream.seek(1);
		stream.write(new byte[] { 9 }, 0, 1);
		// Byte 1 was rewritten after the seek, and nothing may reach the sink before close.
		assertEquals(0, sink.size());
		stream.close();
		assertArrayEquals(new byte[] { 1, 9, 3 }, sink.toByteArray());
	}

	/** A buffered output reaches its target when the last holder lets go. */
	@Test
	public void bufferedOutputWritesOnLastExit() throws Exception
	{
		ByteArrayOutputStream sink = new ByteArrayOutputStream();
		StreamOutput target = new StreamOutput(sink);
		BufferedOutput buffered = new BufferedOutput(target);
		buffered.write(new byte[] { 4, 5 }, 0, 2);
		buffered.seek(0);
		buffered.write(new byte[] { 6 }, 0, 1);
		buffered.enterLevel();
		buffered.exitLevel();
		// The inner enter and exit leave one hold, so the sink stays empty until the next exit.
		assertEquals(0, sink.size());
		buffered.exitLevel();
		assertArrayEquals(new byte[] { 6, 5 }, sink.toByteArray());
		// Entering the target afterwards returns 1, so the buffered output left no hold on it.
		assertEquals(1, target.enterLevel());
	}
}
