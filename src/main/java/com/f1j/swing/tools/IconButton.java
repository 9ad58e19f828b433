/*
 * The button keeps two enable flags, one for its command and one for its bar, and is shown enabled
 * only when both are set. A click sends its id with index 0 to the target.
 */
package com.f1j.swing.tools;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;

/**
 * A tool bar button that runs its command. While its tool bar disables its children it stays disabled whatever the command state.
 */
public class IconButton extends JButton implements ActionListener, SizedComponent {

  public static final long serialVersionUID = 1L;
  public final int id;
  private final CommandTarget target;
  private boolean commandEnabled = true;
  private boolean childEnabled = true;

  public IconButton(CommandTarget target, int id, Icon icon, String tooltip) {
    super(icon);
    this.target = target;
    this.id = id;
    this.setToolTipText(tooltip);
    this.setFocusable(false);
    this.addActionListener(this);
  }

  /**
   * Only the command flag is recorded here, and isEnabled reports that flag rather than the shown
   * state. The command state therefore survives while the bar holds the button disabled.
   */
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

  /**
   * The preferred size of the icon button is offered as the size the items of its bar share.
   */
  public Dimension getSizeHint() {
    return this.getPreferredSize();
  }

  public void actionPerformed(ActionEvent e) {
    if (this.target != null) {
      this.target.execute(this.id, 0, this);
    }
  }
}
