/*
 * Pivot-specific conflict types, built once in the static initializer against the class
 * com.f1j.ss.pivot.Resources, which the first line loads and caches in resourceClass for the
 * second line to reuse.
 */
package com.f1j.ss.pivot;

import com.quavivan.util.F1Exception;

public class DataConflictException extends com.f1j.spreadsheet.DataConflictException {
   public static final F1Exception.EType eBadFormula;
   public static final F1Exception.EType eFieldNotInPageArea;
   /**
    * The resource class is cached so that the constants below load it only once.
    */
   static Class resourceClass;

   public DataConflictException( F1Exception.EType type ) {
      super( type );
   }

   /**
    * Turns a missing class into NoClassDefFoundError, an unchecked error, so the static
    * initializer needs no checked-exception handling.
    */
   static Class loadClass( String name ) {
      try {
         return Class.forName( name );
      } catch ( ClassNotFoundException exception ) {
         throw new NoClassDefFoundError( exception.getMessage() );
      }
   }

   static {
      eBadFormula = new F1Exception.EType( resourceClass == null ? ( resourceClass = loadClass( "com.f1j.ss.pivot.Resources" ) ) : resourceClass, 1073741824 );
      eFieldNotInPageArea = new F1Exception.EType( resourceClass == null ? ( resourceClass = loadClass( "com.f1j.ss.pivot.Resources" ) ) : resourceClass, 1073741825 );
   }
}
