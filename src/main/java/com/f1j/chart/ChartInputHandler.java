package com.f1j.chart;

import com.quavivan.drawing.DrawController;
import com.quavivan.drawing.TextBody;
import com.quavivan.drawing.DrawingTool;
import com.quavivan.drawing.PaintContext;
import com.f1j.mvc.Adapter;
import com.f1j.mvc.MouseTool;
import com.f1j.mvc.SheetChartRef;
import com.f1j.mvc.UndoEditListener;
import com.f1j.mvc.ShapeHandle;
import com.quavivan.paint.Rect;
import com.f1j.ui.UIComponent;
import com.f1j.ui.UITextArea;
import java.awt.Component;
import javax.swing.JFrame;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.undo.AbstractUndoableEdit;

public class ChartInputHandler extends ShapeHandle implements 
    DrawingTool {
  
  private ChartMouseTool tracker;
  
  private ChartEventHandler handler;

  private boolean editing;

  private ChartController controller;
  
  /**
   * The input handler of a chart controller works on the controller's chart host.
   */
  public ChartInputHandler(ChartController controller) {
    this(controller.getHost());
    this.controller = controller;
  }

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
   * The handler is asked only when the base class does not handle the event; when neither takes
   * it, a press on the chart goes to the chart's own mouse tool.
   */
  protected boolean dispatchEvent(MouseTool[] actions) {
    // A view the user may not edit takes no mouse input.
    if (controller != null && !controller.isInteractive()) {
      return false;
    }
    boolean flag = super.dispatchEvent(actions);
    if (!flag) {
      flag = this.handler != null && handler.handleEvents(actions);
    }
    if (!flag) {
      flag = true;
      actions[0] = tracker;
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

  /**
   * The handler told of the user's moves; the null handler until one is set.
   */
  public ChartEventHandler getListener() {
    return handler != null ? handler : new NullChartEventHandler();
  }

  /**
   * Moves of chart parts are recorded as undo steps only inside a window that keeps an undo
   * history.
   */
  public boolean isRecording() {
    return findUndoListener() != null;
  }

  /**
   * Commits the action and records it as an undo step of the window.
   */
  public void record(final SheetChartRef action) {
    action.commit();
    UndoableEditListener listener = findUndoListener();
    if (listener == null) {
      action.dispose();
      return;
    }
    listener.undoableEditHappened(new UndoableEditEvent(this, new AbstractUndoableEdit() {
      public void undo() {
        super.undo();
        action.undo();
      }

      public void redo() {
        super.redo();
        action.redo();
      }

      public String getPresentationName() {
        return action.getLabel();
      }

      public void die() {
        super.die();
        action.dispose();
      }
    }));
  }

  // The window that keeps the undo history of the view, if any.
  private UndoableEditListener findUndoListener() {
    Adapter adapter = getHost();
    Object panel = adapter == null ? null : adapter.getPanel();
    Component c = panel instanceof Component ? (Component) panel : null;
    while (c != null && !(c instanceof JFrame)) {
      c = c.getParent();
    }
    return c instanceof UndoEditListener ? (UndoableEditListener) c : null;
  }
  
  public boolean isEscapeEnabled() {
    // Escape is handled only when no editing is in progress and the source is editable.
    return !isEditing() && tracker.getPaintSource().isEditable();
  }

  /**
   * A chart has no text area of its own to edit in.
   */
  public UITextArea getTextArea() {
    return null;
  }

  public void setEditing(boolean editing) {
    this.editing = editing;
  }

  public boolean isEditing() {
    return editing;
  }

}
