/*
 * Composite undo step for a drawing group: a SheetSnapshot of the group plus, for each drawing, a
 * SwappedStateAction and a CellSnapshot. run and runLocked both hold the group's lock, swap the
 * group snapshot first, then swap each drawing's two actions. They differ only in which of the
 * pair runs first.
 */
package com.quavivan.drawing;

public class UndoableGroupState extends DrawingAction {
  SheetSnapshot sheetSnapshot;
  SwappedStateAction[] cellStates;
  CellSnapshot[] objectSnapshots;
  Object savedData;

  public UndoableGroupState(PaintContext context, DrawingGroup group, String name, boolean enabled) {
    super(context, group, null, (short)1, name);
    this.sheetSnapshot = new SheetSnapshot(null, super.layer, null);
    this.cellStates = new SwappedStateAction[super.layer.drawings.length];
    this.objectSnapshots = new CellSnapshot[super.layer.drawings.length];

    for(int i = 0; i < super.layer.drawings.length; ++i) {
      SheetDrawing drawing = super.layer.drawings[i];
      int index = drawing.getRootShape().children.getSize();

      // Every top-level shape is flagged modified before the per-drawing actions are built from
      // the drawing.
      while(index-- > 0) {
        ((DrawObject)drawing.getRootShape().children.get(index)).modified = true;
      }

      this.cellStates[i] = new SwappedStateAction(null, drawing, null, enabled);
      this.objectSnapshots[i] = new CellSnapshot(null, drawing, null);
    }

    if (super.sheet != null) {
      this.savedData = super.sheet.model.getState();
    }

  }

  public SheetDrawing getStateAt(int index) {
    // Returns each drawing's saved CellSnapshot copy; CellSnapshot holds a single state, hence
    // index 0.
    return this.objectSnapshots[index].getStateAt(0);
  }

  public int getStateCount() {
    return this.objectSnapshots.length;
  }

  public void runLocked() {
    super.layer.getLock();

    try {
      this.sheetSnapshot.doAction();

      // cellStates and objectSnapshots are both sized from the drawings count, so one loop bound
      // serves both.
      for(int i = 0; i < this.cellStates.length; ++i) {
        this.objectSnapshots[i].doAction();
        this.cellStates[i].doAction();
      }
    } finally {
      super.layer.releaseLock();
    }

  }

  public void run() {
    super.layer.getLock();

    try {
      this.sheetSnapshot.doAction();

      for(int i = 0; i < this.cellStates.length; ++i) {
        this.cellStates[i].doAction();
        this.objectSnapshots[i].doAction();
      }
    } finally {
      super.layer.releaseLock();
    }

  }
}
