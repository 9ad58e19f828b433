/*
 * Tree node that stores a full path as its user object but shows only its last segment, computed
 * once when built.
 */
package com.f1j.swing.ui.ss.report;

import javax.swing.tree.DefaultMutableTreeNode;

class TreeItemNode extends DefaultMutableTreeNode {
  private String displayName;
  private final ListChooserPanel owner;
  
  TreeItemNode(final ListChooserPanel panel, String name) {
    super(name);
    owner = panel;
    displayName = ListChooserPanel.leafNameOf(panel, name);
  }
  
  public String toString() {
    return displayName;
  }
}
