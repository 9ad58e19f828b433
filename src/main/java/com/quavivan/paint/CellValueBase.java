/*
 * Declares the cell queries and setters that CellValue implements: position, emptiness, and the
 * number, formula, flag, string and payload tests. This lets callers work with a cell without
 * knowing its concrete class.
 */
package com.quavivan.paint;

import com.quavivan.util.Obj;

public abstract class CellValueBase extends Obj {

    public abstract int getRow();

    public abstract int getCol();

    public abstract boolean isEmpty();

    public abstract boolean isNumberValue();

    public abstract boolean isFormula();

    public abstract boolean isFlagType();

    public abstract boolean hasValue();

    public abstract boolean isStringValue();

    public abstract void swapRowCol();

    public abstract boolean setRow(int value);

    public abstract boolean setCol(int col);

    public abstract void setFlagType();
}
