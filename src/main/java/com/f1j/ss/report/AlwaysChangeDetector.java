package com.f1j.ss.report;

import com.f1j.data.query.QueryValue2;

/**
 * A ChangeDetector that reports a change on every update.
 *
 */
public class AlwaysChangeDetector extends ChangeDetector {

    /**
     * @see com.f1j.ss.report.ChangeDetector#reset()
     */
    public void reset() {
    }

    /**
     * @see com.f1j.ss.report.ChangeDetector#update(QueryValue2)
     */
    public boolean update(QueryValue2 value) {
        // Every value counts as a change, so each row starts a new group.
        return true;
    }
}
