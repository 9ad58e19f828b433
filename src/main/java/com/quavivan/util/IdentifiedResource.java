/*
 * Adds a fixed short resource id to ResourceString. The constructors that take no id set it to 0,
 * and text lookup stays with ResourceString.
 */
package com.quavivan.util;

public abstract class IdentifiedResource extends ResourceString {

    protected IdentifiedResource(short resourceId) {
        this.resourceId = resourceId;
    }

    protected IdentifiedResource() {
        resourceId = 0;
    }

    protected IdentifiedResource(Class cls, int index) {
        super(cls, index);
        resourceId = 0;
    }

    public short getResourceId() {
        return resourceId;
    }

    public String toString() {
        return super.toString();
    }

    private final short resourceId;
}
