/*
 * Holds a book's data sources in an indexed list, creates them from numeric type codes, keeps
 * their names unique, and refreshes them in refresh-index order. The outer methods do the work
 * without locking. The inner wrapper returned by getDataSourceCollection takes the book's lock
 * around most calls and marks the book unsaved after each factory call. Creation validates the
 * name, builds the concrete source, then appends it; copying first derives a free name. Plug-in
 * instances seen for type-7 sources are also recorded, one per runtime class.
 */
package com.f1j.data;

import com.f1j.data.adapter.AdapterStub;
import com.f1j.data.plugin.DataPlugIn;
import com.f1j.data.source.File;
import com.f1j.data.source.InputStream;
import com.f1j.data.source.JDBC;
import com.f1j.data.source.PlugInSourceHolder;
import com.f1j.data.source.PropertiesSource;
import com.f1j.data.source.Source;
import com.f1j.data.source.SourceImpl;
import com.f1j.spreadsheet.Book;
import com.f1j.spreadsheet.BookImpl;
import com.quavivan.util.ClassInstantiator;
import com.quavivan.util.F1Exception;
import com.quavivan.util.IndexOwner;
import com.quavivan.util.Obj;
import com.quavivan.util.ObjConst;

import java.util.ArrayList;
import java.util.Iterator;

public class DataSourceCollectionImpl extends IndexOwner
{
  private final AdapterStub adapter;

  private final BookImpl book;
  /**
   * Recorded plug-ins, at most one instance per runtime class, in the order they were first added.
   */
  private final ArrayList plugIns = new ArrayList();

  public DataSourceCollectionImpl(final BookImpl aBook)
  {
    // The SourceImpl class is looked up once and cached in the static field, then given to
    // IndexOwner for every later instance.
    super(sourceImplClass == null? (sourceImplClass = classForName("com.f1j.data.source.SourceImpl")): sourceImplClass);
    book = aBook;
    adapter = new AdapterStub();
  }

  private SourceImpl sourceAt(final int anIndex)
  {
    return (SourceImpl)get(anIndex);
  }

  public SourceImpl factory(final SourceImpl aSourceToCopy) throws F1Exception
  {
    final short type = aSourceToCopy.getType();
    // Only type 7 sources are PlugInSourceHolder instances, so the cast is reached only for them;
    // the copy then shares the same plug-in object.
    final DataPlugIn plugIn = (type == 7?
        ((PlugInSourceHolder)aSourceToCopy).getPlugIn(): null);

    // The copied name is kept if free, otherwise replaced by a numbered default name, so copying
    // never fails on a duplicate name. The new source is then initialised from the original.
    final SourceImpl newSource =
      factory(uniqueName(aSourceToCopy.getName()), type, plugIn);

    if (newSource != null) {
      newSource.init(aSourceToCopy);
    }

    return newSource;
  }

  public SourceImpl factory(final String aSourceName, final int aSourceType)
    throws F1Exception
  {
    return factory(aSourceName, aSourceType, null);
  }

  /**
   * Instantiate a data source object of the given type.
   * @return   The new data source object or null if type not supported.
   */
  public SourceImpl factory(final String aSourceName, final int aSourceType,
                            final DataPlugIn aDataPlugIn) throws F1Exception
  {
    // Runs first, so a null, blank or duplicate name throws before any source is built or added.
    validateName(aSourceName);

    SourceImpl source = null;

    // Type codes map as follows: 2 to File, 5 to InputStream, 0 to JDBC, 3 to PropertiesSource, 7
    // to PlugInSourceHolder and 6 to a reflectively loaded class. Any other code yields null and
    // leaves the collection unchanged.
    switch (aSourceType) {
    case 2:
      source = new File(aSourceName, book);
      break;

    case 5:
      source = new InputStream(aSourceName, book);
      break;

    case 0:
      source = new JDBC(aSourceName, book);
      break;

    case 3:
      source = new PropertiesSource(aSourceName, book);
      break;

    case 7:
      // The plug-in's class, when one is given, is recorded as a known source type, once per class.
      if (aDataPlugIn != null) {
        addPlugInSourceType2(aDataPlugIn);
      }
      source = new PlugInSourceHolder(aSourceName, book, aDataPlugIn);
      break;

    case 6: {
      boolean nodomclass = false;
      try {
        // The class is loaded by name at runtime. Any Throwable from loading or construction,
        // including a constructor failure, is turned into F1Exception 58 below.
        ClassInstantiator domclass = new ClassInstantiator("com.f1j.data.source.DOM");
        source = (SourceImpl)domclass.newInstance(new Object[] { aSourceName, book });
      }
      catch(Throwable ex) {
        nodomclass = true;
      }
      if(nodomclass)
        throw new F1Exception((short)58);
    }
      break;

    default:
      source = null;
    }

    // Only a successfully built source joins the collection, so a null return from an unknown type
    // adds nothing.
    if (source != null) {
      super.add(source);
    }

    return source;
  }

