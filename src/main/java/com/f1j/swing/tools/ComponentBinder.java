/*
 * Lays out Swing components in a container with a grid-bag layout and wires one event listener
 * into each component according to its type, and undoes both on removal. addComponent fills the
 * shared constraints, registers them for the component, sets the shared layout on the container,
 * adds the component, then calls attachListeners. removeComponent and removeAllComponents call
 * detachListeners, which mirrors attachListeners branch for branch. A boolean from the attach and
 * detach methods tells the caller whether the component took the listener; only then is the
 * listener also added or removed as a key listener.
 */
package com.f1j.swing.tools;

import com.quavivan.util.Obj;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.util.EventListener;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionListener;

public class ComponentBinder extends Obj {
	/**
	 * One layout instance is set on every container passed to addComponent, so all those
	 * containers share its stored constraints.
	 */
	private GridBagLayout layout;
	/**
	 * Reused for every call: GridBagLayout.setConstraints stores a copy, so overwriting these
	 * fields later does not change components already placed.
	 */
	private GridBagConstraints constraints;

	public ComponentBinder() {
		layout = new GridBagLayout();
		constraints = new GridBagConstraints();
	}

	/**
	 * The int weights are widened to double when stored. A caller must pass a listener that
	 * implements every interface the component's branch in attachListeners casts to.
	 */
	public void addComponent(EventListener listener, Container container, Component component, int gridx, int gridy, int gridwidth, int gridheight, int weightx, int weighty, int ipadx, int ipady, Insets insets, int fill, int anchor) {
		constraints.gridx = gridx;
		constraints.gridy = gridy;
		constraints.gridwidth = gridwidth;
		constraints.gridheight = gridheight;
		constraints.weightx = weightx;
		constraints.weighty = weighty;
		constraints.ipadx = ipadx;
		constraints.ipady = ipady;
		constraints.insets = insets;
		constraints.fill = fill;
		constraints.anchor = anchor;
		layout.setConstraints(component, constraints);
		// Set on every call so the first component added to a container also installs the shared
		// layout before container.add runs.
		container.setLayout(layout);
		container.add(component);
		// A label, a PassiveComponent or an unhandled type returns false, so it never gets the key
		// listener either. Subclasses may reroute addKeyListener; RulerTextPane and SortedListPane
		// forward it to their inner text area or list.
		if (attachListeners(listener, component) && listener instanceof KeyListener) {
			component.addKeyListener((KeyListener) listener);
		}
	}

	public void removeComponent(EventListener listener, Container container, Component component) {
		container.remove(component);
		if (detachListeners(listener, component) && listener instanceof KeyListener) {
			component.removeKeyListener((KeyListener) listener);
		}
	}

	public void addComponent(EventListener listener, Container container, Component component, int gridx, int gridy) {
		// Defaults: a 1x1 cell, zero weight and padding, no insets, no stretching, and
		// left-aligned in its cell.
		addComponent(listener, container, component, gridx, gridy, 1, 1, 0, 0, 0, 0, new Insets(0, 0, 0, 0), GridBagConstraints.NONE, GridBagConstraints.WEST);
	}

	protected void removeAllComponents(Container container) {
		int count = container.getComponentCount();
		// Walks indices from last to first, so removing a child never shifts the index of a child
		// not yet visited.
		while (count-- > 0) {
			Component component = container.getComponent(count);
			if (component != null) {
				if (component instanceof Container) {
					// Nested children are cleared before their parent is removed. findListenerHost
					// follows getParent, so the chain up to the host must still be intact when
					// each child is handled.
					removeAllComponents((Container) component);
				}
				removeComponent(findListenerHost(component), container, component);
			}
		}
	}

