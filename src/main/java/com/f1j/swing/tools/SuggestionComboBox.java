package com.f1j.swing.tools;

import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.plaf.basic.BasicComboBoxEditor;

/**
 * A combo box offering suggested values, edited in the given entry field so that typed values
 * are checked as that field checks them.
 */
public class SuggestionComboBox extends JComboBox {
	public SuggestionComboBox(final JTextField editorField, String defaultValue, String[] suggestions) {
		if (suggestions != null) {
			for (int i = 0; i < suggestions.length; i++) {
				addItem(suggestions[i]);
			}
		}
		setEditor(new BasicComboBoxEditor() {
			protected JTextField createEditorComponent() {
				// The given field is the editor, so its document rules check typed values.
				return editorField;
			}
		});
		setEditable(true);
		if (defaultValue != null) {
			// A default that is not among the suggestions is still shown, since the box is
			// editable.
			setSelectedItem(defaultValue);
		}
	}
}
