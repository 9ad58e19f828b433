/*
 * Wraps a spreadsheet engine in a Swing panel: nearly every public method forwards to a
 * BookModelImpl that initBook builds over a View and its SheetController, so the panel and the
 * model share one view, one controller and one Book. initBook also registers a BookEventAdapter
 * with the view, the controller and the book. That adapter's fire methods walk the transient
 * listener Vectors kept here, and its hyperlink handling resolves a link to this or another
 * workbook, the applet context or an external helper program. Methods that touch the view, the
 * listener lists or the formats directly take the book model's lock and release it in a finally
 * block. doLayout places the edit bar, sheet tabs, scroll bars and view, and
 * writeObject/readObject store the workbook either by file name or inline, rebuilding all
 * transient wiring on restore.
 */
package com.f1j.swing.engine.ss;

import com.obvivio.util.DebugLog;
import com.f1j.data.DataRangeCollection;
import com.f1j.data.DataSourceCollection;
import com.f1j.image.IndexedColorEncoder;
import com.f1j.image.PixelImage;
import com.f1j.image.TrueColorEncoder;
import com.f1j.io.StreamInput;
import com.f1j.mvc.ShapeView;
import com.quavivan.paint.Palette;
import com.quavivan.paint.Painter;
import com.f1j.spreadsheet.Book;
import com.f1j.spreadsheet.BookEventAdapter;
import com.f1j.spreadsheet.BookImpl;
import com.f1j.spreadsheet.BookModel;
import com.f1j.spreadsheet.BookModelImpl;
import com.f1j.spreadsheet.BookProtectionException;
import com.f1j.spreadsheet.BookViewInfo;
import com.f1j.spreadsheet.CellFormat;
import com.f1j.spreadsheet.CellPoint2;
import com.f1j.spreadsheet.CellRange;
import com.f1j.spreadsheet.CellRef;
import com.f1j.spreadsheet.ChartTarget;
import com.f1j.spreadsheet.ConditionalFormat;
import com.f1j.spreadsheet.DrawingModel;
import com.f1j.spreadsheet.FindReplaceInfo;
import com.f1j.spreadsheet.GRObject;
import com.f1j.spreadsheet.Hyperlink;
import com.f1j.spreadsheet.NumberFormat;
import com.f1j.spreadsheet.Range;
import com.f1j.spreadsheet.RangeRef;
import com.f1j.spreadsheet.RangeSelection2;
import com.f1j.spreadsheet.ReadParams;
import com.f1j.spreadsheet.ReadResults;
import com.f1j.spreadsheet.SelectionException;
import com.f1j.spreadsheet.SelectionFormat;
import com.f1j.spreadsheet.Sheet;
import com.f1j.spreadsheet.SheetController;
import com.f1j.spreadsheet.SheetEditor;
import com.f1j.spreadsheet.SheetOptions;
import com.f1j.spreadsheet.SheetPrintFlags;
import com.f1j.spreadsheet.SheetWindow;
import com.f1j.spreadsheet.View;
import com.f1j.spreadsheet.WriteParams;
import com.f1j.ss.filter.AutoFilter;
import com.f1j.ss.pivot.PivotRange;
import com.f1j.ss.pivot.PivotRangeModel;
import com.f1j.ss.report.ReportParameterCollection;
import com.f1j.swing.common.Adapter;
import com.f1j.swing.common.Panel;
import com.f1j.swing.engine.drawing.DrawingPanel;
import com.f1j.swing.tools.ChartTool;
import com.f1j.swing.tools.EdtTask;
import com.f1j.ui.UIListener;
import com.f1j.ui.UIPanel;
import com.quavivan.util.F1Exception;
import com.quavivan.util.Group;
import com.quavivan.util.InvalidArgumentException;
import com.quavivan.util.Locale;
import com.quavivan.util.ObjConst;
import com.quavivan.util.Resources;
import com.quavivan.util.RscBase;
import com.quavivan.util.TextBuffer;

import java.applet.Applet;
import java.applet.AppletContext;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.Clipboard;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.image.PixelGrabber;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.EventListener;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JDialog;

public class JBook extends Panel implements DrawingPanel, ChartViewListener, BookModel, KeyListener, Serializable {
    public static final long serialVersionUID = 1L;
    /**
     * Holds the same View object that initBook also stores in the superclass's own view field.
     * Drawing, selection, palette and scroll calls made directly by this class go through it.
     * Being transient, it is rebuilt by initBook during readObject instead of being serialized.
     */
    protected transient View view;
    /**
     * Built over the view in initBook and then registered back on the view, so each holds the
     * other. doLayout attaches the edit bar's entry field to it, and getCellEditor reads its
     * editor.
     */
    protected transient SheetController controller;
    transient String fileName;
    /**
     * Optional UI factory created by reflection in initUIFactories. It stays null when that class
     * cannot be loaded, and disposeUIFactories resets it to null.
     */
    private transient ChartTool uiFactory;
    /**
     * Factory that initUIFactories always builds while UI listeners are enabled, registered as a
     * UI listener on the adapter. destroy and disableDefaultUIListeners remove and dispose it.
     */
    private transient ChartTool engineUIFactory;
    /**
     * Gate read by initUIFactories. The initializer runs only on construction: Java
     * deserialization leaves a transient field at its default, so a JBook rebuilt by readObject
     * sees false here and installs no UI factories.
     */
    private transient boolean uiListenersEnabled = true;
    /**
     * Created once by initScrollBars, together with vScrollBar and sheetTabs. doLayout returns
     * early while this is still null, which is the case before initBook has run.
     */
    private transient SheetScrollBar hScrollBar;
    private transient SheetScrollBar vScrollBar;
    private transient SheetTabBar sheetTabs;
    /**
     * Created lazily by doLayout the first time the edit bar is to be shown and kept afterwards;
     * later layouts only hide or show it.
     */
    private transient EditBar editBar;
    /**
     * Each listener list is null until its first add, and every fire method in the event adapter
     * skips a null list. The lists are transient, so listeners registered before serialization are
     * gone after readObject. Duplicates are allowed, because addListener does not check for an
     * existing entry.
     */
    public transient Vector startEditListeners;
    public transient Vector endEditListeners;
    public transient Vector cancelEditListeners;
    public transient Vector validationFailedListeners;
    public transient Vector selectionChangedListeners;
    public transient Vector startRecalcListeners;
    public transient Vector endRecalcListeners;
    public transient Vector viewChangedListeners;
    public transient Vector modifiedListeners;
    transient Vector objectListeners;
    public transient Vector updateListeners;
    transient Vector chartViewListeners;
    public transient Vector hyperlinkListeners;
    /**
     * Target of almost every public method below. initBook assigns a BookModelImpl built from the
     * view and controller, and several methods cast this field, or getBookModelImpl(), to
     * BookModelImpl to reach methods the BookModel interface lacks.
     */
    public BookModel bookModel;
    /**
     * Created by createListenerAdapter in initBook and registered as a view listener, a controller
     * overlay and a book listener. destroy removes it from all three.
     */
    protected transient BookEventAdapter listenerAdapter;
    public static HyperlinkListener m_lstHyperlink = null;

    /**
     * Like most members from here on, this forwards directly to the book model with no locking or
     * argument checks in this class, so the model's own rules and exceptions apply unchanged.
     */
    public void addColPageBreak(final int col) throws F1Exception {
        this.bookModel.addColPageBreak(col);
    }

    public GRObject addObject(final short shape, final double x, final double y, final double width, final double height) throws F1Exception {
        return this.bookModel.addObject(shape, x, y, width, height);
    }

    public void addPageBreak() throws F1Exception {
        this.bookModel.addPageBreak();
    }

    public GRObject addPicture(final double x, final double y, final double width, final double height, final byte[] data) throws F1Exception {
        return this.bookModel.addPicture(x, y, width, height, data);
    }

    public GRObject addPicture(final double x, final double y, final double width, final double height, final URL url) throws F1Exception {
        return this.bookModel.addPicture(x, y, width, height, url);
    }

    public GRObject addPolygon(final double x, final double y, final double width, final double height, final Point[] points, final boolean closed) throws F1Exception {
        return this.bookModel.addPolygon(x, y, width, height, points, closed);
    }

    public void addRowPageBreak(final int row) throws F1Exception {
        this.bookModel.addRowPageBreak(row);
    }

    public void addSelection(final int row1, final int col1, final int row2, final int col2) throws F1Exception {
        this.bookModel.addSelection(row1, col1, row2, col2);
    }

    public void addSelection(final GRObject obj) {
        this.bookModel.addSelection(obj);
    }

    /**
     * These attach overloads hand a Book, another BookModel or a file name straight to the model.
     * attach(JBook) further down instead commits any open cell edit first and attaches the view
     * itself.
     */
    public void attach(final Book book) {
        this.bookModel.attach(book);
    }

    public void attach(final BookModel bm) {
        this.bookModel.attach(bm);
    }

    public void attach(final String fileName) throws F1Exception {
        this.bookModel.attach(fileName);
    }

    public void autoFreezePanes() throws F1Exception {
        this.bookModel.autoFreezePanes();
    }

    public void autoSplitView(final boolean rowSplit, final boolean colSplit) throws F1Exception {
        this.bookModel.autoSplitView(rowSplit, colSplit);
    }

    public void cancelEdit() {
        this.bookModel.cancelEdit();
    }

    public int charWidthToTwips(final int chars) throws F1Exception {
        return this.bookModel.charWidthToTwips(chars);
    }

    public void checkRecalc() {
        this.bookModel.checkRecalc();
    }

    public void clearRange(final int row1, final int col1, final int row2, final int col2, final short flags) throws F1Exception {
        this.bookModel.clearRange(row1, col1, row2, col2, flags);
    }

    /**
     * Leaves everything to the model. copyAll(JBook) below takes this panel's lock and copies view
     * to view instead.
     */
    public void copyAll(final BookModel fromBookModel) throws F1Exception {
        this.bookModel.copyAll(fromBookModel);
    }

    public void copyAllToBook(final Book destBook) throws F1Exception {
        this.bookModel.copyAllToBook(destBook);
    }

    public void copyDataFromArray(final int row1, final int col1, final int row2, final int col2, final int sheet, final double[][] data) throws F1Exception {
        this.bookModel.copyDataFromArray(row1, col1, row2, col2, sheet, data);
    }

    public void copyDataToArray(final int row1, final int col1, final int row2, final int col2, final int sheet, final double[][] data) throws F1Exception {
        this.bookModel.copyDataToArray(row1, col1, row2, col2, sheet, data);
    }

    public void copyRange(final int srcRow1, final int srcCol1, final int srcRow2, final int srcCol2, final int srcSheet, final BookModel dstBm, final int dstRow, final int dstCol, final int dstSheet, final int dstFlags, final int dstMode) throws F1Exception {
        // The shorter overloads fill the last argument with the fixed flag value 7. The overloads
        // that take aasFlags pass the caller's value through unchanged.
        this.bookModel.copyRange(srcRow1, srcCol1, srcRow2, srcCol2, srcSheet, dstBm, dstRow, dstCol, dstSheet, dstFlags, dstMode, (short)7);
    }

    public void copyRange(final int srcRow1, final int srcCol1, final int srcRow2, final int srcCol2, final BookModel dstBm, final int dstRow, final int dstCol, final int dstSheet, final int dstFlags) throws F1Exception {
        // This form has no source sheet and no destination mode. It also passes 7 as the flags, so
        // it behaves like the ten-argument overload below called with (short)7.
        this.bookModel.copyRange(srcRow1, srcCol1, srcRow2, srcCol2, dstBm, dstRow, dstCol, dstSheet, dstFlags, (short)7);
    }

    public void copyRange(final int srcRow1, final int srcCol1, final int srcRow2, final int srcCol2, final BookModel dstBm, final int dstRow, final int dstCol, final int dstSheet, final int dstFlags, final short aasFlags) throws F1Exception {
        this.bookModel.copyRange(srcRow1, srcCol1, srcRow2, srcCol2, dstBm, dstRow, dstCol, dstSheet, dstFlags, aasFlags);
    }

    public void copyRange(final int srcRow1, final int srcCol1, final int srcRow2, final int srcCol2, final int srcSheet, final BookModel dstBm, final int dstRow, final int dstCol, final int dstSheet, final int dstFlags, final int dstMode, final short aasFlags) throws F1Exception {
        this.bookModel.copyRange(srcRow1, srcCol1, srcRow2, srcCol2, srcSheet, dstBm, dstRow, dstCol, dstSheet, dstFlags, dstMode, aasFlags);
    }

    public void deleteAutoFillItems(final int index) throws F1Exception {
        this.bookModel.deleteAutoFillItems(index);
    }

    public void deleteDefinedName(final String name) throws F1Exception {
        this.bookModel.deleteDefinedName(name);
    }

    public void deleteRange(final int row1, final int col1, final int row2, final int col2, final short flags) throws F1Exception {
        this.bookModel.deleteRange(row1, col1, row2, col2, flags);
    }

    public void deleteSheets(final int sheetNumber, final int numSheets) throws F1Exception {
        this.bookModel.deleteSheets(sheetNumber, numSheets);
    }

    public void editCopyDown() throws F1Exception {
        this.bookModel.editCopyDown();
    }

    public void editCopyRight() throws F1Exception {
        this.bookModel.editCopyRight();
    }

    public void editDelete(final short flags) throws F1Exception {
        this.bookModel.editDelete(flags);
    }

    public void editDeleteSheets() throws F1Exception {
        this.bookModel.editDeleteSheets();
    }

    public void editInsert(final short flags) throws F1Exception {
        this.bookModel.editInsert(flags);
    }

    public void editInsertSheets() throws F1Exception {
        this.bookModel.editInsertSheets();
    }

    public void endEdit() throws F1Exception {
        this.bookModel.endEdit();
    }

    public String errorNumberToText(final short errorNum) throws F1Exception {
        return this.bookModel.errorNumberToText(errorNum);
    }

    public void filePrint(final boolean preview) throws F1Exception {
        // Passes null as the settings, so the model applies whatever it does when print settings
        // are absent. printObject(obj, preview) below does the same.
        this.filePrint(preview, null);
    }

    public void filePrint(final boolean preview, final Object settings) throws F1Exception {
        this.bookModel.filePrint(preview, settings);
    }

    public void printObject(final GRObject obj, final boolean preview) throws F1Exception {
        this.printObject(obj, preview, null);
    }

    public void printObject(final GRObject obj, final boolean preview, final Object settings) throws F1Exception {
        this.bookModel.printObject(obj, preview, settings);
    }

    public void filePrintPreview() throws F1Exception {
        this.bookModel.filePrintPreview();
    }

    public FindReplaceInfo find(final String findStr, final int options) throws F1Exception {
        return this.bookModel.find(findStr, options);
    }

    /**
     * The findFirst overloads differ in how far they narrow the search. The eight-argument form
     * limits rows, columns and sheets, the six-argument form only rows and columns, and the
     * two-argument form leaves the area to the model.
     */
    public FindReplaceInfo findFirst(final int row1, final int col1, final int row2, final int col2, final int sheet1, final int sheet2, final String findStr, final int options) throws F1Exception {
        return this.bookModel.findFirst(row1, col1, row2, col2, sheet1, sheet2, findStr, options);
    }

    public FindReplaceInfo findFirst(final String findStr, final int options) throws F1Exception {
        return this.bookModel.findFirst(findStr, options);
    }

    public FindReplaceInfo findFirst(final int row1, final int col1, final int row2, final int col2, final String findStr, final int options) throws F1Exception {
        return this.bookModel.findFirst(row1, col1, row2, col2, findStr, options);
    }

    /**
     * Unlike findNext(String, int), this form takes the search position from the caller as a
     * FindReplaceInfo and declares no checked exception. The two-argument form leaves the position
     * to the model.
     */
    public FindReplaceInfo findNext(final String findStr, final int options, final FindReplaceInfo state) {
        return this.bookModel.findNext(findStr, options, state);
    }

    public FindReplaceInfo findNext(final String findStr, final int options) throws F1Exception {
        return this.bookModel.findNext(findStr, options);
    }

    /**
     * Also called by addModifiedListener and removeModifiedListener while they hold the lock,
     * before they change the modified-listener list.
     */
    public void flushModifiedEvents() {
        this.bookModel.flushModifiedEvents();
    }

    public String formatRCNr(final int row, final int col, final boolean b) throws F1Exception {
        return this.bookModel.formatRCNr(row, col, b);
    }

    /**
     * The hyperlink code also uses this to tell a single-cell reference from a multi-cell range
     * before scrolling to it.
     */
    public RangeRef formulaToRangeRef(final String name) throws F1Exception {
        return this.bookModel.formulaToRangeRef(name);
    }

    public RangeRef formulaToRangeRefLocal(final String name) throws F1Exception {
        return this.bookModel.formulaToRangeRefLocal(name);
    }

    public void freezePanes(final int paneRow, final int paneCol, final int paneNumber, final int splitPanes, final boolean unfreeze) throws F1Exception {
        this.bookModel.freezePanes(paneRow, paneCol, paneNumber, splitPanes, unfreeze);
    }

    public CellRef getActiveCell() throws F1Exception {
        return this.bookModel.getActiveCell();
    }

    public Range getActiveCellEx() throws SelectionException, F1Exception {
        return this.bookModel.getActiveCellEx();
    }

    public Range getActiveCellEx(final Range active) throws SelectionException, F1Exception {
        return this.bookModel.getActiveCellEx(active);
    }

    public int getActiveCol() {
        return this.bookModel.getActiveCol();
    }

    public int getActivePane() {
        return this.bookModel.getActivePane();
    }

    public int getActiveRow() {
        return this.bookModel.getActiveRow();
    }

    /**
     * Also supplies the title of every box shown by showError.
     */
    public String getApplicationName() {
        return this.bookModel.getApplicationName();
    }

    public String getAutoFillItems(final int index) throws F1Exception {
        return this.bookModel.getAutoFillItems(index);
    }

    public int getAutoFillItemsCount() {
        return this.bookModel.getAutoFillItemsCount();
    }

    /**
     * The copy constructor, destroy and clearSelection take the Book, or its group, from here
     * rather than from the view.
     */
    public Book getBook() {
        return this.bookModel.getBook();
    }

    /**
     * Returns the model's implementation object. draw, readObject, getAPIObject and the
     * report-mode methods cast the result to BookModelImpl.
     */
    public BookModel getBookModelImpl() {
        return this.bookModel.getBookModelImpl();
    }

