/*
 * Popup menu that exposes itself through MenuContainer so the menu builder can fill and refresh
 * it. Just before it shows, the callback refreshes every item and a global mouse listener is
 * registered. When it hides or is canceled, accelerators are cleared and the listener is removed.
 * Typed keys without Alt open a submenu whose mnemonic matches.
 */
package com.f1j.swing.tools;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.security.AccessControlException;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class ContextPopupMenu extends JPopupMenu implements MenuContainer, PopupMenuListener, AWTEventListener {
  /**
   * Passed to MenuBuilder.updateMenuItems each time the popup is about to show; when null, items
   * get accelerators but no state query.
   */
  public CommandTarget callback;
  /**
   * Handed to the target's beginCommand and endCommand through getDepth; it stays 0 unless a
   * caller sets it.
   */
  public int depth;

  public ContextPopupMenu() {
    this.addPopupMenuListener(this);
  }

  public SubMenu addMenu(SubMenu menu) {
    return (SubMenu)this.add(menu);
  }

  public JMenuItem addItem(JMenuItem item) {
    return this.add(item);
  }

  public void addSeparator() {
    super.addSeparator();
  }

  public int getItemCount() {
    return this.getComponentCount();
  }

  /**
   * Separators and other non-item components give null, which callers must skip.
   */
  public JMenuItem getItem(int index) {
    Component component = this.getComponent(index);
    if (component instanceof JMenuItem) {
      return (JMenuItem)component;
    } else {
      return null;
    }
  }

  public int getMenuComponentCount() {
    return this.getComponentCount();
  }

  public Component getMenuComponent(int index) {
    return this.getComponent(index);
  }

  public int getDepth() {
    return this.depth;
  }

  public void popupMenuWillBecomeVisible(PopupMenuEvent event) {
    MenuBuilder.updateMenuItems(this, this.callback);

    // Mask 16 is AWTEvent.MOUSE_EVENT_MASK. Without permission, the popup still shows but clicks
    // outside it are not noticed.
    try {
      // watch mouse presses to close the popup on clicks outside any menu
      Toolkit.getDefaultToolkit().addAWTEventListener(this, 16L);
    } catch (AccessControlException ignored) {
    }

  }

  public void popupMenuWillBecomeInvisible(PopupMenuEvent event) {
    MenuBuilder.clearAccelerators(this);

    try {
      Toolkit.getDefaultToolkit().removeAWTEventListener(this);
    } catch (AccessControlException ignored) {
    }

  }

  public void popupMenuCanceled(PopupMenuEvent event) {
    MenuBuilder.clearAccelerators(this);

    try {
      Toolkit.getDefaultToolkit().removeAWTEventListener(this);
    } catch (AccessControlException ignored) {
    }

  }

  public void processKeyEvent(KeyEvent event) {
    // Modifier bit 8 is Alt; key events with Alt held are dropped here, and neither the mnemonic
    // search nor the superclass sees them.
    if ((event.getModifiers() & 8) == 0) {
      boolean handled = false;
      char keyChar;
      if (event.getID() == 400 && (keyChar = event.getKeyChar()) != '\uffff') {
        int index = this.getItemCount();

        // The scan does not stop at a match, so every enabled, visible submenu whose mnemonic
        // equals the key, ignoring case, is clicked.
        while(index-- > 0) {
          JMenuItem item = this.getItem(index);
          if (item instanceof JMenu) {
            JMenu menu = (JMenu)item;
            if (Character.toUpperCase((char)menu.getMnemonic()) == Character.toUpperCase(keyChar) && menu.isEnabled() && menu.isVisible()) {
              menu.doClick();
              handled = true;
            }
          }
        }
      }

      if (!handled) {
        super.processKeyEvent(event);
      }
    }

  }

  public void eventDispatched(AWTEvent event) {
    // 501 is MOUSE_PRESSED; componentForPoint gives null when the press lies outside every open
    // menu, which closes this popup.
    if (event.getID() == 501) {
      MouseEvent mouseEvent = (MouseEvent)event;
      Component target = MenuSelectionManager.defaultManager().componentForPoint(mouseEvent.getComponent(), mouseEvent.getPoint());
      if (target == null) {
        this.setVisible(false);
      }
    }

  }
}
