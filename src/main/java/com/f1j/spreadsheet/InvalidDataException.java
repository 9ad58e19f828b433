package com.f1j.spreadsheet;

/**
 * Thrown when data handed to the sheet model is invalid.
 */
public class InvalidDataException extends com.quavivan.util.InvalidDataException
{
	/**
	 * This form carries no error type.
	 */
	public InvalidDataException()
	{
	}

	public InvalidDataException(EType type)
	{
		super(type);
	}
}
