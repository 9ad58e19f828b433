/*
 * Keeps the result of a query for one kind of data: rows, text or a DOM document, chosen by its
 * QueryCacheType. It also keeps a list of entries, one per sort order. Incoming data goes through
 * load, which sets the source on the cache object for that type, and that object reaches the
 * listeners. An entry for the current sort is added when caching is enabled, and reload replays
 * its rows. rebuildEntries reshapes the list for a set of sorts, and loadEntries and writeState
 * read and write it in a book stream.
 */
package com.f1j.data.query;

import com.f1j.spreadsheet.BookCopyOptions;
import com.f1j.spreadsheet.ReadErrors;
import com.f1j.spreadsheet.BookReader;
import com.quavivan.util.CopyInfo;
import com.quavivan.util.Copyable;
import com.quavivan.util.DataWriter;
import com.quavivan.util.F1Exception;
import com.quavivan.util.Group;
import com.quavivan.util.Obj;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

public class QueryCache extends Obj
{

    /**
     * Only the cache object matching the type is created and the other two stay null. Caching
     * starts disabled and the row limit starts at 0.
     */
    public QueryCache(Group group, QueryCacheType type)
    {
        entries = new LinkedList();
        sortingModel = new SortingModel();
        dirty = false;
        rowLimit = 0;
        this.group = group;
        this.type = type;
        h4Cache = createH4Cache();
        textCache = createTextCache();
        domCache = createDomCache();
    }

    private RowNotifyingCursor createH4Cache()
    {
        return isH4Type() ? new RowNotifyingCursor(null) : null;
    }

    private ReusableTextSource createTextCache()
    {
        return isTextType() ? new ReusableTextSource(null) : null;
    }

    private ReusableDomSource createDomCache()
    {
        return isDomType() ? new ReusableDomSource(null) : null;
    }

    private Group getGroup()
    {
        return group;
    }

    private QueryCacheType getType()
    {
        return type;
    }

    private boolean isH4Type()
    {
        return getType().isH4();
    }

    private boolean isTextType()
    {
        return getType().isText();
    }

    private boolean isDomType()
    {
        return getType().isDom();
    }

    public static boolean isH4Entry(QueryEntry entry)
    {
        return entry != null && entry.getType().isH4();
    }

    public static boolean isTextEntry(QueryEntry entry)
    {
        return entry != null && entry.getType().isText();
    }

    public static boolean isDomEntry(QueryEntry entry)
    {
        return entry != null && entry.getType().isDom();
    }

    /**
     * True when the cache's own type, or the type of any entry, equals the argument; the loop
     * stops at the first match.
     */
    public boolean containsType(QueryCacheType type)
    {
        boolean result = getType().equals(type);
        for (Iterator i = entries.iterator(); !result && i.hasNext();)
            result = matchesType((QueryEntry)i.next(), type);

        return result;
    }

    private static boolean matchesType(QueryEntry entry, QueryCacheType type)
    {
        return entry.getType().equals(type);
    }

    /**
     * Row entries drop their cursor first; clearEntries then marks every entry dirty before
     * removing it, and the sort is cleared.
     */
    public void reset()
    {
        for (Iterator i = entries.iterator(); i.hasNext();)
        {
            QueryEntry entry = (QueryEntry)i.next();
            if (isH4Entry(entry))
                ((RowCacheEntry)entry).setCursor(null);
        }
        clearEntries();
        sortingModel.clear();
    }

    /**
     * Each setter works only when its cache object exists, and each first marks all entries not
     * dirty.
     */
    public void clear()
    {
        setH4Source((QueryCursor)null);
        setTextSource((TextSource)null);
        setDomSource((DomSource)null);
    }

    public void clearIfNotDirty()
    {
        if (!isDirty())
            clear();
    }

    /**
     * Only row entries are checked; text and DOM entries are skipped. Returns false on an empty
     * list.
     */
    public boolean hasDirtyRows()
    {
        Iterator i = entries.iterator();
        QueryEntry entry;
        do
        {
            if (!i.hasNext())
                return false;
            entry = (QueryEntry)i.next();
        } while (!isH4Entry(entry) || !((RowCacheEntry)entry).isModified());
        return true;
    }

