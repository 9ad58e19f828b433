/*
 * Reads primitive values and strings one per call; every method may throw any Exception.
 */
package com.quavivan.util;

/**
 * Data reader.
 *
 */
public interface DataReader {
    byte readByte() throws Exception;

    short readShort() throws Exception;

    int readInt() throws Exception;

    long readLong() throws Exception;

    double readDouble() throws Exception;

    String readString() throws Exception;
}
