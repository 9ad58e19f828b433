package com.f1j.swing.engine.drawing;

import com.quavivan.drawing.DrawingModel;

/**
 * A component that shows a drawing, as the drawing commands and dialogs see it.
 */
public interface DrawingPanel {

    boolean hasDrawing();

    DrawingModel getDrawingDrawing();

    /**
     * Called while a dialog of the drawing is open, so the panel keeps its edit state.
     */
    void childIsActive();
}
