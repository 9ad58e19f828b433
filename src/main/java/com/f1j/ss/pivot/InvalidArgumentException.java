/*
 * Adds pivot-specific reasons to the spreadsheet argument exception, one static EType constant per
 * reason, each tied to the pivot Resources class and its own integer code. Because the class
 * shares its parent's simple name, the bare name InvalidArgumentException inside this package
 * means this subclass.
 */
package com.f1j.ss.pivot;

import com.quavivan.util.F1Exception;

public class InvalidArgumentException extends com.f1j.spreadsheet.InvalidArgumentException {
   public static final F1Exception.EType eTwiceEnteredFieldsAndCalcItems;
   public static final F1Exception.EType eNoCustomTotalsAndCalcItems;
   public static final F1Exception.EType eNoComplexSummariesAndCalcItems;
   public static final F1Exception.EType eInvalidF1DataSource;
   public static final F1Exception.EType ePageWrapCountInvalid;
   public static final F1Exception.EType eInvalidSourceReference;
   /**
    * Starts null; the first initializer below loads Resources into it and the other five reuse it
    * instead of loading the class again.
    */
   static Class resourceClass;

   public InvalidArgumentException( F1Exception.EType reason ) {
      super( reason );
   }

   static Class loadClass( String name ) {
      try {
         return Class.forName( name );
      } catch ( ClassNotFoundException exception ) {
         // Turning the checked exception into NoClassDefFoundError lets the static block call this
         // without a try, at the cost of failing class initialization.
         throw new NoClassDefFoundError( exception.getMessage() );
      }
   }

   static {
      // The six reason codes are all distinct, so no two constants share a code.
      eTwiceEnteredFieldsAndCalcItems = new F1Exception.EType( resourceClass == null ? ( resourceClass = loadClass( "com.f1j.ss.pivot.Resources" ) ) : resourceClass, 1073741848 );
      eNoCustomTotalsAndCalcItems = new F1Exception.EType( resourceClass == null ? ( resourceClass = loadClass( "com.f1j.ss.pivot.Resources" ) ) : resourceClass, 1073741846 );
      eNoComplexSummariesAndCalcItems = new F1Exception.EType( resourceClass == null ? ( resourceClass = loadClass( "com.f1j.ss.pivot.Resources" ) ) : resourceClass, 1073741847 );
      eInvalidF1DataSource = new F1Exception.EType( resourceClass == null ? ( resourceClass = loadClass( "com.f1j.ss.pivot.Resources" ) ) : resourceClass, 1073741851 );
      // PivotRangeOptions.setPageWrapCount declares this exception, and that interface bounds the
      // count with kMinPageWrapCount and kMaxPageWrapCount.
      ePageWrapCountInvalid = new F1Exception.EType( resourceClass == null ? ( resourceClass = loadClass( "com.f1j.ss.pivot.Resources" ) ) : resourceClass, 1073741840 );
      eInvalidSourceReference = new F1Exception.EType( resourceClass == null ? ( resourceClass = loadClass( "com.f1j.ss.pivot.Resources" ) ) : resourceClass, 1073741871 );
   }
}
