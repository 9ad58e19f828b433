/*
 * Common surface for menus that MenuBuilder fills and refreshes: adding entries, reading them
 * back, depth, background.
 */
package com.f1j.swing.tools;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JMenuItem;

public interface MenuContainer {

  public SubMenu addMenu(SubMenu menu);

  public JMenuItem addItem(JMenuItem item);

  public void addSeparator();

  public int getItemCount();

  /**
   * May return null for components that are not items.
   */
  public JMenuItem getItem(int index);

  public int getMenuComponentCount();

  public Component getMenuComponent(int index);

  public int getDepth();

  public Color getBackground();
}
