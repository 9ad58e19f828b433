package com.quavivan.drawing;

/**
Action that keeps a full copy of the sheet state and swaps it with the
current state each time it is applied.
*/
public class SwappedStateAction extends DrawingAction {

   /**
   Saved copy of the state.
   */
   SheetDrawing savedState = new SheetDrawing(new DrawingGroup(state.layer.getGroup()));

   /**
   Saved view data of the sheet.
   */
   Object savedData;

   /**
   Create new action.
   */
   public SwappedStateAction(PaintContext sheet, String label, boolean recordUndo) {
      this(sheet, sheet.model.getRenderer(), label, recordUndo);
   }

   /**
   Create new action.
   */
   public SwappedStateAction(PaintContext sheet, SheetDrawing state,
                             String label, boolean recordUndo) {
      super(sheet, null, state, (short) 3, label, recordUndo);
      // A snapshot of the live state is taken at construction into a detached layer in the same
      // group.
      copyStates(savedState, this.state, false);
      if (sheet != null) {
         savedData = sheet.model.getState();
      }

   }

   /**
   Copies the source state and its layer into the target.
   */
   protected void copyStates(SheetDrawing target, SheetDrawing source, boolean reverse) {
      // Copying happens in two passes: the state with flags 0x8001 or 0x4001, then the layer with
      // 0x8003 or 0x4003. The reverse flag picks the 0x4000 rollback bit instead of the 0x8000
      // save bit.
      UndoCopyInfo undoInfo = new UndoCopyInfo(target, source);
      undoInfo.setUndoFlags(reverse
                            ? (short) 16385
                            : (short) -32767);
      undoInfo.setSaveUndo(recordUndo);
      target.copy(source, undoInfo);
      undoInfo.setObjects(target.layer, source.layer);
      undoInfo.setUndoFlags(reverse
                            ? (short) 16387
                            : (short) -32765);
      target.layer.copy(source.layer, undoInfo);
   }

    public SheetDrawing getStateAt(int index) {
        return savedState;
    }

    public int getStateCount() {
        return 1;
    }

   protected void doAction() {
      // The live state is copied out before the saved one overwrites it, so doAction can be
      // applied again to reverse itself.
      // The view is saved while its selected shapes are still the drawing's ones.
      Object cut = sheet == null ? null : sheet.model.getState();
      SheetDrawing current = new SheetDrawing(new DrawingGroup(state.layer.getGroup()));
      copyStates(current, state, false);
      copyStates(state, savedState, true);
      savedState = current;
      if (sheet != null) {
         sheet.model.setState(savedData);
         savedData = cut;
      }
   }
}
