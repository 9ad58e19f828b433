package com.f1j.swing.tools;

import javax.swing.JTextField;

/** A text field for a whole number, limited to a range when the template gives one. */
public class ValueField extends JTextField {
	private final Object context;
	private final int min;
	private final int max;

	public ValueField(Object context) {
		this(context, Integer.MIN_VALUE, Integer.MAX_VALUE);
	}

	public ValueField(Object context, int min, int max) {
		super(6);
		this.context = context;
		this.min = min;
		this.max = max;
	}

	public int getValue() throws NumberFormatException {
		int value = Integer.parseInt(getText().trim());
		if (value < min || value > max) {
			throw new NumberFormatException(getText());
		}
		return value;
	}

	public void setValue(int value) {
		setText(Integer.toString(value));
	}
}
