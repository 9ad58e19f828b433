/*
 * Holds the field and group arrays of a query's metadata and answers the per-index questions of
 * QueryMetaDataBase by reading those arrays. A null array counts as zero entries. The index
 * getters assume a valid position and read the array directly. Copying builds new FieldInfo and
 * GroupInfo objects, so a copy holds only the values those constructors take.
 */
package com.f1j.data.query;

import com.quavivan.util.CopyInfo;
import com.quavivan.util.Copyable;

public class FieldSet extends QueryMetaDataBase
{

    public FieldSet(FieldInfo2 fields[], QueryElement groups[])
    {
        this.fields = fields;
        this.groups = groups;
    }

    public Copyable clone(CopyInfo info)
    {
        FieldSet result = new FieldSet(null, null);
        result.copy(this, info);
        return result;
    }

    public void copy(Copyable other, CopyInfo info)
    {
        // Only the qualified name, name, type flags and group index of each field, and the name
        // and index of each group, are passed to the copies.
        FieldSet t = (FieldSet)other;
        if (t.fields != null)
        {
            fields = new FieldInfo2[t.fields.length];
            for (int i = 0; i < t.fields.length; i++)
                fields[i] = new FieldInfo(t.fields[i].getQualifiedName(), t.fields[i].getName(), t.fields[i].getTypeFlags(), t.fields[i].getGroupIndex());

        } else
        {
            fields = null;
        }
        if (t.groups != null)
        {
            groups = new QueryElement[t.groups.length];
            for (int i = 0; i < groups.length; i++)
                groups[i] = new GroupInfo(t.groups[i].getName(), t.groups[i].getIndex());

        } else
        {
            groups = null;
        }
    }

    public FieldInfo2[] getFields()
    {
        return fields;
    }

    public QueryElement[] getGroups()
    {
        return groups;
    }

    public int getFieldCount()
    {
        if (fields == null)
            return 0;
        else
            return fields.length;
    }

    public String getFieldName(int index)
    {
        return fields[index].getName();
    }

    public String getQualifiedFieldName(int index)
    {
        return fields[index].getQualifiedName();
    }

    public int getFieldType(int index)
    {
        return fields[index].getTypeFlags();
    }

    public int getSQLFieldType(int index)
    {
        return fields[index].getSqlType();
    }

    public int getFieldGroup(int index)
    {
        return fields[index].getGroupIndex();
    }

    public int getGroupCount()
    {
        if (groups == null)
            return 0;
        else
            return groups.length;
    }

    public String getGroupName(int index)
    {
        return groups[index].getName();
    }

    public int getGroupIndex(int index)
    {
        return groups[index].getIndex();
    }

    /**
     * Searches the groups in order for the first one whose index equals the argument; returns null
     * when nothing matches or there are no groups.
     */
    public QueryElement findGroupByIndex(int fieldIndex)
    {
        if (groups != null && groups.length > 0)
        {
            for (int i = 0; i < groups.length; i++)
                if (fieldIndex == groups[i].getIndex())
                    return groups[i];

            return null;
        } else
        {
            return null;
        }
    }

    /**
     * Package-visible so that ProjectedFieldSet can cast and replace them.
     */
    FieldInfo2 fields[];
    QueryElement groups[];
}