  /**
   * Clears the source's queries before dropping it from the collection. A null argument is
   * ignored.
   */
  public void prepareSource(final SourceImpl aSource)
  {
    if (aSource != null) {
      final DataQueryCollection queryCollection =
        aSource.getDataQueryCollection();
      queryCollection.clear();
      remove(aSource);
    }
  }

  public SourceImpl findSource(final String aName)
  {
    final int i = indexOfSource(aName);
    // indexOfSource returns -1 when nothing matches, which becomes a null result here.
    return (i >= 0)? sourceAt(i): null;
  }

  /**
   * Find data source that is associated with given range.
   */
  public SourceImpl findListeningSource(final DataRangeImpl aRange)
  {
    SourceImpl source;
    // Returns the first source, in list order, that reports it is listening to the range, or null
    // if none does.
    for (final Iterator iterator = iterator(); iterator.hasNext();) {
      source = (SourceImpl)iterator.next();
      if (source.isListening(aRange)) {
        return source;
      }
    }

    return null;
  }

  /**
   * Get sources sorted by refresh level. Lower levels are refreshed first.
   */
  public Source[] getSortedSources()
  {
    SourceImpl tmp;

    // The collection's array is copied into a separate array of getSize() length, so sorting never
    // reorders the stored list.
    final SourceImpl sources[] = (SourceImpl[])toArray();
    final SourceImpl sorted[] = new SourceImpl[getSize()];

    // copy sources to temp array for sort
    for (int i = 0; i < sorted.length; i++) {
      sorted[i] = sources[i];
    }
    // sort by refresh level
    boolean sortDone = false;
    // Bubble sort that swaps only on a strictly smaller refresh index, so sources with equal
    // indexes keep their list order. For example, indexes 2,1,2 become 1,2,2 after one pass, and a
    // second pass with no swaps ends the loop.
    while (!sortDone) {
      sortDone = true;
      for (int i = 0; i < sorted.length - 1; i++) {
        if (sorted[i + 1].getRefreshIndex() <
            sorted[i].getRefreshIndex())
        {
          // out of order swap
          tmp = sorted[i];
          sorted[i] = sorted[i + 1];
          sorted[i + 1] = tmp;
          sortDone = false;
        }
      }
    }

    // An empty collection gives null, not an empty array, so callers must check for null.
    return (sorted.length > 0)? sorted: null;
  }

  public AdapterStub getAdapter2()
  {
    return adapter;
  }

  public String[] getSourceNames()
  {
    // Names come out in refresh order because they are read from the sorted array; no sources
    // gives null.
    final Source[] sources = getSortedSources();
    if (sources == null) {
      return null;
    }

    final String names[] = new String[sources.length];
    for (int i = 0; i < names.length; i++) {
      names[i] = sources[i].getName();
    }

    return (names.length > 0)? names: null;
  }

  private void refreshSource(final SourceImpl aSource) throws Exception
  {
    aSource.refresh();
  }

  public void refreshAll() throws Exception
  {
    try {
      // The time parameter is updated before any source refreshes, so every source in this run
      // sees the same value.
      book.getReportParameterCollection().updateTimeParameter();
      // The anonymous task captures this sorted array and refreshes each source in sequence. The
      // first exception stops the remaining sources and propagates.
      final SourceImpl sourceArray[] = (SourceImpl[])getSortedSources();
      if (sourceArray != null) {
        // the sources are refreshed through the book's query pool
        book.getQueryPool().execute(new RefreshTask() {
          public void run() throws Exception
          {
            for (int i = 0; i < sourceArray.length; i++) {
              refreshSource(sourceArray[i]);
            }
          }
        });
      }
    } finally {
      // Runs whether or not the refresh succeeded, so the book checks recalculation even after a
      // failed refresh.
      book.checkRecalc();
    }
  }

  public void refreshParameters2()
  {
    for (final Iterator iterator = iterator(); iterator.hasNext();) {
      ((SourceImpl)iterator.next()).refreshParameters();
    }
  }

  public void releaseConnections2()
  {
    for (final Iterator iterator = iterator(); iterator.hasNext();) {
      ((SourceImpl)iterator.next()).releaseConnection();
    }
  }

