package com.f1j.swing.ui.ss.report;

import com.f1j.mvc.Adapter;
import com.f1j.stdgui.ui.ss.report.Resources;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.swing.tools.FileFilter;
import com.f1j.swing.tools.ReportException;
import com.f1j.swing.tools.ToolsFileChooser;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;

/**
 * Base of the report designer's dialogs: a modal tools dialog whose controls and strings come
 * from the report resources of the adapter's group.
 */
public class Dialog extends com.f1j.swing.tools.Dialog
{
	private JBook book;

	public Dialog(Component parent, Adapter adapter, int dialogId, int variant)
	{
		// The dialog is modal, and its strings come from the resources locked for the adapter's
		// group.
		super(parent, adapter, Resources.lockAndGetResources(adapter.getGroup()), true, dialogId, variant);
	}

	public Dialog(Component parent, JBook book, int dialogId, int variant)
	{
		this(parent, book.getAdapter(), dialogId, variant);
		// The book is set only after the chained constructor returns, so it is still null while
		// the base dialog is being built.
		this.book = book;
	}

	public Dialog(Component parent, JBook book, int dialogId)
	{
		this(parent, book, dialogId, dialogId);
	}

	public Dialog(JBook book, int dialogId)
	{
		// The book also serves as the parent component.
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
		// Always throws, with no message; the caller treats the exception as the signal to stop
		// the apply.
		throw new ReportException();
	}

	private String lastDirectory;
	private ToolsFileChooser fileChooser;

	/** The book model the dialog works on. */
	public JBook getBookModel()
	{
		return book;
	}

	/** The directory a file choice starts in when no path is given. */
	public void setLastDirectory(String directory)
	{
		lastDirectory = directory;
	}

	protected FileFilter createFileFilter(String[] extensions, String description, short type)
	{
		return new FileFilter(description, extensions, type);
	}

	protected static FileFilter createPatternFilter(String pattern, String description, short type)
	{
		return new FileFilter(description, pattern, type);
	}

	/**
	 * Lets the user choose a file, starting from the path (else the last directory) with the
	 * filter of the index selected; the path given comes back when the choice is canceled.
	 */
	protected String chooseFile(String path, FileFilter[] filters, int filterIndex)
	{
		// The chooser is made once, so only the filters passed on the first call are added. Later
		// calls must pass an array whose filter at filterIndex was among them.
		if (fileChooser == null)
		{
			fileChooser = new ToolsFileChooser(getToolsResources().m_lcidUI, null, false);
			for (int i = 0; i < filters.length; ++i)
				if (filters[i] != null)
					fileChooser.addFilter(filters[i]);
		}
		fileChooser.selectFilter(filters[filterIndex].getFilter());
		// The path must not be null; an empty path falls back to the last directory, and with
		// neither the chooser keeps its current folder.
		String start = path.length() > 0 ? path : lastDirectory;
		if (start != null)
		{
			fileChooser.setCurrentDirectory(new File(start));
			// Clears the previous selection so the chooser opens on the start directory rather
			// than on the old file.
			fileChooser.setSelectedFile(null);
		}
		fileChooser.rescanCurrentDirectory();
		if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
		{
			path = fileChooser.getSelectedFile().getPath();
			// The last directory changes only when the user approves a file.
			lastDirectory = fileChooser.getSelectedFile().getParent();
		}
		return path;
	}
}
