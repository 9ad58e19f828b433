package com.f1j.swing.tools;

import com.obvivio.util.DebugLog;
import com.f1j.stdgui.tools.Resources;
import com.f1j.swing.common.IconLoader;
import com.quavivan.util.Group;
import com.quavivan.util.MenuReader;
import com.quavivan.util.Obj;
import com.quavivan.util.RscBase;
import com.quavivan.util.Tagged;
import com.quavivan.util.TextBuffer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.SystemColor;
import java.awt.Window;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;

public class MenuBuilder extends Obj implements Tagged {
  protected MenuReader currentMenu;
  protected Resources resources;
  protected RscBase menuResources;
  protected AcceleratorMap accelerators;
  protected TextBuffer menuState = new TextBuffer();
  protected ImageIcon placeholderIcon;
  protected Group group;
  private static Dimension separatorSize = null;
  private static final Dimension zeroSize = new Dimension(0, 0);

  public MenuBuilder(Group group, RscBase menuResources) {
    this.group = group;
    this.resources = Resources.lockAndGetResources(group);
    this.menuResources = menuResources;
    this.placeholderIcon = new ImageIcon(IconLoader.loadImage(this.resources, 1073741905, SystemColor.menu));
  }

  public MenuPanel createMenuPanel(CommandTarget target, int menuId, int variant, AcceleratorMap accelerators, boolean systemColors) {
    this.currentMenu = this.menuResources.getMenu(menuId, variant);
    this.accelerators = accelerators;
    DebugLog.setTraceEnabled(this.currentMenu.isTraced());

    MenuPanel panel = new MenuPanel();
    if (systemColors) {
      panel.setBackground(SystemColor.control);
      panel.setForeground(SystemColor.controlText);
    }

    this.populateMenu(panel, target, false, systemColors);

    return panel;
  }

  public FloatingPanel createMenuBarFrame(Window window, ComponentStrip firstStrip, ComponentStrip secondStrip, CommandTarget target, int menuId, int variant, AcceleratorMap accelerators, LayoutState layoutState) {
    JMenuBar menuBar = this.createMenuPanel(target, menuId, variant, accelerators, true);
    StatefulToolBar toolBar = new StatefulToolBar(target, menuId, true);
    toolBar.setLayout(new BorderLayout());
    toolBar.add(menuBar, "Center");
    toolBar.setVisible(true);
    menuBar.setBorderPainted(false);
    FloatingPanel panel = new FloatingPanel(this.group, window, firstStrip, secondStrip, target, this.menuResources, toolBar, layoutState);
    panel.setShowCloseButton(false);
    return panel;
  }

  /**
   * A tool bar with a button for each item of the menu (a check item for a checked one) and a
   * gap for each separator; the target updates and runs them.
   */
  public StatefulToolBar createToolBar(CommandTarget target, int menuId) {
    this.currentMenu = this.menuResources.getMenu(menuId, 0);
    StatefulToolBar toolBar = new StatefulToolBar(target, menuId, false);
    while(this.currentMenu.hasMore()) {
      if (this.currentMenu.kind == 0) {
        break;
      } else if (this.currentMenu.kind == 1) {
        ImageIcon icon = IconLoader.loadIcon(this.menuResources, this.currentMenu.id, toolBar.getBackground());
        if ((this.currentMenu.flags & 2) != 0) {
          toolBar.add(new CheckItem(target, this.currentMenu.id, icon, this.currentMenu.tooltip));
        } else {
          toolBar.add(new IconButton(target, this.currentMenu.id, icon, this.currentMenu.tooltip));
        }
      } else if (this.currentMenu.kind == 4) {
        toolBar.addSeparator();
      }
    }
    return toolBar;
  }

  public ContextPopupMenu createPopupMenu(CommandTarget target, int menuId, int variant) {
    this.currentMenu = this.menuResources.getMenu(menuId, variant);
    this.accelerators = null;
    DebugLog.setTraceEnabled(this.currentMenu.isTraced());
    ContextPopupMenu popup = new ContextPopupMenu();
    popup.callback = target;
    this.populateMenu(popup, target, true, false);
    return popup;
  }

