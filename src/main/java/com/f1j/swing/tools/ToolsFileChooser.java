package com.f1j.swing.tools;

import java.io.File;

import javax.swing.JFileChooser;

/**
 * The file chooser of the tools dialogs, in the UI language given, starting in the folder given
 * (or the user's default), choosing one file or several.
 */
public class ToolsFileChooser extends JFileChooser {
	protected final int lcidUI;

	public ToolsFileChooser(int lcidUI, File directory, boolean multiSelection) {
		super(directory);
		this.lcidUI = lcidUI;
		setMultiSelectionEnabled(multiSelection);
	}

	public void addFilter(FileFilter filter) {
		addChoosableFileFilter(filter);
	}

	public void selectFilter(javax.swing.filechooser.FileFilter filter) {
		setFileFilter(filter);
	}
}
