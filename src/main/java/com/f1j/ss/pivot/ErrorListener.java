package com.f1j.ss.pivot;

import com.quavivan.util.IdentifiedResource;

/**
 * Told of errors that come up while a pivot range updates, such as a circular reference.
 */
public interface ErrorListener {
   /**
    * Called with one of the EType constants below.
    */
   void onError( EType type );

   public final static class EType extends IdentifiedResource {
      public static final EType eGeneric = new EType((short) 0);
      public static final EType eCircularReference = new EType((short) 1);

      /**
       * Private, so eGeneric and eCircularReference are the only types there are.
       */
      private EType( short value ) {
         super(value);
      }
   }
}