  /**
   * Three checks throw distinct errors: null goes to throwNullError, a name that is empty after
   * trimming gives error 31, and an existing name in any letter case gives error 57. uniqueName
   * depends on 57 marking the duplicate case.
   */
  public void validateName(final String aSourceName) throws F1Exception
  {
    //  Validate the name of a data source.
    if (aSourceName == null)
      ObjConst.throwNullError();

    if ((aSourceName.trim()).length() == 0)
      ObjConst.throwError((short)31);

    if (indexOfSource(aSourceName) >= 0)
      ObjConst.throwError((short)57);
  }

  private int indexOfSource(final String name)
  {
    // Scans from the last element down. On a match the loop breaks with i at that index; otherwise
    // the predecessor-decrement leaves i at -1.
    int i = getSize();
    while (--i >= 0) {
      // Names are compared case-insensitively through the book's group, so "Sales" and "SALES"
      // count as the same source.
      if (book.getGroup().equalsIgnoreCase(sourceAt(i).getName(), name)) {
        break;
      }
    }

    return i;
  }

  /**
   * Loops until validateName passes. Errors other than a duplicate propagate. Each duplicate tries
   * the default name, a space, and the next counter: with "Sales" taken, it tries "<default> 1",
   * then "<default> 2", and so on.
   */
  private String uniqueName(String sourceName) throws F1Exception
  {
    final String defaultName = defaultName();
    int nameIndex = 1;
    boolean repeatCheck;
    do {
      repeatCheck = false;
      try {
        validateName(sourceName);
      } catch(final F1Exception ex) {
        // Report errors other than duplicate name
        if (ex.getError() != 57) {
          throw ex;
        } else {
          // Generate a new "Unique" name
          sourceName = new StringBuffer(defaultName).append(" ").
            append(nameIndex++).toString();
          // This forces another validation pass on the new candidate; a blank default name would
          // throw error 31 from that pass.
          repeatCheck = true;
        }
      }
    } while (repeatCheck);

    return sourceName;
  }

  public String defaultName()
  {
    return Resources.getResources(book.getGroup())
      .getString(1073741856);
  }

  public void initialize2() throws F1Exception
  {
    for (final Iterator iterator = iterator(); iterator.hasNext();) {
      ((SourceImpl)iterator.next()).initializeSource();
    }
  }

  public boolean isParameterRequired2(final String aName)
  {
    DataQueryCollection queryCollection;
    for (final Iterator iterator = iterator(); iterator.hasNext();) {
      queryCollection = ((SourceImpl)iterator.next()).getDataQueryCollection();
      if (queryCollection != null && queryCollection.isParameterRequired(aName)) {
        return true;
      }
    }

    return false;
  }

  public boolean isParameterUsed2(final String aName)
  {
    DataQueryCollection queryCollection;
    for (final Iterator iterator = iterator(); iterator.hasNext();) {
      queryCollection = ((SourceImpl)iterator.next()).getDataQueryCollection();
      if (queryCollection != null && queryCollection.isParameterUsed(aName)) {
        return true;
      }
    }

    return false;
  }

  public void setCaching2(final boolean aFlag)
  {
    DataQueryCollection queryCollection;
    for (final Iterator iterator = iterator(); iterator.hasNext();) {
      queryCollection = ((SourceImpl)iterator.next()).getDataQueryCollection();
      if (queryCollection != null) {
        queryCollection.setCaching(aFlag);
      }
    }
  }

  public void initCaching2()
  {
    DataQueryCollection queryCollection;
    for (final Iterator iterator = iterator(); iterator.hasNext();) {
      queryCollection = ((SourceImpl)iterator.next()).getDataQueryCollection();
      if (queryCollection != null) {
        queryCollection.initCaching();
      }
    }
  }

  public void addPlugInSourceType2(final DataPlugIn aDataPlugIn)
  {
    if (!hasPlugInOfType(aDataPlugIn)) {
      plugIns.add(aDataPlugIn);
    }
  }

  /**
   * Compares exact runtime classes, so a subclass of an already recorded plug-in is recorded as a
   * separate type.
   */
  private boolean hasPlugInOfType(final DataPlugIn aDataPlugIn)
  {
    for (int i = 0, len = plugIns.size(); i < len; i++) {
      if (plugIns.get(i).getClass().equals(aDataPlugIn.getClass())) {
        return true;
      }
    }

    return false;
  }

  public DataPlugIn[] getPlugInSourceTypes2()
  {
    // Builds a fresh array on each call, so callers may change it without touching the internal
    // list.
    final DataPlugIn dataPlugIns[] = new DataPlugIn[plugIns.size()];
    plugIns.toArray(dataPlugIns);
    return dataPlugIns;
  }

