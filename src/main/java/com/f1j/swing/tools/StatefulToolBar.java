/*
 * Tool bar whose icon buttons, check items and combo boxes are refreshed from a CommandTarget.
 * updateComponents first asks the target about the bar itself, using menuId, and then about each
 * child. Only properties that differ are applied. A change in any visibility triggers one relayout
 * up to the enclosing floating window. A static cache of the largest child size hint is shared by
 * all bars and reset by updateUI.
 */
package com.f1j.swing.tools;

import com.f1j.swing.common.Adapter;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JRootPane;
import javax.swing.JToolBar;

public class StatefulToolBar extends JToolBar {
  public CommandTarget callback;
  /**
   * Shared by every instance: filled by the first getMaxItemSize call that finds a zero dimension
   * and reset to 0x0 by updateUI.
   */
  private static Dimension maxSize = new Dimension(0, 0);
  private JRootPane rootPane = null;
  int menuId;
  private boolean compact;

  public StatefulToolBar(CommandTarget callback, int menuId, boolean compact) {
    this.callback = callback;
    this.menuId = menuId;
    this.compact = compact;
    // FlowLayout alignment 0 is LEFT, with no horizontal or vertical gaps.
    this.setLayout(new FlowLayout(0, 0, 0));
    Adapter.getJDKAdapter().setToolBarRollover(true, this);
    this.setFloatable(false);
    // The bar starts hidden; updateComponents shows it once the target reports it visible.
    this.setVisible(false);
  }

  public void updateComponents() {
    if (this.callback != null) {
      boolean relayout = false;

      try {
        this.installRootPaneListener();
        CommandState state = new CommandState();
        state.id = this.menuId;
        state.text = null;
        state.mnemonic = 0;
        state.tooltip = null;
        state.enabled = true;
        // The bar is assumed enabled but hidden, so the target must set visible to true for the
        // bar to show.
        state.visible = false;
        state.icon = null;
        state.index = 0;
        state.selected = false;
        state.background = this.getBackground();
        this.callback.updateState(state, this);
        if (state.visible != this.isVisible()) {
          this.setVisible(state.visible);
          relayout = true;
        }

        int index = this.getComponentCount();

        // Children are visited from last to first, reusing one state object for each child.
        while(index-- > 0) {
          Component component = this.getComponent(index);
          if (component instanceof IconButton) {
            IconButton button = (IconButton)component;
            state.id = button.id;
            state.text = null;
            state.mnemonic = 0;
            state.tooltip = null;
            // Each child starts disabled and visible, so a target that ignores an id leaves that
            // control disabled.
            state.enabled = false;
            state.visible = true;
            state.icon = button.getIcon();
            state.index = 0;
            state.selected = false;
            state.background = button.getBackground();
            this.callback.updateState(state, button);
            if (state.enabled != button.isEnabled()) {
              button.setEnabled(state.enabled);
            }

            // Only visibility changes need a relayout; enabled, icon and selection changes repaint
            // in place.
            if (state.visible != button.isVisible()) {
              relayout = true;
              button.setVisible(state.visible);
            }

            // Icons are compared by reference, so returning the same icon object costs nothing.
            if (state.icon != button.getIcon()) {
              button.setIcon(state.icon);
            }
          } else if (component instanceof CheckItem) {
            CheckItem checkItem = (CheckItem)component;
            state.id = checkItem.id;
            state.text = null;
            state.mnemonic = 0;
            state.tooltip = null;
            state.enabled = false;
            state.visible = true;
            state.icon = checkItem.getIcon();
            state.index = 0;
            state.selected = false;
            state.background = checkItem.getBackground();
            this.callback.updateState(state, checkItem);
            if (state.enabled != checkItem.isEnabled()) {
              checkItem.setEnabled(state.enabled);
            }

            if (state.visible != checkItem.isVisible()) {
              checkItem.setVisible(state.visible);
              relayout = true;
            }

            if (state.icon != checkItem.getIcon()) {
              checkItem.setIcon(state.icon);
            }

            if (state.selected != checkItem.isSelected()) {
              checkItem.setSelected(state.selected);
            }
          } else if (component instanceof ComboItem) {
            ComboItem combo = (ComboItem)component;
            state.id = combo.id;
            Object selectedItem = combo.getSelectedItem();
            if (selectedItem instanceof String) {
              state.text = (String)selectedItem;
            } else {
              state.text = null;
            }

            state.mnemonic = 0;
            state.tooltip = null;
            state.enabled = false;
            state.visible = true;
            state.icon = null;
            // The combo's selected index goes out as state.index and comes back as the index to
            // select.
            state.index = combo.getSelectedIndex();
            state.selected = false;
            this.callback.updateState(state, combo);
            if (state.enabled != combo.isEnabled()) {
              combo.setEnabled(state.enabled);
            }

            if (state.visible != combo.isVisible()) {
              combo.setVisible(state.visible);
              relayout = true;
            }

            // an index of -2 selects the entry by its text
            if (state.index == -2) {
              // With index -2 the target must leave a non-null text, which is compared with the
              // selection and selected if it differs.
              if (!state.text.equals((String)combo.getSelectedItem())) {
                combo.selectText(state.text);
              }
            } else if (state.index != combo.getSelectedIndex()) {
              combo.selectIndex(state.index);
            }
          }
        }
      } finally {
        // Runs even if updateState throws, so visibility changes made before the failure are still
        // laid out.
        if (relayout) {
          this.revalidateAncestors();
        }

      }
    }

  }

