package com.f1j.swing.tools;

import java.io.File;

/**
 * The file chooser for workbook files; the mode is JFileChooser's dialog type (0 open, 1 save).
 */
public class BookFileChooser extends ToolsFileChooser {
	public BookFileChooser(int lcidUI, File directory, int mode) {
		super(lcidUI, directory, false);
		// The mode goes straight to setDialogType; JFileChooser rejects a value that is not one of
		// its types.
		setDialogType(mode);
	}
}
