/*
 * Undo step that saves a copy of a whole drawing group along with the model state. Each doAction
 * swaps the live group and model state with the saved ones, so repeated calls alternate between
 * the two.
 */
package com.quavivan.drawing;

public class SheetSnapshot extends DrawingAction {
  DrawingGroup cellCopy;
  Object savedData;

  public SheetSnapshot(PaintContext context, DrawingGroup group, String name) {
    super(context, group, null, (short)2, name);
    this.cellCopy = new DrawingGroup(this.layer.getGroup());
    this.copyCells(this.cellCopy, this.layer, false);
    if (this.sheet != null) {
      this.savedData = this.sheet.model.getState();
    }

  }

  /**
   * A single copy pass whose undo flags are chosen by restoring; unlike CellSnapshot, there is no
   * separate layer pass.
   */
  protected void copyCells(DrawingGroup target, DrawingGroup source, boolean restoring) {
    UndoCopyInfo copyContext = new UndoCopyInfo(target, source);
    copyContext.setUndoFlags(restoring ? (short)16385 : (short)-32767);
    target.copy(source, copyContext);
  }

  public SheetDrawing getStateAt(int index) {
    // One state per drawing in the saved group; an index outside drawings throws
    // ArrayIndexOutOfBoundsException.
    return this.cellCopy.drawings[index];
  }

  public int getStateCount() {
    return this.cellCopy.drawings.length;
  }

  // swaps the live group with the saved copy
  protected void doAction() {
    DrawingGroup current = new DrawingGroup(this.layer.getGroup());
    this.copyCells(current, this.layer, false);
    this.copyCells(this.layer, this.cellCopy, true);
    this.cellCopy = current;
    if (this.sheet != null) {
      Object state = this.sheet.model.getState();
      this.sheet.model.setState(this.savedData);
      this.savedData = state;
    }

  }
}
