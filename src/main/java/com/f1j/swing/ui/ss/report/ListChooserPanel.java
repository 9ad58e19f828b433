/*
 * Lets the user pick items from a tree of available paths into an ordered list, reorder that list,
 * and move items back. Each path is split on a separator, a dot by default, into folder nodes
 * whose user object is the cumulative path, ending in a leaf. setItems fills the tree and addItems
 * fills the list. Moving an item to the list removes its leaf from the tree, and moving it back
 * rebuilds the leaf with addPath. Buttons, double-clicks and the up/down arrows drive these moves,
 * and updateButtons recomputes which controls are enabled after each change, assuming initControls
 * and createCustomControl have both built their controls.
 */
package com.f1j.swing.ui.ss.report;

import com.f1j.stdgui.ui.ss.report.Resources;
import com.f1j.swing.tools.AxisControls;
import com.f1j.swing.tools.ComboSelector;
import com.f1j.swing.tools.DialogBuilder;
import com.f1j.swing.tools.ImageLoader;
import com.f1j.swing.tools.SortedListPane;
import com.f1j.swing.tools.ToolHost;
import com.quavivan.util.ControlSpec;
import com.quavivan.util.StringArray;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

class ListChooserPanel extends AxisControls implements TreeSelectionListener, MouseListener {
  /**
   * Set while a selection handler runs, so that selection changes made inside it do not re-enter
   * either handler.
   */
  private boolean updating;
  /**
   * Scratch buffer shared by every splitPath call and cleared at its start.
   */
  private StringArray pathParts;
  private final Vector listeners;
  /**
   * When true, new tree nodes are inserted in ascending order of their path instead of appended.
   */
  private boolean sorted;
  /**
   * Separator between path segments, so "a.b.c" becomes folder a, folder a.b and leaf a.b.c.
   */
  private String pathSeparator;
  private JButton removeItemButton;
  private JButton removeNodeButton;
  private ComboSelector titleLabel;
  private ComboSelector selectedLabel;
  /**
   * Resource ids for the two titles, kept so applyTitles can apply them once the labels exist.
   */
  private int treeTitleId;
  private int listTitleId;

  protected JScrollPane treeScroll;
  protected JTree tree;
  protected DefaultTreeModel treeModel;
  protected TreeItemNode rootNode;

  protected JButton moveUpButton;
  protected JButton moveDownButton;
  protected SortedListPane itemList;
  /**
   * Width in pixels of the click zone at a row's left edge that toggles expansion; the tree
   * renderer replaces the starting 10 with its open-folder icon width.
   */
  private int toggleWidth;

  public ListChooserPanel(ToolHost host, int treeTitleId, int listTitleId) {
    super(host, Resources.lockAndGetResources(host.getGroup()));
    updating = false;
    treeScroll = null;
    pathParts = new StringArray();
    sorted = true;
    pathSeparator = ".";
    toggleWidth = 10;
    listeners = new Vector();

    // A negative id selects a default title resource, and both titles share the same default.
    if (treeTitleId < 0) {
      treeTitleId = 0x40000059;
    }

    if (listTitleId < 0) {
      listTitleId = 0x40000059;
    }

    setTitles(treeTitleId, listTitleId);
  }

  public ListChooserPanel(ToolHost host) {
    this(host, -1, -1);
  }

  protected void initControls() {
    super.initControls();

    DialogBuilder controls = getBuilder();
    // applyTitles must follow these lookups, because the setTitles call in the constructor ran
    // before the labels existed.
    titleLabel = controls.getList(0x40020031);
    removeNodeButton = controls.getButton(0x40020033);
    selectedLabel = controls.getList(0x40020035);
    itemList = controls.getListBox(0x40020036);
    removeItemButton = controls.getButton(0x40020034);
    applyTitles();

    itemList.setVerticalScrollBarPolicy(22);
    // Double-clicks on the list are handled in mouseClicked.
    itemList.getList().addMouseListener(this);
    itemList.getList().setVisibleRowCount(8);
    // Sizing only happens if the tree already exists; otherwise createCustomControl repeats this
    // call once it builds the tree.
    updateScrollSize();
    setFont(getDialog().getFont());
  }

