/*
 * Runs one pivot field move as a ChartTool batch, reading the selected range and active field from
 * the owning PivotCommandTarget's pivot state only when the batch performs.
 */
package com.f1j.swing.ui.ss.pivot;

import com.f1j.spreadsheet.SheetViewBase;
import com.f1j.ss.pivot.Field;
import com.f1j.ss.pivot.Range;
import com.f1j.swing.tools.ChartTool;
import com.quavivan.util.F1Exception;

/**
 * Moves the active field of the selected pivot range in the given direction.
 */
class MoveBatch extends ChartTool.Batch {
    Range.EMoveType moveType;
    private final PivotCommandTarget target;

    /**
     * The view is the undo description handed to the batch, and it may be null when undo is
     * disabled; target.super binds this inner batch to the target as its enclosing ChartTool.
     */
    MoveBatch( PivotCommandTarget target, SheetViewBase view, Range.EMoveType moveType) {
        target.super( view);
        this.target = target;
        this.moveType = moveType;
    }

    protected void perform() throws F1Exception {
        Range range = target.getPivotState().getRange();
        Field field = target.getPivotState().getActiveField();
        range.move( moveType, field);
    }
}
