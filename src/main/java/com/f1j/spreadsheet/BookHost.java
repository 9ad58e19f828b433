/*
 * Declares a PaletteProvider that also hands out its BookImpl through getBook.
 */
package com.f1j.spreadsheet;

import com.quavivan.paint.PaletteProvider;

public interface BookHost extends PaletteProvider {
   BookImpl getBook();
}
