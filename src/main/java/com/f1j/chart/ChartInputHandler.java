package com.f1j.chart;

import com.quavivan.drawing.DrawController;
import com.quavivan.drawing.TextBody;
import com.quavivan.drawing.DrawingTool;
import com.quavivan.drawing.PaintContext;
import com.f1j.mvc.MouseTool;
import com.f1j.mvc.ShapeHandle;
import com.quavivan.paint.Rect;
import com.f1j.ui.UIComponent;
import com.f1j.ui.UITextArea;

public class ChartInputHandler extends ShapeHandle implements 
    DrawingTool {
  
  private ChartMouseTool tracker;
  
  private ChartEventHandler handler;
  
  public ChartInputHandler(ChartHost model) {
    super(model);
    tracker = new ChartMouseTool(model, this);
  }

  public DrawController newNode(PaintContext state) {
    return new DrawController(this, state);
  }
  
  public boolean canHandle(TextBody element) {
    return false;
  }
  
  public boolean handlesEvent(UIComponent event) {
    return false;
  }
  
  /**
   * The handler is asked only when the base class does not handle the event; with no handler set
   * the result is false.
   */
  protected boolean dispatchEvent(MouseTool[] actions) {
    boolean flag = super.dispatchEvent(actions);
    if (!flag) {
      flag = this.handler != null && handler.handleEvents(actions);
    }
    return flag;
  }
  
  protected boolean dispatchTrackEvent(MouseTool[] actions) {
    boolean flag = super.dispatchTrackEvent(actions);
    // When the base class does not handle the event and a tip can be shown, the tracker replaces
    // the first action.
    if (!flag && tracker.canShowTip()) {
      flag = true;
      actions[0] = tracker;
    }
    return flag;
  }
  
  public boolean handleKey(UIComponent event, int keyCode) {
    if (super.handleKey(event, keyCode)) {
      return true;
    } else if (keyCode == 27) {
      // Escape stops tracking in the cursor state
      if (isEscapeEnabled()) {
        tracker.getCursorState().setTracking(false);
        return true;
      }
    }
    return false;
  }

  public void setBoundsFor(TextBody element, Rect bounds) {
  }

  public void setBounds(Rect area) {
  }

  public void setHandler(ChartEventHandler handler) {
    this.handler = handler;
  }
  
  private boolean isEscapeEnabled() {
    // Escape is handled only when no editing is in progress and the source is editable.
    return !isEditing() && tracker.getPaintSource().isEditable();
  }

  public UITextArea getView() {
    return null;
  }

  public void setEditing(boolean editing) {
  }

}
