/*
 * Swing UI delegate that paints a horizontal column ruler and lets the mouse place, move and
 * delete markers on it. The ruler is drawn as a two-tone baseline, with ticks every unit, taller
 * ticks every 5 units and labelled ticks every 10 units, plus a small triangle for each marker
 * value. setScrollText hooks the same listener onto the ruler and onto the text area below it, so
 * a press, drag or release in either one edits the ruler. Across a press–drag–release sequence,
 * m_iCurTick and m_iSaveTick track which marker is being dragged and whether it existed before the
 * drag. isIn translates points between the two components' coordinates, so a drag can cross from
 * one to the other.
 */
package com.f1j.swing.tools;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JComponent;
import javax.swing.JTextArea;
import javax.swing.plaf.ComponentUI;

public class BasicRulerUI extends RulerUI implements MouseListener, MouseMotionListener {
    /**
     * Tick index of the marker held by the current press or drag, or -1 when none is held.
     */
    private int m_iCurTick = -1;
    /**
     * Set to the dragged-to tick when that tick already had a marker before the drag reached it,
     * so moving away leaves that marker in place; -1 when the drag itself created the current
     * marker.
     */
    private int m_iSaveTick = -1;
    private RulerTextPane m_scrolltext;
    private JTextArea m_textarea;
    private ColumnRuler m_ruler;
    /**
     * Scratch rectangles and point reused on every event; m_rctRuler also carries the ruler bounds
     * that isInRuler leaves behind for isIn to read.
     */
    private Rectangle m_rctScrollText = new Rectangle();
    private Rectangle m_rctRuler = new Rectangle();
    private Point m_pntTmp = new Point();

    public BasicRulerUI() {
        super();
    }

    public static ComponentUI createUI(JComponent comp) {
        return new BasicRulerUI();
    }

    /**
     * Every mouse handler reads m_ruler, for example through getTick, so this must run before any
     * events arrive.
     */
    public void setScrollText(RulerTextPane st) {
        m_scrolltext = st;
        if (m_scrolltext != null) {
            m_textarea = m_scrolltext.getTextArea();
            if (m_textarea != null) {
                m_textarea.addMouseListener(this);
                m_textarea.addMouseMotionListener(this);
            }
            m_ruler = m_scrolltext.getRuler();
            if (m_ruler != null) {
                m_ruler.addMouseListener(this);
                m_ruler.addMouseMotionListener(this);
            }
        }
    }

    public void mouseClicked(MouseEvent e) {
    }

