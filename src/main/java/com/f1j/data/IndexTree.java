/*
 * Keeps IndexNode entries sorted by key and hands back the node for a key, creating it on first
 * request, so each key maps to one node. The lookup uses a single reusable probe node whose key is
 * overwritten before each search.
 */
package com.f1j.data;

import com.quavivan.util.Copyable;
import com.quavivan.util.GroupCell;
import com.quavivan.util.SortedArray;

class IndexTree extends SortedArray {
    private final IndexNode sentinelNode;

    IndexTree() {
        // The element class is loaded once and then cached in the static holder field.
        super(IndexOwnerHolder.elementClass == null ? (IndexOwnerHolder.elementClass = IndexOwnerHolder.class$("com.f1j.data.IndexNode")) : IndexOwnerHolder.elementClass);
        this.sentinelNode = new IndexNode(-1);
    }

    /**
     * Orders nodes by key alone, returning -1, 0 or 1; the group argument plays no part.
     */
    protected int compare(final Copyable leftElement, final Copyable rightElement, final GroupCell group) {
        final int leftKey = IndexNode.getKey((IndexNode)leftElement);
        final int rightKey = IndexNode.getKey((IndexNode)rightElement);
        int retVal = 0;

        if (leftKey == rightKey) {
            retVal = 0;
        }
        else if (leftKey < rightKey) {
            retVal = -1;
        }
        else {
            retVal = 1;
        }

        return retVal;
    }

    private final IndexNode getNode(final int index) {
        return (IndexNode)this.get(index);
    }

    /**
     * Synchronized because the probe node is shared, so two lookups at once could overwrite each
     * other's key. A negative index means no match, and the new node is inserted in key order:
     * with keys {2,9}, key 5 goes between them.
     */
    private final synchronized IndexNode findOrAddNode(final int key) {
        // reuse a single probe node for the lookup
        IndexNode.setKey(this.sentinelNode, key);

        final int index = this.indexOf(this.sentinelNode);
        IndexNode node;
        if (index >= 0) {
            node = this.getNode(index);
        }
        else {
            node = new IndexNode(key);
            this.insertSorted(node);
        }

        return node;
    }

    static IndexNode findOrAddNode(final IndexTree x0, final int x1) {
        return x0.findOrAddNode(x1);
    }
}
