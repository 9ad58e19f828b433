package com.f1j.ui;

/**
 * The component that shows a whole view (the panel of an adapter).
 */
public interface UIPanel extends UIComponent {

   /**
    * Each getLock call is to be paired with a releaseLock call.
    */
   void getLock();

   void releaseLock();
}
