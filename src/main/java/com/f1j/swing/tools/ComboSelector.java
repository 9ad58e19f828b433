package com.f1j.swing.tools;

import java.awt.Component;

import javax.swing.JLabel;

/**
 * The label of a dialog control; its mnemonic moves the focus to the control it is attached to.
 */
public class ComboSelector extends JLabel {
	private Object context;
	private int style;

	/**
	 * The context is stored as given; alignment is a horizontal alignment as JLabel takes it.
	 */
	public ComboSelector(Object context, String text, int alignment) {
		super(text, alignment);
		this.context = context;
	}

	public ComboSelector(String text) {
		super(text);
	}

	public void setStyle(int style) {
		this.style = style;
	}

	public int getStyle() {
		return style;
	}

	/**
	 * Pressing the mnemonic moves the focus to the control set by attachTo.
	 */
	public void setMnemonicChar(char mnemonic) {
		setDisplayedMnemonic(mnemonic);
	}

	/** Shows a file or folder path; the full path stays readable in the tool tip. */
	public void showPath(String path) {
		setText(path);
		setToolTipText(path);
	}

	public void attachTo(Component component) {
		setLabelFor(component);
	}
}
