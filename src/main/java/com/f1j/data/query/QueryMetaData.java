package com.f1j.data.query;

import com.quavivan.util.CopyInfo;
import com.quavivan.util.Copyable;

/**
 * Provides information about the columns in a query.
 * 
 */
public interface QueryMetaData {

	/** no group indicator */
	public static final int kNoGroup = -1;
	/** mask for numeric types */
	public static final int kTypeNumericMask =        0x000000FF;
	/** mask for boolean types */
	public static final int kTypeBooleanMask =        0x00000300;
	/** mask for text types */
	public static final int kTypeTextMask =           0x00003C00;
	/** mask for date data types */
	public static final int kTypeDateMask =           0x0003C000;
	/** mask for binary data types */
	public static final int kTypeBinaryMask =         0x00FC0000;
	/** mask for miscellaneous types */
	public static final int kTypeMiscMask =           0xFF000000;
	/** field type unknown */
	public static final int kTypeNull =   0;
	/** field is skipped by processing */
	public static final int kTypeSkip =   0x01000000;
	/** field is a signed 16 bit number */
	public static final int kTypeShort =  1;
	/** field is a signed 32 bit number */
	public static final int kTypeInteger =2;
	/** field is a signed 32 bit number */
	public static final int kTypeInt =    2;
	/** field is a signed 64 bit number */
	public static final int kTypeLong =   3;
	/** field is a float type, 32 bit */
	public static final int kTypeFloat =  0x10;
	/** field is a double type, 64 bit */
	public static final int kTypeDouble = 0x20;
	/** field is any numeric type */
	public static final int kTypeNumber = 0xFF;
	/** field is a boolean field type */
	public static final int kTypeBoolean= 0x100;
	/** field is a text field */
	public static final int kTypeText =   0x400;
	/** field is a long text field */
	public static final int kTypeLongText =   0x800;
	/** field is a date (SQL) */
	public static final int kTypeDate =   0x4000;
	/** field is a time (SQL) */
	public static final int kTypeTime =   0x8000;
	/** field is a timestamp (SQL) */
	public static final int kTypeTimeStamp = 0xC000;

	/**
	 * Indicates if this this meta data describes a mapper.
	 * @return true if mapper, false if query
	 */
	public abstract boolean isMapper();

	/**
	 * Returns the field count.
	 * @return int
	 */
	public abstract int getFieldCount();

	/**
	 * Returns the name of the field.
	 * @return String
	 */
	public abstract String getFieldName(int fieldIndex);

	/**
	 * Returns the qualified name of the field.
	 * (Same as getFieldName unless this is a mapper)
	 * @param fieldIndex field index
	 * @return qualified field name
	 */
	public abstract String getQualifiedFieldName(int fieldIndex);

	/**
	 * Returns the type of the field.
	 * @return int
	 */
	public abstract int getFieldType(int fieldIndex);

	/**
	 * Returns the group of the field.
	 * @return int
	 */
	public abstract int getFieldGroup(int fieldIndex);

	/**
	 * Returns the SQL type of the field.
	 * @return int
	 */
	public abstract int getSQLFieldType(int fieldIndex);

	/**
	 * Finds the index of the field name.
	 * @return int
	 */
	public abstract int findFieldName(String fieldName);

	/**
	 * Returns the group count.
	 * @return int
	 */
	public abstract int getGroupCount();

	/**
	 * Returns the name of the group.
	 * @return String
	 */
	public abstract String getGroupName(int groupIndex);

	/**
	 * Returns the index of the group.
	 * @return int
	 */
	public abstract int getGroupIndex(int groupIndex);

	/**
	 * Returns the list of all fields and their types
	 */
	public FieldInfo2[] getFields();
	/**
	 * Returns the list of all groups
	 */
	public QueryElement[] getGroups();

	/**
	 * Compares this metadata with another for similarity.
	 * @param metaData metadata to compare against
	 * @return true if the metadata describes essentially the same result set
	 */
	public boolean isMetaDataSimilar(QueryMetaData metaData);

	/**
	 * Dump to string
	*/
	public abstract String dumpDebugData();

	/**
	 * Implementations return a copy of this metadata for the given copy context.
	 */
	public abstract Copyable clone(CopyInfo cInfo);
}
