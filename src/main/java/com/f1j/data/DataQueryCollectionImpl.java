package com.f1j.data;

import com.f1j.data.adapter.AdapterStub;
import com.f1j.data.handler.Handler;
import com.f1j.data.query.DataQuery;
import com.f1j.data.query.DataQueryImpl;
import com.f1j.data.query.DomQuery;
import com.f1j.data.query.FileQuery;
import com.f1j.data.query.InputStreamQuery;
import com.f1j.data.query.JdbcQuery;
import com.f1j.data.query.OdaDataSource;
import com.f1j.data.query.PlugInQueryHolder;
import com.f1j.data.query.QueryListener;
import com.f1j.data.source.File;
import com.f1j.data.source.InputStream;
import com.f1j.data.source.JDBC;
import com.f1j.data.source.PlugInSourceHolder;
import com.f1j.data.source.PropertiesSource;
import com.f1j.data.source.Source;
import com.f1j.spreadsheet.BookCopyOptions;
import com.f1j.spreadsheet.BookImpl;
import com.quavivan.util.Copyable;
import com.quavivan.util.CopyInfo;
import com.quavivan.util.Element2;
import com.quavivan.util.F1Exception;
import com.quavivan.util.IndexOwner;
import com.quavivan.util.Obj;
import com.quavivan.util.ObjConst;

import java.util.Iterator;

/**
 * Implementation of the <code>DataQueryCollection</code> interface.
*/

public class DataQueryCollectionImpl extends Obj implements DataQueryCollection {

    /**
    * Creates a query collection for the given data source.
    *
    * @param source specified DataSource
    * @param book the workbook for the new collection
    */
    public DataQueryCollectionImpl(final Source source, final BookImpl book) {
        init(source, book);
    }

    /**
     * Callers pass an index below queries.getSize(); the cast holds because the owner is built for
     * DataQueryImpl elements.
     */
    private DataQueryImpl queryAt(final int i) {
        return (DataQueryImpl)this.queries.get(i);
    }

    // implementation of Copyable.clone()
    public Copyable clone(final CopyInfo ci) {
        final BookCopyOptions bco     = (BookCopyOptions)ci;

        // Falls back to this collection's book when the copy options name no target book.
        final BookImpl   book    = (bco.hasTargetBook())?bco.getTargetBook():this.book;

        final DataQueryCollectionImpl result = new DataQueryCollectionImpl(bco.getTargetSource(), book);

        // The new collection is bound to the target source first, so the copied queries land under
        // that source.
        result.copy(this, ci);

        return result;
    }

    // implementation Copyable.copy()
    public void copy(final Copyable c, final CopyInfo ci) {
        super.copy(c, ci);

        final DataQueryCollectionImpl to = (DataQueryCollectionImpl)c;

        // Copies the other collection's queries into this one, in the direction the call names.
        this.queries.copy(to.queries, ci);
    }

    /**
    * @see DataQueryCollection#factory(DataQuery)
    */
    public DataQuery factory(final DataQuery dq) throws F1Exception  {
        return copyQuery(dq, new BookCopyOptions(this.book, this.book));
    }

    /**
     * Makes a copy of the given DataQuery in this collection. If the
     * name is already taken, a numbered default name is used instead.
     */
    public DataQuery copyQuery(final DataQuery dq, final CopyInfo ci) throws F1Exception {
        DataQuery copy = null;
        boolean exist = false;

        String newName = dq.getName();
        final String copyName = getDefaultName();
        int i = 1;

        // Loops until createQuery succeeds; the original name is tried once, then numbered default
        // names.
        do {
            exist = false;

            try {
                copy = createQuery(newName);
            }
            catch (final F1Exception e) {
                if (e.getError() == 57) {
                    exist = true;
                }
                else {
                    throw e;
                }
            }

            if (exist) {
                newName = new StringBuffer(copyName).append(" ").append(i).toString();

                i++;
            }
        }
        while (exist);

        // createQuery can return null for an unhandled source type, in which case nothing is
        // initialised and null is returned.
        if (copy != null) {
            copy.init(dq, ci);
        }

        return copy;
    }

