package com.f1j.ss.report;

import com.quavivan.util.F1Exception;

import java.util.EventListener;

/**
 * A listener interface for grouping callbacks from the report engine.
 *
 */
public interface GroupListener extends EventListener {

    /**
     * Report callback that flushes pending output.
     *
     * @throws F1Exception
     */
    void flush() throws F1Exception;

    /**
     * Report callback that finishes output.
     * @throws F1Exception
     */
    void finish() throws F1Exception;
}
