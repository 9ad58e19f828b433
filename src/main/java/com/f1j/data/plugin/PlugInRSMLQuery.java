package com.f1j.data.plugin;

import java.io.InputStream;

/**
 * A plug-in query that hands over its result as an RSML document.
 */
public interface PlugInRSMLQuery extends PlugInQuery
{
	/**
	 * The query's result as a stream holding an RSML document.
	 */
	public InputStream getRSML() throws F1PlugInException;
}
