/*
 * Maps band indices to BandSpec entries and each entry to its cell range.
 */
package com.f1j.ss.report;

import com.f1j.spreadsheet.CellRange;

public interface ReportIndexMap {
   public int getCount();
   public BandSpec getBandSpec( int index );
   public CellRange getCellRange( BandSpec oCellRef );
}
