package com.f1j.swing.ui.ss.report;

/**
 * A cell value that a table editor sets from whatever it returns and that shows as text.
 */
abstract class ValueHolder {
	/**
	 * The value is whatever the editor returned, so it may be of any type.
	 */
	public abstract void setValue(Object value);

	public abstract Object getValue();
}
