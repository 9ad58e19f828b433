package com.f1j.swing.ui.ss;

import com.f1j.swing.engine.ss.JBook;

import java.awt.Window;

import javax.swing.SwingUtilities;

/**
 * Keeps track of the pivot dialogs open on a book: while one is open (busy) the pivot commands that
 * would change the pivot table under it, and undo, are off.
 */
public class PivotDialogs {
    /** a pivot dialog is open */
    public boolean busy;
    private final JBook book;

    public PivotDialogs(final JBook book) {
        this.book = book;
    }

    public boolean canUndo() {
        return !this.busy;
    }

    /**
     * Looks again whether a pivot dialog of the book's window is showing.
     */
    public void refresh() {
        boolean open = false;
        final Window w = SwingUtilities.getWindowAncestor(this.book);
        // A book not yet inside a window counts as not busy.
        if (w != null) {
            final Window[] owned = w.getOwnedWindows();
            for (int i = 0; i < owned.length; i++) {
                // Pivot dialogs are recognised by package name among the showing windows the
                // book's window owns.
                open |= owned[i].isShowing() && owned[i].getClass().getName().startsWith("com.f1j.swing.ui.ss.pivot.");
            }
        }
        this.busy = open;
    }
}
