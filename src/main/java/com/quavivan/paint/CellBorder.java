/*
 * Holds one cell border's mode, style and width, plus a dirty flag, with support for copying,
 * cloning and field-by-field comparison. A new border starts dirty, with style 1, mode 0 and width
 * 0. Each single-field setter clears the dirty flag, while update replaces all four fields at once
 * and reports whether anything changed.
 */
package com.quavivan.paint;

import com.quavivan.util.CopyInfo;
import com.quavivan.util.InvalidArgumentException;
import com.quavivan.util.Copyable;
import com.quavivan.util.Disposable;

public class CellBorder extends CellBorderBase implements Disposable {

    private int mode;
    private int style;
    private int width;
    private boolean dirty;

    public void copy(Copyable template, CopyInfo info) {
        // The cast is unchecked, so a template of any other type throws ClassCastException.
        copyFrom((CellBorder) template);
    }

    @Override
    public Copyable clone(CopyInfo info) {
        CellBorder c = new CellBorder();
        // Copies all four fields, including dirty, over the defaults that the constructor set.
        c.copyFrom(this);
        return c;
    }

    public CellBorder() {
        setDirty(true);
    }

    /**
     * Accepts modes 0 through 9 and 255; for example, 10 or -1 throw, while 255 passes.
     */
    public static void checkMode(int mode) throws InvalidArgumentException {
        if (mode < 0 || mode > 9) {
            if (mode != 255) {
                throw new InvalidArgumentException();
            }
        }
    }

    public void copyFrom(CellBorder other) {
        this.mode = other.mode;
        this.style = other.style;
        this.width = other.width;
        this.dirty = other.dirty;
    }

    public int compare(Copyable other, CopyInfo info) {
        if (other == this) {
            return 0;
        }
        if (!(other instanceof CellBorder)) {
            return 1;
        }
        CellBorder o = (CellBorder) other;
        // Returns 0 only when all four fields match, and 1 otherwise, so the result carries no
        // ordering.
        return (mode == o.mode && style == o.style && width == o.width && dirty == o.dirty) ? 0 : 1;
    }

    public int getMode() {
        return mode;
    }

    public int getStyle() {
        return style;
    }

    public int getWidth() {
        return width;
    }

    public boolean isDirty() {
        return dirty;
    }

    public boolean isStyleNone() {
        return style == 255;
    }

    public boolean isStyleSolid() {
        return style == 1;
    }


    public boolean update(int style, int mode, int width, boolean dirty) {
        // Nothing is assigned when all four values already match, so a false return means the
        // border is unchanged.
        boolean updated = this.style != style || this.mode != mode || this.width != width || this.dirty != dirty;
        if (updated) {
            this.style = style;
            this.mode = mode;
            this.width = width;
            this.dirty = dirty;
        }
        return updated;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
        if (dirty) {
            // Marking the border dirty resets it to style 1, mode 0 and width 0; clearing the flag
            // leaves the other fields as they are.
            update(1, 0, 0, dirty);
        }
    }

    public void setMode(int mode) {
        this.mode = mode;
        dirty = false;
    }

    public void setStyle(int style) {
        this.style = style;
        dirty = false;
    }

    public void setWidth(int width) {
        this.width = width;
        dirty = false;
    }

    public String toString() {
        return super.toString();
    }
}
