package com.f1j.swing.tools;

import java.awt.Component;

import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

/**
 * A menu bar filled by MenuBuilder; its items at the top level are menus.
 */
public class MenuPanel extends JMenuBar implements MenuContainer {

  public static final long serialVersionUID = 1L;

  public SubMenu addMenu(SubMenu menu) {
    return (SubMenu)this.add(menu);
  }

  /**
   * A command directly on the bar.
   */
  public JMenuItem addItem(JMenuItem item) {
    // Returns the item passed in, whatever add returns.
    this.add(item);
    return item;
  }

  /**
   * Does nothing: the bar shows no separators.
   */
  public void addSeparator() {
  }

  public int getItemCount() {
    return this.getComponentCount();
  }

  public JMenuItem getItem(int index) {
    Component c = this.getComponent(index);
    // A component that is not a menu item gives null.
    return c instanceof JMenuItem ? (JMenuItem)c : null;
  }

  public int getMenuComponentCount() {
    return this.getComponentCount();
  }

  public Component getMenuComponent(int index) {
    return this.getComponent(index);
  }

  public int getDepth() {
    // The bar itself is level 0; its menus report 1.
    return 0;
  }
}
