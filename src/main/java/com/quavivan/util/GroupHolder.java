/*
 * Declares a single accessor for objects that can supply a Group.
 */
package com.quavivan.util;

public interface GroupHolder {
    abstract Group getGroup();
}
