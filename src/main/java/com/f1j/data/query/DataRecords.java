package com.f1j.data.query;

import com.f1j.data.DataRange;
import com.f1j.data.source.File;
import com.f1j.data.source.JDBC;
import com.f1j.data.source.PropertiesSource;
import com.f1j.data.source.Source;
import com.f1j.data.source.SourceImpl;
import com.f1j.spreadsheet.BiffSheetReader;
import com.f1j.spreadsheet.BookImpl;
import com.f1j.spreadsheet.CellRange;
import com.f1j.spreadsheet.ModelOutput;
import com.f1j.spreadsheet.SheetImpl;
import com.f1j.ss.report.ReportParameter;
import com.f1j.ss.report.ReportRangeImpl;
import com.quavivan.util.DataReader;

/**
 * The records the native format keeps a book's data in: the report parameters that are not the
 * system's own with their default and current values (0xF7C3), its data sources (0xF7C0) and their queries (0xF7C1, what each query
 * writes), the data ranges of each sheet (0xF7C2) and its report ranges (0xF7C4, before the
 * cells, whose field formulas need them). A source kept only until the book is saved and a
 * plug-in source are not written.
 */
public final class DataRecords
{
	/**
	 * Record ids; read dispatches on them, so writer and reader must use the same values.
	 */
	static final int SOURCE = 0xF7C0;
	static final int QUERY = 0xF7C1;
	static final int RANGE = 0xF7C2;
	static final int PARAMETER = 0xF7C3;
	static final int REPORT = 0xF7C4;

	private DataRecords()
	{
	}

	/** The book's report parameters, then its sources, each followed by its queries. */
	public static void writeBook(ModelOutput out, BookImpl book) throws Exception
	{
		// the report parameters come first, so the query parameters read after them find theirs
		ReportParameter[] parameters = book.getReportParameterCollection().get();
		// A null array means no parameters.
		for (int i = 0; parameters != null && i < parameters.length; i++)
		{
			ReportParameter parameter = parameters[i];
			// System parameters are not written.
			if (parameter.isSystem())
				continue;
			out.writeRecordId(PARAMETER);
			out.writeString(parameter.getName());
			out.writeShort(parameter.getType().getShortType());
			out.writeString(parameter.getDefaultValue());
			// Flag bits: 1 required, 2 password, 4 output, 8 hidden, 0x10 defined name, 0x20
			// current value follows. A required, hidden parameter with a value gives 0x29.
			out.writeByte((byte) ((parameter.isRequired() ? 1 : 0) | (parameter.isPassword() ? 2 : 0) | (parameter.isOutput() ? 4 : 0)
					| (parameter.isHidden() ? 8 : 0) | (parameter.isDefinedName() ? 0x10 : 0) | (parameter.getValue() != null ? 0x20 : 0)));
			if (parameter.getValue() != null) // the current value, beside the default
				out.writeString(parameter.getValue());
		}
		Source[] sources = book.getDataSourceCollection().get();
		for (int i = 0; sources != null && i < sources.length; i++)
		{
			SourceImpl source = (SourceImpl) sources[i];
			// Type 7 is a plug-in source. It is skipped along with sources removed before save,
			// and writeRanges skips their ranges as well.
			if (source.isEnableSourceRemovalBeforeSave() || source.getType() == 7)
				continue;
			out.writeRecordId(SOURCE);
			out.writeShort(source.getType());
			out.writeString(source.getName());
			out.writeInt(source.getRefreshIndex());
			// The type-specific fields are read back in this order by read.
			if (source instanceof File)
			{
				out.writeString(((File) source).getFilePath());
				out.writeShort(((File) source).getCodePage());
				out.writeInt(((File) source).getDataHandlerType());
			}
			else if (source instanceof JDBC)
			{
				JDBC jdbc = (JDBC) source;
				out.writeString(jdbc.getJndiName());
				out.writeString(jdbc.getDriverName());
				out.writeString(jdbc.getDatabase());
				out.writeString(jdbc.getUserName());
				out.writeByte((byte) (jdbc.isODBC() ? 1 : 0));
			}
			else if (source instanceof PropertiesSource)
				((PropertiesSource) source).writeTo(out);
			DataQuery[] queries = source.getDataQueryCollection().get();
			for (int j = 0; queries != null && j < queries.length; j++)
			{
				out.writeRecordId(QUERY);
				// The source name comes first so read can find the query's owner.
				out.writeString(source.getName());
				out.writeString(queries[j].getName());
				((DataQueryImpl) queries[j]).write(out);
			}
		}
	}

	/** The data ranges of the sheet with the source and query each one is filled from. */
	public static void writeSheet(ModelOutput out, SheetImpl sheet) throws Exception
	{
		writeRanges(out, sheet, false);
	}

	/** The report ranges of the sheet, as their data ranges with their fields, groups and bands. */
	public static void writeReports(ModelOutput out, SheetImpl sheet) throws Exception
	{
		writeRanges(out, sheet, true);
	}

