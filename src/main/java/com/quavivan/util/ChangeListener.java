package com.quavivan.util;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Told when the object it listens to has changed.
 */
public interface ChangeListener extends EventListener {
	/**
	 * The event's getSource() names the object that sent it.
	 */
	void stateChanged(EventObject event);
}
