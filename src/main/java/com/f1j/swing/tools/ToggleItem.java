package com.f1j.swing.tools;

/**
 * One item of a toggle control: the text and the icon it shows.
 */
public class ToggleItem {
	private final String text;
	private final javax.swing.Icon icon;

	public ToggleItem(String text, javax.swing.Icon icon) {
		this.text = text;
		this.icon = icon;
	}

	public String getText() {
		return text;
	}

	public javax.swing.Icon getIcon() {
		return icon;
	}
}
