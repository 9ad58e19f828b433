package com.f1j.spreadsheet;

import com.quavivan.util.InvalidFileException;

/**
 * The errors a reader raises on a file it cannot take in.
 */
public final class ReadErrors
{
	private ReadErrors()
	{
	}

	/**
	 * The file's records are not what they must be at this point.
	 */
	public static void throwInvalidFile() throws InvalidFileException
	{
		// Always throws; callers whose code continues after the call still need their own return
		// or throw.
		throw new InvalidFileException();
	}
}