    public BookViewInfo getBookViewInfo() {
        return this.bookModel.getBookViewInfo();
    }

    public CellFormat getAppliedCellFormat(final int row, final int col, final int sheetNum) throws F1Exception {
        return this.bookModel.getAppliedCellFormat(row, col, sheetNum);
    }

    /**
     * The forms that take an uncommitted CellFormat write the result into that argument instead of
     * returning a new object. The zero-argument getCellFormat() below returns one.
     */
    public void getCellFormat(final CellFormat uncommitted) {
        this.bookModel.getCellFormat(uncommitted);
    }

    public void getCellFormat(final CellFormat uncommitted, final int row1, final int col1, final int row2, final int col2) throws F1Exception {
        this.bookModel.getCellFormat(uncommitted, row1, col1, row2, col2);
    }

    public void getCellFormat(final CellFormat uncommitted, final int row1, final int col1, final int row2, final int col2, final int sheet1, final int sheet2) throws F1Exception {
        this.bookModel.getCellFormat(uncommitted, row1, col1, row2, col2, sheet1, sheet2);
    }

    public CellFormat getCellFormat() {
        return this.bookModel.getCellFormat();
    }

    public CellFormat getCellFormat(final int row1, final int col1, final int row2, final int col2, final int sheet1, final int sheet2) throws F1Exception {
        return this.bookModel.getCellFormat(row1, col1, row2, col2, sheet1, sheet2);
    }

    public CellFormat getCellFormat(final int row1, final int col1, final int row2, final int col2) throws F1Exception {
        return this.bookModel.getCellFormat(row1, col1, row2, col2);
    }

    public String getCellText() throws F1Exception {
        return this.bookModel.getCellText();
    }

    public String getClip() throws F1Exception {
        return this.bookModel.getClip();
    }

    public String getClipValues() throws F1Exception {
        return this.bookModel.getClipValues();
    }

    public int getCol() throws F1Exception {
        return this.bookModel.getCol();
    }

    public int getColOutlineLevel(final int col) throws F1Exception {
        return this.bookModel.getColOutlineLevel(col);
    }

    public String getColText(final int col) throws F1Exception {
        return this.bookModel.getColText(col);
    }

    public int getColWidth(final int col) throws F1Exception {
        return this.bookModel.getColWidth(col);
    }

    public int getColWidthTwips(final int col) throws F1Exception {
        return this.bookModel.getColWidthTwips(col);
    }

    public short getColWidthUnits() {
        return this.bookModel.getColWidthUnits();
    }

    public ConditionalFormat[] getConditionalFormats() throws F1Exception {
        return this.bookModel.getConditionalFormats();
    }

    public DataRangeCollection getDataRangeCollection(final int sheetNumber) throws F1Exception {
        return this.bookModel.getDataRangeCollection(sheetNumber);
    }

    public DataSourceCollection getDataSourceCollection() {
        return this.bookModel.getDataSourceCollection();
    }

    public int getDefaultColWidth() {
        return this.bookModel.getDefaultColWidth();
    }

    public String getDefaultFontName() {
        return this.bookModel.getDefaultFontName();
    }

    public int getDefaultFontSize() {
        return this.bookModel.getDefaultFontSize();
    }

    public int getDefaultRowHeight() {
        return this.bookModel.getDefaultRowHeight();
    }

    public String getDefinedName(final String name) throws F1Exception {
        return this.bookModel.getDefinedName(name);
    }

    public String getDefinedName(final int index) throws F1Exception {
        return this.bookModel.getDefinedName(index);
    }

    public int getDefinedNameCount() {
        return this.bookModel.getDefinedNameCount();
    }

    public String getDefinedNameLocal(final String name) throws F1Exception {
        return this.bookModel.getDefinedNameLocal(name);
    }

    public DrawingModel getDrawing() {
        return this.bookModel.getDrawing();
    }

    /**
     * Returns the same drawing object as getDrawing(), typed as com.quavivan.drawing.DrawingModel.
     */
    public com.quavivan.drawing.DrawingModel getDrawingDrawing() {
        return this.bookModel.getDrawing();
    }

    public String getEntry(final int row, final int col) throws F1Exception {
        return this.bookModel.getEntry(row, col);
    }

    public String getEntry() throws F1Exception {
        return this.bookModel.getEntry();
    }

    public String getEntry(final int row, final int col, final int sheetNum) throws F1Exception {
        return this.bookModel.getEntry(row, col, sheetNum);
    }

    public String getEntry(final String entryName) throws F1Exception {
        return this.bookModel.getEntry(entryName);
    }

    /**
     * Reads the name from the model. writeObject uses it to choose between the named and the
     * inline serialized form.
     */
    public String getFileName() {
        return this.bookModel.getFileName();
    }

    public NumberFormat getFirstNumberFormat() throws F1Exception {
        return this.bookModel.getFirstNumberFormat();
    }

    public GRObject getFirstObject() {
        return this.bookModel.getFirstObject();
    }

    public int getFixedCol() {
        return this.bookModel.getFixedCol();
    }

    public int getFixedCols() {
        return this.bookModel.getFixedCols();
    }

    public int getFixedRow() {
        return this.bookModel.getFixedRow();
    }

    public int getFixedRows() {
        return this.bookModel.getFixedRows();
    }

    public String getFormattedText(final int row, final int col) throws F1Exception {
        return this.bookModel.getFormattedText(row, col);
    }

    public String getFormattedText(final int row, final int col, final int sheetNum) throws F1Exception {
        return this.bookModel.getFormattedText(row, col, sheetNum);
    }

    public String getFormattedText() throws F1Exception {
        return this.bookModel.getFormattedText();
    }

    public String getFormula() throws F1Exception {
        return this.bookModel.getFormula();
    }

    public String getFormula(final int row, final int col) throws F1Exception {
        return this.bookModel.getFormula(row, col);
    }

    public String getFormula(final int row, final int col, final int sheetNum) throws F1Exception {
        return this.bookModel.getFormula(row, col, sheetNum);
    }

    public String getFormulaLocal(final int row, final int col) throws F1Exception {
        return this.bookModel.getFormulaLocal(row, col);
    }

    public String getFormulaLocal(final int row, final int col, final int sheetNum) throws F1Exception {
        return this.bookModel.getFormulaLocal(row, col, sheetNum);
    }

    public String getFormulaLocal() throws F1Exception {
        return this.bookModel.getFormulaLocal();
    }

    public String getGroup() {
        return this.bookModel.getGroup();
    }

    public int getHeaderHeight() {
        return this.bookModel.getHeaderHeight();
    }

    public int getHeaderWidth() {
        return this.bookModel.getHeaderWidth();
    }

    public int getIterationMax() {
        return this.bookModel.getIterationMax();
    }

    public double getIterationMaxChange() {
        return this.bookModel.getIterationMaxChange();
    }

    public int getLastCol() {
        return this.bookModel.getLastCol();
    }

    public int getLastColForRow(final int row) throws F1Exception {
        return this.bookModel.getLastColForRow(row);
    }

    public int getLastRow() {
        return this.bookModel.getLastRow();
    }

    public int getLeftCol() throws F1Exception {
        return this.bookModel.getLeftCol();
    }

    public int getLeftCol(final int sheetNumber) throws F1Exception {
        return this.bookModel.getLeftCol(sheetNumber);
    }

    /**
     * Paired with releaseLock in try/finally blocks throughout this class. It forwards to the book
     * model, so it can only be used once initBook has set bookModel; that is why initBook locks
     * the Book directly.
     */
    public void getLock() {
        this.bookModel.getLock();
    }

    public int getMaxCol() {
        return this.bookModel.getMaxCol();
    }

    public int getMaxRow() {
        return this.bookModel.getMaxRow();
    }

    public int getMinCol() {
        return this.bookModel.getMinCol();
    }

    public int getMinRow() {
        return this.bookModel.getMinRow();
    }

    public short getMode() {
        return this.bookModel.getMode();
    }

    public int getNextColPageBreak(final int col) throws F1Exception {
        return this.bookModel.getNextColPageBreak(col);
    }

    public NumberFormat getNextNumberFormat(final NumberFormat parent) throws F1Exception {
        return this.bookModel.getNextNumberFormat(parent);
    }

    public int getNextRowPageBreak(final int row) throws F1Exception {
        return this.bookModel.getNextRowPageBreak(row);
    }

    public double getNumber(final int row, final int col, final int sheetNum) throws F1Exception {
        return this.bookModel.getNumber(row, col, sheetNum);
    }

    public double getNumber(final int row, final int col) throws F1Exception {
        return this.bookModel.getNumber(row, col);
    }

    public double getNumber() throws F1Exception {
        return this.bookModel.getNumber();
    }

    public int getNumSheets() {
        return this.bookModel.getNumSheets();
    }

    public GRObject getObject(final String objectName) {
        return this.bookModel.getObject(objectName);
    }

    public GRObject getObject(final int objectIndex) {
        return this.bookModel.getObject(objectIndex);
    }

    public short getParameterType(final int index) throws F1Exception {
        return this.bookModel.getParameterType(index);
    }

    public short getPolyEditMode() {
        return this.bookModel.getPolyEditMode();
    }

    public String getPrintArea() throws F1Exception {
        return this.bookModel.getPrintArea();
    }

    public String getPrintAreaLocal() throws F1Exception {
        return this.bookModel.getPrintAreaLocal();
    }

    public double getPrintBottomMargin() {
        return this.bookModel.getPrintBottomMargin();
    }

    public String getPrintFooter() {
        return this.bookModel.getPrintFooter();
    }

    public double getPrintFooterMargin() {
        return this.bookModel.getPrintFooterMargin();
    }

    public String getPrintHeader() {
        return this.bookModel.getPrintHeader();
    }

    public double getPrintHeaderMargin() {
        return this.bookModel.getPrintHeaderMargin();
    }

    public double getPrintLeftMargin() {
        return this.bookModel.getPrintLeftMargin();
    }

    public double getPrintRightMargin() {
        return this.bookModel.getPrintRightMargin();
    }

    public int getPrintScale() {
        return this.bookModel.getPrintScale();
    }

    public int getPrintScaleFitHPages() {
        return this.bookModel.getPrintScaleFitHPages();
    }

    public int getPrintScaleFitVPages() {
        return this.bookModel.getPrintScaleFitVPages();
    }

    public String getPrintTitles() throws F1Exception {
        return this.bookModel.getPrintTitles();
    }

    public String getPrintTitlesLocal() throws F1Exception {
        return this.bookModel.getPrintTitlesLocal();
    }

    public double getPrintTopMargin() {
        return this.bookModel.getPrintTopMargin();
    }

    public ReadResults getReadResults() {
        return this.bookModel.getReadResults();
    }

    public ReportParameterCollection getReportParameterCollection() {
        return this.bookModel.getReportParameterCollection();
    }

    public int getRow() throws F1Exception {
        return this.bookModel.getRow();
    }

    public int getRowHeight(final int row) throws F1Exception {
        return this.bookModel.getRowHeight(row);
    }

    public int getRowOutlineLevel(final int row) throws F1Exception {
        return this.bookModel.getRowOutlineLevel(row);
    }

    public String getRowText(final int row) throws F1Exception {
        return this.bookModel.getRowText(row);
    }

    public GRObject getSelectedObject(final int index) throws F1Exception {
        return this.bookModel.getSelectedObject(index);
    }

    public int getSelectedObjectCount() {
        return this.bookModel.getSelectedObjectCount();
    }

    /**
     * Counts selected sheets by asking the view's BookViewInfo about each index from 0 up to the
     * book's sheet count. For example, with five sheets of which 1 and 3 are selected, the loop
     * checks 0 to 4 and returns 2. No lock is taken here.
     */
    public int getSelectedSheetCount() {
        final Book active_book = this.book();
        final BookViewInfo bookViewInfo = this.getSSView().getBookViewInfo();
        int sheet_count = 0;
        for (int wb = active_book.getSheetCount(), i = 0; i < wb; ++i) {
            if (bookViewInfo.isSheetSelected(i)) {
                ++sheet_count;
            }
        }
        return sheet_count;
    }

    /**
     * Stops at the first selected sheet that reports protection. A selection with no protected
     * sheet, or no selected sheet at all, leaves the result false.
     */
    public boolean isAnySelectedSheetProtected() {
        final Book active_book = this.book();
        final BookViewInfo bookViewInfo = this.getSSView().getBookViewInfo();
        boolean is_sheet_prot = false;
        for (int wb = active_book.getSheetCount(), i = 0; i < wb; ++i) {
            if (bookViewInfo.isSheetSelected(i)) {
                if (active_book.getSheet(i).isProtected()) {
                    is_sheet_prot = true;
                    break;
                }
            }
        }
        return is_sheet_prot;
    }

    /**
     * Starts from -1 (all bits set) and ANDs in the protection flags of the first selected sheet
     * found protected, then stops. With no protected sheet selected it returns -1; otherwise it
     * returns exactly that first sheet's flags, since -1 & f equals f.
     */
    public int getSelectedSheetProtectionFlags() {
        final Book active_book = this.book();
        final BookViewInfo bookViewInfo = this.getSSView().getBookViewInfo();
        int sheet_prot_flags = -1;
        for (int wb = active_book.getSheetCount(), i = 0; i < wb; ++i) {
            if (bookViewInfo.isSheetSelected(i)) {
                if (active_book.getSheet(i).isProtected()) {
                    sheet_prot_flags &= active_book.getSheet(i).getProtectionFlags();
                    break;
                }
            }
        }
        return sheet_prot_flags;
    }

    public Range getSelectedRange() {
        return this.bookModel.getSelectedRange();
    }

    public Range getSelectedRange(final Range selected) {
        return this.bookModel.getSelectedRange(selected);
    }

    public RangeRef getSelection(final int index) throws F1Exception {
        return this.bookModel.getSelection(index);
    }

    public String getSelection() {
        return this.bookModel.getSelection();
    }

    /**
     * checkSelection and clearSelection rely on this count, where zero means nothing is selected.
     */
    public int getSelectionCount() {
        return this.bookModel.getSelectionCount();
    }

    public String getSelectionLocal() {
        return this.bookModel.getSelectionLocal();
    }

    public int getSelEndCol() throws F1Exception {
        return this.bookModel.getSelEndCol();
    }

    public int getSelEndRow() throws F1Exception {
        return this.bookModel.getSelEndRow();
    }

    public int getSelStartCol() throws F1Exception {
        return this.bookModel.getSelStartCol();
    }

    public int getSelStartRow() throws F1Exception {
        return this.bookModel.getSelStartRow();
    }

    public int getSheet() {
        return this.bookModel.getSheet();
    }

    public String getSheetName(final int sheetNum) throws F1Exception {
        return this.bookModel.getSheetName(sheetNum);
    }

    public SheetOptions getSheetViewInfo() {
        return this.bookModel.getSheetViewInfo();
    }

    /**
     * doLayout treats any nonzero value as shown, for this setting as well as for the vertical bar
     * and the tabs.
     */
    public short getShowHScrollBar() {
        return this.bookModel.getShowHScrollBar();
    }

    public short getShowSelections() {
        return this.bookModel.getShowSelections();
    }

    public short getShowTabs() {
        return this.bookModel.getShowTabs();
    }

    public short getShowVScrollBar() {
        return this.bookModel.getShowVScrollBar();
    }

    public boolean getSplitPos(final Point splitpos) {
        return this.bookModel.getSplitPos(splitpos);
    }

    /**
     * Both accessors return the panel's own controller and view fields rather than going through
     * the book model.
     */
    public SheetController getSSController() {
        return this.controller;
    }

    public View getSSView() {
        return this.view;
    }

    public String getTabbedText(final int row, final int col, final int cellCount, final int rowCount, final boolean absRef) throws F1Exception {
        return this.bookModel.getTabbedText(row, col, cellCount, rowCount, absRef);
    }

    public String getText(final int row, final int col) throws F1Exception {
        return this.bookModel.getText(row, col);
    }

    public String getText(final int row, final int col, final int sheetNum) throws F1Exception {
        return this.bookModel.getText(row, col, sheetNum);
    }

    public int getTextSelectionStart() throws F1Exception {
        return this.bookModel.getTextSelectionStart();
    }

    public int getTextSelectionEnd() throws F1Exception {
        return this.bookModel.getTextSelectionEnd();
    }

    public CellFormat[] getTextFormats() throws F1Exception {
        return this.bookModel.getTextFormats();
    }

    public int[] getTextFormatPositions() throws F1Exception {
        return this.bookModel.getTextFormatPositions();
    }

    public String getTopLeftText() {
        return this.bookModel.getTopLeftText();
    }

    public int getTopRow() throws F1Exception {
        return this.bookModel.getTopRow();
    }

    public int getTopRow(final int pane) throws F1Exception {
        return this.bookModel.getTopRow(pane);
    }

    public short getType(final int row, final int col) throws F1Exception {
        return this.bookModel.getType(row, col);
    }

    public short getType(final int row, final int col, final int sheetNum) throws F1Exception {
        return this.bookModel.getType(row, col, sheetNum);
    }

    public short getType() throws F1Exception {
        return this.bookModel.getType();
    }

    public int getViewScale() {
        return this.bookModel.getViewScale();
    }

    public String getWorkbookName() {
        return this.bookModel.getWorkbookName();
    }

    public boolean hasDrawing() {
        return this.bookModel.hasDrawing();
    }

    public boolean hasPivotGroup() {
        return this.bookModel.hasPivotGroup();
    }

    public void initWorkbook() throws F1Exception, OutOfMemoryError {
        this.bookModel.initWorkbook();
    }

    public void insertRange(final int row1, final int col1, final int row2, final int col2, final short flags) throws F1Exception {
        this.bookModel.insertRange(row1, col1, row2, col2, flags);
    }

    public void insertSheets(final int sheetNumber, final int numSheets) throws F1Exception {
        this.bookModel.insertSheets(sheetNumber, numSheets);
    }

    public boolean isAllowArrows() {
        return this.bookModel.isAllowArrows();
    }

    public boolean isAllowAutoFill() {
        return this.bookModel.isAllowAutoFill();
    }

    public boolean isAllowCellTextDlg() {
        return this.bookModel.isAllowCellTextDlg();
    }

    public boolean isAllowDelete() {
        return this.bookModel.isAllowDelete();
    }

    /**
     * keyPressed checks this before F3 launches the designer.
     */
    public boolean isAllowDesigner() {
        return this.bookModel.isAllowDesigner();
    }

    public boolean isAllowEditHeaders() {
        return this.bookModel.isAllowEditHeaders();
    }

