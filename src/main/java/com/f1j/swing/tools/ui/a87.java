/*
 * Accepts any UI that is a MotifComboBoxUI and builds its popup by asking the installed
 * PanelComboBox, so that component supplies its own popup content.
 */
package com.f1j.swing.tools.ui;

import com.f1j.swing.tools.PanelComboBox;
import com.sun.java.swing.plaf.motif.MotifComboBoxUI;

import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.ComboPopup;

/** Motif combo box UI; loaded by name from ComboBoxUIFactory. */
public class a87 extends MotifComboBoxUI implements UIMatcher
{	
	public boolean matches(ComponentUI ui)
	{
		return ui instanceof MotifComboBoxUI;
	}
	
	protected ComboPopup createPopup()
	{
		return ((PanelComboBox)comboBox).createPopup();
	}
}
