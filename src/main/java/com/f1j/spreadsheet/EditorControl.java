/*
 * Contract shared by the in-cell and formula editors.
 */
package com.f1j.spreadsheet;

import com.f1j.ui.MultiFontTextArea;

public interface EditorControl {
   boolean wantsFocus();

   MultiFontTextArea getTextArea();

   void focusEditor();

   boolean isEditable();
}
