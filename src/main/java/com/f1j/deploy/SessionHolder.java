package com.f1j.deploy;

/**
 * Runs the remote work of a client inside a server session: when the server answers that the
 * session is unknown or has expired, the session is opened again (connect) and the work is run
 * once more.
 */
public abstract class SessionHolder
{
	/**
	 * True while connect runs, so a runTask nested inside connect passes a NoSession fault on
	 * instead of connecting again.
	 */
	private boolean reconnecting;

	public abstract void connect() throws Exception;

	protected void runTask(ServiceAction action) throws Exception
	{
		try
		{
			action.execute();
		}
		catch (LocalizedException e)
		{
			if (reconnecting || !LocalizedException.NO_SESSION.equals(e.getCode()))
				throw e;
			reconnecting = true;
			try
			{
				connect();
			}
			finally
			{
				reconnecting = false;
			}
			// The second run has no retry; any failure, NoSession included, goes to the caller.
			action.execute();
		}
	}
}
