/*
 * Adapts a sheet's drawing layer to the ShapeDrawingModel API. The constructor resolves the sheet,
 * its layer group and its draw controller from the context, then builds the inner DrawingModelImpl
 * that getDrawingModel hands out. Each DrawingModelImpl call takes the layer group's lock,
 * delegates to this controller, the renderer, the sheet's selection or its clipboard, and releases
 * the lock in a finally block. Cut, copy and paste act on the text area when one selected shape's
 * text is being edited, and otherwise move shapes through the clipboard, with cut and paste
 * wrapped in undo records.
 */
package com.quavivan.drawing;

import com.f1j.mvc.ClipboardFormats;
import com.f1j.mvc.ClipboardPicture;
import com.f1j.mvc.StateRegistry;
import com.quavivan.util.AccessDeniedException;
import com.quavivan.util.F1Exception;
import com.quavivan.util.InvalidArgumentException;
import com.quavivan.util.Obj;

import java.io.InputStream;

public class DrawingController extends Obj {
  public DrawingGroup sheet;
  public PaintContext book;
  public DrawController drawingState;
  public DrawingModel2 context;

  private DrawingModelImpl drawingModel;

  public DrawingController(DrawingModel2 context) {
    this.context = context;
    // update runs before any lookup and clearCache runs in finally, so the context's cache is
    // cleared even when a lookup or the model setup throws.
    this.context.update();

    try {
      this.book = this.context.getSheet();
      this.sheet = this.book.layer;
      this.drawingState = this.book.getController();
      // Built last, after book, sheet and drawingState are set; DrawingModelImpl reaches them
      // through the controller when its methods run.
      this.initDrawingModel();
    } finally {
      this.context.clearCache();
    }

  }

  public DrawObject createShape(short type, Edit edit) throws AccessDeniedException {
    // If the protection check throws, the renderer is never called and no shape is added.
    this.context.getFormatter().checkProtection();
    return this.context.getRenderer().addShape(type, edit);
  }

  public DrawObject createPicture(byte[] data, Edit edit) throws AccessDeniedException, InvalidArgumentException {
    return this.context.getRenderer().addPicture(data, edit);
  }

  public DrawObject createPictureFromStream(InputStream stream, Edit edit) throws AccessDeniedException, InvalidArgumentException {
    return this.context.getRenderer().addPicture(stream, edit);
  }

  public void cancelDrawingMode2() {
    // Drawing mode ends by clearing the draw controller's selection mode, the value isDrawingMode2
    // tests.
    this.drawingState.clearSelectionMode();
  }

  public void initDrawingModel() {
    this.drawingModel = new DrawingModelImpl();
  }

  /**
   * The drawing model of this controller; hosts extend it with their own objects.
   */
  public class DrawingModelImpl implements ShapeDrawingModel {
      /**
       * Outer controller, captured once when the model is created; every method reaches the sheet,
       * renderer and lock through it.
       */
      private final DrawingController owner;

      {
        this.owner = DrawingController.this;
      }

      /**
       * Goes through createShape, so the protection check applies; the auto shape's resource id is
       * the shape type, and the DrawObject the renderer returns is unwrapped to its Shape.
       */
      public Shape addShape(EAutoShape autoShape, ShapeAnchor anchor) throws AccessDeniedException {
        this.getLock();

        Shape shape;
        try {
          // The anchor is built by the renderer's factory.
          shape = this.owner.createShape(autoShape.getResourceId(), this.owner.context.getRenderer().factory.createAnchor(null, anchor)).getShape();
        } finally {
          this.releaseLock();
        }

        return shape;
      }

      /**
       * Converts the anchor the same way as addShape and hands the bytes to the renderer through
       * createPicture.
       */
      public Shape addPicture(byte[] data, ShapeAnchor anchor) throws AccessDeniedException, InvalidArgumentException {
        this.getLock();

        Shape shape;
        try {
          shape = this.owner.createPicture(data, this.owner.context.getRenderer().factory.createAnchor(null, anchor)).getShape();
        } finally {
          this.releaseLock();
        }

        return shape;
      }

