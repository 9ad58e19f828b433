package com.quavivan.drawing;

import com.quavivan.paint.Rect;
import com.quavivan.util.AccessDeniedException;

  /**
Drag handler for drawing inserts.
  */
class InsertHandler extends DragAction {

  /**
  Create new insert.
  */
  InsertHandler(DrawController controller) {
    super(controller);
  }

  /**
  Returns true if in insert mode and valid.
  @return true if valid
  */
  public boolean isValid() {
    return getStateMode() == 1 && super.isValid();
  }

  /**
  Inserts the shape and starts text editing if it holds text.
  @param sheet context for action
  @param delta the controller
  */
  protected void applyToSheet(PaintContext sheet, DrawController delta)
  throws AccessDeniedException {
    DrawObject shape;
    short selection = getStateFlags();
    // The shape is inserted using the drag origin and current point taken from the handler.
    shape = sheet.insertShape(index, origin, current, selection, matchesKind(selection));
    if (selection == AutoShapeTypes.eShapeTextBox.getResourceId())
      shape.ensureText();
    if (shape.hasText2()) {
      sheet.getSelection().select(shape, (short) 5);
      sheet.getDrawingTool().setBoundsFor(shape.textBody, new Rect());
    }
  }

  protected int getFlagValue() {
    // This value is 0x40000000.
    return 1073741824;
  }

  protected boolean matchesKind(short format) {
    return format == 2;
  }
}
