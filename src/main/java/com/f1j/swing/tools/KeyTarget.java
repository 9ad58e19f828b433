package com.f1j.swing.tools;

import java.awt.event.KeyListener;

/**
 * A component, such as a drop-down, that hands its key events to a grid panel and closes when the
 * panel is done with Enter or Escape.
 */
public interface KeyTarget {
	/**
	 * The grid panel registers here to receive the component's key events.
	 */
	void addKeyListener(KeyListener listener);

	void dismiss();
}
