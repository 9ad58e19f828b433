package com.f1j.swing.tools;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.KeyStroke;
import javax.swing.JRadioButtonMenuItem;

/**
 * A menu command that is one of a set of choices. Choosing it runs its command on the target.
 */
public class RadioMenuItem extends JRadioButtonMenuItem implements ActionListener {

  public static final long serialVersionUID = 1L;
  public final CommandTarget target;
  public final int commandId;
  /** the entry of a command list, 0 for a single command */
  public final int index;
  /** the text from the menu resource, before the target changes it */
  public final String text;
  public final String tooltip;
  /** the key from the menu resource, used when the accelerator map has none */
  public final KeyStroke defaultAccelerator;

  /**
   * The text and accelerator are also kept in final fields, so the resource values stay at hand
   * after the item's own ones change.
   */
  public RadioMenuItem(CommandTarget target, int commandId, int index, String text, char mnemonic, String tooltip, KeyStroke accelerator, ImageIcon icon) {
    super(text, icon);
    this.target = target;
    this.commandId = commandId;
    this.index = index;
    this.text = text;
    this.tooltip = tooltip;
    this.defaultAccelerator = accelerator;
    // A mnemonic of 0 means none.
    if (mnemonic != 0) {
      this.setMnemonic(mnemonic);
    }

    this.setToolTipText(tooltip);
    // A null accelerator leaves the item with no key.
    this.setAccelerator(accelerator);
    this.addActionListener(this);
  }

  public void actionPerformed(ActionEvent e) {
    if (this.target != null) {
      // The index lets one command id serve every entry of a command list.
      this.target.execute(this.commandId, this.index, this);
    }
  }

  /**
   * Selecting through setSelected fires no action event, so the command is not run.
   */
  public void setState(boolean selected) {
    this.setSelected(selected);
  }
}
