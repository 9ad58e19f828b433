/*
 * Metal combo box UI that accepts any Metal-based UI and builds its popup by asking the
 * PanelComboBox it is installed on.
 */
package com.f1j.swing.tools.ui;

import com.f1j.swing.tools.PanelComboBox;

import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.ComboPopup;
import javax.swing.plaf.metal.MetalComboBoxUI;

public class MetalComboBoxMatcher extends MetalComboBoxUI implements UIMatcher
{	
	public boolean matches(ComponentUI ui)
	{
		return ui instanceof MetalComboBoxUI;
	}
	
	protected ComboPopup createPopup()
	{
		return ((PanelComboBox)comboBox).createPopup();
	}
}
