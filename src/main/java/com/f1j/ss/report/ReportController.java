/*
 * Shape controller for a report model; it creates the band highlighter and registers itself as the
 * model's editor.
 */
package com.f1j.ss.report;

import com.f1j.mvc.MouseTracker;
import com.f1j.mvc.ShapeController;
import com.f1j.spreadsheet.SheetController;

public class ReportController extends ShapeController {
    private ReportModel model;
    private ReportHighlighter highlighter;

    public ReportController(SheetController sheetController, ReportModel model) {
        super(sheetController, model);
        this.model = model;
        this.highlighter = new ReportHighlighter(this.model, this);
        model.setEditor(this);
    }

    public ReportHighlighter getHighlighter() {
        return this.highlighter;
    }

    protected boolean findTracker(MouseTracker[] trackers) {
        boolean found = super.findTracker(trackers);
        // When the base lookup finds no tracker and the mouse is over a band tab, the highlighter
        // becomes the first tracker.
        if (!found && this.highlighter.hitTest()) {
            found = true;
            trackers[0] = this.highlighter;
        }

        return found;
    }
}
