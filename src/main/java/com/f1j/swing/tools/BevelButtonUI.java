/*
 * Gives a button a raised bevel border at rest and a lowered one while the mouse is held on it.
 * The listener's pressed flag lasts from press to release, so the border follows the pointer as it
 * leaves and re-enters the button during a drag.
 */
package com.f1j.swing.tools;

import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.plaf.basic.BasicButtonListener;
import javax.swing.plaf.basic.BasicButtonUI;

public class BevelButtonUI extends BasicButtonUI {
  Border raisedBorder;
  Border pressedBorder;

  public BevelButtonUI() {
    // BevelBorder type 0 is RAISED and 1 is LOWERED; both borders are made once per UI instance
    // and swapped in by the listener.
    this.raisedBorder = new BevelBorder(0);
    this.pressedBorder = new BevelBorder(1);
  }

  protected void installDefaults(AbstractButton button) {
    super.installDefaults(button);
    // The border is set after the superclass defaults so that the raised bevel replaces whatever
    // border those defaults installed.
    button.setBorder(this.raisedBorder);
  }

  protected BasicButtonListener createButtonListener(AbstractButton button) {
    return new BasicButtonListener(button) {
      // True from a press until the next release; enter and exit events only read it, so leaving
      // the button does not end the press.
      boolean pressed;
      AbstractButton targetButton;
      private final BevelButtonUI ui;

      {
        this.ui = BevelButtonUI.this;
        this.pressed = false;
        this.targetButton = button;
      }

      private void setRaisedBorder() {
        this.targetButton.setBorder(this.ui.raisedBorder);
      }

      private void setPressedBorder() {
        this.targetButton.setBorder(this.ui.pressedBorder);
      }

      public void mousePressed(MouseEvent event) {
        super.mousePressed(event);
        // The guard keeps a repeated press event from resetting the border or the flag.
        if (!this.pressed) {
          this.setPressedBorder();
          this.pressed = true;
        }

      }

      public void mouseReleased(MouseEvent event) {
        super.mouseReleased(event);
        if (this.pressed) {
          this.setRaisedBorder();
          this.pressed = false;
        }

      }

      public void mouseEntered(MouseEvent event) {
        super.mouseEntered(event);
        // Re-entering while still pressed restores the lowered look that mouseExited removed.
        if (this.pressed) {
          this.setPressedBorder();
        }

      }

      public void mouseExited(MouseEvent event) {
        super.mouseExited(event);
        if (this.pressed) {
          this.setRaisedBorder();
        }

      }
    };
  }

  /**
   * Shifts the label by one pixel while the button is shown pressed, matching the lowered bevel.
   */
  protected int getTextShiftOffset() {
    return 1;
  }
}
