/*
 * Signals pivot operations that break the pivot's structure, each reason being an
 * F1Exception.EType built from the pivot Resources class and its own integer code.
 */
package com.f1j.ss.pivot;

import com.quavivan.util.F1Exception;

public class IllegalPivotException extends DataConflictException {
   public static final F1Exception.EType eGeneric;
   public static final F1Exception.EType eCannotMoveDataToPage;
   public static final F1Exception.EType eDataFieldNotAvailable;
   /**
    * Cached handle on the Resources class; the first constant below loads it and the other two
    * reuse it.
    */
   static Class resourceClass;

   public IllegalPivotException( F1Exception.EType type ) {
      super( type );
   }

   static Class loadClass( String name ) {
      try {
         return Class.forName( name );
      } catch ( ClassNotFoundException exception ) {
         // A missing Resources class becomes an Error, which escapes class initialization and
         // makes later uses of this exception class fail as well.
         throw new NoClassDefFoundError( exception.getMessage() );
      }
   }

   static {
      eGeneric = new F1Exception.EType( resourceClass == null ? ( resourceClass = loadClass( "com.f1j.ss.pivot.Resources" ) ) : resourceClass, 1073741832 );
      eCannotMoveDataToPage = new F1Exception.EType( resourceClass == null ? ( resourceClass = loadClass( "com.f1j.ss.pivot.Resources" ) ) : resourceClass, 1073741831 );
      eDataFieldNotAvailable = new F1Exception.EType( resourceClass == null ? ( resourceClass = loadClass( "com.f1j.ss.pivot.Resources" ) ) : resourceClass, 1073741833 );
   }
}
