/*
 * Contract for the drawing model of a sheet: per-index shape selections, the drawing tool,
 * renderer, formatter and selection, readiness, loading and editing flags, per-index visibility,
 * shape creation for an adapter, and an opaque state object that can be read and set.
 */
package com.quavivan.drawing;

import com.f1j.mvc.Adapter;
import com.f1j.mvc.Model;

public interface DrawingModel2 extends Model {

    public boolean isReady();
    public ShapeSelection getModelAt(int index);
    public DrawingTool getController();
    public SheetDrawing getRenderer();
    public ShapeFormatter getFormatter();
    public PaintContext getSheet();
    public void update();
    public int getCellIndex(int row, int col);
    public DrawingSelection getSelection();
    public int getCount();
    public boolean isLoaded();
    public boolean isEditing();
    public boolean isVisible(int index);
    public ShapeBase createShape(DrawObject shape, Adapter adapter);
    public void clearCache();
    public void setState(Object state);
    public Object getState();
    
}
