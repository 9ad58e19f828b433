/*
 * Routes mouse, key and character input for the drawing layer of a sheet view and tracks which
 * shape or index is selected. For each mouse gesture one handler is chosen: chooseHandler asks the
 * base controller first, then the handlers built in the constructor, then native child views under
 * the mouse, and the move handler last, while chooseDropTarget does the same with fewer
 * candidates. Key presses go to the base controller first, then to the sheet's drawing tool, and
 * only then act on the current selection. Edits passed to addUndoAction become Swing undoable
 * edits of the enclosing JFrame when that frame implements the undo listener interface.
 */
package com.quavivan.drawing;

import com.f1j.mvc.Adapter;
import com.f1j.mvc.InputHandler;
import com.f1j.mvc.ShapeHandle;
import com.f1j.mvc.SheetChartRef;
import com.f1j.mvc.ViewController;
import com.f1j.ui.UIComponent;
import com.quavivan.util.F1Exception;

public class DrawController extends ViewController implements Drawable {

    /**
     * One instance of each input handler is built here, each bound to this controller; the
     * choosing methods only ask these instances whether they apply.
     */
    public DrawController(ShapeHandle host, PaintContext sheet) {
        super(host, sheet);
        
        this.sheet = sheet;
        
        gripHandler = new InsertHandler(this);
        endpointHandler = new EndpointHandler(this);
        dragHandler = new MoveHandler(this);
        labelHandler = new LabelHandler(this);
        linkHandler = new LinkHandler(this);
        connectorHandler = new ConnectorHandler(this);
    }


    /**
     * Selection mode -1 is the cleared state, 1 means selectionIndex is valid and 2 means
     * selectionObject is valid; the getters return a value only when the mode matches.
     */
    transient short selectionMode = -1;
    transient short selectionIndex = -1;
    transient ObjectSpec selectionObject = null;
    transient boolean dragging = false;

    transient PaintContext sheet;
    
    transient InsertHandler gripHandler;
    transient EndpointHandler endpointHandler;
    transient MoveHandler dragHandler;
    transient LabelHandler labelHandler;
    transient LinkHandler linkHandler;
    transient ConnectorHandler connectorHandler;
    
    public void clearSelectionMode() {
        selectionMode = -1;
    }

    /**
     * Object and index selection exclude each other: each setter resets the other field.
     */
    public void selectObject(ObjectSpec object) {
        selectionMode = 2;
        selectionObject = object;
        selectionIndex = -1;
    }

    public void selectIndex(short index) {
        selectionMode = 1;
        selectionIndex = index;
        selectionObject = null;
    }

    public DrawingTool getController() {
        return sheet.getDrawingTool();
    }

    public ObjectSpec getSelectedObject() {
        return selectionMode == 2 ? selectionObject : null;
    }

    public short getSelectedIndex() {
        return selectionMode == 1 ? selectionIndex : -1;
    }

    public short getSelectionMode() {
        return selectionMode;
    }

    public boolean isDragging() {
        return dragging;
    }


    public boolean handleEvent(UIComponent event) {
        // The drawing tool is consulted only when the base controller did not take the event.
        boolean handled = super.handleEvent(event);
        if (!handled) {
            if (getController().handlesEvent(event)) {
                handled = true;
            }
        }
        return handled;
    }

    public boolean handleKeyPress(UIComponent event, int keyCode) {
        boolean handled = super.handleKeyPress(event, keyCode);
        if (!handled) {
            try {
                // While the tool owns the event, key code 27 turns editing on in the tool and
                // reselects the first selected item with index 0.
                if (getController().handlesEvent(event)) {
                    switch (keyCode) {
                        case 27: {
                            getController().setEditing(true);
                            DrawingSelection selection = sheet.getSelection();
                            selection.select(selection.get(0), (short)0);
                            handled = true;
                            break;
                        }
                    }
                } else if (sheet.getSelection().getCount() > 0) {
                    switch (keyCode) {
                        case 27: {
                            sheet.getSelection().clear();
                            handled = true;
                            break;
                        }
                        case 127: {
                            DrawingAction action = null;

                            // The undo action is created before deleteSelected runs and recorded
                            // afterwards; it stays null, and nothing is recorded, when no undo
                            // window exists.
                            if (isUndoEnabled())
                                action = DrawingAction.forResource(sheet, 1073741828, false);
                            
                            sheet.getSelection().deleteSelected();
                            
                            if (action != null)
                                addUndoAction(action);
                            handled = true;
                            break;
                        }
                    }
                }
            } catch (F1Exception ex) {
                // A drawing-layer failure reports the key as unhandled instead of propagating.
                handled = false;
            }
        }
        return handled;
    }
    
