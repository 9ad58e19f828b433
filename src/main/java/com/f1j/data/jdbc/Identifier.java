package com.f1j.data.jdbc;

/**
 * A catalog.schema.table name; for columns the last part holds the column name.
 */
public class Identifier extends QualifiedName 
{

	public static final Identifier EMPTY = new Identifier((String)null, (String)null, (String)null);

	public Identifier(String catalog, String schema,String table) 
	{ 
		super(catalog,schema , table); 
	}

	public Identifier(Identifier identifier, String table)
	{
		super(identifier, table); 
	}

	/**
	 * shift drops trailing parts: 0 keeps catalog, schema and table; 1 fills only catalog and
	 * schema; 2 only catalog.
	 */
	public Identifier(String storedName, int shift) 
	{
	  super(splitStoredName(storedName, shift));
	}

	
	// Splits a stored name into its parts; '!' separates parts ("!!" is a literal '!'), '?' after a separator escapes the next '?' or '!'.
	private static String[] splitStoredName(String storedName, int shift) 
	{
        int length = storedName.length();
        String[] parts = new String[3];
        StringBuffer buffer = new StringBuffer();
        int count = 0;
        boolean separatorPending = false;
        boolean escapePending = false;
        int pos = 0;

        char ch;
        do {
            // Character 0 marks end of input; it flushes the last part and ends the loop.
            ch = pos < length ? storedName.charAt(pos++) : 0;
            if (separatorPending || ch == 0) {
                separatorPending = false;
                if (ch == 33) {
                    buffer.append(ch);
                    continue;
                }

                // parts has room for three, so a name with more than two separators overflows the
                // array.
                parts[count++] = buffer.toString();
                buffer.setLength(0);
                if (ch == 63) {
                    escapePending = true;
                    continue;
                }
            }

            if (escapePending) {
                escapePending = false;
                if (ch == 63) {
                    buffer.append(ch);
                } else if (ch == 33) {
                    separatorPending = true;
                }
            } else if (ch == 33) {
                separatorPending = true;
            } else {
                buffer.append(ch);
            }
        } while(ch != 0);

        // Parts are taken from the end, so "a!b" with shift 0 gives catalog null, schema "a",
        // table "b".
        return new String[]{count > 2 - shift && 2 - shift >= 0 ? parts[0] : null, count > 1 - shift && 1 - shift >= 0 ? parts[count - (2 - shift)] : null, count > 0 && shift == 0 ? parts[count - 1] : null};
    }
	
	
	/**
	 * The table group (schema) part.
	 */
	public String getGroupName()
	{
		return this.catalog;
	}

	/**
	 * The table part; for a table's own identifier its name.
	 */
	public String getTableName()
	{
		return this.schema;
	}

	/**
	 * The column part.
	 */
	public String getColumnName()
	{
		return this.table;
	}

	/**
	 * The name of what the identifier names: its last part.
	 */
	public String getName()
	{
		return this.table != null ? this.table : this.schema != null ? this.schema : this.catalog;
	}

	/**
	 * The form the identifier is saved in, which the stored-name constructor reads back: the
	 * parts from the first to the last one given (the reader takes them from the end), separated
	 * by '!'; a '!' in a part is doubled, and a part after the first that begins with '?' begins
	 * with "??".
	 */
	public String toStorageString()
	{
		String[] parts = { this.catalog, this.schema, this.table };
		int n = this.table != null ? 3 : this.schema != null ? 2 : 1;
		int first = this.catalog != null ? 0 : this.schema != null ? 1 : n - 1;
		StringBuffer buffer = new StringBuffer();
		for (int i = first; i < n; i++)
		{
			if (i > first)
				buffer.append('!');
			String part = parts[i] == null ? "" : parts[i];
			for (int j = 0; j < part.length(); j++)
			{
				char ch = part.charAt(j);
				if (ch == '!')
					buffer.append("!!");
				else if (ch == '?' && j == 0 && i > first)
					buffer.append("??");
				else
					buffer.append(ch);
			}
		}
		return buffer.toString();
	}

	public boolean isAllColumns() 
	{
		return "*".equals(this.table);
	}

	public String toNormalizedString(QueryDefinition queryDefinition) {
		return normalize(queryDefinition, this.catalog, this.schema, this.table);
	}

	public String toNormalizedTable(QueryDefinition queryDefinition) {
		return normalize(queryDefinition, this.catalog, this.schema, (String)null);
	}

	public String toNormalizedString(QueryDefinition queryDefinition, boolean includeCatalog, boolean includeSchema, boolean includeTable) {
		// Catalog and table together always bring in the schema, so the dotted name keeps its
		// position.
		if (includeCatalog && includeTable) 
		{
			includeSchema = true;
		}

		return normalize(queryDefinition, includeCatalog?this.catalog:null, includeSchema?this.schema:null, includeTable?this.table:null);
	}

	private static String normalize(QueryDefinition queryDefinition, String catalog, String schema, String table)
	{
		StringBuffer buffer = new StringBuffer();
		if(catalog !=null)
		{
			buffer.append(queryDefinition.quoteIdentifier(catalog));
		}

		if (schema != null) 
		{
			// A dot is added only after a present earlier part, so a missing schema yields "table"
			// not ".table".
			if (catalog != null) 
			{
				buffer.append('.');
			}

			buffer.append(queryDefinition.quoteIdentifier(schema));
		}

		if (table != null) 
		{
			if (schema != null) 
			{
				buffer.append('.');
			}

			buffer.append(queryDefinition.quoteIdentifier(table));
		}

		return buffer.toString();
	}

}
