/*
 * Defines the pivot-specific types of a selection error: four EType constants built once in the
 * static initializer, each pairing this package's Resources class with its own id. The constructor
 * only passes the chosen type to the spreadsheet-level SelectionException.
 */
package com.f1j.ss.pivot;

import com.quavivan.util.F1Exception;

public class SelectionException extends com.f1j.spreadsheet.SelectionException {
   public static final F1Exception.EType eCannotGroup;
   public static final F1Exception.EType eCannotUngroup;
   public static final F1Exception.EType eCannotReorder;
   public static final F1Exception.EType eCannotShowHideDetail;
   /**
    * The resource class is cached so that the constants below load it only once.
    */
   static Class resourceClass;

   public SelectionException( F1Exception.EType type ) {
      super( type );
   }

   /**
    * A missing class becomes NoClassDefFoundError, which is unchecked, so the static initializer
    * can call this without a try; if Resources is absent, loading this class fails.
    */
   static Class loadClass( String name ) {
      try {
         return Class.forName( name );
      } catch ( ClassNotFoundException exception ) {
         throw new NoClassDefFoundError( exception.getMessage() );
      }
   }

   static {
      // The first constant loads Resources and stores it; the three later ternaries find
      // resourceClass set and reuse it.
      eCannotGroup = new F1Exception.EType( resourceClass == null ? ( resourceClass = loadClass( "com.f1j.ss.pivot.Resources" ) ) : resourceClass, 1073741827 );
      eCannotUngroup = new F1Exception.EType( resourceClass == null ? ( resourceClass = loadClass( "com.f1j.ss.pivot.Resources" ) ) : resourceClass, 1073741828 );
      eCannotReorder = new F1Exception.EType( resourceClass == null ? ( resourceClass = loadClass( "com.f1j.ss.pivot.Resources" ) ) : resourceClass, 1073741829 );
      eCannotShowHideDetail = new F1Exception.EType( resourceClass == null ? ( resourceClass = loadClass( "com.f1j.ss.pivot.Resources" ) ) : resourceClass, 1073741830 );
   }
}
