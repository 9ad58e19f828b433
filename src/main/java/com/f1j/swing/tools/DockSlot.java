package com.f1j.swing.tools;

import com.quavivan.util.Group;

import java.awt.BorderLayout;
import java.awt.Component;

/**
    * Slot in a component strip that holds the FloatingPanel while docked.
    */
public class DockSlot extends LimitedPanel
{
	private ComponentStrip dockHost;
	private Component content;
	private boolean primary;

	/**
	    * Constructs a slot that will be inserted into the dock host.
	    * @param content panel containing the content component
	    * @param dockHost host component for management
	    */
	public DockSlot(Group group, Component content, ComponentStrip dockHost, int slotIndex)
	{
		super(slotIndex);
		setLayout(new BorderLayout());

		this.content  = content;
		this.dockHost = dockHost;
		// Mode 0 of the host strip marks this as the primary slot.
		this.primary  = (dockHost.getMode() == 0);

		// this panel should be invisible even as part of a visible strip
		setVisible(false);
		setFocusable(false);

		// immediately register to host
		dockHost.addComponent(this);
	}

	void addContent() {
		add(content);
	}

	void removeContent() {
		remove(content);
	}

	public void setVisible(boolean visible) {
		super.setVisible(visible);
		// Focusability follows visibility, so a hidden slot never takes focus.
		setFocusable(visible);
	}

	boolean canDock() {
		return dockHost.hasVisiblePriorForward(this);
	}

	boolean canUndock() {
		return dockHost.hasVisibleNextForward(this);
	}

	void select() {
		dockHost.moveEarlierForward(this);
	}

	void deselect() {
		dockHost.moveLaterForward(this);
	}

	int getSlotIndex() {
		return dockHost.indexOf(this);
	}

	int getSlotX(int width) {
		return dockHost.allocateX(width);
	}

	int getSlotY(int height) {
		return dockHost.allocateY(height);
	}
}
