/*
 * Contract for one cached result of a query under one sort order, as held in QueryCache's entry
 * list: its sort model, its validity, its dirty and changed flags, and reading and writing itself
 * in a book stream.
 */
package com.f1j.data.query;

import com.f1j.spreadsheet.BookReader;
import com.quavivan.util.DataWriter;

public interface QueryEntry
{

    public abstract void setChanged(boolean flag);

    public abstract boolean isValid();

    public abstract SortingModel2 getModel();

    public abstract void setDirty(boolean flag);

    public abstract Object clone();

    public abstract void load(BookReader datareader, QueryMetaData querymetadata, boolean flag)
        throws Exception;

    public abstract void write(DataWriter datawriter)
        throws Exception;

    public abstract QueryCacheType getType();
}
