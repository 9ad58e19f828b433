package com.f1j.ss.report;

import com.f1j.mvc.MouseTracker;
import com.f1j.spreadsheet.SheetController;
import com.f1j.ui.ChartEvent;

/**
 * Tracks hover over band areas and marks the area under the mouse as pressed. On a press and on
 * mouse up, it makes that area the model's active cell.
 */
public class ReportHighlighter extends MouseTracker {
    private ReportModel model;
    private ReportController controller;
    private ReportBorderHost highlightedCell;
    private boolean active;

    ReportHighlighter(ReportModel model, ReportController controller) {
        super(controller, (short) 0, false, ReportCanvas.EMPTY_LISTENER);
        this.model = model;
        this.controller = controller;
        this.active = true;
    }

    /**
     * A press on a tab makes it the model's active cell and tells the book's UI listeners (the
     * band menu on the popup trigger, the group dialog on a double click).
     */
    public boolean begin() {
        this.model.setActiveCell(this.findCell());
        ((SheetController) this.controller.getParent()).getEventSource().fireUIEvent(this.createEvent(this.getTarget()));
        return true;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean mouseUp() {
        this.refreshHighlight();
        ReportBorderHost cell = this.findCell();
        this.model.setActiveCell(cell);
        return super.mouseUp();
    }

    /**
     * Leaving all band areas clears the highlight, so no area stays pressed.
     */
    public boolean hitTest() {
        boolean overCell = this.findCell() != null;
        if (!overCell) {
            this.clearHighlight();
        }

        return overCell;
    }

    private ReportBorderHost findCell() {
        return this.model.getView().getPainter().findCell(this.getX(), this.getY());
    }

    /**
     * The pressed state only changes when the hovered area changes, so each move doesn't redo the
     * work.
     */
    private void refreshHighlight() {
        if (this.active) {
            ReportBorderHost cell = this.findCell();
            if (cell != this.highlightedCell) {
                this.clearHighlight();
                this.highlightedCell = cell;
                this.applyHighlight();
            }
        }

    }

    private void clearHighlight() {
        if (this.active && this.highlightedCell != null) {
            this.highlightedCell.setPressed(false);
            this.highlightedCell = null;
        }

    }

    private void applyHighlight() {
        if (this.active && this.highlightedCell != null) {
            this.highlightedCell.setPressed(true);
        }

    }

    public boolean mouseMove() {
        this.refreshHighlight();
        return true;
    }

    /**
     * It returns false to capturesMouse and true to tracksHover, so moves reach this tracker
     * without a button press.
     */
    public boolean capturesMouse() {
        return false;
    }

    public boolean tracksHover() {
        return true;
    }

    protected ChartEvent createEvent(Object source) {
        return new ReportCanvas(this, source);
    }
}
