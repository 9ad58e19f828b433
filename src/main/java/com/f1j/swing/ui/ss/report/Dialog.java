package com.f1j.swing.ui.ss.report;

import com.f1j.mvc.Adapter;
import com.f1j.stdgui.ui.ss.report.Resources;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.swing.tools.ReportException;

import java.awt.Component;

/**
 * Base of the report designer's dialogs: a modal tools dialog whose controls and strings come
 * from the report resources of the adapter's group.
 */
public class Dialog extends com.f1j.swing.tools.Dialog
{
	private JBook book;

	public Dialog(Component parent, Adapter adapter, int dialogId, int variant)
	{
		super(parent, adapter, Resources.lockAndGetResources(adapter.getGroup()), true, dialogId, variant);
	}

	public Dialog(Component parent, JBook book, int dialogId, int variant)
	{
		this(parent, book.getAdapter(), dialogId, variant);
		this.book = book;
	}

	public Dialog(Component parent, JBook book, int dialogId)
	{
		this(parent, book, dialogId, dialogId);
	}

	public Dialog(JBook book, int dialogId)
	{
		this(book, book, dialogId, dialogId);
	}

	/** The book the dialog works on, or null when it was made from an adapter only. */
	public JBook getJBook()
	{
		return book;
	}

	public String getResourceString(int id)
	{
		return resources.getString(id);
	}

	/**
	 * Stops the apply after a table cell could not take the text being edited; the cell stays in
	 * edit so the user can correct it.
	 */
	public void handleEditingError() throws ReportException
	{
		throw new ReportException();
	}
}