	public static boolean attachListeners(EventListener listener, Component component) {
		// The first matching instanceof branch wins. A listener lacking the cast interface throws
		// ClassCastException partway through, possibly after some listeners in the branch were
		// already attached.
		if (component instanceof AbstractButton) {
			((AbstractButton) component).addActionListener((ActionListener) listener);
		} else if (component instanceof JTextField) {
			JTextField field = (JTextField) component;
			field.addFocusListener((FocusListener) listener);
			field.getDocument().addDocumentListener((DocumentListener) listener);
		} else if (component instanceof JLabel) {
			return false;
		} else if (component instanceof PassiveComponent) {
			return false;
		} else if (component instanceof JComboBox) {
			JComboBox reference = (JComboBox) component;
			reference.addActionListener((ActionListener) listener);
			// An editable combo box also reports focus, text and key events from its editor field.
			// When the editor is absent, only the action listener is attached.
			JTextField ext = Dialog.getEditorField(reference);
			if (ext != null) {
				ext.addFocusListener((FocusListener) listener);
				ext.getDocument().addDocumentListener((DocumentListener) listener);
				if (listener instanceof KeyListener) {
					ext.addKeyListener((KeyListener) listener);
				}
			}
		} else if (component instanceof SortedListPane) {
			((SortedListPane) component).addSelectionListener((ListSelectionListener) listener);
		} else if (component instanceof ActionWidget) {
			((ActionWidget) component).addActionListener((ActionListener) listener);
		} else if (component instanceof RulerTextPane) {
			RulerTextPane reference = (RulerTextPane) component;
			reference.getTextArea().addFocusListener((FocusListener) listener);
			reference.addDocumentListener2(listener);
		} else if (component instanceof ActionSpinner) {
			((ActionSpinner) component).addActionListener((ActionListener) listener);
		} else if (component instanceof ToolHost) {
			((ToolHost) component).addListener(listener);
		} else if (component instanceof PaletteChooser) {
			((PaletteChooser) component).addChooserListener((ActionListener) listener);
		} else if (component instanceof JTabbedPane) {
			((JTabbedPane) component).addChangeListener((ChangeListener) listener);
		} else if (component instanceof JSlider) {
			((JSlider) component).addChangeListener((ChangeListener) listener);
		} else if (component instanceof ChooserPanel) {
			((ChooserPanel) component).addActionListener((ActionListener) listener);
		} else {
			// Any type not matched above takes no listener, and the caller skips the key listener
			// too.
			return false;
		}
		return true;
	}

	protected boolean detachListeners(EventListener listener, Component component) {
		if (component instanceof AbstractButton) {
			((AbstractButton) component).removeActionListener((ActionListener) listener);
		} else if (component instanceof JTextField) {
			JTextField field = (JTextField) component;
			field.removeFocusListener((FocusListener) listener);
			field.getDocument().removeDocumentListener((DocumentListener) listener);
		} else if (component instanceof JLabel) {
			return false;
		} else if (component instanceof PassiveComponent) {
			return false;
		} else if (component instanceof JComboBox) {
			JComboBox reference = (JComboBox) component;
			reference.removeActionListener((ActionListener) listener);
			JTextField field = Dialog.getEditorField(reference);
			if (field != null) {
				field.removeFocusListener((FocusListener) listener);
				field.getDocument().removeDocumentListener((DocumentListener) listener);
				if (listener instanceof KeyListener) {
					field.removeKeyListener((KeyListener) listener);
				}
			}
		} else if (component instanceof SortedListPane) {
			((SortedListPane) component).removeSelectionListener((ListSelectionListener) listener);
		} else if (component instanceof ActionWidget) {
			((ActionWidget) component).removeActionListener((ActionListener) listener);
		} else if (component instanceof RulerTextPane) {
			RulerTextPane reference = (RulerTextPane) component;
			reference.getTextArea().removeFocusListener((FocusListener) listener);
			reference.removeDocumentListener2(listener);
		} else if (component instanceof ActionSpinner) {
			((ActionSpinner) component).removeActionListener((ActionListener) listener);
		} else if (component instanceof ToolHost) {
			((ToolHost) component).removeListener(listener);
		} else if (component instanceof PaletteChooser) {
			((PaletteChooser) component).removeListener((ActionListener) listener);
		} else if (component instanceof JTabbedPane) {
			((JTabbedPane) component).removeChangeListener((ChangeListener) listener);
		} else if (component instanceof JSlider) {
			((JSlider) component).removeChangeListener((ChangeListener) listener);
		} else if (component instanceof ChooserPanel) {
			((ChooserPanel) component).removeActionListener((ActionListener) listener);
		} else {
			return false;
		}
		return true;
	}

	// Walks up the parent chain to the nearest listener scope or dialog.
	protected EventListener findListenerHost(Component component) {
		while (component != null && !(component instanceof ListenerScope) && !(component instanceof Dialog)) {
			component = component.getParent();
		}
		// Returns null when no ancestor, including the component itself, is a ListenerScope or
		// Dialog. A match that does not implement EventListener makes this cast throw.
		return (EventListener) component;
	}
}
