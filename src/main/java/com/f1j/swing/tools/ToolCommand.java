package com.f1j.swing.tools;

import com.quavivan.util.F1Exception;

/**
 * A named edit: execute runs perform, the change itself; the label names the edit to the user.
 */
public abstract class ToolCommand {
	private final String label;

	protected ToolCommand(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	/** The change the command makes. */
	protected abstract void perform() throws F1Exception;

	public void execute() throws F1Exception {
		perform();
	}
}
