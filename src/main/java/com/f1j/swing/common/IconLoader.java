package com.f1j.swing.common;

import com.f1j.swing.tools.ImageLoader;
import com.quavivan.util.RscBase;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

/**
 * Makes the images and icons of resource ids, laid over a background colour. A resource with no
 * image data gives a blank 16 by 16 image, so menus and buttons keep their size.
 */
public class IconLoader {

   private static final int BLANK_SIZE = 16;


   public static Image loadImage(RscBase resources, int id, Color background) {
      byte[] data = resources.getImageData(id);
      // Null or empty data gives the blank image.
      Image img = data != null && data.length > 0?ImageLoader.loadImage(data):null;
      // getWidth(null) gives -1 while the size is still unknown; the max below keeps the buffer at
      // 1 pixel or more.
      int w = img != null?img.getWidth(null):BLANK_SIZE;
      int h = img != null?img.getHeight(null):BLANK_SIZE;
      BufferedImage out = new BufferedImage(Math.max(w, 1), Math.max(h, 1), BufferedImage.TYPE_INT_ARGB);
      // The blank image stays fully transparent.
      if(img != null) {
         Graphics2D g = out.createGraphics();
         // The background is filled first so that it shows through the image's transparent pixels.
         g.setColor(background);
         g.fillRect(0, 0, w, h);
         g.drawImage(img, 0, 0, null);
         g.dispose();
      }

      return out;
   }

   public static ImageIcon loadIcon(RscBase resources, int id, Color background) {
      return new ImageIcon(loadImage(resources, id, background));
   }
}
