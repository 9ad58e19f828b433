package com.f1j.swing.common;

import javax.swing.JPopupMenu;

/**
 * Settings of popup windows shared by the components.
 */
public class WindowUtil {

   /**
    * The one instance shared by every component; get always returns it.
    */
   private static final WindowUtil instance = new WindowUtil();


   public static WindowUtil get() {
      return instance;
   }

   /**
    * A popup that holds a heavyweight panel must be heavyweight too.
    */
   public void apply(JPopupMenu popup, boolean lightWeight) {
      // False makes the popup heavyweight.
      popup.setLightWeightPopupEnabled(lightWeight);
   }
}
