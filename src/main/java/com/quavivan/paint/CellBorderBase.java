package com.quavivan.paint;

import com.quavivan.util.Obj;

/**
 * Minimal border view: whether it draws and its mode.
 */
public abstract class CellBorderBase extends Obj {
    public abstract boolean isStyleNone();

    public abstract int getMode();

    /**
     * A line paint with no style draws nothing.
     */
    public boolean isEmpty() {
        return isStyleNone();
    }
}