	private static void writeRanges(ModelOutput out, SheetImpl sheet, boolean reports) throws Exception
	{
		DataRange[] ranges = sheet.getDataRangeCollection().get();
		for (int i = 0; ranges != null && i < ranges.length; i++)
		{
			DataRange range = ranges[i];
			DataQuery query = range.getQuery();
			// Ranges of unwritten sources are left out, so every written range names a source and
			// query the file holds.
			if (range.isReportRange() != reports || query == null || ((SourceImpl) query.getDataSource()).isEnableSourceRemovalBeforeSave()
					|| ((SourceImpl) query.getDataSource()).getType() == 7)
				continue;
			CellRange area = range.getRange();
			out.writeRecordId(reports ? REPORT : RANGE);
			out.writeString(range.getName());
			out.writeInt(area.getRow1());
			out.writeInt(area.getCol1());
			out.writeInt(area.getRow2());
			out.writeInt(area.getCol2());
			out.writeString(query.getDataSource().getName());
			out.writeString(query.getName());
			out.writeShort(range.getInsertMode());
			out.writeShort(range.getCellFormattingMode());
			// Option bits: 1 field names, 2 row numbers, 4 adjust column width, 8 fill down
			// formulas; read takes them with the same masks.
			out.writeByte((byte) ((range.isIncludeFieldNames() ? 1 : 0) | (range.isIncludeRowNumbers() ? 2 : 0) | (range.isAdjustColWidth() ? 4 : 0)
					| (range.isFillDownFormulasAdjacentToRange() ? 8 : 0)));
			if (reports)
				((ReportRangeImpl) range).writeReport(out);
		}
	}

	/**
	 * Takes in the current record when it is one of the book's data (a data range belongs to the
	 * sheet); false when it is not.
	 */
	public static boolean read(final BiffSheetReader in, BookImpl book, SheetImpl sheet) throws Exception
	{
		switch (in.getRecordType())
		{
		case SOURCE:
			// The type comes before the name in the record, so it is read first.
			short type = in.readShort();
			SourceImpl source = book.getDataSourceCollectionImpl().factory(in.readString(), type);
			source.setRefreshIndex(in.readInt());
			if (source instanceof File)
			{
				((File) source).setFilePath(in.readString());
				((File) source).setCodePage(in.readShort());
				((File) source).setDefaultDataHandlerType(in.readInt());
			}
			else if (source instanceof JDBC)
			{
				JDBC jdbc = (JDBC) source;
				jdbc.setJndiName(in.readString());
				jdbc.setDriverName(in.readString());
				jdbc.setDatabase(in.readString());
				jdbc.setUserName(in.readString());
				jdbc.setODBC(in.readByte() != 0);
			}
			else if (source instanceof PropertiesSource)
				((PropertiesSource) source).readFrom(new DataReader()
				{
					public byte readByte() throws Exception
					{
						return (byte) in.readByte();
					}

					public short readShort() throws Exception
					{
						return in.readShort();
					}

					public int readInt() throws Exception
					{
						return in.readInt();
					}

					public long readLong() throws Exception
					{
						return in.readLong();
					}

					public double readDouble() throws Exception
					{
						return in.readDouble();
					}

					public String readString() throws Exception
					{
						return in.readString();
					}
				});
			return true;
		case QUERY:
			SourceImpl owner = book.getDataSourceCollectionImpl().findSource(in.readString());
			String name = in.readString();
			// An existing query of that name is overwritten; otherwise the collection makes one.
			DataQuery query = owner.getDataQueryCollection().find(name);
			((DataQueryImpl) (query != null ? query : owner.getDataQueryCollection().factory(name))).read(null, in);
			return true;
		case PARAMETER:
			String parameterName = in.readString();
			ReportParameter.EType parameterType = ReportParameter.EType.getType(in.readShort());
			String value = in.readString();
			int flags = in.readByte();
			ReportParameter parameter;
			// A defined-name parameter is made from its name alone. Its type, default and other
			// flags are read but not used; only 0x20 still counts.
			if ((flags & 0x10) != 0) // one that stands for the defined name of its name
				parameter = book.getReportParameterCollection().factory(parameterName);
			else
				(parameter = book.getReportParameterCollection().factory(parameterName, parameterType, value, (flags & 1) != 0, (flags & 2) != 0, (flags & 4) != 0, false))
						.setHidden((flags & 8) != 0);
			// The current value follows the flags only when bit 0x20 is set.
			if ((flags & 0x20) != 0)
				parameter.setValue(in.readString());
			return true;
		case RANGE:
		case REPORT:
			String rangeName = in.readString();
			// Java evaluates the arguments left to right, so the four ints come as row1, col1,
			// row2, col2, the order writeRanges writes them.
			DataRange range = in.getRecordType() == REPORT ? sheet.getDataRangeCollection().createReportRange(rangeName, in.readInt(), in.readInt(), in.readInt(), in.readInt())
					: sheet.getDataRangeCollection().factory(rangeName, in.readInt(), in.readInt(), in.readInt(), in.readInt());
			// The source name comes before the query name, as writeRanges writes them.
			DataQuery from = book.getDataSourceCollectionImpl().findSource(in.readString()).getDataQueryCollection().find(in.readString());
			range.setInsertMode(in.readShort());
			range.setCellFormattingMode(in.readShort());
			int options = in.readByte();
			range.setIncludeFieldNames((options & 1) != 0);
			range.setIncludeRowNumbers((options & 2) != 0);
			range.setAdjustColWidth((options & 4) != 0);
			range.setFillDownFormulasAdjacentToRange((options & 8) != 0);
			sheet.getDataRangeCollection().setDataQuery(range, from);
			// A report range's own data follows the common fields.
			if (range instanceof ReportRangeImpl)
				((ReportRangeImpl) range).readReport(in);
			return true;
		default:
			// Any other record is left to the caller.
			return false;
		}
	}
}
