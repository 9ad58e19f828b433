package com.f1j.swing.tools;

import com.quavivan.util.Group;

import java.text.DateFormat;
import java.text.ParseException;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * An entry field for a date, a time or both: the focus stays in the field while it holds text
 * that is not a value of its kind.
 */
public class DateTimeTextField extends JTextField {
	/** What the field holds. */
	public enum Kind {
		DATE, TIME, DATE_TIME
	}

	private final Group group;
	private final Kind kind;

	public DateTimeTextField(Group group, int columns, Kind kind) {
		super(columns);
		this.group = group;
		this.kind = kind;
		// The verifier keeps the focus in the field while isValidEntry is false; an empty field
		// may always be left.
		setInputVerifier(new InputVerifier() {
			public boolean verify(JComponent input) {
				return isValidEntry();
			}
		});
	}

	public Kind getKind() {
		return kind;
	}

	/**
	 * A new format on each call, in the SHORT style of the default locale, so no DateFormat
	 * instance is shared.
	 */
	private DateFormat getFormat() {
		switch (kind) {
		case TIME:
			return DateFormat.getTimeInstance(DateFormat.SHORT);
		case DATE_TIME:
			return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
		default:
			return DateFormat.getDateInstance(DateFormat.SHORT);
		}
	}

	/** An empty field or a value of the field's kind. */
	public boolean isValidEntry() {
		String text = getText().trim();
		if (text.length() == 0)
			return true;
		try {
			// Only whether parsing succeeds counts; the parsed value is dropped.
			getFormat().parse(text);
			return true;
		} catch (ParseException e) {
			return false;
		}
	}
}
