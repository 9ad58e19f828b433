package com.f1j.swing.ui.drawing;

import com.f1j.swing.tools.ListenerScope;

import javax.swing.JTextField;

/**
 * A page of a drawing options dialog: it fills its controls from the format it edits
 * (loadValues) and writes them back (saveValues). A field marked invalid while saving makes the
 * apply fail with the focus on that field.
 */
public abstract class OptionsPage extends ListenerScope {
	private JTextField invalidField;

	public OptionsPage(OptionsDialog dialog, int pageId) {
		super(dialog, dialog.getResources());
		setResourceRange(pageId, pageId);
	}

	public abstract void loadValues() throws Throwable;

	public abstract void saveValues() throws Throwable;

	public void load() throws Throwable {
		loadValues();
	}

	public void save() throws Throwable {
		// Reset on each save, so a mark from an earlier save does not fail this one.
		invalidField = null;
		saveValues();
		// This is checked only after every field has been saved.
		if (invalidField != null) {
			getContext().setSource(invalidField, com.f1j.stdgui.ui.drawing.Resources.class, getPageId());
			throw getContext();
		}
	}

	/** Marks the field as holding a value that cannot be applied. */
	protected void markInvalid(JTextField field) {
		// The first field marked wins and gets the focus; later marks are ignored.
		if (invalidField == null)
			invalidField = field;
	}
}