  public void populateMenu(MenuContainer container, CommandTarget target, boolean withIcons, boolean systemColors) {
    boolean hasIcons = false;

    entries:
    while(this.currentMenu.hasMore()) {
      switch (this.currentMenu.kind) {
        case 0:
          // end of the current menu level
          break entries;
        case 1:
          KeyStroke accelerator = this.accelerators == null ? null : this.accelerators.getAccelerator(this.currentMenu.id);
          ImageIcon icon = null;
          if (withIcons) {
            icon = IconLoader.loadIcon(this.menuResources, this.currentMenu.id, container.getBackground());
          }

          hasIcons = hasIcons | icon != null;
          JMenuItem item;
          if ((this.currentMenu.flags & 2) != 0) {
            item = new CheckMenuItem(target, this.currentMenu.id, 0, this.currentMenu.text, this.currentMenu.mnemonic, this.currentMenu.tooltip, accelerator, icon);
          } else if ((this.currentMenu.flags & 1) != 0) {
            item = new RadioMenuItem(target, this.currentMenu.id, 0, this.currentMenu.text, this.currentMenu.mnemonic, this.currentMenu.tooltip, accelerator, icon);
          } else {
            item = new MenuItem(target, this.currentMenu.id, 0, this.currentMenu.text, this.currentMenu.mnemonic, this.currentMenu.tooltip, accelerator, icon);
          }

          if (systemColors) {
            item.setBackground(SystemColor.control);
            item.setForeground(SystemColor.controlText);
          }

          container.addItem(item);
          break;
        case 2:
          SubMenu subMenu = new SubMenu();
          if (systemColors) {
            subMenu.setBackground(SystemColor.control);
            subMenu.setForeground(SystemColor.controlText);
          }

          subMenu.target = target;
          subMenu.commandId = this.currentMenu.id;
          subMenu.setText(this.currentMenu.text);
          subMenu.setMnemonic(this.currentMenu.mnemonic);
          if (withIcons) {
            Image image = IconLoader.loadImage(this.menuResources, this.currentMenu.id, subMenu.getBackground());
            if (image != null) {
              subMenu.setIcon(new ImageIcon(image));
              hasIcons = true;
            }
          }

          this.populateMenu(subMenu, target, true, false);
          container.addMenu(subMenu);
          break;
        case 3:
          int count = target.getCommandStyle(this.currentMenu.id);

          for(int index = 0; index < count; ++index) {
            JMenuItem listItem;
            if ((this.currentMenu.flags & 2) != 0) {
              listItem = new CheckMenuItem(target, this.currentMenu.id, index, null, '\u0000', null, null, null);
            } else {
              listItem = new MenuItem(target, this.currentMenu.id, index, null, '\u0000', null, null, null);
            }

            if (systemColors) {
              listItem.setBackground(SystemColor.control);
              listItem.setForeground(SystemColor.controlText);
            }

            container.addItem(listItem);
          }
          break;
        case 4:
          container.addSeparator();
      }
    }

    if (hasIcons) {
      int index = container.getItemCount();

      while(index-- > 0) {
        JMenuItem item = container.getItem(index);
        if (item != null && item.getIcon() == null) {
          item.setIcon(this.placeholderIcon);
        }
      }
    }

  }