  public Book getBook2()
  {
    return book;
  }

  public boolean isNameValid2(final String aName)
  {
    // Only checks that no source already has the name (ignoring case); unlike validateName, it
    // does not reject blank names.
    return findSource(aName) == null;
  }

  public String generateName2()
  {
    final String defaultName =
      Resources.getResources(getBook2().getGroup()).
        getString(1073741856);
    int index = 1;
    String name;
    do {
      // Differs from uniqueName in the format: the counter is appended with no space, giving
      // "<default>1", "<default>2", until an unused name is found.
      name = new StringBuffer().append(defaultName).
        append(String.valueOf(index++)).toString();
    } while (!isNameValid2(name));

    return name;
  }

  private void acquireLock()
  {
    book.getLock();
  }

  private void releaseLock2()
  {
    book.releaseLock();
  }

  /*
   * Locking wrapper exposed through the DataSourceCollection interface.
   */
  protected class SynchronizedDataSourceCollection extends Obj implements DataSourceCollection
  {
    /**
     * Every method that reads or changes the outer collection locks the book first and releases it
     * in a finally block; only getAdapter and getBook skip the lock.
     */
    protected SynchronizedDataSourceCollection() { super(); }

    public final DataSourceCollectionImpl getDataSourceCollectionImpl() { return DataSourceCollectionImpl.this; }

    public final void getLock()
    {
      DataSourceCollectionImpl.acquireLockOf(getDataSourceCollectionImpl());
    }

    public final void releaseLock()
    {
      DataSourceCollectionImpl.releaseLockOf(getDataSourceCollectionImpl());
    }

    public void delete(final Source aSourceToDelete)
    {
      getLock();
      try {
        getDataSourceCollectionImpl().prepareSource(((SourceImpl)aSourceToDelete));
      } finally {
        releaseLock();
      }
    }

    public Source factory(final String aSourceName, final int aSourceType) throws F1Exception
    {
      getLock();
      try {
        DataSourceCollectionImpl me = getDataSourceCollectionImpl();
        Source rc = me.factory(aSourceName, aSourceType);
        // The book is marked unsaved only when factory returns without throwing, and this also
        // happens when an unsupported type returns null.
        getBookImpl(me).setSaved(false);
        return rc;
      } finally {
        releaseLock();
      }
    }

    public Source factory(final String aSourceName, final int aSourceType, final DataPlugIn aDataPlugIn)
      throws F1Exception
    {
      getLock();
      try {
          DataSourceCollectionImpl me = getDataSourceCollectionImpl();
          Source rc = me.factory(aSourceName, aSourceType, aDataPlugIn);
          getBookImpl(me).setSaved(false);
          return rc;
      } finally {
        releaseLock();
      }
    }

    public Source factory(final Source aSourceToCopy) throws F1Exception
    {
      getLock();
      try {
          DataSourceCollectionImpl me = getDataSourceCollectionImpl();
          Source rc = me.factory(((SourceImpl)aSourceToCopy));
          getBookImpl(me).setSaved(false);
          return rc;
      } finally {
        releaseLock();
      }
    }

    public Source find(final String aName)
    {
      getLock();
      try {
        return getDataSourceCollectionImpl().findSource(aName);
      } finally {
        releaseLock();
      }
    }

    public Source find(final DataRange aRangeToFind)
    {
      getLock();
      try {
        return getDataSourceCollectionImpl().findListeningSource(
          ((DataRangeImpl)aRangeToFind));
      } finally {
        releaseLock();
      }
    }

    public Source[] get()
    {
      getLock();
      try {
        return getDataSourceCollectionImpl().getSortedSources();
      } finally {
        releaseLock();
      }
    }

    public AdapterStub getAdapter()
    {
      return getDataSourceCollectionImpl().getAdapter2();
    }

    public Book getBook()
    {
      return getDataSourceCollectionImpl().getBook2();
    }

    public String[] getNames()
    {
      getLock();
      try {
        return getDataSourceCollectionImpl().getSourceNames();
      } finally {
        releaseLock();
      }
    }

    public int getSize()
    {
      getLock();
      try {
        return getDataSourceCollectionImpl().getSize();
      } finally {
        releaseLock();
      }
    }

