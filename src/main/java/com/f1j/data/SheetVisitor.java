/*
 * Callback with a per-sheet visit that returns a boolean, and a complete method.
 */
package com.f1j.data;

import com.f1j.spreadsheet.SheetImpl;
import com.quavivan.util.F1Exception;

public interface SheetVisitor {
    public boolean visit(int i, SheetImpl result) throws Exception;
    public void complete() throws F1Exception;
}
