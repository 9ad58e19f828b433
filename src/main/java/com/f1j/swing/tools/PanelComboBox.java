/*
 * Implements a combo box whose drop-down is a panel, built by the subclass, inside a JPopupMenu.
 * ComboPopupImpl builds the menu and panel on show through createPanel with a new PopupAdapter,
 * and tears them down when the menu becomes invisible. While a panel exists its adapter is
 * non-null, and each mouse and key event the combo box receives is consumed and re-sent to that
 * adapter with the panel as source and coordinates moved into panel space. With no panel, a left
 * click or the space bar opens the popup. The panel reports back through the adapter to commit a
 * choice, close the popup or ask for a color.
 */
package com.f1j.swing.tools;

import com.f1j.mvc.ShapeHandle;
import com.f1j.mvc.ShapeView;
import com.f1j.stdgui.tools.PopupCallback;
import com.f1j.swing.common.Adapter;
import com.f1j.swing.common.Panel;
import com.f1j.swing.common.WindowUtil;
import com.f1j.swing.tools.ui.ComboBoxUIFactory;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.BorderFactory;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.ListCellRenderer;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Combo box whose drop-down shows a panel supplied by the subclass instead of a list.
 * While the panel is open, mouse and key events of the combo box are forwarded to it.
 */
public abstract class PanelComboBox extends JComboBox {

	public abstract Panel createPanel(Adapter adapter);
	public abstract Component createRendererComponent(Adapter adapter);

	public ComboPopupImpl createPopup() {
		return new ComboPopupImpl();
	}

	public void updateUI() {
		setUI(ComboBoxUIFactory.create(this));
	}

	/**
	 * The renderer is created on first request and reused. It draws the closed combo through
	 * createRendererComponent.
	 */
	public ListCellRenderer getRenderer() {
		if (null == renderer) {
			renderer = new PanelCellRenderer(this);
		}
		return renderer;
	}

	static void fireAction(PanelComboBox pcb) {
		pcb.fireActionEvent();
	}

