/*
 * Adapts a java.nio.ByteBuffer to this package's ByteBuffer and BufferCursor calls. Each method
 * forwards to the wrapped buffer and returns this for chaining, so position, limit, mark and byte
 * order all live in the java.nio object. A buffer comes either from the sized constructor or from
 * the no-argument constructor followed by an init method. Both routes end in setBuffer and so
 * switch to little-endian; only duplicate keeps whatever order its source has.
 */
package com.quavivan.nio;

import java.nio.ByteOrder;

/**
 * ByteBuffer backed by a java.nio.ByteBuffer, little-endian by default.
 */
public class NioByteBuffer extends ByteBuffer {
    /**
     * Null until init or setBuffer runs on an instance made by the no-argument constructor; every
     * other method dereferences it.
     */
    java.nio.ByteBuffer buffer;

    /**
     * The public no-argument constructor is needed for reflective creation through newInstance;
     * init must be called before use.
     */
    public NioByteBuffer() {
    }

    NioByteBuffer(int size, boolean direct) {
        super();
        init(size, direct);
    }

    /**
     * Wraps a buffer as is, without forcing little-endian, so duplicate keeps the source byte
     * order.
     */
    private NioByteBuffer(java.nio.ByteBuffer buffer) {
        this.buffer = buffer;
    }

    public void init(int size, boolean direct) {
        if (direct) {
            // A direct buffer has no backing array, so array and arrayOffset throw
            // UnsupportedOperationException for it.
            setBuffer(java.nio.ByteBuffer.allocateDirect(size));
        } else {
            setBuffer(java.nio.ByteBuffer.allocate(size));
        }
    }

    public void init(Object data, int offset, int len) {
        // data must be a byte[]. The view spans the whole array with position offset and limit
        // offset plus len, so wrapping a 10-byte array at 2 for 4 reads bytes 2 to 5.
        setBuffer(java.nio.ByteBuffer.wrap((byte[]) data, offset, len));
    }

    /**
     * Every buffer set through here becomes little-endian, overriding the java.nio big-endian
     * default.
     */
    public void setBuffer(java.nio.ByteBuffer buffer) {
        this.buffer = buffer;
        // The order is set on the passed buffer object itself, so a caller still holding that
        // object also sees little-endian reads.
        this.buffer.order(ByteOrder.LITTLE_ENDIAN);
    }

    public int capacity() {
        return buffer.capacity();
    }

    public boolean hasRemaining() {
        return buffer.hasRemaining();
    }

    public int limit() {
        return buffer.limit();
    }

    public BufferCursor setLimit(int newLimit) {
        buffer.limit(newLimit);
        return this;
    }

    public BufferCursor mark() {
        buffer.mark();
        return this;
    }

    public int position() {
        return buffer.position();
    }

    public BufferCursor setPosition(int newPosition) {
        buffer.position(newPosition);
        return this;
    }

    public int remaining() {
        return buffer.remaining();
    }

    public BufferCursor reset() {
        buffer.reset();
        return this;
    }

    public BufferCursor rewind() {
        buffer.rewind();
        return this;
    }

    public byte[] array() {
        return buffer.array();
    }

    public int arrayOffset() {
        return buffer.arrayOffset();
    }

    public ByteBuffer duplicate() {
        // java.nio gives a duplicate big-endian order, so the source order is copied over; content
        // is shared, while position, limit and mark are separate.
        return new NioByteBuffer(buffer.duplicate().order(buffer.order()));
    }

    public boolean equals(Object o) {
        // Returns false when o is not a NioByteBuffer.
        if (!(o instanceof NioByteBuffer)) {
            return false;
        }
        // java.nio compares only the bytes between position and limit, so this result, and
        // hashCode with it, changes as the position moves.
        return buffer.equals(((NioByteBuffer) o).buffer);
    }

    public byte get() {
        return buffer.get();
    }

    public ByteBuffer get(byte[] dst, int offset, int length) {
        buffer.get(dst, offset, length);
        return this;
    }

    public byte getAt(int index) {
        return buffer.get(index);
    }

    public char getChar() {
        return buffer.getChar();
    }

    public int getInt() {
        // Reads four bytes in the current order: 01 00 00 00 gives 1 little-endian but 16777216
        // big-endian.
        return buffer.getInt();
    }

    public int getIntAt(int index) {
        return buffer.getInt(index);
    }

    public short getShort() {
        return buffer.getShort();
    }

    public int hashCode() {
        return buffer.hashCode();
    }

    public ByteOrderKind order() {
        // Any order other than big-endian reports as little-endian.
        if (buffer.order() == ByteOrder.BIG_ENDIAN) {
            return ByteOrderKind.bigEndian;
        }
        return ByteOrderKind.littleEndian;
    }

    public ByteBuffer setOrder(ByteOrderKind byteOrderKind) {
        buffer.order(byteOrderKind == ByteOrderKind.bigEndian ?
                ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
        return this;
    }

    public ByteBuffer put(byte b) {
        buffer.put(b);
        return this;
    }

    public ByteBuffer put(byte[] src) {
        buffer.put(src);
        return this;
    }

    public ByteBuffer put(byte[] src, int off, int len) {
        buffer.put(src, off, len);
        return this;
    }

    public ByteBuffer put(ByteBuffer src) {
        // Works only with another NioByteBuffer; a different ByteBuffer throws ClassCastException.
        buffer.put((((NioByteBuffer) src).buffer));
        return this;
    }

    public ByteBuffer putChar(char value) {
        buffer.putChar(value);
        return this;
    }

    public ByteBuffer putInt(int value) {
        buffer.putInt(value);
        return this;
    }

    public ByteBuffer putIntAt(int index, int value) {
        buffer.putInt(index, value);
        return this;
    }

    public ByteBuffer putShort(short value) {
        buffer.putShort(value);
        return this;
    }

    /**
     * Moves the position forward by amount; java.nio throws IllegalArgumentException if the result
     * is past the limit or negative.
     */
    public ByteBuffer skip(int amount) {
        buffer.position(buffer.position() + amount);
        return this;
    }
}
