package com.f1j.ss.pivot;

import com.quavivan.util.CellValue;
import com.quavivan.util.TextBuffer;

import java.util.ArrayList;

/**
 * Tells which data field and which field items lead to a cell of a pivot table's body, as a
 * GETPIVOTDATA formula names them; a cell outside the body is invalid.
 */
public class PivotCellInfo {
	private final PivotRange2 pivot;
	private final ArrayList fields = new ArrayList();
	private final ArrayList items = new ArrayList();
	private SummaryField dataField;

	public PivotCellInfo(PivotRange2 pivot) {
		this.pivot = pivot;
	}

	/** Works out the data field and the field items of the cell at row, col. */
	public void locate(int row, int col) {
		// Clearing first means a cell outside the body leaves no fields, items or data field from
		// the cell located before.
		fields.clear();
		items.clear();
		dataField = null;
		PivotLayout layout = pivot.getLayout();
		int rowLine = layout.rowLineAt(row);
		int columnLine = layout.columnLineAt(col);
		int data = layout.dataFieldAt(col);
		// A negative index from any lookup puts the cell outside the body, and dataField stays
		// null so isInvalid is true.
		if(rowLine < 0 || columnLine < 0 || data < 0) {
			return;
		}

		dataField = layout.getDataField(data);
		// describe fills fields and items in step, so the same index names a field and the item of
		// that field.
		layout.describe(rowLine, columnLine, fields, items);
	}

	public boolean isInvalid() {
		return dataField == null;
	}

	/** The caption of the cell's data field; null for an invalid cell. */
	public TextBuffer getDataField() {
		return dataField == null ? null : new TextBuffer(PivotLayout.captionOf(dataField));
	}

	public int getItemCount() {
		return fields.size();
	}

	public TextBuffer getFieldName(int index) {
		return ((PivotCell) fields.get(index)).getText();
	}

	/** The value of the item of the index-th field: a number, a text, or empty for blank. */
	public CellValue getItemValue(int index) {
		CacheValue value = ((PivotItemImpl) items.get(index)).getValue();
		CellValue result = new CellValue();
		if(value instanceof TextValue) {
			result.setString(value.toString());
		} else if(value instanceof ErrorValue) {
			result.setError((short) ((ErrorValue) value).getErrorCode());
		} else if(value instanceof DoubleValue || value instanceof LongValue) {
			result.setNumber(value.getNumber());
		} else {
			result.setEmpty();
		}

		return result;
	}

	/** Whether a source record (numbered from 0) counts in the table and has every item of the located cell. */
	public boolean matchesRecord(int record) {
		// An invalid cell never matches a record.
		if(dataField == null || !pivot.getLayout().isShown(record)) {
			return false;
		}

		for(int i = 0; i < fields.size(); i++) {
			// The record's item, or its group when the field is grouped.
			PivotCell cell = (PivotCell) fields.get(i);
			CacheField field = cell.getCacheField();
			// A record past the field's record count never matches. Items compare by identity, so
			// they must be the instances describe put in items.
			if(field == null || record >= field.getRecordCount() || cell.itemOf(cell.groupOf(field.getRecordItem(record))) != items.get(i)) {
				return false;
			}
		}

		return true;
	}

	/** Whether the field's values are dates (numbers shown in a date format). */
	public boolean isDateField(int index) {
		return ((PivotCell) fields.get(index)).isDateField();
	}
}
