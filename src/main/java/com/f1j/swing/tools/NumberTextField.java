package com.f1j.swing.tools;

import com.quavivan.util.Group;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * An entry field for a number: it takes digits, a sign and, unless it holds whole numbers only,
 * the decimal and exponent characters; other typed characters are refused.
 */
public class NumberTextField extends JTextField {
	private final Group group;
	private final boolean integer;

	public NumberTextField(Group group, boolean integer) {
		super(10);
		this.group = group;
		this.integer = integer;
		setDocument(new NumberDocument());
	}

	public boolean isInteger() {
		return integer;
	}

	boolean accepts(char c) {
		// Only single characters are checked, not the form of the number: "1-2" is accepted.
		if (Character.isDigit(c) || c == '-' || c == '+')
			return true;
		// Both '.' and ',' pass, so either decimal separator can be typed.
		return !integer && (c == '.' || c == ',' || c == 'e' || c == 'E');
	}

	private class NumberDocument extends PlainDocument {
		public void insertString(int offset, String text, AttributeSet attributes) throws BadLocationException {
			// Inserting null does nothing.
			if (text == null)
				return;
			for (int i = 0; i < text.length(); i++) {
				// One refused character rejects the whole insert: pasting "12a" inserts nothing.
				if (!accepts(text.charAt(i))) {
					getToolkit().beep();
					return;
				}
			}
			super.insertString(offset, text, attributes);
		}
	}
}
