package com.f1j.ui;

/**
 * A component that decides whether the view's controller gets its mouse events.
 */
public interface MouseAwareComponent {

   /**
    * Returning true hands this component's mouse events to the view's controller.
    */
   boolean wantsMouseEvents();
}
