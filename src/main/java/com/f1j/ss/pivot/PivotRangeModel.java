/*
 * Tracks the active pivot range, field, cell and selection, and creates pivot ranges either from a
 * definition or from a data query placed at a sheet index, row and column.
 */
package com.f1j.ss.pivot;

import com.f1j.data.query.DataQuery;
import com.quavivan.util.AccessDeniedException;
import com.quavivan.util.F1Exception;
import com.quavivan.util.Lockable;

public interface PivotRangeModel extends Lockable {
   PivotRange applyPivotRangeDef( PivotRangeDef definition ) throws DuplicateNameException, InvalidPivotRangeException, InvalidArgumentException, com.quavivan.util.InvalidDataException, F1Exception;

   PivotRange createPivotRange( int sheetIndex, int row, int column, DataQuery query ) throws DuplicateNameException, InvalidPivotRangeException, InvalidArgumentException, com.quavivan.util.InvalidDataException, F1Exception;

   /**
    * Both getActiveCell forms declare the spreadsheet SelectionException, written in full because
    * this package has its own SelectionException.
    */
   Range getActiveCell() throws com.f1j.spreadsheet.SelectionException, F1Exception;

   Range getActiveCell( Range range ) throws com.f1j.spreadsheet.SelectionException, F1Exception;

   Field getActiveField();

   PivotRange getActivePivotRange();

   PivotRangeDef getPivotRangeDef();

   Range getSelectedRange();

   Range getSelectedRange( Range range );

   boolean isFieldLabelActive();

   /**
    * Takes the PivotRange to refresh as an argument, unlike PivotRange.refresh, which acts on its
    * own range.
    */
   void refresh( PivotRange pivotRange ) throws AccessDeniedException, DataConflictException, com.quavivan.util.InvalidDataException, F1Exception;

   void setSelection( Range range ) throws InvalidArgumentException, F1Exception;
}