  /**
   * Gives the tree and the list the same size so the two columns line up; it does nothing until
   * both exist, which is why it runs from both initControls and tree creation.
   */
  /** The titles over the tree and over the list, as resource ids. */
  public void setTitles(int treeTitleId, int listTitleId) {
    this.treeTitleId = treeTitleId;
    this.listTitleId = listTitleId;
    applyTitles();
  }

  private void applyTitles() {
    // Labels are null until initControls runs, so titles set earlier are stored and applied at
    // that point.
    if (titleLabel != null && selectedLabel != null) {
      titleLabel.setText(getResourceString(treeTitleId));
      selectedLabel.setText(getResourceString(listTitleId));
    }
  }

  protected void updateScrollSize() {
    if (treeScroll != null && itemList != null) {
      Dimension treeSize = treeScroll.getPreferredSize();
      Dimension listSize = itemList.getList().getPreferredSize();
      // Width is the average of both preferred widths, at least 200; height follows the list, at
      // least 138. Example: tree 180 and list 160 average to 170, which is raised to 200.
      int width = (treeSize.width + listSize.width) / 2;

      if (width < 200) {
        width = 200;
      }

      int height = listSize.height;

      if (height < 138) {
        height = 138;
      }

      Dimension size = new Dimension(width, height);
      treeScroll.setPreferredSize(size);
      itemList.setPreferredSize(size);
      // Setting the minimum as well keeps a layout from shrinking either column below the shared
      // size.
      treeScroll.setMinimumSize(size);
      itemList.setMinimumSize(size);
    }
  }

  private void applyFont(JComponent comp, Font font) {
    if (comp != null) {
      comp.setFont(font);
    }

  }

  public void setFont(Font font) {
    super.setFont(font);
    // Each child is passed the font only if it has been built yet; null children are skipped by
    // applyFont.
    applyFont(titleLabel, font);
    applyFont(removeNodeButton, font);
    applyFont(selectedLabel, font);
    applyFont(itemList, font);
    applyFont(removeItemButton, font);
    applyFont(treeScroll, font);
    applyFont(tree, font);
  }

  /**
   * Builds one event whose first and last index are both firstIndex, with the boolean used as the
   * adjusting flag, and hands it to each non-null registered listener in order.
   */
  public void fireSelectionChanged(int firstIndex, boolean lastIndex) {
    if (listeners != null && listeners.size() > 0) {
      ListSelectionEvent e = new ListSelectionEvent(this, firstIndex, firstIndex, lastIndex);

      for (int i = 0; i < listeners.size(); ++i) {
        if (listeners.elementAt(i) != null) {
          ((ListSelectionListener) listeners.elementAt(i)).valueChanged(e);
        }
      }
    }

  }

  protected JButton createArrowButton(final ControlSpec spec, int imageRscid) {
    // Both focus methods return false, so clicking an arrow does not take focus; moveSelection
    // then puts focus on the list.
    JButton button = new JButton(ImageLoader.loadIcon(spec.resources, imageRscid)) {
      public boolean isFocusTraversable() {
        return false;
      }

      public boolean isFocusable() {
        return false;
      }
    };
    // Preferred, minimum and maximum are all fixed at 16 by 12 pixels, so layouts cannot stretch
    // the arrows.
    Dimension preferredSize = new Dimension(16, 12);
    button.setPreferredSize(preferredSize);
    button.setMinimumSize(preferredSize);
    button.setMaximumSize(preferredSize);
    return button;
  }

