/*
 * Holds the state of one keyed entry in a sheet's row or column index: the key, a running maximum,
 * locked and hidden flags, an outline level, a deleted mark and a growing list of row/column
 * pairs. The fields and instance methods are all private, so the static methods that take the node
 * as their first argument are how other classes in the package read and change it.
 */
package com.f1j.data;

import com.quavivan.util.Obj;

class IndexNode extends Obj {
    private int key;
    private int maxValue;
    private boolean locked;
    private boolean hidden;
    private int outlineLevel;
    private boolean deleted;
    private int[] pairs;

    /**
     * A new node starts with outline level -1 and with the deleted flag clear, a maximum of 0,
     * both flags false and no pairs.
     */
    IndexNode(final int key) {
        this.outlineLevel = -1;
        this.deleted = false;
        this.key = key;
    }

    private final void setKey(final int key) {
        this.key = key;
    }

    private final int getKey() {
        return this.key;
    }

    private final int getMax() {
        return this.maxValue;
    }

    /**
     * The maximum only ever grows: from 5, extendMax(3) keeps 5 and extendMax(8) gives 8.
     */
    private final void extendMax(final int size) {
        this.maxValue = Math.max(this.maxValue, size);
    }

    private final boolean isLocked() {
        return this.locked;
    }

    private final void setLocked(final boolean locked) {
        this.locked = locked;
    }

    private final boolean isHidden() {
        return this.hidden;
    }

    private final void setHidden(final boolean hidden) {
        this.hidden = hidden;
    }

    private final int getOutlineLevel() {
        return this.outlineLevel;
    }

    private final void setOutlineLevel(final int level) {
        this.outlineLevel = level;
    }

    private final boolean isDeleted() {
        return this.deleted;
    }

    /**
     * Deletion is one-way, since no method clears the flag again.
     */
    private final void markDeleted() {
        this.deleted = true;
    }

    private final boolean hasPairs() {
        return this.pairs != null;
    }

    /**
     * Returns the node's own array, so writes through it change the node.
     */
    private final int[] getPairs() {
        return this.pairs;
    }

    /**
     * Pairs are kept flat as row then column, and the array is copied and grown by two on each
     * call: addPair(3,4) then addPair(7,1) gives {3,4,7,1}. Duplicate pairs are not checked for.
     */
    private final void addPair(final int pairRow, final int pairCol) {
        if (this.pairs == null) {
            this.pairs = new int[2];
            this.pairs[0] = pairRow;
            this.pairs[1] = pairCol;
        }
        else {
            final int[] pairs = new int[this.pairs.length + 2];
            System.arraycopy(this.pairs, 0, pairs, 0, this.pairs.length);
            pairs[this.pairs.length] = pairRow;
            pairs[this.pairs.length + 1] = pairCol;
            this.pairs = pairs;
        }
    }

    static void extendMax(final IndexNode x0, final int x1) {
        x0.extendMax(x1);
    }

    static void setHidden(final IndexNode x0, final boolean x1) {
        x0.setHidden(x1);
    }

    static void setLocked(final IndexNode x0, final boolean x1) {
        x0.setLocked(x1);
    }

    static void setOutlineLevel(final IndexNode x0, final int x1) {
        x0.setOutlineLevel(x1);
    }

    static void markDeleted(final IndexNode x0) {
        x0.markDeleted();
    }

    static void addPair(final IndexNode x0, final int x1, final int x2) {
        x0.addPair(x1, x2);
    }

    /**
     * Reads the field directly, while getKey2 goes through the private getter; both return the
     * same key.
     */
    static int getKey(final IndexNode x0) {
        return x0.key;
    }

    static void setKey(final IndexNode x0, final int x1) {
        x0.setKey(x1);
    }

    static int getKey2(final IndexNode x0) {
        return x0.getKey();
    }

    static boolean isHidden(final IndexNode x0) {
        return x0.isHidden();
    }

    static boolean isLocked(final IndexNode x0) {
        return x0.isLocked();
    }

    static int getMax(final IndexNode x0) {
        return x0.getMax();
    }

    static int getOutlineLevel(final IndexNode x0) {
        return x0.getOutlineLevel();
    }

    static boolean isDeleted(final IndexNode x0) {
        return x0.isDeleted();
    }

    static boolean hasPairs(final IndexNode x0) {
        return x0.hasPairs();
    }

    static int[] getPairs(final IndexNode x0) {
        return x0.getPairs();
    }
}
