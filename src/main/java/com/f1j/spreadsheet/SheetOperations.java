package com.f1j.spreadsheet;

import com.quavivan.util.TextBuffer;

/**
 * Text dispatch operations over a sheet; the boolean results report whether the text was handled.
 */
public interface SheetOperations
extends Constants {
    public void flush();

    public boolean dispatchInsert(TextBuffer text, boolean extend);

    public boolean dispatchString(String text, int position);

    public boolean dispatchRemove(TextBuffer text, boolean extend);
}
