package com.quavivan.drawing;

import com.f1j.mvc.SheetChartRef;
import com.quavivan.util.Obj;

/**
Bulk content or formatting change to a drawing layer.
Subtypes override <code>doAction</code> to swap the current state with the
saved one, so that applying the action again reverses it.
*/
public abstract class DrawingAction extends Obj implements SheetChartRef {

    public short type;

    /**
     * Updater registered for this action, null without a state.
     */
    public Updater updater;

    /**
     * Drawing layer where this action applies.
     */
    public DrawingGroup layer;

    /**
     * Drawing context where this action applies.
     */
    public PaintContext sheet;

    /**
     * Current state.
     */
    public SheetDrawing state;

    /**
     * This Action's label.
     */
    public String label;

    /**
     * True if we should record undo info.
     */
    protected boolean recordUndo;

    /**
     * Create a new Action.
     * @param sheet context (may be null)
     * @param layer the layer (null to use the layer of <code>state</code>)
     * @param state the original state for this Action
     * @param type the type of this Action
     * @param label action label
     */
    protected DrawingAction(PaintContext sheet, DrawingGroup layer,
                            SheetDrawing state, short type, String label) {
        this(sheet, layer, state, type, label, false);
    }

    /**
     * Create a new Action.
     * @param sheet context (may be null)
     * @param layer the layer (null to use the layer of <code>state</code>)
     * @param state the original state for this Action
     * @param type the type of this Action
     * @param label action label
     * @param recordUndo record undo
     */
    protected DrawingAction(PaintContext sheet, DrawingGroup layer,
            SheetDrawing state, short type, String label, boolean recordUndo) {
        this.sheet = sheet;
        // When layer is null, the state must not be null, or this line throws.
        this.layer = layer == null ? state.layer : layer;
        this.state = state;
        this.label = label;
        this.type = type;
        // An updater is created only when there is a state; commitUpdater is a no-op otherwise.
        updater = state == null ? null : state.registry.createUpdater(this);
        this.recordUndo = recordUndo;
    }

    /**
     * Returns the saved state at the given index, null by default.
     */
    public SheetDrawing getStateAt(int i) {
        return null;
    }

    /**
     * Get number of saved states.
     */
    public int getStateCount() {
        return 0;
    }

    /**
     * Create a new edit action on given layer.
     * @param layer the layer to update
     * @param label action label
     * @param recordUndo record undo
     */
    public static DrawingAction forObject(DrawingGroup layer, String label,
                                          boolean recordUndo) {
        return new UndoableGroupState(null, layer, label, recordUndo);
    }

    /**
     * Create a new edit action with a label from the resources.
     * @param sheet source context
     * @param messageId resource id of the label
     * @param recordUndo record undo
     */
    public static DrawingAction forResource(PaintContext sheet,
                                                int messageId,
                                                boolean recordUndo) {
        // The label is looked up from the sheet group's resources before the action is built.
        return forText(sheet, Resources.getResources(sheet.getGroup())
                .getString(messageId), recordUndo);
    }

    /**
     * Create a new edit action that copies the whole sheet state.
     * @param sheet source context
     * @param label action label
     * @param recordUndo record undo
     */
    public static DrawingAction forText(PaintContext sheet, String label,
                                        boolean recordUndo) {
        return new SwappedStateAction(sheet, label, recordUndo);
    }

    /**
     * Alias.
     */
    public static DrawingAction forTextBuffered(PaintContext sheet, String label,
            boolean recordUndo) {
        return forText(sheet, label, recordUndo);
    }

    /**
     * Alias.
     */
    public static DrawingAction forResourceBuffered(PaintContext sheet,
            int messageId, boolean recordUndo) {
        // Despite the name, this builds a ClonedStateAction through forTextCached rather than
        // going through forText.
        return forTextCached(sheet, Resources.getResources(sheet.getGroup())
                             .getString(messageId), recordUndo);
    }
    /**
     * Create a new edit action that clones the attributes of the state's objects.
     * @param sheet source context
     * @param label action label
     */
    public static DrawingAction forTextCached(PaintContext sheet, String label,
            boolean recordUndo) {
        return new ClonedStateAction(sheet, label, recordUndo);
    }

    /**
     * Forms new edit action for given state.
     * @param state state
     * @param label action label
     */
    public static DrawingAction forState(SheetDrawing state,
                                                 String label,
                                                 boolean recordUndo) {
        return new ClonedStateAction(null, state, label, recordUndo);
    }

    /**
     * Create a new simple action with a label from the resources.
     * @param sheet context for action
     * @param messageId resource id of the label
     */
    public static DrawingAction forResourceSimple(PaintContext sheet,
                                                      int messageId) {
        return forSimpleText(sheet, Resources.getResources(sheet.getGroup())
                             .getString(messageId));
    }

    /**
     * Create a new simple action.
     * @param sheet context for action
     * @param label action label
     * @see #getLabel
     */
    public static DrawingAction forSimpleText(PaintContext sheet,
            String label) {
        return new CellSnapshot(sheet, label);
    }

    /**
     * Flushes the updater, if any.
     */
    public void commitUpdater() {
        if (updater != null) {
            updater.flush();
        }
    }

    public String getLabel() {
        return label;
    }

    /**
     * Lock the layer and perform the action.
     */
    public void runLocked() {
        // The lock is released in finally even when doAction throws. runLocked and run behave the
        // same way.
        layer.getLock();
        try {
            doAction();
        } finally {
            layer.releaseLock();
        }
    }

    /**
     * Lock the layer and perform the action.
     */
    public void run() {
        layer.getLock();
        try {
            doAction();
        } finally {
            layer.releaseLock();
        }
    }

    /**
     * Performs the action, subtypes should override.
     */
    protected void doAction() {
    }

    public void attach(SheetChartRef doc) {
        setListener(doc);
    }

    /**
     * The edit told when this action changes the drawing.
     */
    private SheetChartRef listener;

    public void setListener(SheetChartRef listener) {
        this.listener = listener;
    }

    /**
     * Marks the shapes changed while the action was recorded.
     */
    public void commit() {
        commitUpdater();
    }

    /**
     * Swaps the saved state back in; applying it again redoes the change.
     */
    public void undo() {
        runLocked();
        refresh();
    }

    public void redo() {
        run();
        refresh();
    }

    /**
     * Drops the saved state of the action.
     */
    public void dispose() {
        updater = null;
        state = null;
    }

    /**
     * Redraws the drawing the action changed and tells the listener.
     */
    public void refresh() {
        if (sheet != null) {
            sheet.refresh();
        }
        if (listener != null) {
            listener.refresh();
        }
    }

    /**
     * Tells the listener that the action changed the drawing.
     */
    public void update() {
        if (listener != null) {
            listener.update();
        }
    }
}