    public boolean isAllowFillRange() {
        return this.bookModel.isAllowFillRange();
    }

    public boolean isAllowFormulas() {
        return this.bookModel.isAllowFormulas();
    }

    public boolean isAllowInCellEditing() {
        return this.bookModel.isAllowInCellEditing();
    }

    public boolean isAllowLockedCellsErrMsg() {
        return this.bookModel.isAllowLockedCellsErrMsg();
    }

    public boolean isAllowMoveRange() {
        return this.bookModel.isAllowMoveRange();
    }

    public boolean isAllowNewShapes() {
        return this.bookModel.isAllowNewShapes();
    }

    public boolean isAllowObjSelections() {
        return this.bookModel.isAllowObjSelections();
    }

    public boolean isAllowResize() {
        return this.bookModel.isAllowResize();
    }

    public boolean isAllowSelections() {
        return this.bookModel.isAllowSelections();
    }

    public boolean isAllowShortcutMenus() {
        return this.bookModel.isAllowShortcutMenus();
    }

    public boolean isAllowTabs() {
        return this.bookModel.isAllowTabs();
    }

    public boolean isAutoRecalc() {
        return this.bookModel.isAutoRecalc();
    }

    public boolean isBorder() {
        return this.bookModel.isBorder();
    }

    public boolean isColHeaderSelected() {
        return this.bookModel.isColHeaderSelected();
    }

    public boolean isColHidden(final int column) throws F1Exception {
        return this.bookModel.isColHidden(column);
    }

    public boolean isColSummaryBeforeDetail() {
        return this.bookModel.isColSummaryBeforeDetail();
    }

    public boolean isDefaultRowHeightAutomatic() {
        return this.bookModel.isDefaultRowHeightAutomatic();
    }

    public boolean isEnableProtection(final int sheetNum) throws F1Exception {
        return this.bookModel.isEnableProtection(sheetNum);
    }

    public boolean isEnableProtection() {
        return this.bookModel.isEnableProtection();
    }

    public boolean isSheetProtected(final int sheetNum) throws InvalidArgumentException, F1Exception {
        return this.bookModel.isSheetProtected(sheetNum);
    }

    public boolean isSheetProtected() {
        return this.bookModel.isSheetProtected();
    }

    public boolean isAllowedSheetAction(final int sheetNum, final int nAllowedAction) throws InvalidArgumentException, F1Exception {
        return this.bookModel.isAllowedSheetAction(sheetNum, nAllowedAction);
    }

    public boolean isAllowedSheetAction(final int nAllowedAction) {
        return this.bookModel.isAllowedSheetAction(nAllowedAction);
    }

    public boolean isEnterMovesDown() {
        return this.bookModel.isEnterMovesDown();
    }

    public boolean isFormatPaintMode() {
        return this.bookModel.isFormatPaintMode();
    }

    public boolean isFrozenPanes() {
        return this.bookModel.isFrozenPanes();
    }

    public boolean isIterationEnabled() {
        return this.bookModel.isIterationEnabled();
    }

    public boolean isLogical() throws F1Exception {
        return this.bookModel.isLogical();
    }

    public boolean isLogical(final int row, final int col) throws F1Exception {
        return this.bookModel.isLogical(row, col);
    }

    public boolean isLogical(final int row, final int col, final int sheetNum) throws F1Exception {
        return this.bookModel.isLogical(row, col, sheetNum);
    }

    public boolean isLotusEvaluation() {
        return this.bookModel.isLotusEvaluation();
    }

    public boolean isParameter(final int index) throws F1Exception {
        return this.bookModel.isParameter(index);
    }

    public boolean isParameterStripped(final int index) throws F1Exception {
        return this.bookModel.isParameterStripped(index);
    }

    public boolean isPasswordProtected(final int sheetNum) throws F1Exception {
        return this.bookModel.isPasswordProtected(sheetNum);
    }

    public boolean isSheetPasswordProtected(final int sheetNum) throws InvalidArgumentException, F1Exception {
        return this.bookModel.isSheetPasswordProtected(sheetNum);
    }

    public boolean isPrecisionAsDisplayed() {
        return this.bookModel.isPrecisionAsDisplayed();
    }

    public boolean isPrintAutoPageNumbering() {
        return this.bookModel.isPrintAutoPageNumbering();
    }

    public void setPrintAutoPageNumbering(final boolean autoPageNum) {
        this.bookModel.setPrintAutoPageNumbering(autoPageNum);
    }

    public boolean isPrintColHeading() {
        return this.bookModel.isPrintColHeading();
    }

    public short getPrintPaperSize() {
        return this.bookModel.getPrintPaperSize();
    }

    public int getPrintPaperHeight() {
        return this.bookModel.getPrintPaperHeight();
    }

    public int getPrintPaperWidth() {
        return this.bookModel.getPrintPaperWidth();
    }

    public void setPrintPaperSize(final short PaperType) throws F1Exception {
        this.bookModel.setPrintPaperSize(PaperType);
    }

    public void setPrintPaperSize(final int PaperHeight, final int PaperWidth) throws F1Exception {
        this.bookModel.setPrintPaperSize(PaperHeight, PaperWidth);
    }

    public int getPrintStartPageNumber() {
        return this.bookModel.getPrintStartPageNumber();
    }

    public void setPrintStartPageNumber(final int startPage) throws F1Exception {
        this.bookModel.setPrintStartPageNumber(startPage);
    }

    public int getPrintNumberOfCopies() {
        return this.bookModel.getPrintNumberOfCopies();
    }

    public void setPrintNumberOfCopies(final int copies) throws F1Exception {
        this.bookModel.setPrintNumberOfCopies(copies);
    }

    public boolean isPrintGridLines() {
        return this.bookModel.isPrintGridLines();
    }

    public boolean isPrintHCenter() {
        return this.bookModel.isPrintHCenter();
    }

    public boolean isPrintLandscape() {
        return this.bookModel.isPrintLandscape();
    }

    public boolean isPrintLeftToRight() {
        return this.bookModel.isPrintLeftToRight();
    }

    public boolean isPrintNoColor() {
        return this.bookModel.isPrintNoColor();
    }

    public boolean isPrintRowHeading() {
        return this.bookModel.isPrintRowHeading();
    }

    public boolean isPrintScaleFitToPage() {
        return this.bookModel.isPrintScaleFitToPage();
    }

    public boolean isPrintVCenter() {
        return this.bookModel.isPrintVCenter();
    }

    public boolean isRepaint() {
        return this.bookModel.isRepaint();
    }

    public boolean isRightToLeft() {
        return this.bookModel.isRightToLeft();
    }

    public boolean isRowHeaderSelected() {
        return this.bookModel.isRowHeaderSelected();
    }

    public boolean isRowHeightAutomatic(final int row) throws F1Exception {
        return this.bookModel.isRowHeightAutomatic(row);
    }

    public boolean isRowHidden(final int row) throws F1Exception {
        return this.bookModel.isRowHidden(row);
    }

    public boolean isRowMode() {
        return this.bookModel.isRowMode();
    }

    public boolean isRowSummaryBeforeDetail() {
        return this.bookModel.isRowSummaryBeforeDetail();
    }

    public boolean isScrollToLastRC() {
        return this.bookModel.isScrollToLastRC();
    }

    public boolean isSheetSelected(final int sheetNum) throws F1Exception {
        return this.bookModel.isSheetSelected(sheetNum);
    }

    public boolean isShowColHeading() {
        return this.bookModel.isShowColHeading();
    }

    public boolean isShowDefinedNameInDlg(final int index) throws F1Exception {
        return this.bookModel.isShowDefinedNameInDlg(index);
    }

    /**
     * doLayout reads this on every pass to decide whether the edit bar takes the top strip.
     */
    public boolean isShowEditBar() {
        return this.bookModel.isShowEditBar();
    }

    public boolean isShowEditBarCellRef() {
        return this.bookModel.isShowEditBarCellRef();
    }

    public boolean isShowFormulas() {
        return this.bookModel.isShowFormulas();
    }

    public boolean isShowGridLines() {
        return this.bookModel.isShowGridLines();
    }

    public boolean isShowOutlines() {
        return this.bookModel.isShowOutlines();
    }

    public boolean isShowRowHeading() {
        return this.bookModel.isShowRowHeading();
    }

    public boolean isShowTypeMarkers() {
        return this.bookModel.isShowTypeMarkers();
    }

    public boolean isShowZeroValues() {
        return this.bookModel.isShowZeroValues();
    }

    public boolean isSplitView() {
        return this.bookModel.isSplitView();
    }

    public boolean isTopLeftHeaderSelected() {
        return this.bookModel.isTopLeftHeaderSelected();
    }

    public void moveRange(final int row1, final int col1, final int row2, final int col2, final int toRow, final int toCol) throws F1Exception {
        this.bookModel.moveRange(row1, col1, row2, col2, toRow, toCol);
    }

    public void setChartLocation(final ChartTarget type, final int width_height_twips, final boolean setHeight, final String chartName) throws F1Exception {
        this.bookModel.setChartLocation(type, width_height_twips, setHeight, chartName);
    }

    public void objectBringToFront() {
        this.bookModel.objectBringToFront();
    }

    public short objectPosToPixels(final double the_x, final double the_y, final double the_height, final double the_width, final Rectangle bounds) throws F1Exception {
        return this.bookModel.objectPosToPixels(the_x, the_y, the_height, the_width, bounds);
    }

    public short objectPosToTwips(final double the_x, final double the_y, final double the_height, final double the_width, final Rectangle bounds) throws F1Exception {
        return this.bookModel.objectPosToTwips(the_x, the_y, the_height, the_width, bounds);
    }

    public void objectSendToBack() {
        this.bookModel.objectSendToBack();
    }

    public short rangeToPixels(final int row1, final int col1, final int row2, final int col2, final Rectangle bounds) throws F1Exception {
        return this.bookModel.rangeToPixels(row1, col1, row2, col2, bounds);
    }

    public short rangeToTwips(final int row1, final int col1, final int row2, final int col2, final Rectangle bounds) throws F1Exception {
        return this.bookModel.rangeToTwips(row1, col1, row2, col2, bounds);
    }

    /**
     * Each read comes in two forms: one returns a short code and takes no ReadParams, the other
     * returns ReadResults. readObject bypasses these and reads through the Book directly.
     */
    public short read(final InputStream stream) throws IOException, F1Exception {
        return this.bookModel.read(stream);
    }

    public ReadResults read(final InputStream streamToRead, final ReadParams params) throws IOException, F1Exception {
        return this.bookModel.read(streamToRead, params);
    }

    public short read(final String fileName) throws IOException, F1Exception {
        return this.bookModel.read(fileName);
    }

    public ReadResults read(final String fileName, final ReadParams params) throws IOException, F1Exception {
        return this.bookModel.read(fileName, params);
    }

    public short readFromBlob(final byte[] blob) throws F1Exception, IOException {
        return this.bookModel.readFromBlob(blob);
    }

    public ReadResults readFromBlob(final byte[] blob, final ReadParams params) throws F1Exception, IOException {
        return this.bookModel.readFromBlob(blob, params);
    }

    public short readURL(final String url) throws MalformedURLException, IOException, F1Exception {
        return this.bookModel.readURL(url);
    }

    public ReadResults readURL(final String urlStr, final ReadParams params) throws MalformedURLException, IOException, F1Exception {
        return this.bookModel.readURL(urlStr, params);
    }

    public short readURL(final String url, final int blob1, final String blob2) throws MalformedURLException, IOException, F1Exception {
        return this.bookModel.readURL(url, blob1, blob2);
    }

    public ReadResults readURL(final String urlStr, final int blob1, final String blob2, final ReadParams params) throws MalformedURLException, IOException, F1Exception {
        return this.bookModel.readURL(urlStr, blob1, blob2, params);
    }

    public ReadResults readURL(final URL url, final ReadParams params) throws IOException, F1Exception {
        return this.bookModel.readURL(url, params);
    }

    public void recalc() throws F1Exception {
        this.bookModel.recalc();
    }

    public void releaseLock() {
        this.bookModel.releaseLock();
    }

    public void removeColPageBreak(final int col) throws F1Exception {
        this.bookModel.removeColPageBreak(col);
    }

    public void removeObject(final GRObject the_object) throws F1Exception {
        this.bookModel.removeObject(the_object);
    }

    public void removePageBreak() throws F1Exception {
        this.bookModel.removePageBreak();
    }

    public void removeRowPageBreak(final int row) throws F1Exception {
        this.bookModel.removeRowPageBreak(row);
    }

    public void removeSplit() {
        this.bookModel.removeSplit();
    }

    public boolean replace(final String findStr, final String replaceWithStr, final int options, final FindReplaceInfo state) throws F1Exception {
        return this.bookModel.replace(findStr, replaceWithStr, options, state);
    }

    /**
     * Makes the same call as saveViewInfo below. launchDesignerWindow calls it before handing the
     * panel to the designer.
     */
    public void saveWindowInfo() {
        this.bookModel.saveViewInfo();
    }

    public void saveViewInfo() {
        this.bookModel.saveViewInfo();
    }

    public void setActiveCell(final int row, final int col) throws F1Exception {
        this.bookModel.setActiveCell(row, col);
    }

    public void setActiveCell(final Range activeCellRange) throws SelectionException, F1Exception {
        this.bookModel.setActiveCell(activeCellRange);
    }

    public void setActivePane(final int pane) throws F1Exception {
        this.bookModel.setActivePane(pane);
    }

    public void setAllowArrows(final boolean allowed) {
        this.bookModel.setAllowArrows(allowed);
    }

    public void setAllowAutoFill(final boolean allowed) {
        this.bookModel.setAllowAutoFill(allowed);
    }

    public void setAllowCellTextDlg(final boolean allowed) {
        this.bookModel.setAllowCellTextDlg(allowed);
    }

    public void setAllowDelete(final boolean allowed) {
        this.bookModel.setAllowDelete(allowed);
    }

    public void setAllowDesigner(final boolean allowed) {
        this.bookModel.setAllowDesigner(allowed);
    }

    public void setAllowEditHeaders(final boolean allowed) {
        this.bookModel.setAllowEditHeaders(allowed);
    }

    public void setAllowFillRange(final boolean allowed) {
        this.bookModel.setAllowFillRange(allowed);
    }

    public void setAllowFormulas(final boolean allowed) {
        this.bookModel.setAllowFormulas(allowed);
    }

    public void setAllowInCellEditing(final boolean allowed) {
        this.bookModel.setAllowInCellEditing(allowed);
    }

    public void setAllowLockedCellsErrMsg(final boolean allowed) {
        this.bookModel.setAllowLockedCellsErrMsg(allowed);
    }

    public void setAllowMoveRange(final boolean allowed) {
        this.bookModel.setAllowMoveRange(allowed);
    }

    public void setAllowObjectSelections(final boolean allowed) {
        this.bookModel.setAllowObjectSelections(allowed);
    }

    public void setAllowResize(final boolean allowed) {
        this.bookModel.setAllowResize(allowed);
    }

    public void setAllowSelections(final boolean allowed) {
        this.bookModel.setAllowSelections(allowed);
    }

    public void setAllowShortcutMenus(final boolean allowed) {
        this.bookModel.setAllowShortcutMenus(allowed);
    }

    public void setAllowTabs(final boolean allowed) {
        this.bookModel.setAllowTabs(allowed);
    }

    public void setApplicationName(final String applicationName) {
        this.bookModel.setApplicationName(applicationName);
    }

    public void setAutoFillItems(final int index, final String items) throws F1Exception {
        this.bookModel.setAutoFillItems(index, items);
    }

    public void setAutoRecalc(final boolean autoRecalc) {
        this.bookModel.setAutoRecalc(autoRecalc);
    }

    public void setBorder(final boolean border) {
        this.bookModel.setBorder(border);
    }

    public void setCellText(final String str) throws F1Exception {
        this.bookModel.setCellText(str);
    }

    public void setCellFormat(final CellFormat format, final int row1, final int col1, final int row2, final int col2) throws F1Exception {
        this.bookModel.setCellFormat(format, row1, col1, row2, col2);
    }

    public void setCellFormat(final CellFormat format, final int row1, final int col1, final int row2, final int col2, final int sheet1, final int sheet2) throws F1Exception {
        this.bookModel.setCellFormat(format, row1, col1, row2, col2, sheet1, sheet2);
    }

    public void setCellFormat(final CellFormat format) throws F1Exception {
        this.bookModel.setCellFormat(format);
    }

    public void setClip(final int row1, final int col1, final int row2, final int col2) {
        this.bookModel.setClip(row1, col1, row2, col2);
    }

    public void setClip(final String str) throws F1Exception {
        this.bookModel.setClip(str);
    }

    public void setClipValues(final String str) throws F1Exception {
        this.bookModel.setClipValues(str);
    }

    public void setCol(final int col) throws F1Exception {
        this.bookModel.setCol(col);
    }

    public void setColHeaderSelected(final boolean selected) {
        this.bookModel.setColHeaderSelected(selected);
    }

    public void setColHidden(final int col, final int count, final boolean hide) throws F1Exception {
        this.bookModel.setColHidden(col, count, hide);
    }

    public void setColHidden(final int col, final boolean hide) throws F1Exception {
        this.bookModel.setColHidden(col, hide);
    }

    public void setColOutlineLevel(final int col, final int count, final int level, final boolean group) throws F1Exception {
        this.bookModel.setColOutlineLevel(col, count, level, group);
    }

    public void setColSummaryBeforeDetail(final boolean before) {
        this.bookModel.setColSummaryBeforeDetail(before);
    }

    public void setColText(final int col, final String text) throws F1Exception {
        this.bookModel.setColText(col, text);
    }

    public void setColWidth(final int col, final int width_f1units, final int Tlen, final boolean extend_flag) throws F1Exception {
        this.bookModel.setColWidth(col, width_f1units, Tlen, extend_flag);
    }

    public void setColWidth(final int col, final int Tlen) throws F1Exception {
        this.bookModel.setColWidth(col, Tlen);
    }

    public void setColWidthAuto(final int row1, final int col1, final int row2, final int col2, final boolean ignoreText) throws F1Exception {
        this.bookModel.setColWidthAuto(row1, col1, row2, col2, ignoreText);
    }

    public void setColWidthTwips(final int col, final int width_f1units, final int Tlen, final boolean extend_flag) throws F1Exception {
        this.bookModel.setColWidthTwips(col, width_f1units, Tlen, extend_flag);
    }

    public void setColWidthTwips(final int col, final int Tlen) throws F1Exception {
        this.bookModel.setColWidthTwips(col, Tlen);
    }

