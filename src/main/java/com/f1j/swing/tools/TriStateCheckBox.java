package com.f1j.swing.tools;

import javax.swing.JCheckBox;

/**
 * A check box that can also show an undetermined state, for a selection whose items differ.
 */
public class TriStateCheckBox extends JCheckBox {
	private boolean undetermined;

	public TriStateCheckBox() {
	}

	public TriStateCheckBox(String text) {
		super(text);
	}

	public TriStateCheckBox(String text, boolean selected) {
		super(text, selected);
	}

	/** 0 unchecked, 1 checked, 2 undetermined. */
	public void setState(int state) {
		if (state == 2) {
			super.setSelected(false);
			setUndetermined(true);
		} else {
			setSelected(state == 1);
		}
	}

	public int getState() {
		return undetermined ? 2 : (isSelected() ? 1 : 0);
	}

	/** Whether the box shows a checked or unchecked state, not the undetermined one. */
	public boolean isDefined() {
		return !undetermined;
	}

	private boolean triState;

	/** Lets the box take the undetermined state, for a selection whose items differ. */
	public void setTriState(boolean triState) {
		this.triState = triState;
		if (!triState) {
			setUndetermined(false);
		}
	}

	public boolean isTriState() {
		return triState;
	}

	public boolean isUndetermined() {
		return undetermined;
	}

	public void setUndetermined(boolean undetermined) {
		this.undetermined = undetermined;
		setEnabled(isEnabled());
		repaint();
	}

	public void setSelected(boolean selected) {
		undetermined = false;
		super.setSelected(selected);
	}

	protected void fireActionPerformed(java.awt.event.ActionEvent event) {
		undetermined = false;
		super.fireActionPerformed(event);
	}
}
