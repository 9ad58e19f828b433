package com.f1j.swing.common;

import java.awt.Font;
import java.awt.FontMetrics;

/**
 * One slot of the FontCache: the key (name, size, bold, italic) and the AWT font and metrics made
 * for it.
 */
class FontEntry {

   /**
    * The fields are set directly, and nothing here keeps the font and metrics in step with the key
    * fields.
    */
   String name;
   int size;
   boolean bold;
   boolean italic;
   Font font;
   FontMetrics metrics;
}
