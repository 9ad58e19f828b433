/*
 * Lets a UI class say whether it can replace a given UI.
 */
package com.f1j.swing.tools.ui;

import javax.swing.plaf.ComponentUI;

interface UIMatcher
{	
	public boolean matches(ComponentUI ui);
}
