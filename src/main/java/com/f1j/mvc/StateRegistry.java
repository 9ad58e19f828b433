/*
 * Registers TypeProvider objects, and tests or looks them up by StateType.
 */
package com.f1j.mvc;

import com.quavivan.util.InvalidStateException;

public interface StateRegistry {
    boolean isRegistered(StateType t);

    void clear();

    TypeProvider lookup(StateType t) throws InvalidStateException;

    void register(TypeProvider r);

}
