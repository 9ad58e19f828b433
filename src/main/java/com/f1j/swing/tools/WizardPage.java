package com.f1j.swing.tools;

import com.quavivan.util.RscBase;

/**
 * A step of a wizard dialog: a page built from its template, hosted by the wizard.
 */
public class WizardPage extends ListenerScope {
	public WizardPage(ToolHost wizard, RscBase resources, int pageId, int tipId) {
		super(wizard, resources, pageId, tipId);
	}

	/** The wizard dialog the page belongs to. */
	public Dialog getWizard() {
		return getDialog();
	}
}
