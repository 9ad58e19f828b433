/*
 * Undo step holding one saved copy of a sheet drawing plus the model state. The constructor flags
 * the selected shapes as modified, copies the live drawing into cellCopy and saves the model
 * state. Each doAction swaps both with the live ones, so repeated calls alternate between the two.
 */
package com.quavivan.drawing;

public class CellSnapshot extends DrawingAction {
  SheetDrawing cellCopy;
  Object savedData;

  public CellSnapshot(PaintContext context, String name) {
    this(context, context.model.getRenderer(), name);
  }

  public CellSnapshot(PaintContext context, SheetDrawing drawing, String name) {
    super(context, null, drawing, (short)3, name);
    int index;
    if (this.sheet != null) {
      // Every top-level shape's flag is cleared first, so only the current selection ends up
      // flagged.
      index = this.state.getRootShape().children.getSize();

      while(index-- > 0) {
        ((DrawObject)this.state.getRootShape().children.get(index)).modified = false;
      }

      // only the selected shapes are marked as modified
      DrawingSelection selection = this.sheet.getSelection();
      int i = 0;

      for(index = selection.size; i < index; ++i) {
        selection.items[i].modified = true;
      }
    }

    // The copy gets its own DrawingGroup built from the layer's group before copyCell fills it.
    this.cellCopy = drawing.factory.createDrawing(new DrawingGroup(this.state.layer.getGroup()));
    this.copyCell(this.cellCopy, this.state, false);
    if (this.sheet != null) {
      this.savedData = this.sheet.model.getState();
    }

  }

  /**
   * Copies in two passes, the drawing and then its layer, each with its own undo flags; restoring
   * picks which flag pair is used.
   */
  protected void copyCell(SheetDrawing target, SheetDrawing source, boolean restoring) {
    UndoCopyInfo copyContext = new UndoCopyInfo(target, source);
    copyContext.setUndoFlags(restoring ? (short)16386 : (short)-32766);
    target.copy(source, copyContext);
    copyContext.setObjects(target.layer, source.layer);
    copyContext.setUndoFlags(restoring ? (short)16387 : (short)-32765);
    target.layer.copy(source.layer, copyContext);
  }

  public SheetDrawing getStateAt(int index) {
    return this.cellCopy;
  }

  public int getStateCount() {
    return 1;
  }

  protected void doAction() {
    int index = this.state.getRootShape().children.getSize();

    // a shape counts as modified when the saved copy has it
    while(index-- > 0) {
      if (this.cellCopy.getRootShape().children.get(index) == null) {
        ((DrawObject)this.state.getRootShape().children.get(index)).modified = false;
      } else {
        ((DrawObject)this.state.getRootShape().children.get(index)).modified = true;
      }
    }

    // The live drawing is copied out before the saved copy overwrites it; that copy becomes the
    // new cellCopy, so the next doAction reverses this one.
    SheetDrawing current = this.state.factory.createDrawing(new DrawingGroup(this.state.layer.getGroup()));
    this.copyCell(current, this.state, false);
    this.copyCell(this.state, this.cellCopy, true);
    this.cellCopy = current;
    if (this.sheet != null) {
      Object state = this.sheet.model.getState();
      this.sheet.model.setState(this.savedData);
      this.savedData = state;
    }

  }
}
