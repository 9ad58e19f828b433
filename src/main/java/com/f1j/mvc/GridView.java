package com.f1j.mvc;

import com.quavivan.paint.Offset;
import com.quavivan.paint.Rect;
import com.quavivan.util.DataConflictException;

/**
 * A view with row and column headers whose split position can be dragged (DragSelectTool).
 */
public abstract class GridView extends ShapeView
{

    /** the header areas, in view pixels */
    public Rect columnHeader = new Rect();
    public Rect rowHeader = new Rect();
    /** the current split position */
    public Offset position = new Offset();

    /**
     * Any GridView makes its Controller try the split tool before its other handlers.
     */
    public GridView(Model model, Adapter adapter)
    {
        super(model, adapter);
    }

    public abstract boolean isDragEnabled();

    /** the area the split may be dragged in */
    public abstract Rect getDragBounds();

    /** moves the point onto the nearest row and column boundary */
    public abstract void snapToGrid(Offset point);

    /**
     * A click in the column header (column), the row header (row) or both; it fails with
     * DataConflictException when the data does not allow the change.
     */
    public abstract void applyHeaderClick(boolean column, boolean row) throws DataConflictException;

    /** moves the split to (x, y) */
    public abstract void applyDrag(int x, int y);

    public abstract void endDrag();
}
