package com.f1j.ui;

/**
 * Takes the input of the components of a view.
 */
public interface InputListener {

   /**
    * The source is the component of the view the input came from.
    */
   boolean handleInput(UIComponent source);

   boolean handleKey(UIComponent source, int keyCode);

   boolean handleKeyChar(UIComponent source, char keyChar);
}
