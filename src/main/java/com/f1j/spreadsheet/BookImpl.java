/*
 * Implements the workbook model. It owns the sheets, which are kept in the element array of its
 * ModelImpl base and mirrored in the sheets field. It also owns the shared tables of fonts, number
 * formats, formulas, cell formats and defined names that cells refer to by index, plus the book's
 * data sources, report parameters, drawings and pivots. An edit changes these tables and then
 * calls touch, notifyChange and the invalidate methods, so that the group's formula engine
 * (reached through the per-group cache) and the attached SheetWindow views catch up. Reading
 * sniffs the first bytes of the input to pick an OLE, a record-based or a plain-text reader, and
 * writing dispatches on the requested file type. Sheet inserts and deletes run under the group
 * lock, and a chain of previousBook copies holds saved states that can be restored.
 */
package com.f1j.spreadsheet;

import com.obvivio.ers.util.AcReportParameters;
import com.obvivio.util.DebugLog;
import com.f1j.data.DataPropertiesLoader;
import com.f1j.data.DataRange;
import com.f1j.data.DataRangeCollection;
import com.f1j.data.DataRangeCollectionImpl;
import com.f1j.data.DataSourceCollection;
import com.f1j.data.DataSourceCollectionImpl;
import com.f1j.data.FileSettings;
import com.f1j.data.query.QueryExecutorCache;
import com.f1j.data.query.QueryExecutor;
import com.quavivan.drawing.DrawingContext;
import com.quavivan.drawing.DrawingGroup;
import com.quavivan.drawing.ShapeList;
import com.quavivan.drawing.ShapeProperties;
import com.quavivan.drawing.UndoCopyInfo;
import com.f1j.io.FileStream;
import com.f1j.io.InputSource;
import com.f1j.io.MemoryStream;
import com.f1j.io.OutputTarget;
import com.f1j.io.RandomAccessOutput;
import com.f1j.io.StreamInput;
import com.f1j.io.StreamOutput;
import com.f1j.io.TextImporter;
import com.f1j.io.ole.OleSignature;
import com.f1j.mvc.ModelImpl;
import com.quavivan.paint.Palette;
import com.quavivan.paint.ScreenMetrics;
import com.quavivan.paint.TextMeasurer;
import com.quavivan.paint.TextFont;
import com.f1j.ss.pivot.PivotGroup;
import com.f1j.ss.pivot.PivotGroupImpl;
import com.f1j.ss.report.ReportParameterCollection;
import com.f1j.ss.report.ReportParameterCollectionImpl;
import com.f1j.ss.report.ReportRange;
import com.f1j.ss.report.ReportRangeImpl;
import com.quavivan.util.Array;
import com.quavivan.util.BasicLocaleInfo;
import com.quavivan.util.CellStreamWriter;
import com.quavivan.util.CopyInfo;
import com.quavivan.util.Copyable;
import com.quavivan.util.DateTime;
import com.quavivan.util.Element2;
import com.quavivan.util.EventDispatcher;
import com.quavivan.util.ExtendedLocaleInfo;
import com.quavivan.util.F1Exception;
import com.quavivan.util.Group;
import com.quavivan.util.GroupCell;
import com.quavivan.util.IndexObj;
import com.quavivan.util.IndexOwner;
import com.quavivan.util.Locale;
import com.quavivan.util.ObjConst;
import com.quavivan.util.ParseCursor;
import com.quavivan.util.TextConverter;
import com.quavivan.util.UrlStream;
import com.quavivan.util.WaitListener;
import com.quavivan.util.TextBuffer;
import com.quavivan.util.FormatSections;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.Properties;
import java.util.Vector;

public class BookImpl extends ModelImpl implements Book, Constants, DrawingContext, Runnable
{
   //   User options
   private WaitListener waitListener;

   //   Formulas
   public BookUsage relatedBooks;
   /**
    * Built on the first getAutoFiller call. It stays null when construction fails with anything
    * other than OutOfMemoryError.
    */
   AutoFillLists autoFiller;
   /**
    * Set by forceRecalc. saveRecalcState copies it into savedRecalcPending, and commitOrRevert
    * either restores it from there or clears both.
    */
   public boolean recalcPending;
   boolean        savedRecalcPending;
   boolean        dirtyFlag;
   /**
    * While false, recalcIfNeeded(true) does nothing; unforced checks still run. resetBook sets it
    * back to true.
    */
   boolean        autoRecalc;
   public boolean noRecalc;
   public boolean precisionAsDisplayed;
   /**
    * writeBook checks for pending recalculation before writing when this flag or autoRecalc is
    * set.
    */
   boolean        needsRecalcCheck;
   public boolean iterationEnabled;
   /**
    * Set by endCalcSuspend and cleared by releaseCalcGc. The broadcast methods below reach the
    * views only while it is set.
    */
   boolean        gcPending;
   /**
    * While true, recalcIfNeeded skips the engine entirely; endCalcSuspend clears it.
    */
   boolean        calcSuspended;
   boolean        colWidthInTwips;
   /**
    * Raised by every touch; getModifiedCount hands it out as a long.
    */
   int            modifiedCount;
   /**
    * Counts the views and saved-state holders that keep the book in its group. When
    * releaseListenerRef brings it to zero, the book quits the group and is marked closed.
    */
   short          listenerRefCount;
   /**
    * Never negative: setIterationMax stores 0 for any request that is zero or below.
    */
   public int     iterationMax;
   private String workingPath = "";

   //   File protection
   boolean protectedFlag;
   /**
    * Action bits checked by isProhibited while protectedFlag is set. resetBook starts it at
    * Integer.MIN_VALUE, which has only the top bit set.
    */
   int     protectionFlags;
   /**
    * Zero means no password. Otherwise it holds the verifier computed in setProtection, which the
    * next call must match.
    */
   short   protectionPasswordHash;

   //   Objects
   public Cache         cache;
   Group                group;
   /**
    * Per-group preferences, read by isReportDesignProtected. setGroup replaces them whenever the
    * group changes, and they are null while the book has no group.
    */
   ReportPreferences    reportPrefs;
   String               name;

   //   Compound objects
   private Palette palette;

   //   Components
   SheetWindow[]  bookListeners = new SheetWindow[2];
   /**
    * Only the first bookListenerCount slots of bookListeners are live. The array starts with room
    * for two views and doubles when full.
    */
   int            bookListenerCount;
   public double  iterationMaxChange;

   BookViewInfo              viewInfo;
   /**
    * The same array as the base class's elements, because setElements assigns both. Only the first
    * getSheetCount() entries are sheets of the book; the slots after them are spare.
    */
   public SheetImpl[]        sheets;
   IndexOwner                sheetIndexes;
   public IndexOwner         fonts;
   public CellFormatTable    cellFormats;
   public IndexOwner         valueFormats;
   IndexOwner                formulas;
   /**
    * Holds book-level names (sheet null) and sheet-level names in one table. Lookups scan it from
    * the start and take the first entry that matches.
    */
   DefinedNameTable          definedNames;
   private DataSourceCollectionImpl dataSourceCollection;
   private ReportParameterCollectionImpl reportParams;
   /**
    * Replaced at the start of each read and write. It is put back to the previous object when the
    * operation fails with the exceptions each method handles.
    */
   ReadResults readResults;
   private EventDispatcher eventDispatcher = new EventDispatcher();
   private FileSettings    fileSettings    = new FileSettings();

   //   Drawings
   DrawingGroup drawingsState;
   PivotGroupImpl pivotGroup;
   boolean drawingsDirty;
   boolean layoutDirty;
   boolean sheetsDirty;
   boolean windowsDirty;
   boolean cacheDirty;
   boolean formatsDirty;
   boolean viewDirty;
   boolean namesDirty;
   boolean gcDirty;

   //   Constants

   static final short[] FORMAT_IDS = { 0, 1, 0x101, 0x201, 0x301, 0x401, 0x501,
     0x601, 0x701, 2, 0x102, 0x202, 0x302, 5, 0x105, 7, 6, 0x106, 3, 0x103,
     0x203, 0x303, 4, 0x104, 0x204, 0x304, 0x404 };

   /**
    * One entry per built-in font 0 to 4. Bit 2 feeds the first boolean and bit 1 the second
    * boolean of TextFont.init in rebuildFormats.
    */
   static final byte[] FONT_STYLES = { 0, 2, 1, 3, 2 };

   /**
    * Top of the saved-state stack built by pushSaved. Each saved book links to the one saved
    * before it through its own previousBook.
    */
   BookImpl          previousBook;
   Vector            updateCallbacks;
   /**
    * Width of '0' in the default font, or the fallback estimate. -1 means convertColWidth must
    * measure it again; setScreenResolution resets it to -1.
    */
   int cachedColWidth = -1;
   private String hyperlinkBase = null;
   private String reportCallback;
   private String callbackDir;
   private boolean promptForReportParameters = true;
   /**
    * 1 is design mode (isReportModeDesign). 0 previews the report and can switch on report-design
    * protection.
    */
   private short reportMode = 1;
   /**
    * While above zero, isProtected, isReportDesignProtected and isProhibited treat the book as
    * unprotected.
    */
   int nestingDepth = 0;   // nested iterations
   /**
    * While above zero, notifySelectionChange leaves the clipboard as it is.
    */
   int insertDepth = 0;    // inserting sheets

   //   Class references

   static Class sheetImplClass;
   /**
    * These Class objects are resolved lazily through classForName and cached in static fields for
    * later constructor calls and callback checks.
    */
   static Class g3Class;
   static Class fontClass;
   static Class formatSectionsClass;
   static Class cellFormulaClass;
   static Class textBufferClass;
   static Class bookModelCallbackClass;
   static Class reportCallbackClass;

   //  Constructor

   public BookImpl()
   {
     // A null group makes joinGroup create a fresh Group for this book alone.
     this(null, false);
   }

   public BookImpl(Group group)
   {
     this(group, false);
   }

   //  Interface methods

   public void checkRecalc()
   {
     // This is an unforced check, so it runs the engine's check even when autoRecalc is off.
     recalcIfNeeded(false);
   }

   public void copyAll(Book from) throws F1Exception
   {
     // Builds copy options for from and copies every setting, table and sheet into this book. from
     // must be a BookImpl, or the cast throws ClassCastException.
     copyFrom((BookImpl) from);
     // the views showing this book take its new sheets
     touch(false);
   }

   public DataBase createDatabase()
   {
     return getFormulaEngine().createDatabase();
   }

   public void deleteDefinedName(String name) throws F1Exception
   {
     // Accepts the Sheet!Name form to target a sheet-level name. Error 33 is thrown when no entry
     // matches.
     int index = findDefinedNameIndex(name);

     if (index == -1)
       ObjConst.throwError((short) 33);

     // The entry stays in the table: deleteDefinedNameAt only clears its flags and releases its
     // expression.
     deleteDefinedNameAt(index);
   }

   /**
    * Example: first = 2 and n = 3 delete sheets 2 to 4, with last = 4. The book must keep at least
    * one sheet, and at least one visible sheet outside the range. Otherwise error 55 is thrown and
    * nothing is changed. Runs under the group lock, so that no background recalc reads the sheets
    * while they move.
    */
   public void deleteSheets(int first, int n) throws F1Exception
   {
     getLock();
     try
     {
       removeSheets(first, n);
     }
     finally
     {
       releaseLock();
     }
   }

   private void removeSheets(int first, int n) throws F1Exception
   {
     // Besides the documented checks, a negative first, an n below 1 or a last above 32767 throws
     // an invalid argument before anything changes.
     int last = first + n - 1;
     if (first < 0 || last > 32767 || n < 1 ||
            last >= getSheetCount() || getSheetCount() - n < 1)
       ObjConst.throwInvalidArgument();

     // at least one visible sheet must remain outside the deleted range
     int activeCount = 0;
     // Each loop stops at the first visible sheet it finds. The second loop runs only when the
     // sheets before the range held none.
     for (int i = 0; i < first; i++)
     {
       boolean isVisible = sheets[i].getHiddenState() == 0;
       if (isVisible)
       {
         activeCount++;
         break;
       }
     }
     for (int i = first + n; i < getSheetCount() && activeCount == 0; i++)
     {
       boolean isVisible = sheets[i].getHiddenState() == 0;
       if (isVisible)
       {
         activeCount++;
         break;
       }
     }
     if (activeCount == 0)
       throw new F1Exception((short) 55);

     // Every data range on the sheets in the range is deleted through its collection before any of
     // those sheets is disposed.
     for (int sheetIndex = first; sheetIndex <= last; sheetIndex++)
     {
       DataRangeCollection dataRangeCollection = sheets[sheetIndex].getDataRangeCollection();
       if (dataRangeCollection != null)
       {
         DataRange[] ranges = dataRangeCollection.get();
         if (ranges != null && ranges.length > 0)
         {
           for (int rangeindex = 0; rangeindex < ranges.length; rangeindex++)
           {
             dataRangeCollection.delete(ranges[rangeindex]);
           }
         }
       }
     }

     for (int sheetIndex = first; sheetIndex <= last; sheetIndex++)
     {
       sheets[sheetIndex].dispose();
     }

     // The engine checks all of its pending state before the sheets leave the element array.
     // fixupSheets further down then adjusts references using first, last and -n.
     final FormulaEngine engine = getFormulaEngine();
     engine.checkEverything();

     // Delete contents and compact
     super.remove(first, n);
     super.shrink();
     //  Delete or detach any defined names for the deleted sheets
     for (int i = getDefinedNameCount(); --i >= 0;)
     {
       CellData nm = getDefinedNameAt(i);
       SheetImpl sheet = nm.sheet;
       if (sheet != null && indexOf(sheet) < 0)
       {
         if (getDefinedNameFor(nm.getName(), null) != null)
         {
           definedNames.remove(i, 1);
           getFormulaEngine().fixupRefsTo(nm);
           continue;
         }
         nm.release();
         nm.sheet = null;
       }
     }

     //  Adjust sheet references
     viewInfo.removeDeletedSheets();
     // finishStructuralChange renumbers the sheets that remain. For example, deleting sheets 2 to
     // 4 of 7 makes old sheet 5 index 2 and old sheet 6 index 3.
     engine.fixupSheets(this, first, last, -n);
     finishStructuralChange(256);
     scheduleGc();
   }

   public Book findBook(String name)
   {
     return cache.findBook(name);
   }

   public void forceRecalc()
   {
     // Only marks the book as needing a recalc and invalidates the calculation order; no
     // calculation runs here.
     recalcPending = true;
     invalidateOrder();
   }

   public void gc(boolean releaseSheets, boolean releaseCalc)
   {
     // Must run with the group lock held, or it throws ConcurrentModificationException.
     // releaseSheets compacts the shared index tables, and releaseCalc asks the engine, when there
     // is one, to collect.
     if (!getGroup().hasLock())
       throw new ConcurrentModificationException();
     if (releaseSheets)
       compactIndexes();
     if (releaseCalc && cache.m_calcEngine != null)
       cache.m_calcEngine.gc();
   }

   public AutoFillLists getAutoFiller()
   {
     // Built once. If the constructor throws anything other than OutOfMemoryError, the failure is
     // swallowed, autoFiller stays null, and the next call tries again.
     if (autoFiller == null)
       try
       {
         autoFiller = new AutoFillLists(this);
       }
       catch (OutOfMemoryError evt0)
       {
         throw evt0;
       }
       catch (Throwable evt1)
       {
       }
     return autoFiller;
   }

   public BookViewInfo getBookViewInfo()
   {
     return viewInfo;
   }

   public CellFormat getCellFormat(final int fromRow, final int fromCol,
      final int toRow, final int toCol, int defaultRow, final int defaultCol)
      throws F1Exception
   {
     // The format is gathered over the range while the group lock is held, and the lock is
     // released even on failure.
     getLock();
     try
     {
       return new CellFormat(this, fromRow, fromCol, toRow, toCol, defaultRow, defaultCol);
     }
     finally
     {
       releaseLock();
     }
   }

   public short getColWidthUnits()
   {
     // 1 means column widths are kept in twips; 0 means the other unit that convertColWidth
     // converts from.
     return isColWidthInTwips() ? (short) 1 : (short) 0;
   }

   public DataSourceCollection getDataSourceCollection()
   {
     return getDataSourceCollectionImpl().getDataSourceCollection();
   }

   public DataSourceCollectionImpl getDataSourceCollectionImpl()
   {
     return dataSourceCollection;
   }

   public String getDefinedName(String name, int row, int column)
      throws F1Exception
   {
     // The text is rendered with the group's basic locale info for flag 536870912, the same locale
     // info the setDefinedName overloads use to parse.
     return getDefinedNameText(name, row, column, getGroup().getBasicLocaleInfo(536870912));
   }

