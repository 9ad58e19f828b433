package com.f1j.swing.ui.ss.report;

import java.util.EventObject;

/**
 * Event sent by a chooser to its ChooserListeners when its selection changes.
 */
public abstract class ChooserChangedEvent extends EventObject
{
	public ChooserChangedEvent(Object source)
	{
		super(source);
	}

	/**
	 * Subclasses decide how the listener is told of the change.
	 */
	protected abstract void notifyListener(ChooserListener listener);
}
