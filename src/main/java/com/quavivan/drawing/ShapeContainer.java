/*
 * Base for shapes that own an ordered, singly linked list of child shapes and pass painting,
 * dirtiness, hit tests, attach and adapt requests to each child. The list is rebuilt lazily:
 * invalidateChildren sets needsRebuild down the tree, and updateHandles rebuilds only then.
 * rebuildChildren reconciles the list with the model's children, reusing child shapes, creating
 * missing ones and disposing the rest, and records whether any child is resizable or rotatable for
 * DrawLayer's paint passes.
 */
package com.quavivan.drawing;

import com.quavivan.paint.Offset;
import com.quavivan.paint.Transform;

/**
 * ShapeBase that supports a ShapeBase list.
 *
 */
public class ShapeContainer extends ShapeBase {
    
    private ShapeBase firstChild;
    boolean anySelected;
    boolean anyEdited;
    
    boolean needsRebuild = true;
    
    public ShapeBase updateSkewTransforms() {
        return firstChild;
    }
    
    // Passes down markDirty.
    public void markDirty() {
        // Children are marked before the container itself.
        for (ShapeBase child = firstChild; child != null; ) {
            child.markDirty();
            child = child.getNextNode();
        }
        super.markDirty();
    }
    
    public boolean isContainer() {
        return true;
    }
    
    //----------------------- Model/View -------------------------------

    void paintAt(Canvas canvas, Offset selectionBounds, Transform transform) {
        for (ShapeBase current = firstChild; current != null; current = current.getNextNode()) {
            current.paintAt(canvas, selectionBounds, transform);
        }
    }

    void paintRotated(Canvas canvas, short rotateIndex, double[] dashPattern, Offset selectionBounds) {
        for (ShapeBase current = firstChild; current != null; current = current.getNextNode()) {
            current.paintRotated(canvas, rotateIndex, dashPattern, selectionBounds);
        }
    }
    
    void paintWithAngle(Canvas canvas, double rotation, Transform transform) {
        for (ShapeBase current = firstChild; current != null; current = current.getNextNode()) {
            current.paintWithAngle(canvas, rotation, transform);
        }
    }
    
    //----------------------- Handle management ------------------------
    
    void updateHandles() {
        if (needsRebuild) {
            rebuildChildren();
        }
    }
    
    void invalidateChildren() {
        // Nested containers are marked depth first; plain children are left as they are.
        for (ShapeBase current = firstChild; current != null; current = current.getNextNode()) {
            if (current.isContainer()) {
                 ((ShapeContainer)current).invalidateChildren();
            } 
        }
        needsRebuild = true;
    }
    
    void rebuildChildren() {
        DrawObject2 context = getContext();
        PaintContext sheet = context.sheet;
        // The sheet is refreshed before the selection and model are read.
        sheet.refresh();
        
        DrawingSelection selection = sheet.getSelection();
        
        ShapeBase oldChildren = firstChild;
        firstChild = null;
        ShapeBase last = null;
        
        // When the model is not loaded the new list stays empty and every old child is disposed
        // below.
        if (sheet.model.isLoaded()) {
            ShapeStyle model = (ShapeStyle)getShape();
            anyEdited = anySelected = false;
            for (int i = 0; i < model.getChildCount(); i++) {
                DrawObject childModel = model.getChild(i);
                boolean matches = selection.contains(childModel);
                // A child model is kept when it is selected or acceptsShape admits it, so selected
                // shapes pass even when a subclass would reject them.
                if (matches || acceptsShape(childModel)) {
                    // An existing view for the same model is moved from the old list to the new
                    // one and keeps its state; a new view is attached with exclusive set from the
                    // selection test.
                    ShapeBase shape = findByShape(oldChildren, childModel);
                    if (shape == null) {
                        shape = sheet.createShape(childModel);
                        shape.attach(childModel, matches, context, this);
                    } else {
                        oldChildren = shape.unlinkNode(oldChildren);
                    }
                    // Linking after last keeps the model's child order.
                    firstChild = shape.linkNode(firstChild, last);
                    last = shape;
                    
                    shape.setVisible(selection.contains(shape.getShape()));

                    shape.updateGeometry();
                    // Both flags were reset to false above and only accumulate across children.
                    anySelected |= shape.isResizable();
                    anyEdited |= shape.isRotatable();
                    
                    if (shape.isContainer()) {
                        ShapeContainer container = (ShapeContainer)shape;
                        container.updateHandles();
                    }
                }
            }
            int selSize = selection.getCount();
            for (ShapeBase current = firstChild; current != null; current = current.getNextNode()) {
                // After the list is complete, hidden children get onDetach, and all children do
                // when more than one item is selected.
                boolean removing = !current.isVisible() || selSize > 1;
                if (removing) {
                    current.onDetach();
                }
            }
        }
        // Whatever is left in the old list has no model child any more and is disposed.
        while (oldChildren != null) {
            oldChildren.dispose();
            oldChildren = oldChildren.unlinkNode(oldChildren);
        }
        needsRebuild = false;
    }

    //--------------------------------- Misc ---------------------------------

    public boolean hitTest(int x, int y) {
        for (ShapeBase child = firstChild; child != null; child = child.getNextNode()) {
            if (child.hitTest(x, y)) {
                return true;
            }
        }
        return false;
    }

    protected boolean acceptsShape(DrawObject shape) {
        return true;
    }

    public void onAttach() {
        // The list is rebuilt first, then children are attached before the container itself.
        updateHandles();
        for (ShapeBase child = firstChild; child != null; child = child.getNextNode()) {
            child.onAttach();
        }
        super.onAttach();
    }
    
    public Object adapt(Object service) {
        Object result = null;
        updateHandles();
        // The first non-null result in list order wins.
        for (ShapeBase child = firstChild; result == null && child != null; child = child.getNextNode()) {
            result = child.adapt(service);
        }
        return result;
    }
}
