/*
 * A mutable pair of horizontal and vertical integers with setters, in-place translation, copying
 * and match tests; isEmpty treats (0, 0) as no offset.
 */
package com.quavivan.paint;

import com.quavivan.util.Obj;
import com.quavivan.util.Copyable;

public class Offset extends Obj {
    public Offset() {
    }

    public Offset(int horizontal, int vertical) {
        set(horizontal, vertical);
    }

    public Object clone() {
        return new Offset(this.horizontal, this.vertical);
    }

    public int compare(Copyable template) {
        Offset offset = (Offset) template;
        // Returns the OR of the template-minus-this differences, which is zero only when both
        // coordinates match. For example, this (3,4) against (5,4) gives 2, so only zero versus
        // nonzero is meaningful.
        return offset.horizontal - this.horizontal | offset.vertical - this.vertical;
    }

    public void copyFrom(Offset offset) {
        this.horizontal = offset.horizontal;
        this.vertical = offset.vertical;
    }

    public boolean matches(int horizontal, int vertical) {
        return (horizontal == this.horizontal && vertical == this.vertical);
    }

    public boolean isEmpty() {
        return (this.horizontal == 0 && this.vertical == 0);
    }

    public void translate(int horizontal, int vertical) {
        // Adds the deltas to the current values, whereas set replaces them.
        this.horizontal = this.horizontal + horizontal;
        this.vertical = this.vertical + vertical;
    }

    public void set(int horizontal, int vertical) {
        this.horizontal = horizontal;
        this.vertical = vertical;
    }

    public String toString() {
        return super.toString();
    }

    public int horizontal;

    public int vertical;
}
