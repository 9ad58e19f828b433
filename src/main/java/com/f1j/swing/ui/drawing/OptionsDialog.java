package com.f1j.swing.ui.drawing;

import com.f1j.mvc.SheetChartRef;
import com.f1j.stdgui.ui.drawing.Resources;
import com.f1j.swing.common.Panel;
import com.f1j.swing.engine.drawing.DrawingPanel;
import com.f1j.swing.tools.TabbedDialog;
import com.quavivan.drawing.Format;
import com.quavivan.util.Group;

/**
 * The options of a drawing format in tabs: a text box margins page when the format has a text
 * box, and a picture crop page when it has a picture. Pages write the format directly.
 */
public class OptionsDialog extends TabbedDialog {
	protected final DrawingPanel panel;
	protected final Format format;

	public OptionsDialog(DrawingPanel panel, Format format, int titleId) {
		super((Panel) panel, ((Panel) panel).getAdapter(), true,
				Resources.lockAndGetResources(((Panel) panel).getAdapter().getGroup()).getString(titleId));
		this.panel = panel;
		this.format = format;
		// Pages depend on the parts present; a format with neither part gets no pages.
		if (format.textbox() != null)
			addPage(new TextboxMarginsPage(this, format.textbox()));
		if (format.picture() != null)
			addPage(new PictureCropPage(this, format.picture()));
	}

	/** The settings the pages show measures with: the group, whose locale gives the unit. */
	public Group getUnitSettings() {
		return getGroup();
	}

	public void windowActivated(java.awt.event.WindowEvent e) {
		// Tells the panel that one of its child windows is active whenever this dialog is
		// activated.
		panel.childIsActive();
	}

	/**
	 * The dialog is not model based, so no model is made and the pages write the format directly.
	 */
	protected boolean isModelBased() {
		return false;
	}

	protected SheetChartRef createModel() {
		return null;
	}

	protected int getInitialIndex() {
		// The dialog always opens on the first tab.
		return 0;
	}

	protected void onTabSelected(int index) {
	}
}
