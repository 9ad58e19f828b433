/*
 * Holds an editable pivot table definition: its target sheet and top-left cell, location type,
 * options and data source. commit turns the definition into a committed PivotRange2. It starts
 * either empty for a new table or loaded from an existing PivotRange2 through initFrom. Every
 * public accessor holds the owning sheet's lock, and location text is parsed into a reference and
 * reduced to its top-left cell.
 */
package com.f1j.ss.pivot;

import com.f1j.spreadsheet.BookImpl;
import com.f1j.spreadsheet.Sheet;
import com.f1j.spreadsheet.SheetImpl;
import com.f1j.spreadsheet.CellRange;
import com.f1j.spreadsheet.AreaRef;
import com.f1j.spreadsheet.CellPoint;
import com.f1j.spreadsheet.CellPoint2;
import com.f1j.spreadsheet.BookCopyOptions;
import com.f1j.spreadsheet.ParsedFormula;
import com.quavivan.util.BasicLocaleInfo;
import com.quavivan.util.F1Exception;
import com.quavivan.util.Obj;
import com.quavivan.util.TextBuffer;
import com.quavivan.util.InvalidDataException;

public class PivotRangeImpl extends Obj implements PivotRangeDef
{
	/**
	 * The owning sheet. Its lock guards every accessor, and it is the target when setLocation gets
	 * a null sheet.
	 */
	private final SheetImpl			sheet;
	private final CellPoint			location;
	private SheetImpl				locationSheet;
	private ELocationType			locationType;
	private PivotRangeOptionsImpl	options;
	private DataSourceInfoImpl		dataSourceInfo;
	private ParsedFormula			parsedLocation;

	/**
	 * A null existing sheet means the table goes on a new sheet; any given sheet means
	 * eExistingSheet.
	 */
	protected PivotRangeImpl(SheetImpl sheet, CellPoint location, SheetImpl existingSheet, AreaRef dataLocation)
	{
		this.sheet = sheet;
		this.location = location;
		locationSheet = existingSheet;
		locationType = (locationSheet == null)
				? PivotRangeDef.ELocationType.eNewSheet
				: PivotRangeDef.ELocationType.eExistingSheet;
		options = new PivotRangeOptionsImpl(this);
		dataSourceInfo = new DataSourceInfoImpl(this.sheet, dataLocation);
	}

	/**
	 * The location starts at -1,-1 and is replaced by initFrom when the committed range is not
	 * null.
	 */
	protected PivotRangeImpl(PivotRange2 committedPivotRange)
	{
		sheet = committedPivotRange.getSheet();
		options = new PivotRangeOptionsImpl(this);
		dataSourceInfo = new DataSourceInfoImpl(sheet, committedPivotRange.getSourceRange());
		location = new CellPoint(-1, -1);
		initFrom(committedPivotRange);
	}

	@Override
	public void getLock()
	{
		sheet.lockSheet();
	}

	@Override
	public void releaseLock()
	{
		sheet.unlockSheet();
	}

	protected final SheetImpl getSheet()
	{
		return (sheet);
	}

	protected final BookImpl getBook()
	{
		return (BookImpl) sheet.getBook();
	}

	@Override
	public DataSourceInfo getDataSourceInfo()
	{
		getLock();
		try
		{
			return (dataSourceInfo);
		} finally
		{
			releaseLock();
		}
	}

	@Override
	public int getLocationRow()
	{
		getLock();
		try
		{
			return (location.getRow());
		} finally
		{
			releaseLock();
		}
	}

	@Override
	public int getLocationColumn()
	{
		getLock();
		try
		{
			return (location.getColumn());
		} finally
		{
			releaseLock();
		}
	}

	@Override
	public Sheet getLocationSheet()
	{
		getLock();
		try
		{
			return (locationSheet);
		} finally
		{
			releaseLock();
		}
	}

