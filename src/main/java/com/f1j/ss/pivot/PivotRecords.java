package com.f1j.ss.pivot;

/**
 * Marks a reader of the pivot rule records (rule, filter, item and formula records) of a file.
 */
public interface PivotRecords {
}