  public JComponent createCustomControl(final ControlSpec spec) {
    // Called with each custom control id from the dialog; ids not handled here return null.
    switch (spec.controlId) {
      case 0x40020018: {
        moveUpButton = createArrowButton(spec, 0x4000005A);
        return moveUpButton;
      }

      case 0x40020019: {
        moveDownButton = createArrowButton(spec, 0x4000005B);
        return moveDownButton;
      }

      case 0x40020032: {
        // The root is forced to report itself as a folder, even when empty, and
        // setRootVisible(false) below hides it.
        rootNode = new TreeItemNode(this, "Available") {
          {
            setAllowsChildren(true);
          }

          public boolean isLeaf() {
            return false;
          }
        };
        treeModel = new DefaultTreeModel(rootNode);
        tree = new JTree(treeModel);
        tree.setVisibleRowCount(8);
        tree.setRootVisible(false);
        tree.getSelectionModel().setSelectionMode(1);
        tree.addTreeSelectionListener(this);
        // Constructing the renderer also sets toggleWidth from its open-folder icon.
        tree.setCellRenderer(new TreeIconRenderer(this, spec.resources));
        tree.addMouseListener(this);
        treeScroll = new JScrollPane(tree);
        treeScroll.setVerticalScrollBarPolicy(22);
        updateScrollSize();
        return treeScroll;
      }
    }

    return null;
  }

  /**
   * Returns true when some descendant is a leaf, meaning a node with no children that does not
   * allow them; folders, even empty ones, do not count.
   */
  private boolean containsLeaf(TreeItemNode parent) {
    if (parent != null) {
      int childCount = parent.getChildCount();

      if (childCount > 0) {
        for (int i = 0; i < childCount; ++i) {
          if (containsLeaf((TreeItemNode) parent.getChildAt(i))) {
            return true;
          }
        }
      } else if (!parent.getAllowsChildren()) {
        return true;
      }
    }

    return false;
  }

  /**
   * Skips setEnabled when the button already has the wanted state.
   */
  private static void setButtonEnabled(JButton button, boolean enable) {
    if (button.isEnabled() != enable) {
      button.setEnabled(enable);
    }

  }

  private void updateButtons() {
    // The tree-to-list button needs at least one leaf somewhere in the tree and a selected node.
    if (containsLeaf(rootNode)) {
      removeNodeButton.setEnabled(tree.getLastSelectedPathComponent() != null);
    } else {
      removeNodeButton.setEnabled(false);
    }

    int count = itemList.getItemCount();

    if (count > 0) {
      int[] selection = getSortedSelection();

      if (selection == null) {
        setButtonEnabled(removeItemButton, false);
        setButtonEnabled(moveUpButton, false);
        setButtonEnabled(moveDownButton, false);
      } else {
        setButtonEnabled(removeItemButton, true);
        // Up needs room above the first selected row, down needs room below the last. Example: 5
        // items with rows 1 and 4 selected enables up and disables down.
        setButtonEnabled(moveUpButton, selection[0] > 0);
        setButtonEnabled(moveDownButton, selection[selection.length - 1] < count - 1);
      }
    } else {
      setButtonEnabled(removeItemButton, false);
      setButtonEnabled(moveUpButton, false);
      setButtonEnabled(moveDownButton, false);
    }

  }

  private int[] getSortedSelection() {
    // Returns the selected indices sorted ascending by an in-place selection sort, or null when
    // nothing is selected, including a lone -1.
    int selection[] = itemList.getSelectedIndices();

    if (selection != null && (selection.length != 0) && ((selection.length != 1) || (selection[0] >= 0))) {
      for (int i = 0; i < selection.length - 1; i++) {
        int ilow = i;

        for (int inext = i + 1; inext < selection.length; inext++) {
          if (selection[ilow] > selection[inext]) {
            ilow = inext;
          }

        }

        if (ilow != i) {
          int temp = selection[ilow];
          selection[ilow] = selection[i];
          selection[i] = temp;
        }

      }

      return selection;
    } else {
      return null;
    }
  }