   public final DrawingGroup getDrawingsState()
   {
     // Created on first use with this book as its context (the existing comment covers the
     // palette). Change 16384 is broadcast as it is created.
     if (drawingsState == null)
     {
       drawingsState = new DrawingGroup(getGroup());
       drawingsState.context = this; // shape colours index into the book's palette

       notifyChange(16384);
     }
     return drawingsState;
   }

   public PivotGroup getPivotGroup()
   {
     return getPivotGroupImpl().getPivotGroup();
   }

   public final PivotGroupImpl getPivotGroupImpl()
   {
     // Created lazily on first use, like the drawing state, and change 16384 is broadcast as it is
     // created.
     if (pivotGroup == null)
     {
       pivotGroup = new PivotGroupImpl(this);

       notifyChange(16384);
     }
     return pivotGroup;
   }

   public String getGroupName()
   {
     return getGroup().getName();
   }

   public int getIterationMax()
   {
     return iterationMax;
   }

   public double getIterationMaxChange()
   {
     return iterationMaxChange;
   }

   public long getModifiedCount()
   {
     return modifiedCount;
   }

   public void setModifiedCount(long count)
   {
     // Narrowed to int, so only the low 32 bits are kept: 4294967301 becomes 5.
     modifiedCount = (int) count;
   }

   public String getName()
   {
     return name;
   }

   public Palette getPalette()
   {
     // Taken from the first view that supplies a palette. When there is no view, or none supplies
     // one, a new Palette is made. Either way initDefaults runs on this first use, which also
     // resets the palette object a view handed over.
     if (palette == null)
     {
       for (int i = 0;; i++)
       {
         if (i == bookListenerCount)
         {
           palette = new Palette();
           break;
         }
         if ((palette = bookListeners[i].getView()) != null)
         {
           break;
         }
       }
       palette.initDefaults();
     }
     return palette;
   }

   public ReadResults getReadResults()
   {
     return readResults;
   }

   private ParsedReference evaluateSelection(RangeSelection parser) throws F1Exception
   {
     // Error 7 is thrown when the text yields no selection, no sheet, or a sheet of another book.
     ParsedReference evSel = new ParsedReference();

     if (!parser.getSelection(evSel) || evSel.sheet == null ||
        evSel.sheet.getBook() != this)
       ObjConst.throwError((short) 7);
     return evSel;
   }

   public ParsedReference parseReference(String text, int basesheet, int baserow, int basecol, BasicLocaleInfo loc)
      throws F1Exception
   {
     // basesheet indexes the sheets array directly, so it must be a valid sheet index.
     final RangeSelection parser = cache.getCalcEngine().evaluate(text, sheets[basesheet], baserow, basecol,
        false, loc);

     return evaluateSelection(parser);
   }

   public SheetImpl getSheet(int sheet)
   {
     // Returns null at or past the count. A negative index throws ArrayIndexOutOfBoundsException.
     return sheet < super.count ? sheets[sheet] : null;
   }

   public int getSheetCount()
   {
     return super.count;
   }

   public Sheet getSheetByName(String name)
   {
     // Exact, case-sensitive match through String.equals. findSheet uses the sheet's own isNamed
     // test instead.
     SheetImpl s = null;
     for (int i = 0; i < super.count && s == null; i++)
       if (sheets[i].getName().equals(name))
         s = sheets[i];
     return s;
   }

   public BookViewInfo getViewInfo()
   {
     // Returns a detached copy: changes to it do not reach the book until setViewInfo copies them
     // back.
     final BookViewInfo info = new BookViewInfo(this, null);

     info.copyFrom(viewInfo);

     return info;
   }

   public int getVersion()
   {
     return ObjConst.getProductVersion();
   }

   public String getVersionString()
   {
     return ObjConst.getVersionString(getGroup().getApplicationName());
   }

   public String getWorkingPath()
   {
     return workingPath;
   }

   public void setWorkingPath(String workingPath)
   {
     this.workingPath = workingPath;
   }

   public boolean isDirty()
   {
     return drawingsState != null;
   }

   public boolean hasPivotGroup()
   {
     return pivotGroup != null;
   }

   public void initBook()
   {
     initialize(true);
   }

   public boolean isAutoRecalc()
   {
     return autoRecalc;
   }

   public boolean isIterationEnabled()
   {
     return iterationEnabled;
   }

   public boolean isPrecisionAsDisplayed()
   {
     return precisionAsDisplayed;
   }

   public short read(final byte[] inBytes) throws F1Exception
   {
     // Reads with default ReadParams and returns only the detected file type.
     return read(inBytes, new ReadParams()).getFileType();
   }

   public ReadResults read(final byte[] inBytes, final ReadParams readParams)
      throws F1Exception
   {
     // Any failure other than F1Exception or Error becomes error 12, carrying the original
     // message.
     try
     {
       final MemoryStream in = new MemoryStream(inBytes);
       try
       {
         return readBookFrom(in, readParams);
       }
       finally
       {
         in.close();
       }
     }
     catch (F1Exception e)
     {
       throw e;
     }
     catch (Error e) // potential OutOfMemory
     {
       throw e;
     }
     catch (Exception e)
     {
       throw new F1Exception((short) 12, e.getMessage());
     }
   }

   public short read(InputStream stream) throws IOException, F1Exception
   {
     return read(stream, new ReadParams()).getFileType();
   }

   public short read(InputStream stream, short optFlags) throws IOException, F1Exception
   {
     final StreamInput _stream = new StreamInput(stream);
     try
     {
       // The short flags are widened without sign, so -1 becomes 65535.
       return readBookSafely(_stream, new ReadParams(optFlags & 0xffff)).getFileType();
     }
     finally
     {
       try
       { _stream.close(); }
       catch (Exception e)
       { }
     }
   }

   public ReadResults read(InputStream stream, final ReadParams params)
      throws IOException, F1Exception
   {
     final StreamInput _stream = new StreamInput(stream);
     try
     {
       return readBookSafely(_stream, params);
     }
     finally
     {
       try
       { _stream.close(); }
       catch (Exception e)
       { }
     }
   }

   public short read(String name) throws IOException, F1Exception
   {
     return read(name, new ReadParams()).getFileType();
   }

   public ReadResults read(String fileName, final ReadParams params)
      throws IOException, F1Exception
   {
     final java.io.File f = new java.io.File(fileName);
     final FileStream in = new FileStream(f, "r");
     try
     {
       // workingPath is set to the file's directory before reading, and it keeps that value even
       // if the read fails.
       workingPath = new File(f.getAbsolutePath()).getParent();

       readBookSafely(in, params);
       // A file the process cannot write is reported as read-only in the results.
       readResults.readOnly = !f.canWrite();
       return readResults;
     }
     finally
     {
       try
       { in.close(); }
       catch (Exception e)
       { }
     }
   }

   public short readFromBlob(final byte[] inBytes) throws IOException, F1Exception
   {
     return read(inBytes);
   }

   public ReadResults readFromBlob(final byte[] inBytes, final ReadParams params)
       throws IOException, F1Exception
   {
     return read(inBytes, params);
   }

   public void recalc() throws F1Exception
   {
     // Views that are BookEventAdapters hear the start of the recalc. The end event always fires,
     // with completed false when the engine was interrupted.
     for (int i = 0; i < bookListenerCount; i++)
       if (bookListeners[i] instanceof BookEventAdapter)
         ((BookEventAdapter) bookListeners[i]).fireStartRecalc();
     boolean completed = false;
     try
     {
       // The calculation state is invalidated before the engine runs. Without an engine nothing is
       // calculated, but both events still fire.
       invalidateRecalc();
       if (cache.m_calcEngine != null)
         cache.m_calcEngine.recalc(this, false, true);
       completed = true;
     }
     catch (InterruptedException wx)
     {
     }
     finally
     {
       for (int i = 0; i < bookListenerCount; i++)
         if (bookListeners[i] instanceof BookEventAdapter)
           ((BookEventAdapter) bookListeners[i]).fireEndRecalc(completed);
     }
   }

   public void setAutoRecalc(boolean automatic)
   {
     // touch(true) broadcasts change 0 first. The forced check after it does something only when
     // automatic is true.
     touch(true);

     autoRecalc = automatic;

     recalcIfNeeded(true);
   }

   public void setDefinedName(String name, String value, int rel_row, int rel_col, boolean hidden, boolean range,
      short nameType) throws F1Exception
   {
     // hidden, range and nameType are packed into one options value: 512 for hidden, 256 for
     // range, and the low four bits for the type.
     defineNameWithFlags(null, null, rel_row, rel_col, name, value, getGroup().getBasicLocaleInfo(536870912), hidden,
       range, nameType);
   }

   public void setDefinedName(String name, String value, Sheet sheet, int rel_row, int rel_col, boolean hidden,
      boolean range, short type) throws F1Exception
   {
     defineNameWithFlags(null, (SheetImpl) sheet, rel_row, rel_col, name, value,
       getGroup().getBasicLocaleInfo(536870912), hidden, range, type);
   }

   public void setDefinedName(String name, String value, int rel_row, int rel_col)
        throws F1Exception
   {
     defineName(null, null, rel_row, rel_col, name, value, getGroup().getBasicLocaleInfo(536870912));
   }

   public void setDefinedName(String name, String value, int rel_row, int rel_col, short type)
      throws F1Exception
   {
     defineNameWithOptions(null, null, rel_row, rel_col, name, value, getGroup().getBasicLocaleInfo(536870912), type);
   }

   public void setDefinedName(String name, String value, Sheet sheet, int rel_row, int rel_col)
        throws F1Exception
   {
     defineName(null, (SheetImpl) sheet, rel_row, rel_col, name, value, getGroup().getBasicLocaleInfo(536870912));
   }

   public void setDefinedName(String name, String value, Sheet sheet, int rel_row, int rel_col, short type)
        throws F1Exception
   {
     defineNameWithOptions(null, (SheetImpl) sheet, rel_row, rel_col, name, value,
       getGroup().getBasicLocaleInfo(536870912), type);
   }

   public void setGroupName(String groupName) throws F1Exception
   {
     getGroup().setName(groupName, this);
   }

   public void setIterationEnabled(boolean enabled)
   {
     iterationEnabled = enabled;

     invalidateRecalc();
   }

   public void setIterationMax(int maxIterations)
   {
     // Zero and negative values are stored as 0.
     iterationMax = maxIterations > 0 ? maxIterations : 0;

     invalidateRecalc();
   }

   public void setIterationMaxChange(double maxChange)
   {
     // NaN also fails the comparison and is stored as 0.0.
     iterationMaxChange = maxChange > 0.0 ? maxChange : 0.0;

     invalidateRecalc();
   }

   public void setNumSheets(int count) throws F1Exception
   {
     // Example: with 5 sheets, count 3 deletes sheets 3 and 4, while count 7 appends two sheets at
     // the end. An equal count changes nothing.
     if (count < getSheetCount())
       deleteSheets(count, getSheetCount() - count);
     else if (count > getSheetCount())
       insertSheets(getSheetCount(), count - getSheetCount());
   }

   public void setPrecisionAsDisplayed(boolean asDisplayed)
   {
     if (precisionAsDisplayed != asDisplayed)
     {
       precisionAsDisplayed = asDisplayed;

       // Turning the option on rounds each constant number (a number cell that is not a formula)
       // through its number format's roundValue. Turning it off leaves the values as they are.
       if (asDisplayed)
       {
         final CellIterator formulas = new CellIterator(this);

         if (formulas.moveFirst(false)) do
         {
           final CellIterator formula = formulas;

           if (!formula.cell.isFormula() &&
              formula.cell.isNumber())
             formula.cell.getFormat().numberFormat.roundValue(getGroup(), formula.cell);
         }
         while (formulas.moveNext());
       }
       invalidateRecalc();

       notifyChange(128);
     }
   }

   public void setName(String name)
   {
     setNameInternal(name, true);
   }

   public void setViewInfo(BookViewInfo value)
   {
     viewInfo.copyFrom(value);

     touch(false);
   }

   public byte[] write(Sheet sheet, short fileType) throws F1Exception
   {
     return write(sheet, new WriteParams(fileType));
   }

   public byte[] write(Sheet sheet, final WriteParams params) throws F1Exception
   {
     // Pending recalculation is checked first, so the values written out are current.
     recalcIfNeeded(false);

     final MemoryStream out = new MemoryStream();
     try
     {
       try
       {
         writeBook(sheet, out, params);

         return out.toByteArray();
       }
       finally
       {
         out.close();
       }
     }
     catch (F1Exception e)
     {
       throw e;
     }
     catch (Error e)  // potential OutOfMemory
     {
       throw e;
     }
     catch (Exception e)
     {
       // Any other exception becomes error 19, without its message.
       throw new F1Exception((short) 19);
     }
   }

   public boolean write(Sheet sheet, OutputStream stream, short fileType) throws IOException, F1Exception
   {
     return write(sheet, stream, new WriteParams(fileType));
   }

   public boolean write(Sheet sheet, OutputStream stream, short fileType, short codePageArg)
      throws IOException, F1Exception
   {
     final StreamOutput out = new StreamOutput(stream);
     try
     {
       try
       {
         // codePageArg is widened without sign before it is set on the parameters.
         return writeBookSafely(sheet, out, new WriteParams(fileType)
           .setCodePage(codePageArg & 0xffff));
       }
       finally
       {
         out.close();
       }
     }
     catch (Exception e)
     {
       throw new F1Exception((short) 19);
     }
   }

   public boolean write(final Sheet sheet, OutputStream stream, final WriteParams params)
      throws IOException, F1Exception
   {
     final StreamOutput out = new StreamOutput(stream);
     try
     {
       try
       {
         return writeBookSafely(sheet, out, params);
       }
       finally
       {
         out.close();
       }
     }
     catch (Exception e)
     {
       throw new F1Exception((short) 19, e);
     }
   }

   public boolean write(Sheet sheet, String path, short fileType) throws IOException, F1Exception
   {
     return write(sheet, path, new WriteParams(fileType));
   }

   public boolean write(Sheet sheet, String path, final WriteParams params)
      throws IOException, F1Exception
   {
     final java.io.File outFile = new File(path);

     if (outFile.exists())
     {
       // An existing file must be writable and deletable first; otherwise an IOException with a
       // formatted resource message is thrown.
       if (!outFile.canWrite() || !outFile.delete())
         throw new IOException(Resources.getResources(getGroup()).formatString(
             1073741828, outFile.toString()));
     }

     boolean done = false;
     boolean success;
     try
     {
       // Types 4, 11 and 14 are written through a random-access FileStream; all other types go
       // through a plain FileOutputStream.
       if (params.fileType != 4 &&
           params.fileType != 11 &&
           params.fileType != 14)
       {
         final FileOutputStream out = new FileOutputStream(outFile);
         try
         {
           success = write(sheet, out, params);
           done = true;
           // workingPath moves to the file's directory only after the stream write returned.
           workingPath = new File(outFile.getAbsolutePath()).getParent();
         }
         finally
         {
           out.close();
         }
       }
       else
       {
         final FileStream out = new FileStream(outFile, "rw");
         try
         {
           try
           {
             success = writeBookSafely(sheet, out, params);
             done = true;
           }
           finally
           {
             out.close();
           }
         }
         catch (Exception e)
         {
           throw new F1Exception((short) 19);
         }
       }
     }
     finally
     {
       // Any failure before done is set, including an exception, deletes the path, so no partial
       // file is left behind.
       if (!done)
       { // Delete any leftover partial files.
         ObjConst.deleteFile(path);
       }
     }
     return success;
   }

   public byte[] writeToBlob() throws F1Exception
   {
     return write((Sheet) null, new WriteParams());
   }

   public byte[] writeToBlob(Sheet sheet, WriteParams params) throws F1Exception
   {
     return write(sheet, params);
   }

   //  Implementation

   public void initialize(boolean reset)
   {
     // clear empties everything and resetBook restores the defaults with one new sheet. With
     // reset, the built-in formats are also rebuilt and the change is announced before the views
     // are reset.
     clear();

     resetBook();

     if (reset)
     {
       rebuildFormats();

       notifyAllChanged();
     }
     resetBookListeners();
   }

   String getDefinedNameText(String name, int row, int col, BasicLocaleInfo loc)
      throws F1Exception
   {
     // Error 6 is thrown when the name is not defined. The Sheet!Name form selects a sheet-level
     // name.
     final CellData n = getDefinedNameCell(name);

     if (n == null)
       ObjConst.throwError((short) 6);

     return n.getText(this, row, col, loc);
   }

