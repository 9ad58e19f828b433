/*
 * Holds how a field's items are laid out, in tabular or outline form, plus flags for blank lines,
 * page breaks and subtotals at the top, each with a setter and a matching getter.
 */
package com.f1j.ss.pivot;

import com.quavivan.util.Lockable;
import com.quavivan.util.IdentifiedResource;

public interface FieldLayout extends Lockable {
   EDisplayForm getDisplayForm();

   void setDisplayForm( EDisplayForm displayForm );

   void setWantBlankLines( boolean want );

   void setWantPageBreaks( boolean want );

   void setWantTopSubtotals( boolean want );

   boolean wantBlankLines();

   boolean wantPageBreaks();

   boolean wantTopSubtotals();

   public final static class EDisplayForm extends IdentifiedResource {
      public static final EDisplayForm eTabular = new EDisplayForm();
      public static final EDisplayForm eOutline = new EDisplayForm();
   }
}
