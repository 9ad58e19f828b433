/*
 * Models one column of a Table in a JDBC query. Its identifier is the table's identifier extended
 * by the column name. refresh loads the column's field values from the query's ColumnProvider into
 * a StringArray, and getField and getFieldCount read that array. Uniqueness is recomputed through
 * the parent Table every time it is asked for.
 */
package com.f1j.data.jdbc;

import com.quavivan.util.CopyInfo;
import com.quavivan.util.Copyable;
import com.quavivan.util.Group;
import com.quavivan.util.StringArray;

public class Column extends DataObject 
{

	/**
	 * Null when no values are loaded, and getFieldCount reports 0 in that case; getField needs
	 * values to be loaded first.
	 */
	private StringArray fieldNames;
	private short type;
	private boolean all;
	private boolean unique = false;
	private String prefix;
	private String suffix;
	
	public String getAbsoluteName()
	{
		return super.identifier.toString();
	}

	public String getName()
	{
		// The constructor puts the column name into the identifier's table slot, so this returns
		// the column's own name.
		return super.identifier.getTable();
	}

	/**
	 * The name as the column list shows it, between the prefix and suffix set for it.
	 */
	public String getDisplayName()
	{
		return (prefix == null ? "" : prefix) + getName() + (suffix == null ? "" : suffix);
	}

	/**
	 * The column's place among the columns of its table.
	 */
	public int getIndex()
	{
		return getParent() == null ? -1 : getParent().indexOfChild(getName(), false);
	}

	public String getField(int index)
	{
		return fieldNames.getString(index);
	}

	public int getFieldCount() {
		return fieldNames == null?0:fieldNames.getSize();
	}

	public short getType(){
		return this.type;
	}

	public Table getTable()
	{
		return (Table)this.getParent();
	}

	public boolean isAll()
	{
		return this.all;
	}

	public boolean isUnique() 
	{
		((Table)this.getParent()).refreshColumnStatus();
		return this.unique;
	}

	public void setUnique(boolean unique) {
		this.unique = unique;
	}
	
	public void  refresh(Group group, int m)
	{
		// Values are cleared first, so a missing provider, a thrown exception (which is swallowed)
		// or an empty result all leave the column with no values.
		this.removeAllFields();
		ColumnProvider queryInfo = this.getQueryState().getQueryInfo();
			
		if(queryInfo != null) 
		{
			try {
				this.fieldNames = queryInfo.getFieldValues(group, super.identifier.toNormalizedTable(this.getQueryState()),super.identifier.toNormalizedString(this.getQueryState()) , m);
				if(this.fieldNames.getSize()<1)
					{
						removeAllFields();

					}
			} 
			catch (Exception e) 
			{

			}
		}
	}
	
	public void removeAllFields()
	{
		if(this.fieldNames != null) 
		{
			this.fieldNames.clear();
			this.fieldNames = null;
		}

	}

	void setPrefix(String m) {
		this.prefix = m;

	}

	void setSuffix(String m) {
		this.suffix =m;

	}

	void setTable(Table m) 
	{
		super.parent = m;


	}

	Column(Table m, String name, short type, boolean unique) 
	{
		super(m.getQueryState(), m,new Identifier(m.getIdentifier(), name));
		
		// all is true only for the column named "*".
		this.all = super.identifier.getTable().equals("*");
		this.type = type;
		this.unique = unique;

	}

	public Copyable clone(CopyInfo info)
	{
		Column column =  new Column((Table)this.getParent(),getName(),type, unique);
		column.copy(this, info);
		return column;

	}

	
	public void copy(Copyable source, CopyInfo info)
	{
		super.copy(source, info);
		Column column = (Column)source;
		// all is derived from the identifier that super.copy has just set, not taken from the
		// source.
		all = super.identifier.getTable().equals("*");
		type = column.type;
		unique = column.unique;
		removeAllFields();
		
		if(column.getFieldCount() > 0) 
		{
		
			// A new StringArray is built from the source's array; a source with no values leaves
			// this column with none.
			fieldNames = new StringArray(column.fieldNames.getArray(), false, true, false);
		}
	
	}

	
	
	
	
	public boolean isText() {
		// True only for type codes 1, 12 and -1.
		return this.getType() == 1 || this.getType() == 12 || this.getType() == -1;
	}
	


}
