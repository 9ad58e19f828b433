/*
 * Declares position, limit, mark and capacity accessors. The setters, mark, reset and rewind
 * return a BufferCursor, so calls can be chained.
 */
package com.quavivan.nio;

/**
 * Counterpart of java.nio.Buffer with only the methods this package needs.
 */
public abstract class BufferCursor {
    public abstract int capacity();

    public abstract boolean hasRemaining();

    public abstract int limit();

    public abstract BufferCursor setLimit(int newLimit);
    public abstract BufferCursor mark();
    public abstract int position();

    public abstract BufferCursor setPosition(int newPosition);

    public abstract int remaining();

    public abstract BufferCursor reset();

    public abstract BufferCursor rewind();
}
