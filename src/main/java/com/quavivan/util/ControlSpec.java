package com.quavivan.util;

import java.awt.Insets;

/**
 * A dialog layout: a title and a list of controls, read one by one. next moves to the next
 * control and fills its fields; rewind goes back to the start. A layout that the resource table
 * does not hold has no controls.
 */
public class ControlSpec {
	/** The resources the layout comes from. */
	public RscBase resources;
	public String title;
	public boolean compact;
	public boolean pixelUnits;

	// the current control
	public int id;
	public int controlId;
	public int controlType;
	/**
	 * -1 is the default when a control names no parent.
	 */
	public int parentId = -1;
	public int style;
	public String text;
	public char mnemonic;
	public int gridX, gridY, gridWidth, gridHeight;
	public int weightX, weightY;
	public int padX, padY;
	public boolean keepRight, keepBottom, shrinkRight, shrinkBottom;
	public Insets margins = new Insets(0, 0, 0, 0);

	private final Control[] m_controls;
	private int m_next;
	private int[] m_params = new int[0];
	private final boolean m_traced;

	/**
	 * One control of a layout.
	 */
	public static class Control {
		public int controlId, controlType, parentId = -1, style;
		public String text;
		public char mnemonic;
		public int gridX, gridY, gridWidth = 1, gridHeight = 1, weightX, weightY, padX, padY;
		public boolean keepRight, keepBottom, shrinkRight, shrinkBottom;
		public int[] params = new int[0];
	}

	public ControlSpec(RscBase resources, int id, String title, Control[] controls, boolean traced) {
		this.resources = resources;
		this.id = id;
		this.title = title;
		// A null list reads as empty, so the first next returns false.
		m_controls = controls == null ? new Control[0] : controls;
		m_traced = traced;
	}

	/**
	 * Goes back before the first control; returns whether building the dialog is traced.
	 */
	public boolean rewind() {
		m_next = 0;
		return m_traced;
	}

	public boolean next() {
		// Once past the last control, every call returns false until rewind.
		if (m_next >= m_controls.length)
			return false;
		// The control's fields are copied into this object and keep their values until the next
		// call.
		Control c = m_controls[m_next++];
		controlId = c.controlId;
		controlType = c.controlType;
		parentId = c.parentId;
		style = c.style;
		text = c.text;
		mnemonic = c.mnemonic;
		gridX = c.gridX;
		gridY = c.gridY;
		gridWidth = c.gridWidth;
		gridHeight = c.gridHeight;
		weightX = c.weightX;
		weightY = c.weightY;
		padX = c.padX;
		padY = c.padY;
		keepRight = c.keepRight;
		keepBottom = c.keepBottom;
		shrinkRight = c.shrinkRight;
		shrinkBottom = c.shrinkBottom;
		// The parameter array is shared with the control, not copied.
		m_params = c.params;
		return true;
	}

	public int getParamCount() {
		return m_params.length;
	}

	public boolean hasParam(int i) {
		return i < m_params.length;
	}

	public int getParam(int i) {
		// Throws ArrayIndexOutOfBoundsException for an index beyond the count; use hasParam or
		// getParamOr first.
		return m_params[i];
	}

	public int getParamOr(int i, int dflt) {
		return hasParam(i) ? m_params[i] : dflt;
	}

	/**
	 * A parameter that names a resource string: its id.
	 */
	public int getResourceParam(int i) {
		return resources.normalizeID(m_params[i]);
	}

	/**
	 * Sets the margins of the current control to the given padding, left and top; right and bottom
	 * likewise, and returns them.
	 */
	public Insets getMargins(int padX, int padY) {
		// The same Insets object is returned on every call, so a caller that keeps it sees later
		// changes.
		margins.left = padX;
		margins.right = padX;
		margins.top = padY;
		margins.bottom = padY;
		return margins;
	}
}
