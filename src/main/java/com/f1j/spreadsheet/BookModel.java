/*
 * Declares the operations of a spreadsheet workbook model, with no method bodies. It covers
 * loading and saving through file names, streams, URLs and byte arrays, and reading and writing
 * cell entries, numbers, formulas, text and formats by int row and column. It also controls
 * selections, sheets, panes, printing, protection, drawing objects, find and replace, filtering,
 * pivot ranges and report modes. Many overloads also take an int sheet, and ranges are given as
 * four ints. Most families are overload sets that differ by a sheet index, a short code, or a
 * ReadParams or WriteParams object. The interface holds no state beyond four short constants, and
 * its signatures impose no call order.
 */
package com.f1j.spreadsheet;

import com.f1j.data.DataRangeCollection;
import com.f1j.data.DataSourceCollection;
import com.f1j.ss.filter.AutoFilter;
import com.f1j.ss.report.ReportParameterCollection;
import com.f1j.ss.pivot.PivotRange;
import com.f1j.ss.pivot.PivotRangeModel;
import com.quavivan.util.F1Exception;
import com.quavivan.util.UnsupportedFeatureException;

import java.awt.Point;
import java.awt.Rectangle;
import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Every method declared here is implicitly public and abstract, so an implementing class must make
 * each one public. An implementation may not throw a checked exception that its signature does not
 * list. Methods such as getActiveRow list none, so they can report failure only through unchecked
 * exceptions, errors or their return value.
 */
public interface BookModel extends Constants {

  /**
   * The four codes are distinct powers of two (1, 2, 4 and 8), so each holds one bit and any mix
   * can be ORed and tested with a mask. For example, YES | NO is 12, and (12 & YES) != 0 holds.
   * OR-ing two shorts is promoted to int, so storing the mix back in a short needs a cast, as in
   * (short) (YES | NO).
   */
  public static final short  OK = 1;
  public static final short  CANCEL = 2;
  public static final short  YES = 4;
  public static final short  NO = 8;

