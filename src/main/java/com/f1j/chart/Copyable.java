package com.f1j.chart;

/**
 * Marks the resource tables that the locale object cache may hand out as copies for another
 * group. It has no members of its own.
 */
public interface Copyable {
}
