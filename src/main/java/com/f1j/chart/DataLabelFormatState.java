package com.f1j.chart;

/**
 * What a data label shows and where: the placement code, the content bits (1 series name,
 * 2 category, 4 value, 8 percent, 16 bubble size), the separator between the parts and a text that replaces the
 * generated one.
 */
public class DataLabelFormatState {
	public short position;
	public short type;
	public String separator;
	public String text;

	/**
	 * The text the label shows when the user typed one, else null.
	 */
	public String getValue() {
		return this.text;
	}

	/**
	 * The label text is generated while the user typed none.
	 */
	public boolean isAutomatic() {
		return isEmpty();
	}

	/**
	 * Sets the typed text; null or an empty text makes the label automatic again.
	 */
	public void setValue(String text, boolean updateData) {
		// Unlike setText, this stores an empty text as null; isEmpty treats both alike.
		this.text = text == null || text.length() == 0 ? null : text;
	}

	public boolean isEmpty() {
		return this.text == null || this.text.length() == 0;
	}

	public String getNode() {
		return this.text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void copyFrom(DataLabelFormatState other) {
		this.position = other.position;
		this.type = other.type;
		this.separator = other.separator;
		this.text = other.text;
	}

	public void clear() {
		// Type 0 shows no part, and with no text the label has no content.
		this.position = 0;
		this.type = 0;
		this.separator = null;
		this.text = null;
	}
}
