/*
 * Extends the shared name exception with two pivot reasons, one for field names and one for pivot
 * range names, both created once when the class initializes.
 */
package com.f1j.ss.pivot;

import com.quavivan.util.F1Exception;

public class InvalidNameException extends com.quavivan.util.InvalidNameException {
   public static final F1Exception.EType eInvalidFieldName;
   public static final F1Exception.EType eInvalidPivotRangeName;
   /**
    * Filled by the first initializer below; the second one reuses the loaded class.
    */
   static Class resourceClass;

   public InvalidNameException( F1Exception.EType type ) {
      super( type );
   }

   static Class loadClass( String name ) {
      try {
         return Class.forName( name );
      } catch ( ClassNotFoundException exception ) {
         throw new NoClassDefFoundError( exception.getMessage() );
      }
   }

   static {
      eInvalidFieldName = new F1Exception.EType( resourceClass == null ? ( resourceClass = loadClass( "com.f1j.ss.pivot.Resources" ) ) : resourceClass, 1073741835 );
      // PivotRangeOptions.setName declares this exception alongside DuplicateNameException.
      eInvalidPivotRangeName = new F1Exception.EType( resourceClass == null ? ( resourceClass = loadClass( "com.f1j.ss.pivot.Resources" ) ) : resourceClass, 1073741842 );
   }
}
