/*
 * Keeps the BookImpl objects of one Group in an Array, finds them by name, and stands between the
 * group and its formula engine. getCalcEngine loads the first engine class that can be loaded by
 * name, instantiates it and initialises it with this cache and group; if none works, the cache
 * acts as its own engine, and its FormulaEngine methods then do nothing, return null or an
 * argument, or throw. Several methods forward to m_calcEngine only when it is set and is not this
 * cache. The inner ClipboardTask marks a cut or copy range and, on the group's thread pool,
 * repaints that range's rows on a timer until it is reset; removing a book clears the mark if it
 * lies in that book.
 */
package com.f1j.spreadsheet;

import com.f1j.calc.DataExtensionContext;
import com.quavivan.paint.Rgn;
import com.f1j.ss.filter.FilterProducer;
import com.quavivan.util.Array;
import com.quavivan.util.BasicLocaleInfo;
import com.quavivan.util.CellValue;
import com.quavivan.util.F1UnsupportedOperationException;
import com.quavivan.util.Group;
import com.quavivan.util.ObjConst;
import com.quavivan.util.ParseCursor;
import com.quavivan.util.TextBuffer;
import com.quavivan.util.WeightTableBase;
import com.quavivan.util.ArrayGrid;
import com.quavivan.util.GroupObjectFactory;

