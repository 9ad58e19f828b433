/*
 * Draws the panel's tree rows with open-folder, closed-folder and leaf icons, each loaded from the
 * panel's resources on first use and then cached. Loading the open-folder icon also passes its
 * width to the owning panel, which makes it the click zone that toggles expansion. Folder nodes
 * that have no children are drawn with the open icon.
 */
package com.f1j.swing.ui.ss.report;

import com.f1j.swing.tools.ImageLoader;
import com.quavivan.util.RscBase;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

class TreeIconRenderer extends DefaultTreeCellRenderer {
  private ImageIcon openIcon;
  private ImageIcon closedIcon;
  private ImageIcon leafIcon;
  private RscBase resources;
  
  private final ListChooserPanel owner;
  
  protected ImageIcon loadOpenIcon() {
    if (openIcon == null) {
      openIcon = ImageLoader.loadIcon(resources, 0x4000005C);
      // Keeps the panel's toggle zone exactly as wide as this icon.
      owner.setToggleWidth(openIcon.getIconWidth());
    }

    return openIcon;
  }

  private ImageIcon loadClosedIcon() {
    if (closedIcon == null) {
      closedIcon = ImageLoader.loadIcon(resources, 0x4000005D);
    }

    return closedIcon;
  }

  private ImageIcon loadLeafIcon() {
    if (leafIcon == null) {
      leafIcon = ImageLoader.loadIcon(resources, 0x4000005E);
    }

    return leafIcon;
  }

  public TreeIconRenderer(final ListChooserPanel panel, RscBase res) {
    this.owner = panel;
    openIcon = null;
    closedIcon = null;
    leafIcon = null;
    resources = null;
    resources = res;
    setOpenIcon(loadOpenIcon());
    setClosedIcon(loadClosedIcon());
    setLeafIcon(loadLeafIcon());
    putClientProperty("JTree.lineStyle", "None");
  }

  public Component getTreeCellRendererComponent(JTree tree, Object val, boolean sel, boolean expan, boolean leaf, int row, boolean hasFocus) {
    super.getTreeCellRendererComponent(tree, val, sel, expan, leaf, row, hasFocus);
    final DefaultMutableTreeNode node = (TreeItemNode) val;

    // empty folders still show the open folder icon
    if (node.getAllowsChildren()) {
      if (node.getChildCount() == 0) {
        setIcon(loadOpenIcon());
      }
    }

    return this;
  }
}
