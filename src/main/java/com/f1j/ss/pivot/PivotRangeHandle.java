/*
 * A thin PivotRange facade over one pivot table object, the owner, to which almost every call is
 * passed on. The formula list is the owner's calculated-field list, read by position, and
 * calculated() checks that an index lies within it. Several changing calls first run
 * checkIsValidPivotRange, which rejects a deleted table or one with no cache. getLock and
 * releaseLock pass through to the owner's lock and unlock.
 */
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
 * The public PivotRange handle of a pivot table (PivotRange2.toPivotRange gives it). The formula
 * list is the list of the table's calculated fields.
 */
public class PivotRangeHandle extends Obj implements PivotRange {
	/**
	 * Set once in the package-private constructor; every method reads the table through it.
	 */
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
		// Differs from addCalculatedFieldLocal only in the argument handed to getBasicLocaleInfo;
		// both then share addCalculated.
		return addCalculated(name, formula, owner.getSheetData().getBasicLocaleInfo(536870912));
	}

	public Field addCalculatedFieldLocal(String name, String formula) throws AccessDeniedException, DataConflictException, DuplicateNameException, InvalidPivotRangeException, F1Exception {
		return addCalculated(name, formula, owner.getSheetData().getBasicLocaleInfo());
	}

	/** Adds a calculated field; its name must not be taken by another field of the table. */
	private Field addCalculated(String name, String formula, com.quavivan.util.BasicLocaleInfo locale) throws DuplicateNameException, InvalidPivotRangeException, F1Exception {
		checkCanAddCalculatedField();
		// getField(name) compares names without regard to case and skips deleted fields, so
		// "Sales" clashes with an existing "sales" but not with a deleted one.
		if(getField(name) != null) {
			throw new DuplicateNameException(com.quavivan.util.DuplicateNameException.eGeneric);
		}

		return owner.addCalculatedField(name, formula, locale).getField();
	}

	/** The calculated field at index in the formula list. */
	private PivotCell calculated(int index) throws InvalidIndexException {
		// Checks against the list's current size, so with three formulas index 3 or -1 raises
		// InvalidIndexException before the list is touched.
		if(index < 0 || index >= owner.getCalculatedFields().size()) {
			throw new InvalidIndexException();
		}

		return (PivotCell) owner.getCalculatedFields().get(index);
	}

	public PivotRange applyDefinition(PivotRangeDef definition) throws DuplicateNameException, InvalidPivotRangeException, InvalidArgumentException, com.quavivan.util.InvalidDataException, F1Exception {
		return ((PivotRangeImpl) definition).commit(owner).toPivotRange();
	}

	public void checkCanAddCalculatedField() throws InvalidPivotRangeException, F1Exception {
		checkIsValidPivotRange();
	}

	public void checkIsValidPivotRange() throws InvalidPivotRangeException, F1Exception {
		// A table counts as valid only while it is not deleted and still has a cache.
		if(owner.isDeleted() || owner.getCache() == null) {
			throw new InvalidPivotRangeException(InvalidPivotRangeException.eInvalidPivotRange);
		}
	}

	public void deleteCalculatedField(String name) throws InvalidPivotRangeException, F1Exception {
		checkIsValidPivotRange();
		// Matches the name without regard to case and deletes only the first match; if no name
		// matches, nothing changes and no exception is raised.
		for(int i = 0; i < owner.getCalculatedFields().size(); i++) {
			if(calculated(i).getText().toString().equalsIgnoreCase(name)) {
				owner.deleteCalculatedField(calculated(i));
				return;
			}
		}
	}

	public void deleteFormula(int index) throws InvalidPivotRangeException, F1Exception {
		deleteFormula(index, true);
	}

	public void deleteFormula(int index, boolean update) throws InvalidPivotRangeException, F1Exception {
		checkIsValidPivotRange();
		// calculated(index) checks the index before the owner is asked to delete.
		owner.deleteCalculatedField(calculated(index));
	}

	public Area getArea(EArea area) {
		return owner.findArea(area.getResourceId());
	}

	public EAutoFormat getAutoFormat() {
		return owner.getAutoFormatType();
	}

	/** Chooses the table's auto-format and lays the table out again in it. */
	public void setAutoFormat(EAutoFormat autoFormat) throws AccessDeniedException, DataConflictException, F1Exception {
		owner.setAutoFormatType(autoFormat);
		owner.update();
	}

	public Book getBook() {
		return owner.getBook();
	}

	public com.f1j.spreadsheet.Range getBounds() {
		CellRange r = owner.getRange();
		// Turns the owner's CellRange into a Range on the table's own sheet with the same corners.
		return owner.getSheet().getRange(r.getRow1(), r.getCol1(), r.getRow2(), r.getCol2());
	}

	public Field getCalculatedField(int index) {
		// Reads the list directly, so an index outside it fails in the list itself rather than
		// with InvalidIndexException.
		return ((PivotCell) owner.getCalculatedFields().get(index)).getField();
	}

	public int getCalculatedFieldCount() {
		return owner.getCalculatedFields().size();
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
			if(!owner.getField(i).isDeleted2() && owner.getField(i).getText().toString().equalsIgnoreCase(name)) {
				return owner.getField(i).getField();
			}
		}

		return null;
	}

	public int getFieldCount() {
		return owner.getFieldCount();
	}

	public String getFormula(int index) throws InvalidArgumentException, F1Exception {
		return calculated(index).getField().getFormula();
	}

	public String getFormulaLocal(int index) {
		return ((PivotCell) owner.getCalculatedFields().get(index)).getField().getFormulaLocal();
	}

	public int getFormulaCount() {
		return getCalculatedFieldCount();
	}

	public String getFormulaName(int index) {
		return ((PivotCell) owner.getCalculatedFields().get(index)).getText().toString();
	}

	public String getName() {
		TextBuffer name = owner.getTableName();
		// A table with no name gives the empty string rather than null.
		return name == null ? "" : name.toString();
	}

	public boolean isDrillDownEnabled() {
		return owner.isDrillDownEnabled();
	}

	/** A new sheet, first in the book, listing the formulas of the table: a row per name and formula. */
	public Sheet listFormulas() throws F1Exception {
		BookImpl book = owner.getBook();
		// The new sheet is inserted at position 0, so getSheet(0) below is that sheet.
		book.insertSheets(0, 1);
		for(int i = 0; i < getFormulaCount(); i++) {
			// Row i holds formula i: its name in the first column and its local-form formula in
			// the second. With no formulas the sheet stays empty.
			book.getSheet(0).setText(i, 0, getFormulaName(i));
			book.getSheet(0).setText(i, 1, getFormulaLocal(i));
		}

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
		// Checks toIndex against the size before removal. With three formulas, moving 0 to 2
		// passes, the remove leaves two, and the add at 2 puts the formula last. fromIndex is
		// checked only by the list's remove.
		calculated(toIndex);
		owner.getCalculatedFields().add(toIndex, owner.getCalculatedFields().remove(fromIndex));
	}
}
