/*
 * Declares the formula services of a workbook: building CellPoint2 formulas from text, numbers,
 * values, areas, names, ranges and regions, turning formulas back into TextBuffer text, evaluating
 * them into RangeSelection results, and rewriting references when cells, names or sheets move. It
 * also covers recalculation, garbage collection and deferred work per BookImpl, the shared field,
 * grouping and virtual-name sources used while resolving data extensions, and factories for
 * readers, writers, undoable edits, databases and filter producers. init receives the Cache and
 * Group an implementation works with.
 */
package com.f1j.spreadsheet;

import com.f1j.calc.DataExtensionContext;
import com.f1j.ss.filter.FilterProducer;
import com.quavivan.util.BasicLocaleInfo;
import com.quavivan.util.F1Exception;
import com.quavivan.util.Group;
import com.quavivan.util.WeightTableBase;
import com.quavivan.util.CellValue;
import com.quavivan.util.TextBuffer;
import com.quavivan.util.ParseCursor;
import com.quavivan.util.ArrayGrid;

public interface FormulaEngine extends FormulaEngineBase {
   /**
    * checkRecalc, checkGC and recalc(BookImpl, boolean, boolean) throw InterruptedException, so
    * each caller must catch it or pass it on; the recalc overload taking a sheet, row and column
    * does not.
    */
   void checkRecalc(BookImpl book, boolean force, boolean wait) throws InterruptedException;

   void checkSupBooks();

   void checkSharedFields();

   void checkEverything();

   void checkGC(boolean force) throws InterruptedException;

   void checkInvokeLater(BookImpl book);

   /**
    * Three evaluate overloads locate the formula by sheet, row and column, and one by a
    * SearchHandler instead; only the String overload takes raw text with a locale and declares
    * InvalidArgumentException.
    */
   RangeSelection evaluate(CellPoint2 formula, SheetImpl sheet, int row, int col, boolean asArray);

   RangeSelection evaluate(CellPoint2 formula, SheetImpl sheet, int row, int col, boolean asArray, boolean keepReferences);

   RangeSelection evaluate(String text, SheetImpl sheet, int row, int col, boolean asArray, BasicLocaleInfo locale) throws InvalidArgumentException;

   RangeSelection evaluate(CellPoint2 formula, SheetImpl sheet, SearchHandler context);

   /**
    * The source block runs from sheet1, row1, col1 to sheet2, row2, col2 in book, and the
    * destination block is given the same way in destBook, with flags applied to the whole move.
    */
   void fixup(BookImpl book, int sheet1, int row1, int col1, int sheet2, int row2, int col2, BookImpl destBook, int destSheet1, int destRow1, int destCol1, int destSheet2, int destRow2, int destCol2, int flags);

   void fixupRefsTo(CellData name);

   void fixupSheets(BookImpl book, int firstSheet, int lastSheet, int offset);

   void gc();

   /**
    * Because no com.quavivan.util.InvalidArgumentException is imported, the unqualified
    * InvalidArgumentException in this interface is the one in this package.
    */
   CellPoint2 arrayToFormula(ArrayGrid array) throws InvalidArgumentException, F1Exception;

   CellRecord getFormulaCell(SheetImpl sheet, CellFormatState format, int row, int col, CellPoint2 formula);

   /**
    * The formula of the cell at row, col as a copy rows, cols away reads it: relative references
    * keep their offsets, and one that would leave the sheet there becomes #REF!.
    */
   CellPoint2 copyFormula(CellPoint2 formula, int row, int col, int rows, int cols);

   String getFunctionName(int functionId, short flags);

   CalcReader getReader(BookImpl book, short version);

   BookUsage getRelatedBooks(BookImpl book);

   RangeSelection getValue();

   CalcWriter getWriter(BookImpl book, short version);

   void init(Cache cache, Group group);

   void invalidateOrder(BookImpl book);

   void invalidateSupBooks();

   void invalidateRecalc(BookImpl book);

   CellPoint2 numberToFormula(double number) throws InvalidArgumentException;

   CellPoint2 areaToFormula(CellRange area);

   CellPoint2 areaToFormula(SheetImpl sheet, BookImpl book, CellRange area);

   CellPoint2 nameToFormula(CellData name);

   CellPoint2 nameToFormula(BookImpl book, BookImpl refBook, CellData name);