  public static void updateMenuItems(MenuContainer container, CommandTarget target) {
    if (target != null) {
      target.beginCommand(container.getDepth());
    }

    AcceleratorMap acceleratorMap = target == null ? null : target.getAccelerators();
    CommandState state = target == null ? null : new CommandState();
    int itemCount = container.getItemCount();

    while(true) {
      if (itemCount-- <= 0) {
        // hide leading, repeated and trailing separators
        int menuComponentCount = container.getMenuComponentCount();
        JComponent lastShown = null;

        for(int index = 0; index < menuComponentCount; ++index) {
          JComponent component = (JComponent)container.getMenuComponent(index);
          if (component instanceof JSeparator) {
            if (separatorSize == null) {
              separatorSize = component.getPreferredSize();
            }

            if (lastShown != null && !(lastShown instanceof JSeparator)) {
              component.setPreferredSize(separatorSize);
              lastShown = component;
            } else {
              component.setPreferredSize(zeroSize);
            }
          } else if (component.isVisible()) {
            lastShown = component;
          }
        }

        if (lastShown != null && lastShown instanceof JSeparator) {
          lastShown.setPreferredSize(zeroSize);
        }
        break;
      }

      JMenuItem item = container.getItem(itemCount);
      if (item instanceof MenuItem) {
        MenuItem menuItem = (MenuItem)item;
        if (target != null) {
          state.id = menuItem.commandId;
          state.text = menuItem.text;
          state.mnemonic = (char)menuItem.getMnemonic();
          state.tooltip = menuItem.tooltip;
          state.enabled = false;
          state.visible = true;
          state.icon = menuItem.getIcon();
          state.index = menuItem.index;
          state.selected = false;
          state.background = menuItem.getBackground();
          target.updateState(state, menuItem);
          menuItem.setText(state.text);
          menuItem.setMnemonic(state.mnemonic);
          menuItem.setEnabled(state.enabled);
          menuItem.setVisible(state.visible);
          menuItem.setIcon(state.icon);
        }

        KeyStroke accelerator = acceleratorMap == null ? null : acceleratorMap.getAccelerator(menuItem.commandId);
        menuItem.setAccelerator(accelerator == null ? menuItem.defaultAccelerator : accelerator);
      } else if (item instanceof RadioMenuItem) {
        RadioMenuItem radioItem = (RadioMenuItem)item;
        if (target != null) {
          state.id = radioItem.commandId;
          state.text = radioItem.text;
          state.mnemonic = (char)radioItem.getMnemonic();
          state.tooltip = radioItem.tooltip;
          state.enabled = false;
          state.visible = true;
          state.icon = radioItem.getIcon();
          state.index = radioItem.index;
          state.selected = false;
          state.background = radioItem.getBackground();
          target.updateState(state, radioItem);
          radioItem.setText(state.text);
          radioItem.setMnemonic(state.mnemonic);
          radioItem.setEnabled(state.enabled);
          radioItem.setVisible(state.visible);
          radioItem.setIcon(state.icon);
          radioItem.setState(state.selected);
        }

        KeyStroke accelerator = acceleratorMap == null ? null : acceleratorMap.getAccelerator(radioItem.commandId);
        radioItem.setAccelerator(accelerator == null ? radioItem.defaultAccelerator : accelerator);
      } else if (item instanceof CheckMenuItem) {
        CheckMenuItem checkItem = (CheckMenuItem)item;
        if (target != null) {
          state.id = checkItem.commandId;
          state.text = checkItem.text;
          state.mnemonic = (char)checkItem.getMnemonic();
          state.tooltip = checkItem.tooltip;
          state.enabled = false;
          state.visible = true;
          state.icon = checkItem.getIcon();
          state.index = checkItem.index;
          state.selected = false;
          state.background = checkItem.getBackground();
          target.updateState(state, checkItem);
          checkItem.setText(state.text);
          checkItem.setMnemonic(state.mnemonic);
          checkItem.setEnabled(state.enabled);
          checkItem.setVisible(state.visible);
          checkItem.setIcon(state.icon);
          checkItem.setSelected(state.selected);
        }

        KeyStroke accelerator = acceleratorMap == null ? null : acceleratorMap.getAccelerator(checkItem.commandId);
        checkItem.setAccelerator(accelerator == null ? checkItem.defaultAccelerator : accelerator);
      }
    }

    if (target != null) {
      target.endCommand(container.getDepth());
    }

  }

  static void clearAccelerators(MenuContainer container) {
    int index = container.getItemCount();

    while(index-- > 0) {
      JMenuItem item = container.getItem(index);
      if (item instanceof MenuItem) {
        MenuItem menuItem = (MenuItem)item;
        menuItem.setAccelerator(null);
      }
    }

  }
}