    /**
    * Creates and returns a DataQuery with default settings.
    *
    * @param name name for the new Data Query
    * @exception F1Exception thrown by this routine
    * <ul>
    * <li>57 - A DataQuery with this name already exists
    * <li>31 - Attempt to use a blank data query name.
    * </ul>
    * @see #createQuery(String)
    */
    public DataQuery factory(final String name) throws F1Exception {
        final DataQuery result = createQuery(name);

        // Only this overload marks the book modified; createQuery alone does not.
        notifyChanged();

        return result;
    }

    /**
    * Creates and returns a DataQuery with default settings.
    *
    * @param name name for the new Data Query
    * @exception F1Exception thrown by this routine
    * <ul>
    * <li>57 - A DataQuery with this name already exists
    * <li>31 - Attempt to use a blank data query name.
    * </ul>
    */
    public DataQuery createQuery(final String name) throws F1Exception {
        // A null, empty or whitespace-only name is rejected with error 31 before any query is
        // built.
        if (name == null || name.trim().length() == 0) {
            ObjConst.throwError((short)31);
        }

        if (find(name) != null) {
            ObjConst.throwError((short)57);
        }

        DataQueryImpl result = null;

        // Source types other than 0, 2, 3, 5, 6 and 7 fall through with result left null.
        switch (this.source.getType()) {
        case 0: // JDBC source
            result = new JdbcQuery(name, (JDBC)this.source, this.book);
            this.queries.add((Element2)result);

            break;

        case 2: // file source
            result = new FileQuery(name, (File)this.source, this.book);

            final File file = (File)this.source;
            final int type = file.getDataHandlerType();

            // The file's handler type is applied only when Handler accepts it; otherwise the query
            // keeps its default handler.
            if (Handler.isValidType(type)) {
                result.setDataHandlerType(type);

                // these handler types take the source's code page
                if ((type == 2) || (type == 4)) {
                    result.getDataHandler().setCodePage(file.getCodePage());
                }
            }

            this.queries.add((Element2)result);

            break;

        case 3: // ODA source
            result = new OdaDataSource(name, (PropertiesSource)this.source, this.book);
            this.queries.add((Element2)result);

            break;

        case 5: // input stream source
            result = new InputStreamQuery(name, (InputStream)this.source, this.book);
            this.queries.add((Element2)result);

            break;

        case 6: // DOM source holds a single query

            // A DOM source keeps one query, so later calls return the existing query and ignore
            // the given name.
            if (this.queries.isEmpty()) {
                result = new DomQuery(name, this.source, this.book);
                this.queries.add((Element2)result);
            }
            else {
                result = (DomQuery)this.queries.get(0);
            }

            break;

        case 7: // plug-in source

            // When the plug-in refuses new queries, the first existing query is returned and the
            // name is ignored.
            if (((PlugInSourceHolder)this.source).getPlugInSource().allowAddQuery()) {
                result = new PlugInQueryHolder(name, this.source, this.book);
                this.queries.add((Element2)result);
            }
            else {
                result = (PlugInQueryHolder)this.queries.get(0);
            }

            break;
        }

        // Any created or returned query invalidates the book's shared fields.
        if (result != null) {
            this.book.getFormulaEngine().invalidateSharedFields();
        }

        return result;
    }

    /**
     * Takes the book lock around the modified flag; the finally block releases it even if setting
     * fails.
     */
    private void notifyChanged() {
        this.book.getLock();

        try {
            this.book.setModified(true);
        }
        finally {
            this.book.releaseLock();
        }
    }

    /**
    * @see DataQueryCollection#getDataSource()
    */
    public Source getDataSource() {
        return this.source;
    }

    /**
    * @see DataQueryCollection#get()
    */
    public DataQuery[] get() {
        final DataQuery[] refs = (DataQuery[])this.queries.toArray();


        final DataQuery[] queries = new DataQuery[this.queries.getSize()];

        for (int i = 0; i < queries.length; i++) {
            queries[i] = refs[i];
        }

        boolean ok = false;

        // Bubble sort: repeats passes until a pass makes no swap; equal refresh indexes keep their
        // order.
        while (!ok) {
            ok = true;

            for (int i = 0; i < queries.length - 1; i++) {
                if (queries[i + 1].getRefreshIndex() < queries[i].getRefreshIndex()) {
                    final DataQuery dq = queries[i];

                    queries[i] = queries[i + 1];
                    queries[i + 1] = dq;
                    ok = false;
                }
            }
        }

        return (queries.length > 0) ? queries : null;
    }

