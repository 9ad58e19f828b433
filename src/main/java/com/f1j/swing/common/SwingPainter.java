package com.f1j.swing.common;

import com.f1j.mvc.Adapter;
import com.quavivan.util.Group;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Toolkit;

/**
 * GraphicsPainter for a Swing component: with no Graphics given it paints on the component's own
 * Graphics, and its resolution is the screen's.
 */
public class SwingPainter extends GraphicsPainter {

   public static final long serialVersionUID = 1L;
   private transient Component component;
   private transient boolean ownGraphics;


   public void attach(Object component, Object g, Adapter adapter, boolean sharedMode, Group group) {
      // Anything that is not a Component leaves no component, and so no own Graphics.
      this.component = component instanceof Component?(Component)component:null;
      // Only a Graphics taken here is disposed in release; one that is passed in stays with the
      // caller.
      this.ownGraphics = g == null && this.component != null;
      if(this.ownGraphics) {
         g = this.component.getGraphics();
      }

      super.attach(component, g, adapter, sharedMode, group);
      // with no screen (headless image painting) the resolution is the usual 96 dpi
      int dpi = java.awt.GraphicsEnvironment.isHeadless()?96:(this.component != null?this.component.getToolkit().getScreenResolution():Toolkit.getDefaultToolkit().getScreenResolution());
      this.setDpi(dpi, dpi);
   }

   public void release() {
      // Read before super.release clears the Graphics.
      Graphics g = this.getGraphics();
      if(this.ownGraphics && g != null) {
         g.dispose();
      }

      this.ownGraphics = false;
      this.component = null;
      super.release();
   }

}
