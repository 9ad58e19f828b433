package com.f1j.spreadsheet;

/**
 * A reference to a name that only a data extension (a field, grouping or virtual name of a data
 * range) resolves; the formula engine reports the ones in use.
 */
public interface VirtualReference
{
}
