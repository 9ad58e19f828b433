package com.quavivan.util;

/**
 * An action that may throw an exception.
 */
public interface ThrowingAction {

    /**
     * Executes this action.
     */
    void execute() throws Exception;
}
