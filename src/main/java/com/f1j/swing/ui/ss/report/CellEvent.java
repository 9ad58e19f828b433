package com.f1j.swing.ui.ss.report;

import com.quavivan.util.F1Exception;

import java.util.EventObject;

/**
 * Event carrying a grid cell position
 */
abstract class CellEvent extends EventObject
{
    /**
     * Set by setPosition before each fire; the object is reused.
     */
    protected int row;

    protected int column;

    CellEvent(QueryParamsModel source)
    {
        super(source);
    }

    void setPosition(int row, int column)
    {
        this.row = row;
        this.column = column;
    }

    /** Delivers this event to the listener */
    protected abstract void dispatch(QueryEditor.CellListener listener) throws F1Exception;
}
