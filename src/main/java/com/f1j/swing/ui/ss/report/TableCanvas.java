/*
 * Canvas behind the table frames that paints the relationship lines joining them. Popup triggers
 * go to the scroll pane's showPopup, and other mouse events take the normal path. paint clips
 * drawing to the visible area outside every frame, then draws each link that each frame holds.
 * drawLink draws each link as three segments with an arrowhead or dots chosen by link type, and
 * draws it thicker when it is the scroll pane's selected link. drawLink also records the link's
 * endpoints on the link, and TableScrollPane.findLinkAt tests clicks against those same segments.
 */
package com.f1j.swing.ui.ss.report;

import com.f1j.swing.tools.FrameCanvas;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.Area;

import javax.swing.JInternalFrame;

class TableCanvas extends FrameCanvas
{
    // Draws the relationship links between the table frames
    JInternalFrame[] frames;
    /**
     * Shared triangle vertex buffers that every arrowhead drawn overwrites.
     */
    private int[] xPoints = new int[3], yPoints = new int[3];
    private TableScrollPane scrollPane = null;

    public TableCanvas(TableScrollPane scrollPane)
    {
        super(scrollPane);
        this.scrollPane = scrollPane;
        // event handlers
        addKeyListener(scrollPane);
        scrollPane.getOwner();
        setBackground(ReportPanel.controlHighlightColor());
    }

    /**
     * Shows the popup menu of the scroll pane on a popup trigger, otherwise
     * passes the event on.
     * @param event the event passed up from JComponent
     */
    protected void processMouseEvent(MouseEvent event)
    {
      if (event.isPopupTrigger())
      {
        scrollPane.showPopup(event);
      }
      else
      {
        super.processMouseEvent(event);
      }
    }

    /**
     *  Paints the relationship connecting two TableFrame boxes.
     *
     *  @param graphics The Graphics object needed to repaint.
     */
    public void paint(Graphics graphics)
    {
      super.paint(graphics);

      frames = getAllFrames();
      TableFrame leftFrame, rightFrame;
      Rectangle  leftRect,  rightRect;
      RelationLink link;
      int leftY, rightY;

      graphics.setColor(Color.black);
      if (frames != null)
      {
         Rectangle viewRect = scrollPane.getViewport()
                                        .getViewRect();

         // The clip is the viewport's visible rectangle minus each frame's bounds, so lines pass
         // behind frames instead of over their column lists.
         Area region = new Area(viewRect);
         for (int ix = 0; ix < frames.length; ix++)
         {
            Rectangle rect = frames[ix].getBounds();
            region.subtract(new Area(rect));
         }
         graphics.setClip(region);
         // Paint the links of each TableFrame
         for (int ix = 0; ix < frames.length; ix++)
         {
            leftFrame = (TableFrame)frames[ix];
            leftRect = leftFrame.getBounds();

            for (int iy = 0; iy < leftFrame.getLinkCount(); iy++)
            {
               link = leftFrame.getLink(iy);


               rightFrame = link.targetFrame;
               rightRect = rightFrame.getBounds();

               // Offsets are measured from the frame's top and are added to the frame's y to give
               // the line's height at each column.
               leftY = leftFrame.getColumnOffset(link.sourceColumn);
               rightY = rightFrame.getColumnOffset(link.targetColumn);

               // A line always runs from the right edge of the frame further left to the left edge
               // of the other. For example, a source at x=10 with width 100 and a target at x=200
               // give a start of 110 and an end of 200. Equal x values take the else branch, which
               // starts from the target frame.
               if (leftRect.x < rightRect.x)
               {
                  drawLink(graphics, link, leftRect.x + leftRect.width,
                           leftRect.y + leftY, rightRect.x, rightRect.y + rightY);
               }
               else
               {
                  drawLink(graphics, link,
                           rightRect.x + rightRect.width, rightRect.y + rightY,
                                  leftRect.x, leftRect.y + leftY);
               }
            }
         }
      }
    }

