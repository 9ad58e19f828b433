package com.quavivan.drawing;

import com.quavivan.paint.Offset;
import com.quavivan.paint.Rect;
import com.quavivan.util.AccessDeniedException;
import com.quavivan.util.ObjConst;

/**
Recognizes, draws, and performs drag actions.
*/
abstract class DragAction extends HandlerBase implements Drawable {

  /**
  Bounds of all visible panes.
  */
  private Rect startBounds = new Rect();

  /**
  Temp rectangle for pane bounds.
  */
  private Rect tempBounds = new Rect();

  /**
  Create drag action.
  @param controller the action context
  */
  DragAction(DrawController controller) {
    super(controller, (short) 23, true);
  }

  /**
  Called when the action is ready for use.
  @return true to continue
  */
  public boolean start() {
    super.start();
    getSheet().setActivePane(index);
    return true;
  }

  /**
  Returns true when action can be applied to current state.
  @return true if ok
  */
  public boolean isValid() {
    if (super.isValid()) {
      PaintContext sheet = getSheet();
      // Find the pane under the point
      int x = getX();
      int y = getY();
      // A negative pane key means no pane lies under the point.
      int cellKey = sheet.findPane(x, y);
      if (cellKey < 0) {
        return false;
      }
      DrawObject2 cellObject = sheet.getDrawObject(cellKey, 3);
      return cellObject.hitTest(x, y);
    }
    return false;
  }

  /**
  Dispatches to the sheet.
  */
  protected void paintSheet(Canvas canvas, Offset origin, Offset current) {
    DrawObject2 sheetObject = getSheet().getDrawObject(index, 0);
    DrawController controller = getState();
    short selection = controller.getSelectionMode();
    short selectionMode = controller.getSelectedIndex();
    sheetObject.paintRegion(canvas, origin, current, selection, selectionMode,
                      false, matchesKind(selectionMode));
  }

  /**
  Performs the action on the sheet.
  @param sheet the sheet
  */
  protected abstract void applyToSheet(PaintContext sheet,
                                       DrawController controller)
  throws AccessDeniedException;

  /**
  Get resource id of the undo label.
  */
  protected abstract int getFlagValue();

  /**
  Returns true if type of object handled is selected.
  @param format to test
  */
  protected abstract boolean matchesKind(short format);

  /**
  Run the drag action, recording an undo action if one is pending.
  */
  public void runAction() {
    DrawController controller = getState();
    try {
      PaintContext sheet = getSheet();
      DrawingAction dragAction = null;
      // The undo action is created before applyToSheet so that it captures the state before the
      // insert.
      if (controller.isUndoEnabled()) {
        dragAction = DrawingAction.forResource(sheet, getFlagValue(), false);
      }
      applyToSheet(sheet, controller);
      if (dragAction != null) {
        controller.addUndoAction(dragAction);
      }
    } catch (AccessDeniedException dres) {
      return;
    } finally {
      controller.clearSelectionMode();
    }
  }

  /**
  Clamps the current point to the bounds of the visible panes.
  When adjusting for drag, the point is kept at least 8 away from the origin.
  @return always false
  */
  protected boolean updateTargets() {
    int x;
    int y;
    PaintContext sheet = getSheet();
    // The clamp area is the union of the active pane and every other visible pane among the four.
    sheet.getDrawObject(index, 3).getModel().setShapeBounds(startBounds);
    for (int i = 0; i < 4; i++) {
      if (i != index) {
        if (sheet.isPaneVisible(i)) {
          sheet.getDrawObject(i, 3).getModel().setShapeBounds(tempBounds);
          startBounds.union(tempBounds);
        }
      }
    }
    if (adjustForDrag) {
      // This keeps a minimum drag of 8 in the drag direction. For example, origin 100 with a
      // rightward drag and current 103 gives 108.
      if (delta.horizontal > 0) {
        current.horizontal = ObjConst.max(current.horizontal, origin.horizontal +
                                    8);
      } else {
        current.horizontal = ObjConst.min(current.horizontal, origin.horizontal -
                                    8);
      }
      if (delta.vertical > 0) {
        current.vertical = ObjConst.max(current.vertical, origin.vertical +
                                  8);
      } else {
        current.vertical = ObjConst.min(current.vertical, origin.vertical -
                                  8);
      }
    }
    // Clamping runs after the minimum-size adjustment, so the pane bounds win if the two conflict.
    x = ObjConst.max(current.horizontal, startBounds.left);
    current.horizontal = ObjConst.min(x, startBounds.right);
    y = ObjConst.max(current.vertical, startBounds.top);
    current.vertical = ObjConst.min(y, startBounds.bottom);
    return false;
  }

  /**
  Returns the controller of this action.
  */
  final DrawController getState() {
    return getController();
  }

  final short getStateMode() {
    return getState().getSelectionMode();
  }

  final short getStateFlags() {
    return getState().getSelectedIndex();
  }

  final PaintContext getSheet() {
    return getContext();
  }
}
