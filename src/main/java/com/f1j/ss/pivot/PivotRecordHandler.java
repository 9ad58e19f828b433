package com.f1j.ss.pivot;

/**
 * Marks a reader that takes the pivot table records of a file's record stream.
 */
public interface PivotRecordHandler {
}
