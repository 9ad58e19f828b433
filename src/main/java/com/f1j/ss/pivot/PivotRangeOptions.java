/*
 * Holds the display, printing, totals and naming options of a pivot range as paired getters and
 * setters. Only setName and setPageWrapCount can fail; the other setters declare no exceptions.
 */
package com.f1j.ss.pivot;

import com.quavivan.util.F1Exception;
import com.quavivan.util.Lockable;

public interface PivotRangeOptions extends Lockable {
   /**
    * Interface fields are implicitly public static final; these two give the bounds of the page
    * wrap count.
    */
   int kMinPageWrapCount = 0;
   int kMaxPageWrapCount = 255;

   boolean alwaysDisplayItems();

   boolean displayErrorString();

   boolean displayNullString();

   String getErrorString();

   String getName();

   String getNullString();

   int getPageWrapCount();

   boolean isDrillDownEnabled();

   boolean preserveFormatting();

   boolean repeatLabelsWhenPrinting();

   void setAlwaysDisplayItems( boolean alwaysDisplay );

   void setDisplayErrorString( boolean display );

   void setDisplayNullString( boolean display );

   void setErrorString( String errorString );

   /**
    * Renaming can fail as a duplicate or as a bad name; InvalidNameException here is this
    * package's class, which has eInvalidPivotRangeName.
    */
   void setName( String name ) throws DuplicateNameException, InvalidNameException, F1Exception;

   void setNullString( String nullString );

   /**
    * The InvalidArgumentException here is this package's class, which has ePageWrapCountInvalid.
    */
   void setPageWrapCount( int count ) throws InvalidArgumentException, F1Exception;

   void setDrillDownEnabled( boolean enabled );

   void setPreserveFormatting( boolean preserve );

   void setRepeatLabelsWhenPrinting( boolean repeat );

   void setSubtotalHiddenPageItems( boolean subtotal );

   void setUseAcrossPageLayout( boolean useAcross );

   void setUseAutoFormat( boolean useAutoFormat );

   void setWantColumnGrandTotal( boolean want );

   void setWantMergedLabels( boolean want );

   void setWantPrintedTitles( boolean want );

   void setWantRowGrandTotal( boolean want );

   boolean subtotalHiddenPageItems();

   boolean useAcrossPageLayout();

   boolean useAutoFormat();

   boolean wantColumnGrandTotal();

   boolean wantMergedLabels();

   boolean wantPrintedTitles();

   boolean wantRowGrandTotal();
}