  /**
   * Shifts every selected list row by shift (-1 up, 1 down) as one block, and does nothing if the
   * block would pass either end.
   */
  private void moveSelection(int shift) {
    final int[] selection = getSortedSelection();

    if (selection != null && selection.length > 0) {
      int start = 0;
      int end = selection.length;
      int pass = 1;

      if (shift < 0) {
        // For -1 this stops when row 0 is selected; for 1, the branch below stops when the last
        // row is selected.
        if (selection[0] <= Math.abs(shift) - 1) {
          return;
        }
      } else {
        if (selection[selection.length - 1] >= itemList.getItemCount() - shift) {
          return;
        }

        // walk backwards so moved items do not overtake each other
        start = selection.length - 1;
        end = -1;
        pass = -1;
      }

      // Each row is removed and reinserted one step over, pushing its neighbour the other way.
      // Example: rows 2 and 3 moving up land at 1 and 2, and the row formerly at 1 ends at 3.
      for (int i = start; i != end; i += pass) {
        String item = itemList.getItem(selection[i]);
        itemList.removeItemAt(selection[i]);
        selection[i] += shift;
        itemList.insertItem(item, selection[i]);
      }

      // selection now holds the new indices, so the same items stay selected, and the edge row in
      // the move direction is scrolled into view.
      itemList.setSelectedIndices(selection);
      itemList.getList().ensureIndexIsVisible((shift < 0) ? selection[0] : selection[selection.length - 1]);
      updateButtons();
      itemList.requestFocus();
    }
  }

  /**
   * Moves the selected node's leaves to the list: a leaf moves itself, a folder moves every leaf
   * below it while its folder nodes stay in the tree.
   */
  private void removeSelectedNodes() {
    TreeItemNode node = (TreeItemNode) tree.getLastSelectedPathComponent();

    if (node != null) {
      DefaultMutableTreeNode next = null;

      // Only a leaf node is removed, so its replacement selection is found first: next sibling,
      // then previous sibling, then parent.
      if (!node.getAllowsChildren()) {
        next = (TreeItemNode) node.getNextSibling();

        if (next == null) {
          next = (TreeItemNode) node.getPreviousSibling();
        }

        if (next == null) {
          next = (TreeItemNode) node.getParent();
        }
      }

      Vector<String> items = new Vector<String>();
      collectItems(node, items);

      for (int i = 0; i < items.size(); i++) {
        String item = items.elementAt(i);
        // addItem appends the path to the list, then removeItem drops its leaf from the tree.
        addItem(item);
        removeItem(item);
      }

      if (!node.getAllowsChildren()) {
        if (next == null) {
          tree.setSelectionPath(null);
        } else {
          final TreePath treePath = new TreePath(next.getPath());
          tree.setSelectionPath(treePath);
          tree.scrollPathToVisible(treePath);
        }
      }

      updateButtons();
    }
  }

  /**
   * Moves the selected list items back into the tree, last to first, then keeps the selection near
   * where it was.
   */
  private void removeSelectedItems() {
    String[] item = getSelectedItems();

    if (item != null) {
      int selectFirstIndex = itemList.getSelectedIndex();

      for (int i = item.length - 1; i >= 0; --i) {
        // selectItem removes the item from the list by value; addPath rebuilds its folders and
        // leaf in the tree.
        selectItem(item[i]);
        addPath(item[i]);
      }

      // The lowest selected index is kept, clamped to the new last row. Example: 5 items with rows
      // 3 and 4 removed leave 3 items, so row 2 is selected; an emptied list gives -1.
      if (selectFirstIndex >= itemList.getItemCount()) {
        selectFirstIndex = itemList.getItemCount() - 1;
      }

      itemList.setSelectedIndex(selectFirstIndex);
      updateButtons();
    }
  }

  public void actionPerformed(ActionEvent event) {
    if (event.getSource() == removeNodeButton) {
      removeSelectedNodes();
    } else if (event.getSource() == removeItemButton) {
      removeSelectedItems();
    } else if (event.getSource() == moveUpButton) {
      moveSelection(-1);
    } else {
      // Events from other sources return early, so they do not mark the panel modified.
      if (event.getSource() != moveDownButton) {
        return;
      }

      moveSelection(1);
    }

    setModified(true);
  }

