/*
 * Keys a drawing shape by its type, its four bound edges and its properties, so that equal shapes
 * compare and hash alike.
 */
package com.f1j.swing.common;

import com.quavivan.drawing.ShapeProperties;
import com.quavivan.paint.Rect;

/**
 * What makes two shapes the same: the auto-shape type (-1 for a picture or other object), the
 * properties and the bounds.
 */
class ShapeIdentity {

   final int type;
   final ShapeProperties properties;
   final Rect bounds;


   ShapeIdentity(int type, ShapeProperties properties, Rect bounds) {
      this.type = type;
      this.properties = properties;
      this.bounds = bounds;
   }

   ShapeIdentity(ShapeProperties properties, Rect bounds) {
      this(-1, properties, bounds);
   }

   public boolean equals(Object o) {
      if(!(o instanceof ShapeIdentity)) {
         return false;
      }

      ShapeIdentity s = (ShapeIdentity)o;
      // Bounds are compared edge by edge, and properties are compared last.
      return this.type == s.type && this.bounds.left == s.bounds.left && this.bounds.top == s.bounds.top && this.bounds.right == s.bounds.right && this.bounds.bottom == s.bounds.bottom && this.properties.equals(s.properties);
   }

   public int hashCode() {
      // Properties are left out, so equal identities always hash alike; type 0 with bounds 1,2,3,4
      // gives ((0*31+1)*31+2)*31+3*17+4 = 1078.
      return ((this.type * 31 + this.bounds.left) * 31 + this.bounds.top) * 31 + this.bounds.right * 17 + this.bounds.bottom;
   }
}
