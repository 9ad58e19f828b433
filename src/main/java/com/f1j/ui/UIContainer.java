package com.f1j.ui;

/**
 * A panel that holds the child components of its view.
 */
public interface UIContainer extends UIPanel {

   /**
    * Called when one of the child components becomes active.
    */
   void childIsActive();
}
