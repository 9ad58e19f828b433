package com.f1j.swing.tools;

import java.awt.AWTEvent;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

class GripLabel extends JLabel
{
	private final FloatingPanel owner;

	/** Drag state */
	Point dragOrigin;
	int dragStartX;
	int dragStartY;
	boolean dragging;
	Cursor moveCursor;

	GripLabel(FloatingPanel owner, String text) {
		// Text is padded with a space on each side, the same as setText does.
		super(" " + text + " ");
		this.owner = owner;
		moveCursor  = new Cursor(Cursor.MOVE_CURSOR);

		setForeground(SystemColor.inactiveCaptionText);
		enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
		setCursor(moveCursor);
		setVerticalAlignment(JLabel.CENTER);

		Font font = getFont();
		if (font != null) {
			setFont(font.deriveFont(Font.BOLD));
		}
	}

	public void setText(String text) {
		// Null or empty text is left unpadded, so a docked grip really is blank.
		if ((text != null) && (text.length() > 0)) {
			text = " " + text + " ";
		}

		super.setText(text);
	}

	public void paint(Graphics g) {
		if (owner.isDocked()) {
			// draw grip dots centered within rectangle
			int dotHeight = 4;
			// One dot row per 4 pixels after a 7 pixel margin; a height of 27 gives 5 rows,
			// starting at (27 - 20) / 2 = 3.
			int dotCount  = (getHeight() - 3 - 4) / dotHeight;

			int yStart = (getHeight() - dotCount * dotHeight) / 2;
			for (int i = 0; i < dotCount; i++) {
				int y = yStart + i * dotHeight;

				// paint light highlight at offset
				g.setColor(SystemColor.controlLtHighlight);
				g.fillRect(3, y + 1, 2, 2);

				// paint dark shadow
				g.setColor(SystemColor.controlDkShadow);
				g.fillRect(2, y, 2, 2);
			}
		} else {
			// paint text label
			super.paint(g);
		}
	}

	/** Process single click/double click for docking and undocking */
	protected void processMouseEvent(MouseEvent ev) {
		int buttons = InputEvent.BUTTON1_MASK | InputEvent.BUTTON2_MASK | InputEvent.BUTTON3_MASK;
		// Only a press of that single button counts, so chorded clicks neither drag nor open the
		// menu.
		boolean lft = (ev.getModifiers() & buttons) == InputEvent.BUTTON1_MASK;
		boolean rgt = (ev.getModifiers() & buttons) == InputEvent.BUTTON3_MASK;

		switch (ev.getID()) {
			case MouseEvent.MOUSE_CLICKED:
				if (lft && (ev.getClickCount() == 2)) {
					owner.toggleDock();
				}
				break;
			case MouseEvent.MOUSE_PRESSED:
				if (lft) {
					dragging = true;
					dragStartX = ev.getX();
					dragStartY = ev.getY();

					if (owner.isDocked()) {
						owner.saveState();

						// set drag origin for docked window
						dragOrigin = getLocationOnScreen();

						// subtract 3 pixel border around window
						dragOrigin.x -= 3;
						dragOrigin.y -= 3;

						// align drag start relative to window
						Point windowPos = SwingUtilities.getWindowAncestor(this).getLocation();
						dragStartX -= windowPos.x;
						dragStartY -= windowPos.y;
					} else {
						dragOrigin = owner.getFloatWindow().getLocation();
					}
				} else if (rgt) {
					FloatingPanel.getPopupMenu(owner).show(ev.getComponent(), ev.getX(), ev.getY());
				}
				break;
			case MouseEvent.MOUSE_RELEASED:
				if (lft) {
					dragging = false;
				}
				break;
		}
	}

	/** Process move operations with the move cursor for docking and undocking */
	protected void processMouseMotionEvent(MouseEvent ev) {
		switch (ev.getID()) {
			case MouseEvent.MOUSE_DRAGGED:
				if (dragging) {
					// during drag, mouse coordinates are relative
					// to current window
					int dx = ev.getX();
					int dy = ev.getY();

					if (owner.isDocked()) {
						Point windowPos = SwingUtilities.getWindowAncestor(this).getLocation();
						dx -= windowPos.x;
						dy -= windowPos.y;
						// The first drag while docked floats the panel at the origin captured on
						// press; after that, drags move the float window.
						owner.setSavedPosition(dragOrigin.x, dragOrigin.y);
						owner.toggleDock();
					}

					// ignore movements during switch from docked to undocked
					if ((dx != dragStartX) || (dy != dragStartY)) {
						// undocked reference point is window origin
						dragOrigin.x += dx - dragStartX;
						dragOrigin.y += dy - dragStartY;
						owner.getFloatWindow().setLocation(dragOrigin);
					}

					// restore move cursor
					setCursor(moveCursor);
				}
				break;
		}
	}
}
