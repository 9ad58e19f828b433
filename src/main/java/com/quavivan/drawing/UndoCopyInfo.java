package com.quavivan.drawing;

import com.quavivan.util.CopyInfo;
import com.quavivan.util.Group;

/**
Specialized CopyInfo for object transfer use.
Holds before, after information concerning object during copy.
*/
public class UndoCopyInfo extends CopyInfo {

    /**
     * Original source state.
     */
    public SheetDrawing sourceState;

    /**
     * Original destination state.
     */
    public SheetDrawing targetState;

    /**
     * Original source object.
     */
    public DrawingGroup sourceObject;

    /**
     * Original destination object.
     */
    public DrawingGroup targetObject;

    /**
     * Original source cell.
     */
    public DrawObject sourceCell;

    /**
     * Original destination cell.
     */
    public DrawObject targetCell;

    boolean sameSource;

    boolean sameTarget;

    boolean saveUndo;

    short undoFlags;

    /**
     * Constructor.
     * @param destValidator group for undo operations
     */
    public UndoCopyInfo(Group destValidator) {
        this(destValidator, (CopyInfo) null);
    }

    /**
     * Constructor.
     * @param parent copy info whose group is used
     */
    public UndoCopyInfo(CopyInfo parent) {
        this(parent.m_group, parent);
    }

    protected UndoCopyInfo(Group destValidator, CopyInfo parent) {
        super(destValidator, parent);
        sameTarget = true;
        sameSource = true;
    }

    public UndoCopyInfo(DrawingGroup source, DrawingGroup target) {
        this(source, target, null);
    }

    public UndoCopyInfo(DrawingGroup source, DrawingGroup target,
                        CopyInfo parent) {
        // Without a parent, the group comes from the source layer; otherwise it is inherited from
        // the parent.
        super(parent == null ? source.getGroup() : parent.m_group, parent);
        setObjects(source, target);
    }

    public UndoCopyInfo(SheetDrawing source, SheetDrawing target) {
        this(source, target, null);
    }

    public UndoCopyInfo(SheetDrawing source, SheetDrawing target,
                        CopyInfo parent) {
        super(parent == null ? source.layer.getGroup() : parent.m_group, parent);
        setStates(source, target);
    }

    /**
     * Returns whether undo is currently being saved.
     */
    public boolean isSaveUndo() {
        return saveUndo;
    }

    /**
     * Check whether source objects are different.
     * @return true if so
     */
    public boolean isSourceDifferent() {
        return !sameSource;
    }

    /**
     * Check whether destination objects are different.
     * @return true if so
     */
    public boolean isTargetDifferent() {
        return !sameTarget;
    }

    /**
     * Check whether cells are different.
     * @return true if so
     */
    public boolean isCellChanged() {
        return sourceCell != targetCell;
    }

    /**
     * Set whether to save undo info
     * @param sv true to save it
     */
    public void setSaveUndo(boolean sv) {
        saveUndo = sv;
    }

    /**
     * Set undo flags.
     * @param value new value for undo flags
     */
    public void setUndoFlags(short value) {
        undoFlags = value;
    }

    /**
     * Get undo flags.
     * @return value for flags
     */
    public short getUndoFlags() {
        return undoFlags;
    }

    void setCells(DrawObject source, DrawObject target) {
        sourceCell = source;
        targetCell = target;
    }

    void setObjects(DrawingGroup source, DrawingGroup target) {
        targetObject = target;
        sourceObject = source;
        sourceState = null;
        targetState = null;
        // The states are cleared here, so after this call only the layer pair describes the copy.
        sameTarget = targetObject == sourceObject;
        sameSource = sameTarget;
    }

    void setStates(SheetDrawing source, SheetDrawing target) {
        targetState = target;
        targetObject = target.layer;
        sourceState = source;
        sourceObject = source.layer;
        sameTarget = target == source;
        sameSource = targetObject == sourceObject;
    }

    /**
     * Release saved source and destination state.
     */
    void releaseStates() {
        targetState = null;
        sourceState = null;
        // sameTarget is reset to match sameSource.
        sameTarget = sameSource;
    }
    /**
     * Release saved source and destination cell.
     */
    void releaseCells() {
        sourceCell = null;
        targetCell = null;
    }

    /**
     * Return whether undo save is needed.
     * @return true if needed
     */
    public boolean isUndoSave() {
        // This tests the sign bit (0x8000) of the short flags, which is set by the negative flag
        // values.
        return (undoFlags & ~0x7fff) != (0x0000);
    }

    /**
     * Return whether undo rollback is needed.
     * @return true if needed
     */
    public boolean isUndoRollback() {
        // Bit 0x4000 is set by the reverse flag values 16385 and 16387.
        return (undoFlags & 0x4000) != (0x0000);
    }

}