    public void setH4Source(QueryCursor source)
    {
        // Marks the entries not dirty before the new source is set; when there is no row cache
        // object, nothing happens.
        if (h4Cache != null)
        {
            setEntriesDirty(false);
            h4Cache.setSource(source);
        }
    }

    public void setTextSource(TextSource source)
    {
        if (textCache != null)
        {
            setEntriesDirty(false);
            textCache.setSource(source);
        }
    }

    public void setDomSource(DomSource source)
    {
        if (domCache != null)
        {
            setEntriesDirty(false);
            domCache.setSource(source);
        }
    }

    protected QueryEntry findCurrentEntry()
    {
        return findEntry(getSortingModel());
    }

    protected int getRowLimit()
    {
        return rowLimit;
    }

    public void setRowLimit(int rowLimit)
    {
        this.rowLimit = rowLimit;
    }

    /**
     * A null info means the current sort. Entries without a model are skipped, and the first entry
     * whose model info equals info is returned.
     */
    protected QueryEntry findEntryIn(SortingModelInfo info, Collection set)
    {
        if (info == null)
            info = getSortingModel();
        QueryEntry result = null;
        for (Iterator i = set.iterator(); result == null && i.hasNext();)
        {
            QueryEntry entry = (QueryEntry)i.next();
            SortingModel2 model = entry.getModel();
            if (model != null && info.equals(model.getInfo()))
                result = entry;
        }

        return result;
    }

    protected QueryEntry findEntry(SortingModelInfo info)
    {
        return findEntryIn(info, entries);
    }

    // Rebuilds the entry list for the current sort followed by the given sorts,
    // reusing existing entries where possible.
    public void rebuildEntries(Iterator sorts)
    {
        RowCacheEntry firstRowCache = null;
        boolean changed = isDirty();
        Collection oldEntries = new LinkedList();
        SortingModelInfo info = getSortingModel();
        QueryEntry topEntry = null;
        // Walks the current sort, then each sort from the iterator. oldEntries collects the new
        // list. An entry found in the live list is moved out of it. An entry already in oldEntries
        // is not added again, and it marks the result changed when its sort is not current or
        // sortIndex exceeds 1. Otherwise a new entry is made, with the first entry of the walk as
        // its advice.
        for (int sortIndex = 0; true;)
        {
            boolean unmatched = false;
            QueryEntry entry = findEntry(info);
            if (entry != null)
                entries.remove(entry);
            else
            if ((entry = findEntryIn(info, oldEntries)) != null)
                unmatched = !isCurrentSort(info) || sortIndex > 1;
            else
                entry = createEntry(info, topEntry);
            if (topEntry == null)
                topEntry = entry;
            if (unmatched)
                changed = true;
            else
            if (findEntryIn(info, oldEntries) == null)
            {
                oldEntries.add(entry);
                // A newly taken row entry for a sort other than the current one marks the result
                // changed and is linked to the first such entry.
                if (isH4Entry(entry) && !isCurrentSort(info))
                {
                    changed = true;
                    RowCacheEntry newRowCache = (RowCacheEntry)entry;
                    if (firstRowCache == null)
                        firstRowCache = newRowCache;
                    else
                        newRowCache.linkTo(firstRowCache);
                }
            }
            if (!sorts.hasNext())
                break;
            info = (SortingModelInfo)sorts.next();
            // With current sort C and sorts [A, C, C], the later C's raise this to 1 and then 2.
            // Only the last one, with 2 > 1, sets changed.
            if (isCurrentSort(info))
                sortIndex++;
        }
        // Entries of the old list that no sort asked for are marked dirty and dropped here. Every
        // kept entry then gets the same changed flag.
        clearEntries();
        entries.addAll(oldEntries);
        setEntriesChanged(changed);
    }

    /**
     * Lists the current sort and the sort of each row entry; text and DOM entries are left out.
     */
    public String toString()
    {
        StringBuffer result = new StringBuffer("QueryCache {\n");
        result.append("\tQuery ");
        result.append(sortingModel.toString());
        for (Iterator i = entries.iterator(); i.hasNext();)
        {
            QueryEntry entry = (QueryEntry)i.next();
            if (isH4Entry(entry))
            {
                SortingModelInfo info = ((RowCacheEntry)entry).getModel().getInfo();
                result.append("\n\tRowCache ");
                result.append(info);
            }
        }

        result.append("\n}");
        return result.toString();
    }

