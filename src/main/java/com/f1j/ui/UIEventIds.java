package com.f1j.ui;

/**
 * Kinds of the events sent to UI listeners.
 */
public interface UIEventIds {

   /**
    * These are the values UIEvent.getId returns.
    */
   int MOUSE_EVENT = 1;
   int KEY_EVENT = 2;
   int COMMAND_EVENT = 3;
}