   public String getPrintAreaText(SheetImpl sheet, BasicLocaleInfo loc)
   {
     // Reads built-in name 6 scoped to sheet, and returns an empty string when the sheet has none.
     return getBuiltinNameText(sheet, (short) 6, loc);
   }

   public void setPrintArea(SheetImpl sheet, String text, BasicLocaleInfo loc)
      throws F1Exception
   {
     // Defines built-in name 6 on sheet, parsing text relative to row 0, column 0.
     // getPrintTitlesText and setPrintTitles do the same with built-in name 7.
     defineName(sheet, sheet, 0, 0, CellData.getBuiltinName(6), text, loc);
   }

   public String getPrintTitlesText(SheetImpl sheet, BasicLocaleInfo loc)
   {
     return getBuiltinNameText(sheet, (short) 7, loc);
   }

   public void setPrintTitles(SheetImpl sheet, String text, BasicLocaleInfo loc)
      throws F1Exception
   {
     defineName(sheet, sheet, 0, 0, CellData.getBuiltinName(7), text, loc);
   }

   private String getBuiltinNameText(SheetImpl sheet, short type, BasicLocaleInfo loc)
   {
     // The sheet-level entry is used when it has an expression or when no book-level entry exists
     // (see findDefinedName).
     CellData nm = findDefinedName(CellData.getBuiltinName(type), sheet);
     return nm == null ? "" : nm.getText(this, 0, 0, loc);
   }

   public void setDefaultFont(String name, int twips, int attrs)
   {
     // Font 0 is changed in place, so every format that shares it follows. Drawing anchors are
     // reset, and change 144, which includes bit 0x80, marks every sheet's rows dirty.
     final TextFont font = getFont(0);

     font.setName(name);

     font.setSize((short) twips);

     font.setAttributes(attrs);

     clearAnchors();

     notifyChange(144);
   }

   public FormulaEngine getFormulaEngine()
   {
     return cache.getCalcEngine();
   }

   public QueryExecutor getQueryPool()
   {
     return QueryExecutorCache.getExecutor(getGroup(), waitListener);
   }

   public void setWaitListener(WaitListener listener)
   {
     waitListener = listener;
   }

   public final BookCopyOptions getCopyInfo()
   {
     return cache.getNullCopyInfo();
   }

   public BookImpl(Group group, boolean noRecalc)
   {
     // The element class handed to ModelImpl is SheetImpl, looked up once and cached in a static
     // field.
     super(sheetImplClass == null ?
           (sheetImplClass = classForName("com.f1j.spreadsheet.SheetImpl")) :
           sheetImplClass);

     Locale.setDefaultLocaleInfoFactory();
     this.noRecalc = noRecalc;

     this.name = "Workbook";
     viewInfo = new BookViewInfo(this, null);
     sheetIndexes = new IndexOwner(
           g3Class == null ?
           (g3Class = classForName("com.f1j.spreadsheet.SheetIndex")) :
           g3Class);
     fonts         = new IndexOwner(
           fontClass == null ?
           (fontClass = classForName("com.quavivan.paint.TextFont")) :
           fontClass, 255);
     cellFormats   = new CellFormatTable(this);
     valueFormats  = new IndexOwner(
           formatSectionsClass == null ?
           (formatSectionsClass = classForName("com.quavivan.util.FormatSections")) :
           formatSectionsClass, 511);
     formulas      = new IndexOwner(
           cellFormulaClass == null ?
           (cellFormulaClass = classForName("com.f1j.spreadsheet.CellFormula")) :
           cellFormulaClass, 4094);
     definedNames  = new DefinedNameTable(16383);
     dataSourceCollection = new DataSourceCollectionImpl(this);
     reportParams  = new ReportParameterCollectionImpl(this);
     readResults   = new ReadResults(this);
     // joinGroup must run before getFormulaEngine, because it sets cache, which getFormulaEngine
     // reads.
     joinGroup(group);
     relatedBooks = getFormulaEngine().getRelatedBooks(this);
   }

   public void run()
   {
   }

   public void setGroup(Group newGroup)
   {
     // The book leaves the old cache only when the group actually changes. cache and reportPrefs
     // are then cleared and, for a non-null group, fetched again for that group.
     if (newGroup != group && cache != null)
       cache.remove(this);
     cache = null;
     reportPrefs = null;
     group = newGroup;

     super.setGroup(newGroup);

     if (newGroup != null)
     {
       cache = Cache.getCache(newGroup);

       cache.addBook(this);

       reportPrefs = ReportPreferences.getInstance(newGroup);
     }
   }

   void releaseListenerRef()
   {
     // Reaching zero takes the book out of its group and marks it closed.
     if (--listenerRefCount == 0)
       quitGroup();
   }

   public void resetBook()
   {
     // Any GC owed from a calc suspend is handed to the engine before the state is reset.
     releaseCalcGc();

     readResults = new ReadResults(this);
     colWidthInTwips = false;
     dirtyFlag = false;
     autoRecalc = true;
     needsRecalcCheck = true;
     iterationEnabled = false;

     // The old data sources release their connections before the collection is replaced.
     if (dataSourceCollection != null)
       releaseDataConnections();
     dataSourceCollection = new DataSourceCollectionImpl(this);
     reportParams  = new ReportParameterCollectionImpl(this);

     iterationMax = 100;
     iterationMaxChange = .001;
     protectedFlag = false;
     // Only the top bit is set.
     protectionFlags = Integer.MIN_VALUE;
     protectionPasswordHash = 0;
     if (palette != null)
       palette.initDefaults();
     viewInfo.reset();

     // Adds a sheet even when sheets already exist. After clear, this leaves exactly one sheet.
     appendSheet(false);
     notifyAllChanged();
   }

   void finishStructuralChange(int flags)
   {
     // Sheet indexes are renumbered to their array positions. flags reaches notifyChange as its
     // sheet-offset argument: 256 from deletes and 512 from inserts.
     for (int i = 0; i < getSheetCount(); i++)
       sheets[i].index = i;
     notifyChange(4, flags);
     invalidateOrder();
     touch(false);
   }

   public void clear()
   {
     releaseCalcGc();

     dataSourceCollection.clear();
     reportParams.clear();
     cellFormats.clear();
     valueFormats.clear();
     formulas.clear();
     sheetIndexes.clear();
     fonts.clear();
     definedNames.clear();
     if (palette != null)
       palette.initDefaults();
     viewInfo.clear();
     drawingsState = null;
     pivotGroup = null;
     callbackDir = null;
     reportCallback = null;
     // Pops every saved state, which releases each one's listener reference.
     while (previousBook != null)
       popSaved();

     super.clear();
     // -1 sets every change bit, so all sheets' rows are marked dirty.
     notifyChange(-1);
   }

   public void rebuildFormats()
   {
     // Fonts 0 to 4, the locale's value formats and cell formats 0 to 20 are the built-ins.
     // compactIndexes passes the same counts, 5 and 21, to markUnused and compact.
     ExtendedLocaleInfo extLoc = group.getExtendedLocaleInfo();
     releaseCalcGc();
     fonts.ensureSize(5);
     // Only fonts without a name are initialised, at size 200 with the UI locale's sans-serif
     // face. For example, font 3 (style 3) gets both flags set. Font 4 is marked fixed in every
     // case.
     for (int i = 0; i < 5; i++)
     {
       TextFont font = getOrCreateFont(i);
       if (font.getName() == null)
       {
         font.init(200,
           Locale.getDocFontSansSerif(getGroup().getUILocale()),
           (FONT_STYLES[i] & 2) != 0,
           (FONT_STYLES[i] & 1) != 0);
       }
       if (i == 4)
         font.fixed = true;
     }

     // One value format per locale entry; the table is grown to hold them all.
     int count = extLoc.m_valueFormats.length;
     valueFormats.ensureSize(count);
     TextBuffer tmpTxt = new TextBuffer();
     for (int i = 0; i < count; i++)
     {
       tmpTxt.setString(extLoc.m_valueFormats[i]);
       FormatSections oldVf = getValueFormat(i);
       // Example: i 2 takes id 0x101 from FORMAT_IDS, while i 30 lies past its 27 entries and gets
       // 0.
       short id = (i < FORMAT_IDS.length) ? FORMAT_IDS[i] : (short) 0;
       boolean hidden = extLoc.m_valueFormatHidden[i];
       FormatSections newVf;

       // An existing type-9 entry is reused in place with the new id and hidden flag. Any other
       // entry is replaced by a fresh object.
       if (oldVf != null && oldVf.getType() == 9)
       {
         newVf = oldVf;
         oldVf.code = id;
         newVf.locked = hidden;
       }
       else
       {
         newVf = new FormatSections(id, hidden);
       }

       newVf.hasText = extLoc.m_valueFormatIsCurrency[i];
       newVf.parseString(group, tmpTxt, null, group.getBasicLocaleInfo(1610612736));

       // When the rebuilt format differs from the old one, the new object takes slot i and the old
       // one is appended at the end of the table instead of being dropped. An empty slot simply
       // takes the new object.
       if (oldVf != newVf)
       {
         if (oldVf != null)
         {
           if (!oldVf.equals(newVf))
           {
             valueFormats.set(i, newVf);
             valueFormats.add((Element2) oldVf);
           }
         }
         else
           valueFormats.set(i, newVf);
       }
     }

     // Formula 0 is the default formula that the built-in cell formats are initialised with.
     if (getFormulaCount() < 1)
     {
       formulas.ensureSize(1);
       formulas.set(0, new CellFormula());
     }
     cellFormats.ensureSize(21);
     // Only empty slots are filled; existing formats are left as they are. The arguments i <= 15
     // and i >= 16 split the built-ins into formats 0 to 15 and formats 16 to 20.
     for (int i = 0; i < 21; i++)
     {
       if (cellFormats.getFormat(i) == null)
       {
         FormatEntry format = new FormatEntry();
         format.init(getDefaultFont(), getDefaultValueFormat2(),
           getDefaultFormula2(), true, false, true, false, 4095, null, (short) 0, false, (short) 2, (short) 0,
           false, (short) 0, i <= 15, i >= 16, true, true, true, true, 0, 0, 1, false);
         switch (i)
         {
           // Format 15 gets format 0 as its parent and stops being a style format. It then falls
           // through to clear the same five apply flags as format 0.
           case 15:
             format.styleFormat = false;
             format.parent = cellFormats.getFormat(0);
             // Fall through
           case 0:
             format.applyProtection = false;
             format.applyPattern = false;
             format.applyBorder = false;
             format.applyAlignment = false;
             format.applyNumber = false;
             break;
           case 1:
           case 2:
             format.setFont(getFont(1));
             break;
           case 3:
           case 4:
             format.setFont(getFont(2));
             break;
           // Formats 16 to 20 differ only in the value format they take: 43, 41, 44, 42 and 9 in
           // that order.
           case 16:
             format.setValueFormat(getValueFormat(43));
             break;
           case 17:
             format.setValueFormat(getValueFormat(41));
             break;
           case 18:
             format.setValueFormat(getValueFormat(44));
             break;
           case 19:
             format.setValueFormat(getValueFormat(42));
             break;
           case 20:
             format.setValueFormat(getValueFormat(9));
             break;
           default:
             break;
         }
         cellFormats.set(i, format);
       }
     }
     if (getSheetCount() < 1)
       appendSheet(false);
     for (int i = 0; i < getSheetCount(); i++)
     {
       sheets[i].refreshFormats();
       sheets[i].rows.rebuild();
       sheets[i].columns.rebuild();
     }
     // Format rules are refreshed only after every sheet's formats and row and column runs have
     // been rebuilt.
     endCalcSuspend();
     for (int i = 0; i < getSheetCount(); i++)
     {
       if (sheets[i].hasFormatRules())
         sheets[i].getFormatRules().refresh();
     }
   }

   void appendSheet(boolean forceDelete)
   {
     // The new sheet is numbered with the current count, which is the index it takes once added.
     SheetImpl sh = newSheet(getSheetCount());
     sh.initialize(forceDelete);
     add(sh);
     invalidateSupBooks();
   }

   public FormatEntry internCellFormat(FormatEntry format)
   {
     return (FormatEntry) cellFormats.intern(format);
   }

   public TextFont internFont(TextFont font)
   {
     return (TextFont) fonts.intern(font);
   }

   public FormatSections internValueFormat(FormatSections valueFormat)
   {
     return (FormatSections) valueFormats.intern(valueFormat);
   }

   public String formatRCNr(int row, int col, boolean absR, boolean absC)
   {
     TextBuffer buffer = new TextBuffer(8);
     RangeReferenceFormatter.format(row, col, absR, absC, buffer);
     return buffer.toString();
   }

   //   Listeners

   public void addBookListener(SheetWindow listener)
   {
     // Example: when the two starting slots are full, the array grows to 4, and later to 8.
     if (bookListenerCount == bookListeners.length)
     {
       SheetWindow[] grown = new SheetWindow[bookListeners.length * 2];

       System.arraycopy(bookListeners, 0, grown, 0, bookListenerCount);

       bookListeners = grown;
     }
     bookListeners[bookListenerCount++] = listener;

     // Every registration counts toward keeping the book in its group.
     addListenerRef();
   }

   public void removeBookListener(SheetWindow listener)
   {
     // The cache forgets the listener if it was current. Every occurrence of listener is then
     // removed, keeping the others in order. One reference is released per removed slot, which may
     // make the book quit its group.
     if (cache.currentBookListener == listener)
       cache.currentBookListener = null;
     int count = 0;
     for (int i = 0; i < bookListenerCount; i++)
       if (bookListeners[i] != listener)
         bookListeners[count++] = bookListeners[i];

     while (bookListenerCount > count)
     {
       bookListenerCount--;

       releaseListenerRef();
     }
   }

   public int getBookListenerCount()
   {
     return bookListenerCount;
   }

   public SheetWindow getBookListener(int idx)
   {
     return bookListeners[idx];
   }

   void resetBookListeners()
   {
     for (int i = 0; i < bookListenerCount; i++)
       bookListeners[i].reset();
   }

   //   Broadcasters

   short findCellInListeners(SheetImpl sheet,
      int row, int col, short state, TextBuffer content, TextBuffer channels)
   {
     // Each view in turn may change state, and the value left by the last one is returned. Without
     // gcPending, the given state comes back unchanged.
     if (isGcPending())
     {
       for (int i = 0; i < bookListenerCount; i++)
         state = bookListeners[i].findCell(sheet, row, col, state,
            content, channels);
       return state;
     }
     return state;
   }

   void notifySelectionChange(int change, int selSheetOffset, int selRow1, int selCol1,
      int selSheetOffset2, int selRow2, int selCol2, int altP1)
   {
     if (isGcPending())
     {
       // The clipboard is reset only outside sheet inserts and only in books that recalculate.
       if (insertDepth == 0 && !noRecalc)
         cache.m_clipboard.reset();
       for (int i = 0; i < bookListenerCount; i++)
         bookListeners[i].setSelection(change, selSheetOffset, selRow1, selCol1,
            selSheetOffset2, selRow2, selCol2, altP1);
     }
   }

   public void notifyPrintRange(ReportRange range)
   {
     if (isGcPending())
     {
       for (int i = 0; i < bookListenerCount; i++)
         bookListeners[i].printRange(range);
     }
   }

   public void saveRecalcState()
   {
     if (isGcPending())
     {
       // Pairs with commitOrRevert: the pending flag saved here is restored on commit.
       savedRecalcPending = recalcPending;

       for (int i = 0; i < bookListenerCount; i++)
         bookListeners[i].clearStatus();
     }
   }

   public void commitOrRevert(boolean commit)
   {
     if (isGcPending())
     {
       // Commit restores the saved recalc flag; revert clears both flags and resets the drawing
       // anchors. In both cases each sheet's open edits are cancelled from the last one back, and
       // its format rules are reverted.
       if (commit)
       {
         recalcPending = savedRecalcPending;
       }
       else
       {
         savedRecalcPending = false;
         recalcPending = false;

         clearAnchors();
       }
       for (int n = getSheetCount(); n-- > 0;)
       {
         SheetImpl sheet = sheets[n];
         for (int t = sheet.getEditCount(); t-- > 0;)
         {
           sheet.cancelEdit(sheet.getEdit(t));
         }

         if (sheet.hasFormatRules())
           sheet.getFormatRules().revert();
       }
       for (int i = 0; i < bookListenerCount; i++)
       {
         bookListeners[i].setEditing(commit);
       }
     }
   }

