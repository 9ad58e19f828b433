/*
 * Accepts any UI that is a WindowsComboBoxUI and builds its popup by asking the installed
 * PanelComboBox, so that component supplies its own popup content.
 */
package com.f1j.swing.tools.ui;

import com.f1j.swing.tools.PanelComboBox;
import com.sun.java.swing.plaf.windows.WindowsComboBoxUI;

import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.ComboPopup;

/** Windows combo box UI; loaded by name from ComboBoxUIFactory. */
public class a85 extends WindowsComboBoxUI implements UIMatcher
{	
	public boolean matches(ComponentUI ui)
	{
		return ui instanceof WindowsComboBoxUI;
	}
	
	protected ComboPopup createPopup()
	{
		return ((PanelComboBox)comboBox).createPopup();
	}
}
