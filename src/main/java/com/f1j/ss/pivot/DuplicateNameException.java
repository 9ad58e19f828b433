/*
 * Defines the pivot error type for a duplicate pivot range name. A static initializer builds it
 * against the com.f1j.ss.pivot.Resources class.
 */
package com.f1j.ss.pivot;

import com.quavivan.util.F1Exception;

public class DuplicateNameException extends com.quavivan.util.DuplicateNameException {
   public static final F1Exception.EType eDuplicatePivotRangeName;
   /**
    * The resource class is cached so that the constants below load it only once.
    */
   static Class resourceClass;

   public DuplicateNameException( F1Exception.EType type ) {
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
      // The resource class is loaded through loadClass only while resourceClass is still null. If
      // that class is missing, NoClassDefFoundError is raised while this class initialises.
      eDuplicatePivotRangeName = new F1Exception.EType( resourceClass == null ? ( resourceClass = loadClass( "com.f1j.ss.pivot.Resources" ) ) : resourceClass, 1073741826 );
   }
}
