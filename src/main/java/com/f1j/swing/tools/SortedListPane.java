/*
 * Shows strings in a scrollable JList backed by a DefaultListModel, optionally keeping them
 * ordered with a locale string comparator. With sorting on, addItem and setItems insert each item
 * in order; insertItem puts an item at a given index without checking order. findItemIndex matches
 * with the comparator when one is set and otherwise uses equals. Key, selection and focus calls
 * are forwarded to the inner list. Double-click handlers are registered lazily and fire only when
 * an item is selected.
 */
package com.f1j.swing.tools;

import com.f1j.swing.designer.DoubleClickHandler;
import com.quavivan.util.Group;
import com.quavivan.util.Locale;
import com.quavivan.util.StringComparator;
import com.quavivan.util.TextBuffer;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionListener;

public class SortedListPane extends JScrollPane implements MouseListener
{
  private JList list;
  private DefaultListModel model;
  private boolean caseSensitive;
  private boolean sorted;
  /**
   * Two text buffers are reused for every comparison instead of allocating new ones per item.
   */
  private TextBuffer leftKey;
  private TextBuffer rightKey;
  private StringComparator comparator;
  private Vector doubleClickHandlers;

  public SortedListPane()
  {
    this(new JList());
  }

  public SortedListPane(JList list)
  {
    super();
    // Until setComparator is called, comparisons are case-sensitive and no comparator is set.
    caseSensitive = true;
    this.list = list;
    setViewportView(this.list);
    this.list.setFont(getFont());
    setModel(new DefaultListModel());
    leftKey = new TextBuffer();
    rightKey = new TextBuffer();
  }

  public void addItem(String item)
  {
    if (sorted) {
      insertSorted(item);
    } else {
      model.addElement(item);
    }
  }

  public void insertItem(String item, int index) {
    model.insertElementAt(item, index);
  }

  public void addKeyListener(KeyListener l) {
    list.addKeyListener(l);
  }

  public void addSelectionListener(ListSelectionListener l) {
    list.addListSelectionListener(l);
  }

  public int indexOf(String item)
  {
    if (item != null) {
      int count = getItemCount();
      for (int i = 0; i < count; i++) {
        if (item.equals(getItem(i))) {
          return i;
        }
      }
      return -1;
    }
    return -1;
  }

  public String getItem(int index)
  {
    return (String)model.getElementAt(index);
  }

  public int getItemCount()
  {
    return model.getSize();
  }

  public JList getList()
  {
    return list;
  }

  public DefaultListModel getModel() {
    return model;
  }

  public int getSelectedIndex()
  {
    return list.getSelectedIndex();
  }

  public int[] getSelectedIndices() {
    return list.getSelectedIndices();
  }

  public void setSelectedIndices(int[] i) {
    list.setSelectedIndices(i);
  }

  public String getSelectedItem() {
    return (String)list.getSelectedValue();
  }

  public void clearItems() {
    if (getItemCount() > 0) {
      model.removeAllElements();
    }
  }

  public void removeItem(String item)
  {
    model.removeElement(item);
  }

  public void removeItemAt(int index)
  {
    model.removeElementAt(index);
  }

  public void removeKeyListener(KeyListener l)
  {
    list.removeKeyListener(l);
  }

  public void removeSelectionListener(ListSelectionListener l)
  {
    list.removeListSelectionListener(l);
  }

  public void requestFocus()
  {
    list.requestFocus();
  }

  public void setFont(Font font)
  {
    // The guard skips any call made before the constructor assigns list.
    if (list != null) {
      list.setFont(font);
    }
  }

  public void setItems(Object[] items)
  {
    clearItems();
    // The old model is cleared, then replaced. The list keeps showing the old, now empty, model
    // until setModel runs at the end.
    model = new DefaultListModel();
    for (int i = 0; i < items.length; i++) {
      if (sorted) {
        // insertSorted works on the model field, which already points to the new model.
        insertSorted((String)items[i]);
      } else {
        model.addElement(items[i]);
      }
    }
    setModel(model);
  }

  public void setItems(Vector items)
  {
    Object[] objectItems = new Object[items.size()];
    items.copyInto(objectItems);
    setItems(objectItems);
  }