  void addColPageBreak(int col) throws F1Exception;
  /**
   * AccessDeniedException and InvalidArgumentException are written out in full here. Unqualified,
   * those names resolve against this package and the types inherited from Constants first. The
   * full form pins the com.quavivan.util types.
   */
  void addHyperlink(int row, int col, int rowSpan, int colSpan, int type, String address, int window, String bookmark) throws com.quavivan.util.AccessDeniedException, com.quavivan.util.InvalidArgumentException, F1Exception;
  /**
   * The type argument is a short, and Java does not narrow an int literal in a method call. So
   * addObject(1, ...) fails to compile while addObject((short) 1, ...) compiles. The same holds
   * for every short parameter in this interface, such as clearRange's type and the orientation of
   * deleteRange, insertRange, editDelete and editInsert.
   */
  GRObject addObject(short type, double left, double top, double width, double height) throws F1Exception;
  void addPageBreak() throws F1Exception;
  /**
   * A bare null as the last argument of addPicture does not compile, because byte[] and
   * java.net.URL are unrelated types and neither overload is more specific. Cast the null to pick
   * one.
   */
  GRObject addPicture(double left, double top, double width, double height, byte bytes[]) throws F1Exception;
  GRObject addPicture(double left, double top, double width, double height, java.net.URL url) throws F1Exception;
  /**
   * Each java.awt.Point stores int x and y, so the vertex list has whole-number precision even
   * though the bounding box is given in doubles.
   */
  GRObject addPolygon(double left, double top, double width, double height, java.awt.Point points[], boolean rangeCoords) throws UnsupportedFeatureException, F1Exception;
  void addRowPageBreak(int row) throws F1Exception;
  /**
   * The four-int form may throw F1Exception, while the GRObject form declares no checked
   * exception, so an implementation of the GRObject form cannot report failure that way.
   */
  void addSelection(int topRow, int leftCol, int bottomRow, int rightCol) throws F1Exception;
  void addSelection(GRObject obj);
  /**
   * Of the attach overloads, only the String form lists F1Exception. attach(null) is ambiguous at
   * compile time: String is final, so no other parameter type can be a subtype of it, and String
   * is not a subtype of Book or BookModel.
   */
  void attach(Book book);
  void attach(BookModel book);
  void attach(String ssControlName) throws F1Exception;
  void autoFreezePanes() throws F1Exception;
  void autoSplitView(boolean useCurrentRow, boolean useCurrentCol) throws F1Exception;
  void cancelClipboard();
  void cancelEdit();
  /**
   * The canEdit checks return a plain boolean and declare no exceptions, so a caller can poll them
   * before the edit calls without a try block.
   */
  boolean canEditCut();
  boolean canEditCopy();
  boolean canEditPaste();
  boolean canEditPasteSpecial();
  int charWidthToTwips(int nrOfChars) throws F1Exception;
  void checkRecalc();
  void clearRange(int topRow, int leftCol, int rightRow, int bottomCol, short type) throws F1Exception;
  void copyAll(BookModel source) throws F1Exception;
  void copyAllToBook(Book book) throws F1Exception;
  /**
   * Both array transfers return void, so the values move through the double[][] that the caller
   * passes in, and the caller owns that array.
   */
  void copyDataFromArray(int topRow, int leftCol, int rowCount, int colCount, int format, double Data[][]) throws F1Exception;
  void copyDataToArray(int topRow, int leftCol, int rowCount, int colCount, int format, double Data[][]) throws F1Exception;
  /**
   * The copyRange overloads share the source box and destination fields. This form and the
   * twelve-argument form add source and destination sheet indexes, and the two forms ending in
   * insCut take that value as a short.
   */
  void copyRange(int topRow, int leftCol, int bottomRow, int rightCol, int srcSheet, BookModel destBook, int destRow, int destCol, int rowCount, int colCount, int destSheet) throws F1Exception;
  void copyRange(int topRow, int leftCol, int bottomRow, int rightCol, BookModel destBook, int destRow, int destCol, int rowCount, int colCount) throws F1Exception;
  void copyRange(int topRow, int leftCol, int bottomRow, int rightCol, BookModel destBook, int destRow, int destCol, int rowCount, int colCount, short insCut) throws F1Exception;
  void copyRange(int topRow, int leftCol, int bottomRow, int rightCol, int sheetIndex, BookModel destBook, int destRow, int destCol, int rowCount, int colCount, int destSheet, short insCut) throws F1Exception;
  /**
   * itemNr indexes the auto-fill lists here and in getAutoFillItems and setAutoFillItems.
   * getAutoFillItemsCount declares no exception, while the indexed calls may throw F1Exception.
   */
  void deleteAutoFillItems(int itemNr) throws F1Exception;
  void deleteDefinedName(String name) throws F1Exception;
  void deleteRange(int topRow, int leftCol, int rightRow, int bottomCol, short orientation) throws F1Exception;
  /**
   * The second int is named endSheet here but count in insertSheets, so the same numbers passed to
   * both calls need not cover the same sheets.
   */
  void deleteSheets(int startSheet, int endSheet) throws F1Exception;
  /**
   * editCopy and editCut list SelectionException as well as F1Exception, while editCopyDown and
   * editCopyRight list F1Exception alone, so callers need different catch clauses for each pair.
   */
  void editCopy() throws SelectionException, F1Exception;
  void editCopyDown() throws F1Exception;
  void editCopyRight() throws F1Exception;
  void editCut() throws SelectionException, F1Exception;
  void editDelete(short orientation) throws F1Exception;
  void editDeleteSheets() throws F1Exception;
  void editInsert(short orientation) throws F1Exception;
  void editInsertSheets() throws F1Exception;
  /**
   * These three paste overloads do not share one exception list. The no-argument and boolean forms
   * use the unqualified AccessDeniedException and DataConflictException. The short form uses
   * com.quavivan.util.AccessDeniedException and InvalidArgumentException, so a caller switching
   * overloads may need different catch clauses.
   */
  void editPaste(boolean RCTranspose) throws AccessDeniedException, DataConflictException, SelectionException, F1Exception;
  void editPaste() throws AccessDeniedException, DataConflictException, SelectionException, F1Exception;
  /**
   * A boolean argument selects the transpose overload and a short selects this one. An int
   * variable matches neither, so it must be cast to short before the call compiles.
   */
  void editPaste(short pasteType) throws com.quavivan.util.AccessDeniedException, InvalidArgumentException, SelectionException, F1Exception;
  void endEdit() throws F1Exception;
  String errorNumberToText(short err) throws F1Exception;
  void filePrint(boolean promptUser) throws F1Exception;
  /**
   * PrinterName is typed Object, so any reference compiles here and the compiler cannot check what
   * is passed. printObject takes the same Object parameter.
   */
  void filePrint(boolean promptUser, Object PrinterName) throws F1Exception;
  void printObject(GRObject obj, boolean promptUser) throws UnsupportedFeatureException, F1Exception;
  void printObject(GRObject obj, boolean promptUser, Object PrinterName) throws UnsupportedFeatureException, F1Exception;
  void filePrintPreview() throws F1Exception;
  /**
   * Search comes in first and next forms that return a FindReplaceInfo. findNext with a prevFRInfo
   * argument declares no checked exception, while the two-argument findNext may throw F1Exception,
   * so switching between them changes the handling a caller needs.
   */
  FindReplaceInfo find(String searchText, int searchOptions) throws F1Exception;
  FindReplaceInfo findFirst(int topRow, int leftCol, int bottomRow, int rightCol, int sheetIndex, int searchType, String searchText, int searchOptions) throws F1Exception;
  FindReplaceInfo findFirst(String searchText, int searchOptions) throws F1Exception;
  FindReplaceInfo findFirst(int topRow, int leftCol, int bottomRow, int rightCol, String searchText, int searchOptions) throws F1Exception;
  FindReplaceInfo findNext(String searchText, int searchOptions, FindReplaceInfo prevFRInfo);
  FindReplaceInfo findNext(String searchText, int searchOptions) throws F1Exception;
  void flushModifiedEvents();
  String formatRCNr(int row, int col, boolean isAbsolute) throws F1Exception;
  RangeRef formulaToRangeRef(String ref) throws F1Exception;
  RangeRef formulaToRangeRefLocal(String ref) throws F1Exception;
  void freezePanes(int leftCol, int rightCol, int repeatRow, int repeatCol, boolean rightToLeft) throws F1Exception;
  /**
   * getActiveCell returns a CellRef and lists F1Exception, while both getActiveCellEx forms return
   * a Range and add SelectionException.
   */
  CellRef getActiveCell() throws F1Exception;
  Range getActiveCellEx() throws SelectionException, F1Exception;
  Range getActiveCellEx(Range oldRange) throws SelectionException, F1Exception;
  /**
   * getActiveCol and getActiveRow declare no exceptions, unlike getCol and getRow, which list
   * F1Exception.
   */
  int getActiveCol();
  int getActivePane();
  int getActiveRow();
  String getApplicationName();
  String getAutoFillItems(int itemNr) throws F1Exception;
  int getAutoFillItemsCount();
  Book getBook();
  BookModel getBookModelImpl();
  BookViewInfo getBookViewInfo();
  CellFormat getAppliedCellFormat(int row, int col, int sheet) throws F1Exception;
  /**
   * This overload returns void and declares no exception, so any result can reach the caller only
   * through the Format object passed in or through other shared state.
   */
  void getCellFormat(CellFormat Format);
  void getCellFormat(CellFormat Format, int topRow, int leftCol, int bottomRow, int rightCol) throws F1Exception;
  void getCellFormat(CellFormat Format, int topRow, int leftCol, int bottomRow, int rightCol, int sheet, int type) throws F1Exception;
  CellFormat getCellFormat();
  CellFormat getCellFormat(int topRow, int leftCol, int bottomRow, int rightCol, int sheet, int type) throws F1Exception;
  CellFormat getCellFormat(int topRow, int leftCol, int bottomRow, int rightCol) throws F1Exception;
  String getCellText() throws F1Exception;
  String getClip() throws F1Exception;
  String getClipValues() throws F1Exception;
  int getCol() throws F1Exception;
  int getColOutlineLevel(int col) throws F1Exception;
  String getColText(int col) throws F1Exception;
  int getColWidth(int col) throws F1Exception;
  int getColWidthTwips(int col) throws F1Exception;
  short getColWidthUnits();
  ConditionalFormat[] getConditionalFormats() throws F1Exception;
  DataSourceCollection getDataSourceCollection();
  DataRangeCollection getDataRangeCollection(int sheet) throws F1Exception;
  int getDefaultColWidth();
  String getDefaultFontName();
  int getDefaultFontSize();
  int getDefaultRowHeight();
  String getDefinedName(String name) throws F1Exception;
  String getDefinedName(int valueNr) throws F1Exception;
  int getDefinedNameCount();
  String getDefinedNameLocal(String name) throws F1Exception;
  DrawingModel getDrawing();
  String getEntry(int row, int col) throws SelectionException, F1Exception;
  String getEntry() throws SelectionException, F1Exception;
  String getEntry(int row, int col, int sheet) throws SelectionException, F1Exception;
  String getEntry(String address) throws SelectionException, F1Exception;
  String getFileName();
  /**
   * Pairs with getNextNumberFormat, which takes the previous NumberFormat as its input. Both may
   * throw F1Exception.
   */
  NumberFormat getFirstNumberFormat() throws F1Exception;
  /**
   * getFirstObject and both getObject forms declare no exception, while getSelectedObject, which
   * also returns a GRObject, lists F1Exception.
   */
  GRObject getFirstObject();
  int getFixedCol();
  int getFixedCols();
  int getFixedRow();
  int getFixedRows();
  String getFormattedText(int row, int col) throws F1Exception;
  String getFormattedText(int row, int col, int sheet) throws F1Exception;
  String getFormattedText() throws F1Exception;
  String getFormula() throws F1Exception;
  String getFormula(int row, int col) throws F1Exception;
  String getFormula(int row, int col, int sheet) throws F1Exception;
  String getFormulaLocal(int row, int col) throws F1Exception;
  String getFormulaLocal(int row, int col, int sheet) throws F1Exception;
  String getFormulaLocal() throws F1Exception;
  String getGroup();
  int getHeaderHeight();
  int getHeaderWidth();
  String getHyperlinkBase();
  Hyperlink[] getHyperlinks(int sheet) throws F1Exception;
  int getIterationMax();
  double getIterationMaxChange();
  int getLastCol();
  int getLastColForRow(int row) throws F1Exception;
  int getLastRow();
  int getLeftCol() throws F1Exception;
  int getLeftCol(int sheet) throws F1Exception;
  void getLock();
  int getMaxCol();
  int getMaxRow();
  int getMinCol();
  int getMinRow();
  short getMode();
  int getNextColPageBreak(int col) throws F1Exception;
  NumberFormat getNextNumberFormat(NumberFormat prevFormat) throws F1Exception;
  int getNextRowPageBreak(int row) throws F1Exception;
  double getNumber(int row, int col, int sheet) throws F1Exception;
  double getNumber(int row, int col) throws F1Exception;
  double getNumber() throws F1Exception;
  int getNumSheets();
  GRObject getObject(String name);
  GRObject getObject(int objNr);
  int getPaletteRGB(int colorNr) throws F1Exception;
  short getParameterType(int valueNr) throws F1Exception;
  short getPolyEditMode();
  String getPrintArea() throws F1Exception;
  String getPrintAreaLocal() throws F1Exception;
  double getPrintBottomMargin();
  String getPrintFooter();
  double getPrintFooterMargin();
  String getPrintHeader();
  double getPrintHeaderMargin();
  double getPrintLeftMargin();
  int getPrintNumberOfCopies();
  short getPrintPaperSize();
  int getPrintPaperHeight();
  int getPrintPaperWidth();
  double getPrintRightMargin();
  int getPrintScale();
  int getPrintScaleFitHPages();
  int getPrintScaleFitVPages();
  int getPrintStartPageNumber();
  String getPrintTitles() throws F1Exception;
  String getPrintTitlesLocal() throws F1Exception;
  double getPrintTopMargin();
  /**
   * Protection flags travel as plain ints here, in setSheetProtection and in isAllowedSheetAction,
   * so the compiler does not tie them to any named set of values.
   */
  int getSheetProtectionFlags(int sheet) throws com.quavivan.util.InvalidArgumentException, F1Exception;
  ReadResults getReadResults();
  ReportParameterCollection getReportParameterCollection();
  int getRow() throws F1Exception;
  int getRowHeight(int row) throws F1Exception;
  int getRowOutlineLevel(int row) throws F1Exception;
  String getRowText(int row) throws F1Exception;
  GRObject getSelectedObject(int objNr) throws F1Exception;
  int getSelectedObjectCount();
  Range getSelectedRange();
  Range getSelectedRange(Range oldRange);
  RangeRef getSelection(int selNr) throws F1Exception;
  String getSelection();
  int getSelectionCount();
  String getSelectionLocal();
  int getSelEndCol() throws F1Exception;
  int getSelEndRow() throws F1Exception;
  int getSelStartCol() throws F1Exception;
  int getSelStartRow() throws F1Exception;
  int getSheet();
  String getSheetName(int sheet) throws F1Exception;
  SheetOptions getSheetViewInfo();
  short getShowHScrollBar();
  short getShowSelections();
  short getShowTabs();
  short getShowVScrollBar();
  /**
   * java.awt.Point has public mutable x and y, so a position can come back through pos, while the
   * boolean return carries a separate answer.
   */
  boolean getSplitPos(Point pos);
  SheetController getSSController();
  View getSSView();
  String getTabbedText(int topRow, int leftCol, int bottomRow, int rightCol, boolean formulas) throws F1Exception;
  String getText(int row, int col) throws F1Exception;
  String getText(int row, int col, int sheet) throws F1Exception;
  CellFormat[] getTextFormats() throws F1Exception;
  int[] getTextFormatPositions() throws F1Exception;
  int getTextSelectionEnd() throws F1Exception;
  int getTextSelectionStart() throws F1Exception;
  String getTopLeftText();
  int getTopRow() throws F1Exception;
  int getTopRow(int sheet) throws F1Exception;
  short getType(int row, int col) throws F1Exception;
  short getType(int row, int col, int sheet) throws F1Exception;
  short getType() throws F1Exception;
  int getViewScale();
  String getWorkbookName();
  boolean hasDrawing();
  boolean hasPivotGroup();
  /**
   * OutOfMemoryError is an Error and so unchecked. Listing it in throws is legal but forces no
   * caller to catch it. A catch of F1Exception never catches it, since that JDK class cannot
   * extend F1Exception.
   */
  void initWorkbook() throws F1Exception, OutOfMemoryError;
  void insertRange(int topRow, int leftCol, int rightRow, int bottomCol, short orientation) throws F1Exception;
  void insertSheets(int pos, int count) throws F1Exception;
  boolean isAllowArrows();
  boolean isAllowAutoFill();
  boolean isAllowCellTextDlg();
  boolean isAllowDelete();
  boolean isAllowDesigner();
  boolean isAllowEditHeaders();
  boolean isAllowFillRange();
  boolean isAllowFormulas();
  boolean isAllowInCellEditing();
  boolean isAllowLockedCellsErrMsg();
  boolean isAllowMoveRange();
  boolean isAllowNewShapes();
  boolean isAllowObjSelections();
  boolean isAllowResize();
  boolean isAllowSelections();
  boolean isAllowShortcutMenus();
  boolean isAllowTabs();
  boolean isAutoRecalc();
  boolean isBorder();
  boolean isColHeaderSelected();
  boolean isColHidden(int col) throws F1Exception;
  boolean isColSummaryBeforeDetail();
  boolean isDefaultRowHeightAutomatic();
  boolean isEnableProtection(int sheet) throws F1Exception;
  boolean isEnableProtection();
  boolean isSheetProtected(int sheet) throws com.quavivan.util.InvalidArgumentException, F1Exception;
  boolean isSheetProtected();
  boolean isAllowedSheetAction(int flag);
  boolean isAllowedSheetAction(int sheet, int flag) throws com.quavivan.util.InvalidArgumentException, F1Exception;
  boolean isEnterMovesDown();
  boolean isFormatPaintMode();
  boolean isFrozenPanes();
  boolean isIterationEnabled();
  boolean isLogical() throws F1Exception;
  boolean isLogical(int row, int col) throws F1Exception;
  boolean isLogical(int row, int col, int sheet) throws F1Exception;
  boolean isLotusEvaluation();
  boolean isParameter(int valueNr) throws F1Exception;
  boolean isParameterStripped(int valueNr) throws F1Exception;
  boolean isPasswordProtected(int sheet) throws F1Exception;
  boolean isSheetPasswordProtected(int sheet) throws com.quavivan.util.InvalidArgumentException, F1Exception;
  boolean isPrecisionAsDisplayed();
  boolean isPrintAutoPageNumbering();
  boolean isPrintColHeading();
  boolean isPrintGridLines();
  boolean isPrintHCenter();
  boolean isPrintLandscape();
  boolean isPrintLeftToRight();
  boolean isPrintNoColor();
  boolean isPrintRowHeading();
  boolean isPrintScaleFitToPage();
  boolean isPrintVCenter();
  boolean isRepaint();
  boolean isRightToLeft();
  boolean isRowHeaderSelected();
  boolean isRowHeightAutomatic(int row) throws F1Exception;
  boolean isRowHidden(int row) throws F1Exception;
  boolean isRowMode();
  boolean isRowSummaryBeforeDetail();
  boolean isScrollToLastRC();
  boolean isSheetSelected(int sheet) throws F1Exception;
  boolean isShowColHeading();
  boolean isShowDefinedNameInDlg(int valueNr) throws F1Exception;
  boolean isShowEditBar();
  boolean isShowEditBarCellRef();
  boolean isShowFormulas();
  boolean isShowGridLines();
  boolean isShowOutlines();
  boolean isShowRowHeading();
  boolean isShowTypeMarkers();
  boolean isShowZeroValues();
  boolean isShowFlatHeaders();
  boolean isSplitView();
  boolean isSystemParameter(int valueNr) throws F1Exception;
  boolean isTopLeftHeaderSelected();
  boolean isVirtualDefinedName(int valueNr) throws F1Exception;
  void moveRange(int topRow, int leftCol, int rightRow, int bottomCol, int rowCount, int colCount) throws F1Exception;

