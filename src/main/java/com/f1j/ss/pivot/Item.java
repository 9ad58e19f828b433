/*
 * Describes one item of a pivot field: its name and source name, position, visibility, whether
 * detail is shown, and, for calculated items, a formula in two forms.
 */
package com.f1j.ss.pivot;

import com.quavivan.util.AccessDeniedException;
import com.quavivan.util.F1Exception;
import com.quavivan.util.Lockable;

public interface Item extends Lockable {
   String getFormula();

   String getFormulaLocal();

   String getName();

   int getPosition();

   String getSourceName();

   boolean isCalculated();

   boolean isShowingDetail();

   boolean isSummary();

   boolean isVisible();

   void setFormula( String formula ) throws DataConflictException, DuplicateNameException, InvalidPivotRangeException, F1Exception;

   void setFormulaLocal( String formula ) throws DataConflictException, DuplicateNameException, InvalidPivotRangeException, F1Exception;

   /**
    * Only moving an item can also be refused with AccessDeniedException or SelectionException; the
    * other setters declare neither.
    */
   void setPosition( int position ) throws AccessDeniedException, InvalidPivotRangeException, DataConflictException, SelectionException, F1Exception;

   void setShowDetail( boolean show ) throws InvalidPivotRangeException, F1Exception;

   void setVisibility( boolean visible ) throws InvalidPivotRangeException, F1Exception;
}