    public void setColWidthUnits(final short newUnits) throws F1Exception {
        this.bookModel.setColWidthUnits(newUnits);
    }

    public void setConditionalFormats(final ConditionalFormat[] formats) throws F1Exception {
        this.bookModel.setConditionalFormats(formats);
    }

    public void setDefaultColWidth(final int width) throws F1Exception {
        this.bookModel.setDefaultColWidth(width);
    }

    public void setDefaultFont(final String name, final int point_size) {
        this.bookModel.setDefaultFont(name, point_size);
    }

    public void setDefaultFontName(final String fontName) {
        this.bookModel.setDefaultFontName(fontName);
    }

    public void setDefaultFontSize(final int fontSize) {
        this.bookModel.setDefaultFontSize(fontSize);
    }

    public void setDefaultRowHeight(final int height) throws F1Exception {
        this.bookModel.setDefaultRowHeight(height);
    }

    public void setDefaultRowHeightAutomatic(final boolean auto) throws F1Exception {
        this.bookModel.setDefaultRowHeightAutomatic(auto);
    }

    public void setDefinedName(final String name, final String value) throws F1Exception {
        this.bookModel.setDefinedName(name, value);
    }

    public void setDefinedName(final String name, final String value, final boolean visibleOnlyInDlg, final boolean aliasName, final short scope) throws F1Exception {
        this.bookModel.setDefinedName(name, value, visibleOnlyInDlg, aliasName, scope);
    }

    public void setDefinedNameLocal(final String name, final String value) throws F1Exception {
        this.bookModel.setDefinedNameLocal(name, value);
    }

    public void setDefinedNameLocal(final String name, final String value, final boolean visibleOnlyInDlg, final boolean aliasName, final short scope) throws F1Exception {
        this.bookModel.setDefinedNameLocal(name, value, visibleOnlyInDlg, aliasName, scope);
    }

    public void setEnableProtection(final boolean protect) {
        this.bookModel.setEnableProtection(protect);
    }

    public void setEnableProtection(final int sheetNum, final boolean protect, final String Password) throws F1Exception {
        this.bookModel.setEnableProtection(sheetNum, protect, Password);
    }

    public void setSheetProtection(final int sheetNumber, final boolean on_off, final String Password, final int AllowedActions) throws InvalidArgumentException, F1Exception {
        this.bookModel.setSheetProtection(sheetNumber, on_off, Password, AllowedActions);
    }

    public int getSheetProtectionFlags(final int sheetNumber) throws InvalidArgumentException, F1Exception {
        return this.bookModel.getSheetProtectionFlags(sheetNumber);
    }

    public void setEnterMovesDown(final boolean down) {
        this.bookModel.setEnterMovesDown(down);
    }

    public void setEntry(final int row, final int col, final String entry) throws F1Exception {
        this.bookModel.setEntry(row, col, entry);
    }

    public void setEntry(final String entry) throws F1Exception {
        this.bookModel.setEntry(entry);
    }

    public void setEntry(final int row, final int col, final int sheetNum, final String entry) throws F1Exception {
        this.bookModel.setEntry(row, col, sheetNum, entry);
    }

    public void setEntry(final String entryName, final String entry) throws F1Exception {
        this.bookModel.setEntry(entryName, entry);
    }

    /**
     * readObject sets the stored name through here before attaching to an open book or reading the
     * file.
     */
    public void setFileName(final String newFileName) throws IOException {
        this.bookModel.setFileName(newFileName);
    }

    public void setFixedCol(final int col) throws F1Exception {
        this.bookModel.setFixedCol(col);
    }

    public void setFixedCols(final int col, final int count) throws F1Exception {
        this.bookModel.setFixedCols(col, count);
    }

    public void setFixedCols(final int count) throws F1Exception {
        this.bookModel.setFixedCols(count);
    }

    public void setFixedRow(final int row) throws F1Exception {
        this.bookModel.setFixedRow(row);
    }

    public void setFixedRows(final int row, final int count) throws F1Exception {
        this.bookModel.setFixedRows(row, count);
    }

    public void setFixedRows(final int count) throws F1Exception {
        this.bookModel.setFixedRows(count);
    }

    public void setFormatPaintMode(final boolean mode) throws F1Exception {
        this.bookModel.setFormatPaintMode(mode);
    }

    public void setFormula(final int row, final int col, final String formula) throws F1Exception {
        this.bookModel.setFormula(row, col, formula);
    }

    public void setFormula(final int row, final int col, final int sheetNum, final String formula) throws F1Exception {
        this.bookModel.setFormula(row, col, sheetNum, formula);
    }

    public void setFormula(final String formula) throws F1Exception {
        this.bookModel.setFormula(formula);
    }

    public void setFormulaLocal(final int row, final int col, final String formula) throws F1Exception {
        this.bookModel.setFormulaLocal(row, col, formula);
    }

    public void setFormulaLocal(final int row, final int col, final int sheetNum, final String formula) throws F1Exception {
        this.bookModel.setFormulaLocal(row, col, sheetNum, formula);
    }

    public void setFormulaLocal(final String formula) throws F1Exception {
        this.bookModel.setFormulaLocal(formula);
    }

    public void setGroup(final String groupName) throws F1Exception {
        this.bookModel.setGroup(groupName);
    }

    public void setHeaderHeight(final int height) throws F1Exception {
        this.bookModel.setHeaderHeight(height);
    }

    public void setHeaderSelection(final boolean rows, final boolean cols, final boolean corner) {
        this.bookModel.setHeaderSelection(rows, cols, corner);
    }

    public void setHeaderWidth(final int width) throws F1Exception {
        this.bookModel.setHeaderWidth(width);
    }

    public void setIterationEnabled(final boolean enabled) {
        this.bookModel.setIterationEnabled(enabled);
    }

    public void setIterationMax(final int max) {
        this.bookModel.setIterationMax(max);
    }

    public void setIterationMaxChange(final double maxChange) {
        this.bookModel.setIterationMaxChange(maxChange);
    }

    public void setLeftCol(final int col) throws F1Exception {
        this.bookModel.setLeftCol(col);
    }

    public void setLeftCol(final int col, final int sheet) throws F1Exception {
        this.bookModel.setLeftCol(col, sheet);
    }

    public void setLogical(final int row, final int col, final boolean isLogical) throws F1Exception {
        this.bookModel.setLogical(row, col, isLogical);
    }

    public void setLogical(final int row, final int col, final int sheetNum, final boolean isLogical) throws F1Exception {
        this.bookModel.setLogical(row, col, sheetNum, isLogical);
    }

    public void setLogical(final boolean isLogical) throws F1Exception {
        this.bookModel.setLogical(isLogical);
    }

    public void setLotusEvaluation(final boolean f) {
        this.bookModel.setLotusEvaluation(f);
    }

    public void setMaxCol(final int numCols) throws F1Exception {
        this.bookModel.setMaxCol(numCols);
    }

    public void setMaxRow(final int numRows) throws F1Exception {
        this.bookModel.setMaxRow(numRows);
    }

    public void setMinCol(final int numCols) throws F1Exception {
        this.bookModel.setMinCol(numCols);
    }

    public void setMinRow(final int numRows) throws F1Exception {
        this.bookModel.setMinRow(numRows);
    }

    public void setMode(final short mode) throws F1Exception {
        this.bookModel.setMode(mode);
    }

    public void setNumber(final int row, final int col, final double value) throws F1Exception {
        this.bookModel.setNumber(row, col, value);
    }

    public void setNumber(final int row, final int col, final int sheetNum, final double value) throws F1Exception {
        this.bookModel.setNumber(row, col, sheetNum, value);
    }

    public void setNumber(final double value) throws F1Exception {
        this.bookModel.setNumber(value);
    }

    public void setNumSheets(final int numSheets) throws F1Exception {
        this.bookModel.setNumSheets(numSheets);
    }

    public void setPolyEditMode(final short mode) throws F1Exception {
        this.bookModel.setPolyEditMode(mode);
    }

    public void setPrecisionAsDisplayed(final boolean asDisplayed) {
        this.bookModel.setPrecisionAsDisplayed(asDisplayed);
    }

    public void setPrintArea(final String printArea) throws F1Exception {
        this.bookModel.setPrintArea(printArea);
    }

    public void setPrintAreaLocal(final String printArea) throws F1Exception {
        this.bookModel.setPrintAreaLocal(printArea);
    }

    public void setPrintArea() throws F1Exception {
        this.bookModel.setPrintArea();
    }

    public void setPrintBottomMargin(final double bottomMargin) {
        this.bookModel.setPrintBottomMargin(bottomMargin);
    }

    public void setPrintColHeading(final boolean printColHeading) {
        this.bookModel.setPrintColHeading(printColHeading);
    }

    public void setPrintFooter(final String footer) {
        this.bookModel.setPrintFooter(footer);
    }

    public void setPrintFooterMargin(final double footerMargin) {
        this.bookModel.setPrintFooterMargin(footerMargin);
    }

    public void setPrintGridLines(final boolean printGridLines) {
        this.bookModel.setPrintGridLines(printGridLines);
    }

    public void setPrintHCenter(final boolean hCenter) {
        this.bookModel.setPrintHCenter(hCenter);
    }

    public void setPrintHeader(final String header) {
        this.bookModel.setPrintHeader(header);
    }

    public void setPrintHeaderMargin(final double headerMargin) {
        this.bookModel.setPrintHeaderMargin(headerMargin);
    }

    public void setPrintLandscape(final boolean landscape) {
        this.bookModel.setPrintLandscape(landscape);
    }

    public void setPrintLeftMargin(final double leftMargin) {
        this.bookModel.setPrintLeftMargin(leftMargin);
    }

    public void setPrintLeftToRight(final boolean leftToRight) {
        this.bookModel.setPrintLeftToRight(leftToRight);
    }

    public void setPrintNoColor(final boolean printNoColor) {
        this.bookModel.setPrintNoColor(printNoColor);
    }

    public void setPrintRightMargin(final double rightMargin) {
        this.bookModel.setPrintRightMargin(rightMargin);
    }

    public void setPrintRowHeading(final boolean printRowHeading) {
        this.bookModel.setPrintRowHeading(printRowHeading);
    }

    public void setPrintScale(final int scale) throws F1Exception {
        this.bookModel.setPrintScale(scale);
    }

    public void setPrintScale(final int scale, final boolean scaleToFit, final int hPages, final int vPages) throws F1Exception {
        this.bookModel.setPrintScale(scale, scaleToFit, hPages, vPages);
    }

    public void setPrintScaleFitHPages(final int fitHPages) throws F1Exception {
        this.bookModel.setPrintScaleFitHPages(fitHPages);
    }

    public void setPrintScaleFitToPage(final boolean fitToPage) {
        this.bookModel.setPrintScaleFitToPage(fitToPage);
    }

    public void setPrintScaleFitVPages(final int fitVPages) throws F1Exception {
        this.bookModel.setPrintScaleFitVPages(fitVPages);
    }

    public void setPrintTitles(final String titles) throws F1Exception {
        this.bookModel.setPrintTitles(titles);
    }

    public void setPrintTitlesLocal(final String titles) throws F1Exception {
        this.bookModel.setPrintTitlesLocal(titles);
    }

    public void setPrintTitles() throws F1Exception {
        this.bookModel.setPrintTitles();
    }

    public void setPrintTopMargin(final double topMargin) {
        this.bookModel.setPrintTopMargin(topMargin);
    }

    public void setPrintVCenter(final boolean vCenter) {
        this.bookModel.setPrintVCenter(vCenter);
    }

    public void setRepaint(final boolean repaint) {
        this.bookModel.setRepaint(repaint);
    }

    public void setRightToLeft(final boolean rightToLeft) {
        this.bookModel.setRightToLeft(rightToLeft);
    }

    public void setRow(final int row) throws F1Exception {
        this.bookModel.setRow(row);
    }

    public void setRowHeaderSelected(final boolean selected) {
        this.bookModel.setRowHeaderSelected(selected);
    }

    public void setRowHeight(final int row, final int count, final int height, final boolean extend_flag, final boolean ignoreEmptyRows) throws F1Exception {
        this.bookModel.setRowHeight(row, count, height, extend_flag, ignoreEmptyRows);
    }

    public void setRowHeight(final int row, final int Tlen) throws F1Exception {
        this.bookModel.setRowHeight(row, Tlen);
    }

    public void setRowHeightAuto(final int row1, final int col1, final int row2, final int col2, final boolean ignoreEmptyRows) throws F1Exception {
        this.bookModel.setRowHeightAuto(row1, col1, row2, col2, ignoreEmptyRows);
    }

    public void setRowHeightAutomatic(final int row, final boolean automatic) throws F1Exception {
        this.bookModel.setRowHeightAutomatic(row, automatic);
    }

    public void setRowHidden(final int row, final int count, final boolean hidden) throws F1Exception {
        this.bookModel.setRowHidden(row, count, hidden);
    }

    public void setRowHidden(final int row, final boolean hidden) throws F1Exception {
        this.bookModel.setRowHidden(row, hidden);
    }

    public void setRowMode(final boolean rowMode) {
        this.bookModel.setRowMode(rowMode);
    }

    public void setRowOutlineLevel(final int row, final int count, final int level, final boolean group) throws F1Exception {
        this.bookModel.setRowOutlineLevel(row, count, level, group);
    }

    public void setRowSummaryBeforeDetail(final boolean before) {
        this.bookModel.setRowSummaryBeforeDetail(before);
    }

    public void setRowText(final int row, final String text) throws F1Exception {
        this.bookModel.setRowText(row, text);
    }

    public void setScrollToLastRC(final boolean state) {
        this.bookModel.setScrollToLastRC(state);
    }

    /**
     * The string form is also what the hyperlink code uses to select a link's reference.
     */
    public void setSelection(final RangeRef rangeRef) throws F1Exception {
        this.bookModel.setSelection(rangeRef);
    }

    public void setSelection(final String rangeRefStr) throws F1Exception {
        this.bookModel.setSelection(rangeRefStr);
    }

    public void setSelection(final int row1, final int col1, final int row2, final int col2) throws F1Exception {
        this.bookModel.setSelection(row1, col1, row2, col2);
    }

    public void setSelection(final GRObject obj) {
        this.bookModel.setSelection(obj);
    }

    public void setSelectionLocal(final String rangeRefStr) throws F1Exception {
        this.bookModel.setSelectionLocal(rangeRefStr);
    }

    public void setSelEndCol(final int col) throws F1Exception {
        this.bookModel.setSelEndCol(col);
    }

    public void setSelEndRow(final int row) throws F1Exception {
        this.bookModel.setSelEndRow(row);
    }

    public void setSelStartCol(final int col) throws F1Exception {
        this.bookModel.setSelStartCol(col);
    }

    public void setSelStartRow(final int row) throws F1Exception {
        this.bookModel.setSelStartRow(row);
    }

    public void setSheet(final int sheetIndex) throws F1Exception {
        this.bookModel.setSheet(sheetIndex);
    }

    public void setSheetName(final int sheetNum, final String name) throws F1Exception {
        this.bookModel.setSheetName(sheetNum, name);
    }

    public void setSheetSelected(final int sheetNum, final boolean selected) throws F1Exception {
        this.bookModel.setSheetSelected(sheetNum, selected);
    }

    public void setShowColHeading(final boolean showColHeading) {
        this.bookModel.setShowColHeading(showColHeading);
    }

    /**
     * Whether the edit bar is shown changes doLayout's top strip, so the panel is revalidated
     * after the model changes. setShowEditBarCellRef does the same.
     */
    public void setShowEditBar(final boolean showEditBar) {
        this.bookModel.setShowEditBar(showEditBar);
        this.revalidate();
    }

    public void setShowEditBarCellRef(final boolean showEditBarCellRef) {
        this.bookModel.setShowEditBarCellRef(showEditBarCellRef);
        this.revalidate();
    }

    public void setShowFormulas(final boolean showFormulas) {
        this.bookModel.setShowFormulas(showFormulas);
    }

    public void setShowGridLines(final boolean showGridLines) {
        this.bookModel.setShowGridLines(showGridLines);
    }

    /**
     * doLayout reads this setting to size the bottom strip and to show the horizontal bar, so the
     * layout is invalidated. setShowTabs and setShowVScrollBar do the same.
     */
    public void setShowHScrollBar(final short bar) throws F1Exception {
        this.bookModel.setShowHScrollBar(bar);
        this.invalidate();
    }

    public void setShowOutlines(final boolean showOutlines) {
        this.bookModel.setShowOutlines(showOutlines);
    }

    public void setShowRowHeading(final boolean showRowHeading) {
        this.bookModel.setShowRowHeading(showRowHeading);
    }

    public void setShowSelections(final short bar) throws F1Exception {
        this.bookModel.setShowSelections(bar);
    }

    public void setShowTabs(final short bar) throws F1Exception {
        this.bookModel.setShowTabs(bar);
        this.invalidate();
    }

    public void setShowTypeMarkers(final boolean showTypeMarkers) {
        this.bookModel.setShowTypeMarkers(showTypeMarkers);
    }

    public void setShowVScrollBar(final short bar) throws F1Exception {
        this.bookModel.setShowVScrollBar(bar);
        this.invalidate();
    }

    public void setShowZeroValues(final boolean zeroValues) {
        this.bookModel.setShowZeroValues(zeroValues);
    }

    public RangeRef setTabbedText(final int startRow, final int startCol, final boolean absRef, final String tabbedText) throws F1Exception {
        return this.bookModel.setTabbedText(startRow, startCol, absRef, tabbedText);
    }

    public void setText(final int row, final int col, final int sheetNum, final String text) throws F1Exception {
        this.bookModel.setText(row, col, sheetNum, text);
    }

    public void setText(final int row, final int col, final String text) throws F1Exception {
        this.bookModel.setText(row, col, text);
    }

    public void setTextSelection(final int start, final int end) throws F1Exception {
        this.bookModel.setTextSelection(start, end);
    }

    public void setTopLeftHeaderSelected(final boolean selected) {
        this.bookModel.setTopLeftHeaderSelected(selected);
    }

    public void setTopLeftText(final String text) throws F1Exception {
        this.bookModel.setTopLeftText(text);
    }

    public void setTopRow(final int row) throws F1Exception {
        this.bookModel.setTopRow(row);
    }

    public void setTopRow(final int row, final int sheet) throws F1Exception {
        this.bookModel.setTopRow(row, sheet);
    }

    public void setViewScale(final int scale) throws F1Exception {
        this.bookModel.setViewScale(scale);
    }

