/*
 * Draws a simplified title bar for a JInternalFrame. The background is a solid fill that depends
 * on whether the frame is selected. The title is drawn at the left, cut short with "..." so it
 * ends before the leftmost button. The buttons are placed by TitleBarLayout, which reads them
 * through the protected getters. The system-menu hooks and enableActions are empty overrides, so
 * they add nothing here.
 */
package com.f1j.swing.tools;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.LayoutManager;
import java.awt.Rectangle;

import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicInternalFrameTitlePane;

public class InternalFrameTitlePane extends BasicInternalFrameTitlePane
{
   public InternalFrameTitlePane(JInternalFrame frameIn)
   {
      super(frameIn);
   }

   /**
    * Runs only the defaults and the custom layout. TitleBarLayout then positions the buttons that
    * the protected getters return.
    */
   protected void installTitlePane()
   {
      installDefaults();

      setLayout(createLayout());
   }

   protected void addSystemMenuItems(JMenu menu)
   {
   }

   protected void showSystemMenu()
   {

   }

   public void paintComponent(Graphics g)
   {
      // The background is painted before the text so the title is drawn on top of the fill.
      paintTitleBackground(g);

      if (frame.getTitle() != null)
      {
         boolean isSelected = frame.isSelected();

         Font f = g.getFont();
         g.setFont(getFont());
         if (isSelected)
         {
            g.setColor(selectedTextColor);
         }
         else
         {
            g.setColor(notSelectedTextColor);
         }

         // Center text vertically.
         FontMetrics fm = g.getFontMetrics();
         // This centres the glyph box in the pane. For example, height 18, ascent 12, leading 0
         // and descent 3 give (18+12-0-3)/2 = 13.
         int baseline = (getHeight() + fm.getAscent() - fm.getLeading() - fm.getDescent()) / 2;

         // Determine the X coordinate for the text
         Rectangle rect = new Rectangle(0, 0, 0, 0);
         // The buttons are checked from icon to max to close. TitleBarLayout places them in the
         // reverse order from the right, so the first one present is the leftmost, and the title
         // must end before it.
         if (frame.isIconifiable())
            rect = iconButton.getBounds();
         else if (frame.isMaximizable())
            rect = maxButton.getBounds();
         else if (frame.isClosable())
            rect = closeButton.getBounds();

         String title = frame.getTitle();
         int titleX;
         int titleW;
         int lpad = 2;
         int rpad = 3;

         // If x is still 0 (no button applies, or the button has not been laid out yet), the title
         // may run to the frame's inner right edge.
         if (rect.x == 0)
         {
            rect.x = frame.getWidth() - frame.getInsets().right;
         }
         titleX = lpad;
         // The available width runs from the 2-pixel left pad to 3 pixels short of the button.
         titleW = rect.x - titleX - rpad;

         g.drawString(getTitle(frame.getTitle(), fm, titleW), titleX, baseline);
         // The caller's font is restored so that painting after this sees the Graphics unchanged.
         g.setFont(f);
      }
   }

   protected LayoutManager createLayout()
   {

      return new TitleBarLayout(this);
   }

   protected void enableActions()
   {
   }

   protected JButton getCloseButton()
   {
      return closeButton;
   }

   protected JInternalFrame getFrame()
   {
      return frame;
   }

   protected JButton getIconButton()
   {
      return iconButton;
   }

   protected JButton getMaxButton()
   {
      return maxButton;
   }

   protected void paintTitleBackground(Graphics g)
   {
      if (frame.isSelected())
      {
         g.setColor(selectedTitleColor);
      }
      else
      {
         g.setColor(notSelectedTitleColor);
      }
      g.fillRect(0, 0, getWidth(), getHeight());
   }

   /**
    * Returns "" for null or empty text. Text that fits is returned unchanged. Otherwise it returns
    * the longest prefix that still fits with "..." added after it.
    */
   protected String getTitle(String text, FontMetrics fm, int availTextWidth)
   {
      if (text == null || text.equals(""))
      {
         return "";
      }
      else
      {
         int textWidth = SwingUtilities.computeStringWidth(fm, text);

         String clipString = "...";
         if (textWidth > availTextWidth)
         {
            // The width of "..." is counted first, so each character is tested with the ellipsis
            // included. For example, with 50 available, "..." 9 wide and 8-pixel characters, the
            // loop breaks at nChars 5 (9+48=57), and the result is 5 characters plus "...", which
            // is 49 wide.
            int totalWidth = SwingUtilities.computeStringWidth(fm, clipString);
            int nChars;
            for (nChars = 0; nChars < text.length(); nChars++)
            {
               totalWidth += fm.charWidth(text.charAt(nChars));
               if (totalWidth > availTextWidth)
               {
                  break;
               }
            }
            // nChars is the index of the character that overflowed, so that character is left out
            // of the prefix.
            text = text.substring(0, nChars) + clipString;
         }
         return text;
      }
   }

}
