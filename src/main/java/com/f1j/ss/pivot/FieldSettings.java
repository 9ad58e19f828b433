/*
 * Extends the row and column field settings with sorting, auto-show filtering, layout and subtotal
 * controls for one named field. Auto-show and auto-sort each name a driving field, which can be
 * read singly or as an array with a count. Subtotals are automatic, custom or none, and single
 * function types can be switched on or off.
 */
package com.f1j.ss.pivot;

import com.quavivan.util.F1Exception;
import com.quavivan.util.InvalidIndexException;
import com.quavivan.util.IdentifiedResource;

public interface FieldSettings extends RowColumnFieldSettings {
   /** The name of the field the settings are of. */
   String getName();

   String getAutoShowField();

   String[] getAutoShowFields();

   String getAutoSortField();

   String[] getAutoSortFields();

   EAutoSortOption getAutoSortOption();

   FieldLayout getFieldLayout();

   int getAutoShowFieldCount();

   int getAutoShowItemCount();

   int getAutoSortFieldCount();

   int getCustomSubtotalCount();

   ESubtotalType getSubtotalType();

   boolean isAutoShowEnabled();

   boolean isAutoShowingTopItems();

   boolean isShowingAllItems();

   /**
    * Subtotals are toggled per BaseFieldSettings.EFunctionType, and the lookup by function type
    * can raise InvalidIndexException.
    */
   boolean isSubtotalEnabled( BaseFieldSettings.EFunctionType functionType ) throws InvalidIndexException, F1Exception;

   void setAutoShowEnabled( boolean enabled );

   void setAutoShowingTopItems( boolean topItems );

   /**
    * InvalidArgumentException here is this package's class, which extends
    * com.f1j.spreadsheet.InvalidArgumentException.
    */
   void setAutoShowField( String fieldName ) throws InvalidArgumentException, F1Exception;

   void setAutoSortField( String fieldName ) throws InvalidArgumentException, F1Exception;

   void setAutoSortOption( EAutoSortOption option );

   void setFieldLayout( FieldLayout layout );

   /**
    * setNumAutoShowItems pairs with getAutoShowItemCount, and setAutoShowingTopItems chooses
    * whether those items come from the top.
    */
   void setNumAutoShowItems( int count );

   void setShowAllItems( boolean showAll );

   void setSubtotalEnabled( BaseFieldSettings.EFunctionType functionType, boolean enabled ) throws InvalidIndexException, F1Exception;

   void setSubtotalType( ESubtotalType type );

   public final static class EAutoSortOption extends IdentifiedResource {
      public static final EAutoSortOption eManual = new EAutoSortOption();
      public static final EAutoSortOption eAscending = new EAutoSortOption();
      public static final EAutoSortOption eDescending = new EAutoSortOption();
      public static final EAutoSortOption eDataSourceOrder = new EAutoSortOption();
   }

   public final static class ESubtotalType extends IdentifiedResource {
      public static final ESubtotalType eAutomatic = new ESubtotalType();
      public static final ESubtotalType eCustom = new ESubtotalType();
      public static final ESubtotalType eNone = new ESubtotalType();
   }
}