    public void setWorkbookName(final String workbookName) {
        this.bookModel.setWorkbookName(workbookName);
    }

    /**
     * The hyperlink code calls this once per corner when it selects a multi-cell range.
     */
    public void showActiveCell() throws F1Exception {
        this.bookModel.showActiveCell();
    }

    public void sort(final int row1, final int col1, final int row2, final int col2, final boolean bySheetRows, final int[] sortKeyPositions) throws F1Exception {
        this.bookModel.sort(row1, col1, row2, col2, bySheetRows, sortKeyPositions);
    }

    public void sort3(final int row1, final int col1, final int row2, final int col2, final boolean bySheetRows, final int sortKey1, final int sortKey2, final int sortKey3) throws F1Exception {
        this.bookModel.sort3(row1, col1, row2, col2, bySheetRows, sortKey1, sortKey2, sortKey3);
    }

    public void splitView(final int x, final int y) throws F1Exception {
        this.bookModel.splitView(x, y);
    }

    public void startEdit(final boolean rangeSelected, final boolean logical, final boolean formatCellEditor) {
        this.bookModel.startEdit(rangeSelected, logical, formatCellEditor);
    }

    /**
     * Hands another model to this one. swapWorkbooks(JBook) below reaches this with the other
     * panel's bookModel.
     */
    public void swapWorkbooks(final BookModel bookModel) {
        this.bookModel.swapWorkbooks(bookModel);
    }

    public void transactCommit() throws F1Exception {
        this.bookModel.transactCommit();
    }

    public void transactRollback() throws F1Exception {
        this.bookModel.transactRollback();
    }

    public void transactStart() throws F1Exception {
        this.bookModel.transactStart();
    }

    public int twipsToCharWidth(final int twips) throws F1Exception {
        return this.bookModel.twipsToCharWidth(twips);
    }

    public CellRef twipsToRC(final int x, final int y) {
        return this.bookModel.twipsToRC(x, y);
    }

    public void unfreezePanes() {
        this.bookModel.unfreezePanes();
    }

    /**
     * The write overloads differ only in their target (file name, stream, blob or URL), in
     * optional cell and sheet bounds, and in taking short flags or WriteParams. All of them go to
     * the model unchanged; writeObject writes through the Book instead.
     */
    public void write(final String fileName, final int row1, final int col1, final int row2, final int col2, final int sheet1, final int sheet2, final short flags) throws IOException, F1Exception {
        this.bookModel.write(fileName, row1, col1, row2, col2, sheet1, sheet2, flags);
    }

    public void write(final String fileName, final int row1, final int col1, final int row2, final int col2, final int sheet1, final int sheet2, final WriteParams params) throws IOException, F1Exception {
        this.bookModel.write(fileName, row1, col1, row2, col2, sheet1, sheet2, params);
    }

    public void write(final String fileName, final short flags) throws IOException, F1Exception {
        this.bookModel.write(fileName, flags);
    }

    public void write(final String fileName, final WriteParams params) throws IOException, F1Exception {
        this.bookModel.write(fileName, params);
    }

    public void write(final OutputStream stream, final short flags) throws IOException, F1Exception {
        this.bookModel.write(stream, flags);
    }

    public void write(final OutputStream stream, final WriteParams params) throws IOException, F1Exception {
        this.bookModel.write(stream, params);
    }

    public void write(final OutputStream stream, final int row1, final int col1, final int row2, final int col2, final int sheet1, final int sheet2, final short flags) throws IOException, F1Exception {
        this.bookModel.write(stream, row1, col1, row2, col2, sheet1, sheet2, flags);
    }

    public void write(final OutputStream stream, final int row1, final int col1, final int row2, final int col2, final int sheet1, final int sheet2, final WriteParams params) throws IOException, F1Exception {
        this.bookModel.write(stream, row1, col1, row2, col2, sheet1, sheet2, params);
    }

    public byte[] writeToBlob() throws IOException, F1Exception {
        return this.bookModel.writeToBlob();
    }

    public byte[] writeToBlob(final WriteParams params) throws IOException, F1Exception {
        return this.bookModel.writeToBlob(params);
    }

    public void writeURL(final String url, final short aasFlags) throws MalformedURLException, IOException, F1Exception {
        this.bookModel.writeURL(url, aasFlags);
    }

    public void writeURL(final String url, final WriteParams params) throws MalformedURLException, IOException, F1Exception {
        this.bookModel.writeURL(url, params);
    }

    public void writeURL(final String url, final int sheetNumber, final String pwd, final String fileName, final short flags) throws MalformedURLException, IOException, F1Exception {
        this.bookModel.writeURL(url, sheetNumber, pwd, fileName, flags);
    }

    public void writeURL(final String url, final int sheetNumber, final String pwd, final String fileName, final WriteParams params) throws MalformedURLException, IOException, F1Exception {
        this.bookModel.writeURL(url, sheetNumber, pwd, fileName, params);
    }

    public void writeURL(final URL url, final short flags) throws IOException, F1Exception {
        this.bookModel.writeURL(url, flags);
    }

    public void writeURL(final URL url, final WriteParams params) throws IOException, F1Exception {
        this.bookModel.writeURL(url, params);
    }

    public void writeURL(final String url, final int row1, final int col1, final int row2, final int col2, final int sheet1, final int sheet2, final short flags) throws MalformedURLException, IOException, F1Exception {
        this.bookModel.writeURL(url, row1, col1, row2, col2, sheet1, sheet2, flags);
    }

    public void writeURL(final String url, final int row1, final int col1, final int row2, final int col2, final int sheet1, final int sheet2, final WriteParams params) throws MalformedURLException, IOException, F1Exception {
        this.bookModel.writeURL(url, row1, col1, row2, col2, sheet1, sheet2, params);
    }

    public void writeURL(final String url, final int sheetNumber, final String pwd, final String fileName, final int row1, final int col1, final int row2, final int col2, final int sheet1, final int sheet2, final short flags) throws MalformedURLException, IOException, F1Exception {
        this.bookModel.writeURL(url, sheetNumber, pwd, fileName, row1, col1, row2, col2, sheet1, sheet2, flags);
    }

    public void writeURL(final String url, final int sheetNumber, final String pwd, final String fileName, final int row1, final int col1, final int row2, final int col2, final int sheet1, final int sheet2, final WriteParams params) throws MalformedURLException, IOException, F1Exception {
        this.bookModel.writeURL(url, sheetNumber, pwd, fileName, row1, col1, row2, col2, sheet1, sheet2, params);
    }

    public void writeURL(final URL url, final int row1, final int col1, final int row2, final int col2, final int sheet1, final int sheet2, final short flags) throws IOException, F1Exception {
        this.bookModel.writeURL(url, row1, col1, row2, col2, sheet1, sheet2, flags);
    }

    public void writeURL(final URL url, final int row1, final int col1, final int row2, final int col2, final int sheet1, final int sheet2, final WriteParams params) throws IOException, F1Exception {
        this.bookModel.writeURL(url, row1, col1, row2, col2, sheet1, sheet2, params);
    }

    public byte[] writeParametersFileToBlob(final short flags) throws F1Exception {
        return this.bookModel.writeParametersFileToBlob(flags);
    }

    public void writeParametersFile(final String fileName, final short flags) throws F1Exception, IOException {
        this.bookModel.writeParametersFile(fileName, flags);
    }

    public void writeParametersFile(final OutputStream stream, final short flags) throws F1Exception, IOException {
        this.bookModel.writeParametersFile(stream, flags);
    }

    public void addHyperlink(final int startRow, final int startCol, final int endRow, final int endCol, final int sheet, final String address, final int type, final String toolTip) throws F1Exception {
        this.bookModel.addHyperlink(startRow, startCol, endRow, endCol, sheet, address, type, toolTip);
    }

    public Hyperlink[] getHyperlinks(final int sheet) throws F1Exception {
        return this.bookModel.getHyperlinks(sheet);
    }

    public void removeHyperlink(final Hyperlink hyperlink) throws F1Exception {
        this.bookModel.removeHyperlink(hyperlink);
    }

    public String getHyperlinkBase() {
        return this.bookModel.getHyperlinkBase();
    }

    public void setHyperlinkBase(final String base) {
        this.bookModel.setHyperlinkBase(base);
    }

    public void setBookProtection(final boolean flag, final String password, final int protectedActions) throws BookProtectionException, F1Exception {
        this.bookModel.setBookProtection(flag, password, protectedActions);
    }

    public boolean isBookProtected() {
        return this.bookModel.isBookProtected();
    }

    public boolean isBookPasswordProtected() {
        return this.bookModel.isBookPasswordProtected();
    }

    public int getBookProtectionFlags() {
        return this.bookModel.getBookProtectionFlags();
    }

    public boolean isProhibitedBookAction(final int bookAction) {
        return this.bookModel.isProhibitedBookAction(bookAction);
    }

    public Sheet checkSheet(final int sheetIndex) throws InvalidArgumentException {
        return this.bookModel.checkSheet(sheetIndex);
    }

    /**
     * Each add method takes the lock and lets addListener create the list on first use. It stores
     * the returned Vector back in the field, because addListener returns a new list when the field
     * was null.
     */
    public void addCancelEditListener(final CancelEditListener listener) {
        this.getLock();
        try {
            this.cancelEditListeners = this.addListener(this.cancelEditListeners, listener);
        }
        finally {
            this.releaseLock();
        }
    }

    public void addEndEditListener(final EndEditListener listener) {
        this.getLock();
        try {
            this.endEditListeners = this.addListener(this.endEditListeners, listener);
        }
        finally {
            this.releaseLock();
        }
    }

    public void addEndRecalcListener(final EndRecalcListener listener) {
        this.getLock();
        try {
            this.endRecalcListeners = this.addListener(this.endRecalcListeners, listener);
        }
        finally {
            this.releaseLock();
        }
    }

    public void addHyperlinkListener(final HyperlinkListener listener) {
        this.getLock();
        try {
            this.hyperlinkListeners = this.addListener(this.hyperlinkListeners, listener);
        }
        finally {
            this.releaseLock();
        }
    }

    /**
     * Flushes pending modified events before the list changes, doing both under one hold of the
     * lock. removeModifiedListener does the same.
     */
    public void addModifiedListener(final ModifiedListener listener) {
        this.getLock();
        try {
            this.flushModifiedEvents();
            this.modifiedListeners = this.addListener(this.modifiedListeners, listener);
        }
        finally {
            this.releaseLock();
        }
    }

    public void addObjectListener(final ObjectListener listener) {
        this.getLock();
        try {
            this.objectListeners = this.addListener(this.objectListeners, listener);
        }
        finally {
            this.releaseLock();
        }
    }

    public void addSelectionChangedListener(final SelectionChangedListener listener) {
        this.getLock();
        try {
            this.selectionChangedListeners = this.addListener(this.selectionChangedListeners, listener);
        }
        finally {
            this.releaseLock();
        }
    }

    public void addStartEditListener(final StartEditListener listener) {
        this.getLock();
        try {
            this.startEditListeners = this.addListener(this.startEditListeners, listener);
        }
        finally {
            this.releaseLock();
        }
    }

    public void addStartRecalcListener(final StartRecalcListener listener) {
        this.getLock();
        try {
            this.startRecalcListeners = this.addListener(this.startRecalcListeners, listener);
        }
        finally {
            this.releaseLock();
        }
    }

    public void addUpdateListener(final UpdateListener listener) {
        this.getLock();
        try {
            this.updateListeners = this.addListener(this.updateListeners, listener);
        }
        finally {
            this.releaseLock();
        }
    }

    public void addValidationFailedListener(final ValidationFailedListener listener) {
        this.getLock();
        try {
            this.validationFailedListeners = this.addListener(this.validationFailedListeners, listener);
        }
        finally {
            this.releaseLock();
        }
    }

    public void addViewChangedListener(final ViewChangedListener listener) {
        this.getLock();
        try {
            this.viewChangedListeners = this.addListener(this.viewChangedListeners, listener);
        }
        finally {
            this.releaseLock();
        }
    }

    /**
     * Each remove method leaves a null list alone and removes only the first matching entry, so a
     * listener added twice must be removed twice.
     */
    public void removeCancelEditListener(final CancelEditListener listener) {
        this.getLock();
        try {
            this.removeListener(this.cancelEditListeners, listener);
        }
        finally {
            this.releaseLock();
        }
    }

    public void removeEndEditListener(final EndEditListener listener) {
        this.getLock();
        try {
            this.removeListener(this.endEditListeners, listener);
        }
        finally {
            this.releaseLock();
        }
    }

    public void removeEndRecalcListener(final EndRecalcListener listener) {
        this.getLock();
        try {
            this.removeListener(this.endRecalcListeners, listener);
        }
        finally {
            this.releaseLock();
        }
    }

    public void removeHyperlinkListener(final HyperlinkListener listener) {
        this.getLock();
        try {
            this.removeListener(this.hyperlinkListeners, listener);
        }
        finally {
            this.releaseLock();
        }
    }

    public void removeModifiedListener(final ModifiedListener listener) {
        this.getLock();
        try {
            this.flushModifiedEvents();
            this.removeListener(this.modifiedListeners, listener);
        }
        finally {
            this.releaseLock();
        }
    }

    public void removeObjectListener(final ObjectListener listener) {
        this.getLock();
        try {
            this.removeListener(this.objectListeners, listener);
        }
        finally {
            this.releaseLock();
        }
    }

    public void removeSelectionChangedListener(final SelectionChangedListener listener) {
        this.getLock();
        try {
            this.removeListener(this.selectionChangedListeners, listener);
        }
        finally {
            this.releaseLock();
        }
    }

    public void removeStartEditListener(final StartEditListener listener) {
        this.getLock();
        try {
            this.removeListener(this.startEditListeners, listener);
        }
        finally {
            this.releaseLock();
        }
    }

    public void removeStartRecalcListener(final StartRecalcListener listener) {
        this.getLock();
        try {
            this.removeListener(this.startRecalcListeners, listener);
        }
        finally {
            this.releaseLock();
        }
    }

    public void removeUpdateListener(final UpdateListener listener) {
        this.getLock();
        try {
            this.removeListener(this.updateListeners, listener);
        }
        finally {
            this.releaseLock();
        }
    }

    public void removeValidationFailedListener(final ValidationFailedListener listener) {
        this.getLock();
        try {
            this.removeListener(this.validationFailedListeners, listener);
        }
        finally {
            this.releaseLock();
        }
    }

    public void removeViewChangedListener(final ViewChangedListener listener) {
        this.getLock();
        try {
            this.removeListener(this.viewChangedListeners, listener);
        }
        finally {
            this.releaseLock();
        }
    }

    /**
     * Builds a second panel on the other panel's Book rather than on a copy of it: initBook
     * creates a new View and controller over that same Book. A null argument makes initBook create
     * a fresh BookImpl with no group.
     */
    public JBook(final JBook book) {
        this((book != null) ? book.getBook() : null, null);
    }

    /**
     * Installs a new SheetAdapter through the superclass and sets the default locale info factory
     * before any book is created. The false flag then selects initBook's construction path.
     */
    public JBook(final Book wb, final Group group) {
        super(new SheetAdapter());
        Locale.setDefaultLocaleInfoFactory();
        this.initBook(wb, group, false);
    }

    // foundAdapter is true when called while deserializing, where a fresh adapter has to be installed
    protected void initBook(Book wb, final Group group, final boolean foundAdapter) {
        // Builds the panel's wiring around a Book, in an order where each step depends on the one
        // before. A null Book is replaced by a new BookImpl in the given group, possibly null;
        // this is how JBook() and readObject get their empty book.
        if (wb == null) {
            wb = new BookImpl(group);
        }
        // Locks the Book itself rather than calling this.getLock(), which forwards to bookModel
        // and cannot be used until bookModel is assigned further down.
        wb.getLock();
        try {
            // On the deserialization path, a new SheetAdapter is attached through the superclass.
            // The key listener and format defaults set up in the other branch are not set up on
            // this path.
            if (foundAdapter) {
                super.attachAdapter(new SheetAdapter());
            }
            else {
                // Registers the panel as its own key listener, so keyPressed can launch the
                // designer on F3. destroy removes it again.
                this.addKeyListener(this);
                // Defaults and formats are initialized only for a Book not yet initialized, so a
                // panel attached to an existing Book leaves its formats intact.
                if (!((BookImpl)wb).isInitialized()) {
                    ((BookImpl)wb).initDefaults();
                    ((BookImpl)wb).initFormats();
                }
            }
            // Both this class's view field and the superclass's receive the same new View, which
            // draws through the superclass's adapter.
            super.view = this.view = new View(wb, super.adapter);
            // The controller needs the view to exist, and the view receives the controller right
            // after.
            this.controller = new SheetController(this.view);
            this.view.setController(this.controller);
            // The adapter learns its container before init receives the view and controller.
            super.adapter.setContainer(this);
            super.adapter.init(this.view, this.controller);
            // The event adapter is registered in three places (view, controller overlay and book),
            // so events from each reach the listener Vectors. destroy undoes all three.
            this.view.addListener(this.listenerAdapter = this.createListenerAdapter());
            this.controller.addOverlay(this.listenerAdapter);
            this.book().addBookListener(this.listenerAdapter);
            // The model is built only after the view and controller are fully wired. It must exist
            // before the scroll bars, since doLayout skips its work while bookModel is null and
            // every delegating method uses it.
            this.bookModel = new BookModelImpl(this.view, this.controller);
            // initScrollBars hands the bars to the view as scroll models, and initUIFactories
            // registers UI listeners on the adapter set up above.
            this.initScrollBars();
            this.initUIFactories();
        }
        finally {
            // Releases the Book lock even if any of the wiring above throws.
            wb.releaseLock();
        }
    }

    /**
     * Fetches two strings from the resources that lockAndGetResources returns for the book's
     * group. It installs an EdtTask built from them as the model's query canceler; the model must
     * be a BookModelImpl for the cast to succeed.
     */
    public void initDesignerQueryCanceler() {
        final RscBase rb = com.f1j.stdgui.engine.ss.Resources.lockAndGetResources(this.getBookModel().getBook().getGroup());
        final String msg = rb.getString(1073741836);
        final String att = rb.getString(1073741837);
        ((BookModelImpl)this.getBookModel()).setQueryCanceler(new EdtTask(this, this.getAdapter(), msg, att));
    }

