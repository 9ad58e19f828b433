/*
 * Yields the one-based positions of the set bits of an int, lowest first. next is always computed
 * one step ahead, and 0 marks the end because real positions start at 1.
 */
package com.quavivan.util;

/**
 * Iterates integer bits, skipping zeros.
 *
 */
public class BitIterator {
    int bits;
    int shift;
    int next;

    public BitIterator(int value) {
        this.setValue(value);
    }

    public void setValue(int value) {
        this.bits = value;
        this.shift = 0;
        this.next = this.advance();
    }

    public boolean hasNext() {
        return this.next != 0;
    }

    public int next() {
        int value = this.next;
        this.next = this.advance();
        return value;
    }

    /**
     * For 10 (binary 1010), successive results are 2, then 4, then 0. The >>> shift lets negative
     * values reach zero too.
     */
    private int advance() {
        int value = 0;
        while (this.bits != 0 && (this.bits & 1) == 0) {
            this.bits >>>= 1;
            ++this.shift;
        }

        if (this.bits != 0) {
            this.bits >>>= 1;
            value = ++this.shift;
        }

        return value;
    }
}
