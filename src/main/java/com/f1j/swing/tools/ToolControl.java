package com.f1j.swing.tools;

/**
 * A control panel a host makes from a template of the tools resources (its format); type and
 * index say which kind of control it is and where it stands among the host's controls.
 */
public class ToolControl extends ToolPanel {
	private final int type;
	private final int index;

	public ToolControl(ToolHost host, int format, int type, int index) {
		super(host, format, format);
		this.type = type;
		this.index = index;
		host.addListener(this);
	}

	public int getType() {
		return type;
	}

	public int getIndex() {
		return index;
	}
}
