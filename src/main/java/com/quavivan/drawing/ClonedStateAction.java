package com.quavivan.drawing;

import com.quavivan.util.Element2;

/**
Action that keeps cloned attributes of every object of the state and swaps
them with the current attributes each time it is applied.
*/
public class ClonedStateAction extends DrawingAction {

   /**
   Saved attributes, one per object of the state.
   */
   Edit[] savedStates = new Edit[state.getObjectCount()];

   /**
   Saved view data of the sheet.
   */
   Object savedData;

   /**
   Create new action.
   */
   public ClonedStateAction(PaintContext sheet, String label, boolean recordUndo) {
      this(sheet, sheet.model.getRenderer(), label, recordUndo);
   }

   /**
   Create new action.
   */
   public ClonedStateAction(PaintContext sheet, SheetDrawing state,
                            String label, boolean recordUndo) {
      super(sheet, null, state, (short) 3, label, recordUndo);
      for (int i = 0; i < savedStates.length; i++) {
         savedStates[i] = (Edit)
                                  this.state.getObjectStore().get(i).peekAttributes()
                                  .clone(layer.getCopyInfo());
      }
      if (sheet != null) {
         savedData = sheet.model.getState();
      }
   }

    public int getStateCount() {
        return 0;
    }

   protected void doAction() {
      int i;
      // Current attributes are cloned before being overwritten, so the next call restores them;
      // each call swaps the two sets.
      Edit[] saved = new Edit[savedStates.length];
      for (i = 0; i < saved.length; i++) {
         saved[i] = (Edit)
                            state.getObjectStore().get(i)
                            .peekAttributes().clone(layer.getCopyInfo());
      }

      for (i = 0; i < savedStates.length; i++) {
         DrawObject cellObject =
            state.getObjectStore().get(i);
         // Attributes are fetched and the change fired with !recordUndo. fireChange runs in
         // finally so listeners are notified even if the copy fails.
         Element2 attributes = cellObject.fetchAttributes(!recordUndo);
         try {
            attributes.copy(savedStates[i], layer.getCopyInfo());
         } finally {
            cellObject.fireChange(!recordUndo);
         }
      }
      savedStates = saved;
      if (sheet != null) {
         // The view state is swapped in the same way, so repeated runs alternate between the two.
         Object cut = sheet.model.getState();
         sheet.model.setState(savedData);
         savedData = cut;
      }
   }
}