    public boolean handleCharTyped(UIComponent event, char c) {
        boolean handled = super.handleCharTyped(event, c);
        // The character is reported as handled without being acted on when the tool does not own
        // the event, a selection exists, no text is being composed and the sheet is not protected.
        if (!handled && !getController().handlesEvent(event)
            && sheet.getSelection().getCount() > 0
            && !isComposing()
            && !isLocked()) {
            handled = true;
        }
        return handled;
    }
    
    // Custom methods
    
    public void setDragging(boolean d) {
        dragging = d;
    }
    
    /**
     * Offers the mouse to native child views in the pane under it. A native child qualifies when
     * it is invisible, or when exactly one item is selected and it is hit-testable, since && binds
     * tighter than ||. The loop stops at the first qualifying rotatable child, and any
     * non-qualifying child that contains the mouse point resets found to false. When nothing is
     * found result[0] is restored, so the caller sees it unchanged.
     */
    private final boolean findHitTarget(MouseTarget mouseType, InputHandler[] result) {
        Adapter host = getAdapter();
        boolean found = false;
        int selCount = sheet.getSelection().getCount();
        // A negative pane index skips the search and returns false.
        int idx = sheet.findPane(host.getMouseX(), host.getMouseY());
        if (idx >= 0) {
            InputHandler oldHandler = result[0];
            for (ShapeBase child = sheet.getDrawObject(idx, 3)
                    .getFirstChild(); child != null; ) {
                if (child.isNative() && (!child.isVisible()
                        || selCount == 1 && child.isHitTestable())) {
                    // tryHandler succeeds whenever the child has a handle, and it overwrites
                    // result[0] each time, so the last qualifying child wins unless a rotatable
                    // one stops the loop.
                    if (tryHandler(mouseType, child.getHandleSource(), result)) {
                        found = true;
                        if (child.isRotatable()) {
                            break;
                        }
                    }
                } else {
                    if (child.hitTest(getAdapter().getMouseX(), getAdapter()
                            .getMouseY())) {
                        found = false;
                    }
                }
                child = child.getNextNode();
            }
            if (found) {
                return true;
            } else {
                result[0] = oldHandler;
            }
        }
        return false;
    }
    
    /**
     * Priority after the base controller: insert (gripHandler), endpoint, link, label, connector,
     * a native child view, then the move handler; found is false only when none applies.
     */
    public boolean chooseHandler(InputHandler[] result) {
        boolean found = super.chooseHandler(result);
        if (!found) {
            found = true;
            if (gripHandler.isApplicable()) {
                result[0] = gripHandler;
            } else if (endpointHandler.isApplicable()) {
                result[0] = endpointHandler;
            } else if (linkHandler.isApplicable()) {
                result[0] = linkHandler;
            } else if (labelHandler.isApplicable()) {
                result[0] = labelHandler;
            } else if (connectorHandler.isApplicable()) {
                result[0] = connectorHandler;
            } else if (!findHitTarget(moveTarget, result)) {
                if (dragHandler.isApplicable()) {
                    result[0] = dragHandler;
                } else {
                    found = false;
                }
            }
        }
        return found;
    }
    
    /**
     * The handler that edits the text of the selected shape when the mouse is in it, else null.
     */
    public InputHandler findTextHandler() {
        return labelHandler.isApplicable() ? labelHandler : null;
    }

    /**
     * The handler that resizes the selected shape when the mouse is on one of its grips, else null.
     */
    public InputHandler findGripHandler() {
        return endpointHandler.isApplicable() ? endpointHandler : null;
    }

    /**
     * Drops skip the insert, endpoint, link, label and connector handlers, and when the move
     * handler applies the base class's default handler is used, not the move handler itself.
     */
    protected boolean chooseDropTarget(InputHandler[] result) {
        boolean found = super.chooseDropTarget(result);
        if (!found) {
            found = true;
            if (!findHitTarget(dropTarget, result)) {
                if (dragHandler.isApplicable()) {
                    result[0] = super.defaultHandler;
                } else {
                    found = false;
                }
            }
        }
        return found;
    }
    

    /**
     * The dragged shape is not used; the move handler is made active and its begin result tells
     * whether the drag started.
     */
    public boolean startDrag(ShapeBase dragged) {
        boolean started = false;
        if (dragHandler.isApplicable()) {
            setActiveHandler(dragHandler);
            started = dragHandler.begin();
        }
        return started;
    }

