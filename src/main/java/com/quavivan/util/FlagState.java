/*
 * Holds a count and two flags as one value: clear zeroes them, copyFrom takes all three from
 * another instance, and sameAs is true only when all three match.
 */
package com.quavivan.util;

import java.io.Serializable;

class FlagState extends Obj implements Serializable {
    int count;
    boolean enabled;
    boolean active;

    public void clear() {
        count = 0;
        enabled = false;
        active = false;
    }

    void copyFrom(FlagState other) {
        this.count = other.count;
        enabled = other.enabled;
        active = other.active;
    }

    boolean sameAs(FlagState other) {
        return count == other.count
                && enabled == other.enabled
                && active == other.active;
    }
}
