package com.f1j.data.query;

/**
 * Information of a field in a row.
 * 
 */
public class FieldInfo implements FieldInfo2{

	/**
	 * Group index, or QueryMetaData.kNoGroup when the field has none.
	 */
	private final int group;
	private final int type;

	private final String name;
	private final String qualifiedName;

	/**
	 * Constructs a new field.
	 * @param qualifiedName qualified field name
	 * @param name field name
	 * @param type field type
	 * @param group field group
	 */
	public FieldInfo(final String qualifiedName, final String name, final int type, final int group) {
		this.name = name;
		this.type = type;
		this.group = group;
		this.qualifiedName = qualifiedName;
	}

	/**
	 * Returns the field group.
	 * @return the field group
	 */
	public int getGroupIndex() {
		return group;
	}

	/**
	 * Returns the field name.
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Returns the qualified name of the field.
	 * @return qualified field name
	 */
	public String getQualifiedName() {
		return qualifiedName;
	}

	/**
	 * Returns the field type.
	 * @return the field type
	 */
	public int getTypeFlags() {
		return type;
	}

	/**
	 * Returns equivalent sql type.
	 */
	public int getSqlType() {
		// Maps the type flags above to a SQL type code.
		return FieldDefinition.sqlTypeFromFlags(type);
	}
}
