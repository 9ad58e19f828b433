package com.f1j.swing.tools;

import java.awt.Component;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * A menu filled by MenuBuilder; its items are brought up to date by the command target each time
 * it opens.
 */
public class SubMenu extends JMenu implements MenuContainer, MenuListener {

  public static final long serialVersionUID = 1L;
  public CommandTarget target;
  public int commandId;

  public SubMenu() {
    // Listens to itself so that it can refresh its items on opening.
    this.addMenuListener(this);
  }

  public SubMenu addMenu(SubMenu menu) {
    return (SubMenu)this.add(menu);
  }

  public JMenuItem addItem(JMenuItem item) {
    return this.add(item);
  }

  public JMenuItem getItem(int index) {
    return super.getItem(index);
  }

  /**
   * Levels below the menu bar, which is depth 0.
   */
  public int getDepth() {
    int depth = 1;

    // Each popup opened by a SubMenu adds a level, and the climb goes on from that SubMenu: a
    // submenu of a menu on the bar gives 2.
    for (Component c = this.getParent(); c != null; c = c.getParent()) {
      if (c instanceof javax.swing.JPopupMenu) {
        Component invoker = ((javax.swing.JPopupMenu)c).getInvoker();
        if (invoker instanceof SubMenu) {
          depth++;
          c = invoker;
        }
      }
    }

    return depth;
  }

  public void menuSelected(MenuEvent e) {
    // Refreshed on every opening, so item states always follow the target at that moment.
    MenuBuilder.updateMenuItems(this, this.target);
  }

  public void menuDeselected(MenuEvent e) {
  }

  public void menuCanceled(MenuEvent e) {
  }
}
