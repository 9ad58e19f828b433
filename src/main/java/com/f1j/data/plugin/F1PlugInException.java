package com.f1j.data.plugin;

import com.quavivan.util.F1Exception;

/**
 * A failure a data plug-in reports, or one reported to it, with its error code.
 */
public class F1PlugInException extends F1Exception
{
	public F1PlugInException(short error)
	{
		super(error);
	}

	/**
	 * The detail text travels with the error code.
	 */
	public F1PlugInException(short error, String detail)
	{
		super(error, detail);
	}
}
