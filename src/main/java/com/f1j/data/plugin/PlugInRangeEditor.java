package com.f1j.data.plugin;

import com.f1j.data.DataRange;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.swing.tools.Dialog;

/**
 * Lets the user set how a plug-in query's result fills a data range.
 */
public interface PlugInRangeEditor
{
	/**
	 * The data range whose filling this editor sets.
	 */
	public DataRange getDataRange();

	/**
	 * Edits the range; isNew for a range just added. The result is 0 when the user cancels,
	 * other values are flags of what was changed (bit 1: the range is to be left as it is).
	 */
	public int edit(Dialog owner, JBook book, boolean isNew) throws F1PlugInException;
}