   void markAllSheetsDirty()
   {
     // Rows 0 through SheetImpl.MAX_ROW of every sheet are invalidated.
     for (int i = 0; i < getSheetCount(); i++)
       sheets[i].invalidateRows(0, SheetImpl.MAX_ROW);
   }

   void broadcastChange(int change, int selSheetOffset, int selRow1, int selCol1,
      int selSheetOffset2, int selRow2, int selCol2, int altP1)
   {
     // Bit 0x80 marks all sheets dirty, bit 2 adds 0x40 to the sheet offset, and bit 8 adds 0x80.
     // Example: change 656 (0x290) marks the sheets dirty and leaves offset 63 as it is.
     if ((change & 0x80) != 0)
     {
       markAllSheetsDirty();
     }

     if ((change & 2) != 0)
       selSheetOffset |= 0x40;
     if ((change & 8) != 0)
       selSheetOffset |= 0x80;

     notifySelectionChange(change, selSheetOffset, selRow1, selCol1, selSheetOffset2, selRow2,
                           selCol2, altP1);
   }

   public void notifyChange(int change)
   {
     // The same fixed selection values go to every view. notifyAllChanged uses change -1 with
     // offset 255 instead of 63.
     broadcastChange(change, 63, 0, 0, 0, 32767, 1073741823, 32767);
   }

   void notifyChange(int change, int selSheetOffset)
   {
     broadcastChange(change, selSheetOffset, 0, 0, 0, 32767, 1073741823, 32767);
   }

   void notifyAllChanged()
   {
     notifyChange(-1, 255);
   }

   public void touch(boolean forceRecalc)
   {
     // forceRecalc only decides whether change 0 is broadcast; the modified count is raised on
     // every call.
     modifiedCount++;

     if (forceRecalc)
       notifyChange(0);
     // the views showing the book paint again and their components hear of the change (not
     // while it is read)
     for (int i = 0; i < bookListenerCount && !loading; i++)
       if (bookListeners[i] instanceof BookEventAdapter)
         ((BookEventAdapter) bookListeners[i]).fireModified();
     refreshViews();
   }

   /** The views showing the book paint again (not while it is read), as after a recalc. */
   public void refreshViews()
   {
     for (int i = 0; i < bookListenerCount && !loading; i++)
       if (bookListeners[i] instanceof View)
         bookListeners[i].refresh();
   }

   public String getNameString()
   {
     // Returns the part of the book name after its last separator character, as trimTrailingSpaces
     // leaves it.
     ParseCursor p = group.getStringParser(name);
     trimTrailingSpaces(p);
     group.release(p);
     return p.toString();
   }

   void setNameInternal(String newName, boolean calc)
   {
     // The name changes only when the new one differs, null included. With calc set, the cache's
     // supporting books are invalidated first.
     if ((this.name == null) != (newName == null) ||
        (newName != null) && !newName.equals(this.name))
     {
       if (calc)
         invalidateSupBooks();

       this.name = newName;
     }
   }

   void trimTrailingSpaces(ParseCursor p)
   {
     // start moves to just after the last separator in the text, or stays put when there is none.
     // Example: a text whose last separator is at index 3 starts at index 4 afterwards.
     int n = p.limit;
     while (n > p.start && !ObjConst.isSeparator(p.charAt(n - 1)))
       n--;
     p.start = n;
   }

   boolean matchesName(ParseCursor ref, boolean removeExt)
   {
     boolean found = false;
     // An empty book name never matches.
     if (name.length() != 0)
     {
       final int offset = ref.start;
       ParseCursor name = group.getStringParser(this.name);

       trimTrailingSpaces(ref);
       trimTrailingSpaces(name);
       // With removeExt, when both texts had a part before a separator, the full texts are
       // compared instead of their last parts. ref.start is put back before returning.
       if (removeExt)
         if (ref.start > offset && name.start > 0)
         {
           ref.start  = offset;
           name.start = 0;
         }
       found = ref.sameText(name);

       group.release(name);
       ref.start = offset;
     }
     return found;
   }

   public SheetImpl findSheet(String sheetName)
   {
     for (int n = 0; n < getSheetCount(); n++)
     {
       SheetImpl sheet = sheets[n];
       if (sheet != null && sheet.isNamed(sheetName))
         return sheet;
     }
     return null;
   }

   public void recalcIfNeeded(boolean force)
   {
     // An unforced check always runs; a forced one runs only with autoRecalc on. Neither runs
     // without an engine or while calc is suspended, and anything the engine throws is swallowed.
     if ((!force || autoRecalc) &&
          cache.m_calcEngine != null && calcSuspended == false)
     {
       try
       {
         cache.m_calcEngine.checkRecalc(this, false, force);
       }
       catch (Throwable evt)
       {
       }
     }
   }

   public CellData findDefinedName(final String name, SheetImpl sheet)
   {
     // The book-level entry is found first. A sheet-level entry replaces it when one exists and
     // either no book-level entry was found or the sheet-level one has an expression.
     int book = indexOfDefinedName(name, null);
     CellData nm = book < 0 ? null : getDefinedNameAt(book);
     if (sheet != null)
     {
       int wb = indexOfDefinedName(name, sheet);
       if (wb >= 0)
       {
         final CellData n = getDefinedNameAt(wb);
         if (nm == null || n.expr != null)
           nm = n;
       }
     }
     return nm;
   }

   public CellData getDefinedNameCell(String name)
   {
     int idx = findDefinedNameIndex(name);
     return (idx != -1) ? getDefinedNameAt(idx) : null;
   }

   public int findDefinedNameIndex(String name)
   {
     // Example: Sheet2!Total looks up Total on Sheet2 when a sheet named Sheet2 exists; otherwise
     // the whole text is looked up as a book-level name. A leading '!' never splits the text.
     int dotIndex = name.indexOf('!');
     SheetImpl sheet = null;
     if (dotIndex > 0 && (sheet = findSheet(name.substring(0, dotIndex))) != null)
       name = name.substring(dotIndex + 1);
     return indexOfDefinedName(name, sheet);
   }

   public CellData lookupDefinedName(String name, SheetImpl sheet)
   {
     for (int i = 0; i < definedNames.getSize(); i++)
     {
       final CellData nm = (CellData) definedNames.get(i);

       if (nm.matchesBuiltin(name, sheet))
         return nm;
     }
     return null;
   }

   public CellData getDefinedNameFor(String name, SheetImpl sheet)
   {
     final int idx = indexOfDefinedName(name, sheet);
     return (idx != -1) ? getDefinedNameAt(idx) : null;
   }

   public int indexOfDefinedName(String name, SheetImpl sheet)
   {
     // Linear scan that returns the first matching index, or -1 when there is none.
     for (int i = 0; i < definedNames.getSize(); i++)
     {
       if (((CellData) definedNames.get(i)).matches(name, sheet))
         return i;
     }
     return -1;
   }

   void clearAnchors()
   {
     // Resets the anchor of every shape on every sheet that has drawings. It is called after the
     // default font or the screen resolution changes and on revert.
     for (int n = getSheetCount(); n-- > 0;)
     {
       final SheetImpl sheet = sheets[n];

       if (sheet.hasDrawing())
       {
         ShapeList gd = sheet.getShapes();
         for (int i = 0; i < gd.getCount(); i++)
         {
           final ShapeProperties d = (ShapeProperties) gd.get(i);

           final DrawingAnchor2 anchor = (DrawingAnchor2) d.anchor;

           anchor.reset();
         }
       }
     }
   }

   public void addReportRangeNotify(ReportRangeImpl range)
   {
     notifyPrintRange((ReportRange) range);
   }

   public void removeReportRangeNotify(ReportRangeImpl range)
   {
     // Each shape anchor on each sheet drops the range before the views are notified.
     for (int n = getSheetCount(); n-- > 0;)
     {
       final SheetImpl sheet = sheets[n];

       if (sheet.hasDrawing())
       {
         ShapeList gd = sheet.getShapes();
         for (int i = 0; i < gd.getCount(); i++)
         {
           final ShapeProperties d = (ShapeProperties) gd.get(i);

           final DrawingAnchor2 anchor = (DrawingAnchor2) d.anchor;

           anchor.removeReportRange(range);
         }
       }
     }
     notifyPrintRange((ReportRange) range);
   }

   void addListenerRef()
   {
     listenerRefCount++;
   }

   public void invalidateRecalc()
   {
     // Books created with noRecalc, such as the saved states made by pushSaved, never reach the
     // engine here or in invalidateOrder and invalidateSupBooks.
     if (!noRecalc && cache.m_calcEngine != null)
       cache.m_calcEngine.invalidateRecalc(this);
   }

   void invalidateOrder()
   {
     if (!noRecalc && cache.m_calcEngine != null)
       cache.m_calcEngine.invalidateOrder(this);
   }

   public void invalidateSupBooks()
   {
     if (!noRecalc)
       cache.invalidateSupBooks();
   }

   public int getDefinedNameCount()
   {
     return definedNames.getSize();
   }

   public CellData getDefinedNameAt(int idx)
   {
     return (CellData) definedNames.get(idx);
   }

   public CellData getOrCreateDefinedName(int idx)
   {
     // Grows the table so that idx exists, and fills an empty slot with a new name owned by this
     // book.
     CellData nm = getDefinedNameAt(idx);
     if (nm == null)
     {
       definedNames.ensureSize(idx + 1);

       definedNames.set(idx, nm = new CellData(this));
     }
     return nm;
   }

   public FormatSections defineValueFormat(int numberN, int formatType, boolean transient_)
   {
     // A missing entry is created with formatType and the flag, and an existing type-9 entry is
     // repurposed the same way. Any other entry is returned unchanged.
     FormatSections valueFormat = getValueFormat(numberN);
     if (valueFormat == null)
     {
       valueFormats.ensureSize(numberN + 1);

       valueFormats.set(numberN, valueFormat = new FormatSections(formatType, transient_));
     }
     else if (valueFormat.getType() == 9)
     {
       valueFormat.code = formatType;
       valueFormat.locked = transient_;
     }
     return valueFormat;
   }

   public CellFormula getOrCreateFormulaSlot(int numberN)
   {
     CellFormula formula = getFormula(numberN);
     if (formula == null)
     {
       formulas.ensureSize(numberN + 1);
       formulas.set(numberN, formula = new CellFormula());
     }
     return formula;
   }

   public IndexObj newSheetIndex()
   {
     IndexObj obj = SheetImpl.newIndex(this);
     sheetIndexes.add((Element2) obj);
     return obj;
   }

   public void ensureSheetIndexes(int count)
   {
     int size = sheetIndexes.getSize();
     // Fills every new slot, from the old size up to count, with a fresh index.
     sheetIndexes.ensureSize(count);
     while (size < count)
     {
       sheetIndexes.set(size++, SheetImpl.newIndex(this));
     }
   }

   public SheetIndex getSheetIndex(int n)
   {
     return (SheetIndex) sheetIndexes.get(n);
   }

   public IndexObj copySheetIndex(IndexObj from, BookCopyOptions info)
   {
     // Cross-book copies go into the target book's table. Otherwise a new index of this book
     // copies from.
     if (info.isCrossBook())
       return (IndexObj) sheetIndexes.copyElement(info.getTargetBook().sheetIndexes, from, info);

     final IndexObj to = newSheetIndex();
     to.copy(from, info);

     return to;
   }

   public TextFont getOrCreateFont(int fontNumber)
   {
     TextFont font = getFont(fontNumber);
     if (font == null)
     {
       fonts.ensureSize(fontNumber + 1);

       fonts.set(fontNumber, font = new TextFont(getGroup()));
     }
     return font;
   }

   public int getFontCount()
   {
     return fonts.getSize();
   }

   public IndexOwner getFonts()
   {
     return fonts;
   }

   public TextFont getFont(int fontNumber)
   {
     return (TextFont) fonts.get(fontNumber);
   }

   public int getValueFormatCount()
   {
     return valueFormats.getSize();
   }

   public int getFormulaCount()
   {
     return formulas.getSize();
   }

   public FormatSections getValueFormat(int n)
   {
     return (FormatSections) valueFormats.get(n);
   }

   public int indexOfValueFormat(FormatSections valueFormat)
   {
     return valueFormats.indexOf(valueFormat);
   }

   public String[] getValueFormats(int excel, BasicLocaleInfo locinfo)
   {
     Array list = new Array(
           textBufferClass == null ?
           (textBufferClass = classForName("com.quavivan.util.TextBuffer")) :
           textBufferClass);
     int count = getValueFormatCount();
     for (int i = 0; i < count; i++)
     {
       FormatSections fmt = getValueFormat(i);
       // excel 0 lists every unlocked format; any other value keeps only the formats of that type.
       // Each one is rendered as text in locinfo.
       if (!fmt.isLocked() &&
           (excel == 0 || excel == fmt.getType()))
       {
         TextBuffer out = new TextBuffer();
         fmt.writeTo(getGroup(), locinfo, out);
         list.add(out);
       }
     }
     int size = list.getSize();
     String result[] = new String[size];
     for (int i = 0; i < size; i++)
     {
       result[i] = list.get(i).toString();
     }
     return result;
   }

   public String[] getValueFormats(int excel, int lcid)
   {
     return getValueFormats(excel, Locale.getBasicLocaleInfo(getGroup(), lcid));
   }

   public CellFormula getFormula(int numberN)
   {
     return (CellFormula) formulas.get(numberN);
   }

   final int getCellFormatCount()
   {
     return cellFormats.getSize();
   }

   public final FormatEntry getCellFormat(int numberN)
   {
     return cellFormats.getFormat(numberN);
   }

   public final FormatEntry getCellFormatChecked(int numberN) throws F1Exception
   {
     return cellFormats.getFormatChecked(numberN);
   }

   void beginCalcSuspend()
   {
     calcSuspended = true;
   }

   void endCalcSuspend()
   {
     // Ending a suspend flags a pending GC and lets the engine check for one at once. An interrupt
     // abandons that check silently.
     calcSuspended = false;

     gcPending = true;

     if (cache.m_calcEngine != null)
       try
       {
         cache.m_calcEngine.checkGC(false);
       }
       catch (InterruptedException wx)
       {
       }
   }

   void releaseCalcGc()
   {
     // Hands a pending GC to the engine as a scheduled one, then clears the flag, even when there
     // is no engine.
     if (gcPending && cache.m_calcEngine != null)
       cache.m_calcEngine.scheduleGC();

     gcPending = false;
   }

   public boolean isGcPending()
   {
     return gcPending;
   }

   public void setPalette(Palette p)
   {
     palette = p;
   }

   public String toString()
   {
     return getName();
   }

   protected SheetImpl newSheet(int n)
   {
     return new SheetImpl(this, n, noRecalc);
   }

