/*
 * Describes where and from what a pivot range is built: its source range, data source information,
 * target location and options.
 */
package com.f1j.ss.pivot;

import com.f1j.spreadsheet.Sheet;
import com.f1j.spreadsheet.CellPoint2;
import com.quavivan.util.F1Exception;
import com.quavivan.util.Lockable;
import com.quavivan.util.IdentifiedResource;

public interface PivotRangeDef extends Lockable {
   DataSourceInfo getDataSourceInfo();

   CellPoint2 getSourceRange();

   int getLocationColumn();

   Sheet getLocationSheet();

   int getLocationRow();

   String getLocation();

   String getLocationLocal();

   ELocationType getLocationType();

   PivotRangeOptions getOptions();

   /**
    * Location can be set by sheet, row and column or as a string; among the setters, only the
    * string forms and setSourceRange declare exceptions.
    */
   void setLocation( Sheet sheet, int row, int column );

   void setSourceRange( CellPoint2 sourceRange ) throws InvalidArgumentException, F1Exception;

   void setLocation( String location ) throws F1Exception;

   void setLocationLocal( String location ) throws F1Exception;

   void setLocationType( ELocationType type );

   void setOptions( PivotRangeOptions options );

   public final static class ELocationType extends IdentifiedResource {
      public static final ELocationType eNewSheet = new ELocationType();
      public static final ELocationType eExistingSheet = new ELocationType();
   }
}