public class Cache extends Array 
implements FormulaEngine
{
  /**
   * Holds the marked cut or copy range: kind is 0 for none, 1 for cut and 2 for copy, as set by
   * requestCut and requestCopy, and phase is -1 when idle and alternates between 0 and 1 while a
   * range is marked. kind, phase, sheet and range change only under this object's monitor, which
   * run holds except while waiting.
   */
  class ClipboardTask
    implements Runnable
  {
    private short kind = 0;
    private CellRange range = new CellRange();
    private int phase = 0;
    private boolean stopped = false;
    private boolean running = false;
    private SheetImpl sheet;
    private View view;
    
    public short getKind()
    {
      return kind;
    }
    
    /**
     * Returns null once reset has cleared sheet.
     */
    public BookImpl getBook()
    {
      return sheet == null ? null : sheet.book;
    }
    
    public SheetImpl getSheet()
    {
      return sheet;
    }
    
    /**
     * These four getters return the corners of the marked range and read it without taking the
     * monitor.
     */
    public int getRow()
    {
      return range.getRow1();
    }
    
    public int getCol()
    {
      return range.getCol1();
    }
    
    public int getLastRow()
    {
      return range.getRow2();
    }
    
    public int getLastCol()
    {
      return range.getCol2();
    }
    
    public int getPhase()
    {
      return phase;
    }
    
    /** True while a cut or copy range is marked. */
    public boolean hasContents()
    {
      return kind != 0;
    }
    
    protected View getView()
    {
      return view;
    }
    
    protected void setView(View view)
    {
      this.view = view;
    }
    
    public void requestCopy(SheetImpl sheet, int row, int col, int lastRow, int lastCol)
    {
      startRequest((short)2, sheet, row, col, lastRow, lastCol);
    }
    
    public void requestCut(SheetImpl sheet, int row, int col, int lastRow, int lastCol)
    {
      startRequest((short)1, sheet, row, col, lastRow, lastCol);
    }
    
    /**
     * Does nothing when phase is already -1. Otherwise it refreshes the book if a range was
     * marked, clears the mark, repaints the old rows and drops the sheet.
     */
    public void reset()
    {
      if (phase >= 0)
      {
        synchronized (this)
        {
          // This refresh runs before sheet is cleared, because refreshBook reaches the book
          // through sheet.
          if (kind != 0) {
            refreshBook();
          }
          kind = 0;
          phase = -1;
          // apply still sees the old sheet and range here, so the rows are repainted without the
          // mark; clearing sheet first would skip that repaint.
          apply();
          sheet = null;
          // Wakes run from its timed wait so that it sees phase -1 and then waits with no timeout
          // until the next request.
          if (running) {
            notify();
          }
        }
      }
    }
    
    /**
     * Replaces any current mark, so at most one range is marked per task. The worker is handed to
     * the thread pool only when it is not already running; otherwise notify wakes the existing
     * worker, which may be waiting with no timeout after a reset.
     */
    private void startRequest(short kind, SheetImpl sheet, int row, int col, int lastRow, int lastCol)
    {
      synchronized (this)
      {
        if (phase >= 0) {
          // reset synchronises on this same object again, which Java allows for the thread that
          // already holds the monitor.
          reset();
        }
        this.kind = kind;
        this.sheet = sheet;
        this.range.set(row, col, lastRow, lastCol);
        phase = 0;
        if (!running)
        {
          stopped = false;
          running = true;
          getGroup().useThreadPool();
          getGroup().getThreadPool().invokeLater(this);
        }
        notify();
        apply();
      }
    }
    
    /**
     * Holds the monitor except while inside wait, so requests and resets interleave with the
     * worker only between ticks. Each tick XORs phase with 1, so 0 becomes 1 and the next tick
     * turns it back to 0.
     */
    public void run()
    {
      synchronized (this)
      {
        try
        {
          while (!stopped)
          {
            // while a range is set, flip the phase every 125 ms and repaint it
            do
            {
              if (phase < 0) {
                wait();
              } else {
                wait(125L);
              }
            } while (phase < 0);
            // A tick on which canGetLock returns false changes nothing, and the loop waits again.
            if (!stopped && getGroup().canGetLock())
            {
              try
              {
                phase ^= 1;
                apply();
              }
              finally
              {
                getGroup().releaseLock();
              }
            }
          }
        }
        catch (InterruptedException ie)
        {
          // An interrupt ends the worker; the finally clears running, so the next startRequest
          // submits it again.
          return;
        }
        finally
        {
          running = false;
        }
      }
    }
    
    /**
     * Invalidates rows row1 to row2 of the marked sheet under the book lock. Every caller already
     * holds this task's monitor, so the lock order is the monitor first and then the book lock.
     */
    private void apply()
    {
      SheetImpl sheet = this.sheet;
      if (sheet != null)
      {
        sheet.book.getLock();
        try
        {
          CellRange r = range;
          sheet.invalidateRows(r.getRow1(), r.getRow2());
        }
        finally
        {
          sheet.book.releaseLock();
        }
      }
    }
    
    /**
     * Invalidates every row, from 0 to SheetImpl.MAX_ROW, on each sheet of the book, but only when
     * the book says it needs a refresh; with no sheet set it returns at once.
     */
    private void refreshBook()
    {
      BookImpl book = getBook();
      if ((book == null) || (!book.needsRefresh())) {
        return;
      }
      for (int i = 0; i < book.getSheetCount(); i++) {
        book.getSheet(i).invalidateRows(0, SheetImpl.MAX_ROW);
      }
    }
  }
  
  /**
   * Private, so instances come only from the create method of s_factory; the BookImpl class passed
   * to Array is loaded the first time it is needed.
   */
  private Cache(Group group)
  {
    super(bookImplClass == null ? (bookImplClass = loadClass("com.f1j.spreadsheet.BookImpl")) : bookImplClass);
    m_group = group;
    tmpRgn = new Rgn();
    tmpRgn2 = new Rgn();
  }
  
  static Cache getCache(Group group)
  {
    // s_factory's create method is what builds a new Cache for a group.
    return (Cache)s_factory.get(group);
  }
  
  public BookImpl findBook(String name)
  {
    // The parse cursor is borrowed from the group and handed back after the search.
    ParseCursor cursor = m_group.getStringParser(name);
    BookImpl book = findBook(cursor);
    m_group.release(cursor);
    return book;
  }
  
  /** Adds a book that joined the group. */
  void addBook(BookImpl book)
  {
    if (!contains(book)) add(book);
  }
  
  public boolean contains(BookImpl book)
  {
    // Compares by identity and scans from the last element down, so an equal but distinct book
    // does not count.
    for (int i = getSize(); i-- > 0;) {
      if (book == getBook(i)) {
        return true;
      }
    }
    return false;
  }
  
  public BookImpl findBook(ParseCursor cursor)
  {
    int size = getSize();
    // tries all books with the flag set, then once more with it cleared
    for (boolean firstPass = true;; firstPass = false)
    {
      for (int i = 0; i < size; i++)
      {
        BookImpl current = getBook(i);
        // Closed books never match in either pass.
        if (!current.closed && current.matchesName(cursor, firstPass)) {
          return current;
        }
      }
      if (!firstPass) {
        return null;
      }
    }
  }
  
  /**
   * i should be below getSize(); the only index check is the one made by the underlying array.
   */
  public BookImpl getBook(int i)
  {
    return (BookImpl)elements[i];
  }
  
  public SheetWindow getCurrentBookListener()
  {
    return currentBookListener;
  }
  
  public void setCurrentBookListener(SheetWindow myBookListener)
  {
    currentBookListener = myBookListener;
  }
  
  public void update(BookImpl book, boolean genSEvent)
    throws InterruptedException
  {
    // Does nothing before getCalcEngine has set an engine; otherwise it asks for a recalc check
    // with wait set to true.
    if (m_calcEngine != null) {
      m_calcEngine.checkRecalc(book, genSEvent, true);
    }
  }
  
  /**
   * Clears the clipboard mark first if it lies in this book and removes only the first identical
   * entry. It then calls invalidateSupBooks and scheduleGC, which reach the engine only when one
   * other than this cache is set.
   */
  void remove(BookImpl book)
  {
    if (m_clipboard.getBook() == book) {
      m_clipboard.reset();
    }
    for (int i = 0; i < getSize(); i++) {
      if (book == getBook(i))
      {
        remove(i, 1);
        break;
      }
    }
    invalidateSupBooks();
    scheduleGC();
  }
  
  /**
   * The unsynchronised check returns an engine that is already set; otherwise the class lock lets
   * only one thread choose. The engine class is static, so every Cache shares it, and it is chosen
   * once: the first name in m_calcEngines that loads wins, and if none loads, Cache's own class is
   * stored so later calls skip the search. Each cache then creates and initialises its own engine
   * instance; if that throws, or the class is Cache itself, the cache uses itself.
   */
  public final FormulaEngine getCalcEngine()
  {
    if (m_calcEngine != null) {
      return m_calcEngine;
    }
    synchronized (getClass())
    {
      if (m_calcEngineClass == null) {
        for (int i = 0; i < m_calcEngines.length; i++) {
          try
          {
            m_calcEngineClass = ObjConst.loadClass(m_calcEngines[i]);
            break;
          }
          catch (Throwable t) {}
        }
      }
      if (m_calcEngineClass == null) {
        m_calcEngineClass = getClass();
      }
      if (m_calcEngineClass != getClass()) {
        try
        {
          m_calcEngine = ((FormulaEngine)m_calcEngineClass.newInstance());
          m_calcEngine.init(this, m_group);
        }
        catch (Throwable t) {}
      }
      if (m_calcEngine == null) {
        m_calcEngine = this;
      }
    }
    return m_calcEngine;
  }
  
  /**
   * Tried in this order; the search stops at the first class that loads.
   */
  static String[] m_calcEngines = { "com.f1j.calc.pro.CodeRegistry", "com.f1j.calc.CalcEngine" };
  FormulaEngine m_calcEngine;
  static Class m_calcEngineClass; 
  /**
   * create builds a new Cache bound to the Group it is given.
   */
  private static GroupObjectFactory s_factory = new GroupObjectFactory()
  {
    protected Object create(Group group)
    {
      return new Cache(group);
    }
  };
  Group m_group;
  Rgn tmpRgn;
  Rgn tmpRgn2;
  SheetWindow currentBookListener;
  /**
   * Created by getNullCopyInfo on its first call and reused after that.
   */
  BookCopyOptions m_nullCopyInfo;
  /**
   * Gives each cache one marked cut or copy range at most.
   */
  ClipboardTask m_clipboard = new ClipboardTask();
  static Class bookImplClass;
  
  /**
   * The stubs from here on are this cache's own FormulaEngine behaviour, used when no other engine
   * could be set: they do nothing, return null, return an argument or a plain object, or throw.
   */
  public void checkGC(boolean force) {}

  public void checkRecalc(BookImpl book, boolean genSEvent, boolean wait)
    throws InterruptedException
  {}
  
  public void checkSupBooks()
  {
    // Forwards only to an engine other than this cache; forwarding to itself would call this
    // method again and recurse without end.
    if ((m_calcEngine != null) && (m_calcEngine != this)) {
      m_calcEngine.checkSupBooks();
    }
  }
  
  public void checkSharedFields()
  {
    if ((m_calcEngine != null) && (m_calcEngine != this)) {
      m_calcEngine.checkSharedFields();
    }
  }
  
  public void checkEverything()
  {
    if ((m_calcEngine != null) && (m_calcEngine != this)) {
      m_calcEngine.checkEverything();
    }
  }
  
  public void checkInvokeLater(BookImpl book) {}
  
  public RangeSelection evaluate(CellPoint2 formula, SheetImpl sheet, int row, int col, boolean invokeLater)
  {
    return null;
  }
  
  public RangeSelection evaluate(CellPoint2 formula, SheetImpl sheet, int row, int col, boolean array1D, boolean allData)
  {
    return null;
  }
  
  public RangeSelection evaluate(String formulaStr, SheetImpl sheet, int row, int col, boolean invokeLater, BasicLocaleInfo localeInfo)
  {
    return null;
  }
  
  public RangeSelection evaluate(CellPoint2 formula, SheetImpl sheet, SearchHandler searchHandler)
  {
    return null;
  }
  
  public void fixup(BookImpl book, int sheet1, int row1, int col1, int sheet2, int row2, int col2, BookImpl orgBook, int orgSheet1, int orgRow1, int orgCol1, int orgSheet2, int orgRow2, int orgCol2, int flags) {}
  
  public void fixupRefsTo(CellData quadTreeEntry) {}
  
  public void fixupSheets(BookImpl book, int firstSheet, int lastSheet, int offset) {}
  
  public void gc() {}
  
  public CellRecord getFormulaCell(SheetImpl sheet, CellFormatState formatState, int row, int col, CellPoint2 cellData)
  {
    // Builds a plain CellRecord from the sheet and format state; the row, column and cell data are
    // ignored.
    return new CellRecord(sheet, formatState);
  }
  
  public CellPoint2 copyFormula(CellPoint2 formula, int row, int col, int rows, int cols)
  {
    // Returns the same formula object, not a copy, whatever the offsets.
    return formula;
  }
  
  public String getFunctionName(int id, short basicNameIndex)
  {
    return null;
  }
  
  public CalcReader getReader(BookImpl book, short modus)
  {
    return null;
  }
  
  public BookUsage getRelatedBooks(BookImpl book)
  {
    return new BookUsage(book);
  }
  
  public RangeSelection getValue()
  {
    return null;
  }
  
  public CalcWriter getWriter(BookImpl book, short modus)
  {
    return null;
  }
  
  public void init(Cache cache, Group group) {}
  
  public void invalidateOrder(BookImpl book) {}
  
  public void invalidateRecalc(BookImpl book) {}
  
  public void invalidateSupBooks()
  {
    if ((m_calcEngine != null) && (m_calcEngine != this)) {
      m_calcEngine.invalidateSupBooks();
    }
  }
  
  public boolean isNeedsRecalc(BookImpl book)
  {
    return false;
  }
  
  public CellPoint2 numberToFormula(double value)
    throws InvalidArgumentException
  {
    // Every conversion to a formula fails in this class: the number, region, value and array forms
    // throw InvalidArgumentException with eBadFormula, and the area, name and range forms throw
    // F1UnsupportedOperationException.
    throw new InvalidArgumentException(InvalidArgumentException.eBadFormula);
  }
  
  public CellPoint2 areaToFormula(CellRange rgn)
  {
    throw new F1UnsupportedOperationException();
  }
  
  public CellPoint2 areaToFormula(SheetImpl orgSheet, BookImpl orgBook, CellRange async)
  {
    throw new F1UnsupportedOperationException();
  }
  
  public CellPoint2 nameToFormula(CellData name)
  {
    throw new F1UnsupportedOperationException();
  }
  
  public CellPoint2 nameToFormula(BookImpl orgRgn, BookImpl orgBook, CellData book)
  {
    throw new F1UnsupportedOperationException();
  }
  
  public CellPoint2 rangeToFormula(BookImpl book, MultiSelection rgn)
  {
    throw new F1UnsupportedOperationException();
  }
  
  public CellPoint2 regionToFormula(AreaList rgn)
    throws InvalidArgumentException
  {
    throw new InvalidArgumentException(InvalidArgumentException.eBadFormula);
  }
  
  public CellPoint2 regionToFormula(SheetImpl orgSheet, BookImpl orgBook, AreaList rgn)
    throws InvalidArgumentException
  {
    throw new InvalidArgumentException(InvalidArgumentException.eBadFormula);
  }
  
  public CellPoint2 valueToFormula(CellValue value)
    throws InvalidArgumentException
  {
    throw new InvalidArgumentException(InvalidArgumentException.eBadFormula);
  }
  
  public CellPoint2 arrayToFormula(ArrayGrid array)
    throws InvalidArgumentException
  {
    throw new InvalidArgumentException(InvalidArgumentException.eBadFormula);
  }
  
  /**
   * Each parse overload throws eBadFormula in this class, for any input.
   */
  public CellPoint2 parse(String formula, BookImpl orgBook, SheetImpl orgSheet, int row, int col, int flags, short[] weightList, BasicLocaleInfo currentLocale)
    throws InvalidArgumentException
  {
    throw new InvalidArgumentException(InvalidArgumentException.eBadFormula);
  }
  
  public CellPoint2 parse(ParseCursor formula, BookImpl orgBook, SheetImpl orgSheet, int row, int col, int flags, short[] weightList, BasicLocaleInfo currentLocale)
    throws InvalidArgumentException
  {
    throw new InvalidArgumentException(InvalidArgumentException.eBadFormula);
  }
  
  public CellPoint2 parse(TextBuffer formula, BookImpl orgBook, SheetImpl orgSheet, int row, int col, int flags, short[] weightList, BasicLocaleInfo currentLocale)
    throws InvalidArgumentException
  {
    throw new InvalidArgumentException(InvalidArgumentException.eBadFormula);
  }
  
  public CellPoint2 parse(TextBuffer formula, BookImpl orgBook, SearchHandler handler, short[] weightList, BasicLocaleInfo currentLocale)
    throws InvalidArgumentException
  {
    throw new InvalidArgumentException(InvalidArgumentException.eBadFormula);
  }
  
  public void recalc(BookImpl book, boolean genSEvent, boolean calcSelectedSheet)
    throws InterruptedException
  {}
  
  public void recalc(SheetImpl sheet, int row, int col) {}
  
  public void release(RangeSelection rec) {}
  
  public void release(CellRecord sheet) {}
  
  public void release(CalcReader reader) {}
  
  public void release(CalcWriter writer) {}
  
  public void scheduleGC()
  {
    if ((m_calcEngine != null) && (m_calcEngine != this)) {
      m_calcEngine.scheduleGC();
    }
  }
  
  public TextBuffer unparse(CellPoint2 formula, BookImpl orgBook, SheetImpl orgSheet, int row, int col, BasicLocaleInfo currentLocale)
  {
    return null;
  }
  
  public TextBuffer unparse(CellPoint2 formula, BookImpl orgBook, SheetImpl orgSheet, int row, int col, BasicLocaleInfo currentLocale, int flags)
  {
    return null;
  }
  
  public TextBuffer unparse(CellPoint2 formula, BookImpl orgBook, SheetImpl orgSheet, int row, int col, BasicLocaleInfo currentLocale, int flags, UnparsableToken bufferoverwriter)
  {
    return null;
  }
  
  public TextBuffer unparse(CellPoint2 formula, BookImpl orgBook, SearchHandler handler, BasicLocaleInfo currentLocale)
  {
    return null;
  }
  
  public void invalidateSharedFields()
  {
    if ((m_calcEngine != null) && (m_calcEngine != this)) {
      m_calcEngine.invalidateSharedFields();
    }
  }
  
  public void invalidateSharedGroupings()
  {
    if ((m_calcEngine != null) && (m_calcEngine != this)) {
      m_calcEngine.invalidateSharedGroupings();
    }
  }
  
  public void invalidateSharedVirtualNames()
  {
    if ((m_calcEngine != null) && (m_calcEngine != this)) {
      m_calcEngine.invalidateSharedVirtualNames();
    }
  }
  
  public void invalidateAllDataExtensions()
  {
    if ((m_calcEngine != null) && (m_calcEngine != this)) {
      m_calcEngine.invalidateAllDataExtensions();
    }
  }
  
  public void setEverythingToUnused()
  {
    if ((m_calcEngine != null) && (m_calcEngine != this)) {
      m_calcEngine.setEverythingToUnused();
    }
  }
  
  public FieldSource makeNewFieldSource(FieldSource fields)
  {
    // The three make-new-source methods return their argument unchanged.
    return fields;
  }
  
  public FieldSource makeNewGroupingSource(FieldSource old)
  {
    return old;
  }
  
  public FieldSource makeNewVirtualNameSource(FieldSource old)
  {
    return old;
  }
  
  public VirtualReference[] getUsedVirtualReferences()
  {
    return null;
  }
  
  public void beginResolveDataExtensions(DataExtensionContext scope, FieldSource fields, FieldSource groupings, FieldSource virtualNames) {}
  
  public void endResolveDataExtensions() {}
  
  public boolean isResolvingDataExtensions()
  {
    return false;
  }
  
  public void beginDataExtensionFixup(FieldSource fields, FieldSource groupings, FieldSource virtualNames) {}
  
  public void endDataExtensionFixup() {}
  
  public boolean isFixingUpDataExtensions()
  {
    return false;
  }
  
  public ConsolidationRange getConsolidationRange(SheetImpl sourceSheet, CellPoint2 formula, boolean odbc, boolean fullWarning)
  {
    // Throws in this class; only an engine that overrides this method can build a consolidation
    // range.
    throw new F1UnsupportedOperationException();
  }
  
  /**
   * Returns false until an engine is set, and also when this Cache is the engine.
   */
  public final boolean isValidNameFirstChar(WeightTableBase weightTable, short weight)
  {
    return (m_calcEngine != null) && (m_calcEngine != this) && (m_calcEngine.isValidNameFirstChar(weightTable, weight));
  }
  
  public final boolean isValidNameChar(WeightTableBase weightTable, short weight)
  {
    return (m_calcEngine != null) && (m_calcEngine != this) && (m_calcEngine.isValidNameChar(weightTable, weight));
  }
  
  public SheetViewListener getUndoableBookEdit(BookImpl book)
  {
    // This and the next three methods return null unless an engine other than this cache has been
    // set.
    return m_calcEngine != null && m_calcEngine != this ? m_calcEngine.getUndoableBookEdit(book) : null;
  }
  
  public SheetViewListener getUndoableSheetEdit(BookImpl book, MultiSelection editRange)
  {
    return m_calcEngine != null && m_calcEngine != this ? m_calcEngine.getUndoableSheetEdit(book, editRange) : null;
  }
  
  public DataBase createDatabase()
  {
    return m_calcEngine != null && m_calcEngine != this ? m_calcEngine.createDatabase() : null;
  }
  
  public FilterProducer createFilterProducer()
  {
    return m_calcEngine != null && m_calcEngine != this ? m_calcEngine.createFilterProducer() : null;
  }
  
  public Group getGroup()
  {
    return m_group;
  }
  
  /**
   * Returns one shared instance and resets it on every call after the first, so a caller holding
   * an earlier result sees it reset by the next call.
   */
  public final BookCopyOptions getNullCopyInfo()
  {
    if (m_nullCopyInfo == null) {
      m_nullCopyInfo = new BookCopyOptions(m_group);
    } else {
      m_nullCopyInfo.reset();
    }
    return m_nullCopyInfo;
  }
  
  /**
   * Wraps ClassNotFoundException in NoClassDefFoundError, so the constructor's super call can use
   * it without handling a checked exception.
   */
  public static Class loadClass(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
