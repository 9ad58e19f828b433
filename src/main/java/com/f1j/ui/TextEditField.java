package com.f1j.ui;

/**
 * An edit field whose text and selection the controller reads and changes.
 */
public interface TextEditField extends UITextField {

   String getText();

   char charAt(int index);

   int indexOf(char ch);

   int getSelectionStart();

   int getSelectionEnd();

   /**
    * The selection runs from start to end, as read back by getSelectionStart and getSelectionEnd.
    */
   void select(int start, int end);

   void setCaretPosition(int position);

   void replaceSelection(String text);

   /**
    * Sets the text without telling the listeners.
    */
   void setCheckedText(String text);

   boolean isShowing();
}
