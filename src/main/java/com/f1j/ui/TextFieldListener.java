package com.f1j.ui;

/**
 * Told when the text of an edit field changes.
 */
public interface TextFieldListener {

   /**
    * The editor is the field whose text changed; setCheckedText does not cause this call.
    */
   void onTextChanged(UITextField editor, int changeType, int pointingAction, int options);
}
