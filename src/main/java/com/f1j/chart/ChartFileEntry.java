package com.f1j.chart;

/**
 * One chart of a chart file list (a gallery of saved charts): its name and the chart document
 * whose look ChartModel.applyFileEntry takes over.
 */
public class ChartFileEntry
{
	private final String name;
	private final ChartDocument document;

	public ChartFileEntry(String name, ChartDocument document)
	{
		this.name = name;
		this.document = document;
	}

	public String getName()
	{
		return name;
	}

	public ChartDocument getDocument()
	{
		return document;
	}

	/**
	 * A list that shows entries by toString shows each chart by its name.
	 */
	public String toString()
	{
		return name;
	}
}
