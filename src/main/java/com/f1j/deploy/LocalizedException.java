package com.f1j.deploy;

/**
 * A failure the report server reports, with the server's fault code and its message.
 */
public class LocalizedException extends Exception
{
	/** The session is unknown to the server or has expired. */
	public static final String NO_SESSION = "NoSession";

	private final String code;

	public LocalizedException(String code, String message)
	{
		super(message);
		// code is "" when the server's fault has no faultcode; SessionHolder compares it with
		// NO_SESSION.
		this.code = code;
	}

	public String getCode()
	{
		return code;
	}
}