  void setChartLocation(ChartTarget target, int x, boolean create, String chartName) throws F1Exception;

  void objectBringToFront();
  /**
   * Only a single short is returned, so any converted box can reach the caller only through the
   * mutable int fields of rect. rangeToPixels and rangeToTwips follow the same shape for a cell
   * range.
   */
  short objectPosToPixels(double left, double top, double width, double height, java.awt.Rectangle rect) throws F1Exception;
  short objectPosToTwips(double left, double top, double width, double height, java.awt.Rectangle rect) throws F1Exception;
  void objectSendToBack();
  short rangeToPixels(int topRow, int leftCol, int rightRow, int bottomCol, Rectangle rect) throws F1Exception;
  short rangeToTwips(int topRow, int leftCol, int rightRow, int bottomCol, Rectangle rect) throws F1Exception;
  /**
   * read(null) cannot compile: String is final and unrelated to java.io.InputStream, so neither
   * overload is more specific. The forms taking ReadParams return ReadResults, and the others
   * return a short.
   */
  short read(java.io.InputStream is) throws java.io.IOException, F1Exception;
  ReadResults read(java.io.InputStream is, ReadParams params) throws java.io.IOException, F1Exception;
  short read(String filename) throws java.io.IOException, F1Exception;
  ReadResults read(String filename, ReadParams params) throws java.io.IOException, F1Exception;
  /**
   * Both blob readers take the whole input as a byte array and still list IOException, so callers
   * need the same IOException handling as for read.
   */
  short readFromBlob(byte byteArray[]) throws F1Exception, java.io.IOException;
  ReadResults readFromBlob(byte byteArray[], ReadParams params) throws F1Exception, java.io.IOException;
  /**
   * The String forms list MalformedURLException, a subclass of IOException. The java.net.URL
   * overload omits it, which moves that failure to the caller's own new URL(...) call.
   */
  short readURL(String filename) throws java.net.MalformedURLException, java.io.IOException, F1Exception;
  ReadResults readURL(String filename, ReadParams params) throws java.net.MalformedURLException, java.io.IOException, F1Exception;
  short readURL(String filename, int sheet, String name) throws java.net.MalformedURLException, java.io.IOException, F1Exception;
  ReadResults readURL(String filename, int sheet, String name, ReadParams params) throws java.net.MalformedURLException, java.io.IOException, F1Exception;
  ReadResults readURL(URL url, ReadParams params) throws java.io.IOException, F1Exception;
  void recalc() throws F1Exception;
  void releaseLock();
  void removeColPageBreak(int col) throws F1Exception;
  void removeHyperlink(Hyperlink hyperlink) throws F1Exception;
  void removeObject(GRObject obj) throws F1Exception;
  void removePageBreak() throws F1Exception;
  void removeRowPageBreak(int row) throws F1Exception;
  void removeSplit();
  /**
   * The boolean return and the prevFRInfo argument mirror the findNext form that takes a previous
   * FindReplaceInfo, but unlike that form this call may throw F1Exception.
   */
  boolean replace(String searchText, String replaceText, int searchOptions, FindReplaceInfo prevFRInfo) throws F1Exception;
  void saveViewInfo();
  void setActiveCell(int row, int col) throws F1Exception;
  void setActiveCell(Range range) throws SelectionException, F1Exception;
  void setActivePane(int pane) throws F1Exception;
  void setAllowArrows(boolean allow);
  void setAllowAutoFill(boolean allow);
  void setAllowCellTextDlg(boolean allow);
  void setAllowDelete(boolean allow);
  void setAllowDesigner(boolean allow);
  void setAllowEditHeaders(boolean allow);
  void setAllowFillRange(boolean allow);
  void setAllowFormulas(boolean allow);
  void setAllowInCellEditing(boolean allow);
  void setAllowLockedCellsErrMsg(boolean allow);
  void setAllowMoveRange(boolean allow);
  void setAllowObjectSelections(boolean allow);
  void setAllowResize(boolean allow);
  void setAllowSelections(boolean allow);
  void setAllowShortcutMenus(boolean allow);
  void setAllowTabs(boolean allow);
  void setApplicationName(String name);
  void setAutoFillItems(int itemNr, String itemList) throws F1Exception;
  void setAutoRecalc(boolean recalc);
  void setBorder(boolean border);
  void setCellFormat(CellFormat format, int topRow, int leftCol, int bottomRow, int rightCol) throws F1Exception;
  void setCellFormat(CellFormat format, int topRow, int leftCol, int bottomRow, int rightCol, int sheet, int type) throws F1Exception;
  /**
   * Of the three setCellFormat overloads, this one lists AccessDeniedException and
   * SelectionException, while the two with explicit bounds list F1Exception alone.
   */
  void setCellFormat(CellFormat format) throws com.quavivan.util.AccessDeniedException, SelectionException, F1Exception;
  void setCellText(String text) throws F1Exception;
  /**
   * The four-int setClip declares no exception, while setClip(String) and setClipValues may throw
   * F1Exception.
   */
  void setClip(int topRow, int leftCol, int rightRow, int bottomCol);
  void setClip(String value) throws F1Exception;
  void setClipValues(String value) throws F1Exception;
  void setCol(int col) throws F1Exception;
  void setColHeaderSelected(boolean select);
  void setColHidden(int leftCol, int rightCol, boolean hidden) throws F1Exception;
  void setColHidden(int col, boolean hidden) throws F1Exception;
  void setColOutlineLevel(int leftCol, int rightCol, int level, boolean collapsed) throws F1Exception;
  void setColSummaryBeforeDetail(boolean before);
  void setColText(int col, String value) throws F1Exception;
  /**
   * suppressCallback comes last after the width, and setColWidthTwips has the same argument shape,
   * so the two calls differ only in name and in the unit of the third int.
   */
  void setColWidth(int leftCol, int rightCol, int width, boolean suppressCallback) throws F1Exception;
  void setColWidth(int col, int width) throws F1Exception;
  void setColWidthAuto(int topRow, int leftCol, int bottomRow, int rightCol, boolean rowByRow) throws F1Exception;
  void setColWidthTwips(int leftCol, int rightCol, int twips, boolean suppressCallback) throws F1Exception;
  void setColWidthTwips(int col, int twips) throws F1Exception;
  void setColWidthUnits(short units) throws F1Exception;
  void setConditionalFormats(ConditionalFormat[] formats) throws F1Exception;
  void setDefaultColWidth(int width) throws F1Exception;
  void setDefaultFont(String name, int size);
  void setDefaultFontName(String name);
  void setDefaultFontSize(int size);
  void setDefaultRowHeight(int height) throws F1Exception;
  void setDefaultRowHeightAutomatic(boolean automatic) throws F1Exception;
  void setDefinedName(String name, String value) throws F1Exception;
  /**
   * scope is a short, so a literal needs a cast. The five-argument forms put the virtual and
   * showDialog booleans before it, and the compiler cannot catch those two booleans being swapped.
   */
  void setDefinedName(String name, String value, short scope) throws F1Exception;
  void setDefinedName(String name, String value, boolean virtual, boolean showDialog, short scope) throws F1Exception;
  void setDefinedNameLocal(String name, String value) throws F1Exception;
  void setDefinedNameLocal(String name, String value, short scope) throws F1Exception;
  void setDefinedNameLocal(String name, String value, boolean virtual, boolean showDialog, short scope) throws F1Exception;
  void setEnableProtection(boolean enable);
  /**
   * setEnableProtection(boolean) declares no exception, while this per-sheet form with a password
   * may throw F1Exception. setSheetProtection adds an int flags argument and the com.quavivan.util
   * InvalidArgumentException.
   */
  void setEnableProtection(int sheet, boolean enable, String password) throws F1Exception;
  void setSheetProtection(int sheet, boolean enable, String password, int flags) throws com.quavivan.util.InvalidArgumentException, F1Exception;
  void setEnterMovesDown(boolean down);
  void setEntry(int row, int col, String value) throws SelectionException, F1Exception;
  void setEntry(String value) throws SelectionException, F1Exception;
  void setEntry(int row, int col, int sheet, String value) throws SelectionException, F1Exception;
  void setEntry(String address, String value) throws SelectionException, F1Exception;
  /**
   * Lists IOException alone, so if F1Exception is a checked type, an implementation cannot throw
   * it from here.
   */
  void setFileName(String filename) throws java.io.IOException;
  void setFixedCol(int col) throws F1Exception;
  void setFixedCols(int cols) throws F1Exception;
  void setFixedCols(int cols, int repeatRow) throws F1Exception;
  void setFixedRow(int row) throws F1Exception;
  void setFixedRows(int rows) throws F1Exception;
  void setFixedRows(int rows, int repeatCol) throws F1Exception;
  void setFormatPaintMode(boolean off) throws F1Exception;
  void setFormula(int row, int col, String value) throws F1Exception;
  void setFormula(int row, int col, int sheet, String value) throws F1Exception;
  void setFormula(String value) throws F1Exception;
  void setFormulaLocal(int row, int col, String value) throws F1Exception;
  void setFormulaLocal(int row, int col, int sheet, String value) throws F1Exception;
  void setFormulaLocal(String value) throws F1Exception;
  void setGroup(String name) throws F1Exception;
  void setHeaderHeight(int rowHdrHeight) throws F1Exception;
  void setHeaderSelection(boolean col, boolean row, boolean topLeft);
  void setHeaderWidth(int colHdrWidth) throws F1Exception;
  void setHyperlinkBase(String linkBase);
  void setIterationEnabled(boolean iterationEnabled);
  void setIterationMax(int iterationMax);
  void setIterationMaxChange(double iterationMaxChange);
  void setLeftCol(int leftCol) throws F1Exception;
  void setLeftCol(int leftCol, int sheet) throws F1Exception;
  void setLogical(int row, int col, boolean state) throws F1Exception;
  void setLogical(int row, int col, int sheet, boolean state) throws F1Exception;
  void setLogical(boolean state) throws F1Exception;
  void setLotusEvaluation(boolean enabled);
  void setMaxCol(int col) throws F1Exception;
  void setMaxRow(int row) throws F1Exception;
  void setMinCol(int col) throws F1Exception;
  void setMinRow(int row) throws F1Exception;
  void setMode(short mode) throws com.quavivan.util.InvalidArgumentException, UnsupportedFeatureException, F1Exception;
  void setNumber(int row, int col, double value) throws F1Exception;
  void setNumber(int row, int col, int sheet, double value) throws F1Exception;
  void setNumber(double value) throws F1Exception;
  void setNumSheets(int numSheets) throws F1Exception;
  /**
   * Two int arguments resolve to the packed RGBVal overload and four ints to the r, g, b form. A
   * call with only two ints still compiles, but against the other overload, while three ints match
   * neither.
   */
  void  setPaletteRGB(int colorNr, int r, int g, int b) throws F1Exception;
  void setPaletteRGB(int colorNr, int RGBVal) throws F1Exception;
  void setPolyEditMode(short mode) throws UnsupportedFeatureException, F1Exception;
  void setPrecisionAsDisplayed(boolean useDisplayed);
  void setPrintArea(String range) throws F1Exception;
  void setPrintAreaLocal(String area) throws F1Exception;
  void setPrintArea() throws F1Exception;
  void setPrintAutoPageNumbering(boolean pageNbr);
  void setPrintBottomMargin(double margin);
  void setPrintColHeading(boolean headings);
  void setPrintFooter(String footerText);
  void setPrintFooterMargin(double margin);
  void setPrintGridLines(boolean gridLines);
  void setPrintHCenter(boolean center);
  void setPrintHeader(String headerText);
  void setPrintHeaderMargin(double margin);
  void setPrintLandscape(boolean landscape);
  void setPrintLeftMargin(double margin);
  void setPrintLeftToRight(boolean ltr);
  void setPrintNoColor(boolean noColor);
  void setPrintNumberOfCopies(int copies) throws F1Exception;
  /**
   * setPrintPaperSize(9) does not compile, because the int literal cannot narrow to the short
   * parameter in a call and the other overload needs two ints.
   */
  void setPrintPaperSize(short size) throws F1Exception;
  void setPrintPaperSize(int width, int height) throws F1Exception;
  void setPrintRightMargin(double margin);
  void setPrintRowHeading(boolean headings);
  void setPrintScale(int percent) throws F1Exception;
  void setPrintScale(int percent, boolean autoSize, int fitHPages, int fitVPages) throws F1Exception;
  void setPrintScaleFitHPages(int fitHPages) throws F1Exception;
  void setPrintScaleFitToPage(boolean fit);
  void setPrintScaleFitVPages(int fitVPages) throws F1Exception;
  void setPrintStartPageNumber(int pageNr) throws F1Exception;
  void setPrintTitles(String titles) throws F1Exception;
  void setPrintTitlesLocal(String titles) throws F1Exception;
  void setPrintTitles() throws F1Exception;
  void setPrintTopMargin(double margin);
  void setPrintVCenter(boolean center);
  void setRepaint(boolean doPaint);
  void setRightToLeft(boolean rtl);
  void setRow(int row) throws F1Exception;
  void setRowHeaderSelected(boolean select);
  /**
   * The range form adds savePath beside suppressCallback, while the two-int form names its second
   * argument twips, unlike setColWidth(int, int), which names it width.
   */
  void setRowHeight(int topRow, int bottomRow, int height, boolean savePath, boolean suppressCallback) throws F1Exception;
  void setRowHeight(int row, int twips) throws F1Exception;
  void setRowHeightAuto(int topRow, int leftCol, int bottomRow, int rightCol, boolean rowByRow) throws F1Exception;
  void setRowHeightAutomatic(int row, boolean automatic) throws F1Exception;
  void setRowHidden(int topRow, int bottomRow, boolean hidden) throws F1Exception;
  void setRowHidden(int row, boolean hidden) throws F1Exception;
  void setRowMode(boolean enabled);
  void setRowOutlineLevel(int topRow, int bottomRow, int level, boolean collapsed) throws F1Exception;
  void setRowSummaryBeforeDetail(boolean before);
  void setRowText(int row, String value) throws F1Exception;
  void setScrollToLastRC(boolean scroll);
  /**
   * setSelection(null) is ambiguous. String is final and no other parameter type here can be its
   * subtype, so no overload is most specific. Cast the null to the wanted type.
   */
  void setSelection(RangeRef range) throws F1Exception;
  void setSelection(String range) throws F1Exception;
  void setSelection(int topRow, int leftCol, int bottomRow, int rightCol) throws F1Exception;
  /**
   * The unqualified InvalidArgumentException here resolves against this package or Constants. It
   * is a different type from the com.quavivan.util one named by getSheetProtectionFlags, setMode
   * and checkSheet, so catching one does not by itself cover the other.
   */
  void setSelection(Range range) throws InvalidArgumentException, F1Exception;
  void setSelectedCells(Range range);
  void setSelection(GRObject obj);
  void setSelectionLocal(String range) throws F1Exception;
  void setSelEndCol(int col) throws F1Exception;
  void setSelEndRow(int row) throws F1Exception;
  void setSelStartCol(int col) throws F1Exception;
  void setSelStartRow(int row) throws F1Exception;
  void setSheet(int sheet) throws F1Exception;
  void setSheetName(int sheet, String name) throws F1Exception;
  void setSheetSelected(int sheet, boolean select) throws F1Exception;
  void setShowColHeading(boolean show);
  void setShowEditBar(boolean show);
  void setShowEditBarCellRef(boolean show);
  void setShowFormulas(boolean showFormulas);
  void setShowGridLines(boolean show);
  void setShowHScrollBar(short option) throws F1Exception;
  void setShowOutlines(boolean show);
  void setShowRowHeading(boolean show);
  void setShowSelections(short option) throws F1Exception;
  void setShowTabs(short option) throws F1Exception;
  void setShowTypeMarkers(boolean show);
  void setShowVScrollBar(short option) throws F1Exception;
  void setShowZeroValues(boolean show);
  void setShowFlatHeaders(boolean show);
  /**
   * Returns a RangeRef, while getTabbedText returns a String for a given box. Both take a formulas
   * flag in different positions.
   */
  RangeRef setTabbedText(int topRow, int leftCol, boolean formulas, String value) throws F1Exception;
  void setText(int row, int col, int sheet, String value) throws F1Exception;
  void setText(int row, int col, String value) throws F1Exception;
  void setTextSelection(int start, int end) throws F1Exception;
  void setTopLeftHeaderSelected(boolean select);
  void setTopLeftText(String text) throws F1Exception;
  void setTopRow(int topRow) throws F1Exception;
  void setTopRow(int topRow, int sheet) throws F1Exception;
  void setViewScale(int viewScale) throws F1Exception;
  void setWorkbookName(String name);
  void showActiveCell() throws F1Exception;
  /**
   * sort takes any number of key positions in an int array, while sort3 takes exactly three as
   * separate ints.
   */
  void sort(int topRow, int leftCol, int bottomRow, int rightCol, boolean rowMode, int keyPos[]) throws F1Exception;
  void sort3(int topRow, int leftCol, int bottomRow, int rightCol, boolean rowMode, int keyPos0, int keyPos1, int keyPos2) throws F1Exception;
  void splitView(int row, int col) throws F1Exception;
  void startCallback(String actionName) throws F1Exception;
  void endCallback(String actionName) throws F1Exception;
  String getReportCallback();
  void setReportCallback(String fileName) throws F1Exception;
  String getCallbackDir();
  void setCallbackDir(String dirName) throws F1Exception;
  boolean getPromptForReportParameters();
  void setPromptForReportParameters(boolean prompt);
  /**
   * Three positional booleans of the same type, so the compiler cannot catch arguments given in
   * the wrong order.
   */
  void startEdit(boolean empty, boolean followCur, boolean writeThru);
  void swapWorkbooks(BookModel book);
  void transactCommit() throws F1Exception;
  void transactRollback() throws F1Exception;
  void transactStart() throws F1Exception;
  int twipsToCharWidth(int twips) throws F1Exception;
  /**
   * Takes int x and y, returns a CellRef and declares no exception.
   */
  CellRef twipsToRC(int x, int y);
  void unfreezePanes();
  /**
   * write(null, ...) is ambiguous, because String is final and unrelated to OutputStream.
   * write(name, 1) also fails, because an int literal matches neither the short fileType nor
   * WriteParams.
   */
  void write(String filename, int topRow, int leftCol, int rightRow, int bottomCol, int sheet, int nameNr, short fileType) throws java.io.IOException, F1Exception;
  void write(String filename, int topRow, int leftCol, int rightRow, int bottomCol, int sheet, int nameNr, WriteParams params) throws java.io.IOException, F1Exception;
  void write(String filename, short fileType) throws java.io.IOException, F1Exception;
  void write(String filename, WriteParams params) throws java.io.IOException, F1Exception;
  void write(OutputStream is, short fileType) throws java.io.IOException, F1Exception;
  void write(OutputStream os, WriteParams params) throws java.io.IOException, F1Exception;
  void write(OutputStream is, int topRow, int leftCol, int rightRow, int bottomCol, int sheet, int nameNr, short fileType) throws java.io.IOException, F1Exception;
  void write(OutputStream is, int topRow, int leftCol, int rightRow, int bottomCol, int sheet, int nameNr, WriteParams params) throws java.io.IOException, F1Exception;
  byte[] writeToBlob() throws java.io.IOException, F1Exception;
  byte[] writeToBlob(WriteParams params) throws java.io.IOException, F1Exception;
  /**
   * The String writeURL forms list MalformedURLException, while the java.net.URL forms omit it
   * because the caller has already built the URL.
   */
  void writeURL(String filename, short fileType) throws MalformedURLException, java.io.IOException, F1Exception;
  void writeURL(String filename, WriteParams params) throws MalformedURLException, java.io.IOException, F1Exception;
  void writeURL(String filename, int topRow, int leftCol, int rightRow, int bottomCol, int sheet, int nameNr, short fileType) throws MalformedURLException, java.io.IOException, F1Exception;
  void writeURL(URL url, short fileType) throws java.io.IOException, F1Exception;
  void writeURL(URL url, WriteParams params) throws java.io.IOException, F1Exception;
  void writeURL(String filename, int topRow, int leftCol, int rightRow, int bottomCol, int sheet, int nameNr, WriteParams params) throws MalformedURLException, java.io.IOException, F1Exception;
  /**
   * auth and password are plain String arguments. These forms put sheet second, while the other
   * ranged writeURL forms put it after the four bounds, so the same ints cannot be passed across
   * without reordering.
   */
  void writeURL(String filename, int sheet, String auth, String password, short fileType) throws MalformedURLException, java.io.IOException, F1Exception;
  void writeURL(String filename, int sheet, String auth, String password, WriteParams params) throws MalformedURLException, java.io.IOException, F1Exception;
  void writeURL(String filename, int sheet, String auth, String password, int topRow, int leftCol, int rightRow, int bottomCol, int nameNr, int replace, short fileType) throws MalformedURLException, java.io.IOException, F1Exception;
  void writeURL(String filename, int sheet, String auth, String password, int topRow, int leftCol, int rightRow, int bottomCol, int nameNr, int replace, WriteParams params) throws MalformedURLException, java.io.IOException, F1Exception;
  void writeURL(URL url, int topRow, int leftCol, int rightRow, int bottomCol, int sheet, int nameNr, short fileType) throws java.io.IOException, F1Exception;
  void writeURL(URL url, int topRow, int leftCol, int rightRow, int bottomCol, int sheet, int nameNr, WriteParams params) throws java.io.IOException, F1Exception;
  /**
   * Lists plain Exception, so a caller must catch or declare Exception itself. Narrower clauses
   * such as IOException alone do not compile around this call.
   */
  void writeVTF(java.io.OutputStream os, int options) throws java.io.IOException, F1Exception, Exception;

