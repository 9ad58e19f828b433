package com.f1j.swing.tools;

import java.awt.FlowLayout;

import javax.swing.JPanel;

/** A container of a dialog template that lays its children in an inner content panel. */
public class GroupContainer extends JPanel {
	private int hgap;
	private int vgap;
	private JPanel contentPanel;

	public void setHgap(int hgap) {
		this.hgap = hgap;
		// The gap is kept for any layout but applied only to a FlowLayout already in place.
		if (getLayout() instanceof FlowLayout) {
			((FlowLayout) getLayout()).setHgap(hgap);
		}
	}

	public void setVgap(int vgap) {
		this.vgap = vgap;
		if (getLayout() instanceof FlowLayout) {
			((FlowLayout) getLayout()).setVgap(vgap);
		}
	}

	public int getHgap() {
		return hgap;
	}

	public int getVgap() {
		return vgap;
	}

	public void setContentPanel(JPanel panel) {
		contentPanel = panel;
	}

	public JPanel getContentPanel() {
		return contentPanel;
	}
}