      /**
       * Stream variant; the stream goes unchanged to the renderer through createPictureFromStream.
       */
      public Shape addPicture(InputStream stream, ShapeAnchor anchor) throws AccessDeniedException, InvalidArgumentException {
        this.getLock();

        Shape shape;
        try {
          shape = this.owner.createPictureFromStream(stream, this.owner.context.getRenderer().factory.createAnchor(null, anchor)).getShape();
        } finally {
          this.releaseLock();
        }

        return shape;
      }

      public void cancelDrawingMode() {
        this.getLock();

        try {
          this.owner.cancelDrawingMode2();
        } finally {
          this.releaseLock();
        }

      }

      public void clearSelection() {
        this.getLock();

        try {
          this.owner.book.getSelection().clear();
        } finally {
          this.releaseLock();
        }

      }

      /**
       * Puts the controller into drawing mode for this auto shape; setDrawingModeShape runs the
       * protection check first.
       */
      public void drawShape(EAutoShape autoShape) throws AccessDeniedException {
        this.getLock();

        try {
          this.owner.setDrawingModeShape(autoShape.getResourceId());
        } finally {
          this.releaseLock();
        }

      }

      public Shape findShape(int id) throws InvalidArgumentException {
        this.getLock();

        Shape shape;
        try {
          // The renderer resolves the id; any InvalidArgumentException it throws propagates after
          // the lock is released.
          shape = this.owner.context.getRenderer().findShape(id).getShape();
        } finally {
          this.releaseLock();
        }

        return shape;
      }

      public ShapeRange findShapes(int[] ids) throws InvalidArgumentException {
        this.getLock();

        ShapeRange range;
        try {
          range = this.owner.context.getRenderer().findShapes(ids).getShapeRange();
        } finally {
          this.releaseLock();
        }

        return range;
      }

      public ShapeRange getAllShapes() {
        this.getLock();

        ShapeRange range;
        try {
          range = this.owner.context.getRenderer().getAllShapes().getShapeRange();
        } finally {
          this.releaseLock();
        }

        return range;
      }

      /**
       * Locks the layer group. Calls nest (groupShapes calls setSelection, canEditCut calls
       * isAllowNewShapes and canEditCopy), so the lock is taken again while already held; every
       * getLock here is paired with a releaseLock in a finally block.
       */
      public void getLock() {
        this.owner.sheet.getLock();
      }

      /**
       * Looks up by position, unlike findShape, which takes a shape id.
       */
      public Shape getShape(int index) {
        this.getLock();

        Shape shape;
        try {
          shape = this.owner.context.getRenderer().getShape(index).getShape();
        } finally {
          this.releaseLock();
        }

        return shape;
      }

      public int getShapeCount() {
        this.getLock();

        int count;
        try {
          count = this.owner.context.getRenderer().getShapeCount();
        } finally {
          this.releaseLock();
        }

        return count;
      }

      public Shape groupShapes(ShapeRange range) throws AccessDeniedException, F1Exception {
        this.getLock();

        Shape shape;
        try {
          // Groups through the controller with the sheet as ShapeObserver, then adds the new group
          // shape to the selection.
          shape = this.owner.groupShapes2(ShapeRangeImpl.fromShapeRange(range)).getShape();
          this.setSelection(shape);
        } finally {
          this.releaseLock();
        }

        return shape;
      }

      public boolean isAllowNewShapes() {
        this.getLock();

        boolean allowed;
        try {
          allowed = this.owner.canAddShapes();
        } finally {
          this.releaseLock();
        }

        return allowed;
      }

      public boolean isDrawingMode() {
        this.getLock();

        boolean drawing;
        try {
          drawing = this.owner.isDrawingMode2();
        } finally {
          this.releaseLock();
        }

        return drawing;
      }

      public DrawingController getOwner() {
        return this.owner;
      }

      public EAutoShape getDrawingModeShape() throws F1Exception {
        this.getLock();

        EAutoShape autoShape;
        try {
          autoShape = PlacementValidator.toAutoShape(this.owner.getDrawingModeShape2());
        } finally {
          this.releaseLock();
        }

        return autoShape;
      }

