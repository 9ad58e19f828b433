/*
 * Works on a selected region of a pivot range: it reports what the selection contains, returns its
 * field and items, and moves, hides, groups, ungroups or drills into them. Moves are given as an
 * EMoveType relative to the current position, and canMove tests a move before it is made.
 */
package com.f1j.ss.pivot;

import com.f1j.spreadsheet.Sheet;
import com.quavivan.util.AccessDeniedException;
import com.quavivan.util.F1Exception;
import com.quavivan.util.IdentifiedResource;

public interface Range {
   /**
    * canMove takes the same EMoveType and Field as move, so a caller can test first; move can also
    * fail with access or data conflicts, which canMove does not declare.
    */
   boolean canMove( EMoveType moveType, Field field ) throws InvalidPivotRangeException, F1Exception;

   boolean containsBlankLine();

   boolean containsDataLine();

   boolean containsFieldTitle();

   boolean containsGrandTotal();

   boolean containsSubtotal();

   Field getField() throws SelectionException, F1Exception;

   Item[] getItems( Field field ) throws SelectionException, F1Exception;

   void group( Field field ) throws InvalidPivotRangeException, SelectionException, F1Exception;

   void hide() throws AccessDeniedException, InvalidPivotRangeException, SelectionException, F1Exception;

   void hideDetail( Field field ) throws InvalidPivotRangeException, SelectionException, F1Exception;

   boolean isPivotDataSelection();

   boolean isPivotLabelSelection();

   boolean isPivotSelection();

   void move( EMoveType moveType, Field field ) throws AccessDeniedException, DataConflictException, InvalidPivotRangeException, SelectionException, F1Exception;

   void setPivotSelectionType( boolean dataSelection, boolean labelSelection ) throws SelectionException;

   void showDetail( Field field ) throws InvalidPivotRangeException, SelectionException, F1Exception;

   /**
    * This overload takes a cell's row and column and returns a Sheet, while the Field overload
    * returns nothing.
    */
   Sheet showDetail( int row, int column ) throws InvalidPivotRangeException, SelectionException, F1Exception;

   void showInnerDetail( Field field, Field innerField ) throws AccessDeniedException, DataConflictException, InvalidPivotRangeException, SelectionException, F1Exception;

   void ungroup( Field field ) throws InvalidPivotRangeException, SelectionException, F1Exception;

   final public static class EMoveType extends IdentifiedResource {
      /**
       * Two moves go to the ends and two go one step from the current position.
       */
      public static final EMoveType eToBeginning = new EMoveType();
      public static final EMoveType eToPrevious = new EMoveType();
      public static final EMoveType eToNext = new EMoveType();
      public static final EMoveType eToEnd = new EMoveType();
   }
}
