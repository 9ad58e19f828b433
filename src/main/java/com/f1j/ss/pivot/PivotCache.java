package com.f1j.ss.pivot;

import com.f1j.spreadsheet.BookCopyOptions;
import com.f1j.spreadsheet.BookImpl;
import com.f1j.spreadsheet.Refreshable;

import java.util.ArrayList;

/**
 * The source data of one or more pivot ranges of a book: its fields (source columns, then
 * calculated fields), the records they hold, and where the data comes from.
 */
public class PivotCache
{
	private final BookImpl				book;
	private final ArrayList<CacheField>	fields	= new ArrayList<CacheField>();
	private int							calculatedFieldCount;
	private int							sourceType;
	private Refreshable					dataSource;
	private int							useCount;

	public PivotCache(BookImpl book)
	{
		this.book = book;
	}

	public BookImpl getBook()
	{
		return (book);
	}

	public int getFieldCount()
	{
		return (fields.size());
	}

	public CacheField getField(int index)
	{
		return (fields.get(index));
	}

	/** Adds a field; a calculated field counts towards getCalculatedFieldCount. */
	public void addField(CacheField field)
	{
		// The index is the position at add time; completeLoad may change it later.
		field.setNewIndex(fields.size());
		fields.add(field);
		if (field.isCalculated())
			calculatedFieldCount++;
	}

	public int getCalculatedFieldCount()
	{
		return (calculatedFieldCount);
	}

	/** Returns the number of source records the cache summarises (those of its first source field). */
	public int getSummaryCount()
	{
		for (int i = 0; i < fields.size(); i++)
		{
			CacheField field = fields.get(i);
			// Calculated fields are skipped; a cache with no source field gives 0.
			if (!field.isCalculated())
				return (field.getRecordCount());
		}
		return (0);
	}

	/** The kind of source: the data source record read for a cache is the one of this type. */
	public int getSourceType()
	{
		return (sourceType);
	}

	public void setSourceType(int sourceType)
	{
		this.sourceType = sourceType;
	}

	public Refreshable getDataSource()
	{
		return (dataSource);
	}

	public void setDataSource(Refreshable dataSource)
	{
		this.dataSource = dataSource;
	}

	/** Counts one more pivot range that reads this cache. */
	public void markUsed()
	{
		useCount++;
	}

	public boolean isUsed()
	{
		return (useCount > 0);
	}

	/**
	 * Ends loading: renumbers the fields so that source fields come first and calculated fields
	 * after them, and recounts the calculated fields.
	 */
	public void completeLoad()
	{
		int next = 0;
		calculatedFieldCount = 0;
		// Only the indexes change, not the list order: fields source, calculated, source get 0, 2,
		// 1.
		for (int i = 0; i < fields.size(); i++)
		{
			if (!fields.get(i).isCalculated())
				fields.get(i).setNewIndex(next++);
		}
		for (int i = 0; i < fields.size(); i++)
		{
			if (fields.get(i).isCalculated())
			{
				fields.get(i).setNewIndex(next++);
				calculatedFieldCount++;
			}
		}
	}

	/** Counts a use of the cache while the book marks what its sheets use. */
	public void markUsed(boolean used, boolean internal, boolean copy, boolean print, short prefs)
	{
		// Only the used flag counts; the other arguments are not read.
		if (used)
			markUsed();
	}

	/** The book starts counting uses again. */
	public void beginCompact()
	{
		// isUsed stays false until the ranges mark the cache again.
		useCount = 0;
	}

	/** The book's count of uses is complete. */
	public void endCompact()
	{
	}

	/** A copy for another book (or for undo): the same fields, items and records. */
	public PivotCache clone(BookCopyOptions options)
	{
		PivotCache copy = new PivotCache(book);
		for (int i = 0; i < fields.size(); i++)
		{
			CacheField field = fields.get(i);
			// Fields are re-added in list order, so addField numbers them 0 to n-1 and recounts
			// the calculated ones; records go in record order.
			CacheField target = new CacheField(i, field.isCalculated());
			target.setName(field.getName());
			for (int r = 0; r < field.getRecordCount(); r++)
				target.addRecord(field.getValue(r));
			copy.addField(target);
		}
		copy.sourceType = sourceType;
		// The copy refers to the same data source object and keeps the use count.
		copy.dataSource = dataSource;
		copy.useCount = useCount;
		return (copy);
	}

	/** After a copy: takes the source the copied cache reads from. */
	public void mapFrom(PivotCache from, BookCopyOptions options)
	{
		// Fields and records stay as they are; only the source is taken.
		sourceType = from.sourceType;
		dataSource = from.dataSource;
	}

	/** What binds item expressions of the range's calculated items to their formulas. */
	public ItemResolver createResolver(PivotRange2 range)
	{
		return (new ItemResolver(range));
	}
}
