package com.f1j.ss.pivot;

import com.f1j.data.DataRangeImpl;
import com.f1j.data.adapter.AdapterStub;
import com.f1j.data.query.DataQuery;
import com.f1j.data.query.DataQueryImpl;
import com.f1j.data.query.QueryMetaData;
import com.f1j.data.query.QueryRow2;
import com.f1j.data.query.QueryValue2;
import com.f1j.data.query.RowListener;
import com.f1j.spreadsheet.SheetImpl;
import com.quavivan.util.F1Exception;

import java.util.ArrayList;

/**
 * The records of an external query as a pivot cache reads them: the query hands its rows to this
 * range one by one, as to a report range, and each row becomes a record of cache values.
 */
class QueryRecords extends DataRangeImpl implements RowListener
{
	/** The names of the query's fields. */
	String[]					names	= new String[0];
	/** The records, each an array of cache values. */
	final ArrayList				records	= new ArrayList();
	private final SheetImpl		sheet;

	private QueryRecords(SheetImpl sheet) throws F1Exception
	{
		super(sheet, "", 0, 0, 0, 0);
		this.sheet = sheet;
	}

	/** Runs the query and keeps its field names and its rows. */
	static QueryRecords read(DataQuery query, SheetImpl sheet) throws F1Exception
	{
		QueryRecords result = new QueryRecords(sheet);
		// The cast is outside the try, so a query of another class fails with ClassCastException
		// rather than through throwF1Exception.
		DataQueryImpl source = (DataQueryImpl) query;
		try
		{
			// This range is registered so that refresh hands each row to onRow. The finally takes
			// it off again even when refresh throws.
			source.addDataRange(result);
			try
			{
				query.refresh((AdapterStub) null);
			} finally
			{
				source.removeDataRange(result);
			}
			// Names are read only after the refresh; without meta data no names are kept.
			QueryMetaData meta = query.getMetaData(false);
			result.names = new String[meta == null ? 0 : meta.getFieldCount()];
			for (int c = 0; c < result.names.length; c++)
				result.names[c] = meta.getFieldName(c);
		} catch (Exception e)
		{
			F1Exception.throwF1Exception(e);
		}
		return (result);
	}

	public void onRow(QueryRow2 row)
	{
		// The record width comes from the row's own meta data.
		CacheValue[] values = new CacheValue[row.getMetaData().getFieldCount()];
		for (int c = 0; c < values.length; c++)
		{
			QueryValue2 value = row.getCell(c);
			// Blanks are tested first, so an empty numeric value still becomes BLANK. Numbers and
			// dates become doubles, booleans become longs, and everything else becomes text.
			if (value == null || value.isNull() || value.isEmpty())
				values[c] = BlankValue.BLANK;
			else if (value.isNumeric() || value.isDate())
				values[c] = new DoubleValue(value.getDoubleValue(sheet.getBook().getGroup()));
			else if (value.isBoolean())
				values[c] = new LongValue(value.getLong(sheet.getBook().getGroup()));
			else
				values[c] = new TextValue(value.getString());
		}
		records.add(values);
	}

	public void onClose()
	{
	}
}
