package com.f1j.data.plugin;

import com.f1j.data.query.PlugInQueryHolder;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.swing.tools.Dialog;

/**
 * The source of a data plug-in: its settings (saved with the book as bytes) and the queries
 * made on it.
 */
public interface PlugInSource
{
	/**
	 * Whether the user may add queries to this source.
	 */
	public boolean allowAddQuery();

	/**
	 * Whether the user may edit this source's queries.
	 */
	public boolean allowEditQuery();

	/**
	 * Lets the user edit the source; isNew for a source just added. False when the user cancels.
	 */
	public boolean edit(Dialog owner, JBook book, boolean isNew);

	/**
	 * A new query of this source for the book's query holder.
	 */
	public PlugInQuery createPlugInQuery(PlugInQueryHolder holder) throws F1PlugInException;

	/**
	 * The source's settings as bytes, as read takes them back.
	 */
	public byte[] write() throws F1PlugInException;

	/**
	 * Restores the settings from bytes that write produced.
	 */
	public void read(byte[] bytes) throws F1PlugInException;
}