   CellPoint2 rangeToFormula(BookImpl book, MultiSelection range);

   CellPoint2 regionToFormula(AreaList region) throws InvalidArgumentException, F1Exception;

   CellPoint2 regionToFormula(SheetImpl sheet, BookImpl book, AreaList region) throws InvalidArgumentException;

   CellPoint2 valueToFormula(CellValue value) throws InvalidArgumentException;

   /**
    * The parse overloads take text as a String, ParseCursor or TextBuffer, positioned either by
    * sheet, row, column and flags or by a SearchHandler; each also takes a short[] errorInfo and a
    * locale and declares InvalidArgumentException.
    */
   CellPoint2 parse(String text, BookImpl book, SheetImpl sheet, int row, int col, int flags, short[] errorInfo, BasicLocaleInfo locale) throws InvalidArgumentException;

   CellPoint2 parse(ParseCursor cursor, BookImpl book, SheetImpl sheet, int row, int col, int flags, short[] errorInfo, BasicLocaleInfo locale) throws InvalidArgumentException;

   CellPoint2 parse(TextBuffer text, BookImpl book, SheetImpl sheet, int row, int col, int flags, short[] errorInfo, BasicLocaleInfo locale) throws InvalidArgumentException;

   CellPoint2 parse(TextBuffer text, BookImpl book, SearchHandler context, short[] errorInfo, BasicLocaleInfo locale) throws InvalidArgumentException;

   void recalc(BookImpl book, boolean force, boolean wait) throws InterruptedException;

   void recalc(SheetImpl sheet, int row, int col);

   void scheduleGC();

   /**
    * unparse mirrors parse and returns a TextBuffer; the longest overload adds flags and an
    * UnparsableToken.
    */
   TextBuffer unparse(CellPoint2 formula, BookImpl book, SheetImpl sheet, int row, int col, BasicLocaleInfo locale);

   TextBuffer unparse(CellPoint2 formula, BookImpl book, SheetImpl sheet, int row, int col, BasicLocaleInfo locale, int flags);

   TextBuffer unparse(CellPoint2 formula, BookImpl book, SheetImpl sheet, int row, int col, BasicLocaleInfo locale, int flags, UnparsableToken token);

   TextBuffer unparse(CellPoint2 formula, BookImpl book, SearchHandler context, BasicLocaleInfo locale);

   /**
    * Each makeNew method takes and returns a FieldSource, one per kind: fields, groupings and
    * virtual names, the same three kinds the invalidateShared methods below name.
    */
   FieldSource makeNewFieldSource(FieldSource source);

   FieldSource makeNewGroupingSource(FieldSource source);

   FieldSource makeNewVirtualNameSource(FieldSource source);

   void invalidateAllDataExtensions();

   void invalidateSharedFields();

   void invalidateSharedGroupings();

   void invalidateSharedVirtualNames();

   /**
    * The begin and end methods are declared in pairs, one pair for resolving data extensions with
    * isResolvingDataExtensions as its query and one for data-extension fixup; both begin methods
    * take the same three FieldSource arguments.
    */
   void beginResolveDataExtensions(DataExtensionContext context, FieldSource fields, FieldSource groupings, FieldSource virtualNames);

   void endResolveDataExtensions();

   boolean isResolvingDataExtensions();

   void beginDataExtensionFixup(FieldSource fields, FieldSource groupings, FieldSource virtualNames);

   void endDataExtensionFixup();

   void setEverythingToUnused();

   VirtualReference[] getUsedVirtualReferences();

   boolean isValidNameFirstChar(WeightTableBase table, short character);

   boolean isValidNameChar(WeightTableBase table, short character);

   /**
    * Unlike the rest of this interface, this method declares
    * com.quavivan.util.InvalidArgumentException by its full name, together with
    * InvalidDataException.
    */
   ConsolidationRange getConsolidationRange(SheetImpl sheet, CellPoint2 formula, boolean useTopLabels, boolean useLeftLabels) throws com.quavivan.util.InvalidArgumentException, InvalidDataException;

   SheetViewListener getUndoableBookEdit(BookImpl book);

   SheetViewListener getUndoableSheetEdit(BookImpl book, MultiSelection range);

   DataBase createDatabase();

   FilterProducer createFilterProducer();
}