      public DrawingModeType getDrawingModeType() throws F1Exception {
        this.getLock();

        DrawingModeType modeType;
        try {
          modeType = PlacementValidator.toModeType(this.owner.getDrawingModeType2());
        } finally {
          this.releaseLock();
        }

        return modeType;
      }

      public ShapeRange getSelectedShapes() {
        this.getLock();

        ShapeRange range;
        try {
          range = (new ShapeRangeImpl(this.owner.book.getSelection())).getShapeRange();
        } finally {
          this.releaseLock();
        }

        return range;
      }

      public boolean isSelectionMode() {
        this.getLock();

        boolean selecting;
        try {
          selecting = this.owner.isSelectionMode2();
        } finally {
          this.releaseLock();
        }

        return selecting;
      }

      public Shape regroupShapes(ShapeRange range) throws AccessDeniedException, UnsupportedFeatureException, F1Exception {
        this.getLock();

        Shape shape;
        try {
          // An empty range, or one that cannot regroup, is refused before any change; the finally
          // block still releases the lock.
          if (!range.canRegroup() || range.getShapeCount() == 0) {
            throw new UnsupportedFeatureException(UnsupportedFeatureException.eNotSupportedByObject);
          }

          shape = this.owner.regroupShapes2(ShapeRangeImpl.fromShapeRange(range)).getShape();
          this.setSelection(shape);
        } finally {
          this.releaseLock();
        }

        return shape;
      }

      public void releaseLock() {
        this.owner.sheet.releaseLock();
      }

      public void setSelection(Shape shape) throws AccessDeniedException {
        this.getLock();

        try {
          // The shape is added using whatever mode the selection currently has.
          this.owner.book.getSelection().add(DrawObject.fromShape(shape), this.owner.book.getSelection().getMode());
        } finally {
          this.releaseLock();
        }

      }

      public void setSelection(ShapeRange range) throws AccessDeniedException, F1Exception {
        this.getLock();

        try {
          // adds the shapes from last to first
          for(int index = range.getShapeCount(); index-- > 0; this.owner.book.getSelection().add(DrawObject.fromShape(range.getShape(index)), this.owner.book.getSelection().getMode())) {
            ;
          }
        } finally {
          this.releaseLock();
        }

      }

      public void setSelectionMode(boolean selecting) {
        this.getLock();

        try {
          // Selection mode is the draw controller's dragging flag, which isSelectionMode reads
          // back.
          this.owner.setSelectionMode2(selecting);
        } finally {
          this.releaseLock();
        }

      }

      public void ungroupShapes(ShapeRange range) throws AccessDeniedException, UnsupportedFeatureException, F1Exception {
        this.getLock();

        try {
          // Only canUngroup is checked; unlike regroupShapes, an empty range is not refused here.
          if (!range.canUngroup()) {
            throw new UnsupportedFeatureException(UnsupportedFeatureException.eNotSupportedByObject);
          }

          this.owner.ungroupShapes2(ShapeRangeImpl.fromShapeRange(range));
        } finally {
          this.releaseLock();
        }

      }

      /**
       * True only when the shape has text and the drawing tool can handle its text body; the early
       * return inside try still releases the lock.
       */
      public boolean canSelectShape(Shape shape) {
        this.getLock();

        boolean selectable;
        try {
          DrawObject properties = DrawObject.fromShape(shape);
          if (properties.hasText2() && this.owner.book.getDrawingTool().canHandle(properties.textBody)) {
            selectable = true;
            return selectable;
          }

          selectable = false;
        } finally {
          this.releaseLock();
        }

        return selectable;
      }

      public void deleteShape(Shape shape) throws AccessDeniedException, F1Exception {
        this.getLock();

        try {
          // For a shape with observers only their beginEdit is called; without observers nothing
          // else is called.
          DrawObject properties = DrawObject.fromShape(shape);
          // the shape's text edit ends: the drawing tool takes the typed text
          if (properties.observers != null) {
            properties.observers.beginEdit();
          }
        } finally {
          this.releaseLock();
        }

      }