  public void valueChanged(ListSelectionEvent event) {
    // Accepts events from the list pane or its inner list; clearing the tree selection leaves only
    // the list side selected.
    if (!updating && (event.getSource() == itemList || event.getSource() == itemList.getList())) {
      updating = true;

      if (tree.getLastSelectedPathComponent() != null) {
        tree.setSelectionPath(null);
      }

      updateButtons();
      setModified(true);
      updating = false;
    }

  }

  public void valueChanged(TreeSelectionEvent event) {
    // Selecting a node other than the root clears the list selection, so the buttons act on the
    // tree side; the tree's focus state becomes the adjusting flag for this panel's listeners.
    if (!updating && (event.getSource() == treeScroll || event.getSource() == tree)) {
      updating = true;
      TreeItemNode node = (TreeItemNode) tree.getLastSelectedPathComponent();

      if (node != null && node != rootNode) {
        fireSelectionChanged(0, tree.hasFocus());
        itemList.setSelectedIndex(-1);
        updateButtons();
      }

      updating = false;
    }

  }

  /**
   * Splits at each separator. Example: "a.b.c" gives a, b, c; "a..b" gives a, an empty part, b; a
   * trailing separator adds nothing; an empty path gives no parts.
   */
  private String[] splitPath(String path) {
    pathParts.clear();

    while (path.length() > 0) {
      int pos = path.indexOf(pathSeparator);

      if (pos >= 0) {
        pathParts.add(path.substring(0, pos));
        path = path.substring(pos + 1);
      } else {
        pathParts.add(path);
        path = "";
      }
    }

    return pathParts.getArray();
  }

  private TreeItemNode findChild(TreeItemNode node, String name) {
    int childCount = node.getChildCount();

    for (int i = 0; i < childCount; ++i) {
      TreeItemNode child = (TreeItemNode) node.getChildAt(i);

      // Matches on the node's display name, its last segment, not on its full path.
      if (name.equals(child.toString())) {
        return child;
      }
    }

    return null;
  }

  /**
   * Walks down from the root one segment at a time and returns null as soon as a segment has no
   * matching child.
   */
  private TreeItemNode findNode(String path) {
    TreeItemNode current = rootNode;

    if (current == null) {
      return null;
    }

    String[] parts = splitPath(path);

    for (int i = 0; i < parts.length; ++i) {
      if ((current = findChild(current, parts[i])) == null) {
        return null;
      }
    }

    return current;
  }

  protected int findInsertIndex(TreeItemNode parent, String name) {
    if (parent != null) {
      // Inserts before the first child whose full path compares at or after name. Example:
      // children a.b and a.d place a.c at index 1.
      if (sorted) {
        for (int i = 0; i < parent.getChildCount(); ++i) {
          String child = (String) ((TreeItemNode) parent.getChildAt(i)).getUserObject();

          if (child.compareTo(name) >= 0) {
            return i;
          }
        }
      }

      // Reached when unsorted or when no child compares at or after name, so the node is appended.
      return parent.getChildCount();
    } else {
      return 0;
    }
  }

  public String[] getTreeItems() {
    Vector<String> v = new Vector<String>();
    collectItems(rootNode, v);
    return toStringArray(v);
  }

  /**
   * Depth-first: folders contribute only their descendants, and each leaf adds its full path
   * unless it is null.
   */
  private void collectItems(TreeItemNode parent, Vector v) {
    if (parent != null) {
      if (parent.getAllowsChildren()) {
        for (int i = 0; i < parent.getChildCount(); ++i) {
          collectItems((TreeItemNode) parent.getChildAt(i), v);
        }
      } else {
        String path = (String) parent.getUserObject();

        if (path != null) {
          v.add(path);
        }

      }
    }
  }