    /**
     * Default constructor: builds a new empty book and turns the edit bar off in two places, the
     * book's view info and setShowEditBar, which also revalidates the layout.
     */
    public JBook() {
        this(null, null);
        this.getLock();
        try {
            this.book().getBookViewInfo().setEditBarShown(false);
            this.setShowEditBar(false);
        }
        finally {
            this.releaseLock();
        }
    }

    /**
     * Commits any cell edit in progress before the view switches to the other panel's Book, so
     * pending text is committed before the switch.
     */
    public void attach(final JBook from) {
        this.getLock();
        try {
            this.view.commitEdit();
            this.view.attach(from.getBook());
        }
        finally {
            this.releaseLock();
        }
    }

    /**
     * Returns a new panel through the JBook(JBook) constructor, not a deep copy. Both panels then
     * work on the same Book object.
     */
    public Object clone() {
        return new JBook(this);
    }

    public void childIsActive() {
        this.getLock();
        try {
            this.getAdapter().childIsActive();
        }
        finally {
            this.releaseLock();
        }
    }

    /**
     * Copies from the other panel's view into this one while holding only this panel's lock; the
     * other panel's lock is not taken.
     */
    public void copyAll(final JBook from) throws F1Exception {
        this.getLock();
        try {
            this.view.copyAll(from.view);
        }
        finally {
            this.releaseLock();
        }
    }

    /**
     * The JBook overloads pass dest.bookModel on, with the same default of 7 for the flags when
     * the caller gives none. A null dest fails with a NullPointerException on that field access.
     */
    public void copyRange(final int row1, final int col1, final int row2, final int col2, final int sheet1, final JBook dest, final int destRow, final int destCol, final int sheet2, final int copyOptions, final int destCopyMode) throws F1Exception {
        this.bookModel.copyRange(row1, col1, row2, col2, sheet1, dest.bookModel, destRow, destCol, sheet2, copyOptions, destCopyMode, (short)7);
    }

    public void copyRange(final int row1, final int col1, final int row2, final int col2, final JBook dest, final int destRow, final int destCol, final int sheet, final int copyOptions) throws F1Exception {
        this.bookModel.copyRange(row1, col1, row2, col2, dest.bookModel, destRow, destCol, sheet, copyOptions, (short)7);
    }

    public void copyRange(final int row1, final int col1, final int row2, final int col2, final JBook dest, final int destRow, final int destCol, final int sheet, final int copyOptions, final short copyFlags) throws F1Exception {
        this.bookModel.copyRange(row1, col1, row2, col2, dest.bookModel, destRow, destCol, sheet, copyOptions, copyFlags);
    }

    public void copyRange(final int row1, final int col1, final int row2, final int col2, final int sheet1, final JBook dest, final int destRow, final int destCol, final int sheet2, final int copyOptions, final int destCopyMode, final short copyFlags) throws F1Exception {
        this.bookModel.copyRange(row1, col1, row2, col2, sheet1, dest.bookModel, destRow, destCol, sheet2, copyOptions, destCopyMode, copyFlags);
    }

    /**
     * Tears down in this order: closes data source connections, removes the key listener,
     * unregisters the event adapter from the view, the controller and the model's attached book,
     * disposes the UI factories, and finally destroys the superclass.
     */
    public void destroy() {
        this.getLock();
        // The group is fetched before the teardown starts, so the release in finally uses an
        // object obtained while the panel was still fully wired.
        final Group grp = this.getBook().getGroup();
        try {
            this.closeDataSourceConnections();
            this.removeKeyListener(this);
            this.view.removeListener(this.listenerAdapter);
            this.controller.removeOverlay(this.listenerAdapter);
            ((BookModelImpl)this.bookModel).getAttachedBook().removeBookListener(this.listenerAdapter);
            this.disposeUIFactories();
            super.destroy();
        }
        finally {
            grp.releaseLock();
        }
    }

    /**
     * Leaves the decision to the view.
     */
    public boolean doObjSelection() {
        return this.view.doObjSelection();
    }

    /**
     * Paints a cell area through a Painter that the adapter obtains for the given Graphics.
     * Gridlines, headings, colour and centring come from the model's print flags, not from the
     * screen settings.
     */
    public void draw(final Graphics graphics, final int p0Row, final int p0Col, final int leftX, final int topY, final int rightX, final int bottomY, final int[] colXPos, final int[] rowYPos, final int firstRow, final int firstCol, final int lastRow, final int lastCol) throws F1Exception {
        this.getLock();
        try {
            final Painter pntr = super.adapter.getDC(graphics);
            // When no painter is available for this Graphics, error code 1 is raised before
            // anything is drawn.
            if (pntr == null) {
                this.throwF1Error((short)1);
            }
            final SheetPrintFlags prn = ((BookModelImpl)this.bookModel.getBookModelImpl()).getPrintFlags();
            // The last argument is true when any of fit-to-page, horizontal centring or vertical
            // centring is set; for example, a sheet set only to centre vertically passes true.
            this.view.draw(pntr, p0Row, p0Col, leftX, topY, rightX, bottomY, colXPos, rowYPos, firstRow, firstCol, lastRow, lastCol, true, true, prn.showGridlines(), prn.isRowHeadings(), prn.isColHeadings(), prn.isNoColor(), prn.isFitToPage() || prn.isHCenter() || prn.isVCenter());
            // Gives the painter back to the adapter after drawing.
            super.adapter.release(pntr);
        }
        finally {
            this.releaseLock();
        }
    }

    /**
     * Clears the selection with the notify flag set; clearSelection decides which flag values are
     * accepted.
     */
    public void editClear(final short flags) throws F1Exception {
        this.clearSelection(flags, true);
    }

    /**
     * Also called when F3 is pressed with Ctrl held, through launchDesignerWindow(false).
     */
    public void editCopy() throws SelectionException, F1Exception {
        this.bookModel.editCopy();
    }

    public void editCut() throws SelectionException, F1Exception {
        this.bookModel.editCut();
    }

    public void editPaste() throws SelectionException, F1Exception {
        this.bookModel.editPaste();
    }

    public void editPaste(final boolean special) throws SelectionException, F1Exception {
        this.bookModel.editPaste(special);
    }

    /**
     * Allows only the three lowest bits. For example, flags 5 (binary 101) passes, while 9 (binary
     * 1001) leaves 8 after masking with 0xFFFFFFF8 and raises error code 2. Valid values go on to
     * editPaste(short).
     */
    public void editPasteSpecial(final short flags) throws SelectionException, F1Exception {
        if ((flags & 0xFFFFFFF8) != 0x0) {
            this.throwF1Error((short)2);
        }
        this.editPaste(flags);
    }

    /**
     * Grabs every pixel of the image as default RGB ints, lets PixelImage.optimize choose a
     * representation, and encodes the result with the encoder selected by the encoding code. A
     * failure, an unknown code, or an image unsuitable for code 1 all end the same way, with an
     * F1Exception carrying code 2.
     */
    public byte[] encodeImage(final Image image, final short encoding) throws F1Exception {
        byte[] imgBuf = null;
        try {
            // A width and height of -1 ask PixelGrabber for the image's full size, and the final
            // true forces the default RGB model, so getPixels returns an int array.
            final PixelGrabber grabber = new PixelGrabber(image, 0, 0, -1, -1, true);
            // grabPixels waits for the image data. A false result skips encoding and leaves imgBuf
            // null.
            if (grabber.grabPixels()) {
                final PixelImage pi = new PixelImage(grabber.getWidth(), grabber.getHeight(), false);
                pi.pixels = (int[])grabber.getPixels();
                // The encoders receive the optimized image, whose kind and redTable decide below
                // whether indexed encoding can be used.
                final PixelImage img = pi.optimize();
                // Code 0 always uses true-colour encoding, code 1 uses indexed encoding only under
                // the condition below, and any other code leaves the buffer null.
                switch (encoding) {
                    case 0: {
                        imgBuf = new TrueColorEncoder().encode(img);
                        break;
                    }
                    case 1: {
                        // indexed encoding only works for palette images with at most 256 colors
                        if (img.kind == 1 && img.redTable.length <= 256) {
                            imgBuf = new IndexedColorEncoder().encode(img);
                        }
                        break;
                    }
                }
            }
        }
        catch (Exception e) {
            // An interrupted grab or an encoder failure becomes a null result, which the check
            // below reports.
            imgBuf = null;
        }
        if (imgBuf == null) {
            throw new F1Exception((short)2);
        }
        return imgBuf;
    }

    /**
     * Encodes through encodeImage(Image, short), writes the whole buffer to the stream and returns
     * its length. Nothing is written when encoding throws.
     */
    public int encodeImage(final OutputStream out, final Image img, final short encoding) throws IOException, F1Exception {
        final byte[] imgBuf = this.encodeImage(img, encoding);
        out.write(imgBuf, 0, imgBuf.length);
        return imgBuf.length;
    }

    /**
     * Looks the colour up in the view's palette by the index held in the sheet options. The result
     * is therefore a palette colour, which can differ from the colour passed to setBackColor.
     */
    public Color getBackColor() {
        this.getLock();
        try {
            return this.getPaletteColor(this.getFormatManager().getBackColorIndex());
        }
        finally {
            this.releaseLock();
        }
    }

    /**
     * Returns the field itself, whereas getBookModelImpl asks the model for its implementation.
     */
    public BookModel getBookModel() {
        return this.bookModel;
    }

    /**
     * Reads the active cell's text through the model. setText(String) below writes through the
     * cell editor instead.
     */
    public String getText() throws F1Exception {
        return this.bookModel.getCellText();
    }

    /**
     * The clipboard lives in a static shared adapter, so every panel reads the same one and
     * setClipboard replaces it for all panels.
     */
    public static Clipboard getClipboard() {
        return Adapter.s_clipboardAdapter.getClipboard();
    }

    public Color getExtraColor() {
        this.getLock();
        try {
            return this.getPaletteColor(this.getFormatManager().getExtraColorIndex());
        }
        finally {
            this.releaseLock();
        }
    }

    /**
     * Walks the Book's windows in order and returns the first View whose adapter is an Adapter
     * with a JBook as its panel, which may be this panel itself. Returns null when no window
     * qualifies.
     */
    public JBook getFirstJWorkBook() {
        this.getLock();
        try {
            final BookImpl wb = this.getBookImpl();
            for (int cnt = wb.getWindowCount(), i = 0; i < cnt; ++i) {
                final SheetWindow sw = wb.getWindow(i);
                if (sw instanceof View) {
                    final ShapeView sv = (View)sw;
                    if (sv.getAdapter() instanceof Adapter) {
                        final UIPanel q = sv.getAdapter().getPanel();
                        if (q instanceof JBook) {
                            return (JBook)q;
                        }
                    }
                }
            }
            return null;
        }
        finally {
            this.releaseLock();
        }
    }

    /**
     * Falls back to a Graphics created by the JDK support adapter when the component returns none,
     * as Component.getGraphics does while a component is not displayable.
     */
    public Graphics getGraphics() {
        Graphics g = super.getGraphics();
        if (g == null) {
            final com.f1j.swing.common.JdkSupport adp = Adapter.getJDKAdapter();
            g = adp.createGraphics(this);
        }
        return g;
    }

    /**
     * Returns the JBook window that follows this one in the Book's window order, skipping windows
     * that are not JBook panels. Returns null when this panel is last or is not among the windows.
     */
    public JBook getNextJWorkBook() {
        this.getLock();
        try {
            final BookImpl wb = this.getBookImpl();
            int cnt = wb.getWindowCount();
            boolean active = false;
            for (int i = 0; i < cnt; ++i) {
                final SheetWindow sw = wb.getWindow(i);
                if (sw instanceof View) {
                    final ShapeView sv = (View)sw;
                    if (sv.getAdapter() instanceof Adapter) {
                        final UIPanel q = sv.getAdapter().getPanel();
                        if (q instanceof JBook) {
                            // The flag is tested before it is set, so this panel itself is never
                            // returned. For example, with panels A, B and C in that order and this
                            // being A, B is returned.
                            if (active) {
                                return (JBook)q;
                            }
                            if (q == this) {
                                active = true;
                            }
                        }
                    }
                }
            }
            return null;
        }
        finally {
            this.releaseLock();
        }
    }

    /**
     * Splits the packed RGB value from the model. For example, 0x336699 gives red 0x33 (51), green
     * 0x66 (102) and blue 0x99 (153); any bits above the low 24 are dropped.
     */
    public Color getPaletteEntry(final int index) throws F1Exception {
        final int rgb = this.bookModel.getPaletteRGB(index);
        return new Color(rgb >> 16 & 0xFF, rgb >> 8 & 0xFF, rgb & 0xFF);
    }

    public int getPaletteRGB(final int index) throws F1Exception {
        return this.bookModel.getPaletteRGB(index);
    }

    /**
     * Bean-style aliases for canEditPaste and canEditPasteSpecial.
     */
    public boolean isCanEditPaste() {
        return this.canEditPaste();
    }

    public boolean isCanEditPasteSpecial() {
        return this.canEditPasteSpecial();
    }

    public void keyPressed(final KeyEvent ke) {
        // F3 opens the designer unless a modal dialog hosts this book
        if (ke.getKeyCode() == 114 && this.isAllowDesigner()) {
            // Only the nearest JDialog ancestor is checked, so a modal dialog further up the
            // parent chain does not block the designer.
            final JDialog dialog = findAncestorDialog(this);
            if (dialog != null && dialog.isModal()) {
                DebugLog.beep2();
            }
            else {
                // Holding Ctrl passes false to launchDesignerWindow. The event is consumed only on
                // this path, so after a beep it stays available to other key listeners.
                this.launchDesignerWindow(!ke.isControlDown());
                ke.consume();
            }
        }
    }

    /**
     * Climbs the parent chain until it reaches a JDialog or the top; AWT dialogs that are not
     * JDialogs do not count.
     */
    private static JDialog findAncestorDialog(java.awt.Component c) {
        while (c != null && !(c instanceof JDialog)) {
            c = c.getParent();
        }
        return (c == null) ? null : ((JDialog)c);
    }

    public void keyReleased(final KeyEvent ke) {
    }

    public void keyTyped(final KeyEvent ke) {
    }

    public void launchDesigner() {
        // Has the same effect as pressing Ctrl+F3: the designer is launched with show set to
        // false.
        this.launchDesignerWindow(false);
    }

    /**
     * Shows the box through the adapter under the lock and returns the adapter's result code,
     * which clearSelection compares with 4.
     */
    public int messageBox(final String msg, final String tit, final short style) {
        this.getLock();
        try {
            return this.getAdapter().messageBox(msg, tit, style);
        }
        finally {
            this.releaseLock();
        }
    }

    /**
     * Both lock-unwinding calls go straight to the view returned by getView().
     */
    public void rewindLock(final int nCount) {
        this.getView().rewindLock(nCount);
    }

    /**
     * Stores the index of the palette entry nearest to the colour, not the colour itself, so
     * getBackColor afterwards returns that palette entry. A null colour fails on getRGB.
     */
    public void setBackColor(final Color newBackColor) {
        this.getLock();
        try {
            final Palette p = this.view.getPalette();
            final int index = p.findNearest(newBackColor.getRGB(), 1);
            this.getFormatManager().setBackColorIndex(index);
        }
        finally {
            this.releaseLock();
        }
    }

    /**
     * Uses only the first four arguments; the clip rectangle arguments are ignored.
     */
    public void setBoundsWithClip(final int x, final int y, final int width, final int height, final int contxClipLeft, final int contextClipTop, final int width2, final int height2) {
        this.setBounds(x, y, width, height);
    }

    public static void setClipboard(final Clipboard c) {
        Adapter.s_clipboardAdapter.setClipboard(c);
    }

    /**
     * Like setBackColor, this keeps only the nearest palette index, but searches with the second
     * argument 2 where setBackColor passes 1.
     */
    public void setExtraColor(final Color newExtraColor) {
        this.getLock();
        try {
            final int rgb = newExtraColor.getRGB();
            final int iColor = this.getPalette().findNearest(rgb, 2);
            this.getFormatManager().setExtraColorIndex(iColor);
        }
        finally {
            this.releaseLock();
        }
    }

    /**
     * Splits the Color into red, green and blue for the model; any alpha in the Color is dropped.
     */
    public void setPaletteEntry(final int index, final Color newColor) throws F1Exception {
        this.bookModel.setPaletteRGB(index, newColor.getRed(), newColor.getGreen(), newColor.getBlue());
    }

    public void setPaletteRGB(final int index, final int red, final int green, final int blue) throws F1Exception {
        this.bookModel.setPaletteRGB(index, red, green, blue);
    }

    public void setPaletteRGB(final int index, final int rgb) throws F1Exception {
        this.bookModel.setPaletteRGB(index, rgb);
    }

    /**
     * Requires at least one selection and writes the text to the active cell through the
     * controller's cell editor, not through the model.
     */
    public void setText(final String newText) throws F1Exception {
        this.getLock();
        try {
            this.checkSelection();
            // Row and column are those of the model's active cell at the time of the call.
            this.getCellEditor().setText(this.getActiveRow(), this.getActiveCol(), newText);
        }
        finally {
            this.releaseLock();
        }
    }

    /**
     * Shows the throwable's localized message in a message box titled with the application name.
     * showError(String) supplies the fixed style 513.
     */
    public void showError(final Throwable err) {
        this.showError(err.getLocalizedMessage());
    }

    public void showError(final String errMsg) {
        this.messageBox(errMsg, this.getApplicationName(), (short)513);
    }

    public void swapWorkbooks(final JBook from) {
        this.swapWorkbooks(from.bookModel);
    }

    public int unwindLock() {
        return this.getView().unwindLock();
    }

    /**
     * Reached from editPasteSpecial after its flag check; calling it directly skips that check.
     */
    public void editPaste(final short flags) throws F1Exception {
        this.bookModel.editPaste(flags);
    }

    public boolean saveCurrentBook() {
        return DesignerSupport.saveCurrentBook();
    }

    public File getCurrentDirectory() {
        return DesignerSupport.getCurrentDirectory();
    }

