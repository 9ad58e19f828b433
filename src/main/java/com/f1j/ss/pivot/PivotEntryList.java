package com.f1j.ss.pivot;

import com.f1j.spreadsheet.AreaList;
import com.f1j.spreadsheet.CellRange;

import java.util.ArrayList;

/**
 * Fields of a pivot table (all of them, or those of one axis), as the cell scanner and the item
 * filters go through them, with the label areas of the table's axes.
 */
public class PivotEntryList {
	private final PivotRange2 pivot;
	private final ArrayList fields;

	public PivotEntryList(PivotRange2 pivot, ArrayList fields) {
		this.pivot = pivot;
		this.fields = fields;
	}

	public int size() {
		return fields.size();
	}

	public AbstractPivotField get(int index) {
		return (AbstractPivotField) fields.get(index);
	}

	/** For each field, the cells of its labels: its column (row field), its row (column field), else the table. */
	public AreaList getAreas() {
		AreaList list = new AreaList(pivot.getSheet());
		CellRange table = pivot.getRange();
		PivotField rows = pivot.getRowArea();
		PivotField columns = pivot.getColumnArea();
		for(int i = 0; i < fields.size(); i++) {
			AbstractPivotField field = get(i);
			int level = -1;
			// The level test stops at the first match, so each field adds exactly one range and
			// range i belongs to field i.
			for(int k = 0; k < rows.getFieldCount() && level < 0; k++) {
				if(rows.getField(k) == field) {
					level = k;
					list.add(new CellRange(pivot.getStartRow(), table.getCol1() + k, table.getRow2(), table.getCol1() + k));
				}
			}

			for(int k = 0; k < columns.getFieldCount() && level < 0; k++) {
				if(columns.getField(k) == field) {
					level = k;
					// Column fields stack upward from the start row. With start row 5 and 2 column
					// fields, field 0 is row 3 and field 1 is row 4.
					int row = pivot.getStartRow() - columns.getFieldCount() + k;
					list.add(new CellRange(row, pivot.getStartCol(), row, table.getCol2()));
				}
			}

			// A field on neither axis gets the whole table, which keeps one range per field.
			if(level < 0) {
				list.add(table);
			}
		}

		return list;
	}
}