      public void insertShape(Shape shape) throws AccessDeniedException {
        this.getLock();

        try {
          DrawObject properties = DrawObject.fromShape(shape);
          // If the factory's change check throws, endEdit is never reached.
          properties.container.factory.checkChangesAllowed(properties);
          if (properties.observers != null) {
            properties.observers.endEdit();
          }
        } finally {
          this.releaseLock();
        }

      }

      public boolean canEditCut() {
        this.getLock();

        boolean result;
        try {
          // Cut needs both: new shapes allowed (the protection check passes) and a copyable
          // selection.
          result = this.isAllowNewShapes() && this.canEditCopy();
        } finally {
          this.releaseLock();
        }

        return result;
      }

      public boolean canEditCopy() {
        this.getLock();

        try {
          DrawingSelection selection = this.owner.book.getSelection();
          int count = selection.getCount();
          // Example: a selection of two plain shapes gives true; adding one group shape to it
          // gives false.
          if (count <= 0) {
            return false;
          } else {
            // groups cannot be copied
            for(int i = 0; i < count; ++i) {
              if (selection.get(i).isGroupShape()) {
                return false;
              }
            }

            return true;
          }
        } finally {
          this.releaseLock();
        }
      }

      public boolean canEditPaste() {
        this.getLock();

        boolean result;
        try {
          // Checked in order: protection first; then, when one shape's text is being edited, only
          // plain text on the clipboard counts; otherwise, with shapes selected or the model
          // ready, a shape clipboard entry or a picture does. Example: nothing selected and the
          // model not ready gives false even with a picture on the clipboard.
          if (!this.isAllowNewShapes()) {
            result = false;
            return result;
          }

          if (this.isSingleEditableSelection()) {
            result = this.owner.book.getClipboard().isRegistered(ClipboardFormats.TEXT);
            return result;
          }

          if (this.owner.book.getSelection().getCount() > 0 || this.owner.book.model.isReady()) {
            StateRegistry clipboard = this.owner.book.getClipboard();
            result = clipboard.isRegistered(ShapeClipboardData.FORMAT) || clipboard.isRegistered(ClipboardFormats.PICTURE);
            return result;
          }

          result = false;
        } finally {
          this.releaseLock();
        }

        return result;
      }

      public void editCut() throws AccessDeniedException, F1Exception {
        this.getLock();

        try {
          // When one shape's text is being edited, the Swing text component behind the drawing
          // tool cuts the text, and no undo record is made.
          if (this.isSingleEditableSelection()) {
            ((javax.swing.text.JTextComponent) this.owner.book.getDrawingTool().getTextArea().getPeer()).cut();
          } else {
            this.owner.book.model.getFormatter().checkProtection();
            // The undo record is created before the cut changes the shapes and recorded only after
            // the clipboard holds the data; it is null when undo is disabled.
            DrawingAction undoAction = DrawingController.createUndoRecordFor(this.owner, 1073741826);
            ShapeClipboardData data = new ShapeClipboardData(this.owner.book);
            data.cut(this.owner.book);
            this.owner.book.getClipboard().register(data);
            DrawingController.recordUndoFor(this.owner, undoAction);
          }
        } finally {
          this.releaseLock();
        }

      }

      public void editCopy() throws F1Exception {
        this.getLock();

        try {
          // Copy leaves the sheet unchanged, so there is no protection check or undo record on
          // either path.
          if (this.isSingleEditableSelection()) {
            ((javax.swing.text.JTextComponent) this.owner.book.getDrawingTool().getTextArea().getPeer()).copy();
          } else {
            ShapeClipboardData data = new ShapeClipboardData(this.owner.book);
            data.copy(this.owner.book);
            this.owner.book.getClipboard().register(data);
          }
        } finally {
          this.releaseLock();
        }

      }