  /**
   * Reuses a child whose user object equals the cumulative path; otherwise creates a node of the
   * requested kind and inserts it through the model so the tree is notified.
   */
  private TreeItemNode getOrAddChild(TreeItemNode parent, String path, boolean isLeaf) {
    int childCount = parent.getChildCount();

    for (int i = 0; i < childCount; ++i) {
      TreeItemNode child = (TreeItemNode) parent.getChildAt(i);

      // An existing child is returned as is, even if it is a folder where a leaf was asked for or
      // the reverse.
      if (path.equals(child.getUserObject())) {
        return child;
      }
    }

    TreeItemNode newNode;

    if (isLeaf) {
      newNode = new TreeItemNode(this, path) {
        {
          setAllowsChildren(false);
        }

        public boolean isLeaf() {
          return true;
        }
      };
    } else {
      newNode = new TreeItemNode(this, path) {
        {
          setAllowsChildren(true);
        }

        public boolean isLeaf() {
          return false;
        }
      };
    }

    treeModel.insertNodeInto(newNode, parent, findInsertIndex(parent, path));
    return newNode;
  }

  /**
   * Builds cumulative paths, e.g. a, a.b, a.b.c for "a.b.c", creating missing folders and making
   * only the last part a leaf; an empty path returns the root.
   */
  protected TreeItemNode addPath(String path) {
    String[] pathParts = splitPath(path);
    TreeItemNode node = rootNode;
    String currentPath = "";

    for (int i = 0; i < pathParts.length; ++i) {
      if (i > 0) {
        currentPath = currentPath + pathSeparator;
      }

      currentPath = currentPath + pathParts[i];
      node = getOrAddChild(node, currentPath, i == pathParts.length - 1);
    }

    return node;
  }

  private int indexOfString(String[] array, String str) {
    for (int i = 0; i < array.length; ++i) {
      if (str.equals(array[i])) {
        return i;
      }
    }

    return -1;
  }

  /**
   * Brings the tree's leaves in line with paths: adds those not yet present, then removes leaves
   * not listed; a null array changes nothing.
   */
  public void setItems(String[] paths) {
    if (paths == null) {
      return;
    }

    String[] existingPaths = getTreeItems();

    for (int i = 0; i < paths.length; ++i) {
      if (existingPaths == null || indexOfString(existingPaths, paths[i]) < 0) {
        addPath(paths[i]);
      }
    }

    if (existingPaths != null) {
      for (int i = 0; i < existingPaths.length; ++i) {
        if (indexOfString(paths, existingPaths[i]) < 0) {
          // Example: a tree holding only a.b, given ["c"]: leaf a.b goes, then folder a, now
          // empty, goes, and the loop stops at the root.
          DefaultMutableTreeNode node = findNode(existingPaths[i]);

          // remove the node and any folders left empty above it
          while ((!node.getAllowsChildren() || node.getChildCount() == 0) && node != rootNode) {
            TreeItemNode parent = (TreeItemNode) node.getParent();
            treeModel.removeNodeFromParent(node);
            node = parent;
          }
        }
      }
    }

    if (existingPaths == null) {
      treeModel.reload();
    }

    refreshState();
  }

  /**
   * Replaces the list contents with items in order; the tree changes only where addItem must
   * create missing parent folders.
   */
  public void addItems(String[] items) {
    String[] existingItems = getTreeItems();
    itemList.clearItems();

    if (items != null) {
      for (int i = 0; i < items.length; ++i) {
        addItem(items[i]);
      }
    }

    if (existingItems == null) {
      treeModel.reload();
    }

    refreshState();
  }

  public void removeItem(String path) {
    if (path != null) {
      TreeItemNode node = findNode(path);

      if (node != null) {
        treeModel.removeNodeFromParent(node);
      }
    }
  }

  private String parentPath(String path) {
    int pos = path.lastIndexOf(pathSeparator);
    // Returns null when there is no separator or the last one is the first character. Example:
    // "a.b.c" gives "a.b", "abc" gives null.
    return pos <= 0 ? null : path.substring(0, pos);
  }