   public ReadResults readBookFrom(InputSource iStream, ReadParams readParams)
      throws Exception
   {
     // The old results are kept, so a failed read can put them back.
     ReadResults oldReadResults = readResults;
     readResults = new ReadResults(oldReadResults, true);
     boolean built = false;

     try
     {
       final byte[] buffer = new byte[256];
       boolean errCondition = false;
       boolean hasBofHeader = false;
       // Up to 6 bytes are sniffed. When fewer arrive, no binary header is tried and the input
       // goes to the text check.
       int nRead = iStream.read(buffer, 0, 6);
       boolean isVersion6 = false;

       header:
       {
         if (nRead == 6)
         {
           // A non-seekable input is wrapped in a MemoryStream that replays the sniffed bytes
           // before the rest, so the reader can seek to 0. built then makes the outer finally
           // close that wrapper.
           if (OleSignature.matches(buffer, 5)) // OLE compound document
           {
             if (!iStream.isSeekable())
             {
               MemoryStream buffered = new MemoryStream(buffer, nRead, iStream);
               if (built)
                 iStream.close();
               iStream = buffered;
               built = true;
             }
             iStream.seek(0L);

             // A data-pipes override file or property set is applied only after a successful read.
             // A file is loaded first (an IOException leaves it unapplied), and its mergefile.dir
             // placeholder is replaced with the file's directory.
             String odpFileName = readParams.getDataPipesOverrideFile();
             Properties odpProps = readParams.getDataPipesOverrideProperties();
             boolean odpPresent = odpFileName != null || odpProps != null;

             OleBookReader ole = new OleBookReader(this, iStream, readParams);

             try
             {
               short fTyp = ole.read();
               readResults.fileType = fTyp;

               if (odpPresent)
               {
                 if (odpFileName != null)
                 {
                   odpProps = null;
                   try
                   {
                     odpProps = DataPropertiesLoader.loadProperties(odpFileName);
                   }
                   catch (IOException exc)
                   { }

                   if (odpProps != null)
                   {
                     File fl = new File(odpFileName);
                     DataPropertiesLoader.replacePlaceholder(odpProps,
                           new File(fl.getAbsolutePath()).getParent(), "mergefile.dir");
                   }
                 }
                 if (odpProps != null)
                 {
                   DataPropertiesLoader.loadConfig(odpProps, this);
                   readResults.dataPipesOverridden = true;
                 }
               }

               notifyAllChanged();

               return readResults;
             }
             finally
             {
               ole.close();
             }
           }

           boolean isVersion7 = false;
           boolean isAcFile = false;
           byte[] firstRecord = null;

           // Binary record headers start with byte 9. Other first bytes go straight to the text
           // check.
           if (buffer[0] == 9)
           {
             bof:
             {
               if (buffer[1] == 0)
               {
                 // Third byte 7 sets both version flags. With 7 or 6 and the expected next two
                 // bytes, the header is extended to 9 bytes, and a short read flags an error.
                 // Third byte 5 with those bytes throws error 12 with a resource message.
                 boolean isType7 = buffer[2] == 7;
                 isVersion6 = isType7;
                 isVersion7 = isType7;
                 if ((isType7 || (isVersion6 = buffer[2] == 6) || buffer[2] == 5) &&
                     buffer[3] == 5 && buffer[4] == 0)
                 {
                   hasBofHeader = true;
                   if (isVersion6)
                   {
                     if ((nRead += iStream.read(buffer, nRead, 9 - nRead)) != 9)
                     {
                       errCondition = true;
                       break header;
                     }
                     break bof;
                   }
                   throw new F1Exception((short) 12,
                     Resources.getResources(getGroup()).getString(1073741829));
                 }
               }

               // Length-prefixed first record: byte 2 gives its length, and len + 4 bytes must be
               // available. Example: len 16 needs 20 bytes, so 14 more are read after the first 6.
               if (buffer[1] == 8 && buffer[3] == 0 &&
                   buffer[4] == 65 && buffer[5] == 99)
               {
                 int len = buffer[2] & 0xFF;
                 isAcFile = true;
                 nRead += iStream.read(buffer, nRead, len + 4 - nRead);
                 errCondition = nRead < len + 4;
                 if (errCondition)
                   break header;
                 firstRecord = buffer;
               }
               else
               {
                 // An unmatched header is read out to 10 bytes. One pattern of those throws error
                 // 12; all others leave the header block and fall through to the text check.
                 if (buffer[1] != 8 || buffer[3] != 0)
                 {
                   if ((nRead += iStream.read(buffer, nRead, 10 - nRead)) == 10 &&
                       buffer[0] == 9 && buffer[1] == 4 && buffer[2] == 6 &&
                       buffer[3] == 0 && buffer[6] == 16)
                   {
                     throw new F1Exception((short) 12,
                       Resources.getResources(getGroup()).getString(1073741829));
                   }
                   break header;
                 }
                 int len = buffer[2] & 0xFF;
                 nRead += iStream.read(buffer, nRead, len + 4 - nRead);
                 errCondition = nRead < len + 4;
                 if (errCondition)
                   break header;
                 // The first record must carry the listed values in bytes 4 to 7, with byte 5 at
                 // most 6. Byte 5 below 6 is refused with error 12.
                 if (buffer[4] != 0 || buffer[5] > 6 ||
                     buffer[6] != 5 || buffer[7] != 0)
                 {
                   errCondition = true;
                   break header;
                 }
                 if (buffer[5] < 6)
                   throw new F1Exception((short) 12,
                     Resources.getResources(getGroup()).getString(1073741829));
                 firstRecord = buffer;
               }
             }

             if (!errCondition)
             {
               boolean failed = true;
               ReadResults results;
               try
               {
                 // The book is cleared without rebuilding formats before the record reader fills
                 // it.
                 initialize(false);
                 if (!hasBofHeader && !iStream.isSeekable())
                 {
                   MemoryStream buffered = new MemoryStream(buffer, nRead, iStream);
                   if (built)
                     iStream.close();
                   iStream = buffered;
                   built = true;
                 }
                 if (iStream.isSeekable() && firstRecord == null)
                   iStream.seek(0L);

                 String odpFileName = readParams.getDataPipesOverrideFile();
                 Properties odpProps = readParams.getDataPipesOverrideProperties();
                 boolean odpPresent = odpFileName != null || odpProps != null;

                 // File type handed to the reader: 17 for isAcFile; otherwise 13, 12 or 11, or 5
                 // or 4, depending on the version flags and on whether a header record was seen.
                 BiffReader reader = new BiffReader(this, iStream, hasBofHeader,
                   isAcFile ? (short) 17
                   : isVersion7 ? (short) 13
                   : isVersion6 ? hasBofHeader ? (short) 12 : (short) 11
                   : hasBofHeader ? (short) 5 : (short) 4,
                   readParams, null);
                 try
                 {
                   ((RecordReader) reader).firstRecord = firstRecord;
                   // A record already consumed while sniffing was handed to the reader just above;
                   // that is also why the stream was only rewound when firstRecord is null.
                   short fileType = reader.read();
                   readResults.fileType = fileType;

                   if (reader.getVersion() >= RecordIO.NATIVE_VERSION && odpPresent)
                   {
                     if (odpFileName != null)
                     {
                       odpProps = null;
                       try
                       {
                         odpProps = DataPropertiesLoader.loadProperties(odpFileName);
                       }
                       catch (IOException exc)
                       {
                       }
                       if (odpProps != null)
                       {
                         File fl = new File(odpFileName);
                         DataPropertiesLoader.replacePlaceholder(odpProps,
                               new File(fl.getAbsolutePath()).getParent(), "mergefile.dir");
                       }
                     }
                     if (odpProps != null)
                     {
                       DataPropertiesLoader.loadConfig(odpProps, this);
                       readResults.dataPipesOverridden = true;
                     }
                   }

                   notifyAllChanged();
                   failed = false;
                   results = readResults;
                 }
                 finally
                 {
                   reader.close();
                 }
               }
               finally // remove partial workbook if load failed
               {
                 // A failed read leaves a fresh empty workbook. The results from that reset become
                 // the ones the outer catch keeps.
                 if (failed)
                 {
                   initialize(true);
                   oldReadResults = readResults;
                 }
               }
               return results;
             }
           }
         }
       }

       // Plain text: detect a Unicode byte order mark, otherwise only tab, LF and CR
       // are allowed among the control characters
       boolean isUnicode = true;
       // Bytes FF FE mark UTF-16 little-endian text (code page 1200) and FE FF big-endian text
       // (1201). Without either mark, any control byte other than tab, LF or CR makes the input
       // invalid.
       if (buffer[0] == (byte) 0xFF && buffer[1] == (byte) 0xFE)
       {
         readResults.encoding = 1200;
         readParams = new ReadParams(1200);
       }
       else if (buffer[0] != (byte) 0xFE || buffer[1] != (byte) 0xFF)
       {
         isUnicode = false;
         for (int i = 0; i < nRead; i++)
         {
           char c = (char) (buffer[i] & 0xFF);
           if (c < ' ')
           {
             switch (c)
             {
               case '\t':
               case '\n':
               case '\r':
                 break;
               default:
                 errCondition = true;
                 break;
             }
           }
         }
       }
       else
       {
         readResults.encoding = 1201;
         readParams = new ReadParams(1201);
       }

       if (errCondition)
         ObjConst.throwError((short) 12);

       // With no bytes read, the book keeps its contents and type 3 is reported.
       if (nRead > 0)
       {
         // The stream is rewound, or the sniffed bytes are wrapped in front of it, so the importer
         // sees the input from its first byte.
         if (iStream.isSeekable())
           iStream.seek(0L);
         else if (nRead >= 0)
         {
           MemoryStream buffered = new MemoryStream(buffer, nRead, iStream);
           iStream.close();
           iStream = buffered;
         }

         final TextImporter sb = new TextImporter();
         try
         {
           // The book is reset, and the text is placed on sheet 0 starting at row 0, column 0.
           initialize(true);
           sb.open(iStream, (short) readParams.codePage);
           sheets[0].readText(new RangeRef(0, 0), sb, false);
         }
         finally
         {
           sb.close();
         }
       }
       // 15 when a byte order mark was found, 3 otherwise.
       readResults.fileType = isUnicode ? (short) 15 : (short) 3;
       return readResults;
     }
     catch (Exception e)
     {
       readResults = oldReadResults;
       throw e;
     }
     finally
     {
       if (built)
         iStream.close();
     }
   }

   public ReadResults readBookSafely(InputSource in, ReadParams params)
      throws IOException, F1Exception
   {
     try
     {
       // Only exceptions outside IOException, F1Exception, Error and RuntimeException are
       // converted, to an IOException with the same message.
       return readBookFrom(in, params);
     }
     catch (IOException e)
     {
       throw e;
     }
     catch (F1Exception e)
     {
       throw e;
     }
     catch (Error excp) // potential OutOfMemory
     {
       throw excp;
     }
     catch (RuntimeException e)
     {
       throw e;
     }
     catch (Exception excp)
     {
       throw new IOException(excp.getMessage());
     }
   }

   public boolean writeBook(final Sheet compoundSheet, OutputTarget stream, final WriteParams writeParams)
      throws Exception
   {
     // The writable types are 17, 11, 3, 6, 15 and 16; any other type is refused with error 45.
     if (writeParams.fileType != 17 && writeParams.fileType != 11 &&
         writeParams.fileType != 3 && writeParams.fileType != 6 &&
         writeParams.fileType != 15 && writeParams.fileType != 16)
       throw new F1Exception((short) 45);
     // An open password is accepted only for types 17 and 11 (otherwise error 65). A save password
     // is accepted only for those types too, and encryption 2 is refused for one group of format
     // locales.
     if (writeParams.openPassword != null && writeParams.openPassword.length() > 0 &&
         writeParams.fileType != 17 && writeParams.fileType != 11)
       throw new F1Exception((short) 65);
     if (writeParams.savePassword != null && writeParams.savePassword.length() > 0)
     {
       if (writeParams.fileType != 17 && writeParams.fileType != 11)
         throw new F1Exception((short) 45);
       if (writeParams.encryption == 2
         && (getGroup().getFormatLocale() & 0x3ff800) == 430080)
         throw new F1Exception((short) 45);
     }
     final ReadResults oldReadResults = readResults;
     readResults = new ReadResults(oldReadResults, true);
     boolean built = false;
     try
     {
       readResults.fileType = writeParams.fileType;
       final SheetImpl compoundSheet_ = (SheetImpl) compoundSheet;
       boolean success = false;

       if (isAutoRecalc() || needsRecalcCheck)
         recalcIfNeeded(false);

       boolean decrypt = false;
       switch (writeParams.fileType)
       {
         case 3:
         case 6:
           // The compound sheet's whole extent is written as text in the given code page. The
           // boolean is true only for type 6.
           compoundSheet_.writeText(0, 0, 1073741823, 32767,
             writeParams.fileType == 6, stream, null, (short) writeParams.codePage);
           break;
         case 11:   // Excel 97: the Workbook stream of a compound file
         {
           // The workbook writer needs random access. A sequential target is buffered in memory and
           // closed in the finally block once the writer has finished with it.
           if (!stream.isSeekable() || !(stream instanceof RandomAccessOutput))
           {
             MemoryStream buffered = new MemoryStream(stream);
             if (built)
               stream.close();
             stream = buffered;
             built = true;
           }

           WorkbookWriter out = new WorkbookWriter(this, (RandomAccessOutput) stream, writeParams);
           try
           {
             success = out.write();
           }
           finally
           {
             out.close();
           }
           break;
         }
         case 15:
         case 16:
         {
           // Code page 0 means 1200, and anything besides 1200 and 1201 is error 2. Example: 0
           // writes UTF-16 little-endian text.
           int textCodePage = writeParams.codePage == 0 ? 1200 : writeParams.codePage;
           if (textCodePage != 1200 && textCodePage != 1201)
             throw new F1Exception((short) 2);
           compoundSheet_.writeText(0, 0, 1073741823, 32767,
             writeParams.fileType == 16, stream, null, (short) textCodePage);
           break;
         }
         case 17:
         {
           ModelOutput out = new ModelOutput(this, null, stream, decrypt, writeParams.fileType, false, writeParams);
           try
           {
             out.write(writeParams.fileType);
             success = !out.isDirty();
           }
           finally
           {
             out.closeStream();
           }
           break;
         }
         default:
           break;
       }
       // Flushed before the finally block closes any buffer wrapper.
       stream.flush();
       return success;
     }
     catch (F1Exception e)
     {
       // Only F1Exception puts the previous read results back.
       readResults = oldReadResults;
       throw e;
     }
     finally
     {
       if (built)
         stream.close();
     }
   }

   public boolean writeBookSafely(final Sheet compoundSheet,
                                  OutputTarget out, WriteParams params)
      throws IOException, F1Exception
   {
     try
     {
       return writeBook(compoundSheet, out, params);
     }
     catch (IOException e)
     {
       throw e;
     }
     catch (F1Exception e)
     {
       throw e;
     }
     catch (Error excp) // potential OutOfMemory
     {
       throw excp;
     }
     catch (RuntimeException e)
     {
       throw e;
     }
     catch (Exception excp)
     {
       throw new IOException(excp.getMessage());
     }
   }

   public void defineName(SheetImpl range, SheetImpl refBook, int rel_row, int rel_col,
      String name, String ref, BasicLocaleInfo loc)
      throws F1Exception
   {
     defineName(range, refBook, rel_row, rel_col, name, ref, loc, false);
   }

   public void defineNameWithExpr(SheetImpl sheet, CellPoint2 cp,
      String name, boolean append, boolean builtIn) throws F1Exception
   {
     // builtIn maps to flag 1024 (0x400); no other flag is set.
     storeDefinedName(sheet, cp, name, builtIn ? 1024 : 0, append);
   }

   public void defineName(SheetImpl range, SheetImpl refSheet, int rel_row, int rel_col,
      String name, String ref, BasicLocaleInfo loc, boolean append)
      throws F1Exception
   {
     // A name already marked as a parameter keeps bit 512, its prompted bit 256 and its type. Any
     // other name is redefined with options 0.
     boolean hidden = false;
     boolean range_ = false;
     short type = 0;

     final CellData nm = getDefinedNameFor(name, range);
     if (nm != null)
     {
       hidden = nm.isParameter();
       if (hidden)
       {
         range_ = nm.isPrompted();
         type = nm.getParamType();
       }
     }
     defineNameWithOptions(range, refSheet, rel_row, rel_col, name, ref, loc,
        (short) ((short) ((hidden ? 512 : 0) | (range_ ? 256 : 0)) | (0xf & type)),
        append);
   }

   public void defineNameWithOptions(SheetImpl range, SheetImpl refSheet, int rel_row, int rel_col,
      String name, String ref, BasicLocaleInfo loc, short options)
      throws F1Exception
   {
     defineNameWithOptions(range, refSheet, rel_row, rel_col, name, ref, loc,
       options, false);
   }

   public void defineNameWithFlags(SheetImpl range, SheetImpl refSheet, int rel_row, int rel_col,
      String name, String ref, BasicLocaleInfo loc, boolean hidden,
      boolean range_, short type) throws F1Exception
   {
     defineNameWithOptions(range, refSheet, rel_row, rel_col, name, ref, loc,
        (short) ((short) ((hidden ? 512 : 0) | (range_ ? 256 : 0)) | (0xf & type)),
        false);
   }