    /**
     * Moves the held marker tick by tick; with tick width 10 and left edge 0, dragging from x=47
     * to x=58 moves it from tick 5 to tick 6.
     */
    public void mouseDragged(MouseEvent e) {
        int iTick = getTick(e.getPoint().x);
        if(iTick >= 0 && isIn(e)) {
            if(iTick != m_iCurTick) {
                // Drops the marker this drag placed at the previous tick, but not one that was
                // there beforehand.
                if(m_iCurTick >= 0 && m_iSaveTick != m_iCurTick) { m_ruler.remove(m_iCurTick); }
                m_iCurTick = iTick;
                // An empty tick gets a new marker that the drag owns; a tick that is already
                // marked is only remembered, so the next move won't delete it.
                if(findTick(e.getPoint().x) == -1) { m_ruler.add(iTick); m_iSaveTick = -1;} else { m_iSaveTick = iTick; }
            }
            setCursor(e, Cursor.E_RESIZE_CURSOR);
        } else {
            // Dragging out of both areas, or to a negative tick, cancels the drag and removes the
            // marker it created.
            if(m_iCurTick >= 0 && m_iCurTick != m_iSaveTick) { m_ruler.remove(m_iCurTick); }
            m_iCurTick = -1;
            m_iSaveTick = -1;
            setCursor(e, -79);
        }
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mouseMoved(MouseEvent e) {
        setCursor(e, isIn(e)?Cursor.HAND_CURSOR:-79);
    }

    /**
     * A single press on an empty tick adds a marker and starts dragging it, and one on a marked
     * tick picks that marker up. A double press deletes the marker under the pointer and starts no
     * drag.
     */
    public void mousePressed(MouseEvent e) {
        if(isIn(e)) {
            int iTick = findTick(e.getPoint().x);
            // A pressed marker is never protected, so dragging it away moves it instead of copying
            // it.
            m_iSaveTick = -1;
            if (e.getClickCount() <= 1) {
                if(iTick == -1) {
                    m_iCurTick = getTick(e.getPoint().x);
                    m_ruler.add(m_iCurTick);
                }
                else {
                    m_iCurTick = iTick;
                }
                setCursor(e, Cursor.E_RESIZE_CURSOR);
            }
            else {
                if(iTick != -1) { m_ruler.remove(iTick); }
                m_iCurTick = -1;
                setCursor(e, Cursor.HAND_CURSOR);
            }
            
        }
    }

    /**
     * Ends the drag; the marker stays at the last tick mouseDragged placed it on.
     */
    public void mouseReleased(MouseEvent e) {
        setCursor(e, isIn(e)?Cursor.HAND_CURSOR:-79);
        m_iCurTick = -1;
        m_iSaveTick = -1;
    }

    /**
     * Horizontal positions shift left by the left-edge offset less the left inset, which keeps the
     * ruler aligned with scrolled text.
     */
    public void paint(Graphics g, JComponent c) {
        ColumnRuler ruler = (ColumnRuler)c;
        int length = c.getWidth();
        int iTickWidth = ruler.getTickWidth();
        int iWidth = c.getHeight();
        int iOffset = ruler.getLeftEdge();
        Insets insets = ruler.getInsets();
        
        g.setColor(Color.black);
        g.drawLine(0 - iOffset + insets.left, iWidth - 9, length + iOffset - insets.right, iWidth - 9);
        g.setColor(Color.white);
        g.drawLine(0 - iOffset + insets.left, iWidth - 8, length + iOffset - insets.right, iWidth - 8);
        g.setColor(Color.black);
        // Three passes draw the minor ticks, then the 5-unit ticks, then the labelled 10-unit
        // ticks on top.
        drawTicks(g, iOffset - insets.left, 1, iTickWidth, length + iOffset, iWidth);
        drawTicks(g, iOffset - insets.left, 5, iTickWidth, length + iOffset, iWidth);
        drawTicks(g, iOffset - insets.left, 10, iTickWidth, length + iOffset, iWidth);
        drawValues(g, iOffset - insets.left, iTickWidth, iWidth, ruler.getValues());
    }

    public void uninstallUI(JComponent c) {
        Component ruler = (ColumnRuler)c;
        ruler.removeMouseListener(this);
        ruler.removeMouseMotionListener(this);
    }

    /**
     * Zeroing the origin makes the test run in the text area's own coordinates, which are the
     * coordinates its mouse events arrive in.
     */
    private boolean isInScrollText(Point pnt) {
        boolean bRC = false;
        if(m_textarea != null) {
            m_textarea.getBounds(m_rctScrollText);
            m_rctScrollText.x = 0;
            m_rctScrollText.y = 0;
            bRC = m_rctScrollText.contains(pnt);
        }
        return bRC;
    }

    /**
     * Tests against the ruler's bounds in its parent's coordinates and leaves those bounds in
     * m_rctRuler for isIn.
     */
    private boolean isInRuler(Point pnt) {
        boolean bRC = false;
        if(m_ruler != null) {
            m_ruler.getBounds(m_rctRuler);
            bRC = m_rctRuler.contains(pnt);
        }
        return bRC;
    }

    /**
     * Returns true when the pointer is over either component, even though a drag keeps sending
     * events to the component where it started.
     */
    private boolean isIn(MouseEvent e) {
        boolean bRC = false;

        if(e.getComponent() == m_ruler) {
            bRC = isInRuler(e.getPoint());
            if(bRC == false) {
                m_pntTmp.x = e.getPoint().x;
                m_pntTmp.y = e.getPoint().y;

                // A point below the ruler, within its x range, is shifted up by the ruler height
                // and tested against the text area; with ruler height 30, y=45 becomes 15.
                if(m_pntTmp.x >= m_rctRuler.x && m_pntTmp.x <= m_rctRuler.x + m_rctRuler.width) {
                    if ( m_pntTmp.y > (m_rctRuler.y + m_rctRuler.height) ) {
                        m_pntTmp.y -= m_rctRuler.height;
                        bRC = isInScrollText(m_pntTmp);
                    }
                }
            }
        }

        else if(e.getComponent() == m_textarea) {
            bRC = isInScrollText(e.getPoint());
            if(bRC == false) {
                m_pntTmp.x = e.getPoint().x;
                m_pntTmp.y = e.getPoint().y;

                // isInScrollText has zeroed m_rctScrollText.y, so this catches points above the
                // text area. They map into the ruler counted up from its bottom edge: with ruler y
                // 0 and height 30, y=-5 becomes 25.
                if(m_pntTmp.x >= m_rctScrollText.x && m_pntTmp.x <= m_rctScrollText.x + m_rctScrollText.width) {
                    if ( m_pntTmp.y < m_rctScrollText.y ) {
                        m_ruler.getBounds(m_rctRuler);
                        m_pntTmp.y= m_rctRuler.y + m_rctRuler.height - (m_rctScrollText.y - m_pntTmp.y);
                        bRC = isInRuler(m_pntTmp);
                    }
                }
            }
        }

        return bRC;
    }

    // a cursor type of -79 clears the cursor
    private void setCursor(MouseEvent e, int cursortype) {
        Cursor cursor = null;
        if(isIn(e) && cursortype != -79) 
            cursor = Cursor.getPredefinedCursor(cursortype);
        if(m_ruler != null) m_ruler.setCursor(cursor);
        if(m_scrolltext != null) m_scrolltext.setCursor(cursor);
    }

    /**
     * Rounds to the nearest tick after adding the left edge; with width 10 and edge 20, x=14 gives
     * (14+20+5)/10 = 3. The tick width must be nonzero because it is the divisor.
     */
    private int getTick(int x) {
        return (x + m_ruler.getLeftEdge() + m_ruler.getTickWidth() / 2) / m_ruler.getTickWidth();
    }

    /**
     * Returns the rounded tick only when the model reports a marker there; otherwise it returns
     * -1.
     */
    private int findTick(int x) {
        int iTick;
        iTick = getTick(x);
        if(m_ruler.find(iTick)) { return iTick; }
        return -1;
    }

    /**
     * Draws ticks at i*tickWidth*interval minus the offset for i from 1 to
     * length/tickWidth/interval. They are 0, 2 or 3 pixels tall for intervals 1, 5 and 10, and a
     * 0-pixel line still draws one dot. Interval 10 also draws the label i*10 and a second line
     * one pixel to the right, so labelled ticks come out two pixels wide.
     */
    private void drawTicks(Graphics g, int iOffset, int interval,
        int iTickWidth, int length, int iWidth) {
        int iPxHt = 0;

        for (int i = 1; i <= ((length / iTickWidth) / interval); i++) {
            if(interval == 10) {
                iPxHt = 3;
                if(i != 0) {
                    g.drawString(Integer.toString(i * 10), (i * iTickWidth * interval) - iTickWidth - iOffset, iWidth - 15);
                }
                g.drawLine((i * iTickWidth * interval) + 1 - iOffset, iWidth - 10, (i * iTickWidth * interval) + 1 - iOffset, iWidth - 10 - iPxHt);
            } else if(interval == 5) {
                iPxHt = 2;
            } else {
                iPxHt = 0;
            }
            g.drawLine((i * iTickWidth * interval) - iOffset, iWidth - 10, (i * iTickWidth * interval) - iOffset, iWidth - 10 - iPxHt);
        }
    }

    /**
     * Each value draws a stem from height-7 to height-1 crossed by rows 3, 5 and 7 pixels wide,
     * which forms a small triangle pointing up at its tick.
     */
    private void drawValues(Graphics g, int iOffset, int iTickWidth, int iWidth, int[] values) {
        if(values == null) return;
        int iX;
        for(int i = 0; i < values.length; i++) {
            iX = values[i] * iTickWidth - iOffset;
            g.drawLine(iX, iWidth - 7, iX, iWidth - 1);
            g.drawLine(iX - 1, iWidth - 6, iX + 1, iWidth - 6);
            g.drawLine(iX - 2, iWidth - 5, iX + 2, iWidth - 5);
            g.drawLine(iX - 3, iWidth - 4, iX + 3, iWidth - 4);
        }
    }
}
