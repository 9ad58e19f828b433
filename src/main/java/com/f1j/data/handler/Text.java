/*
 * Holds the settings for reading a text into query rows, and does the reading. Column names and
 * formats live in two lists that set pads with nulls, so a column can be set by index before the
 * ones below it are. write and read store and restore these settings as a count followed by name
 * and format pairs. readRows splits each line with the abstract splitLine, decides which columns
 * hold numbers, names the columns, and builds one row per line. The rows come back in a Rows
 * cursor described by Fields metadata.
 */
package com.f1j.data.handler;

import com.f1j.data.query.RowBuilder;
import com.f1j.data.query.FieldInfo2;
import com.f1j.data.query.QueryMetaDataBase;
import com.f1j.data.query.QueryElement;
import com.f1j.data.query.QueryMetaData;
import com.f1j.data.query.QueryRow;
import com.f1j.data.query.QueryRow2;
import com.f1j.data.query.QueryValue;
import com.f1j.data.query.QueryValue2;
import com.f1j.data.query.RowSource;
import com.f1j.spreadsheet.BiffSheetReader;
import com.f1j.spreadsheet.ModelOutput;
import com.quavivan.util.CopyInfo;
import com.quavivan.util.Copyable;
import com.quavivan.util.F1Exception;
import com.quavivan.util.Group;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.sql.Types;
import java.util.ArrayList;

/**
 * A handler of text data: the row the data starts on, and per column a name and the format its
 * values are read with.
 */
public abstract class Text extends Handler
{
	private int startRow;
	private boolean fieldNamesInFirstRow;
	private final ArrayList columnNames = new ArrayList();
	private final ArrayList columnFormats = new ArrayList();

	protected Text(Group group)
	{
		super(group);
	}

	public void setStartRow(int startRow)
	{
		this.startRow = startRow;
	}

	public int getStartRow()
	{
		return startRow;
	}

	/**
	 * With field names in the first row, the first line read (at the start row) names the columns
	 * that setColumnName leaves unnamed, and is no data row.
	 */
	public void setFieldNamesInFirstRow(boolean fieldNames)
	{
		fieldNamesInFirstRow = fieldNames;
	}

	public boolean isFieldNamesInFirstRow()
	{
		return fieldNamesInFirstRow;
	}

	public void setColumnName(int column, String name)
	{
		set(columnNames, column, name);
	}

	public String getColumnName(int column)
	{
		return column < columnNames.size() ? (String) columnNames.get(column) : null;
	}

	/** Takes the start row and the column names and formats of the other handler. */
	public void copySettings(Text other)
	{
		// The lists are refilled, not shared, so later changes to either handler don't reach the
		// other.
		startRow = other.startRow;
		fieldNamesInFirstRow = other.fieldNamesInFirstRow;
		columnNames.clear();
		columnNames.addAll(other.columnNames);
		columnFormats.clear();
		columnFormats.addAll(other.columnFormats);
	}

	/** The settings a file keeps with the query: the start row, field names, and each column's name and format. */
	public void write(ModelOutput out) throws Exception
	{
		out.writeInt(startRow);
		out.writeByte((byte) (fieldNamesInFirstRow ? 1 : 0));
		// Writes as many columns as the longer list holds, and the shorter list's missing entries
		// come out as a null name or as format 0.
		int columns = Math.max(columnNames.size(), columnFormats.size());
		out.writeCount(columns);
		for (int c = 0; c < columns; c++)
		{
			out.writeString(getColumnName(c));
			out.writeInt(getColumnDataFormat(c));
		}
	}

	/** Takes back the settings write wrote. */
	public void read(BiffSheetReader in) throws Exception
	{
		startRow = in.readInt();
		fieldNamesInFirstRow = in.readByte() != 0;
		// An empty stored name is taken back as unnamed (null).
		for (int c = 0, columns = in.readCount(); c < columns; c++)
		{
			String name = in.readString();
			setColumnName(c, name.length() == 0 ? null : name);
			setColumnDataFormat(c, in.readInt());
		}
	}

	public void setColumnDataFormat(int column, int format)
	{
		set(columnFormats, column, Integer.valueOf(format));
	}

	/**
	 * The format of the column's values; 0 (general) when none is set.
	 */
	public int getColumnDataFormat(int column)
	{
		Object format = column < columnFormats.size() ? columnFormats.get(column) : null;
		return format == null ? 0 : ((Integer) format).intValue();
	}

