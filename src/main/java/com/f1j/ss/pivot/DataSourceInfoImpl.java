/*
 * Collects the data source for a pivot range while it is being defined, then hands it over in one
 * step. applyList or setRange store a sheet and area, setDataQuery stores a query, and
 * setSourcePivotRange stores another range; each also switches type, and the values stored by
 * earlier calls are kept but no longer used. validate checks that the chosen kind has what it
 * needs, and commit then copies it onto the target range. The lookups scan every pivot range on
 * every sheet of the book again on each call.
 */
package com.f1j.ss.pivot;

import com.f1j.data.query.DataQuery;
import com.f1j.spreadsheet.AreaRef;
import com.f1j.spreadsheet.BookImpl;
import com.f1j.spreadsheet.CellPoint2;
import com.f1j.spreadsheet.CellRange;
import com.f1j.spreadsheet.CellRecord;
import com.f1j.spreadsheet.SheetImpl;
import com.quavivan.util.F1Exception;

import java.util.ArrayList;

/**
 * Where the data of a pivot range being defined comes from: a list on a sheet (its first row the
 * field names), an external data query, or another pivot range. commit gives the source to the
 * range; initFrom reads it back from a committed range.
 */
public class DataSourceInfoImpl implements DataSourceInfo {
	/**
	 * The sheet the range is being defined on; it supplies the book and stands in for the source
	 * sheet whenever a list names no sheet.
	 */
	private final SheetImpl sheet;
	private SheetImpl sourceSheet;
	private final AreaRef area = new AreaRef();
	/**
	 * Stays false until a location, a list or a committed list is set; until then getList returns
	 * null and validate rejects a list source.
	 */
	private boolean hasArea;
	private EType type = EType.eList;
	private DataQuery query;
	private PivotRange sourcePivot;

	public DataSourceInfoImpl(SheetImpl sheet, AreaRef location) {
		this.sheet = sheet;
		this.sourceSheet = sheet;
		if(location != null) {
			area.set(location);
			hasArea = true;
		}
	}

	private BookImpl getBook() {
		return (BookImpl) sheet.getBook();
	}

	public EType getType() {
		return type;
	}

	public void setType(EType type) {
		this.type = type;
	}

	public CellPoint2 getList() {
		return hasArea ? getBook().getFormulaEngine().areaToFormula(sourceSheet, getBook(), area) : null;
	}

	public void applyList(CellPoint2 list) throws F1Exception {
		list.getRange(area);
		// A list reference that carries no sheet is read as lying on the pivot range's own sheet.
		sourceSheet = list.getSheet() == null ? sheet : list.getSheet();
		hasArea = true;
		type = EType.eList;
	}

	/**
	 * The list around the source's first cell: the block of filled cells reached from it, grown
	 * row by row and column by column while the next row or column has a filled cell.
	 */
	public CellPoint2 detectList() throws F1Exception {
		int row1 = area.getRow1();
		int col1 = area.getCol1();
		// The max calls stop the bottom-right corner from lying before the top-left, so an
		// inverted area starts from its first row or column.
		int row2 = Math.max(area.getRow2(), row1);
		int col2 = Math.max(area.getCol2(), col1);
		boolean grown = true;
		// The loop ends only after a full pass grows no side. For example, start at one cell with
		// filled cells covering it, the row below and the column to its right, plus the row under
		// that: pass one adds a row and a column, pass two adds the next row, and pass three finds
		// nothing.
		while(grown) {
			grown = false;
			if(row1 > 0 && anyFilled(row1 - 1, row1 - 1, col1, col2)) {
				row1--;
				grown = true;
			}

			if(anyFilled(row2 + 1, row2 + 1, col1, col2)) {
				row2++;
				grown = true;
			}

			if(col1 > 0 && anyFilled(row1, row2, col1 - 1, col1 - 1)) {
				col1--;
				grown = true;
			}

			if(anyFilled(row1, row2, col2 + 1, col2 + 1)) {
				col2++;
				grown = true;
			}
		}

		// The grown range is only returned, and area is left as it was, so a caller must pass the
		// result to applyList to use it.
		return getBook().getFormulaEngine().areaToFormula(sourceSheet, getBook(), new CellRange(row1, col1, row2, col2));
	}

	/**
	 * Bounds are inclusive, and a cell that is null or empty counts as blank; the scan returns at
	 * the first filled cell.
	 */
	private boolean anyFilled(int row1, int row2, int col1, int col2) {
		for(int r = row1; r <= row2; r++) {
			for(int c = col1; c <= col2; c++) {
				CellRecord cell = sourceSheet.getCell(r, c);
				if(cell != null && !cell.isEmpty()) {
					return true;
				}
			}
		}

		return false;
	}

	public CellPoint2 getRange() {
		return getList();
	}