    /**
    * @see DataQueryCollection#isEmpty()
    */
    public boolean isEmpty() {
        return this.queries.isEmpty();
    }

    /**
    * @see DataQueryCollection#clear()
    */
    public void clear() {
        // Always removes index 0, because delete shrinks the list and shifts the rest down.
        while (this.queries.getSize() > 0) {
            delete(queryAt(0));
        }
    }

    /**
    * @see DataQueryCollection#delete(DataQuery)
    */
    public void delete(final DataQuery dq) {
        if (dq != null) {
            dq.clearCache();
            dq.release();

            // detach the query from its data ranges
            final DataRange[] ranges = dq.getDataRanges();

            for (int i = 0; i < ranges.length; i++) {
                final DataRange dr = ranges[i];

                // A range whose detach fails is skipped so the remaining ranges and the removal
                // still happen.
                try {
                    dr.getSheet().getDataRangeCollection().setDataQuery(dr, null);
                }
                catch (final F1Exception e) {
                }
            }

            this.queries.remove(dq);
        }
    }

    /**
    * @see DataQueryCollection#delete(String)
    */
    public void delete(final String queryName) {
        delete(find(queryName));
    }

    /**
    * @see DataQueryCollection#find(String)
    */
    public DataQuery find(final String name) {
        // Null or empty names never match; matching is case-insensitive under the source group's
        // rules.
        if ((name == null) || (name.length() <= 0)) {
            return null;
        }

        for (final Iterator itqueries = this.queries.iterator();
                itqueries.hasNext();) {
            final DataQueryImpl search = (DataQueryImpl)itqueries.next();

            if (this.source.getGroup().equalsIgnoreCase(search.getName(), name)) {
                return search;
            }
        }

        return null;
    }

    /**
    * @see DataQueryCollection#find(DataRange)
    */
    public DataQuery find(final DataRange dr) {
        if (dr != null) {
            for (final Iterator itqueries = this.queries.iterator();
                    itqueries.hasNext();) {
                final DataQueryImpl search = (DataQueryImpl)itqueries.next();

                if (search.isListening(dr)) {
                    return search;
                }
            }
        }

        return null;
    }

    /**
    * @see DataQueryCollection#getAdapter()
    */
    public AdapterStub getAdapter() {
        return this.book.getDataSourceCollection().getAdapter();
    }

    /**
    * @see DataQueryCollection#getNames()
    */
    public String[] getNames() {
        final DataQuery[] dq = get();

        String[] ret = null;

        // Names come back in refresh-index order, the same order as get(); null when empty.
        if (dq != null) {
            ret = new String[this.queries.getSize()];

            for (int i = 0; i < ret.length; i++) {
                ret[i] = dq[i].getName();
            }
        }

        return ret;
    }

    /**
    * Refresh DataQueries ordered by refresh index.
    */
    public void refresh() throws Exception {
        this.book.getLock();

        try {
            // The snapshot is taken under the lock, so queries added later are not refreshed by
            // this run.
            final DataQuery[] dqcontacts = get();

            if (dqcontacts != null) {
                this.book.getQueryPool().execute(new RefreshTask() {
                    
                    public void run() throws Exception {
                        // Each query is queued in refresh-index order through refresh(DataQuery).
                        for (int i = 0; i < dqcontacts.length; i++) {
                            DataQueryCollectionImpl.this.refresh(dqcontacts[i]);
                        }
                    }
                });
            }
        }
        finally {
            this.book.releaseLock();
        }
    }

    /**
    * @see DataQueryCollection#refresh(String)
    */
    public void refresh(final String name) throws Exception {
        refresh(find(name));
    }

    /**
    * @see DataQueryCollection#refresh(DataQuery)
    */
    public void refresh(final DataQuery dq) throws Exception {
        // A null query, for example from a failed find, is ignored.
        if (dq != null) {
            this.book.getLock();

            try {
                this.book.getQueryPool().execute(new RefreshTask() {
                    
                    public void run() throws Exception {
                        dq.refresh(DataQueryCollectionImpl.this.getAdapter());
                    }
                });
            }
            finally {
                this.book.releaseLock();
            }
        }
    }

