/*
 * Exposes a clickable band tab's index map, band spec, range and pressed state.
 */
package com.f1j.ss.report;

public interface ReportBorderHost {
   public ReportIndexMap getIndexMap();
   public BandSpec getCellRef();
   public ReportRange getRange();
   public void setPressed( boolean oPressed );
}
