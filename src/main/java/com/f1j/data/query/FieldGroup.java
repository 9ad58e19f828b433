/*
 * Holds one group of a field set: its name, table, schema, catalog, a distinct flag and an index,
 * all fixed at construction. Schema and catalog have no getters here and are only carried into
 * clones.
 */
package com.f1j.data.query;

import com.quavivan.util.CopyInfo;
import com.quavivan.util.Copyable;
import com.quavivan.util.Obj;

public class FieldGroup extends Obj
    implements QueryElement
{

    public FieldGroup(String name, String table, String schema, String catalog, boolean distinct, int index)
    {
        groupName = name;
        groupTable = table;
        groupSchema = schema;
        groupCatalog = catalog;
        this.distinct = distinct;
        this.index = index;
    }

    public Copyable clone(CopyInfo info)
    {
        return new FieldGroup(groupName, groupTable, groupSchema, groupCatalog, distinct, index);
    }

    public int getIndex()
    {
        return index;
    }

    /**
     * Returns the same value as getIndex, which is the array position of the field the group was
     * made for; FieldSet.findGroupByIndex matches on it.
     */
    public int getOrdinal()
    {
        return index;
    }

    public String getName()
    {
        return groupName;
    }

    public String getTable()
    {
        return groupTable;
    }

    public boolean isDistinct()
    {
        return distinct;
    }

    private String groupName;
    private String groupTable;
    private String groupSchema;
    private String groupCatalog;
    private boolean distinct;
    private int index;
}