  public void setSelectedIndex(int index)
  {
    if (index == -1) {
      list.clearSelection();
    } else {
      list.setSelectedIndex(index);
      list.ensureIndexIsVisible(index);
    }
  }

  public boolean selectItem(String item)
  {
    if (item != null) {
      if (item.length() >= 1) {
        // Null or empty input falls through and clears the selection, returning true. An item
        // already selected also returns true without reselecting it.
        if (item.equals(getSelectedItem())) {
          return true;
        }
        int index = findItemIndex(item);
        setSelectedIndex(index);
        // If no match is found, setSelectedIndex(-1) clears the selection and false is returned.
        return index >= 0;
      }
    }
    list.clearSelection();
    return true;
  }

  public void setSelectionMode(int selectionMode)
  {
    list.setSelectionMode(selectionMode);
  }

  public void setSorting(boolean sorted, boolean caseSensitive, Group group) {
    this.sorted = sorted;
    setComparator(caseSensitive, group);
  }

  public void setComparator(boolean caseSensitive, Group group) {
    comparator = Locale.getStringComparator(group);
    this.caseSensitive = caseSensitive;
  }

  public void setModel(DefaultListModel model) {
    JList list = this.list;
    this.model = model;
    list.setModel(model);
  }

  public int findItemIndex(String item)
  {
    if (item != null) {
      // With a comparator, matching follows its rules and the case-sensitivity flag. Without one,
      // this falls back to the same exact equals test as indexOf.
      if (comparator != null) {
        leftKey.setString(item);
        int count = model.getSize();
        for (int i = 0; i < count; i++) {
          rightKey.setString(getItem(i));
          if (comparator.compare(leftKey.chars, leftKey.length, rightKey.chars, rightKey.length, caseSensitive) == 0) {
            return i;
          }
        }
        return -1;
      }
      int count = getItemCount();
      for (int i = 0; i < count; i++) {
        if (item.equals(getItem(i))) {
          return i;
        }
      }
      return -1;
    }
    return -1;
  }

  public void setEnabled(boolean enabled)
  {
    super.setEnabled(enabled);
    list.setEnabled(enabled);
    JScrollBar scroll = getHorizontalScrollBar();
    if (scroll != null) {
      scroll.setEnabled(enabled);
    }
    scroll = getVerticalScrollBar();
    if (scroll != null)
      scroll.setEnabled(enabled);
  }

  // Inserts before the first element that compares greater, keeping the model ordered.
  private void insertSorted(String item)
  {
    leftKey.setString(item);
    int count = model.getSize();
    for (int i = 0; i < count; i++) {
      rightKey.setString((String)model.getElementAt(i));
      // Equal items go after existing equal ones. Example: with [a, c], adding b stops at c and
      // lands at index 1; adding c goes after the existing c.
      if (comparator.compare(leftKey.chars, leftKey.length, rightKey.chars, rightKey.length, caseSensitive) < 0) {
        model.insertElementAt(item, i);
        return;
      }
    }
    // No element compares greater, so the item belongs at the end; this also covers an empty
    // model.
    model.addElement(item);
  }

  public Dimension getMinimumSize()
  {
    // Reporting the preferred size as the minimum keeps layouts from shrinking the pane below it.
    return getPreferredSize();
  }

  public void addDoubleClickHandler(DoubleClickHandler h)
  {
    if (doubleClickHandlers == null) {
      // This pane is added as a mouse listener only when the first handler arrives, so it is
      // registered once.
      getList().addMouseListener(this);
      doubleClickHandlers = new Vector();
    }
    doubleClickHandlers.addElement(h);
  }

  private void fireDoubleClick()
  {
    if (doubleClickHandlers != null)
      for (int i = 0; i < doubleClickHandlers.size(); i++)
        ((DoubleClickHandler)doubleClickHandlers.elementAt(i)).onDoubleClick(this);
  }

  public void mouseClicked(MouseEvent e)
  {
    // Clicks count only when they come from the list, are repeated, and leave an item selected.
    if ((e.getSource() == getList()) && (e.getClickCount() > 1) && (getSelectedIndex() != -1))
      fireDoubleClick();
  }

  public void mouseEntered(MouseEvent e)
  {
  }

  public void mouseExited(MouseEvent e)
  {
  }

  public void mousePressed(MouseEvent e)
  {
  }

  public void mouseReleased(MouseEvent e)
  {
  }
}