    public void refresh() throws Exception
    {
      getLock();
      // The current report mode is read after the lock is taken so it can be put back if the
      // refresh fails.
      final short prevMode =
        DataSourceCollectionImpl.getBookImpl(DataSourceCollectionImpl.this).getReportMode();
      // switch to report mode 0 while refreshing; restored if the refresh fails
      if (prevMode != 0)
        DataSourceCollectionImpl.getBookImpl(DataSourceCollectionImpl.this).applyReportMode((short)0);
      final DataSourceCollectionImpl me = getDataSourceCollectionImpl();
      // Caching is turned off and reset before the refresh, and reset again in finally. Queries
      // therefore start and end the refresh with freshly initialised caches.
      me.setCaching2(false);
      me.initCaching2();
      try {
        me.refreshAll();
      } catch (Exception ex) {
        if (prevMode != 0)
          DataSourceCollectionImpl.getBookImpl(DataSourceCollectionImpl.this).applyReportMode(prevMode);
        throw ex;
      } finally {
        me.initCaching2();
        releaseLock();
      }
    }

    public void refresh(final Source aSourceToRefresh) throws Exception
    {
      getLock();
      try {
        DataSourceCollectionImpl.refreshSourceIn(getDataSourceCollectionImpl(), ((SourceImpl)aSourceToRefresh));
      } finally {
        releaseLock();
      }
    }

    public void refreshParameters()
    {
      getLock();
      try {
        getDataSourceCollectionImpl().refreshParameters2();
      } finally {
        releaseLock();
      }
    }

    public void releaseConnections()
    {
      getLock();
      try {
        getDataSourceCollectionImpl().releaseConnections2();
      } finally {
        releaseLock();
      }
    }

    public void setCaching(final boolean aFlag)
    {
      getLock();
      try {
        getDataSourceCollectionImpl().setCaching2(aFlag);
      } finally {
        releaseLock();
      }
    }

    public void initialize() throws F1Exception
    {
      getLock();
      try {
        getDataSourceCollectionImpl().initialize2();
      } finally {
        releaseLock();
      }
    }

    public void initCaching()
    {
      getLock();
      try {
        getDataSourceCollectionImpl().initCaching2();
      } finally {
        releaseLock();
      }
    }

    public boolean isParameterRequired(final String aName)
    {
      getLock();
      try {
        return getDataSourceCollectionImpl().isParameterRequired2(aName);
      } finally {
        releaseLock();
      }
    }

    public boolean isParameterUsed(final String aName)
    {
      getLock();
      try {
        return getDataSourceCollectionImpl().isParameterUsed2(aName);
      } finally {
        releaseLock();
      }
    }

    public void addPlugInSourceType(final DataPlugIn aDataPlugIn)
    {
      getLock();
      try {
        getDataSourceCollectionImpl().addPlugInSourceType2(aDataPlugIn);
      } finally {
        releaseLock();
      }
    }

    public DataPlugIn[] getPlugInSourceTypes()
    {
      getLock();
      try {
        return getDataSourceCollectionImpl().getPlugInSourceTypes2();
      } finally {
        releaseLock();
      }
    }

    public Source getDataSource(final String s)
    {
      getLock();
      try {
        return getDataSourceCollectionImpl().findSource(s);
      } finally {
        releaseLock();
      }
    }

    public boolean isNameValid(final String s)
    {
      getLock();
      try {
        return getDataSourceCollectionImpl().isNameValid2(s);
      } finally {
        releaseLock();
      }
    }

    public String generateName()
    {
      getLock();
      try {
        return getDataSourceCollectionImpl().generateName2();
      } finally {
        releaseLock();
      }
    }
  }

  /**
   * Created lazily on first request and marked transient, so it is excluded from Java
   * serialization.
   */
  private transient SynchronizedDataSourceCollection collection;

  public DataSourceCollection getDataSourceCollection()
  {
    if(collection == null)
      collection = new SynchronizedDataSourceCollection();
    return collection;
  }

  static Class sourceImplClass;

  /**
   * Converts a missing class into NoClassDefFoundError, an unchecked error, so the constructor
   * declares no checked exception.
   */
  static Class classForName(final String s)
  {
    try {
      return Class.forName(s);
    }
    catch(ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  /**
   * This static helper and the next three let the inner class reach the outer instance's private
   * members, given that instance as the argument.
   */
  static void refreshSourceIn(final DataSourceCollectionImpl x0, final SourceImpl x1) throws Exception
  {
      x0.refreshSource(x1);
  }

  static void acquireLockOf(final DataSourceCollectionImpl x0)
  {
    x0.acquireLock();
  }

  static void releaseLockOf(final DataSourceCollectionImpl x0)
  {
    x0.releaseLock2();
  }

  static BookImpl getBookImpl(final DataSourceCollectionImpl x0)
  {
    return x0.book;
  }

}
