package com.f1j.ss.pivot;

import com.f1j.spreadsheet.Book;
import com.f1j.spreadsheet.BookImpl;
import com.f1j.spreadsheet.CellRange;
import com.f1j.spreadsheet.Sheet;
import com.quavivan.util.AccessDeniedException;
import com.quavivan.util.F1Exception;
import com.quavivan.util.InvalidIndexException;
import com.quavivan.util.Obj;
import com.quavivan.util.TextBuffer;

/**
 * The public PivotRange handle of a pivot table (PivotRange2.toPivotRange gives it). Calculated
 * fields and items are not kept by this engine, so the formula lists are empty and adding a
 * calculated field reports a bad formula.
 */
public class PivotRangeHandle extends Obj implements PivotRange {
	private final PivotRange2 owner;

	PivotRangeHandle(PivotRange2 owner) {
		this.owner = owner;
	}

	/** The pivot table a handle stands for. */
	public PivotRange2 getOwner() {
		return owner;
	}

	public void getLock() {
		owner.lock();
	}

	public void releaseLock() {
		owner.unlock();
	}

	public Field addCalculatedField(String name, String formula) throws DataConflictException, DuplicateNameException, InvalidPivotRangeException, F1Exception {
		checkCanAddCalculatedField();
		throw new DataConflictException(DataConflictException.eBadFormula);
	}

	public Field addCalculatedFieldLocal(String name, String formula) throws AccessDeniedException, DataConflictException, DuplicateNameException, InvalidPivotRangeException, F1Exception {
		return addCalculatedField(name, formula);
	}

	public PivotRange applyDefinition(PivotRangeDef definition) throws DuplicateNameException, InvalidPivotRangeException, InvalidArgumentException, com.quavivan.util.InvalidDataException, F1Exception {
		return ((PivotRangeImpl) definition).commit(owner).toPivotRange();
	}

	public void checkCanAddCalculatedField() throws InvalidPivotRangeException, F1Exception {
		checkIsValidPivotRange();
	}

	public void checkIsValidPivotRange() throws InvalidPivotRangeException, F1Exception {
		if(owner.isDeleted() || owner.getCache() == null) {
			throw new InvalidPivotRangeException(InvalidPivotRangeException.eInvalidPivotRange);
		}
	}

	public void deleteCalculatedField(String name) throws InvalidPivotRangeException, F1Exception {
		checkIsValidPivotRange();
	}

	public void deleteFormula(int index) throws InvalidPivotRangeException, F1Exception {
		deleteFormula(index, true);
	}

	public void deleteFormula(int index, boolean update) throws InvalidPivotRangeException, F1Exception {
		checkIsValidPivotRange();
		throw new InvalidIndexException();
	}

	public Area getArea(EArea area) {
		return owner.findArea(area.getResourceId());
	}

	public EAutoFormat getAutoFormat() {
		return owner.getAutoFormatType();
	}

	public void setAutoFormat(EAutoFormat autoFormat) throws AccessDeniedException, DataConflictException, F1Exception {
		owner.setAutoFormatType(autoFormat);
	}

	public Book getBook() {
		return owner.getBook();
	}

	public com.f1j.spreadsheet.Range getBounds() {
		CellRange r = owner.getRange();
		return owner.getSheet().getRange(r.getRow1(), r.getCol1(), r.getRow2(), r.getCol2());
	}

	public Field getCalculatedField(int index) {
		return null;
	}

	public int getCalculatedFieldCount() {
		return 0;
	}

	public Field getDataField() {
		return owner.getDataItems().getDataField().getField();
	}

	public PivotRangeDef getDefinition() {
		return new PivotRangeImpl(owner);
	}

	public Field getField(int index) {
		return owner.getField(index).getField();
	}

	public Field getField(String name) {
		for(int i = 0; i < owner.getFieldCount(); i++) {
			if(owner.getField(i).getText().toString().equalsIgnoreCase(name)) {
				return owner.getField(i).getField();
			}
		}

		return null;
	}

	public int getFieldCount() {
		return owner.getFieldCount();
	}

	public String getFormula(int index) throws InvalidArgumentException, F1Exception {
		throw new InvalidIndexException();
	}

	public String getFormulaLocal(int index) {
		return null;
	}

	public int getFormulaCount() {
		return 0;
	}

	public String getFormulaName(int index) {
		return null;
	}

	public String getName() {
		TextBuffer name = owner.getTableName();
		return name == null ? "" : name.toString();
	}

	public boolean isDrillDownEnabled() {
		return owner.isDrillDownEnabled();
	}

	/** A new sheet, first in the book, listing the formulas of the table (none are kept). */
	public Sheet listFormulas() throws F1Exception {
		BookImpl book = owner.getBook();
		book.insertSheets(0, 1);
		return book.getSheet(0);
	}

	public void refresh() throws AccessDeniedException, DataConflictException, com.quavivan.util.InvalidDataException, F1Exception {
		checkIsValidPivotRange();
		owner.refresh();
	}

	public void moveFormula(int fromIndex, int toIndex) throws InvalidArgumentException, InvalidPivotRangeException, F1Exception {
		moveFormula(fromIndex, toIndex, true);
	}

	public void moveFormula(int fromIndex, int toIndex, boolean update) throws InvalidArgumentException, InvalidPivotRangeException, F1Exception {
		checkIsValidPivotRange();
		throw new InvalidIndexException();
	}
}
