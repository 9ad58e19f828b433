/*
 * Release-lock event with a Group as source; subclasses decide how each listener is notified.
 */
package com.quavivan.util;

import java.util.EventObject;

abstract class ReleaseLockEvent extends EventObject
{
    ReleaseLockEvent(Group g)
    {
        super(g);
    }

    protected abstract void notifyReleaseLock(ReleaseLockListener l);
}
