package com.f1j.swing.common;

import java.awt.GraphicsEnvironment;

/**
 * The font family names the system offers, read once.
 */
public class FontNames {

   private static String[] names;


   /**
    * Synchronized, so that two first calls do not both query the system. Every caller gets the
    * same array, so none may change it.
    */
   public static synchronized String[] getAll() {
      if(names == null) {
         names = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
      }

      return names;
   }
}