    /**
     * Restores the panel in three steps. It clears the child components that came back with the
     * serialized container, rebuilds all transient wiring around a new empty Book, and fills that
     * Book according to the format code that writeObject wrote first.
     */
    private void readObject(final ObjectInputStream in) throws IOException {
        // The serialized container brings back its old children. Removing them lets initScrollBars
        // add fresh bars and tabs, since their transient fields are null again.
        this.removeAll();
        // A null Book makes initBook create a new BookImpl, and true selects its deserialization
        // path.
        this.initBook(null, null, true);
        this.getLock();
        try {
            // 0: workbook data follows inline, 1: only the workbook file name was stored
            switch (in.readShort()) {
                case 0: {
                    try {
                        // Reads the inline workbook bytes straight from the object stream that
                        // writeObject wrote them to.
                        final StreamInput io = new StreamInput(in);
                        try {
                            final ReadParams params = new ReadParams();
                            ((BookImpl)this.book()).readBookSafely(io, params);
                        }
                        finally {
                            // Closes the StreamInput even when reading fails.
                            io.close();
                        }
                        break;
                    }
                    catch (IOException e) {
                        // I/O errors pass through unchanged; anything else is rewrapped as an
                        // IOException that carries only the original message.
                        throw e;
                    }
                    catch (Exception e2) {
                        throw new IOException(e2.getMessage());
                    }
                }
                case 1: {
                    // The stored name is first set on the model. The model then tries to attach to
                    // a book already open under that name, and the file is read only when that
                    // attempt returns false.
                    this.setFileName(in.readUTF());
                    if (!((BookModelImpl)this.bookModel.getBookModelImpl()).attachToOpenBook(this.getFileName())) {
                        this.book().read(this.getFileName());
                        break;
                    }
                    break;
                }
                default: {
                    // Any other format code, such as one not written by writeObject, ends
                    // deserialization with an IOException.
                    throw new IOException("Unsupported com.f1j.swing.engine.ss.JBook format");
                }
            }
        }
        catch (F1Exception err) {
            // Engine errors from either branch surface as IOException, the only checked exception
            // that readObject declares.
            throw new IOException(err.getLocalizedMessage());
        }
        finally {
            this.releaseLock();
        }
    }

    /**
     * Runs the named callback with true, through the same static helper that endCallback calls
     * with false.
     */
    public void startCallback(final String functionName) throws F1Exception {
        BookModelImpl.runCallback(functionName, true, this);
    }

    /**
     * Commits any open cell edit first. It then writes format code 1 and the file name when the
     * book has a name, or code 0 followed by the workbook bytes inline; readObject reads the same
     * layout back.
     */
    private void writeObject(final ObjectOutputStream out) throws IOException {
        this.getLock();
        try {
            this.getSSView().commitEdit();
            final String fileName = this.getFileName();
            // An empty name is treated like no name, so the inline form is used.
            if (fileName != null && fileName.length() != 0) {
                out.writeShort(1);
                out.writeUTF(fileName);
                // In the named form the workbook is also saved to that file, with write flags 17,
                // so readObject can read it back when no open book carries the name.
                this.book().write(this.sheet(), fileName, (short)17);
            }
            else {
                out.writeShort(0);
                // The inline form writes the workbook bytes straight into the object stream after
                // the format code.
                this.book().write(this.sheet(), out, (short)17);
            }
        }
        catch (F1Exception err) {
            throw new IOException(err.getLocalizedMessage());
        }
        finally {
            this.releaseLock();
        }
    }

    /**
     * Always throws an F1Exception with the given code. This class uses it for error codes 1, 2
     * and 35.
     */
    final void throwF1Error(final short ecode) throws F1Exception {
        throw new F1Exception(ecode);
    }

    /**
     * book() and sheet() read from the view, not from the model. The selected-sheet methods and
     * serialization use them.
     */
    public final Book book() {
        return this.view.getBook();
    }

    public final Sheet sheet() {
        return this.view.getCurrentSheet();
    }

    /**
     * Casts the view's Book to BookImpl, which initBook assumes when it creates or initializes the
     * book.
     */
    final BookImpl getBookImpl() {
        return (BookImpl)this.view.getBook();
    }

    /**
     * Raises error code 35 when the model reports no selection; setText(String) relies on this
     * check.
     */
    void checkSelection() throws F1Exception {
        if (this.bookModel.getSelectionCount() == 0) {
            this.throwF1Error((short)35);
        }
    }

    SheetEditor getCellEditor() {
        return this.controller.getEditor();
    }

    RangeSelection2 getSelectionModel() {
        return this.view.getSelection();
    }

    Palette getPalette() {
        return this.view.getPalette();
    }

    SheetOptions getFormatManager() {
        return this.view.getSheetOptions();
    }

    /**
     * Clears every selected range. kind is a bit set in which only the two lowest bits are
     * accepted; when both are 0 the method takes a confirmation path instead, and notify picks the
     * flags given to the cell editor.
     */
    void clearSelection(final short kind, final boolean notify) throws F1Exception {
        this.getLock();
        try {
            if ((kind & 0x3) == 0x0) {
                // nothing to clear was requested: ask the user whether to clear everything
                final RscBase rb = com.f1j.spreadsheet.Resources.getResources(this.getBook().getGroup());
                // The prompt appears only when something is selected. If messageBox returns 4, the
                // call is repeated with kind 3; any other answer, or no selection, returns without
                // clearing.
                if (this.bookModel.getSelectionCount() != 0 && this.messageBox(rb.getString(1073741877), rb.getString(1073741878), (short)12) == 4) {
                    this.clearSelection((short)3, notify);
                }
                return;
            }
            // Checked only after the prompt branch. For example, kind 4 has neither low bit set
            // and goes to the prompt, while kind 5 passes the first test (5 & 3 = 1) but leaves 4
            // here and raises error code 2.
            if ((kind & 0xFFFFFFFC) != 0x0) {
                this.throwF1Error((short)2);
            }
            // notify selects 15 instead of 14; the two values differ only in their lowest bit.
            this.getCellEditor().setClearFlags(notify ? (short)15 : (short)14);
            // The count is read again on every pass, and each range comes from the view's
            // selection model by index.
            for (int i = 0; i < this.bookModel.getSelectionCount(); ++i) {
                this.getCellEditor().clearRange(this.getSelectionModel().getRange(i), false, (short)6, kind, true);
            }
        }
        catch (RuntimeException ex) {
            // Runtime failures in the editor are rewrapped as F1Exception, so callers see only the
            // checked type; the lock is still released.
            throw new F1Exception(ex);
        }
        finally {
            this.releaseLock();
        }
    }

    /**
     * Static conversions between a packed palette RGB int and a Color. They use Palette's own
     * component accessors rather than the bit shifts in getPaletteEntry.
     */
    public static Color rgb2Color(final int rgb) {
        return new Color(Palette.getRed(rgb), Palette.getGreen(rgb), Palette.getBlue(rgb));
    }

    public static int color2RGB(final Color col) {
        return Palette.toRGB(col.getRed(), col.getGreen(), col.getBlue());
    }

    /**
     * Returns the product version from ObjConst. getVersionString formats a string from the US
     * English resources, whatever the current locale.
     */
    public static int getVersion() {
        return ObjConst.getProductVersion();
    }

    public static String getVersionString() {
        final RscBase rm = Resources.getResources(null, Locale.EN_US);
        return ObjConst.formatVersion(rm.getString(1073742044));
    }

    /**
     * Reads the palette colour at the index and rebuilds it as a Color. getBackColor and
     * getExtraColor call it with indexes from the sheet options.
     */
    Color getPaletteColor(final int index) {
        final int col = this.getPalette().getColor(index);
        return new Color(Palette.getRed(col), Palette.getGreen(col), Palette.getBlue(col));
    }

    /**
     * Hands the command-line arguments to BookModelImpl.main.
     */
    public static void main(final String[] argv) {
        BookModelImpl.main(argv);
    }

    /**
     * Saves the view info, then hands this panel and the show flag to DesignerSupport.launch, all
     * under the lock.
     */
    void launchDesignerWindow(final boolean show) {
        this.getLock();
        try {
            this.saveWindowInfo();
            DesignerSupport.launch(this, show);
        }
        finally {
            this.releaseLock();
        }
    }

    /**
     * Takes the lock itself as well as in each caller, so it is locked whether or not the caller
     * holds the lock. A null list is ignored, and removeElement drops only the first equal
     * element.
     */
    protected void removeListener(final Vector list, final EventListener listener) {
        this.getLock();
        try {
            if (list != null) {
                list.removeElement(listener);
            }
        }
        finally {
            this.releaseLock();
        }
    }

    /**
     * Creates a Vector of capacity 1 on first use and appends without checking for duplicates. The
     * caller must store the returned list, since a new one replaces null.
     */
    protected Vector addListener(Vector list, final EventListener listener) {
        this.getLock();
        try {
            if (list == null) {
                list = new Vector(1);
            }
            list.addElement(listener);
            return list;
        }
        finally {
            this.releaseLock();
        }
    }

    public void addUIListener(final UIListener listener) {
        this.getAdapter().addUIListener(listener);
    }

    /**
     * Clears the flag read by initUIFactories and disposes both factories, removing them from the
     * adapter's UI listeners.
     */
    public void disableDefaultUIListeners() {
        this.uiListenersEnabled = false;
        this.disposeUIFactories();
    }

    public ChartTool getUIFactoryEngine() {
        return this.engineUIFactory;
    }

    public ChartTool getUIFactoryUI() {
        return this.uiFactory;
    }

    public void removeUIListener(final UIListener listener) {
        this.getAdapter().removeUIListener(listener);
    }

    /** Makes the scroll bars and the sheet tabs; the view gives the bars its range and position. */
    private void initScrollBars() {
        // Bars and tabs are created only once; on a later call only the view's scroll models are
        // set again.
        if (this.hScrollBar == null) {
            this.hScrollBar = new SheetScrollBar(this, SheetScrollBar.HORIZONTAL);
            this.vScrollBar = new SheetScrollBar(this, SheetScrollBar.VERTICAL);
            this.sheetTabs = new SheetTabBar(this);
            this.add(this.hScrollBar);
            this.add(this.vScrollBar);
            this.add(this.sheetTabs);
        }
        this.view.setScrollModels(this.hScrollBar, this.vScrollBar);
    }

    /**
     * Runs the superclass layout first, then sets the bounds of its own children. On every pass
     * that gets this far, the view's scroll ranges are refreshed when a sheet is current.
     */
    public void doLayout() {
        super.doLayout();
        // Layout can be requested before initBook has created the bars or the model; such passes
        // only run the superclass layout.
        if (this.hScrollBar == null || this.bookModel == null) {
            return;
        }
        // the edit bar (while shown) takes the top strip, its field the controller's edit field; the
        // sheet tabs and the horizontal bar share the bottom strip, the vertical bar the right
        // side; the view takes the rest
        final int width = this.getWidth();
        final int height = this.getHeight();
        final boolean barShown = this.bookModel.isShowEditBar();
        int top = 0;
        // The edit bar is created on the first layout that needs it and is only hidden afterwards,
        // never removed.
        if (barShown && this.editBar == null) {
            this.add(this.editBar = new EditBar(this));
        }
        if (this.editBar != null) {
            // While the bar is shown, the controller edits through the bar's entry field; when the
            // bar is hidden, the controller is detached from it by passing null.
            this.controller.attachEditor(barShown ? this.editBar.entry : null);
            this.editBar.setVisible(barShown);
            // top is the bar's preferred height while the bar is shown and 0 otherwise, so a
            // hidden bar gets zero height at the top.
            top = barShown ? this.editBar.getPreferredSize().height : 0;
            this.editBar.setBounds(0, 0, width, top);
            this.editBar.refresh();
        }
        final boolean hShown = this.bookModel.getShowHScrollBar() != 0;
        final boolean vShown = this.bookModel.getShowVScrollBar() != 0;
        final boolean tabsShown = this.bookModel.getShowTabs() != 0;
        final int barWidth = vShown ? this.vScrollBar.getPreferredSize().width : 0;
        // The bottom strip takes the horizontal bar's preferred height whenever the bar or the
        // tabs are shown, including when only the tabs are.
        final int barHeight = hShown || tabsShown ? this.hScrollBar.getPreferredSize().height : 0;
        // Tabs get half the width when they share the strip with the horizontal bar, and the full
        // width when alone. For example, at width 801 with both shown, the tabs get 400 and the
        // bar 401.
        final int tabWidth = tabsShown ? (hShown ? width / 2 : width) : 0;
        this.sheetTabs.setVisible(tabsShown);
        // Example at 800 x 600 with every part shown, an edit bar of height 25 and bars 16 pixels
        // thick: tabs at (0, 584, 400, 16), horizontal bar at (400, 584, 400, 16), vertical bar at
        // (784, 25, 16, 559) and the view at (0, 25, 784, 559).
        this.sheetTabs.setBounds(0, height - barHeight, tabWidth, barHeight);
        this.hScrollBar.setVisible(hShown);
        this.hScrollBar.setBounds(tabWidth, height - barHeight, width - tabWidth, barHeight);
        this.vScrollBar.setVisible(vShown);
        this.vScrollBar.setBounds(width - barWidth, top, barWidth, height - barHeight - top);
        this.view.setBounds(0, top, width - barWidth, height - barHeight - top);
        // Scroll ranges are refreshed only when the view has a current sheet.
        if (this.view.getCurrentSheet() != null) {
            this.view.updateScrollRanges(true);
        }
    }

    /**
     * Does nothing while UI listeners are disabled. Otherwise the engine factory is registered
     * first and the optional factory after it.
     */
    private void initUIFactories() {
        if (this.uiListenersEnabled) {
            this.engineUIFactory = new EngineUIFactory(this);
            this.addUIListener(this.engineUIFactory);
            try {
                // the UI factory is optional and loaded only when present
                final Object[] args = { this };
                // The class is loaded by name and built through ObjConst.newInstance with this
                // panel as its only constructor argument. A missing class leaves uiFactory null
                // and the engine factory in place.
                this.uiFactory = (ChartTool)ObjConst.newInstance(Class.forName("com.f1j.swing.ui.ss.ActionRegistry"), args);
                this.addUIListener(this.uiFactory);
            }
            catch (ClassNotFoundException ex) {}
        }
    }

    /**
     * Each factory is removed from the adapter's UI listeners before it is disposed, and its field
     * is nulled, so a second call does nothing.
     */
    private void disposeUIFactories() {
        if (this.uiFactory != null) {
            this.removeUIListener(this.uiFactory);
            this.uiFactory.dispose();
            this.uiFactory = null;
        }
        if (this.engineUIFactory != null) {
            this.removeUIListener(this.engineUIFactory);
            this.engineUIFactory.dispose();
            this.engineUIFactory = null;
        }
    }

    public void addChartViewListener(final ChartViewListener listener) {
        this.getLock();
        try {
            this.chartViewListeners = this.addListener(this.chartViewListeners, listener);
        }
        finally {
            this.releaseLock();
        }
    }

    public void removeChartViewListener(final ChartViewListener listener) {
        this.getLock();
        try {
            this.removeListener(this.chartViewListeners, listener);
        }
        finally {
            this.releaseLock();
        }
    }

    /**
     * Relays chart view events to this panel's chart view listeners in registration order. Unlike
     * the add and remove methods, the relay takes no lock.
     */
    public void selectionChanged(final ChartViewEvent event) {
        if (this.chartViewListeners != null) {
            for (int i = 0; i < this.chartViewListeners.size(); ++i) {
                ((ChartViewListener)this.chartViewListeners.elementAt(i)).selectionChanged(event);
            }
        }
    }

    public void viewChanged(final ChartViewEvent event) {
        if (this.chartViewListeners != null) {
            for (int i = 0; i < this.chartViewListeners.size(); ++i) {
                ((ChartViewListener)this.chartViewListeners.elementAt(i)).viewChanged(event);
            }
        }
    }

