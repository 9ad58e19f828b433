package com.f1j.swing.tools;

import javax.swing.BorderFactory;

/** A group box: a titled frame around other controls; it fires no events itself. */
public class PassiveComponent extends GroupContainer {
	private boolean pixelUnits;

	public PassiveComponent(String title, boolean pixelUnits) {
		this.pixelUnits = pixelUnits;
		setTitle(title);
	}

	public void setTitle(String title) {
		// A null or empty title gives a plain etched frame.
		setBorder(title == null || title.length() == 0 ? BorderFactory.createEtchedBorder() : BorderFactory.createTitledBorder(title));
	}
}
