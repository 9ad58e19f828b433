package com.f1j.swing.designer;

import com.f1j.swing.tools.SortedListPane;

/**
 * Told when an entry of a list pane is double-clicked.
 */
public interface DoubleClickHandler {
    /**
     * The pane passed is the one whose entry was double-clicked.
     */
    void onDoubleClick(SortedListPane pane);
}