	/**
	 * Without a target sheet the text is empty. Otherwise the one-cell reference is unparsed with
	 * the given locale info, and that locale info is the only difference between getLocation and
	 * getLocationLocal.
	 */
	private String formatLocation(BasicLocaleInfo bli)
	{
		if (locationSheet == null)
			return ("");
		return (getBook().getFormulaEngine().unparse(getSourceRange(), getBook(), null, 0, 0, bli).toString());
	}

	@Override
	public String getLocation()
	{
		getLock();
		try
		{
			BasicLocaleInfo bli = getBook().getGroup().getBasicLocaleInfo(0x20000000);
			return (formatLocation(bli));
		} finally
		{
			releaseLock();
		}
	}

	/**
	 * Returns null until a target sheet is set. Otherwise returns a formula reference to the
	 * single cell at location on that sheet.
	 */
	public CellPoint2 getSourceRange()
	{
		getLock();
		try
		{
			if (locationSheet == null)
				return (null);

			CellRange range = new CellRange(location.getRow(), location.getColumn(), location.getRow(), location.getColumn());

			return (getBook().getFormulaEngine().areaToFormula(locationSheet, getBook(), range));
		} finally
		{
			releaseLock();
		}
	}

	@Override
	public String getLocationLocal()
	{
		getLock();
		try
		{
			BasicLocaleInfo bli = getBook().getGroup().getBasicLocaleInfo();
			return (formatLocation(bli));
		} finally
		{
			releaseLock();
		}
	}

	@Override
	public ELocationType getLocationType()
	{
		getLock();
		try
		{
			return (locationType);
		} finally
		{
			releaseLock();
		}
	}

	@Override
	public PivotRangeOptions getOptions()
	{
		getLock();
		try
		{
			return (options);
		} finally
		{
			releaseLock();
		}
	}

	/**
	 * Changes only the target sheet and cell and leaves locationType as it was. A null sheet means
	 * this range's own sheet.
	 */
	@Override
	public void setLocation(Sheet locSheet, int row, int column)
	{
		getLock();
		try
		{
			SheetImpl newSheet = null;
			if (locSheet == null)
				newSheet = getSheet();
			else
				newSheet = (SheetImpl) locSheet;
			locationSheet = newSheet;
			location.setRow(row);
			location.setColumn(column);
		} finally
		{
			releaseLock();
		}
	}

	/**
	 * Keeps only the reference's first row and column, so a reference covering several cells moves
	 * the location to its top-left corner.
	 */
	public void setSourceRange(CellPoint2 sourceRange) throws InvalidArgumentException
	{
		getLock();
		try
		{
			if (sourceRange == null)
				throw new InvalidArgumentException(com.quavivan.util.InvalidArgumentException.eGeneric);

			CellRange range = new CellRange();
			sourceRange.getRange(range);

			setLocation(sourceRange.getSheet(), range.getRow1(), range.getCol1());
		} finally
		{
			releaseLock();
		}
	}

	private final void parseLocation(String locationStr, BasicLocaleInfo bli)
			throws F1Exception
	{
		// The previous parse result is passed back to parseFormula and replaced by the new one.
		// The new result's reference then sets the location.
		parsedLocation = getSheet().parseFormula(locationStr, 0, 0, 1076887553, parsedLocation, bli);
		setSourceRange(parsedLocation.getReference());
	}

	@Override
	public void setLocation(String newValue) throws F1Exception
	{
		getLock();
		try
		{
			BasicLocaleInfo bli = getBook().getGroup().getBasicLocaleInfo(0x20000000);
			parseLocation(newValue, bli);
		} finally
		{
			releaseLock();
		}
	}

	@Override
	public void setLocationLocal(String newValue) throws F1Exception
	{
		getLock();
		try
		{
			BasicLocaleInfo bli = getBook().getGroup().getBasicLocaleInfo();
			parseLocation(newValue, bli);
		} finally
		{
			releaseLock();
		}
	}