    /**
    * @see DataQueryCollection#refresh(DataQuery, QueryListener)
    */
    public void refresh(final DataQuery dq, final QueryListener listener)
        throws Exception {
        if (dq != null) {
            this.book.getLock();

            try {
                // Unlike refresh(DataQuery), this runs on the calling thread rather than through
                // the query pool.
                dq.refresh(listener);
            }
            finally {
                this.book.releaseLock();
            }
        }
    }

    /**
    * Refresh all DataQuery parameters.
    */
    public void refreshParameters() {
        for (final Iterator it = this.queries.iterator(); it.hasNext();) {
            ((DataQueryImpl)it.next()).refreshParameters();
        }
    }

    /**
    * Returns true if any query requires the named parameter.
    */
    public boolean isParameterRequired(final String name) {
        for (final Iterator it = this.queries.iterator(); it.hasNext();) {
            if (((DataQueryImpl)it.next()).isParameterRequired(name)) {
                return true;
            }
        }

        return false;
    }

    /**
    * Returns true if any query uses the named parameter.
    */
    public boolean isParameterUsed(final String name) {
        for (final Iterator it = this.queries.iterator(); it.hasNext();) {
            if (((DataQueryImpl)it.next()).isParameterUsed(name)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Sets caching flag for all data queries in this collection.
     * @param value <code>true</code> - set caching on.
     */
    public void setCaching(final boolean value) {
        try {
            this.book.getLock();

            for (final Iterator it = this.queries.iterator(); it.hasNext();) {
                ((DataQueryImpl)it.next()).setCaching(value);
            }
        }
        finally {
            this.book.releaseLock();
        }
    }

    /**
     * Initializes caches of all data queries
     * in this collection.
     */
    public void initCaching() {
        try {
            this.book.getLock();

            for (final Iterator it = this.queries.iterator(); it.hasNext();) {
                ((DataQueryImpl)it.next()).initCache();
            }
        }
        finally {
            this.book.releaseLock();
        }
    }

    /**
    * Checks if the query name is valid and generates
    * <code>F1Exception</code> with relevant error code.
    * @param name unique data query name.
    * @throws F1Exception with relevant error code.
    */
    public void validateName(final String name) throws F1Exception {

        // Null throws a null-argument error, blank throws 31 and a case-insensitive duplicate
        // throws 57.
        if (name == null) {
            ObjConst.throwNullArgument();
        }

        if (name.trim().length() == 0) {
            ObjConst.throwError((short)31);
        }

        // check against existing names
        final String[] names = getNames();

        if (names != null) {
            for (int i = 0; i < names.length; i++) {
                if (this.source.getGroup().equalsIgnoreCase(names[i], name)) {
                    ObjConst.throwError((short)57);
                }
            }
        }
    }

    /**
     * Returns default data query name.
     * @return internationalized string.
     */
    public String getDefaultName() {
        return Resources.getResources(this.book.getGroup()).getString(1073741854);
    }

    /**
     * Generates default data query name that is not in use by
     * any other query in this collection and is valid.
     * @return default query name.
     */
    public String generateName() {
        this.book.getLock();

        try {
            final String pattern = getDefaultName();

            String name;
            int suffix = 1;

            // Tries "<default>1", "<default>2" and so on, with no space, and returns the first
            // valid one.
            do {
                name = new StringBuffer()
                       .append(pattern)
                       .append(String.valueOf(suffix++))
                       .toString();
            }
            while (!isNameValid(name));

            return name;
        }
        finally {
            this.book.releaseLock();
        }
    }

    /**
     * Checks if name is valid.
     * @param name unique data query name.
     * @return <code>true</code> if name is valid
     * <code>false</code> otherwise.
     */
    public boolean isNameValid(final String name) {
        try {
            validateName(name);
        }
        catch (final F1Exception e) {
            return false;
        }

        return true;
    }

    private void init(final Source source, final BookImpl book) {
        this.book = book;
        this.source = source;
        // The element class is looked up once and cached in the static field.
        this.queries = new IndexOwner((dataQueryImplClass == null) ? (dataQueryImplClass = class$("com.f1j.data.query.DataQueryImpl")) : dataQueryImplClass);
    }

    static Class class$(final String className) {
        try {
            return Class.forName(className);
        }
        catch (final ClassNotFoundException ee) {
            throw new NoClassDefFoundError(ee.getMessage());
        }
    }

    private Source source;
    private BookImpl book;
    private IndexOwner queries;
    static Class dataQueryImplClass;
}
