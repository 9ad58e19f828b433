/*
 * Declares the API of one pivot range field. It covers moving the field into the row, column, page
 * or data area and ordering it there, reading its items, summaries and page selection, and editing
 * its settings, grouping and calculated items. Each method that changes the field declares the
 * checked exceptions it may raise, most often InvalidPivotRangeException, DataConflictException
 * and F1Exception.
 */
package com.f1j.ss.pivot;

import com.quavivan.util.AccessDeniedException;
import com.quavivan.util.F1Exception;
import com.quavivan.util.InvalidIndexException;
import com.quavivan.util.Lockable;

/**
 * A field of a pivot range as the API and the dialogs see it: its place (row, column, page or
 * data area), its items, settings, grouping and calculated items. AbstractPivotField.getField()
 * hands these out.
 */
public interface Field extends Lockable {
   /**
    * Both forms take a name and a formula and return the new Item. DuplicateNameException is among
    * the exceptions they declare.
    */
   Item addCalculatedItem(String name, String formula) throws DataConflictException, DuplicateNameException, InvalidPivotRangeException, F1Exception;

   Item addCalculatedItemLocal(String name, String formula) throws DataConflictException, DuplicateNameException, InvalidPivotRangeException, F1Exception;

   void applyFieldGroupDef(FieldGroupDef def) throws InvalidPivotRangeException, DataConflictException, SelectionException, F1Exception;

   boolean canAddToArea(Area a);

   /**
    * The checkCan methods return nothing, so a refusal reaches the caller only as an exception.
    */
   void checkCanAddCalculatedItem() throws DataConflictException, InvalidPivotRangeException;

   void checkCanShowDateGroupDialog() throws InvalidPivotRangeException;

   void checkCanShowFieldSettings() throws InvalidPivotRangeException;

   void checkCanShowItemFilterDlg() throws InvalidPivotRangeException;

   void checkCanShowNumericGroupDialog() throws InvalidPivotRangeException;

   FieldGroupDef createFieldGroupDef() throws InvalidPivotRangeException;

   void deleteCalculatedItem(String calculatedItem) throws InvalidPivotRangeException, F1Exception;

   int getCalculatedItemCount();

   Item getCalculatedItem(int index);

   boolean hasCalculatedItem();

   RowColumnFieldSettings getDataFieldSettings();

   FieldGroupDef getFieldGroupDef();

   String getFormula();

   String getFormulaLocal();

   FieldSettings getFieldSettings();

   /**
    * The index lookup declares InvalidIndexException for a bad index, while the label lookup
    * declares no checked exception.
    */
   Item getItem(int index) throws InvalidIndexException;

   Item getItem(String itemLabel);

   int getItemCount();

   String getName();

   /**
    * Puts the field in an area: rows, columns or page (out of the area it was in), data (the
    * field is summarised there, and stays where it was), or none (out of its area).
    */
   void setOrientation( PivotRange.EArea area ) throws AccessDeniedException, DataConflictException, InvalidPivotRangeException, SelectionException, F1Exception;

   PivotRange.EArea getOrientation();

   int getPosition();

   String getSourceName();

   /**
    * Summaries are read by index together with getSummaryCount. This call may also raise
    * DataConflictException.
    */
   Field getSummary(int index) throws DataConflictException, InvalidIndexException;

   int getSummaryCount();

   SummaryFieldSettings getSummaryFieldSettings();

   void hide() throws AccessDeniedException, InvalidPivotRangeException, SelectionException, F1Exception;

   boolean isCalculated();

   boolean isDataField();

   boolean isDeleted();

   boolean isGrouped();

   boolean isInner();

   boolean isNumeric();

   boolean isSummary();

   void setDataFieldSettings(RowColumnFieldSettings info) throws DataConflictException, InvalidPivotRangeException, F1Exception;

   /**
    * Takes a whole settings object, of the kind getFieldSettings returns, rather than single
    * values.
    */
   void setFieldSettings(FieldSettings info) throws DataConflictException, InvalidPivotRangeException, F1Exception;

   void setFormula(String formula) throws AccessDeniedException, DataConflictException, DuplicateNameException, InvalidPivotRangeException, F1Exception;

   void setFormulaLocal(String formula) throws AccessDeniedException, DataConflictException, DuplicateNameException, InvalidPivotRangeException, F1Exception;

   void setSummaryFieldSettings(SummaryFieldSettings info) throws InvalidPivotRangeException, F1Exception;

   Item getPage() throws DataConflictException;

   /**
    * A page item is chosen either by its label or by an Item. Both forms declare
    * InvalidPivotRangeException and DataConflictException.
    */
   void setPage(String itemLabel) throws InvalidPivotRangeException, DataConflictException, F1Exception;

   void setPage(Item item) throws InvalidPivotRangeException, DataConflictException, F1Exception;

   Item[] getPageItems() throws DataConflictException;

   /**
    * Moves the field within its area. It declares the same checked exceptions as setOrientation.
    */
   void setPosition(int pos) throws AccessDeniedException, InvalidPivotRangeException, DataConflictException, SelectionException, F1Exception;
}
