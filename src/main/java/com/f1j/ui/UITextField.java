package com.f1j.ui;

/**
 * A one-line edit field of a view, such as the edit bar.
 */
public interface UITextField extends UIControl {

   /**
    * Listeners hear text changes, except those made through setCheckedText.
    */
   void addListener(TextFieldListener listener);

   void removeListener(TextFieldListener listener);
}
