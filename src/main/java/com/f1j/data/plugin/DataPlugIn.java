package com.f1j.data.plugin;

import com.f1j.data.source.PlugInSourceHolder;
import com.f1j.ss.report.ReportParameterCollection;

import java.util.Locale;

/**
 * A data plug-in: a kind of data source that a third party supplies. Its class is named in a
 * plugin.xml and created with its public no-argument constructor.
 */
public interface DataPlugIn
{
	/**
	 * The name the plug-in is shown under.
	 */
	public String getPlugInName(Locale locale);

	/**
	 * A new source of this plug-in for the book's source holder; the book's report parameters
	 * are there for the source's queries.
	 */
	public PlugInSource createPlugInSource(Locale locale, PlugInSourceHolder holder, ReportParameterCollection parameters);
}
