package com.f1j.ui;

import com.quavivan.paint.HitRect;

/**
 * A component placed by a view: its bounds are set by the view, and input from it reaches the
 * view's controller.
 */
public interface UIComponent {

   boolean isFocus();

   void destroy();

   /**
    * Fills rect in place rather than returning a new rectangle.
    */
   void getBounds(HitRect rect);

   void setBoundsWithClip(int x, int y, int width, int height, int clipX, int clipY, int clipWidth, int clipHeight);
}
