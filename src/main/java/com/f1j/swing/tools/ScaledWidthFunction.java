package com.f1j.swing.tools;

import com.quavivan.util.Group;

class ScaledWidthFunction extends WidthFunction
{
   ScaledWidthFunction(short index)
   {
      super(index);
   }

   /**
    * A scale with a fractional part, such as 1.5, returns 22; whole scales such as 2.0 return 14.
    * For negative scales the fraction is negative, so 14 is returned.
    */
   int computeWidth(Group g, double scale)
   {
      // A fractional scale needs the wider size.
      return (scale - (int)scale) > 0 ? 22 : 14;
   }
}