    public boolean isEmpty()
    {
        return entries.isEmpty();
    }

    /**
     * Marks entries dirty before removing them, so an entry dropped from the list carries the
     * dirty flag.
     */
    private void clearEntries()
    {
        setEntriesDirty(true);
        entries.clear();
    }

    private void setEntriesDirty(boolean dirty)
    {
        for (Iterator i = entries.iterator(); i.hasNext();)
        {
            QueryEntry entry = (QueryEntry)i.next();
            entry.setDirty(dirty);
        }

    }

    /**
     * The cache's own type picks the entry kind. Only row entries take the advice entry, which is
     * cast to RowCacheEntry.
     */
    private QueryEntry createEntry(SortingModelInfo info, QueryEntry adviceEntry)
    {
        SortingModelImpl model = new SortingModelImpl(getGroup(), info);
        QueryEntry result;
        if (isH4Type())
            result = createRowEntry(model, (RowCacheEntry)adviceEntry);
        else
        if (isTextType())
            result = createTextEntry(model);
        else
            result = createDomEntry(model);
        return result;
    }

    private QueryEntry createRowEntry(SortingModel2 model, RowCacheEntry adviceEntry)
    {
        RowCacheEntry result = new RowCacheEntry(getGroup(), h4Cache);
        // A row entry made for a sort other than the current one starts marked changed.
        if (!isMatchingModel(model))
            result.setChanged(true);
        result.initModel(model, adviceEntry);
        return result;
    }

    private QueryEntry createTextEntry(SortingModel2 model)
    {
        TextCacheEntry result = new TextCacheEntry(textCache);
        result.setModel(model);
        return result;
    }

    private QueryEntry createDomEntry(SortingModel2 model)
    {
        DomCacheEntry result = new DomCacheEntry(domCache);
        result.setModel(model);
        return result;
    }

    public boolean isDirty()
    {
        return dirty;
    }

    public void setDirty(boolean dirty)
    {
        this.dirty = dirty;
    }

    public void setEntriesChanged(boolean changed)
    {
        for (Iterator i = entries.iterator(); i.hasNext();)
        {
            QueryEntry entry = (QueryEntry)i.next();
            entry.setChanged(changed);
        }

    }

    /**
     * The current entry is looked up before the sort changes, because the lookup uses the sort. A
     * row entry found this way is then given the new sort. Nothing happens when info is null or
     * already equals the current sort.
     */
    public void setSortingModel(SortingModelInfo info)
    {
        if (!isCurrentSort(info))
        {
            QueryEntry currentEntry = findCurrentEntry();
            sortingModel.set(info);
            if (isH4Entry(currentEntry))
                ((RowCacheEntry)currentEntry).setSortingInfo(sortingModel);
        }
    }

    private SortingModelInfo getSortingModel()
    {
        return sortingModel;
    }

    /**
     * A null model, or a model whose info is null, counts as matching.
     */
    public boolean isMatchingModel(SortingModel2 model)
    {
        return model == null || isCurrentSort(model.getInfo());
    }

    public boolean isCurrentSort(SortingModelInfo info)
    {
        return info == null || info.equals(getSortingModel());
    }

    public Copyable clone(CopyInfo info)
    {
        QueryCache result = new QueryCache(getGroup(), type);
        result.copy(this, info);
        return result;
    }

    /**
     * Recreates the cache object for this cache's type, copies the other cache's object into it,
     * and takes the other's dirty flag and sort. Of the other's entries, only the one for its
     * current sort is cloned.
     */
    public void copy(Copyable other, CopyInfo info)
    {
        super.copy(other, info);
        BookCopyOptions options = (BookCopyOptions)info;
        QueryCache otherCache = (QueryCache)other;
        type.copy(otherCache.type, info);
        h4Cache = createH4Cache();
        if (h4Cache != null)
            h4Cache.copy(otherCache.h4Cache, info);
        textCache = createTextCache();
        if (textCache != null)
            textCache.copy(otherCache.textCache, info);
        domCache = createDomCache();
        if (domCache != null)
            domCache.copy(otherCache.domCache, info);
        dirty = otherCache.dirty;
        setSortingModel(otherCache.sortingModel);
        setEntriesDirty(true);
        entries.clear();
        if (otherCache.findCurrentEntry() != null)
            entries.add(otherCache.findCurrentEntry().clone());
    }

