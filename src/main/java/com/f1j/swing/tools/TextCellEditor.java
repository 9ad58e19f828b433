package com.f1j.swing.tools;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;

/**
 * Edits a table cell as text; the edit starts on a double click or when typing.
 */
public class TextCellEditor extends DefaultCellEditor {
	public TextCellEditor() {
		super(new JTextField());
		// Two clicks start an edit; a single click only selects the cell.
		setClickCountToStart(2);
	}
}
