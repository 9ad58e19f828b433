package com.f1j.data;

import com.f1j.data.query.DataQuery;
import com.f1j.data.query.DataQueryImpl;
import com.f1j.data.source.Source;
import com.f1j.data.source.SourceImpl;
import com.f1j.spreadsheet.BookImpl;
import com.f1j.spreadsheet.CellRange;
import com.f1j.spreadsheet.DataConflictException;
import com.f1j.spreadsheet.SheetImpl;
import com.quavivan.util.F1Exception;
import com.quavivan.util.ObjConst;

import java.util.ArrayList;

/**
 * The data ranges of a sheet. A range is made with a name no other range of the sheet has, and
 * is given a query (or the first query of a source) to fill it.
 */
public class DataRangeCollectionImpl implements DataRangeCollection
{
	private final SheetImpl sheet;
	/**
	 * DataRange objects in the order they were added. Ranges moved in from another sheet are
	 * appended at the end. find(row, col) returns the first match.
	 */
	private final ArrayList ranges = new ArrayList();

	public DataRangeCollectionImpl(SheetImpl sheet)
	{
		this.sheet = sheet;
	}

	public SheetImpl getSheet()
	{
		return sheet;
	}

	public DataRange factory(String name, int row1, int col1, int row2, int col2) throws F1Exception
	{
		validateName(name);
		DataRangeImpl range = new DataRangeImpl(sheet, name, row1, col1, row2, col2);
		// The check comes before the add, so a conflict leaves the collection unchanged. checkMove
		// skips the range itself.
		checkMove(range, range.getRange().getRow1(), range.getRange().getCol1(), range.getRange().getRow2(), range.getRange().getCol2());
		ranges.add(range);
		return range;
	}

	public DataRange factory(String name, int row, int col) throws F1Exception
	{
		return factory(name, row, col, row, col);
	}

	/**
	 * A report range; its class is in the report package and is found by name.
	 */
	public DataRange createReportRange(String name, int row1, int col1, int row2, int col2) throws F1Exception
	{
		validateName(name);
		DataRange range;
		try
		{
			// Loaded by name, so this package runs without the report classes. The constructor
			// must take (SheetImpl, String, Integer, Integer, Integer, Integer). A missing class
			// gives error 58.
			range = (DataRange) ObjConst.newInstance(ObjConst.loadClass("com.f1j.ss.report.ReportRangeImpl"),
					new Object[] { sheet, name, Integer.valueOf(row1), Integer.valueOf(col1), Integer.valueOf(row2), Integer.valueOf(col2) });
		}
		catch (ClassNotFoundException e)
		{
			throw new F1Exception((short) 58);
		}
		// The range is checked only after it is built. On a conflict it is dropped and never
		// added.
		checkMove(range, range.getRange().getRow1(), range.getRange().getCol1(), range.getRange().getRow2(), range.getRange().getCol2());
		ranges.add(range);
		return range;
	}

	public DataRange createReportRange(String name, int row, int col) throws F1Exception
	{
		return createReportRange(name, row, col, row, col);
	}

	/**
	 * A name must be given (null argument error), not blank (31) and not taken (57).
	 */
	public void validateName(String name) throws F1Exception
	{
		if (name == null)
			ObjConst.throwNullArgument();
		// The name is trimmed only for this check, so "  " is rejected while " a " is accepted and
		// kept with its spaces.
		if (name.trim().length() == 0)
			ObjConst.throwError((short) 31);
		if (find(name) != null)
			ObjConst.throwError((short) 57);
	}

	public DataRange find(String name)
	{
		if (name == null)
			return null;
		for (int i = 0; i < ranges.size(); i++)
		{
			DataRange range = (DataRange) ranges.get(i);
			// Names are compared through the book group's equalsIgnoreCase, so "Sales" and "sales"
			// clash. The sheet's book must be a BookImpl.
			if (((com.f1j.spreadsheet.BookImpl) sheet.getBook()).getGroup().equalsIgnoreCase(range.getName(), name))
				return range;
		}
		return null;
	}

	public DataRange find(int row, int col)
	{
		for (int i = 0; i < ranges.size(); i++)
		{
			DataRange range = (DataRange) ranges.get(i);
			if (range.getRange().contains(row, col))
				return range;
		}
		return null;
	}

	public DataRange[] get()
	{
		return (DataRange[]) ranges.toArray(new DataRange[ranges.size()]);
	}

	public int getSize()
	{
		return ranges.size();
	}

	public DataRange getDataRange(int index)
	{
		return (DataRange) ranges.get(index);
	}