	@Override
	public void setLocationType(ELocationType t)
	{
		getLock();
		try
		{
			locationType = t;
		} finally
		{
			releaseLock();
		}
	}

	@Override
	public void setOptions(PivotRangeOptions options)
	{
		getLock();
		try
		{
			this.options = (PivotRangeOptionsImpl) options;
		} finally
		{
			releaseLock();
		}
	}

	protected PivotRange2 commit(PivotRange2 existingPivotRange)
			throws DuplicateNameException, InvalidArgumentException,
			InvalidDataException, F1Exception
	{
		// Validation runs before any sheet is inserted or any range is changed.
		dataSourceInfo.validate();
		PivotRange2 result = existingPivotRange;
		BookImpl book = getBook();

		// A new-sheet table gets a sheet inserted at index 0, is placed at row 2, column 0, and
		// skips the name check below.
		if (locationType == ELocationType.eNewSheet)
		{
			book.insertSheets(0, 1);
			locationSheet = book.getSheet(0);
			location.setRow(2);
			location.setColumn(0);
		} else
		{
			PivotRange2 findName = locationSheet
					.findPivotRange(new TextBuffer(options.getName()));
			// On a name clash, a new table is given a generated name. A table being edited into
			// another table's name raises DuplicateNameException. A clash with the table itself
			// passes.
			if (findName != null)
			{
				if (existingPivotRange == null)
				{
					options.setName(locationSheet.createPivotRangeName((TextBuffer) null).toString());
				} else if (findName != existingPivotRange)
				{
					throw new DuplicateNameException(
							DuplicateNameException.eDuplicatePivotRangeName);
				}
			}
		}

		// A new table, or one moved to another sheet, gets a fresh PivotRange2. A moved table has
		// its contents copied from the old range, which is then marked deleted.
		if ((existingPivotRange == null)
				|| (locationSheet != existingPivotRange.getSheet()))
		{
			BookImpl targetBook = (BookImpl) locationSheet.getBook();
			result = new PivotRange2(targetBook, locationSheet);
			result.beginUpdate();

			if (existingPivotRange != null)
			{
				BookImpl source = existingPivotRange.getBook();
				BookCopyOptions copyOptions = new BookCopyOptions(locationSheet,
						existingPivotRange.getSheet());

				copyOptions.getTargetBook().applyCopyOptions(copyOptions);
				result.copy(existingPivotRange, copyOptions);
				existingPivotRange.setDeleted(true);
			}
			result.endUpdate();
			locationSheet.addPivotRange(result);
		}

		// The table is laid out anew from its top-left cell: the cells it covered are cleared first.
		CellRange old = result.getRange();
		if (result == existingPivotRange)
		{
			locationSheet.clearRange(old.getRow1(), old.getCol1(), old.getRow2(), old.getCol2(), (short) 2);
			locationSheet.removeMergedAreas(old.getRow1(), old.getCol1(), old.getRow2(), old.getCol2());
		}
		// The range starts as the single location cell before the data source and options are
		// applied and refresh runs.
		result.setRange(location.getRow(), location.getColumn(), location.getRow(), location.getColumn());

		// dataSourceInfo.commit may return a different PivotRange2, so the options are committed
		// to that returned object and the method returns it.
		result = dataSourceInfo.commit(result);
		options.commit(result);

		result.refresh();

		return (result);
	}

	/**
	 * A null range reads nothing and leaves location, sheet and type as they were. Otherwise the
	 * location becomes the committed range's top-left cell and the type becomes eExistingSheet.
	 */
	protected void initFrom(PivotRange2 committedPivotRange)
	{
		if (committedPivotRange == null)
			return;

		CellRange range = committedPivotRange.getRange();
		location.setRow(range.getRow1());
		location.setColumn(range.getCol1());

		locationSheet = committedPivotRange.getSheet();
		locationType = ELocationType.eExistingSheet;

		dataSourceInfo.initFrom(committedPivotRange);
		options.initFrom(committedPivotRange);
	}
}
