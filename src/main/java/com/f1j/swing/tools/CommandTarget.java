package com.f1j.swing.tools;

import java.awt.Component;

/**
 * Runs the commands of menus, tool bars and panels and tells them the state of each command.
 */
public interface CommandTarget {

  /**
   * Called before the items of a menu at the given depth are updated.
   */
  void beginCommand(int depth);

  /**
   * Called after the items of a menu at the given depth are updated, matching beginCommand at the
   * same depth.
   */
  void endCommand(int depth);

  /**
   * The number of entries of a command list, such as the recent files.
   */
  int getCommandStyle(int id);

  /**
   * The key strokes the commands are bound to.
   */
  AcceleratorMap getAccelerators();

  /**
   * Runs the command; index is the entry of a command list. Returns false for an unknown command.
   */
  boolean execute(int command, int index, Component source);

  /**
   * Fills in the state of state.id; returns false for an unknown command.
   */
  boolean updateState(CommandState state, Component item);
}
