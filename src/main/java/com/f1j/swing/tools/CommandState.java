package com.f1j.swing.tools;

import java.awt.Color;

import javax.swing.Icon;

/**
 * The state of one command as a menu item, tool bar item or panel shows it. The item fills in its
 * current values, the command target changes what it wants, and the item shows the result.
 */
public class CommandState {

  /** the command id */
  public int id;
  /** the entry of a command list (recent files, windows) */
  public int index;
  /**
   * The label the item shows; the command target may replace it.
   */
  public String text;
  /** alternative texts of a command whose label depends on the state, if the command has them */
  public String[] texts;
  public char mnemonic;
  public String tooltip;
  /**
   * enabled and visible are separate, so a command can be shown but disabled.
   */
  public boolean enabled;
  public boolean visible;
  /** checked, for check and radio items */
  public boolean selected;
  public Icon icon;
  public Icon largeIcon;
  public Color background;
  public int style;
  /** the entry a combo box shows: -1 none, -2 the one whose text is text */
  public int selectedIndex;
  /** the entry of a sub menu that was chosen last */
  public int menuState;
}