   public void defineNameWithOptions(SheetImpl SheetRef, SheetImpl refSheet,
      int rel_row, int rel_col,
      String name, String ref, BasicLocaleInfo loc, short options,
      boolean append)
      throws F1Exception
   {
     // options packs the type in the low four bits, 0x100 for prompted, 0x200 for parameter, 0x400
     // for built-in and 0x1000 for command, as storeDefinedName reads them. Example: hidden true,
     // range false and type 3 give 0x203.
     final short type = (short) (options & 0xf);
     // report parameters: normalize the value text according to the parameter type
     if ((options & 0x200) != 0)
     {
       // A parameter value is normalised by type before it is parsed. Type 1 quotes text, 2 keeps
       // an integer, 3 and 5 keep a number, 4 turns a date into its serial number, and 6 is left
       // as is. Any other type is error 72, an unparsable value is error 73, and an empty value
       // leaves the parameter undefined.
       if (ref != null && ref.length() > 0)
       {
         ParseCursor str = null;
         try
         {
           switch (type)
           {
             case 6:
               break;
             case 3:
             case 5:
             {
               // Example: the text "1,234.5" with its quotes, in a locale with comma thousands and
               // a dot decimal, is unquoted, parsed and written back as 1234.5 in the locale's
               // decimal form.
               String text = ref.trim();
               if (text.startsWith("\"") && text.endsWith("\""))
                 text = text.substring(1, text.length() - 1);
               str = group.getStringParser(text);
               if (!str.parseNumber(loc.m_ctThousandsSeparator,
                          loc.m_ctDecimalSeparator) ||
                  !str.atEnd())
                 ObjConst.throwError((short) 73);
               TextBuffer out = new TextBuffer();
               group.append(str.number, out, loc.m_ctDecimalSeparator);
               ref = out.toString();
               break;
             }
             case 2:
             {
               String text = ref.trim();
               if (text.startsWith("\"") && text.endsWith("\""))
                 text = text.substring(1, text.length() - 1);
               str = group.getStringParser(text);
               // Example: "42" with its quotes becomes 42, while 4.5 fails the integer parse with
               // error 73.
               if (!str.parseInt() ||
                  !str.atEnd())
                 ObjConst.throwError((short) 73);
               ref = Integer.toString(str.intValue);
               break;
             }
             case 4:
             {
               String text = ref.trim();
               if (text.startsWith("\"") && text.endsWith("\""))
                 text = text.substring(1, text.length() - 1);
               str = group.getStringParser(text);
               DateTime dt = new DateTime();
               // A date in the locale's format becomes its serial number. Otherwise the raw text
               // must be a number that isValidDate accepts, and it is kept unchanged.
               if (!dt.stringToDateTime(group, str, null,
                   group.getExtendedLocaleInfo(loc.m_lcidFormat, loc.m_lcidUI)))
               {
                 ParseCursor numberParser = group.getStringParser(ref);
                 try
                 {
                   if (!numberParser.parseNumber(loc.m_ctThousandsSeparator,
                          loc.m_ctDecimalSeparator) ||
                       !numberParser.atEnd() ||
                       !DateTime.isValidDate(numberParser.number))
                     ObjConst.throwError((short) 73);
                 }
                 finally
                 {
                   group.release(numberParser);
                 }
               }
               else
               {
                 if (!dt.dateTimeToNumber())
                   ObjConst.throwError((short) 73);
                 TextBuffer sb = new TextBuffer();
                 group.append(dt.m_nNumber, sb, loc.m_ctDecimalSeparator);
                 ref = sb.toString();
               }
               break;
             }
             case 1:
               // Example: abc becomes "abc", and text already in quotes is kept as it is.
               if (!ref.startsWith("\"") ||
                  !ref.endsWith("\""))
                 ref = "\"" + ref + "\"";
               break;
             default:
               ObjConst.throwError((short) 72);
           }
         }
         finally
         {
           if (str != null)
             group.release(str);
         }
       }
       else
         ref = null;
     }

     CellPoint2 expr = null;
     // Without a value, the name is stored with no expression.
     if (ref != null)
       expr = cache.getCalcEngine().parse(ref, this, refSheet, rel_row, rel_col,
          1085440, null, loc);

     storeDefinedName(SheetRef, expr, name, options, append);
     // A parameter is also created in the report parameter collection once the name exists.
     if ((options & 0x200) != 0)
     {
       getReportParameterCollection().factory(getDefinedNameCell(name));
     }
   }

   private void storeDefinedName(SheetImpl range, CellPoint2 expr, String name,
      int flags, boolean append)
      throws F1Exception
   {
     boolean failed = false;
     // Without a sheet, the Sheet!Name form (33 is the '!' character) picks an existing sheet. An
     // unknown sheet leaves the whole text as the name.
     if (range == null)
     {
       ParseCursor str = group.getStringParser();
       str.setText(name);
       int dotIndex = str.indexOf((short) 33);
       group.release(str);

       if (dotIndex > 0 && (range = findSheet(name.substring(0, dotIndex))) != null)
         name = name.substring(dotIndex + 1);
     }
     CellData nm = getDefinedNameFor(name, range);
     CellPoint2 oldExpr = null;
     // A new name must be valid unless append is set (otherwise error 31). It is added at once and
     // failed stays true until its fields are set, so an exception below makes the finally block
     // call deleteDefinedName on it.
     if (nm == null)
     {
       if (!append && !CellData.isValidName(group, name))
       {
         ObjConst.throwError((short) 31);
       }
       else
       {
         nm = new CellData(this);
         nm.setName(name, true);
         nm.sheet = range;
         definedNames.add((Element2) nm);
         failed = true;
       }
     }
     else
       oldExpr = nm.expr;
     try
     {
       if (expr == null)
         nm.expr = null;
       else
         nm.setExpr(expr);

       // Defining a sheet-level name for the first time, while a book-level name of the same name
       // exists, makes the engine fix up references to that book-level name.
       if (range != null)
       {
         int wb = indexOfDefinedName(nm.getName(), null);
         if (wb >= 0 && oldExpr == null)
           getFormulaEngine().fixupRefsTo(getDefinedNameAt(wb));
       }

       // The flags are decoded from the packed options value.
       nm.parameter = (flags & 0x200) != 0;
       nm.prompted = (flags & 0x100) != 0;
       nm.paramType = (short) (flags & 0xf);
       nm.command = (flags & 0x1000) != 0;
       nm.builtIn = (flags & 0x400) != 0;
       failed = false;
     }
     finally
     {
       if (failed)
         deleteDefinedName(name);
     }
     // Only a successfully defined parameter is registered with the report parameter collection,
     // together with its hidden state.
     if (!failed && (flags & 0x200) != 0)
     {
       getReportParameterCollection().register(name, nm.isHidden(), false);
     }
     invalidateSupBooks();
     invalidateOrder();
     // A replaced expression schedules a GC. touch(true) then broadcasts change 0.
     if (oldExpr != null && oldExpr != nm.expr)
       scheduleGc();
     touch(true);
   }

   void scheduleGc()
   {
     cache.scheduleGC();
   }

   void compact()
   {
     for (int i = 0; i < getSheetCount(); i++)
     {
       SheetImpl sheet = sheets[i];
       sheet.rows.rebuild();
       sheet.columns.rebuild();
     }
     shrink();
     // gc requires the group lock, so compact requires it too.
     gc(true, true);
   }

   void releaseCellFormats()
   {
     for (int n = getCellFormatCount(); n-- > 0;)
       getCellFormat(n).releaseResources();
   }

   void invalidateCellFormats()
   {
     for (int n = getCellFormatCount(); n-- > 0;)
       getCellFormat(n).invalidate();
   }

   void addUpdateCallback(UpdateCallback callback)
   {
     if (updateCallbacks == null)
       updateCallbacks = new Vector();
     updateCallbacks.addElement(callback);
   }

   void removeUpdateCallback(UpdateCallback callback)
   {
     DebugLog.passThrough(updateCallbacks.removeElement(callback));
   }

   public void applyChange(
      boolean c_used, boolean c_int, SheetImpl defCopy, boolean D_used, boolean r_copy, boolean print, short prefs)
      throws InterruptedException
   {
     // With D_used in a c_used pass, names without a definition that are not parameters are marked
     // unused and the others used. Sheet-index owners and every sheet then mark what they use.
     // Without D_used, only defCopy marks.
     if (D_used)
     {
       if (c_used)
       {
         for (int i = 0; i < getDefinedNameCount(); i++)
         {
           CellData nm = getDefinedNameAt(i);
           if (nm.getDefinition() == null && !nm.isParameter())
             nm.setNewIndexToUnused();
           else
             nm.setNewIndexToUsed();
         }
       }
       for (int i = sheetIndexes.getSize(); i-- > 0;)
         getSheetIndex(i).getOwner().markUsed(c_used, c_int, print, prefs);

       for (int i = getSheetCount(); i-- > 0;)
         sheets[i].markUsed(c_used, c_int, print, prefs);
     }
     else if (defCopy != null)
       defCopy.markUsed(c_used, c_int, print, prefs);
     if (pivotGroup != null)
       pivotGroup.markUsed(c_used, c_int, r_copy, print, prefs);
     // Callbacks run from the last registered to the first, and only when r_copy is set.
     if (r_copy && updateCallbacks != null)
       for (int i = updateCallbacks.size(); i-- > 0;)
         ((UpdateCallback) updateCallbacks.elementAt(i)).onChange(c_used, c_int, print, prefs);
     // A pass over the whole book with c_used marks every name definition and every formula
     // expression as used.
     if (defCopy == null && c_used)
     {
       for (int i = getDefinedNameCount(); i-- > 0;)
       {
         CellPoint2 expr = getDefinedNameAt(i).getDefinition();
         if (expr != null)
           expr.setUsed();
       }
       for (int i = getFormulaCount(); i-- > 0;)
       {
         CellPoint2 expr = getFormula(i).formula;
         if (expr != null)
           expr.setUsed();
       }
     }
     // Unused names are compacted away only with D_used, and prefs 1 also sorts the names. New
     // indexes are reset in every case.
     if (D_used)
       definedNames.compact(0);
     if (prefs == 1)
       definedNames.sort(new GroupCell(group));
     definedNames.resetNewIndexes();
   }

   void compactIndexes()
   {
     // Entries below the built-in counts (21 cell formats, 5 fonts) are left out of the marking.
     // The sheets, and the owners of used sheet indexes, then mark what they reference.
     sheetIndexes.markUnused(0);
     cellFormats.markUnused(21);
     fonts.markUnused(5);
     formulas.markUnused(0);

     if (pivotGroup != null)
       pivotGroup.beginCompact();

     for (int n = getSheetCount(); n-- > 0;)
       sheets[n].markIndexesUsed();
     for (int n = sheetIndexes.getSize(); n-- > 0;)
     {
       SheetIndex index = getSheetIndex(n);
       if (index.isNewIndexUsed())
         index.getOwner().markIndexesUsed();
     }
     // keep the parents of used formats
     for (int n = 0; n < getCellFormatCount(); n++)
     {
       FormatEntry cf = getCellFormat(n);
       if (cf.isNewIndexUsed())
       {
         // The walk up a used format's parent chain marks each parent and stops at the first one
         // that is not marked unused.
         while ((cf = cf.parent) != null && cf.isNewIndexUnused())
           cf.setUsed();
       }
     }
     sheetIndexes.compact(0);
     // Cell formats are compacted before fonts and value formats are marked from the formats that
     // remain, so a font used only by a removed format is not marked here.
     if (cellFormats.hasUnused(21))
       cellFormats.compact(21);
     for (int n = 0; n < getCellFormatCount(); n++)
     {
       FormatEntry cf = getCellFormat(n);
       cf.getFontRef().setUsed();
       cf.getValueFormatRef().setUsed();
     }
     if (fonts.hasUnused(5))
       fonts.compact(5);
     formulas.compact(0);
     if (pivotGroup != null)
       pivotGroup.endCompact();
   }

   public void copy(Copyable object, CopyInfo info)
   {
     final BookCopyOptions options = (BookCopyOptions) info;
     BookImpl from = (BookImpl) object;

     // The source's engine checks its pending state first. Any GC owed by this book is handed off
     // before its tables are replaced.
     from.getFormulaEngine().checkEverything();

     releaseCalcGc();

     name             = from.name;
     autoRecalc       = from.autoRecalc;
     precisionAsDisplayed = from.precisionAsDisplayed;
     needsRecalcCheck = from.needsRecalcCheck;
     iterationEnabled = from.iterationEnabled;
     iterationMax     = from.iterationMax;
     iterationMaxChange = from.iterationMaxChange;
     colWidthInTwips  = from.colWidthInTwips;

     protectedFlag             = from.protectedFlag;
     protectionFlags           = from.protectionFlags;
     protectionPasswordHash    = from.protectionPasswordHash;
     reportMode = from.reportMode;

     // An undo save takes its own clone of the palette. Other copies keep this book's palette
     // object and copy the colours into it.
     if (info.isUndoSave())
       palette = (Palette) from.getPalette().clone(info);
     else
     {
       palette = getPalette();
       palette.copyFrom(from.getPalette());
     }

     fileSettings.copy(from.fileSettings, info);

     // Data sources and report parameters are copied only when the group allows data range copies.
     // The source's new indexes are reset right after each copy.
     if (getGroup().isAllowDataRangeCopy())
     {
       dataSourceCollection.copy(from.dataSourceCollection, info);
       from.dataSourceCollection.resetNewIndexes();
       reportParams.copy(from.reportParams, info);
       from.reportParams.resetNewIndexes();
     }
     // a name in a formula finds its copy here at its own position (CellRef2.resolve)
     from.definedNames.rebuildIndex();
     definedNames.copy(from.definedNames, info);

     // Each source rule, font and format keeps its index as new index until the sheets are copied,
     // so that the copied formats, runs and cells take this book's (BookCopyOptions.inTarget).
     // A partial rollback (a range step: only the selection's sheets and areas) keeps this book's
     // tables, as the cells and sheets it does not copy hold them; the saved ones match by index.
     boolean ownTables = info.isUndoRollback() && !options.isCopyAll();
     if (!ownTables)
       formulas = (IndexOwner) from.formulas.clone(info);
     from.formulas.rebuildIndex();
     if (!ownTables)
       valueFormats = (IndexOwner) from.valueFormats.clone(info);
     from.valueFormats.rebuildIndex();
     if (!ownTables)
       fonts = (IndexOwner) from.fonts.clone(info);
     from.fonts.rebuildIndex();
     TextFont cellFont = getFont(4);
     if (cellFont != null)
       cellFont.fixed = true;
     from.cellFormats.prepareIndexes();
     if (!ownTables)
       cellFormats = (CellFormatTable) from.cellFormats.clone(info);

     // Sheet indexes are always cloned, even for a partial rollback that keeps the other tables.
     sheetIndexes = (IndexOwner) from.sheetIndexes.clone(info);
     sheetIndexes.resetNewIndexes();

     int sheetCount = from.getSheetCount();
     // The sheet array takes the source's sheet count. Empty slots get new sheets, and every sheet
     // takes its slot index, the source's visibility and this book's noRecalc.
     setSize(sheetCount, true);
     for (int i = 0; i < sheetCount; i++)
     {
       SheetImpl sheet = sheets[i];
       // An undo rollback reinstates the sheet objects saved with the undo state instead of
       // copying into the existing ones; each takes the number of its slot again.
       if (info.isUndoRollback())
         set(i, sheet = (SheetImpl) from.elements[i]);
       SheetImpl from_sheet = from.sheets[i];
       if (sheet == null)
         set(i, sheet = newSheet(i));

       sheet.index = i;
       sheet.visibility = from_sheet.visibility;
       sheet.noRecalc = noRecalc;
     }

     // An undo save keeps the source's sheet objects in elements; a rollback later reads them from
     // there as from.elements.
     if (info.isUndoSave() && super.count > 0)
     {
       // Save sheet references, if any
       elements = new Element2[sheets.length];
       System.arraycopy(from.sheets, 0, elements, 0, super.count);
     }

     viewInfo.copyFrom(from.viewInfo);
     gcPending = from.gcPending;
     definedNames.copy(from.definedNames, info);
     // Undo copies share the drawing state object. Other copies build their own, with this book as
     // its context.
     if (from.drawingsState != null)
     {
       if (info.isUndo())
         drawingsState = from.drawingsState;
       else
       {
         drawingsState = new DrawingGroup(getGroup());
         drawingsState.context = this;
         drawingsState.copy(from.drawingsState, info);
       }
     }
     // Pivots are copied only for undo or cross-book copies. A source without pivots clears this
     // book's pivot group.
     if (from.hasPivotGroup())
     {
       if (info.isUndo() || options.isCrossBook())
         getPivotGroupImpl().copy(from.pivotGroup, options);
     }
     else if (hasPivotGroup())
       getPivotGroupImpl().clear();
     // A partial undo skips sheets outside the filter. The test uses the source sheet when saving
     // and this book's sheet when rolling back.
     for (int i = 0; i < sheetCount; i++)
     {
       if (options.isUndo() && !options.isCopyAll() &&
          !options.getSheetFilter().containsSheet(
             options.isUndoSave() ? from.sheets[i] : sheets[i]))
         continue;
       SheetImpl sheet = sheets[i];
       SheetImpl from_sheet = from.sheets[i];
       options.setSheets(sheet, from_sheet);
       sheet.copy(from_sheet, info);
     }
     // the ranges take the queries copied with the sources, in place of the ones they held
     if (getGroup().isAllowDataRangeCopy())
       for (int i = 0; i < sheetCount; i++)
         ((DataRangeCollectionImpl) sheets[i].getDataRangeCollection()).rebindQueries();
     // The source tables' new indexes serve the sheet copies above, so they are cleared only after
     // them.
     from.formulas.resetNewIndexes();
     from.valueFormats.resetNewIndexes();
     from.fonts.resetNewIndexes();
     from.cellFormats.resetNewIndexes();
     notifyAllChanged();
     invalidateSupBooks();
   }

