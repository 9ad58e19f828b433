package com.f1j.data.plugin;

import com.f1j.ss.report.ReportParameter;

/**
 * The report parameters a plug-in's queries may use, found and removed by name.
 */
public interface ParameterCollection
{
	/**
	 * The parameter of that name, or null.
	 */
	public ReportParameter findParameter(String name);

	/**
	 * Removes the parameter of that name from the collection.
	 */
	public void delete(String name);
}
