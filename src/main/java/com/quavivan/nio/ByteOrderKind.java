/*
 * Two constants compared by identity; the private constructor prevents any other instances.
 */
package com.quavivan.nio;

public class ByteOrderKind {
    public static final ByteOrderKind bigEndian = new ByteOrderKind();
    public static final ByteOrderKind littleEndian = new ByteOrderKind();

    private ByteOrderKind() {
    }
}