    /**
     * Builds the event adapter that initBook registers. Each fire method builds one event with
     * this panel as its source and passes it to the matching listener Vector in registration
     * order; fireHyperlink alone goes in reverse.
     */
    public BookEventAdapter createListenerAdapter() {
        return new BookEventAdapter() {
            // The captured panel through which all fire methods reach the listener lists and the
            // model.
            private final JBook owner = JBook.this;

            // Returns the text after the last '#': for example, "a.xls#B2" gives "B2". No '#', or
            // nothing after it, gives null.
            private String getFragment(final String url) {
                final int index = url.lastIndexOf("#");
                if (index < 0) {
                    return null;
                }
                final String frag = url.substring(index + 1);
                return (frag.length() < 1) ? null : frag;
            }

            // Returns the text before the last '#': for example, "a.xls#B2" gives "a.xls". A
            // string without '#' is returned whole, and one whose last '#' is its first character
            // gives null.
            private String getBaseName(final String url) {
                final int index = url.lastIndexOf("#");
                if (index < 0) {
                    return url;
                }
                final String base = url.substring(0, index);
                return (base.length() < 1) ? null : base;
            }

            // Selects the reference. For a multi-cell range, it makes the bottom-right corner
            // active and shows it, then makes the top-left corner active and shows that; a single
            // cell is just shown. A null or empty reference does nothing.
            private void selectReference(final String ref, final JBook book) throws F1Exception {
                if (ref != null && !ref.equals("")) {
                    book.setSelection(ref);
                    final RangeRef rr = book.formulaToRangeRef(ref);
                    if (rr != null && (rr.getRow1() != rr.getRow2() || rr.getCol1() != rr.getCol2())) {
                        book.setActiveCell(rr.getRow2(), rr.getCol2());
                        book.showActiveCell();
                        book.setActiveCell(rr.getRow1(), rr.getCol1());
                    }
                    book.showActiveCell();
                }
            }

            // Returns the part after the last platform separator: for example, with '/' as the
            // separator, "/data/a.xls" gives "a.xls". A name without a separator is returned
            // unchanged.
            private String getFileNameOnly(final String filename) {
                if (filename == null) {
                    return null;
                }
                final int index = filename.lastIndexOf(File.separator);
                if (index > -1) {
                    return filename.substring(index + 1);
                }
                return filename;
            }

            // Returns the file's parent folder only when the file exists; a missing file, or a
            // bare name that has no parent, gives null.
            private String getParentFolder(final String filename) {
                if (filename == null) {
                    return null;
                }
                final File file = new File(filename);
                return (file != null && file.exists()) ? file.getParent() : null;
            }

            // tries, in order: this book, a workbook file, the applet context, a bracketed book reference, external helpers
            private void openLink(String subject) {
                JBook book = this.owner;
                String parent = null;
                if (subject == null) {
                    return;
                }
                // The current book's name is split into its bare file name and its folder. Both
                // decide whether a link points back to this book and how relative names are
                // resolved.
                final String filename = book.getBook().getName();
                final String filenameOnly = this.getFileNameOnly(filename);
                final String parentDir = this.getParentFolder(filename);
                // A subject equal to this book's bare file name, ignoring case, re-attaches that
                // file. If attaching throws, the later steps are tried.
                if (filenameOnly != null && filenameOnly.equalsIgnoreCase(subject)) {
                    try {
                        book.attach(subject);
                        return;
                    }
                    catch (Exception ex) {}
                }
                // Second step, for subjects mentioning .vts or .xls: the part before any '#' must
                // end in one of those extensions, checked at length minus 4. For example,
                // "Sales.xls#A1" gives the base "Sales.xls", of length 9 and extIndex 5, where
                // ".xls" is found.
                if (subject.lastIndexOf(".vts") >= 0 || subject.lastIndexOf(".xls") >= 0) {
                    String baseName = this.getBaseName(subject);
                    final int extIndex = baseName.length() - 4;
                    if (baseName.lastIndexOf(".vts") == extIndex || baseName.lastIndexOf(".xls") == extIndex) {
                        try {
                            // When the base name yields no parent folder (a bare name or a missing
                            // file) and this book has a folder, the name is placed in that folder.
                            // For example, "Sales.xls" next to "/data/Main.xls" becomes
                            // "/data/Sales.xls".
                            parent = this.getParentFolder(baseName);
                            if (parent == null && parentDir != null) {
                                baseName = parentDir + File.separator + baseName;
                            }
                            // thisSheet compares the whole subject, fragment included, with this
                            // book's bare name.
                            boolean thisSheet = false;
                            if (filenameOnly != null && filenameOnly.equalsIgnoreCase(subject)) {
                                thisSheet = true;
                            }
                            // Outside an applet, another workbook is opened through
                            // DesignerSupport, whose result replaces book and is checked for null
                            // below. Inside an applet, or for this book, the name is attached to
                            // the current panel.
                            if (this.findAncestorApplet(book) == null && !thisSheet) {
                                book = DesignerSupport.openBook(book, baseName);
                            }
                            else {
                                book.attach(baseName);
                            }
                            // A fragment after '#' is then selected in whichever panel now shows
                            // the workbook. A null book falls through to the later steps.
                            if (book != null && this.getFragment(subject) != null) {
                                this.selectReference(this.getFragment(subject), book);
                            }
                            if (book != null) {
                                return;
                            }
                        }
                        catch (Exception ex2) {}
                    }
                }
                try {
                    final Applet applet = this.findAncestorApplet(book);
                    if (applet != null) {
                        final AppletContext context = applet.getAppletContext();
                        if (context != null) {
                            String url = subject;
                            if (subject.startsWith("www.")) {
                                url = "http://" + subject;
                            }
                            context.showDocument(new URL(applet.getDocumentBase(), url));
                            return;
                        }
                    }
                }
                catch (Exception ex3) {}
                // Fourth step: a subject of the form "[file]ref" names the workbook in brackets,
                // and a subject starting with '#' refers to this book's bare name with the '#'
                // dropped. For example, "[Q1.xls]Sheet1!A1" opens Q1.xls and selects "Sheet1!A1".
                try {
                    String fileName = this.getBracketedName(subject);
                    if (subject.startsWith("#")) {
                        fileName = filenameOnly;
                        subject = subject.substring(1);
                    }
                    // Resolution against this book's folder, and the choice between opening and
                    // attaching, follow the same rules as in the second step; here the comparison
                    // uses the resolved file name.
                    if (fileName != null) {
                        parent = this.getParentFolder(fileName);
                        if (parent == null && parentDir != null) {
                            fileName = parentDir + File.separator + fileName;
                        }
                        boolean thisSheet2 = false;
                        if (filenameOnly != null && filenameOnly.equalsIgnoreCase(fileName)) {
                            thisSheet2 = true;
                        }
                        if (this.findAncestorApplet(book) == null && !thisSheet2) {
                            book = DesignerSupport.openBook(book, fileName);
                        }
                        else {
                            book.attach(fileName);
                        }
                        if (book != null) {
                            // The bracket prefix is stripped, so only the reference itself is
                            // selected.
                            this.selectReference(this.stripBracketPrefix(subject), book);
                            return;
                        }
                    }
                }
                catch (Exception ex4) {}
                // Fifth step: starts an external program named HyperlinkHelper with the subject as
                // its argument, and returns as soon as exec succeeds.
                try {
                    final Runtime rt = Runtime.getRuntime();
                    if (rt != null) {
                        rt.exec(new String[] { "HyperlinkHelper", subject });
                        return;
                    }
                }
                catch (Exception ex5) {}
                // Last resort: starts rundll32 with url.dll's FileProtocolHandler on the subject
                // minus any '#' part. Failures here end the attempt without any report.
                try {
                    final Runtime rt = Runtime.getRuntime();
                    if (rt != null) {
                        rt.exec(new String[] { "rundll32", "url.dll,FileProtocolHandler", this.getBaseName(subject) });
                    }
                }
                catch (Exception ex6) {}
            }

            // Returns the text between the first '[' and the first ']', which must lie at least
            // two positions after it. For example, "[a]b" gives "a", while "[]b", a missing
            // bracket, or a ']' before the '[' give null.
            private String getBracketedName(final String url) {
                final int index = url.indexOf("[");
                if (index < 0) {
                    return null;
                }
                final int index2 = url.indexOf("]");
                if (index2 >= 0 && index2 - index > 1) {
                    return url.substring(index + 1, index2);
                }
                return null;
            }

            // Removes everything up to and including the first ']' when a bracketed name is
            // present, so "[Q1.xls]A1" gives "A1"; otherwise returns the input unchanged.
            private String stripBracketPrefix(final String url) {
                final String bracketed = this.getBracketedName(url);
                if (bracketed == null) {
                    return url;
                }
                return url.substring(url.indexOf("]") + 1);
            }

            // Listeners are asked from the last added to the first, and the first one that returns
            // true handles the link alone. Otherwise target 0 is treated as a reference inside a
            // workbook and every other target goes to openLink; the method returns true in every
            // case.
            public boolean fireHyperlink(final String subject, final int target) {
                JBook book = this.owner;
                if (this.owner.hyperlinkListeners != null) {
                    final HyperlinkEvent evt = new HyperlinkEvent(book, subject, target);
                    for (int c = this.owner.hyperlinkListeners.size() - 1; c >= 0; --c) {
                        if (((HyperlinkListener)this.owner.hyperlinkListeners.elementAt(c)).hyperlinkClicked(evt)) {
                            return true;
                        }
                    }
                }
                switch (target) {
                    default: {
                        this.openLink(subject);
                        break;
                    }
                    // A bracketed workbook is opened or attached as in openLink, but without
                    // resolving it against this book's folder, and the rest of the subject is
                    // selected. Any failure is dropped.
                    case 0: {
                        try {
                            String ref = subject;
                            final String bracketed = this.getBracketedName(subject);
                            if (bracketed != null) {
                                ref = this.stripBracketPrefix(subject);
                                if (this.findAncestorApplet(book) == null) {
                                    book = DesignerSupport.openBook(book, bracketed);
                                }
                                else {
                                    book.attach(bracketed);
                                }
                            }
                            if (book != null) {
                                this.selectReference(ref, book);
                            }
                            break;
                        }
                        catch (Exception ex) {}
                        break;
                    }
                }
                return true;
            }

            // Notifies the cancel-edit listeners in registration order, all with one shared event.
            public void fireCancelEdit() {
                if (this.owner.cancelEditListeners != null) {
                    final CancelEditEvent evt = new CancelEditEvent(this.owner);
                    for (int i = 0; i < this.owner.cancelEditListeners.size(); ++i) {
                        ((CancelEditListener)this.owner.cancelEditListeners.elementAt(i)).cancelEdit(evt);
                    }
                }
            }

            // With no listeners, the incoming cancel value is returned as is. With listeners, it
            // is replaced by the event's isCanceled(), read after all of them have run, so the
            // last change wins.
            public boolean fireEndEdit(final TextBuffer where, boolean cancel) {
                if (this.owner.endEditListeners != null) {
                    final EndEditEvent evt = new EndEditEvent(this.owner, where);
                    for (int i = 0; i < this.owner.endEditListeners.size(); ++i) {
                        ((EndEditListener)this.owner.endEditListeners.elementAt(i)).endEdit(evt);
                    }
                    cancel = evt.isCanceled();
                }
                return cancel;
            }

            // Passes completed to the listeners through the event; they have no way to return a
            // value.
            public void fireEndRecalc(final boolean completed) {
                if (this.owner.endRecalcListeners != null) {
                    final EndRecalcEvent evt = new EndRecalcEvent(this.owner, completed);
                    for (int i = 0; i < this.owner.endRecalcListeners.size(); ++i) {
                        ((EndRecalcListener)this.owner.endRecalcListeners.elementAt(i)).endRecalc(evt);
                    }
                }
            }

            public void fireModified() {
                if (this.owner.modifiedListeners != null) {
                    final ModifiedEvent evt = new ModifiedEvent(this.owner);
                    for (int i = 0; i < this.owner.modifiedListeners.size(); ++i) {
                        ((ModifiedListener)this.owner.modifiedListeners.elementAt(i)).modified(evt);
                    }
                }
            }

            // Casts the panel's model to BookModelImpl and resets its drawing controller.
            public void resetDrawing() {
                ((BookModelImpl)this.owner.bookModel).resetDrawingController();
            }

            // Climbs from the given component through its parents and returns the first Applet, or
            // null outside any applet. openLink and fireHyperlink use it to choose between opening
            // another book and attaching.
            private Applet findAncestorApplet(java.awt.Component c) {
                while (c != null) {
                    if (c instanceof Applet) {
                        return (Applet)c;
                    }
                    c = c.getParent();
                }
                return null;
            }

            public void fireSelectionChanged() {
                if (this.owner.selectionChangedListeners != null) {
                    final SelectionChangedEvent evt = new SelectionChangedEvent(this.owner);
                    for (int i = 0; i < this.owner.selectionChangedListeners.size(); ++i) {
                        ((SelectionChangedListener)this.owner.selectionChangedListeners.elementAt(i)).selectionChanged(evt);
                    }
                }
            }

            // Follows the same cancel rule as fireEndEdit: without listeners the incoming value is
            // returned, otherwise the event's final state.
            public boolean fireStartEdit(final TextBuffer where, boolean cancel) {
                if (this.owner.startEditListeners != null) {
                    final StartEditEvent evt = new StartEditEvent(this.owner, where);
                    for (int i = 0; i < this.owner.startEditListeners.size(); ++i) {
                        ((StartEditListener)this.owner.startEditListeners.elementAt(i)).startEdit(evt);
                    }
                    cancel = evt.isCanceled();
                }
                return cancel;
            }

            public void fireStartRecalc() {
                if (this.owner.startRecalcListeners != null) {
                    final StartRecalcEvent evt = new StartRecalcEvent(this.owner);
                    for (int i = 0; i < this.owner.startRecalcListeners.size(); ++i) {
                        ((StartRecalcListener)this.owner.startRecalcListeners.elementAt(i)).startRecalc(evt);
                    }
                }
            }

            // Starts from the engine's action. With listeners, each may change it on the shared
            // event, and the value left after the last one is returned. The event carries the
            // sheet number, column, row, range text and expression.
            public short fireValidationFailed(final Sheet where, final int col, final int row, final short action, final TextBuffer range, final TextBuffer expr) {
                short resultAction = action;
                if (this.owner.validationFailedListeners != null) {
                    final ValidationFailedEvent evt = new ValidationFailedEvent(this.owner, range, where.getSheetNumber(), col, row, expr, action);
                    for (int i = 0; i < this.owner.validationFailedListeners.size(); ++i) {
                        ((ValidationFailedListener)this.owner.validationFailedListeners.elementAt(i)).validationFailed(evt);
                    }
                    resultAction = evt.getAction();
                }
                return resultAction;
            }

            // Scroll ranges are refreshed before any listener runs, even when there are none, so a
            // view change always updates the bars.
            public void fireViewChanged() {
                this.owner.view.updateScrollRanges(true);
                if (this.owner.viewChangedListeners != null) {
                    final ViewChangedEvent evt = new ViewChangedEvent(this.owner);
                    for (int i = 0; i < this.owner.viewChangedListeners.size(); ++i) {
                        ((ViewChangedListener)this.owner.viewChangedListeners.elementAt(i)).viewChanged(evt);
                    }
                }
            }

            public void fireUpdate() {
                if (this.owner.updateListeners != null) {
                    final UpdateEvent evt = new UpdateEvent(this.owner);
                    for (int i = 0; i < this.owner.updateListeners.size(); ++i) {
                        ((UpdateListener)this.owner.updateListeners.elementAt(i)).update(evt);
                    }
                }
            }

            // Exposes the panel's current model, read at the time of the call.
            public Object getModel() {
                return this.owner.bookModel;
            }
        };
    }

    public CellPoint2 getSelectionFormula() throws F1Exception {
        return this.bookModel.getSelectionFormula();
    }

    public boolean isSelectionFormatUsed() {
        return this.bookModel.isSelectionFormatUsed();
    }

    public SelectionFormat getSelectionFormat() {
        return this.bookModel.getSelectionFormat();
    }

    public void setSelectionFormat(final SelectionFormat format) {
        this.bookModel.setSelectionFormat(format);
    }

    public void setSelection(final CellPoint2 cellPoint) throws F1Exception {
        this.bookModel.setSelection(cellPoint);
    }

    public void setSelection(final Range range) throws com.f1j.spreadsheet.InvalidArgumentException, F1Exception {
        this.bookModel.setSelection(range);
    }

    public void setSelectedCells(final Range range) {
        this.bookModel.setSelectedCells(range);
    }

    /**
     * Resolves an internal engine object to its API-facing object through the model
     * implementation. When that resolves to the book model itself, the panel is returned instead,
     * so callers receive the JBook.
     */
    public Object getAPIObject(final Object interneObject) {
        Object apiObject = ((BookModelImpl)this.bookModel.getBookModelImpl()).resolveObject(interneObject);
        if (apiObject == this.bookModel) {
            apiObject = this;
        }
        return apiObject;
    }

    public PivotRangeModel getPivotRangeModel() {
        return this.bookModel.getPivotRangeModel();
    }

    public PivotRange getSelectedPivotRange() {
        return this.bookModel.getSelectedPivotRange();
    }

    public boolean canEditCut() {
        return this.bookModel.canEditCut();
    }

    public boolean canEditCopy() {
        return this.bookModel.canEditCopy();
    }

    public boolean canEditPaste() {
        return this.bookModel.canEditPaste();
    }

    public boolean canEditPasteSpecial() {
        return this.bookModel.canEditPasteSpecial();
    }

    public void cancelClipboard() {
        this.bookModel.cancelClipboard();
    }

    public JComponent getComponent() {
        return this;
    }

    public boolean isShowFlatHeaders() {
        return this.getBookModel().isShowFlatHeaders();
    }

    public boolean isSystemParameter(final int index) throws F1Exception {
        return this.getBookModel().isSystemParameter(index);
    }

    public boolean isVirtualDefinedName(final int index) throws F1Exception {
        return this.getBookModel().isVirtualDefinedName(index);
    }

    public void setDefinedName(final String name, final String value, final short scope) throws F1Exception {
        this.getBookModel().setDefinedName(name, value, scope);
    }

    public void setDefinedNameLocal(final String name, final String value, final short scope) throws F1Exception {
        this.getBookModel().setDefinedNameLocal(name, value, scope);
    }

    public void setShowFlatHeaders(final boolean option) {
        this.getBookModel().setShowFlatHeaders(option);
    }

    /**
     * Uses the same static helper as startCallback, passing false.
     */
    public void endCallback(final String functionName) throws F1Exception {
        BookModelImpl.runCallback(functionName, false, this);
    }

    public String getReportCallback() {
        return this.getBookModel().getReportCallback();
    }

    public void setReportCallback(final String callbackName) throws F1Exception {
        this.getBookModel().setReportCallback(callbackName);
    }

    public String getCallbackDir() {
        return this.getBookModel().getCallbackDir();
    }

    public void setCallbackDir(final String dirName) throws F1Exception {
        this.getBookModel().setCallbackDir(dirName);
    }

    public boolean getPromptForReportParameters() {
        return this.getBookModel().getPromptForReportParameters();
    }

    public void setPromptForReportParameters(final boolean promptForReportParameters) {
        this.getBookModel().setPromptForReportParameters(promptForReportParameters);
    }

    public void writeVTF(final OutputStream stream, final int flags) throws IOException, F1Exception, Exception {
        this.getBookModel().writeVTF(stream, flags);
    }

    /**
     * Passes this panel to the model implementation together with the mode and the layout lock.
     * setReportDesignMode uses mode value 1, and setReportPreviewMode uses 0.
     */
    public void setReportMode(final short mode, final boolean lockLayout) throws Exception {
        ((BookModelImpl)this.getBookModelImpl()).setReportModeInternal(mode, lockLayout, this);
    }

    /**
     * Switches to design mode with an unlocked layout. Any exception is discarded, so the caller
     * cannot tell whether the switch happened.
     */
    public void setReportDesignMode() {
        try {
            this.setReportMode((short)1, false);
        }
        catch (Exception ex) {}
    }

    public void setReportPreviewMode(final boolean lockLayout) throws Exception {
        this.setReportMode((short)0, lockLayout);
    }

    /**
     * Locks the layout exactly when the model reports its data queries complete.
     */
    public void setReportPreviewMode() throws Exception {
        this.setReportPreviewMode(((BookModelImpl)this.getBookModelImpl()).isDataQueriesComplete());
    }

    public short getReportMode() {
        return this.getBookModel().getReportMode();
    }

    public boolean isReportModeDesign() {
        return this.getBookModel().isReportModeDesign();
    }

    public boolean isReportModePreview() {
        return this.getBookModel().isReportModePreview();
    }

    public CellRange getSingleSelectedRange() throws F1Exception {
        return this.getBookModel().getSingleSelectedRange();
    }

    /**
     * Also the first step of destroy.
     */
    public void closeDataSourceConnections() {
        this.bookModel.closeDataSourceConnections();
    }

    public Range getRange(final int row, final int col, final int endRow, final int endCol) {
        return this.bookModel.getRange(row, col, endRow, endCol);
    }

    public AutoFilter getAutoFilter() {
        return this.bookModel.getAutoFilter();
    }

    public boolean hasAutoFilter() {
        return this.bookModel.hasAutoFilter();
    }

    public boolean isFiltering() {
        return this.bookModel.isFiltering();
    }

    public void showAllData() throws F1Exception {
        this.bookModel.showAllData();
    }

    public void setScreenResolution(final int nX, final int nY) {
        this.bookModel.setScreenResolution(nX, nY);
    }
}
