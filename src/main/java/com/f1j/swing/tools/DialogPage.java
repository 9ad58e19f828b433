package com.f1j.swing.tools;

import com.quavivan.util.RscBase;

/**
 * A tab page of a dialog whose controls come from the dialog template pageId of its resources.
 */
public class DialogPage extends ListenerScope {
	/**
	 * All arguments pass unchanged to ListenerScope.
	 */
	public DialogPage(ToolHost host, RscBase resources, int pageId, int tipId) {
		super(host, resources, pageId, tipId);
	}
}
