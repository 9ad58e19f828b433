package com.f1j.swing.tools.ui;

import com.f1j.swing.tools.PanelComboBox;

import javax.swing.UIManager;
import javax.swing.plaf.ComboBoxUI;
import javax.swing.plaf.ComponentUI;

/** Creates the ComboBoxUI for PanelComboBox, letting the combo box supply its own popup.
 **/
public class ComboBoxUIFactory 
{    
	/**
	 * Each matcher is tried in turn; a matcher replaces the current UI only when it recognises
	 * that UI's look-and-feel class, so at most one matcher's class ends up as the result.
	 */
	public static ComboBoxUI create(PanelComboBox target)
	{
		ComponentUI baseUI = UIManager.getUI(target);
		ComponentUI result = null;
		/// The matcher classes are loaded by name; each one replaces the UI it matches.
		try
		{
			ComponentUI ui = matchUI(baseUI, Class.forName("com.f1j.swing.tools.ui.a85"));			
			result = matchUI(ui, Class.forName("com.f1j.swing.tools.ui.a87"));
		} 
		catch (ClassNotFoundException | LinkageError e1) { result = baseUI; }				

		/// default UI is Metal type, also when a matcher class is missing or cannot be loaded
		return result == baseUI ? (ComboBoxUI) new MetalComboBoxMatcher() : (ComboBoxUI) result;
	}	
	
	/**
	 * Returns the matcher instance itself when it matches ui, otherwise ui unchanged.
	 */
	private static ComponentUI matchUI(ComponentUI ui, Class c)
	{
		UIMatcher m = null;
		try { m = (UIMatcher)c.newInstance(); } 
		catch (InstantiationException e2) { } 
		catch (IllegalAccessException e2) { }	
		// If instantiation failed, m is still null and this call throws NullPointerException.
		return m.matches(ui) ? (ComponentUI)m : ui;
	}
}