      public void editPaste() throws AccessDeniedException, InvalidArgumentException, com.quavivan.util.InvalidStateException {
        this.getLock();

        try {
          if (this.isSingleEditableSelection()) {
            ((javax.swing.text.JTextComponent) this.owner.book.getDrawingTool().getTextArea().getPeer()).paste();
          } else {
            this.owner.book.model.getFormatter().checkProtection();
            DrawingAction undoAction = DrawingController.createUndoRecordFor(this.owner, 1073741827);
            StateRegistry clipboard = this.owner.book.getClipboard();
            // The shape format is preferred; otherwise the clipboard entry is taken as a picture,
            // the other format canEditPaste accepts.
            if (clipboard.isRegistered(ShapeClipboardData.FORMAT)) {
              ((ShapeClipboardData)clipboard.lookup(ShapeClipboardData.FORMAT)).paste(this.owner.book);
            } else {
              ClipboardPicture picture = (ClipboardPicture)clipboard.lookup(ClipboardFormats.PICTURE);
              ShapeClipboardData.pastePicture(this.owner.book, picture.getData());
            }

            DrawingController.recordUndoFor(this.owner, undoAction);
          }
        } finally {
          this.releaseLock();
        }

      }

      // true when exactly one shape is selected and its text is being edited
      private boolean isSingleEditableSelection() {
        DrawingSelection selection = this.owner.book.getSelection();
        return selection.getCount() == 1 && this.owner.book.getDrawingTool().canHandle(selection.get(0).textBody);
      }
  }

  public void setDrawingModeShape(short type) throws AccessDeniedException {
    this.context.getFormatter().checkProtection();
    // The shape type becomes the draw controller's selected index, which getDrawingModeShape2
    // reads back.
    this.drawingState.selectIndex(type);
  }

  public DrawingModel getDrawingModel() {
    return this.drawingModel;
  }

  public DrawObject groupShapes2(ShapeRangeImpl range) throws AccessDeniedException, F1Exception {
    return range.group((ShapeObserver)this.book);
  }

  public boolean canAddShapes() {
    // Any Throwable from the protection check, not just AccessDeniedException, yields false.
    try {
      this.context.getFormatter().checkProtection();
      return true;
    } catch (Throwable e) {
      return false;
    }
  }

  public boolean isDrawingMode2() {
    // A negative selection mode means no drawing mode; getDrawingModeType2 returns the same raw
    // value.
    return this.drawingState.getSelectionMode() >= 0;
  }

  public short getDrawingModeShape2() {
    return this.drawingState.getSelectedIndex();
  }

  public short getDrawingModeType2() {
    return this.drawingState.getSelectionMode();
  }

  public boolean isSelectionMode2() {
    return this.drawingState.isDragging();
  }

  public void setSelectionMode2(boolean selecting) {
    this.drawingState.setDragging(selecting);
  }

  public PaintContext getBook() {
    return this.book;
  }

  public Object resolveObject(Object object) {
    // The draw controller resolves to this controller; any other object is resolved by the sheet.
    return object == this.drawingState ? this : this.book.resolve(object);
  }

  public DrawObject regroupShapes2(ShapeRangeImpl range) throws AccessDeniedException, F1Exception {
    return range.regroup((ShapeObserver)this.book);
  }

  public void ungroupShapes2(ShapeRangeImpl range) throws AccessDeniedException, F1Exception {
    range.ungroup((ShapeObserver)this.book);
  }

  private DrawingAction createUndoRecord(int actionId) {
    // With undo disabled no record is made and null is returned; recordUndo passes whatever it
    // gets to the draw controller.
    return this.drawingState.isUndoEnabled() ? DrawingAction.forResource(this.book, actionId, false) : null;
  }

  private void recordUndo(DrawingAction action) {
    this.drawingState.addUndoAction(action);
  }

  /**
   * Static forwarders through which DrawingModelImpl reaches the private undo helpers.
   */
  static DrawingAction createUndoRecordFor(DrawingController controller, int actionId) {
    return controller.createUndoRecord(actionId);
  }

  static void recordUndoFor(DrawingController controller, DrawingAction action) {
    controller.recordUndo(action);
  }
}
