package com.f1j.swing.tools;

import com.quavivan.util.RscBase;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JCheckBox;

/**
 * A dialog page whose controls depend on each other: a field and its label or its unit choice are
 * enabled together, and a group of controls follows a check box.
 */
public class AxisControls extends ListenerScope {
	public AxisControls() {
	}

	public AxisControls(ToolHost host, RscBase resources) {
		super(host, resources);
	}

	/** Enables or disables the control and every control inside it. */
	public static void enableControls(Component control, boolean enabled) {
		// A null control is skipped, so a page without that control can still call this.
		if (control == null)
			return;
		control.setEnabled(enabled);
		// Recurses, so every control nested in a panel follows it.
		if (control instanceof Container) {
			Container container = (Container) control;
			for (int i = 0; i < container.getComponentCount(); i++)
				enableControls(container.getComponent(i), enabled);
		}
	}

	/** Enables or disables a control together with the one that goes with it. */
	public static void setDependentEnabled(Component first, Component second, boolean enabled) {
		if (first != null)
			first.setEnabled(enabled);
		if (second != null)
			second.setEnabled(enabled);
	}

	public static void setEnabled(Component control, boolean enabled) {
		enableControls(control, enabled);
	}

	/**
	 * Shows or hides an axis check box and the grid check box that belongs to it; a hidden axis
	 * has no grid lines.
	 */
	public static void applyVisibility(JCheckBox axisCheck, JCheckBox gridCheck, boolean visible) {
		axisCheck.setVisible(visible);
		gridCheck.setVisible(visible);
		// The grid box can be used only when the axis is shown and its box is checked.
		gridCheck.setEnabled(visible && axisCheck.isSelected());
	}
}