	public class ComboPopupImpl
		implements
			javax.swing.plaf.basic.ComboPopup,
			MouseMotionListener,
			MouseListener,
			KeyListener,
			PopupMenuListener
	{

		public class PopupAdapter extends Adapter implements PopupCallback {

			public PopupAdapter() {
				popup = ComboPopupImpl.this;
			}

			public void init(ShapeView sv, ShapeHandle sh) {
				super.init(sv, sh);
			}

			public boolean isFocus() {
				return true;
			}

			public boolean isReady() {
				return true;
			}

			/**
			 * Repaints the closed combo so it shows the new choice, then fires the combo's action
			 * event to its listeners.
			 */
			public void commitSelection() {
				popup.owner.repaint();
				PanelComboBox.fireAction(popup.owner);
			}

			public void dismiss() {
				popup.hide();
			}

			/**
			 * Returns the chosen color as 24-bit RGB with alpha masked off, or -1 when the dialog
			 * is cancelled. For example, opaque red 0xffff0000 becomes 0x00ff0000.
			 */
			public int chooseColor(String title, int initialRGB) {
				Color color;
				color = JColorChooser.showDialog(getContainer(), title, new Color(initialRGB));
				return (null == color) ? -1 : (0x00ffffff & color.getRGB());
			}

			private final ComboPopupImpl popup;
		}

		public ComboPopupImpl() {
			owner = PanelComboBox.this;
			// getList returns this list, which starts empty.
			list = new JList();
			ignoreNextToggle = false;
		}

		public PopupAdapter createAdapter() {
			return new PopupAdapter();
		}

		/**
		 * ignoreNextToggle is cleared after every call, so setting it affects only the next
		 * toggle.
		 */
		protected void togglePopup() {
			if (!isVisible() && !ignoreNextToggle) {
				show();
			}
			else {
				hide();
			}
			ignoreNextToggle = false;
		}

		/**
		 * Built only when no menu exists. A non-null popupMenu therefore implies that the panel
		 * and adapter exist.
		 */
		public void buildPopup() {
			if (null == popupMenu) {
				popupMenu = new JPopupMenu();
				popupMenu.addPopupMenuListener(this);
				popupMenu.setBorder(BorderFactory.createEmptyBorder());

				WindowUtil.get().apply(popupMenu, false);

				delegate = createAdapter();
				panel = owner.createPanel(delegate);
				popupMenu.add(panel);
			}
		}

		/**
		 * Clearing the cached screen origins makes the next opening measure them again, in case
		 * the combo has moved.
		 */
		public void destroyPopup() {
			if (null != popupMenu) {
				popupMenu.removePopupMenuListener(this);
				popupMenu = null;
				panel.destroy();
				panel = null;
				delegate = null;
				screenOrigin = null;
				panelOrigin = null;
			}
		}

		public Point getOwnerScreenLocation() {
			if (null == screenOrigin) {
				screenOrigin = owner.getLocationOnScreen();
			}
			return screenOrigin;
		}

		public Point getPanelScreenLocation() {
			if (null == panelOrigin)
				panelOrigin = panel.getLocationOnScreen();

			return panelOrigin;
		}

		/**
		 * Maps a coordinate from combo space to panel space by adding the combo's screen origin
		 * and subtracting the panel's.
		 */
		int translateX(int x) {
			return x - ((int)getPanelScreenLocation().getX()) + ((int)getOwnerScreenLocation().getX());
		}

		/**
		 * Example: with the combo at screen y 200 and the panel at 220, a y of 25 becomes 25 - 220
		 * + 200 = 5.
		 */
		int translateY(int y) {
			return y - ((int)getPanelScreenLocation().getY()) + ((int)getOwnerScreenLocation().getY());
		}

		public void uninstallingUI() {}

		public boolean isVisible() {
			return false;
		}

		public void show() {
			buildPopup();
			popupMenu.show(owner, 0, owner.getHeight());
		}

		/**
		 * setVisible(false) already triggers destroyPopup through popupMenuWillBecomeInvisible.
		 * The second call then finds popupMenu null and does nothing.
		 */
		public void hide() {
			if (null != popupMenu) {
				popupMenu.setVisible(false);
				destroyPopup();
			}
		}

		public JList getList() {
			return list;
		}

		public MouseListener getMouseListener() {
			return this;
		}

		public MouseMotionListener getMouseMotionListener() {
			return this;
		}

		public KeyListener getKeyListener() {
			return this;
		}

		/**
		 * The original event is consumed so the combo box does not also act on it.
		 */
		KeyEvent translateKeyEvent(KeyEvent ke) {
			ke.consume();
			return new KeyEvent(panel, ke.getID(), ke.getWhen(), ke.getModifiers(),
					ke.getKeyCode(), ke.getKeyChar());
		}

		MouseEvent translateMouseEvent(MouseEvent me) {
			me.consume();
			return new MouseEvent(panel, me.getID(), me.getWhen(), me.getModifiers(),
					translateX(me.getX()), translateY(me.getY()), me.getClickCount(),
					me.isPopupTrigger());
		}

		/**
		 * With no popup open, only a left press on an enabled combo takes focus and toggles the
		 * popup.
		 */
		public void mousePressed(MouseEvent me) {
			if (null != delegate) {
				delegate.mousePressed(translateMouseEvent(me));
			}
			else if (!javax.swing.SwingUtilities.isLeftMouseButton(me)) {
				//	not left mouse button, drop event.
			}
			else if (!owner.isEnabled()) {
				//	not enabled, drop event.
			}
			else {
				owner.requestFocus();
				togglePopup();
			}
		}

		public void mouseReleased(MouseEvent me) {
			if (null != delegate) {
				delegate.mouseReleased(translateMouseEvent(me));
			}
		}

		public void mouseClicked(MouseEvent me) {
			if (null != delegate) {
				delegate.mouseClicked(translateMouseEvent(me));
			}
		}

		public void mouseEntered(MouseEvent me) {
			if (null != delegate) {
				delegate.mouseEntered(translateMouseEvent(me));
			}
		}

		public void mouseExited(MouseEvent me) {
			if (null != delegate) {
				delegate.mouseExited(translateMouseEvent(me));
			}
		}

		public void mouseDragged(MouseEvent me) {
			if (null != delegate) {
				delegate.mouseDragged(translateMouseEvent(me));
			}
		}

		public void mouseMoved(MouseEvent me) {
			if (null != delegate) {
				delegate.mouseMoved(translateMouseEvent(me));
			}
		}

		public void keyPressed(KeyEvent ke) {
			if (null != delegate) {
				delegate.keyPressed(translateKeyEvent(ke));
			}
			else if (ke.getKeyCode() == KeyEvent.VK_SPACE) {
				togglePopup();
			}
		}

		public void keyTyped(KeyEvent ke) {
			if (null != delegate) {
				delegate.keyTyped(translateKeyEvent(ke));
			}
		}

		public void keyReleased(KeyEvent ke) {
			if (null != delegate) {
				delegate.keyReleased(translateKeyEvent(ke));
			}
		}

		public void popupMenuCanceled(PopupMenuEvent ev) {}

		/**
		 * Every closing of the menu, including a click outside it, passes through here and
		 * releases the panel.
		 */
		public void popupMenuWillBecomeInvisible(PopupMenuEvent ev) {
			destroyPopup();
		}

		public void popupMenuWillBecomeVisible(PopupMenuEvent ev) {}

		JPopupMenu popupMenu;
		JList list;
		boolean ignoreNextToggle;
		PopupAdapter delegate;
		Panel panel;
		Point screenOrigin;
		Point panelOrigin;

		private final PanelComboBox owner;
	}

	public PanelCellRenderer	renderer;
}
