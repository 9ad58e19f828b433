package com.f1j.swing.ui.ss.report;

import com.f1j.data.DataRangeCollection;
import com.f1j.data.query.DataQuery;

/**
 * The data manager: holds the data pipe settings shared by its dialogs and names new data ranges.
 */
public class DataManagerDlg
{
	private static DataPipeSettings settings;

	/** The data pipe settings shared by the data manager's dialogs, made on first use. */
	public static synchronized DataPipeSettings getSettings()
	{
		if (settings == null)
			settings = new DataPipeSettings();
		return settings;
	}

	/**
	 * The first name of the form prefix + n (n from 1) that no range in the collection has. When
	 * a query is given its name is put before the number.
	 */
	public static String getNewRangeName(DataRangeCollection collection, DataQuery query, String prefix)
	{
		String base = prefix;
		if (query != null && query.getName() != null && query.getName().length() > 0)
			base = prefix + query.getName();
		int count = 1;
		String name;
		do
		{
			name = base + String.valueOf(count++);
		} while (collection.find(name) != null);
		return name;
	}
}
