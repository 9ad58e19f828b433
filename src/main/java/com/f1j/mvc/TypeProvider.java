package com.f1j.mvc;

/**
 * Something that reports its StateType.
 **/
public interface TypeProvider {
    /**
     * Returns the StateType this object reports.
     */
    StateType getType();

}