   public Copyable clone(CopyInfo info)
   {
     // Undo cloning returns a fresh, initialised book in the undo's group instead of a copy. It
     // records that book's drawing state and its first sheet's drawings as the undo's source.
     if (info instanceof UndoCopyInfo)
     {
       UndoCopyInfo undo = (UndoCopyInfo) info;
       BookImpl dummy = new BookImpl(undo.m_group);
       dummy.initBook();
       undo.sourceObject = dummy.getDrawingsState();
       undo.sourceState = dummy.sheets[0].getDrawings();
       return dummy;
     }
     return super.clone(info);
   }

   public void copyFrom(BookImpl from) throws F1Exception
   {
     BookCopyOptions options = new BookCopyOptions(this, from);
     options.prepare();
     copy(from, options);
   }

   public void deleteDefinedNameAt(final int idx)
      throws F1Exception
   {
     final CellData nm = getDefinedNameAt(idx);
     // The entry stays in the table with its parameter and referenced flags cleared. Only a name
     // with an expression is released; a sheet-level one also has its references fixed up.
     nm.parameter = false;
     nm.referenced = false;
     if (nm.expr != null)
     {
       nm.release();
       invalidateSupBooks();
       invalidateOrder();
       touch(true);
       if (nm.sheet != null)
         getFormulaEngine().fixupRefsTo(nm);
       scheduleGc();
     }
   }

   /**
    * Example: first = 0 and n = 2 insert sheets 0 and 1. The total may not exceed 32768 sheets.
    * insertDepth stays raised while the new sheets initialise, which suppresses clipboard
    * invalidation. Runs under the group lock, as deleteSheets does.
    */
   public void insertSheets(int first, int n) throws F1Exception
   {
     getLock();
     try
     {
       addSheets(first, n);
     }
     finally
     {
       releaseLock();
     }
   }

   private void addSheets(int first, int n) throws F1Exception
   {
     // Example: with 3 sheets, first 3 and n 2 append sheets 3 and 4, while first 4 is out of
     // range and throws.
     int last = first + n - 1;
     if (first >= 0 && first <= getSheetCount() &&
         n >= 1 && last <= 32767 &&
         getSheetCount() + n <= 32768)
     {
       final FormulaEngine engine = getFormulaEngine();
       engine.checkSupBooks();

       // One empty slot per new sheet opens at first, pushing the later sheets back, before each
       // slot is filled.
       for (int k = 0; k < n; k++) super.insertSlot(first);

       for (int i = first; i <= last; i++)
         set(i, newSheet(i));
       beginInsert();
       try
       {
         for (int i = first; i <= last; i++)
           getSheet(i).initialize(true);
         engine.fixupSheets(this, first, last, n);
         finishStructuralChange(512);
         return;
       }
       finally
       {
         endInsert();
       }
     }
     throw new InvalidArgumentException(com.quavivan.util.InvalidArgumentException.eGeneric);
   }

   BookCopyOptions newCopyOptions(SheetImpl to, SheetImpl from)
   {
     final BookCopyOptions options = new BookCopyOptions(to, from);
     applyCopyOptions(options);
     return options;
   }

   public void applyCopyOptions(BookCopyOptions info)
   {
     // Cross-book options get mappings from every source table into this book's tables. Pivots are
     // mapped only when this book already has a pivot group, and the source's group is then
     // created if it is missing.
     if (info.isCrossBook())
     {
       BookImpl book = info.getSourceBook();

       definedNames.mapFrom(book.definedNames, info);
       sheetIndexes.mapFrom(book.sheetIndexes, info);
       fonts.mapFrom(book.fonts, info);
       valueFormats.mapFrom(book.valueFormats, info);
       formulas.mapFrom(book.formulas, info);
       cellFormats.mapFrom(book.cellFormats, info);
       dataSourceCollection.mapFrom(book.dataSourceCollection, info);
       reportParams.mapFrom(book.reportParams, info);

       if (hasPivotGroup())
         getPivotGroupImpl().mapFrom(book.getPivotGroupImpl(), info);
     }
   }

   public boolean isColWidthInTwips()
   {
     return colWidthInTwips;
   }

   public void setColWidthInTwips(boolean colWidthInTwips)
   {
     // The default width, the standard width and every column run width are converted to the new
     // unit; the first two are cast to short.
     if (colWidthInTwips != this.colWidthInTwips)
     {
       this.colWidthInTwips = colWidthInTwips;

       for (int i = 0; i < getSheetCount(); i++)
       {
         SheetImpl sheet = sheets[i];
         sheet.columns.defaultSize =
            (short) convertColWidth(sheet.columns.defaultSize, colWidthInTwips);
         sheet.columns.standardWidth =
            (short) convertColWidth(sheet.columns.standardWidth, colWidthInTwips);
         for (FormatRun e = sheet.columns.head; e != null; e = e.next)
           e.size = convertColWidth(e.size, colWidthInTwips);
       }

       notifyChange(128);
     }
   }

   public void setPaletteColor(int colorIndex, int r, int g, int b)
   {
     getPalette().setColor(colorIndex, r, g, b);

     // 656 includes bit 0x80, so every sheet's rows are marked dirty.
     notifyChange(656);
   }

   public void shrink()
   {
     for (int n = 0; n < getSheetCount(); n++)
       sheets[n].compact();

     definedNames.shrink();
     sheetIndexes.shrink();
     fonts.shrink();
     valueFormats.shrink();
     formulas.shrink();
     cellFormats.shrink();
     dataSourceCollection.shrink();
     reportParams.shrink();
     super.shrink();
   }

   public boolean writeURL(Sheet sheet, String URLString, short fileType)
      throws MalformedURLException, IOException, F1Exception
   {
     return writeURL(sheet, URLString, new WriteParams(fileType));
   }

   public boolean writeURL(Sheet sheet, String URLString, WriteParams writeParams)
      throws MalformedURLException, IOException, F1Exception
   {
     // Example: a URL whose file part is /docs/a.xls is written through
     // /servlet/f1j_writeurl?file=/docs/a.xls on the same protocol, host and port; the port is
     // left out when the URL has none.
     final URL url = new URL(URLString);
     int p = url.getPort();
     final URL writeURL = p == -1 ?
        new URL(url.getProtocol(), url.getHost(),
           "/servlet/f1j_writeurl?file=" + url.getFile()) :
        new URL(url.getProtocol(), url.getHost(), p,
           "/servlet/f1j_writeurl?file=" + url.getFile());
     if (writeToUrl(sheet, new UrlStream(writeURL), writeParams))
     {
       // On success, workingPath becomes the URL text up to, but not including, its last slash.
       workingPath = url.toString().
          substring(0, url.toString().lastIndexOf('/'));
       return true;
     }
     return false;
   }

   public boolean writeURL(Sheet sheet, String host, int port,
                           String protocol, String fileName, short fileType)
      throws MalformedURLException, IOException, F1Exception
   {
     return writeURL(sheet, host, port, protocol, fileName,
                     new WriteParams(fileType));
   }

   public boolean writeURL(Sheet sheet, String host, int port,
                           String protocol, String fileName, WriteParams writeParams)
      throws MalformedURLException, IOException, F1Exception
   {
     final UrlStream out = new UrlStream(new URL(protocol, host, port,
                                         "/servlet/f1j_writeurl?file=" + fileName));

     return writeToUrl(sheet, out, writeParams);
   }

   public boolean writeURL(Sheet sheet, URL targetURL, short fileType)
      throws IOException, F1Exception
   {
     return writeURL(sheet, targetURL, new WriteParams(fileType));
   }

   public boolean writeURL(Sheet sheet, URL targetURL, WriteParams writeParams)
      throws IOException, F1Exception
   {
     return writeToUrl(sheet, new UrlStream(targetURL), writeParams);
   }

   private boolean writeToUrl(Sheet sheet, final UrlStream out, final WriteParams writeParams)
      throws MalformedURLException, IOException, F1Exception
   {
     boolean success;
     try
     {
       // The stream is finished after writing and closed even when writing fails.
       success = write(sheet, out.openOutput(), writeParams);
       out.finish();
     }
     finally
     {
       out.close();
     }
     return success;
   }

   public void discardSaved() throws F1Exception
   {
     // Error 20 when no state is saved.
     if (previousBook != null)
       popSaved();
     else
       ObjConst.throwError((short) 20);
   }

   public void popSaved()
   {
     final BookImpl ex = previousBook;
     // Unlinks the top saved book and releases its reference, which takes it out of the group once
     // none remain.
     previousBook = ex.previousBook;
     ex.previousBook = null;
     ex.releaseListenerRef();
   }

   public void restoreSaved() throws F1Exception
   {
     if (previousBook == null)
       ObjConst.throwError((short) 20);
     // Copies the top saved state back over this book, then drops it from the stack.
     copyFrom(previousBook);
     popSaved();
   }

   public void pushSaved() throws F1Exception
   {
     // The saved copy never recalculates (noRecalc), and it holds a listener reference so it stays
     // in the group while it is on the stack.
     final BookImpl ex = new BookImpl(group, true);
     ex.resetBook();
     ex.copyFrom(this);
     ex.addListenerRef();
     ex.previousBook = previousBook;
     previousBook = ex;
   }

   boolean isSaveAllowed()
   {
     return true;
   }

   public TextMeasurer getTextMeasurer()
   {
     TextMeasurer painter = null;
     // Returns the first painter a view offers, or null when no view offers one.
     for (int n = 0; n < bookListenerCount; n++)
       if ((painter = bookListeners[n].getPainter()) != null)
         break;
     return painter;
   }

   public FormatEntry getDefaultFormat()
   {
     return cellFormats.getDefaultFormat();
   }

   public TextFont getDefaultFont()
   {
     return getFont(0);
   }

   public FormatSections getDefaultValueFormat2()
   {
     return getValueFormat(0);
   }

   public CellFormula getDefaultFormula2()
   {
     return getFormula(0);
   }

   public void checkSheetRange(int top, int bottom) throws F1Exception
   {
     if (top < 0 || bottom >= getSheetCount() || top > bottom)
     {
       ObjConst.throwInvalidArgument();
     }
   }

   protected void setElements(Element2[] sheets)
   {
     super.setElements(sheets);
     this.sheets = (SheetImpl[]) sheets;
   }

   protected SheetImpl ensureSheet(int n)
   {
     // Example: with 1 sheet, n 3 appends three sheets and returns sheet 3.
     while (getSheetCount() <= n)
       appendSheet(false);
     return sheets[n];
   }

   public int convertColWidth(int width, boolean toTwips)
   {
     // The digit width is measured once with the default font at scale 100. Without a painter it
     // is estimated as the size in twips times 0.035, rounded; 200 twips gives 7.
     if (cachedColWidth == -1)
     {
       TextFont defF = getDefaultFont();
       TextMeasurer painter = getTextMeasurer();
       if (painter != null)
       {
         painter.applyFont(defF, getGroup(), 100);
         cachedColWidth = painter.width('0');
         painter.reset();
       }
       else
         cachedColWidth = (int) (defF.getSizeTwips() * 0.035 + 0.5);
     }
     // Example with a width of 7 and 96 dpi: toTwips turns 2560 into (7/256)/(96/1440)*2560 =
     // 1050, and the reverse turns 1050 back into 2560.
     return
       toTwips ? (int) ((cachedColWidth / 256.0) / (getDpiY() / 1440.0) * width + 0.5) :
       (int) ((getDpiY() / 1440.0) / (cachedColWidth / 256.0) * width + 0.5);
   }

   int getDpiX()
   {
     return ScreenMetrics.getInstance(getGroup()).getDpiX();
   }

   int getDpiY()
   {
     return ScreenMetrics.getInstance(getGroup()).getDpiY();
   }

   public void setHyperlinkBase(String hyperlinkBase_)
   {
     this.hyperlinkBase = hyperlinkBase_ == null ||
           hyperlinkBase_.length() < 1 ? null : hyperlinkBase_;
   }

   public String getHyperlinkBase()
   {
     return hyperlinkBase;
   }

   public EventDispatcher getEventDispatcher()
   {
     return eventDispatcher;
   }

   public void setFileSettings(FileSettings settings)
   {
     this.fileSettings = settings;
   }

   public FileSettings getFileSettings()
   {
     return fileSettings;
   }

   public void setCallbackDir(String callbackDir)
      throws F1Exception
   {
     if (callbackDir != null)
     {
       callbackDir = callbackDir.trim();
       if (callbackDir.length() < 1)
         callbackDir = null;
     }
     this.callbackDir = callbackDir;
     touch(false);
   }

   public String getCallbackDir()
   {
     return callbackDir;
   }

   public void setReportCallbackName(String reportCallback_)
   {
     if (reportCallback_ != null)
     {
       reportCallback_ = reportCallback_.trim();
       if (reportCallback_.length() < 1)
       {
         reportCallback_ = null;
       }
     }
     // Stores the name without loading or checking the class, unlike setReportCallback. Blank text
     // becomes null.
     reportCallback = reportCallback_;
   }

   public void setReportCallback(String reportCallback_)
      throws F1Exception
   {
     if (reportCallback_ != null)
     {
       reportCallback_ = reportCallback_.trim();
       if (reportCallback_.length() < 1)
       {
         reportCallback_ = null;
       }
     }
     try
     {
       // The class is loaded from callbackDir, which is taken as a URL when it starts with http:,
       // https: or file: and as a directory otherwise. With no directory, an empty URLClassLoader
       // is used. The class must list BookModelCallback or ReportCallback among the interfaces it
       // declares directly. Any failure clears the callback and throws error 2.
       if (reportCallback_ != null &&
           reportCallback_.length() != 0)
       {
         URL[] urls = null;
         if (callbackDir != null &&
             callbackDir.length() != 0)
         {
           if (callbackDir.startsWith("http:") ||
               callbackDir.startsWith("https:") ||
               callbackDir.startsWith("file:"))
           {
             urls = new URL[1];
             urls[0] = new URL(callbackDir);
           }
           else
           {
             File dir = new File(callbackDir);
             urls = new URL[1];
             urls[0] = dir.toURL();
           }
         }
         if (urls == null)
         {
           urls = new URL[0];
         }
         URLClassLoader loader = new URLClassLoader(urls);

         // the class must implement one of the callback interfaces
         Class c = loader.loadClass(reportCallback_);
         Class[] classes = c.getInterfaces();
         boolean good = false;
         if (classes != null)
         {
           for (int i = 0; i < classes.length && !good; i++)
           {
             if (classes[i] == (bookModelCallbackClass == null ?
                   (bookModelCallbackClass = classForName("com.f1j.spreadsheet.BookModelCallback")) :
                   bookModelCallbackClass) ||
                 classes[i] == (reportCallbackClass == null ?
                   (reportCallbackClass = classForName("com.f1j.ss.report.ReportCallback")) :
                   reportCallbackClass))
             {
               good = true;
             }
           }
         }
         if (!good)
         {
           throw new Exception();
         }
         reportCallback = reportCallback_;
       }
       else
       {
         reportCallback = null;
       }
       touch(false);
     }
     catch (Throwable err)
     {
       reportCallback = null;
       throw new F1Exception((short) 2);
     }
   }

   public String getReportCallback()
   {
     return reportCallback;
   }

   public ReportParameterCollection getReportParameterCollection()
   {
     return getReportParameterCollection(true);
   }

   public ReportParameterCollection getReportParameterCollection(boolean refresh)
   {
     // Parameters are refreshed from the data sources only when refresh is set and the collection
     // asks for it. A failure is logged, and the collection is returned as it is.
     if (refresh && reportParams.needsUpdate())
     {
       try
       {
         reportParams.updateParameters(getDataSourceCollection());
       }
       catch (Exception e)
       {
         DebugLog.logError(e, "Exception while updating initial parameters");
       }
     }
     return reportParams;
   }

   public void setReportParameterCollection(ReportParameterCollectionImpl reportParameterCollection)
      throws F1Exception
   {
     reportParams = new ReportParameterCollectionImpl(reportParameterCollection);
   }

   public void setPromptForReportParameters(boolean yesno)
   {
     promptForReportParameters = yesno;
   }

   public boolean getPromptForReportParameters()
   {
     return promptForReportParameters;
   }