    /**
     * Sets the move handler up directly without asking isApplicable; the anchor is the child's
     * top-left plus the offsets, e.g. left 100, top 40 with offsets 5 and 3 give (105, 43).
     */
    public void positionHandler(ShapeBase child, int xOff, int yOff) {
        int x = xOff + child.getBounds().left;
        int y = yOff + child.getBounds().top;
        
        dragHandler.anchor.set(x, y);
        dragHandler.objectIndex = child.getContext().index;
        dragHandler.shape = child;
        dragHandler.active = true;
        setActiveHandler(dragHandler);
    }
    
    /**
     * Kinds of mouse event a native child view is asked to handle.
     */
    final MouseTarget moveTarget = new MouseTarget() {
        public ShapeHandle.ShapeMouse getTarget() {
            return MOVE;
        }
    };
    final MouseTarget dropTarget = new MouseTarget() {
        public ShapeHandle.ShapeMouse getTarget() {
            return DROP;
        }
    };
    static final ShapeHandle.ShapeMouse MOVE = new ShapeHandle.ShapeMouse("move");
    static final ShapeHandle.ShapeMouse DROP = new ShapeHandle.ShapeMouse("drop");

    /**
     * Hands the mouse to the handle of a native child view (a form control): the tool passes the
     * press, moves and release on to it.
     */
    private boolean tryHandler(MouseTarget target, final ShapeHandle handle, InputHandler[] result) {
        // Returns true whenever a handle exists, whatever the mouse position.
        if (handle == null) {
            return false;
        }
        // The handle gets the adapter before any event is forwarded to it.
        handle.setHost(getAdapter());
        // The cursor is 0 for drops and the handle's own cursor otherwise; each mouse callback
        // forwards to the handle and returns true.
        result[0] = new InputHandler(this, target == dropTarget ? (short) 0 : handle.getCursor(), false) {
            public boolean mouseDown() {
                handle.mouseDown();
                return true;
            }

            public boolean mouseMove() {
                handle.mouseMove();
                return true;
            }

            public boolean mouseUp() {
                handle.mouseUp();
                return true;
            }

            public void cancel() {
                handle.cancelTracking();
            }
        };
        return true;
    }

    // The window that keeps the undo history of the view, if any.
    private javax.swing.event.UndoableEditListener findUndoListener() {
        Adapter adapter = getAdapter();
        Object panel = adapter == null ? null : adapter.getPanel();
        java.awt.Component c = panel instanceof java.awt.Component ? (java.awt.Component) panel : null;
        while (c != null && !(c instanceof javax.swing.JFrame)) {
            c = c.getParent();
        }
        return c instanceof com.f1j.mvc.UndoEditListener ? (javax.swing.event.UndoableEditListener) c : null;
    }

    /**
     * Undo is recorded only inside a window that keeps an undo history.
     */
    public boolean isUndoEnabled() {
        return findUndoListener() != null;
    }

    /**
     * Commits the action and records it as an undo step of the window.
     */
    public void addUndoAction(final SheetChartRef action) {
        if (action == null) {
            return;
        }
        // The action is committed even when no listener exists, and it is then disposed at once,
        // so it never enters an undo history.
        action.commit();
        javax.swing.event.UndoableEditListener listener = findUndoListener();
        if (listener == null) {
            action.dispose();
            return;
        }
        // The super calls run first so AbstractUndoableEdit's own state checks, which throw when
        // undo or redo is not allowed, happen before the action changes anything.
        listener.undoableEditHappened(new javax.swing.event.UndoableEditEvent(this, new javax.swing.undo.AbstractUndoableEdit() {
            public void undo() {
                super.undo();
                action.undo();
            }

            public void redo() {
                super.redo();
                action.redo();
            }

            public String getPresentationName() {
                return action.getLabel();
            }

            public void die() {
                super.die();
                // The action is disposed once the history discards the edit.
                action.dispose();
            }
        }));
    }

    /**
     * True while the text of the selected shape is being edited.
     */
    public boolean isComposing() {
        return sheet.getSelection().getMode() == 5;
    }

    /**
     * True while the page does not allow changes to its shapes.
     */
    public boolean isLocked() {
        try {
            // Protection is tested by calling checkProtection: an AccessDeniedException means
            // locked, and any other exception propagates.
            sheet.model.getFormatter().checkProtection();
            return false;
        } catch (com.quavivan.util.AccessDeniedException e) {
            return true;
        }
    }
}
