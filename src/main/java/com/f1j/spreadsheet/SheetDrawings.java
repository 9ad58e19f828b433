/*
 * A SheetViewBase undo step that also keeps drawing actions per sheet, and whose copy flags are
 * each the base class's value plus one.
 */
package com.f1j.spreadsheet;

import com.quavivan.drawing.DrawingAction;

public class SheetDrawings
extends SheetViewBase {
    public SheetDrawings(View view, String name) {
        super(view, name);
        if (book.hasDrawings()) {
            int sheetCount = book.getSheetCount();
            // first half holds the sheet drawings, second half the matching view drawings
            this.drawings = new DrawingAction[2 * sheetCount];
            // Sheets are walked from last to first; slots stay null for sheets without drawings or
            // outside the copied selection, and the base class skips null slots.
            int index = sheetCount;
            while (index-- > 0) {
                SheetImpl sheet = book.sheets[index];
                if (!sheet.hasDrawing() || !viewState.containsSheet(sheet)) continue;
                this.drawings[index] = DrawingAction.forState(sheet.getDrawings(), name, true);
                this.drawings[index + sheetCount] = DrawingAction.forState(view.getViewDrawings(), name, true);
            }
        }
    }

    protected short getDefaultFlags(boolean restoring) {
        return restoring ? (short)16386 : (short)-32766;
    }
}