   void setDesignMode()
   {
     for (int i = 0; i < getSheetCount(); i++)
     {
       DataRangeCollection dranges = getSheet(i).getDataRangeCollection();
       int drangecount = (dranges == null) ? 0 : dranges.getSize();
       for (int j = 0; j < drangecount; j++)
       {
         dranges.getDataRange(j).invokeDesignMode();
       }
     }
     notifyChange(0);
   }

   public boolean hasDataRanges()
   {
     int scount = getSheetCount();
     for (int i = 0; i < scount; i++)
     {
       DataRangeCollection dranges = getSheet(i).getDataRangeCollection();
       int drangecount = (dranges == null) ? 0 : dranges.getSize();
       for (int j = 0; j < drangecount; j++)
       {
         if (dranges.getDataRange(j) != null)
           return true;
       }
     }
     return false;
   }

   public boolean hasReportRanges()
   {
     int scount = getSheetCount();
     for (int i = 0; i < scount; i++)
     {
       DataRangeCollection dranges = getSheet(i).getDataRangeCollection();
       int drangecount = (dranges == null) ? 0 : dranges.getSize();
       for (int j = 0; j < drangecount; j++)
       {
         DataRange drange = dranges.getDataRange(j);
         if (drange != null && drange.isReportRange() &&
             drange instanceof ReportRange)
           return true;
       }
     }
     return false;
   }

   public boolean hasRunningReportRanges()
   {
     int scount = getSheetCount();
     for (int i = 0; i < scount; i++)
     {
       DataRangeCollection dranges = getSheet(i).getDataRangeCollection();
       int drangecount = (dranges == null) ? 0 : dranges.getSize();
       for (int j = 0; j < drangecount; j++)
       {
         DataRange drange = dranges.getDataRange(j);
         if (drange != null && drange.isReportRange() &&
             drange instanceof ReportRange && ((ReportRange) drange).isRunning())
           return true;
       }
     }
     return false;
   }

   public void setReportMode(short mode)
   {
     reportMode = mode;
   }

   public short getReportMode()
   {
     return reportMode;
   }

   public boolean isReportModeDesign()
   {
     return getReportMode() == 1;
   }

   public void refreshDataRanges()
   {
     // Owners of sheet indexes refresh first, then the sheets, each group in reverse order.
     for (int i = sheetIndexes.getSize(); i-- > 0;)
       getSheetIndex(i).getOwner().refreshDataRanges();
     for (int i = getSheetCount(); i-- > 0;)
       getSheet(i).refreshDataRanges();
   }

   public boolean isContainsDataRange()
   {
     if (getDataSourceCollection().getSize() > 0)
       return true;
     for (int i = 0; i < getSheetCount(); i++)
     {
       DataRangeCollection dranges = getSheet(i).getDataRangeCollection();
       if (dranges != null && dranges.getSize() > 0)
         return true;
     }
     return false;
   }

   void incrementNesting()
   {
     nestingDepth++;
   }

   void decrementNesting()
   {
     nestingDepth--;
   }

   public boolean isNested()
   {
     return nestingDepth > 0;
   }

   void beginInsert()
   {
     insertDepth++;
   }

   void endInsert()
   {
     insertDepth--;
   }

   void writeParameters(OutputStream output, short format)
      throws F1Exception, IOException
   {
     // Format 8 writes through the parameter collection and format 7 as a parameters file. Any
     // other format writes cells: a header counts the visible, non-system parameters plus one for
     // the UI locale field. Example: 3 such parameters give a header count of 4.
     if (format == 8)
     {
       writeRop8(output);
     }
     else if (format != 7)
     {
       Group group = getGroup();
       CellStreamWriter wrtr = new CellStreamWriter(group, new OutputStreamWriter(output), format);

       int nParams = 0;
       int dnCount = getDefinedNameCount();
       for (int i = 0; i < dnCount; i++)
       {
         CellData name = getDefinedNameAt(i);
         if (name.isParameter() && !name.isSystem() && !name.isHidden())
         {
           nParams++;
         }
       }
       nParams++;
       wrtr.writeHeader(nParams);
       wrtr.writeFieldFull("AC_JDRV_LCID_UI", Integer.toString(group.getUILocale()), (short) 2, true, false, false);
       for (int i = 0; i < dnCount; i++)
       {
         CellData name = getDefinedNameAt(i);
         if (name.isParameter() && !name.isSystem() && !name.isHidden())
         {
           wrtr.writeField(name.getName(), name.getText(this, 0, 0, getGroup().getBasicLocaleInfo()),
             name.getParamType());
         }
       }
       wrtr.finish();
     }
     else
     {
       writeParamsFile(output);
     }
   }

   private void writeRop8(OutputStream output) throws F1Exception
   {
     getReportParameterCollection().writeRop8(output);
   }

   private void writeParamsFile(OutputStream output) throws F1Exception
   {
     AcReportParameters paramsfile = new AcReportParameters();

     paramsfile.setParameter("AC_JDRV_LCID_UI", getGroup().getUILocale(), false, true);

     int dnCount = getDefinedNameCount();
     for (int i = 0; i < dnCount; i++)
     {
       CellData name = getDefinedNameAt(i);
       if (name.isParameter() && !name.isSystem() && !name.isHidden())
       {
         String paramName = name.getName();
         short paramType = name.getParamType();
         CellPoint2 formula = name.getDefinition();
         // An undefined parameter is written as null in the form its type needs. A defined one is
         // evaluated on sheet 0 at row 0, column 0. Type 2 truncates, so 3.7 becomes 3, and type 4
         // converts the serial number to a Date.
         if (formula == null)
         {
           switch (paramType)
           {
             case 1:
               paramsfile.setParameter(paramName, (String) null, false, false);
               break;
             case 2:
               paramsfile.setParameter(paramName, null, 6, false, false);
               break;
             case 3:
               paramsfile.setParameter(paramName, null, 1, false, false);
               break;
             case 4:
               paramsfile.setParameter(paramName, (Date) null, false, false, true);
               break;
             case 5:
               paramsfile.setParameter(paramName, null, 3, false, false);
               break;
             default:
               break;
           }
         }
         else
         {
           RangeSelection value = getFormulaEngine().evaluate(formula, getSheet(0), 0, 0, false);

           switch (paramType)
           {
             case 1:
             {
               TextBuffer textvalue = new TextBuffer();
               value.getText(textvalue);
               paramsfile.setParameter(paramName, textvalue.toString(), false, false);
               break;
             }
             case 2:
               paramsfile.setParameter(paramName, (int) value.getNumber(), false, false);
               break;
             case 3:
               paramsfile.setParameter(paramName, value.getNumber(), false, false, false);
               break;
             case 4:
               paramsfile.setParameter(paramName,
                 new Date(DateTime.numberToMillis(value.getNumber())), false, false, true);
               break;
             case 5:
               paramsfile.setParameter(paramName, value.getNumber(), false, false, true);
               break;
             default:
               break;
           }
         }
       }
     }
     try
     {
       // Write failures become error 1, carrying the original message.
       paramsfile.write(output);
     }
     catch (Exception exc)
     {
       throw new F1Exception((short) 1, exc.getMessage());
     }
   }

   public void releaseDataConnections()
   {
     getDataSourceCollection().releaseConnections();
   }

   public void setProtection(boolean protect, String passwd, int bmask)
      throws AccessDeniedException, InvalidArgumentException, BookProtectionException
   {
     // Refused while report-design protection is on.
     if (isReportDesignProtected())
       throw new BookProtectionException();

     short hash = 0;
     // The password is converted to bytes by the group's text converter, into a buffer of two
     // bytes per character, and hashed. A null or empty password gives hash 0.
     if (passwd != null && passwd.length() > 0)
     {
       TextConverter converter = Locale.getTextConverter(getGroup());
       TextBuffer text = new TextBuffer(passwd);
       byte[] buff = new byte[passwd.length() * 2];
       int length = converter.fromUnicode(buff, text, 0, text.length);
       hash = PasswordHash.computeVerifier(buff, length, false);
     }
     // A protected book with a password can only be changed by a call that gives the same
     // password; unprotecting needs it too.
     if (protectedFlag && protectionPasswordHash != 0 &&
         protectionPasswordHash != hash)
       throw new AccessDeniedException(com.quavivan.util.AccessDeniedException.eInvalidPassword);
     protectedFlag = protect;
     if (protectedFlag)
     {
       // Only the top two bits (0xC0000000) may be set in bmask. Any lower bit is an invalid
       // argument.
       if ((bmask & 0x3fffffff) != 0)
         throw new InvalidArgumentException(com.quavivan.util.InvalidArgumentException.eGeneric);
       this.protectionFlags = bmask;
     }
     // Unprotecting clears the stored hash.
     this.protectionPasswordHash = protectedFlag ? hash : (short) 0;
     touch(true);
   }

   public boolean isProtected()
   {
     // Nesting suspends both kinds of protection.
     return (protectedFlag || isReportDesignProtected()) &&
            !isNested();
   }

   boolean isReportDesignProtected()
   {
     return getReportMode() == 0 &&
        reportPrefs.isPreviewProtected() && !isNested();
   }

   public boolean isPasswordProtected()
   {
     return protectedFlag && protectionPasswordHash != 0;
   }

   public int getProtectionFlags()
   {
     return protectionFlags;
   }

   public boolean isProhibited(int actionMask)
   {
     // Example: a protected book with flags 0x80000000 prohibits action 0x80000000, while inside a
     // nested iteration nothing is prohibited.
     int prohibited = 0;

     if (!isNested())
     {
       if (protectedFlag)
         prohibited |= getProtectionFlags();
       if (isReportDesignProtected())
         prohibited |= 0x80000000;
     }
     return (prohibited & actionMask) != 0;
   }

   public void checkProhibited(int actionMask)
       throws AccessDeniedException
   {
     if (isProhibited(actionMask))
       throw new AccessDeniedException(AccessDeniedException.eBookIsProtected);
   }

   static Class classForName(String cls)
   {
     Class result = null;

     try
     {
       // A missing class becomes NoClassDefFoundError, an Error that callers do not have to
       // declare.
       result = Class.forName(cls);
     }
     catch (ClassNotFoundException ex)
     {
       throw new NoClassDefFoundError(ex.getMessage());
     }
     return result;
   }

   /** True once the book holds its sheets and formats (initDefaults and initFormats ran). */
   public boolean isInitialized()
   {
     return getSheetCount() > 0;
   }

   /** Drops all contents and restores the default settings, with one empty sheet. */
   public void initDefaults()
   {
     clear();
     resetBook();
   }

   /** Builds the built-in fonts, number formats and cell formats and refreshes every sheet. */
   public void initFormats()
   {
     rebuildFormats();
     notifyAllChanged();
     resetBookListeners();
   }

   /** Joins group (a new one when null): the book becomes a member of it and of its cache. */
   void joinGroup(Group newGroup)
   {
     setGroup(newGroup == null ? new Group() : newGroup);
     closed = false;
   }

   /** Leaves the group the book belongs to. */
   void quitGroup()
   {
     setGroup(null);
     closed = true;
   }

   /** True once the book left its group: it is no longer in use. */
   public boolean closed;

   /** True while the book is being read from a file. */
   public boolean loading;

   public boolean isLoaded()
   {
     return !loading;
   }

   /** Marks the book changed (true, as an edit does) or as saved (false). */
   public void setModified(boolean modified)
   {
     if (modified)
       touch(false);
     else
       dirtyFlag = false;
   }

   public SheetImpl getSheetImpl(int index)
   {
     return sheets[index];
   }

   /** The number of windows (views) showing the book. */
   public int getWindowCount()
   {
     return bookListenerCount;
   }

   public SheetWindow getWindow(int index)
   {
     return bookListeners[index];
   }

   public int getFormatCount()
   {
     return cellFormats.getSize();
   }

   public FormatEntry getFormatAt(int index)
   {
     return cellFormats.getFormat(index);
   }

   // ---- Members the workbook model, the formula engine and the designer call

   /**
    * The number formats of the book as the model gives them out: the first one at or after index
    * that is not a locked built-in, null when there is none.
    */
   public NumberFormat getNumberFormat(int index)
   {
     // A negative index starts the search at 0. The index returned with the format is its table
     // slot, which can differ from the requested index.
     for (int i = Math.max(0, index); i < getValueFormatCount(); i++)
     {
       FormatSections fmt = getValueFormat(i);
       if (!fmt.isLocked())
       {
         TextBuffer out = new TextBuffer();
         fmt.writeTo(getGroup(), getGroup().getBasicLocaleInfo(536870912), out);
         return new NumberFormat(i, out.toString());
       }
     }
     return null;
   }

   /** The dots per inch the book's windows measure with; column widths are measured again. */
   public void setScreenResolution(int dpiX, int dpiY)
   {
     // The cached width is dropped so the next conversion measures at the new resolution. Anchors
     // are reset, and change 128 marks all rows dirty.
     ScreenMetrics.getInstance(getGroup()).setDpi(dpiX, dpiY);
     cachedColWidth = -1;
     clearAnchors();
     notifyChange(128);
   }

   /**
    * Switches the report mode: 0 previews the report (its data ranges are refreshed), 1 is the
    * design mode.
    */
   public void applyReportMode(short mode)
   {
     if (mode == reportMode)
       return;
     setReportMode(mode);
     if (mode == 0)
       refreshDataRanges();
     else
       setDesignMode();
   }

   /** Loads the class named by the report callback, from the callback directory when one is set. */
   public Class loadCallbackClass(String className) throws Exception
   {
     // Unlike setReportCallback, no interface check is made, and a directory becomes a URL through
     // toURI.
     URL[] urls = new URL[0];
     if (callbackDir != null && callbackDir.length() != 0)
     {
       urls = new URL[1];
       if (callbackDir.startsWith("http:") || callbackDir.startsWith("https:") || callbackDir.startsWith("file:"))
         urls[0] = new URL(callbackDir);
       else
         urls[0] = new File(callbackDir).toURI().toURL();
     }
     return new URLClassLoader(urls).loadClass(className);
   }

   /** True when the book is shown in a window, which then needs repainting after a change. */
   public boolean needsRefresh()
   {
     return getWindowCount() > 0;
   }

   /** True when a sheet of the book holds drawings. */
   public boolean hasDrawings()
   {
     for (int i = getSheetCount(); i-- > 0;)
       if (sheets[i].hasDrawing())
         return true;
     return false;
   }

   /**
    * Marks the fonts and validation rules unused before a format is read from or applied to
    * cells, so that each entry met is mapped to the book's tables once (CellFormat.internFont and
    * the validation rules map an entry only while it is unused).
    */
   public void prepareForEdit()
   {
     fonts.markUnused(0);
     formulas.markUnused(0);
   }

   /** Marks the cell formats unused before the cells of an area are read or changed. */
   public void beginBatch()
   {
     cellFormats.markUnused(0);
   }

   /** Drops the format mappings of a pass that did not complete, so that no later pass reuses them. */
   public void cancelFormatChanges()
   {
     cellFormats.resetNewIndexes();
   }

   /** The number formats changed: cell formats drop what they derived from them, windows repaint. */
   public void numberFormatsChanged()
   {
     invalidateCellFormats();
     notifyChange(144);
   }

   /** Saved (true) or changed since it was saved (false). */
   public void setSaved(boolean saved)
   {
     setModified(!saved);
   }

   /**
    * Marks the field, grouping and virtual-name sources the report ranges of the book still use,
    * so that the engine keeps them when it sweeps unused ones.
    */
   public void markDataExtensionsUsed()
   {
     for (int i = 0; i < getSheetCount(); i++)
     {
       DataRangeCollection dranges = getSheet(i).getDataRangeCollection();
       int drangecount = (dranges == null) ? 0 : dranges.getSize();
       for (int j = 0; j < drangecount; j++)
       {
         DataRange drange = dranges.getDataRange(j);
         if (drange instanceof ReportRange)
           ((ReportRange) drange).markDataExtensionsUsed();
       }
     }
   }

   /**
    * Writes the book into out as writeBookSafely does, to learn whether it can be written with
    * params; the read results (which a write replaces) stay as they were.
    */
   public boolean testWrite(Sheet sheet, OutputTarget out, WriteParams params)
      throws IOException, F1Exception
   {
     ReadResults kept = readResults;
     try
     {
       return writeBookSafely(sheet, out, params);
     }
     finally
     {
       readResults = kept;
     }
   }

   /**
    * The index a cell format's number format has in this book: the same index when the book holds
    * a value format there, else General (0).
    */
   public int resolveNumberFormat(int index)
   {
     // Example: with 50 value formats, 12 stays 12, while 60 or -1 becomes 0. An empty slot also
     // gives 0.
     return index >= 0 && index < getValueFormatCount() && getValueFormat(index) != null ? index : 0;
   }
}