	private static void set(ArrayList list, int index, Object value)
	{
		// Pads with nulls up to the index: setting index 3 on an empty list gives [null, null,
		// null, value].
		while (list.size() <= index)
			list.add(null);
		list.set(index, value);
	}

	/**
	 * Splits one line of the text into its fields.
	 */
	protected abstract String[] splitLine(String line);

	/**
	 * A reader of the stream in the handler's code page (0: the platform's).
	 */
	public Reader getReader(InputStream stream)
	{
		return new InputStreamReader(stream, charsetOf(getCodePage()));
	}

	static Charset charsetOf(int codePage)
	{
		// 0 stands for the platform's default charset.
		if (codePage == 0)
			return Charset.defaultCharset();
		try
		{
			// 1200 maps to UTF-16LE, 65001 to UTF-8, 1250 to 1258 to windows-NNNN, and any other
			// code page to x-windows-NNNN. If Charset.forName throws for that name, MS plus the
			// number is tried and then the platform default, so 932 tries x-windows-932 and then
			// MS932, and this method never throws.
			return Charset.forName(codePage == 1200 ? "UTF-16LE" : codePage == 65001 ? "UTF-8" : codePage >= 1250 && codePage <= 1258 ? "windows-" + codePage : "x-windows-" + codePage);
		}
		catch (Exception e)
		{
			try
			{
				return Charset.forName("MS" + codePage);
			}
			catch (Exception e2)
			{
				return Charset.defaultCharset();
			}
		}
	}

	/**
	 * Reads the text into rows. Lines before the start row (1 is the first line) are skipped, as
	 * are empty lines. A column is a number column when its format says so (2), or when it is
	 * general (0) and every value in it is a number; text (1) and string (9) columns and the others
	 * are text. A column is named by setColumnName, by the first row when it holds the field names,
	 * or "Column" and its number.
	 */
	public RowSource readRows(Reader reader, int maxRows) throws IOException
	{
		// An already buffered reader is used as it is. Either way it is closed in the finally
		// below, even when splitLine throws.
		BufferedReader in = reader instanceof BufferedReader ? (BufferedReader) reader : new BufferedReader(reader);
		ArrayList lines = new ArrayList();
		int columns = 0;
		int lineNumber = 0;
		try
		{
			// maxRows of 0 or less means no limit. The limit counts kept lines, the header line
			// included, so with field names at most maxRows - 1 data rows come back. A line is
			// read before the limit is checked, and that line is then dropped.
			for (String line; (line = in.readLine()) != null && (maxRows <= 0 || lines.size() < maxRows);)
			{
				// lineNumber counts every line, empty ones too, so a start row of 0 or 1 keeps all
				// lines and a start row of 3 skips the first two.
				if (++lineNumber < startRow || line.length() == 0)
					continue;
				String[] fields = splitLine(line);
				// Lines may have different field counts, and the widest line sets the column
				// count.
				columns = Math.max(columns, fields.length);
				lines.add(fields);
			}
		}
		finally
		{
			in.close();
		}
		// The header is the first kept line, which is not the start row line when that line was
		// empty.
		String[] header = fieldNamesInFirstRow && !lines.isEmpty() ? (String[]) lines.remove(0) : new String[0];
		boolean[] numeric = new boolean[columns];
		for (int c = 0; c < columns; c++)
		{
			int format = getColumnDataFormat(c);
			// A general column starts out numeric only if there are data lines, and any non-blank
			// field that isn't a number makes it text. "1", " 2.5" and "" stay numeric, while "1"
			// and "a" become text. Format 2 is numeric without a check.
			numeric[c] = format == 2 || (format == 0 && !lines.isEmpty());
			for (int r = 0; format == 0 && numeric[c] && r < lines.size(); r++)
			{
				String[] fields = (String[]) lines.get(r);
				if (c < fields.length && fields[c].trim().length() > 0 && toNumber(fields[c]) == null)
					numeric[c] = false;
			}
		}
		Field[] columnFields = new Field[columns];
		for (int c = 0; c < columns; c++)
		{
			String name = getColumnName(c);
			// Names come from setColumnName, then from the header field, then from "Column" plus
			// the 1-based number, such as Column3 for the third column; a blank name counts as
			// missing.
			if ((name == null || name.trim().length() == 0) && c < header.length)
				name = header[c];
			if (name == null || name.trim().length() == 0)
				name = "Column" + (c + 1);
			columnFields[c] = new Field(name, numeric[c]);
		}
		QueryMetaData metaData = new Fields(columnFields);
		QueryRow[] rows = new QueryRow[lines.size()];
		RowBuilder builder = QueryRow.createRow(metaData);
		// One builder serves every row. Each cell of a row is set or cleared before take, so no
		// value carries over from the line before.
		for (int r = 0; r < rows.length; r++)
		{
			String[] fields = (String[]) lines.get(r);
			for (int c = 0; c < columns; c++)
			{
				String field = c < fields.length ? fields[c] : "";
				// A short line reads as empty fields, and an empty field becomes an empty cell. In
				// a format 2 column, a field that isn't a number is kept as a string.
				Double number = numeric[c] ? toNumber(field) : null;
				if (number != null)
					builder.setDouble(c, number.doubleValue());
				else if (field.length() == 0)
					builder.clearValue(c);
				else
					builder.setString(c, field);
			}
			rows[r] = builder.take();
		}
		return new Rows(metaData, rows);
	}

