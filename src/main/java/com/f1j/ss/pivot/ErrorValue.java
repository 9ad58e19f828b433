package com.f1j.ss.pivot;

/** An error value held by the pivot cache; the code is the sheet's error code. */
public class ErrorValue extends CacheValue
{
	private int	errorCode;

	public ErrorValue(int errorCode)
	{
		this.errorCode = errorCode;
	}

	public int getErrorCode()
	{
		return (errorCode);
	}

	@Override
	public boolean isResolvable()
	{
		return (false);
	}

	@Override
	public boolean equals(Object o)
	{
		// Equal only to another error with the same code; the code is also the hash, so equal
		// values hash alike.
		return (o instanceof ErrorValue) && ((ErrorValue) o).errorCode == errorCode;
	}

	@Override
	public int hashCode()
	{
		return (errorCode);
	}
}
