package com.f1j.ss.pivot;

import com.f1j.data.query.DataQuery;
import com.f1j.spreadsheet.CellPoint2;
import com.quavivan.util.F1Exception;
import com.quavivan.util.IdentifiedResource;

/**
 * Where a pivot range definition takes its data: a list (a cell range with headers), an external
 * query, or another pivot range whose cache it shares.
 */
public interface DataSourceInfo {
   /**
    * Tells which of the list, the query or the source pivot range applies.
    */
   EType getType();

   void setType( EType type );

   /** The list the data comes from (type eList), null when none is set. */
   CellPoint2 getList();

   /** Takes list as the source list. */
   void applyList( CellPoint2 list ) throws F1Exception;

   /** The list around the active cell: the current region with its header row. */
   CellPoint2 detectList() throws F1Exception;

   /** The source range as the range field of the wizard shows it. */
   CellPoint2 getRange();

   /**
    * Sets the source as the wizard's range field edits it.
    */
   void setRange( CellPoint2 range ) throws F1Exception;

   /** A pivot range of the book that already uses this range as source, null when none does. */
   PivotRange findPivotRangeForRange( CellPoint2 range ) throws F1Exception;

   DataQuery getDataQuery() throws F1Exception;

   /**
    * The query to read the data from when the type is eF1ExternalData.
    */
   void setDataQuery( DataQuery query ) throws F1Exception;

   /** A pivot range of the book that already uses this query, null when none does. */
   PivotRange findPivotRangeForQuery( DataQuery query ) throws F1Exception;

   /** The pivot ranges of the book that can serve as source. */
   int getPivotRangeCount();

   PivotRange[] getPivotRanges();

   /** The name shown for range in lists: the sheet name and the range name. */
   String getPivotRangeDisplayName( PivotRange range );

   PivotRange getSourcePivotRange();

   /**
    * The pivot range whose source is shared when the type is ePivotRange.
    */
   void setSourcePivotRange( PivotRange range );

   /**
    * Private constructor: eList, eF1ExternalData and ePivotRange are the only instances and are
    * compared by identity.
    */
   public final static class EType extends IdentifiedResource {
      public static final EType eList = new EType((short) 0);
      public static final EType eF1ExternalData = new EType((short) 1);
      public static final EType ePivotRange = new EType((short) 2);

      private EType( short value ) {
         super(value);
      }
   }
}