	public int indexOf(DataRange range)
	{
		return ranges.indexOf(range);
	}

	/**
	 * The range is let go of by its query and removed.
	 */
	public void delete(DataRange range)
	{
		if (range == null)
			return;
		try
		{
			// A failure to detach is ignored, so the range is always removed.
			setDataQuery(range, null);
		}
		catch (F1Exception e)
		{
		}
		ranges.remove(range);
	}

	void detach(DataRangeImpl range)
	{
		// detach and attach move a range between sheets without touching its query. attach appends
		// as is, without checking the name or the area.
		ranges.remove(range);
	}

	void attach(DataRangeImpl range)
	{
		ranges.add(range);
	}

	/**
	 * The query fills the range from now on (none with null); the query it had lets go of it.
	 */
	public void setDataQuery(DataRange range, DataQuery query) throws F1Exception
	{
		DataQuery old = range.getQuery();
		// Setting the same query again, including null over null, does nothing.
		if (old == query)
			return;
		// The old query lets go first and the new one takes the range last, so the range is never
		// in two queries' lists.
		if (old instanceof DataQueryImpl)
			((DataQueryImpl) old).removeDataRange(range);
		// Only a DataRangeImpl stores the query. For other range classes, only the query's list of
		// ranges changes.
		if (range instanceof DataRangeImpl)
			((DataRangeImpl) range).setQuery(query);
		if (query instanceof DataQueryImpl)
			((DataQueryImpl) query).addDataRange(range);
	}

	/**
	 * Each range is given again the query of its name, under the source of its name, in the
	 * sheet's book (none when the book has no such query): the book's sources were copied over
	 * the ones the ranges held, as an undo does.
	 */
	public void rebindQueries()
	{
		DataSourceCollectionImpl sources = ((BookImpl) sheet.getBook()).getDataSourceCollectionImpl();
		for (int i = 0; i < ranges.size(); i++)
		{
			DataRange range = (DataRange) ranges.get(i);
			DataQuery query = range.getQuery();
			if (query == null)
				continue;
			// Looked up by source name, then by query name. A missing source or query detaches the
			// range.
			SourceImpl source = sources.findSource(query.getDataSource().getName());
			try
			{
				// Failures are ignored, so one range does not stop the others from being rebound.
				setDataQuery(range, source == null ? null : source.getDataQueryCollection().find(query.getName()));
			}
			catch (F1Exception e)
			{
			}
		}
	}

	/**
	 * The range is filled by the source's first query, made when the source has none.
	 */
	public void setDataSource(DataRange range, Source source) throws F1Exception
	{
		// The source must be a SourceImpl. true makes a query when the source has none.
		setDataQuery(range, source == null ? null : ((SourceImpl) source).getFirstDataQuery(true));
	}

	/**
	 * The area of the range holding the selection's top left cell, or the selection itself.
	 */
	public CellRange toCellRange(CellRange selection)
	{
		DataRange range = find(selection.getRow1(), selection.getCol1());
		// Returns a new CellRange, not the range's own area object.
		return range == null ? selection : new CellRange(range.getRange());
	}

	/**
	 * Checks that the range can take the area: it may not overlap another range of the sheet.
	 */
	public void checkMove(DataRange range, int row1, int col1, int row2, int col2) throws DataConflictException
	{
		for (int i = 0; i < ranges.size(); i++)
		{
			DataRange other = (DataRange) ranges.get(i);
			// The range itself is skipped, so it can be checked against an area that overlaps its
			// current place.
			if (other != range && other.getRange().intersects(row1, col1, row2, col2))
				throw new DataConflictException();
		}
	}

	/**
	 * Refreshes the query of each range, as one batch of the book's query pool; a query that fails
	 * stops the refresh with its failure.
	 */
	public void refresh() throws Exception
	{
		((BookImpl) sheet.getBook()).getQueryPool().execute(new RefreshTask()
		{
			public void run() throws Exception
			{
				// The ranges are read when the batch runs, not when refresh is called.
				for (int i = 0; i < ranges.size(); i++)
				{
					DataQuery query = ((DataRange) ranges.get(i)).getQuery();
					if (query != null)
						query.refresh(new com.f1j.data.query.QueryListener()
						{
							public void onRefreshFinished(Throwable failure) throws Exception
							{
								// Throwing from the listener is how a failure ends the batch and
								// reaches the caller.
								if (failure != null)
									F1Exception.throwF1Exception(failure);
							}
						});
				}
			}
		});
	}
}
