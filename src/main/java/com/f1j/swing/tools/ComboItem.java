package com.f1j.swing.tools;

import com.quavivan.util.Group;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JTextField;

/**
 * A combo box of a tool bar (font name, font size): choosing or typing an entry runs its command,
 * and the command reads the entry with getEnteredText.
 */
public class ComboItem extends JComboBox implements ActionListener {

  public static final long serialVersionUID = 1L;
  public final int id;
  private final CommandTarget target;
  private boolean commandEnabled = true;
  private boolean childEnabled = true;
  /**
   * While set, the selection changes this class makes itself run no command.
   */
  private boolean updating;
  private boolean sorted;
  private Group group;

  public ComboItem(CommandTarget target, int id) {
    this.target = target;
    this.id = id;
    this.addActionListener(this);
  }

  /**
   * Makes the box editable or not and keeps its entries sorted by the group's collation when
   * sorted is set.
   */
  public void init(boolean editable, boolean sorted, Group group) {
    this.setEditable(editable);
    this.sorted = sorted;
    this.group = group;
  }

  public void addItem(String item) {
    // Adding to an empty box selects the new entry and fires an action event; the flag keeps that
    // from running the command.
    this.updating = true;
    try {
      if (this.sorted) {
        // The collator is the default locale's; the group is not used here.
        java.text.Collator c = java.text.Collator.getInstance();
        int i = 0;
        // The new entry goes before any equal entry: adding "b" to a, b, c inserts it at index 1.
        while (i < this.getItemCount() && c.compare(this.getItemAt(i).toString(), item) < 0) {
          i++;
        }

        this.insertItemAt(item, i);
      } else {
        super.addItem(item);
      }
    } finally {
      this.updating = false;
    }
  }

  public void addItems(Object[] items) {
    for (int i = 0; i < items.length; i++) {
      this.addItem(items[i].toString());
    }
  }

  /**
   * The index of the entry with this text, ignoring case, or -1.
   */
  public int indexOf(String text) {
    for (int i = 0; i < this.getItemCount(); i++) {
      // The first match wins.
      if (this.getItemAt(i).toString().equalsIgnoreCase(text)) {
        return i;
      }
    }

    return -1;
  }

  /**
   * The text typed or chosen.
   */
  public String getEnteredText() {
    // In an editable box this is the editor's text, which can differ from the selected entry until
    // it is committed.
    if (this.isEditable()) {
      Component c = this.getEditor().getEditorComponent();
      if (c instanceof JTextField) {
        return ((JTextField)c).getText();
      }
    }

    Object o = this.getSelectedItem();
    return o == null ? null : o.toString();
  }

  /**
   * Shows the text of the selected entry again in the editor, dropping what was typed.
   */
  public void resetEditor() {
    Object o = this.getSelectedItem();
    this.getEditor().setItem(o);
  }

  /**
   * Ends typing in the box and gives the focus back to the window's content.
   */
  public void endEdit() {
    Component c = this.getEditor().getEditorComponent();
    // Focus moves on only when the editor holds it.
    if (c.hasFocus()) {
      c.transferFocus();
    }
  }

  public void selectText(String text) {
    this.updating = true;
    try {
      int i = this.indexOf(text);
      if (i >= 0) {
        this.setSelectedIndex(i);
      } else {
        // With no matching entry, the selection is cleared and the text is shown in the editor.
        this.setSelectedIndex(-1);
        this.getEditor().setItem(text);
      }
    } finally {
      this.updating = false;
    }
  }

  public void selectIndex(int index) {
    this.updating = true;
    try {
      // An index past the end clears the selection.
      this.setSelectedIndex(index < this.getItemCount() ? index : -1);
    } finally {
      this.updating = false;
    }
  }

  public void setEnabled(boolean enabled) {
    this.commandEnabled = enabled;
    super.setEnabled(enabled && this.childEnabled);
  }

  public boolean isEnabled() {
    return this.commandEnabled;
  }

  public void setChildEnabled(boolean enabled) {
    this.childEnabled = enabled;
    super.setEnabled(this.commandEnabled && enabled);
  }

  public void actionPerformed(ActionEvent e) {
    // Only selection changes run the command; the editor's comboBoxEdited event is ignored.
    if (!this.updating && this.target != null && "comboBoxChanged".equals(e.getActionCommand())) {
      // The index is -1 when the typed text matches no entry.
      this.target.execute(this.id, this.getSelectedIndex(), this);
    }
  }
}
