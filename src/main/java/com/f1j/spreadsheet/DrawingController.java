/*
 * Adds form controls and charts to a sheet drawing, either at once at a given anchor or by arming
 * an insert that the drawing state holds until the user draws it. The inner DrawingModelImpl is
 * the public entry point: each of its methods takes the model lock, calls the outer controller,
 * and releases the lock in a finally block. Both addDrawingObject and beginInsert check sheet
 * protection before building a ControlSpec from the view of the SheetDrawingModel. getDrawingModel
 * returns null until initDrawingModel has run.
 */
package com.f1j.spreadsheet;

import com.quavivan.drawing.DrawObject;
import com.quavivan.drawing.DrawingModel2;
import com.quavivan.drawing.SheetDrawing;
import com.quavivan.drawing.Edit;
import com.quavivan.drawing.ObjectSpec;
import com.quavivan.drawing.Shape;
import com.quavivan.util.AccessDeniedException;
import com.quavivan.util.F1Exception;

// Lets the reader add and manipulate form controls and charts.
// All model calls of the inner class are guarded by its lock.
public class DrawingController extends com.quavivan.drawing.DrawingController {

    /**
     * Created only by initDrawingModel and handed out by getDrawingModel.
     */
    private com.f1j.spreadsheet.DrawingController.DrawingModelImpl drawingModel2;

    public DrawingController(DrawingModel2 aDrawingModel) {
        super(aDrawingModel);
    }

    public DrawObject addDrawingObject(short controller, Edit anchor) throws AccessDeniedException {
        context.getFormatter().checkProtection();
        // The cast needs the drawing context to be a SheetDrawingModel, whose view the spec is
        // built for.
        ControlSpec initData = new ControlSpec(((SheetDrawingModel) context).getView(), controller);
        return context.getRenderer().addObject((ObjectSpec) initData, anchor);
    }

    public void initDrawingModel() {
        drawingModel2 = new DrawingModelImpl();
    }

    /**
     * Unlike addDrawingObject, nothing is added here; the spec is selected in the drawing state so
     * a later draw by the user places it.
     */
    public void beginInsert(short type) throws AccessDeniedException {
        context.getFormatter().checkProtection();
        ControlSpec initData = new ControlSpec(((SheetDrawingModel) context).getView(), type);
        drawingState.selectObject(initData);
    }

    public com.quavivan.drawing.DrawingModel getDrawingModel() {
        return drawingModel2;
    }

    /**
     * returns the control type waiting to be drawn, or -1
     */
    public short getPendingControlType() {
        // The result is -1 unless the selection mode is 2; in that mode the selected object is
        // cast to ControlSpec, which is the type beginInsert selects.
        short tool = -1;
        if (drawingState.getSelectionMode() == (short) 2) {
            ControlSpec object = (ControlSpec)drawingState.getSelectedObject();
            tool = object.controlType;
        }
        return tool;
    }

    public class DrawingModelImpl extends com.quavivan.drawing.DrawingController.DrawingModelImpl implements DrawingModel {

        public DrawingModelImpl() {
            super();
            // Keeps the enclosing controller so the wrapper methods can reach addDrawingObject,
            // beginInsert and the renderer.
            outer = DrawingController.this;
        }

        private final DrawingController outer;

        // addChart:
        // external wrapper for addFormControl, with internal shape narrowing
        public FcChart addChart(ShapeAnchor shapeAnchor) throws AccessDeniedException {
            // The narrowing cast relies on the chart control type yielding a shape that is an
            // FcChart.
            return (FcChart) addFormControl(FormControlTypes.eControlChart, shapeAnchor);
        }

        // addFormControl:
        // external wrapper for addDrawingObject
        public Shape addFormControl(FormControlType controlType, ShapeAnchor shapeAnchor) throws AccessDeniedException {
            // The lock is taken before the try, so releaseLock in the finally runs on both a
            // normal return and a thrown AccessDeniedException.
            getLock();

            Shape drawing;
            try {
                // The renderer's anchor factory turns the public ShapeAnchor into the Edit anchor
                // that addDrawingObject needs.
                drawing =
                    outer.addDrawingObject(
                        controlType.getCode(),
                        outer.context.getRenderer().factory
                            .createAnchor(
                            null,
                            shapeAnchor)).getShape();
            } finally {
                releaseLock();
            }

            return drawing;
        }

        // createShapeAnchor:
        // external wrapper for ShapeAnchorImpl initializer
        public ShapeAnchor createShapeAnchor(
            double xLeft,
            double yTop,
            double xRight,
            double yBottom) throws com.quavivan.util.InvalidArgumentException {

            getLock();
            ShapeAnchorImpl anchor;

            try {
                // The anchor is built and positioned under the lock; an InvalidArgumentException
                // from setPosition still releases it.
                anchor = new ShapeAnchorImpl();
                anchor.setPosition(xLeft, yTop, xRight, yBottom);
            } finally {
                releaseLock();
            }

            return anchor;
        }

        // drawFormControl:
        // external wrapper for beginInsert
        public void drawFormControl(FormControlType controlType) throws AccessDeniedException {
            getLock();
            try {
                outer.beginInsert(controlType.getCode());
            } finally {
                releaseLock();
            }
        }

        // getDrawingModeFormControl:
        // return the form control type of the pending insert
        public FormControlType getDrawingModeFormControl() throws F1Exception {
            getLock();
            try
            {
                // Reads the pending control type under the lock, so it cannot change between the
                // mode check and the lookup.
                return FormControlTypes.forCode(outer.getPendingControlType());
            }
            finally
            {
                releaseLock();
            }
        }
    }
}
