package com.f1j.swing.common;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;

import javax.swing.JToolBar;

/**
 * Calls that depend on the Java version; FrameHelper is the implementation, reached through
 * Adapter.getJDKAdapter().
 */
public abstract class JdkSupport {

   /**
    * Keeps the component (a tool bar or a root pane) from taking the keyboard focus.
    */
   public abstract void disableFocus(Component component, boolean toFocusCycleRoot);

   public abstract void setToolBarRollover(boolean set, JToolBar toolbar);

   public abstract int getExtendedState(Frame f);

   public abstract void setExtendedState(Frame f, int state);

   /**
    * A Graphics for a component that has none yet (not displayable): one on an image of the
    * component's size.
    */
   public Graphics createGraphics(Component c) {
      // At least 1 by 1, because BufferedImage refuses a zero size, as a component has before
      // layout.
      BufferedImage img = new BufferedImage(Math.max(c.getWidth(), 1), Math.max(c.getHeight(), 1), BufferedImage.TYPE_INT_RGB);
      Graphics g = img.createGraphics();
      // Carries the component's font, so that text measures as it would on the component.
      g.setFont(c.getFont());
      return g;
   }

   /**
    * The print dialog needs a display.
    */
   public boolean isPrintDialogSupported() {
      return !GraphicsEnvironment.isHeadless();
   }
}