	/**
	 * Trims first, so " 12 " reads as 12; anything that Double.valueOf rejects gives null.
	 */
	private static Double toNumber(String field)
	{
		try
		{
			return Double.valueOf(field.trim());
		}
		catch (NumberFormatException e)
		{
			return null;
		}
	}

	/**
	 * A column of a text: its name, and whether it holds numbers (else text).
	 */
	static final class Field implements FieldInfo2
	{
		private final String name;
		private final boolean numeric;

		Field(String name, boolean numeric)
		{
			this.name = name;
			this.numeric = numeric;
		}

		public String getName()
		{
			return name;
		}

		public String getQualifiedName()
		{
			return name;
		}

		public int getTypeFlags()
		{
			// A numeric column reports the double type and any other column reports text, matching
			// getSqlType's DOUBLE or VARCHAR.
			return numeric ? QueryMetaData.kTypeDouble : QueryMetaData.kTypeText;
		}

		public int getSqlType()
		{
			return numeric ? Types.DOUBLE : Types.VARCHAR;
		}

		public int getGroupIndex()
		{
			return QueryMetaData.kNoGroup;
		}
	}

	/**
	 * The columns of a text; a text has no groups.
	 */
	static final class Fields extends QueryMetaDataBase
	{
		private final Field[] fields;

		Fields(Field[] fields)
		{
			this.fields = fields;
		}

		public int getFieldCount()
		{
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

		public int getFieldGroup(int index)
		{
			return QueryMetaData.kNoGroup;
		}

		public int getSQLFieldType(int index)
		{
			return fields[index].getSqlType();
		}

		public int getGroupCount()
		{
			return 0;
		}

		public String getGroupName(int index)
		{
			return null;
		}

		public int getGroupIndex(int index)
		{
			return QueryMetaData.kNoGroup;
		}

		public FieldInfo2[] getFields()
		{
			// Hands out a copy of the array, so callers cannot replace this object's fields.
			return (FieldInfo2[]) fields.clone();
		}

		public QueryElement[] getGroups()
		{
			return new QueryElement[0];
		}

		public Copyable clone(CopyInfo info)
		{
			// The copy shares the Field objects, whose fields are all final.
			return new Fields(fields.clone());
		}
	}

	/**
	 * The rows read from a text, handed over one by one.
	 */
	static class Rows implements RowSource
	{
		private final QueryMetaData metaData;
		private final QueryRow[] rows;
		/**
		 * -1 is before the first row, and rows.length is past the last row, where next stops
		 * moving.
		 */
		private int current = -1;

		Rows(QueryMetaData metaData, QueryRow[] rows)
		{
			this.metaData = metaData;
			this.rows = rows;
		}

		public boolean next()
		{
			// Moves one row at a time until past the end and stays there, so calling next again
			// after it returned false keeps returning false.
			if (current < rows.length)
				current++;
			return current < rows.length;
		}

		public void close()
		{
			// Jumps past the end, so buildRow and getValueAt give nothing after close.
			current = rows.length;
		}

		public QueryMetaData getMetaData()
		{
			return metaData;
		}

		public QueryRow2 buildRow()
		{
			// Null before the first call to next and after the end.
			return current >= 0 && current < rows.length ? rows[current] : null;
		}

		public QueryValue2 getValueAt(int column) throws F1Exception
		{
			QueryRow2 row = buildRow();
			return row == null ? QueryValue.getNull() : row.getCell(column);
		}
	}
}
