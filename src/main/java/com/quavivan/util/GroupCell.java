/*
 * Holds a status code, an owning group and a visibility flag. Status 0 means no error and is what
 * isOk tests; markError sets 1 and reset returns it to 0.
 */
package com.quavivan.util;

/**
 * Item belonging to a group.
 *
 */
public class GroupCell extends Obj {
    public short status;
    public Group group;
    public boolean visible = true;

    public GroupCell() {
    }

    public GroupCell(Group group) {
        this();
        this.group = group;
    }

    public Group getGroup() {
        return this.group;
    }

    public boolean isOk() {
        return this.status == 0;
    }

    /**
     * Back to no error.
     */
    public void reset() {
        this.status = 0;
    }

    public void markError() {
        this.status = 1;
    }
}