  /**
   * The blob form lists F1Exception alone, while the file-name and stream forms also list
   * IOException.
   */
  byte[] writeParametersFileToBlob(short parametersFileFormat) throws F1Exception;
  void writeParametersFile(String filename, short parametersFileFormat) throws F1Exception, IOException;
  void writeParametersFile(OutputStream os, short parametersFileFormat) throws F1Exception, IOException;

  /**
   * BookProtectionException is unqualified and so resolves against this package or Constants. The
   * book-level getters that follow declare no exceptions.
   */
  void setBookProtection(boolean enable, String password, int flags) throws BookProtectionException, F1Exception;
  boolean isBookProtected();
  boolean isBookPasswordProtected();
  int getBookProtectionFlags();
  boolean isProhibitedBookAction(int flags);
  /**
   * Declares no exception, unlike most range calls. The min and max names sit in the same four
   * positions as top, left, bottom and right elsewhere.
   */
  Range getRange(int minRow, int minCol, int maxRow, int maxCol);

  /**
   * public is implied on interface methods, so these explicit modifiers change nothing.
   */
  public AutoFilter getAutoFilter();
  public boolean hasAutoFilter();
  public boolean isFiltering();
  public void showAllData() throws F1Exception;

  /**
   * Lists only the com.quavivan.util InvalidArgumentException, not F1Exception, so a caller's
   * F1Exception handler does not cover a failure here unless the two types are related.
   */
  Sheet checkSheet(int key) throws com.quavivan.util.InvalidArgumentException;
  /**
   * setReportMode and both setReportPreviewMode forms list plain Exception, while
   * setReportDesignMode and the getters declare none.
   */
  void setReportMode(short reportMode, boolean preview) throws Exception;
  void setReportDesignMode();
  void setReportPreviewMode(boolean preview) throws Exception;
  void setReportPreviewMode() throws Exception;
  short getReportMode();
  boolean isReportModeDesign();
  boolean isReportModePreview();

//------------------------ Selection Range Model -------------------------------------------------------

  public CellRange getSingleSelectedRange() throws F1Exception;

  /**
   * Returns a CellPoint2, the same type that setSelection(CellPoint2) accepts.
   */
  public CellPoint2 getSelectionFormula() throws F1Exception;

  public boolean isSelectionFormatUsed();

  /**
   * The SelectionFormat getter and setter, and isSelectionFormatUsed, declare no exceptions.
   */
  public SelectionFormat getSelectionFormat();

  public void setSelectionFormat(SelectionFormat newSelectionFormat);

  public void setSelection(CellPoint2 selection) throws F1Exception;

  /**
   * Neither pivot accessor declares an exception.
   */
  public PivotRangeModel getPivotRangeModel();

  PivotRange getSelectedPivotRange();

  /**
   * Declares no checked exception, so an implementation must handle any checked failure from
   * closing a connection internally or rethrow it unchecked.
   */
  void closeDataSourceConnections();

  public void setScreenResolution(int screenResolutionX, int screenResolutionY);

}
