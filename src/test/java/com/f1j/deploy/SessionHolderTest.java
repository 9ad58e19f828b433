package com.f1j.deploy;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SessionHolderTest
{
	static class Holder extends SessionHolder
	{
		int connects;

		/**
		 * This counts reconnects instead of opening a session.
		 */
		public void connect()
		{
			connects++;
		}
	}

	/** Work the server refuses for want of a session runs again once after a new connect. */
	@Test
	public void reconnectsOnceWhenSessionIsGone() throws Exception
	{
		Holder holder = new Holder();
		final int[] runs = { 0 };
		holder.runTask(new ServiceAction()
		{
			public void execute() throws Exception
			{
				// Only the first run fails, so the work runs twice with one reconnect in between.
				if (runs[0]++ == 0)
					throw new LocalizedException(LocalizedException.NO_SESSION, "expired");
			}
		});
		assertEquals(2, runs[0]);
		assertEquals(1, holder.connects);
	}

	/** Other faults pass through without a reconnect. */
	@Test
	public void otherFaultsPassThrough() throws Exception
	{
		Holder holder = new Holder();
		try
		{
			holder.runTask(new ServiceAction()
			{
				public void execute() throws Exception
				{
					throw new LocalizedException("NotFound", "x");
				}
			});
		}
		catch (LocalizedException e)
		{
			assertEquals("NotFound", e.getCode());
		}
		// A fault other than a missing session never reconnects.
		assertEquals(0, holder.connects);
	}
}
