package com.quavivan.util;

/// An entry of a ChainList.
class Node2
{
    /**
     * Null in the sentinel node.
     */
    Object value;
    Node2  next;
    Node2  prev;

    Node2(Object value, Node2 next, Node2 prev)
    {
        this.value = value;
        this.next = next;
        this.prev = prev;
    }
}