    private void drawLink(Graphics g, RelationLink link, int x1, int y1, int x2, int y2)
    {
        // The selected link is drawn 3 pixels wide, and every other link 1 pixel.
        int largeur = link.equals(scrollPane.getSelectedLink()) ? 3 : 1;

        // A 20-pixel horizontal stub, a diagonal, then a 20-pixel stub into the end point. With
        // x1=110 and x2=200 the stubs are 110→130 and 180→200 and the diagonal is 130→180.
        drawSegment(g, x1, y1, x1 + 20, y1, largeur);

        drawSegment(g, x1 + 20, y1,
                x2 - 20, y2, largeur);
        drawSegment(g,
                x2 - 20, y2,
                x2, y2, largeur);
        // Type 1: arrow head at the end point
        if (link.type == 1)
        {
            // The thin head is 7 pixels long and 8 tall, and the selected head is 10 long and 12
            // tall, with its tip on the line's end.
            if (largeur == 1)
            {
                xPoints[0] = x2;
                xPoints[1] = x2 - 7;
                xPoints[2] = x2 - 7;

                yPoints[0] = y2;
                yPoints[1] = y2 - 4;
                yPoints[2] = y2 + 4;
            }
            else
            {
                xPoints[0] = x2;
                xPoints[1] = x2 - 10;
                xPoints[2] = x2 - 10;

                yPoints[0] = y2;
                yPoints[1] = y2 - 6;
                yPoints[2] = y2 + 6;
            }
            g.fillPolygon(xPoints, yPoints, 3);
        }
        // Type 2: arrow head at the start point
        else if (link.type == 2)
        {
            if (largeur == 1)
            {
                xPoints[0] = x1;
                xPoints[1] = x1 + 7;
                xPoints[2] = x1 + 7;

                yPoints[0] = y1;
                yPoints[1] = y1 - 4;
                yPoints[2] = y1 + 4;
            }
            else
            {
                xPoints[0] = x1;
                xPoints[1] = x1 + 10;
                xPoints[2] = x1 + 10;

                yPoints[0] = y1;
                yPoints[1] = y1 - 6;
                yPoints[2] = y1 + 6;
            }
            g.fillPolygon(xPoints, yPoints, 3);
        }
        else
        { // otherwise a dot at each end
            // Each dot sits just inside its line end: the first starts at x1 and the second ends
            // at x2. The radius is 3, or 4 when the link is selected.
            int radius = largeur == 1 ? 3 : 4;
            g.fillOval(x1, y1 - radius, 2 * radius, 2 * radius);
            g.fillOval(x2 - 2 * radius, y2 - radius, 2 * radius, 2 * radius);
        }
        // The stored endpoints let the scroll pane hit-test clicks against the path just painted.
        link.setEndpoints(x1,y1,x2,y2);
    }

    /**
     * Width 1 draws a plain line. Otherwise the code fills a quadrilateral offset by half the
     * width along the segment's normal. For width 3 on a horizontal segment, theta is π/2, rx is 0
     * and ry is 1, giving rows y-1 to y+1. A vertical segment (x1 equal to x2) uses theta π and
     * skips the division by a zero dx.
     */
    public static void drawSegment(Graphics g, int x1, int y1, int x2, int y2, int largeur)
    {
        if (largeur == 1)
        {
            g.drawLine(x1,y1,x2,y2);
            return;
        }

        double hw2 = (double)largeur/2;
        double dx = x2-x1;
        double dy = y2-y1;
        double theta = x1 == x2 ? Math.PI : Math.atan(dy/dx) + Math.PI/2;
        int rx = (int)(hw2 * Math.cos(theta));
        int ry = (int)(hw2 * Math.sin(theta));
        g.fillPolygon(new int[]{x1-rx, x2-rx+1, x2+rx+1, x1+rx}, new int[]{y1-ry, y2-ry, y2+ry+1, y1+ry+1}, 4);
    }
}
