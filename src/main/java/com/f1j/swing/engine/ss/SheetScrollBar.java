package com.f1j.swing.engine.ss;

import com.f1j.ui.ScrollModel;
import com.quavivan.util.F1Exception;

import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import javax.swing.JScrollBar;

/**
 * A scroll bar of a JBook: the view gives it the range and position of its active pane, and a
 * move of the bar makes the row (vertical) or column (horizontal) it stands at the top row or left
 * column of the pane.
 */
public class SheetScrollBar extends JScrollBar implements ScrollModel, AdjustmentListener {
    public static final long serialVersionUID = 1L;
    private final JBook book;
    /**
     * True while the view pushes values into the bar, so the adjustment events this causes are not
     * sent back to the book.
     */
    private transient boolean setting;

    public SheetScrollBar(final JBook book, final int orientation) {
        super(orientation);
        this.book = book;
        this.setFocusable(false);
        this.addAdjustmentListener(this);
    }

    public void setValues(final int value, final int visible, final int minimum, final int maximum) {
        this.setting = true;
        try {
            super.setValues(value, visible, minimum, maximum);
            // A page move keeps one row or column of the old page in sight; for example, 20
            // visible rows page by 19. The floor of 1 covers a pane showing one line or none.
            this.setBlockIncrement(Math.max(1, visible - 1));
        }
        finally {
            this.setting = false;
        }
    }

    public void adjustmentValueChanged(final AdjustmentEvent e) {
        if (this.setting) {
            return;
        }
        this.book.getLock();
        try {
            final int value = e.getValue();
            if (this.getOrientation() == VERTICAL) {
                // Only a real change is passed on to the book.
                if (value != this.book.getTopRow()) {
                    this.book.setTopRow(value);
                }
            }
            else if (value != this.book.getLeftCol()) {
                this.book.setLeftCol(value);
            }
        }
        catch (F1Exception ex) {}
        finally {
            this.book.releaseLock();
        }
    }
}
