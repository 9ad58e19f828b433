package com.f1j.swing.tools;

import com.quavivan.util.Group;

import javax.swing.JTextField;

/**
 * An entry field for a number such as an axis bound; an entry that is no number reads as 0.
 */
public class ValuePicker extends JTextField {
	private final Group group;

	public ValuePicker(Group group, int columns) {
		super(columns);
		this.group = group;
	}

	public double getValue() {
		try {
			return Double.parseDouble(getText().trim());
		} catch (NumberFormatException e) {
			return 0.0;
		}
	}

	public void setValue(double value) {
		setText(value == Math.rint(value) && Math.abs(value) < 1e15 ? Long.toString((long) value) : Double.toString(value));
	}
}
