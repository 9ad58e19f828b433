package com.f1j.swing.ui.ss.report;

import com.f1j.data.jdbc.Table;
import com.f1j.math.MathUtil;
import com.f1j.swing.tools.FrameScrollPane;
import com.f1j.swing.tools.MenuBuilder;

import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JInternalFrame;
import javax.swing.JPopupMenu;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

class TableScrollPane extends FrameScrollPane
                      implements AncestorListener, MouseListener,
                                 AdjustmentListener, KeyListener
{

   // Private Data
   private ReportPanel owner = null;  //the parent panel

   // The currently selected relationship link
   private RelationLink selectedLink = null;

   // ========================================================== Constructor
   /**
    * Creates the layout panel for the table frames.  Adds mouse and key
    * listeners to the canvas.
    *
    * @param owner the parent panel
    */
   public TableScrollPane(ReportPanel owner)
   {
      super();
      this.owner = owner;

      // Use a canvas that draws the relationship links
      super.canvas = new TableCanvas(this);

      setViewportView(super.canvas);

      setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
      setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
      getHorizontalScrollBar().setUnitIncrement(5);
      getVerticalScrollBar().setUnitIncrement(5);

      super.canvas.addMouseListener(this);
      super.canvas.addKeyListener(this);
   }

   JInternalFrame[] frames;
   // ===================================================== Public Methods
   int getContentWidth()
   {
      // Returns the right edge of the rightmost frame, or 0 when there are no frames; new frames
      // are placed from this value.
      frames = getFrames();
      int maxRight = 0;
      int lastRight = 0;

      for (int ix = 0; ix < frames.length; ix++)
      {
         lastRight = frames[ix].getBounds().x + frames[ix].getBounds().width;
         maxRight  = (lastRight > maxRight) ? lastRight : maxRight;
      }

      return maxRight;
   }

   /** Puts the table's frame on the canvas. */
   void addFrame(TableFrame frame)
   {
      canvas.add(frame);
      canvas.revalidate();
   }

   /** Takes the table's frame off the canvas. */
   void removeFrame(TableFrame frame)
   {
      canvas.remove(frame);
      frame.dispose();
      canvas.revalidate();
      canvas.repaint();
   }

   public void setSelectedLink(RelationLink link)
   {
      selectedLink = link;
   }

   public ReportPanel getOwner()
   {
      return owner;
   }

   /**
    * Implements the AdjustmentListener interface; repaints the canvas
    * when  one of the scroll bars is moved or the text field values change.
    *
    * @param e the event
    */
   public void adjustmentValueChanged(AdjustmentEvent e)
   {
      repaint();
   }

   /**
    * Implements the AncestorListener interface; Will perform no operation.
    *
    * @param e the event
    */
   public void ancestorAdded(AncestorEvent e)
   {
   }

   /**
    * Implements the AncestorListener interface; repaints the panel so the
    * relation strings are redrawn when the panel moves.
    *
    * @param e the event
    */
   public void ancestorMoved(AncestorEvent e)
   {
      repaint();
   }

   /**
    * Implements the AncestorListener interface; Will perform no operation.
    *
    * @param e the event
    */
   public void ancestorRemoved(AncestorEvent e)
   {
   }

   void showPopup(MouseEvent e)
   {
      RelationLink link = findLinkAt(e.getX(), e.getY());
      JPopupMenu menu = null;

      MenuBuilder mb = new MenuBuilder(
        getOwner().getBook()
          .getAdapter().getGroup(),
        getOwner().getResources());

      if (link != null)
      {
         // A right click on a new link selects it and deselects the active frame, as a left click
         // does.
         if (!link.equals(selectedLink))
         {
            selectedLink = link;
            JInternalFrame frame = getSelectedFrame();
            if (frame != null)
            {
               try
               {
                  frame.setSelected(false);
               }
               catch (Exception ex)
               {
               }
            }
            repaint();
         }
         // The menu for a link and the menu for empty space are created from different resource
         // ids.
         menu = mb.createPopupMenu(owner, 1073741837,
           1073741836);
      }
      else
      {
         menu = mb.createPopupMenu(owner, 1073741832,
           1073741836);
      }
      if (menu != null)
      {
         e.consume();
         menu.show(e.getComponent(), e.getX(), e.getY());
      }
   }

   /**
    * Hit test along the three segments drawLink draws, a 20-pixel stub at each end and the middle
    * segment, with an 8-pixel tolerance.
    */
   private RelationLink findLinkAt(int x, int y)
   {
      frames = getFrames();

      for (int ix = 0; ix < frames.length; ix++)
      {
         final TableFrame tableFrame = (TableFrame)frames[ix];
         RelationLink link;
         for (int iy = 0; iy < tableFrame.getLinkCount(); iy++)
         {

            link = tableFrame.getLink(iy);

            boolean found = false;
            if (MathUtil.isNearSegmentWithin(link.x1, link.y1, link.x1 + 20, link.y1, x, y, 8))
               found = true;
            if (MathUtil.isNearSegmentWithin(link.x1 + 20, link.y1, link.x2 - 20, link.y2, x, y, 8))
               found = true;
            if (MathUtil.isNearSegmentWithin(link.x2 - 20, link.y2, link.x2, link.y2, x, y, 8))
               found = true;
            if (found)
               return link;
         }
      }
      return null;
   }

   /**
    * Implements the MouseListener interface; requests focus for the canvas
    * and selects the clicked link.  A double click opens the relation dialog.
    *
    * @param e the event
    */
   public void mouseClicked(MouseEvent e)
   {
      super.canvas.requestFocus();

      final RelationLink link = findLinkAt(e.getX(), e.getY());
      if (link != null)
      {
         // A left double click opens the dialog, then still selects the link.
         if (e.getClickCount() > 1 && SwingUtilities.isLeftMouseButton(e))
         {
            owner.showRelationDialog(link.relationship);
         }
         if (!link.equals(selectedLink))
         {
            selectedLink = link;
            JInternalFrame frame = getSelectedFrame();
            if (frame != null)
            {
               try
               {
                  frame.setSelected(false);
               }
               catch (Exception ex)
               {
               }
            }
            repaint();
         }
      }
   }

   public JInternalFrame getSelectedFrame()
   {
      frames = getFrames();

      for (int ix = 0; ix < frames.length; ix++)
      {
         if (frames[ix].isSelected())
            return frames[ix];
      }
      return null;
   }

   public JInternalFrame findFrame(Table table)
   {
      frames = getFrames();

      for (int ix = 0; ix < frames.length; ix++)
      {
         if (((TableFrame)frames[ix]).getTable().equals(table))
         {
            return frames[ix];
         }
      }

      return null;
   }

   public RelationLink getSelectedLink()
   {
      return selectedLink;
   }

   public void clearSelectedLink()
   {
      selectedLink = null;
   }

   // ====================================== Unused interface Methods

   public void mouseEntered(MouseEvent e)
   {}

   public void mouseExited(MouseEvent e)
   {}

   public void mousePressed(MouseEvent e)
   {}

   public void mouseReleased(MouseEvent e)
   {}

   // ====================================== Interface Methods
   public void keyTyped(KeyEvent e)
   {}

   public void keyPressed(KeyEvent e)
   {
      // Delete acts on the selected link first; the selected frame is removed only when no link is
      // selected.
      if (e.getKeyCode() == KeyEvent.VK_DELETE)
      {
         if (selectedLink != null)
         {
            owner.getQueryDefinition()
              .removeRelationship(selectedLink.relationship);
            owner.rebuildLinks();
            selectedLink = null;
            repaint();
         }
         else if (getSelectedFrame() != null)
            owner.removeTableFrame((TableFrame)getSelectedFrame());
      }
   }

   public void keyReleased(KeyEvent e)
   {}

}
