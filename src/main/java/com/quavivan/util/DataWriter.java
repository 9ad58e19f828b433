/*
 * Writes one byte, short, int, long, double or string per call; each method may throw any checked
 * Exception.
 */
package com.quavivan.util;

/**
 * Data writer.
 *
 */
public interface DataWriter {
    void writeByte(byte value) throws Exception;

    void writeShort(short value) throws Exception;

    void writeInt(int value) throws Exception;

    void writeLong(long value) throws Exception;

    void writeDouble(double value) throws Exception;

    void writeString(String value) throws Exception;
}
