package com.f1j.swing.ui.ss.report;

import java.util.EventListener;

/**
 * Told when the selection of a chooser (the data tree) changes.
 */
public interface ChooserListener extends EventListener
{
	/**
	 * The event's source is the chooser whose selection changed.
	 */
	public void chooserChangedEvent(ChooserChangedEvent event);
}
