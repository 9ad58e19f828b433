package com.f1j.ss.pivot;

/**
 * The cells a pivot filter is bound to.
 */
public interface FilterTarget {
}
