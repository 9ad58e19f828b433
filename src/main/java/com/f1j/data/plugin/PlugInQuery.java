package com.f1j.data.plugin;

import com.f1j.data.DataRange;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.swing.tools.Dialog;

/**
 * A query of a data plug-in's source. A query hands over rows (PlugInRowQuery) or an RSML
 * document (PlugInRSMLQuery).
 */
public interface PlugInQuery
{
	/**
	 * Lets the user edit the query; isNew for a query just added. False when the user cancels.
	 */
	public boolean edit(Dialog owner, JBook book, boolean isNew);

	/**
	 * A short description of the query for lists.
	 */
	public String getDetailString();

	/**
	 * Whether the query refers to the report parameter of that name.
	 */
	public boolean isParameterUsed(String name);

	/**
	 * Whether the query needs a value for that parameter to run.
	 */
	public boolean isParameterRequired(String name);

	/**
	 * The editor of a data range this query fills.
	 */
	public PlugInRangeEditor createPlugInRangeEditor(DataRange range) throws F1PlugInException;

	/**
	 * The query's settings as bytes, as read takes them back.
	 */
	public byte[] write() throws F1PlugInException;

	/**
	 * Restores the settings from bytes that write produced.
	 */
	public void read(byte[] bytes) throws F1PlugInException;
}
