/*
 * Combines Range and EntryTarget into one type with no members of its own.
 */
package com.f1j.spreadsheet;

import com.quavivan.paint.FormatRunList;
import com.quavivan.util.EntryTarget;
import com.quavivan.util.F1Exception;
import com.quavivan.util.TextBuffer;

public interface AreaSelection
extends Range,
EntryTarget {
}
