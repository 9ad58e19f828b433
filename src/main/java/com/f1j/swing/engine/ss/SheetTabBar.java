/*
 * Draws the JBook's sheet tabs and turns a click into a change of active sheet. sheetAt and
 * paintComponent walk the sheets the same way, so a click finds the tab that was painted under it.
 * Both start at the book view info's firstTab (at least 0) and skip each sheet whose hidden state
 * is not 0. Each tab is as wide as its name plus PAD on both sides. A mouse press goes to
 * selectTabAt, which reads and sets the sheet while holding the book's lock and then repaints.
 * paintComponent also holds the lock and may move the shared firstTab back to the active sheet.
 */
package com.f1j.swing.engine.ss;

import com.f1j.spreadsheet.BookImpl;
import com.f1j.spreadsheet.BookViewInfo;
import com.f1j.swing.common.Adapter;
import com.quavivan.util.F1Exception;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

/**
 * The sheet tabs of a JBook: one tab for each sheet that is not hidden, from the book's first tab
 * shown; the active sheet's tab is raised, and a click on a tab makes its sheet the active one.
 */
public class SheetTabBar extends JComponent {
    public static final long serialVersionUID = 1L;
    /**
     * Pixels left blank on each side of a sheet name, so a tab is the name's width plus twice
     * this.
     */
    private static final int PAD = 8;
    private final JBook book;

    public SheetTabBar(final JBook book) {
        this.book = book;
        this.setFocusable(false);
        this.addMouseListener(new MouseAdapter() {
            public void mousePressed(final MouseEvent e) {
                SheetTabBar.this.selectTabAt(e.getX());
            }
        });
    }

    /** The sheet whose tab lies at x, or -1. */
    int sheetAt(final int x) {
        final FontMetrics fm = this.getFontMetrics(this.getFont());
        final BookImpl impl = this.book.getBookImpl();
        final BookViewInfo info = this.book.getBookViewInfo();
        // Tabs are laid edge to edge from x = 0, so left is the right edge of the last tab
        // counted. For example, names 40 and 60 pixels wide give tabs ending at 56 and 132, and x
        // = 70 falls on the second.
        int left = 0;
        for (int i = Math.max(0, info.firstTab); i < impl.getSheetCount(); ++i) {
            if (impl.getSheet(i).getHiddenState() != 0) {
                continue;
            }
            left += fm.stringWidth(impl.getSheet(i).getName()) + 2 * PAD;
            if (x < left) {
                return i;
            }
        }
        // Returns -1 when x lies past the last tab or no sheet is visible; selectTabAt then
        // changes nothing.
        return -1;
    }

    void selectTabAt(final int x) {
        // sheetAt reads the book's sheets without locking, so it is called only inside this lock.
        this.book.getLock();
        try {
            final int sheet = this.sheetAt(x);
            // A click on the tab already active sets nothing; an F1Exception from setSheet is
            // caught below and the active sheet stays as it was.
            if (sheet >= 0 && sheet != this.book.getSheet()) {
                this.book.setSheet(sheet);
            }
        }
        catch (F1Exception ex) {}
        finally {
            this.book.releaseLock();
        }
        // Repaints after the lock is released, even when the sheet did not change.
        this.repaint();
    }

    protected void paintComponent(final Graphics g) {
        this.book.getLock();
        try {
            final BookImpl impl = this.book.getBookImpl();
            final BookViewInfo info = this.book.getBookViewInfo();
            final FontMetrics fm = g.getFontMetrics(this.getFont());
            final int active = this.book.getSheet();
            final int height = this.getHeight();
            // If the active sheet lies before the first tab shown, the strip scrolls back so its
            // tab is drawn first; this writes the shared view info while painting.
            if (active < info.firstTab) {
                info.firstTab = active;
            }
            g.setColor(Adapter.scControl);
            g.fillRect(0, 0, this.getWidth(), height);
            int left = 0;
            // Drawing stops once the tabs reach the component's width, so the last tab drawn may
            // be cut off.
            for (int i = Math.max(0, info.firstTab); i < impl.getSheetCount() && left < this.getWidth(); ++i) {
                if (impl.getSheet(i).getHiddenState() != 0) {
                    continue;
                }
                final String name = impl.getSheet(i).getName();
                final int width = fm.stringWidth(name) + 2 * PAD;
                // The active tab is filled white, the others in the control colour.
                g.setColor(i == active ? Color.white : Adapter.scControl);
                g.fillRect(left, 0, width, height - 1);
                g.setColor(Adapter.scControlDkShadow);
                g.drawRect(left, 0, width, height - 1);
                g.setColor(Adapter.scControlText);
                // Baseline that centres the text's ascent and descent within the bar's height.
                g.drawString(name, left + PAD, (height + fm.getAscent() - fm.getDescent()) / 2);
                left += width;
            }
            g.setColor(Adapter.scControlDkShadow);
            // Top edge line across the full width, drawn last so it lies over the tabs' top
            // borders.
            g.drawLine(0, 0, this.getWidth(), 0);
        }
        finally {
            this.book.releaseLock();
        }
    }
}
