package com.quavivan.util;

import java.lang.ref.WeakReference;

public class WeakListNode extends WeakReference {

    public WeakListNode(Object referent, WeakListNode next) {
        super(referent);
        this.next = next;
    }

    // Unlinks cleared nodes from the rest of the chain and returns the first live node.
    public WeakListNode skipCleared() {
        if (next != null) {
            // Recursion clears the tail first, so cleared nodes are unlinked all along the chain;
            // very long chains use deep recursion.
            next = next.skipCleared();
        }
        if (get() == null) {
            return next;
        } else {
            return this;
        }
    }

    /**
     * Accepts a null head, which is returned as null.
     */
    public static final WeakListNode skipClearedChain(WeakListNode node) {
        if (node == null) {
            return null;
        } else {
            return node.skipCleared();
        }
    }

    public WeakListNode next;
}
