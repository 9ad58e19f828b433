/*
 * Wraps a class and an index that select a string from RscBase resources, looked up for a Group
 * when the text is needed. toString uses the group from Group.findAvailable(true). When no class
 * is set, or the lookup throws anything, the result falls back to Obj's toString.
 */
package com.quavivan.util;

public class ResourceString extends Obj {

    protected ResourceString() {
    }

    public ResourceString(Class cls, int index) {
        resourceClass = cls;
        resourceIndex = index;
    }

    public String toString() {
        return resolve(Group.findAvailable(true));
    }

    public String resolve(Group group) {
        if (resourceClass != null) {
            try {
                return RscBase.getResources(resourceClass, group, false).getString(resourceIndex);
            } catch (Throwable throwable) {
                ;
            }
        }
        return super.toString();
    }

    public final String resolveDefault() {
        return resolveInGroup(Group.findAvailable(true));
    }

    /**
     * Tries the lookup with the flag true first, then falls back to resolve, which tries it with
     * false before giving up.
     */
    public String resolveInGroup(Group group) {
        if (resourceClass != null) {
            try {
                return RscBase.getResources(resourceClass, group, true).getString(resourceIndex);
            } catch (Throwable throwable) {
                ;
            }
        }
        return resolve(group);
    }

    Class resourceClass;
    int resourceIndex;
}
