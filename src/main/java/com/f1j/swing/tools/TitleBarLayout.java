/*
 * Lays out the title pane's buttons from right to left at a fixed size of 16x14, with 2-pixel
 * gaps. The close button comes first, then maximize, then iconify, and a button the frame does not
 * allow takes no slot. The preferred and minimum size is always 100x18.
 */
package com.f1j.swing.tools;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;

import javax.swing.JInternalFrame;

public class TitleBarLayout implements LayoutManager
{
   InternalFrameTitlePane titlePane;
   TitleBarLayout(InternalFrameTitlePane titlePane)
   {
      this.titlePane = titlePane;

   }

   public void addLayoutComponent(String name, Component c)
   {
   }

   public void removeLayoutComponent(Component c)
   {
   }

   public Dimension preferredLayoutSize(Container c)
   {
      return new Dimension(100, 18);
   }

   public Dimension minimumLayoutSize(Container c)
   {
      return preferredLayoutSize(c);
   }

   public void layoutContainer(Container c)
   {
      boolean leftToRight = true;
      int w = titlePane.getWidth();
      int buttonHeight = 14;
      int buttonWidth = 16;
      int gap = 2;

      // leftToRight is always true, so the first button starts 2 pixels from the right edge. For
      // width 200: close at 182, maximize at 164, iconify at 146.
      int xOffset = leftToRight ? w - buttonWidth - 2 : 2;
      int yOffset = 2;

      JInternalFrame f = titlePane.getFrame();
      if (f.isClosable())
      {
         titlePane.getCloseButton().setBounds(xOffset, yOffset, buttonWidth, buttonHeight);
         // Each placed button moves the next slot 18 pixels left (16 for the button plus 2 for the
         // gap).
         xOffset += leftToRight ? -(buttonWidth + gap) : buttonWidth + gap;
      }

      if (f.isMaximizable())
      {
         titlePane.getMaxButton().setBounds(xOffset, yOffset, buttonWidth, buttonHeight);
         xOffset += leftToRight ? -(buttonWidth + gap) : buttonWidth + gap;
      }

      if (f.isIconifiable())
      {
         titlePane.getIconButton().setBounds(xOffset, yOffset, buttonWidth, buttonHeight);
      }
   }

}
