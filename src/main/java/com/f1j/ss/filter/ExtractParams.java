package com.f1j.ss.filter;

import com.f1j.spreadsheet.RangeRef;
import com.quavivan.util.CellValue;

/**
 * What an extract works on: the database range (headers in its first row), and either a criteria
 * range (headers in its first row, one criteria line per row below) or one or two criteria values
 * for one database column.
 */
public class ExtractParams {
	/**
	 * Created once per params object, so every extract run with these params shares it.
	 */
	private final ExtractState state = new ExtractState();
	private RangeRef database;
	private RangeRef criteria;
	private CellValue firstValue;
	private CellValue secondValue;
	private int criteriaColumn;
	private boolean valueCriteria;
	private boolean sameRow;
	private boolean formulaCriteria;
	private boolean uniqueOnly;
	/**
	 * 0 until setMissingColumnMode is called.
	 */
	private int missingColumnMode;

	/** Criteria given by a range. */
	public void setCriteriaRange(RangeRef database, RangeRef criteria, boolean formulaCriteria, boolean uniqueOnly) {
		this.database = database;
		this.criteria = criteria;
		this.formulaCriteria = formulaCriteria;
		this.uniqueOnly = uniqueOnly;
		// The values and column of earlier value criteria stay stored; only this flag switches
		// back.
		this.valueCriteria = false;
	}

	/**
	 * Criteria given by one or two values for the database column: on one line (both hold) when
	 * sameRow, else on two lines (either holds).
	 */
	public void setCriteriaValues(RangeRef database, int column, CellValue first, CellValue second, boolean sameRow) {
		this.database = database;
		// Value criteria take their header from the database itself, so the criteria range is the
		// database range.
		this.criteria = database;
		this.criteriaColumn = column;
		this.firstValue = first;
		this.secondValue = second;
		this.sameRow = sameRow;
		this.valueCriteria = true;
		// Value criteria never come from formulas.
		this.formulaCriteria = false;
	}

	public void setMissingColumnMode(int mode) {
		this.missingColumnMode = mode;
	}

	public void setUniqueOnly(boolean uniqueOnly) {
		this.uniqueOnly = uniqueOnly;
	}

	public ExtractState getState() {
		return state;
	}

	public RangeRef getDatabase() {
		return database;
	}

	public RangeRef getCriteria() {
		return criteria;
	}

	public CellValue getFirstValue() {
		return firstValue;
	}

	public CellValue getSecondValue() {
		return secondValue;
	}

	public int getCriteriaColumn() {
		return criteriaColumn;
	}

	public boolean isValueCriteria() {
		return valueCriteria;
	}

	public boolean isSameRow() {
		return sameRow;
	}

	public boolean isFormulaCriteria() {
		return formulaCriteria;
	}

	public boolean isUniqueOnly() {
		return uniqueOnly;
	}

	public int getMissingColumnMode() {
		return missingColumnMode;
	}
}
