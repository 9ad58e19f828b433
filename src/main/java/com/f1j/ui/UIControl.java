package com.f1j.ui;

/**
 * The control inside an editor that takes the keyboard input.
 */
public interface UIControl extends UIComponent {

   /**
    * Gives this control the keyboard focus so that it takes the typing.
    */
   void requestFocus();
}
