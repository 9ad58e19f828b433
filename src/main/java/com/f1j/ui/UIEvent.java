package com.f1j.ui;

/**
 * An event a view sends to its UI listeners: what sent it (may be null) and its kind
 * (UIEventIds).
 */
public class UIEvent {

   private final Object source;
   private final int id;


   /**
    * The source may be null; the id is one of the UIEventIds values.
    */
   public UIEvent(Object source, int id) {
      this.source = source;
      this.id = id;
   }

   public Object getSource() {
      return this.source;
   }

   public int getId() {
      return this.id;
   }
}
