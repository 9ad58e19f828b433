package com.f1j.mvc;

/**
 * An undoable edit of a sheet or chart: it can be committed, undone and redone, and it tells its
 * listener (the view that made it) to refresh.
 */
public interface SheetChartRef
{

    void commit();

    void undo();

    void redo();

    /** the name shown in the undo and redo menus */
    String getLabel();

    void dispose();

    void refresh();

    void update();

    /**
     * The listener is the view that made the edit, itself a SheetChartRef, to be told to refresh.
     */
    void setListener(SheetChartRef listener);
}
