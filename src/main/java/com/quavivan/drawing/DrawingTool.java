package com.quavivan.drawing;

import com.quavivan.paint.Rect;
import com.f1j.ui.DrawingView;
import com.f1j.ui.UIEvent;

/**
 * Editing tool that receives events left unhandled by the controller.
 */
public interface DrawingTool {
    public void setEditing(boolean editing);
    public DrawingView getView();
    public boolean canHandle(TextBody aTextBody);
    public boolean handlesEvent(UIEvent event);
    public void setBounds(Rect bounds);
    public void setBoundsFor(TextBody shape, Rect bounds);
}
