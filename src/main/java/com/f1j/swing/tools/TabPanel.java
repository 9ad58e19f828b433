package com.f1j.swing.tools;

/** A container of a dialog template that stands for one tab page; it keeps the tab title. */
public class TabPanel extends GroupContainer {
	public boolean hasRightNeighbor;
	private String title;

	public TabPanel(String title) {
		// The title is only kept here; getTitle hands it back.
		this.title = title;
	}

	public String getTitle() {
		return title;
	}
}
