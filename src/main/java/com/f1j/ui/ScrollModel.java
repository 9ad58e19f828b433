package com.f1j.ui;

/**
 * A scroll bar as the view sees it.
 */
public interface ScrollModel {

   /**
    * All four values are set in one call, in the order value, visible, minimum, maximum.
    */
   void setValues(int value, int visible, int minimum, int maximum);
}