  private String lastSegment(String path) {
    int pos = path.lastIndexOf(pathSeparator);
    // Example: "a.b.c" gives "c"; with no separator, or with the last one at position 0, the whole
    // path comes back.
    return pos <= 0 ? path : path.substring(pos + 1);
  }

  protected void dropItem(String path, boolean updateTree) {
    if (updateTree) {
      String parentPath = parentPath(path);

      // Adding and then removing the full path leaves the folder chain in place without the leaf.
      // Example: "a.b.c" with no a.b folder creates folders a and a.b.
      if (parentPath != null && findNode(parentPath) == null) {
        addPath(path);
        removeItem(path);
      }
    }

    // The item is appended to the list whether or not updateTree is set.
    itemList.addItem(path);
  }

  public void addItem(String path) {
    dropItem(path, true);
  }

  /**
   * Removes path from the list by value; a null path is ignored.
   */
  protected void selectItem(String path) {
    if (path != null) {
      itemList.removeItem(path);
    }

  }

  private void refreshState() {
    updateButtons();
  }

  public String[] getSelectedItems() {
    final int[] selection = getSortedSelection();

    // Uses the same emptiness test as getSortedSelection, so the result is null or the selected
    // items in ascending row order.
    if (selection == null || selection.length == 0 || selection.length == 1 && selection[0] < 0) {
      return null;
    } else {
      String[] items = new String[selection.length];

      for (int i = 0; i < items.length; ++i) {
        items[i] = itemList.getItem(selection[i]);
      }

      return items;
    }
  }

  public String[] getListItems() {
    // An empty list gives null rather than an empty array.
    if (itemList.getItemCount() < 1) {
      return null;
    } else {
      String[] items = new String[itemList.getItemCount()];

      for (int i = 0; i < items.length; ++i) {
        items[i] = itemList.getItem(i);
      }

      return items;
    }
  }

  public void mouseClicked(MouseEvent event) {
    // Only clicks on a tree row count; the toggle zone runs from x 3 up to and including
    // toggleWidth.
    if (event.getSource() == tree && tree.getRowForLocation(event.getX(), event.getY()) != -1) {
      // a click on the node icon toggles expansion
      if (event.getX() > 2 && event.getX() <= toggleWidth) {
        TreePath path = tree.getPathForLocation(event.getX(), event.getY());

        if (path != null) {
          if (tree.isExpanded(path)) {
            tree.collapsePath(path);
          } else {
            tree.expandPath(path);
          }

          // Consuming marks the click as handled.
          event.consume();
        }
      } else if (event.getClickCount() > 1 && tree.getPathForLocation(event.getX(), event.getY()) != null) {
        TreeItemNode node = (TreeItemNode) tree.getLastSelectedPathComponent();

        if (node != null && !node.getAllowsChildren()) {
          removeSelectedNodes();
          setModified(true);
        }
      }
    } else if (event.getSource() == itemList.getList() && event.getClickCount() > 1 && itemList.getSelectedIndex() != -1) {
      removeSelectedItems();
      setModified(true);
    }

  }

  public void mouseEntered(MouseEvent e) {
  }

  public void mouseExited(MouseEvent e) {
  }

  public void mousePressed(MouseEvent e) {
  }

  public void mouseReleased(MouseEvent e) {
  }

  /**
   * Called by the tree renderer with its open-folder icon width.
   */
  public void setToggleWidth(int w) {
    toggleWidth = w;
  }

  /**
   * Copies each element, cast to String, into a new array; null gives null and an empty vector an
   * empty array.
   */
  public static String[] toStringArray(Vector v) {
    String[] array = null;

    if (v != null) {
      int n = v.size();
      array = new String[n];

      for (int i = 0; i < n; ++i) {
        array[i] = (String) v.elementAt(i);
      }

      return array;
    } else {
      return array;
    }
  }

  /**
   * Gives TreeItemNode access to the private lastSegment for its display name.
   */
  static String leafNameOf(ListChooserPanel panel, String path) {
    return panel.lastSegment(path);
  }
}