	public void setRange(CellPoint2 range) throws F1Exception {
		applyList(range);
	}

	/** The pivot range of the book whose source is the given list, null if none. */
	public PivotRange findPivotRangeForRange(CellPoint2 range) throws F1Exception {
		CellRange wanted = new CellRange();
		range.getRange(wanted);
		SheetImpl wantedSheet = range.getSheet() == null ? sheet : range.getSheet();
		PivotRange2[] all = allRanges();
		for(int i = 0; i < all.length; i++) {
			AreaRef source = all[i].getSourceRange();
			// The sheet must be the same object and all four corners must be equal, so an
			// overlapping or enclosing source does not match; the first match in sheet order wins.
			if(all[i].getSourceSheet() == wantedSheet && source.getRow1() == wanted.getRow1() && source.getCol1() == wanted.getCol1() && source.getRow2() == wanted.getRow2() && source.getCol2() == wanted.getCol2()) {
				return all[i].toPivotRange();
			}
		}

		return null;
	}

	public DataQuery getDataQuery() {
		return query;
	}

	public void setDataQuery(DataQuery query) throws F1Exception {
		this.query = query;
		type = EType.eF1ExternalData;
	}

	/** The pivot range of the book whose source is the given query, null if none. */
	public PivotRange findPivotRangeForQuery(DataQuery query) throws F1Exception {
		PivotRange2[] all = allRanges();
		for(int i = 0; i < all.length; i++) {
			// Queries are matched by identity, not by content.
			if(all[i].getQuery() == query) {
				return all[i].toPivotRange();
			}
		}

		return null;
	}

	/**
	 * Ranges are listed sheet by sheet, each in its sheet's own order, and a new array is built on
	 * every call.
	 */
	private PivotRange2[] allRanges() {
		ArrayList list = new ArrayList();
		BookImpl book = getBook();
		for(int s = 0; s < book.getSheetCount(); s++) {
			SheetImpl each = book.getSheet(s);
			for(int i = 0; i < each.getPivotRangeCount(); i++) {
				list.add(each.getPivotRangeAt(i));
			}
		}

		return (PivotRange2[]) list.toArray(new PivotRange2[list.size()]);
	}

	public int getPivotRangeCount() {
		return allRanges().length;
	}

	public PivotRange[] getPivotRanges() {
		PivotRange2[] all = allRanges();
		PivotRange[] result = new PivotRange[all.length];
		for(int i = 0; i < all.length; i++) {
			result[i] = all[i].toPivotRange();
		}

		return result;
	}

	/** The range's sheet name and its own name, as "Sheet1!PivotTable1". */
	public String getPivotRangeDisplayName(PivotRange range) {
		return ((PivotRangeHandle) range).getOwner().getSheet().getName() + "!" + range.getName();
	}

	public PivotRange getSourcePivotRange() {
		return sourcePivot;
	}

	public void setSourcePivotRange(PivotRange range) {
		sourcePivot = range;
		type = EType.ePivotRange;
	}

	/** A list needs a header row and at least one record. */
	public void validate() throws InvalidArgumentException {
		// A list from row 3 to row 3 holds only a header and fails, while one from row 3 to row 4
		// passes.
		if(type == EType.eList && (!hasArea || area.getRow2() <= area.getRow1())) {
			throw new InvalidArgumentException(InvalidArgumentException.eInvalidSourceReference);
		}

		// Because && binds tighter than ||, each kind checks only its own field, and list sources
		// skip this test.
		if(type == EType.ePivotRange && sourcePivot == null || type == EType.eF1ExternalData && query == null) {
			throw new InvalidArgumentException(InvalidArgumentException.eInvalidF1DataSource);
		}
	}

	/** Gives the source to the range, which it then reads on refresh. */
	public PivotRange2 commit(PivotRange2 range) {
		if(type == EType.ePivotRange) {
			PivotRange2 source = ((PivotRangeHandle) sourcePivot).getOwner();
			// The new range is given the other range's underlying query or area, not the other
			// range itself, with the query preferred.
			if(source.getQuery() != null) {
				range.setSource(source.getQuery());
			} else {
				range.setSource(source.getSourceSheet(), source.getSourceRange());
			}
		} else if(type == EType.eF1ExternalData) {
			range.setSource(query);
		} else {
			range.setSource(sourceSheet, area);
		}

		return range;
	}

	public void initFrom(PivotRange2 range) {
		// A query takes precedence over a sheet area, and a range with neither leaves this object
		// unchanged. type never becomes ePivotRange here, since commit stores only the underlying
		// source.
		if(range.getQuery() != null) {
			query = range.getQuery();
			type = EType.eF1ExternalData;
		} else if(range.getSourceSheet() != null) {
			sourceSheet = range.getSourceSheet();
			area.set(range.getSourceRange());
			hasArea = true;
			type = EType.eList;
		}
	}
}
