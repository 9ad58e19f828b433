/*
 * Callbacks that refresh a display, handle entered text, and may veto an edit or commit of text.
 */
package com.f1j.spreadsheet;

import com.quavivan.util.TextBuffer;

public interface SheetOperations
extends Constants {
    public void refresh();

    public boolean vetoEdit(TextBuffer text, boolean extend);

    public boolean handleText(String text, int position);

    public boolean vetoCommit(TextBuffer text, boolean extend);
}