  /**
   * Invalidates and lays out each ancestor in turn. The first FloatingWindow is resized to its
   * preferred size and ends the walk; without one, the walk reaches the top component.
   */
  void revalidateAncestors() {
    for(Component component = this; component != null; component = component.getParent()) {
      component.invalidate();
      component.doLayout();
      if (component instanceof FloatingWindow) {
        component.setSize(component.getPreferredSize());
        component.doLayout();
        break;
      }
    }

  }

  boolean isCompact() {
    return this.compact;
  }

  /**
   * Sizes come only from SizedComponent children with a non-null hint, skipping exclude. Each
   * dimension is the largest seen, so hints 20x16 and 24x12 give 24x16. The shared object itself
   * is returned.
   */
  Dimension getMaxItemSize(Component exclude) {
    if (maxSize.height == 0 || maxSize.width == 0) {
      int index = this.getComponentCount();

      while(index-- > 0) {
        Component component = this.getComponent(index);
        if (component != exclude) {
          Dimension size = null;
          if (component instanceof SizedComponent) {
            size = ((SizedComponent)component).getSizeHint();
          }

          if (size != null) {
            if (size.width > maxSize.width) {
              maxSize.width = size.width;
            }

            if (size.height > maxSize.height) {
              maxSize.height = size.height;
            }
          }
        }
      }
    }

    return maxSize;
  }

  public void updateUI() {
    super.updateUI();
    // Zeroing both dimensions makes the next getMaxItemSize call rebuild the cache for the new
    // look and feel.
    if (maxSize != null) {
      maxSize.width = 0;
      maxSize.height = 0;
    }

  }

  /**
   * The root pane is looked up once; while it stays null, each update tries again, and any failure
   * is ignored.
   */
  private void installRootPaneListener() {
    try {
      if (this.rootPane == null) {
        this.rootPane = this.getRootPane();
        Adapter.getJDKAdapter().disableFocus(this.rootPane, false);
      }
    } catch (Throwable ignored) {
    }

  }

  /**
   * Only icon buttons, check items and combo boxes receive the flag; other children are left
   * alone.
   */
  public void setChildrenEnabled(boolean enabled) {
    int count = this.getComponentCount();

    for(int index = 0; index < count; ++index) {
      Component component = this.getComponent(index);
      if (component instanceof IconButton) {
        IconButton button = (IconButton)component;
        button.setChildEnabled(enabled);
      } else if (component instanceof CheckItem) {
        CheckItem checkItem = (CheckItem)component;
        checkItem.setChildEnabled(enabled);
      } else if (component instanceof ComboItem) {
        ComboItem combo = (ComboItem)component;
        combo.setChildEnabled(enabled);
      }
    }

  }
}
