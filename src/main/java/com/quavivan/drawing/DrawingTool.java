/*
 * Editing tool of the drawing layer: it reports whether it handles a UI event or text body, owns a
 * text area, and takes bounds, either in general or for one text body.
 */
package com.quavivan.drawing;

import com.quavivan.paint.Rect;
import com.f1j.ui.UITextArea;
import com.f1j.ui.UIComponent;

public interface DrawingTool {
    public void setEditing(boolean editing);
    public UITextArea getTextArea();
    public boolean canHandle(TextBody aTextBody);
    public boolean handlesEvent(UIComponent event);
    public void setBounds(Rect bounds);
    public void setBoundsFor(TextBody shape, Rect bounds);
}
