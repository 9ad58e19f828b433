package com.f1j.swing.tools;

import com.quavivan.util.Group;

/**
 * Computes a width in pixels for a scale, such as the width of a control column at a zoom; the
 * index says which width it is.
 */
abstract class WidthFunction
{
   private final short index;

   WidthFunction(short index)
   {
      this.index = index;
   }

   short getIndex()
   {
      return index;
   }

   abstract int computeWidth(Group g, double scale);
}
