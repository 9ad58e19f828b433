/*
 * Reports an unusable pivot range as a state error, carrying either the inherited generic reason
 * or its own eInvalidPivotRange.
 */
package com.f1j.ss.pivot;

import com.quavivan.util.F1Exception;
import com.quavivan.util.InvalidStateException;

public class InvalidPivotRangeException extends InvalidStateException {
   public static final F1Exception.EType eInvalidPivotRange;
   static Class resourceClass;

   /**
    * The no-argument form uses InvalidStateException.eGeneric, not eInvalidPivotRange, so callers
    * who want the specific reason must pass it.
    */
   public InvalidPivotRangeException() {
      this(InvalidStateException.eGeneric);
   }

   public InvalidPivotRangeException( F1Exception.EType type ) {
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
      eInvalidPivotRange = new F1Exception.EType( resourceClass == null ? ( resourceClass = loadClass( "com.f1j.ss.pivot.Resources" ) ) : resourceClass, 1073741864 );
   }
}
