/*
 * Declares the number-format accessors that every pivot field's settings share, and EFunctionType,
 * the fixed set of summary functions for data fields and subtotals, each a constant carrying a
 * short code from 0 to 10.
 */
package com.f1j.ss.pivot;

import com.quavivan.util.IdentifiedResource;
import com.quavivan.util.NumberFormat;

/**
 * Settings every pivot field has: the number format of its values.
 */
public interface BaseFieldSettings {
   NumberFormat getNumberFormat();

   void setNumberFormat( NumberFormat format );

   /** The summary functions of data fields and subtotals. */
   public final static class EFunctionType extends IdentifiedResource {
      /**
       * Codes follow declaration order, from sum at 0 to population variance at 10.
       */
      public static final EFunctionType eSum = new EFunctionType((short) 0);
      public static final EFunctionType eCount = new EFunctionType((short) 1);
      public static final EFunctionType eAverage = new EFunctionType((short) 2);
      public static final EFunctionType eMax = new EFunctionType((short) 3);
      public static final EFunctionType eMin = new EFunctionType((short) 4);
      public static final EFunctionType eProduct = new EFunctionType((short) 5);
      public static final EFunctionType eCountNums = new EFunctionType((short) 6);
      public static final EFunctionType eStdDev = new EFunctionType((short) 7);
      public static final EFunctionType eStdDevP = new EFunctionType((short) 8);
      public static final EFunctionType eVar = new EFunctionType((short) 9);
      public static final EFunctionType eVarP = new EFunctionType((short) 10);

      /**
       * Private, so the eleven constants above are the only instances; each passes its code to
       * IdentifiedResource.
       */
      private EFunctionType( short value ) {
         super(value);
      }
   }
}
