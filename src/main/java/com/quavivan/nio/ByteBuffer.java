/*
 * Factory and abstract API for byte buffers. allocate and wrap choose an implementation at run
 * time: when ObjConst reports java.nio, they load NioByteBuffer by name, and on any failure they
 * fall back to ByteArrayBuffer. The instance loaded by name is set up through the protected init
 * hooks after its no-argument constructor runs. Subclasses supply all reading and writing, with
 * absolute getAt, getIntAt and putIntAt alongside the relative methods.
 */
package com.quavivan.nio;

import com.quavivan.util.ObjConst;

public abstract class ByteBuffer extends BufferCursor {

    /**
     * Creates a non-direct buffer with the given capacity.
     */
    public static ByteBuffer allocate(int capacity) {
        return createBuffer(capacity, false);
    }

    /**
     * Uses the java.nio-backed buffer when it is available, else the array-backed one.
     */
    private static ByteBuffer createBuffer(int capacity, boolean direct) {
        // Any Throwable from loading, instantiating, casting or init falls through to
        // ByteArrayBuffer, and the direct flag is not passed to that fallback.
        if (ObjConst.hasJavaNio()) {
            try {
                final ByteBuffer buf;
                Class buffClass = Class.forName("com.quavivan.nio.NioByteBuffer");
                buf = (ByteBuffer) buffClass.newInstance();
                buf.init(capacity, direct);
                return buf;
            } catch (Throwable t) {
                // fall back to the array-backed buffer
            }
        }
        return new ByteArrayBuffer(capacity);
    }

    /**
     * Wraps the whole array.
     */
    public static ByteBuffer wrap(byte[] data) {
        // A null array throws NullPointerException here.
        return wrap(data, 0, data.length);
    }

    /**
     * Wraps the given part of the array.
     */
    public static ByteBuffer wrap(byte[] data, int offset, int len) {
        if (ObjConst.hasJavaNio()) {
            try {
                final ByteBuffer buf;
                Class buffClass = Class.forName("com.quavivan.nio.NioByteBuffer");
                buf = (ByteBuffer) buffClass.newInstance();
                buf.init((Object) data, offset, len);
                return buf;
            } catch (Throwable t) {
                // fall back to the array-backed buffer
            }
        }
        return new ByteArrayBuffer(data,offset,len);
    }

    /**
     * Does nothing in this class; createBuffer and wrap call these hooks on the instance created
     * by name, right after its no-argument constructor.
     */
    protected void init(int capacity, boolean isDirect) {
    }

    protected void init(Object src, int offset, int len) {
    }

    public abstract byte[] array();

    public abstract int arrayOffset();

    /**
     * The default returns this same buffer.
     */
    public ByteBuffer cutMiddleMen() {
        return this;
    }

    public abstract ByteBuffer duplicate();

    public abstract boolean equals(Object o);

    public abstract byte get();

    public abstract ByteBuffer get(byte[] dst, int offset, int length);

    public abstract byte getAt(int index);

    public abstract char getChar();

    public abstract int getInt();

    public abstract int getIntAt(int index);

    public abstract short getShort();

    public abstract int hashCode();

    public abstract ByteOrderKind order();

    public abstract ByteBuffer setOrder(ByteOrderKind byteOrderKind);

    public abstract ByteBuffer put(byte b);

    public abstract ByteBuffer put(byte[] src);

    public abstract ByteBuffer put(ByteBuffer src);

    public abstract ByteBuffer putChar(char value);

    public abstract ByteBuffer putInt(int value);

    public abstract ByteBuffer putIntAt(int index, int value);

    public abstract ByteBuffer putShort(short value);

    public abstract ByteBuffer skip(int count);

    public abstract ByteBuffer put(byte[] src, int off, int len);
}
