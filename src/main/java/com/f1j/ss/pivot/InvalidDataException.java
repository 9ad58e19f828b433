/*
 * Extends the spreadsheet data exception with one pivot reason, eExternalQueryFailed, whose EType
 * is created once at class initialization from the pivot Resources class.
 */
package com.f1j.ss.pivot;

import com.quavivan.util.F1Exception;

public class InvalidDataException extends com.f1j.spreadsheet.InvalidDataException {
   public static final F1Exception.EType eExternalQueryFailed;
   static Class resourceClass;

   public InvalidDataException( F1Exception.EType type ) {
      super( type );
   }

   static Class loadClass( String name ) {
      try {
         return Class.forName( name );
      } catch ( ClassNotFoundException exception ) {
         // A failed lookup is rethrown as NoClassDefFoundError, which halts initialization of this
         // class.
         throw new NoClassDefFoundError( exception.getMessage() );
      }
   }

   static {
      eExternalQueryFailed = new F1Exception.EType( resourceClass == null ? ( resourceClass = loadClass( "com.f1j.ss.pivot.Resources" ) ) : resourceClass, 1073741852 );
   }
}
