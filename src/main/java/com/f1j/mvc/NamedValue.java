/*
 * Holds a mutable string label that starts null; getType always returns NAMED, whatever the label.
 */
package com.f1j.mvc;

import com.quavivan.util.Obj;

/** A labelled value whose type is StateType.NAMED. */
public class NamedValue extends Obj implements TypeProvider {
    private String label;

    public StateType getType() {
        return StateType.NAMED;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String s) {
        label = s;
    }
}
