package com.f1j.swing.common;

import com.f1j.image.IndexedColorEncoder;
import com.f1j.image.PixelImage;
import com.f1j.image.TrueColorEncoder;

/**
 * Encodes an image as PNG: with a colour table of at most 256 entries as an indexed image, else
 * as a true colour one (the choice JBook.encodeImage makes).
 */
public class ImageEncoder extends com.f1j.image.ImageEncoder {

   public byte[] encode(PixelImage img) {
      // Only kind 1 with a table of at most 256 entries, the PNG palette limit, is indexed. No
      // table, or a larger one, means true colour.
      return img.kind == 1 && img.redTable != null && img.redTable.length <= 256?new IndexedColorEncoder().encode(img):new TrueColorEncoder().encode(img);
   }
}
