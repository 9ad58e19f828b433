/*
 * Exposes alignment, font, property and protection sub-formats on top of a drawing Format.
 */
package com.f1j.spreadsheet;

import com.quavivan.drawing.Format;

public interface ShapeFormat extends Format {
   AlignFormat align();

   ShapeFontFormat font();

   ShapePropertiesFormat properties();

   ProtectionFormat protection();
}