    /**
     * Compares by identity, which works because fromCode returns the shared instances; a type
     * matching none of them gives null.
     */
    private final QueryEntry newEntryForType(QueryCacheType queryCacheType)
        throws Exception
    {
        if (queryCacheType == QueryCacheType.getH4Type())
        {
            RowCacheEntry result = new RowCacheEntry(getGroup());
            result.setCursor(h4Cache);
            initSortEntry(result);
            return result;
        }
        if (queryCacheType == QueryCacheType.getTextType())
        {
            TextCacheEntry result = new TextCacheEntry();
            result.setSource(textCache);
            return result;
        }
        if (queryCacheType == QueryCacheType.getDomType())
        {
            DomCacheEntry result = new DomCacheEntry(null);
            result.setSource(domCache);
            return result;
        } else
        {
            return null;
        }
    }

    private void initSortEntry(RowCacheEntry entry)
    {
        entry.initModel((SortingModel2)(new SortingModelImpl(getGroup(), getSortingModel())), (RowCacheEntry)null);
    }

    /**
     * Without singleEntry the stream holds an entry count, then a short type code and the entry's
     * data for each entry; a count of 0 or -1 reads nothing. With singleEntry, an int other than
     * -1 is followed by row data only, with no type code. When intact is false, each entry is
     * still read, keeping the stream in step, but it is marked dirty and not kept, and the
     * existing entries are marked dirty too.
     */
    public void loadEntries(QueryMetaData metaData, BookReader reader, boolean intact, boolean singleEntry)
        throws Exception
    {
        if (!singleEntry)
        {
            int numEntries = reader.readInt();
            for (int i = 0; i < numEntries; i++)
            {
                QueryCacheType entryType = QueryCacheType.fromCode(reader.readShort());
                QueryEntry entry = newEntryForType(entryType);
                if (entry == null)
                    ReadErrors.throwInvalidFile();
                entry.load(reader, metaData, intact);
                if (intact)
                    entries.add(entry);
                else
                    entry.setDirty(true);
            }

        } else
        if (reader.readInt() != -1)
        {
            RowCacheEntry entry = new RowCacheEntry(getGroup(), h4Cache, true);
            entry.loadRows(reader, metaData, intact);
            initSortEntry(entry);
            if (intact)
                entries.add(entry);
            else
                entry.setDirty(true);
        }
        if (!intact)
            setEntriesDirty(true);
    }

    /**
     * Writes -1 when writeNull is set. Otherwise it writes 1, the current entry's type id and its
     * data, but only when saveRows is set, a row entry has been modified, and the current entry is
     * valid and neither text nor DOM. In every other case it writes 0. Without singleEntry,
     * loadEntries reads this as a count followed by typed entries.
     */
    public void writeState(DataWriter writer, boolean saveRows, boolean writeNull)
        throws Exception
    {
        if (writeNull)
            writer.writeInt(-1);
        else
        if (saveRows && hasDirtyRows())
        {
            QueryEntry currentEntry = findCurrentEntry();
            if (currentEntry != null && currentEntry.isValid() && !(currentEntry instanceof TextCacheEntry) && !(currentEntry instanceof DomCacheEntry))
            {
                writer.writeInt(1);
                writer.writeShort(currentEntry.getType().getResourceId());
                currentEntry.write(writer);
            } else
            {
                writer.writeInt(0);
            }
        } else
        {
            writer.writeInt(0);
        }
    }

    private final Group group;
    private RowNotifyingCursor h4Cache;
    private ReusableTextSource textCache;
    private ReusableDomSource domCache;
    private final LinkedList entries;
    private final SortingModelInfo sortingModel;
    private boolean dirty;
    private final QueryCacheType type;
    private int rowLimit;

    /**
     * False until setEnabled is called; while it is false, load adds no entry and drops the row or
     * text source afterwards.
     */
    private boolean enabled;

    public boolean isEnabled()
    {
        return enabled;
    }

