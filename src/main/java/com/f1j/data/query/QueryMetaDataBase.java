package com.f1j.data.query;

import com.quavivan.util.Obj;

/**
 * Shared part of query metadata: field lookup by name, the similarity test and a debug dump,
 * all built on the per-field accessors of the subclass.
 */
public abstract class QueryMetaDataBase extends Obj implements QueryMetaData
{
    /**
     * Plain metadata; a mapper overrides this.
     */
    public boolean isMapper()
    {
        return false;
    }

    /**
     * Matches the plain name first, then the qualified name, ignoring case; -1 when no field has it.
     */
    public int findFieldName(String fieldName)
    {
        // Every plain name is tried before any qualified name, so a plain-name match wins even on
        // a later field. A null name throws.
        int count = getFieldCount();
        for (int i = 0; i < count; i++)
            if (fieldName.equalsIgnoreCase(getFieldName(i)))
                return i;
        for (int i = 0; i < count; i++)
            if (fieldName.equalsIgnoreCase(getQualifiedFieldName(i)))
                return i;
        return -1;
    }

    /**
     * Similar metadata has the same fields, by name and type, in the same order.
     */
    public boolean isMetaDataSimilar(QueryMetaData metaData)
    {
        if (metaData == null || metaData.getFieldCount() != getFieldCount())
            return false;
        // Only names (ignoring case) and field types count. SQL types and groups are not compared.
        for (int i = 0; i < getFieldCount(); i++)
        {
            if (!getFieldName(i).equalsIgnoreCase(metaData.getFieldName(i))
                || getFieldType(i) != metaData.getFieldType(i))
                return false;
        }
        return true;
    }

    public String dumpDebugData()
    {
        StringBuffer buf = new StringBuffer();
        // One line per field, then one line per group.
        for (int i = 0; i < getFieldCount(); i++)
        {
            buf.append(i).append(": ").append(getQualifiedFieldName(i))
               .append(" type=").append(getFieldType(i))
               .append(" sql=").append(getSQLFieldType(i))
               .append(" group=").append(getFieldGroup(i)).append('\n');
        }
        for (int i = 0; i < getGroupCount(); i++)
            buf.append("group ").append(getGroupName(i)).append(" at ").append(getGroupIndex(i)).append('\n');
        return buf.toString();
    }
}
