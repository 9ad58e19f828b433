/*
 * Identifies the three kinds of query data, rows, text and DOM documents, as shared instances with
 * ids 0, 1 and 2. Each is tied to the class of its source type, loaded by name. Instances are
 * created lazily and never copied: clone returns the same object and copy does nothing, so compare
 * and QueryCache can test identity. Static helpers map codes, flags and listeners to these
 * instances.
 */
package com.f1j.data.query;

import com.quavivan.util.CopyInfo;
import com.quavivan.util.Copyable;
import com.quavivan.util.IdentifiedResource;

public class QueryCacheType extends IdentifiedResource
{

    private QueryCacheType(Class clazz, int id)
    {
        super((short)id);
        typeClass = clazz;
    }

    /**
     * Any two distinct instances compare as different, returning 1 rather than an ordering.
     */
    public int compare(Copyable other, CopyInfo info)
    {
        return this == other ? 0 : 1;
    }

    public Copyable clone(CopyInfo info)
    {
        return this;
    }

    public void copy(Copyable other, CopyInfo info)
    {
    }

    static QueryCacheType getH4Type()
    {
        if (h4Type == null)
            h4Type = new QueryCacheType(getH4Class(), 0);
        return h4Type;
    }

    static QueryCacheType getTextType()
    {
        if (textType == null)
            textType = new QueryCacheType(getTextClass(), 1);
        return textType;
    }

    static QueryCacheType getDomType()
    {
        if (domType == null)
            domType = new QueryCacheType(getDomClass(), 2);
        return domType;
    }

    public static Class getH4Class()
    {
        // Loaded by name on first use and kept in the static field afterwards.
        if (h4Class == null)
            return h4Class = loadClass("com.f1j.data.query.QueryCursor");
        else
            return h4Class;
    }

    public static Class getTextClass()
    {
        if (textClass == null)
            return textClass = loadClass("com.f1j.data.query.TextSource");
        else
            return textClass;
    }

    public static Class getDomClass()
    {
        if (domClass == null)
            return domClass = loadClass("com.f1j.data.query.DomSource");
        else
            return domClass;
    }

    public boolean isH4()
    {
        return typeClass.equals(getH4Class());
    }

    /** RSML is written from rows: only a result of rows can be exported as RSML. */
    public boolean canExportRSML()
    {
        return isH4();
    }

    public boolean isText()
    {
        return typeClass.equals(getTextClass());
    }

    public boolean isDom()
    {
        return typeClass.equals(getDomClass());
    }

    /**
     * A listener that implements several of these interfaces is taken as the first kind that
     * matches, checking rows, then text, then DOM. One that implements none is rejected with
     * QueryException.
     */
    public static QueryCacheType typeOf(DataListener listener)
        throws QueryException
    {
        QueryCacheType result;
        if (listener instanceof RowListener)
            result = getH4Type();
        else
        if (listener instanceof TextListener2)
            result = getTextType();
        else
        if (listener instanceof DomListener)
            result = getDomType();
        else
            throw new QueryException();
        return result;
    }

    /**
     * Flag values 1, 2 and 4 mean rows and any other value means text; this method never returns
     * DOM.
     */
    public static QueryCacheType fromFlags(int flags)
    {
        QueryCacheType result;
        switch (flags)
        {
        default:
            result = getTextType();
            break;

        case 1:
        case 2:
        case 4:
            result = getH4Type();
            break;
        }
        return result;
    }

    /**
     * Returns null for a code that matches none of the three ids; QueryCache.loadEntries reports
     * that as an invalid file.
     */
    public static QueryCacheType fromCode(int code)
    {
        if (code == getH4Type().getResourceId())
            return getH4Type();
        if (code == getTextType().getResourceId())
            return getTextType();
        if (code == getDomType().getResourceId())
            return getDomType();
        else
            return null;
    }

    /**
     * A missing class is rethrown as NoClassDefFoundError carrying the exception's message.
     */
    public static Class loadClass(String className)
    {
        Class result;
        try
        {
            result = Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
        return result;
    }

    private Class typeClass;
    private static QueryCacheType h4Type = null;
    private static QueryCacheType textType = null;
    private static QueryCacheType domType = null;
    static Class h4Class = null;
    static Class textClass = null;
    static Class domClass = null;
}
