package com.f1j.data.query;

/**
 * Describes one field of a query result.
 */
public interface FieldInfo2 {
	String getName();

	String getQualifiedName();

	int getTypeFlags();

	/**
	 * A java.sql.Types code, as JdbcQuery reads from a result's metadata.
	 */
	int getSqlType();

	int getGroupIndex();
}
