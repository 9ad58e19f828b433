package com.f1j.ss.report;

import com.f1j.data.query.QueryValue2;
import com.quavivan.util.Group;

/**
 * Detects a change of key in a stream of values.
 *
 */
public class ChangeDetector {

    private QueryValue2 lastKey = null;
    private Group group;

    /**
     * Create a ChangeDetector without a collator.
     */
    protected ChangeDetector() {
        this(null);
    }

    /**
     * Create a ChangeDetector with a collator.
     *
     * @param group
     */
    public ChangeDetector(Group group) {
        this.group = group;
    }

    /**
     * Reset the detector.
     */
    public void reset() {
        lastKey = null;
    }

    /**
     * Update this ChangeDetector with a row from a source query.
     *
     * @param key the new key concerning this group trigger change
     * @return true if the new row trips a group.
     */
    public boolean update(QueryValue2 key) {
        // The first value after construction or reset always trips a group; after that a change is
        // a non-zero compare under the collator.
        boolean result = lastKey == null ? true : key.compare(lastKey, group) != 0;
        // The key is stored whether or not it tripped, so each compare is against the value just
        // before it.
        lastKey = key;
        return result;
    }
}