    /**
     * With caching off the source is let go once its data has been handed on.
     */
    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    /**
     * The listener's kind comes from QueryCacheType.typeOf, which throws for a listener of none of
     * the three kinds. A kind that has no cache object in this cache is ignored.
     */
    public void addListener(DataListener listener) throws QueryException
    {
        QueryCacheType listenerType = QueryCacheType.typeOf(listener);
        if (listenerType.isH4() && h4Cache != null)
            h4Cache.addRowListener((RowListener)listener);
        else
        if (listenerType.isText() && textCache != null)
            textCache.addTextListener((TextListener2)listener);
        else
        if (listenerType.isDom() && domCache != null)
            domCache.addListener((DomListener)listener);
    }

    /**
     * Unlike addListener, this tests the interfaces directly, so a listener of an unknown kind is
     * ignored rather than rejected.
     */
    public void removeListener(DataListener listener)
    {
        if (listener instanceof RowListener && h4Cache != null)
            h4Cache.removeRowListener((RowListener)listener);
        else
        if (listener instanceof TextListener2 && textCache != null)
            textCache.removeTextListener((TextListener2)listener);
        else
        if (listener instanceof DomListener && domCache != null)
            domCache.removeListener((DomListener)listener);
    }

    /**
     * Takes the rows of a refresh and reads them through, so each row reaches the row listeners;
     * with caching on, the entry of the current sort keeps them.
     */
    public void load(QueryCursor rows) throws F1Exception
    {
        // Setting the source first also marks the entries not dirty. A cache that holds no rows
        // closes the cursor and returns without reading it.
        setH4Source(rows);
        if (h4Cache == null)
        {
            rows.close();
            return;
        }
        // The entry is created before draining, so it already exists while the rows pass through.
        if (enabled && findCurrentEntry() == null)
            entries.add(createEntry(getSortingModel(), null));
        try
        {
            h4Cache.drain();
        }
        finally
        {
            // Runs even when draining throws; with caching off the source is then dropped.
            h4Cache.close();
            if (!enabled)
                setH4Source((QueryCursor)null);
        }
    }

    /**
     * With caching on, hands the rows kept for the current sort to the row listeners again, as a
     * refresh would; false when none are kept.
     */
    public boolean reload() throws F1Exception
    {
        final QueryEntry entry = findCurrentEntry();
        if (!enabled || !isH4Entry(entry) || !entry.isValid())
            return false;
        // The rows are taken out of the entry first and fed back through load, so listeners
        // receive them as they would from a new query.
        final QueryRow2[] rows = new QueryRow2[((RowCacheEntry)entry).getRowCount()];
        for (int i = 0; i < rows.length; i++)
            rows[i] = ((RowCacheEntry)entry).getRow(i);
        load(new QueryCursor()
        {
            // Starts before the first row. With 3 rows, next() moves to 0, 1 and 2 and returns
            // true, then returns false at 3. close() moves past the end, after which buildRow
            // gives null, so getValueAt needs a current row.
            private int current = -1;

            public boolean next()
            {
                return ++current < rows.length;
            }

            public void close()
            {
                current = rows.length;
            }

            public QueryMetaData getMetaData()
            {
                return ((RowCacheEntry)entry).getMetaData();
            }

            public QueryValue2 getValueAt(int column) throws F1Exception
            {
                return buildRow().getCell(column);
            }

            public QueryRow2 buildRow()
            {
                return current >= 0 && current < rows.length ? rows[current] : null;
            }
        });
        return true;
    }

    /**
     * Takes the text of a refresh and hands it to the text listeners.
     */
    public void load(TextSource text) throws F1Exception
    {
        setTextSource(text);
        if (textCache == null)
        {
            text.close();
            return;
        }
        // finish hands the text to the listeners; with caching off, the source is dropped
        // afterwards.
        textCache.finish();
        if (!enabled)
            setTextSource((TextSource)null);
    }

    /**
     * Takes the document of a refresh and hands it to the document listeners.
     */
    public void load(DomSource dom) throws F1Exception
    {
        // Unlike the other loads, the DOM source is kept whether caching is on or not, and nothing
        // is closed when there is no DOM cache object.
        setDomSource(dom);
        if (domCache != null)
            domCache.notifyListeners();
    }
}
