/*
 * Describes one result column: its name, table, schema and catalog, a label, a numeric SQL type
 * code and the index of the group it belongs to. The constructor derives a qualified name and type
 * flags once, and neither is recomputed later. Only the group index can change after construction.
 * Two static tables convert between SQL type codes and the flag constants of QueryMetaData.
 */
package com.f1j.data.query;

import com.obvivio.util.Assert;
import com.f1j.data.jdbc.Identifier;
import com.quavivan.util.CopyInfo;
import com.quavivan.util.Copyable;
import com.quavivan.util.Obj;
import com.quavivan.util.StringHelpers;

public class FieldDefinition extends Obj
    implements FieldInfo2
{


    public FieldDefinition(String name, String tableName, String schemaName, String catalogName, String label, int sqlType, int index)
    {
        this.name = name;
        this.tableName = tableName;
        this.schemaName = schemaName;
        this.catalogName = catalogName;
        this.remarks = label;
        this.sqlType = sqlType;
        groupIndex = index;
        // Rejects a null or empty name; the qualified name falls back to it when there is no
        // table.
        Assert.isTrue(StringHelpers.isNotNullOrEmpty(this.name, true));
        // The identifier is built from schema, table and name; the catalog is not part of it.
        qualifiedName = StringHelpers.isNullOrEmpty(this.tableName, true) ? this.name : (new Identifier(this.schemaName, this.tableName, this.name)).toString();
        // sqlType has no setter, so these flags stay in step with it.
        typeFlags = typeFlagsFromSqlType(this.sqlType);
    }

    public Copyable clone(CopyInfo info)
    {
        // Goes through the constructor, so the qualified name and flags are derived again and the
        // current group index is carried over.
        return new FieldDefinition(name, tableName, schemaName, catalogName, remarks, sqlType, groupIndex);
    }

    public String getName()
    {
        return name;
    }

    public String getQualifiedName()
    {
        return qualifiedName;
    }

    public int getTypeFlags()
    {
        return typeFlags;
    }

    public String getCatalogName()
    {
        return catalogName;
    }

    public String getSchemaName()
    {
        return schemaName;
    }

    public int getGroupIndex()
    {
        return groupIndex;
    }

    public String getTableName()
    {
        return tableName;
    }

    public int getSqlType()
    {
        return sqlType;
    }

    public String getLabel()
    {
        return name;
    }

    /**
     * ProjectedFieldSet.setFieldOrder sets this to the field's position in its new group order.
     */
    public void setGroupIndex(int index)
    {
        groupIndex = index;
    }

    /**
     * Codes not listed here give kTypeText, as 1 and 12 do; 93 sets both the time flag and the
     * date flag.
     */
    private static int typeFlagsFromSqlType(int sqlType)
    {
        int flags;
        switch (sqlType)
        {
        default:
            flags = QueryMetaData.kTypeText;
            break;

        case -1:
            flags = QueryMetaData.kTypeLongText;
            break;

        case -6:
        case -5:
        case 2:
        case 3:
        case 4:
        case 5:
            flags = QueryMetaData.kTypeNumber;
            break;

        case 6:
        case 7:
        case 8:
            flags = QueryMetaData.kTypeDouble;
            break;

        case 1:
        case 12:
            flags = QueryMetaData.kTypeText;
            break;

        case -7:
            flags = QueryMetaData.kTypeBoolean;
            break;

        case 91:
            flags = QueryMetaData.kTypeDate;
            break;

        case 92:
            flags = QueryMetaData.kTypeTime;
            break;

        case 93:
            flags = QueryMetaData.kTypeTime | QueryMetaData.kTypeDate;
            break;
        }
        return flags;
    }

    /**
     * Matches the exact flag value, so any value that is not one of the listed constants gives 12.
     * The two tables are not inverses: code 2 maps to kTypeNumber, and kTypeNumber maps back to 8.
     */
    public static int sqlTypeFromFlags(int typeFlags)
    {
        int result;
        switch (typeFlags)
        {
        default:
            result = 12;
            break;

        case QueryMetaData.kTypeShort:
            result = 5;
            break;

        case QueryMetaData.kTypeInteger:
            result = 4;
            break;

        case QueryMetaData.kTypeLong:
            result = -5;
            break;

        case QueryMetaData.kTypeText:
            result = 12;
            break;

        case QueryMetaData.kTypeDouble:
            result = 8;
            break;

        case QueryMetaData.kTypeFloat:
            result = 7;
            break;

        case QueryMetaData.kTypeNumber:
            result = 8;
            break;

        case QueryMetaData.kTypeBoolean:
            result = -7;
            break;

        case QueryMetaData.kTypeDate:
            result = 91;
            break;

        case QueryMetaData.kTypeTime:
            result = 92;
            break;

        case QueryMetaData.kTypeTimeStamp:
            result = 93;
            break;

        case QueryMetaData.kTypeLongText:
            result = -1;
            break;
        }
        return result;
    }

    private String name;
    private String qualifiedName;
    private int typeFlags;
    private String catalogName;
    private String schemaName;
    /**
     * Unlike the other fields this can change; after setFieldOrder it holds the field's position
     * in the group array.
     */
    private int groupIndex;
    private String tableName;
    private String remarks;
    private int sqlType;
}
