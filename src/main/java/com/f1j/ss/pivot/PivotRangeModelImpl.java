package com.f1j.ss.pivot;

import com.f1j.data.query.DataQuery;
import com.f1j.spreadsheet.AreaRef;
import com.f1j.spreadsheet.BookModelImpl;
import com.f1j.spreadsheet.CellPoint;
import com.f1j.spreadsheet.SheetImpl;
import com.quavivan.util.AccessDeniedException;
import com.quavivan.util.F1Exception;

import java.util.ArrayList;

/**
 * The pivot tables of a book model as its view sees them: the table at the active cell, the
 * pivot view of the selection, definitions for the wizard (of the active table, or of a new one
 * at the active cell) and applying them.
 */
public class PivotRangeModelImpl implements PivotRangeModel {
	private final BookModelImpl model;
	private PivotRangeImpl lastDefinition;
	private PivotRange2 lastOrigin;

	public PivotRangeModelImpl(BookModelImpl model) {
		this.model = model;
	}

	public void getLock() {
		model.getSSView().getGroup().getLock();
	}

	public void releaseLock() {
		model.getSSView().getGroup().releaseLock();
	}

	private SheetImpl getSheet() {
		return model.getSSView().getCurrentSheet();
	}

	/** The table holding the active cell, null if none. */
	private PivotRange2 getActivePivot() {
		SheetImpl sheet = getSheet();
		// The tables are scanned from last to first, so where ranges overlap, the table later in
		// the sheet's list is the one found.
		for(int i = sheet.getPivotRangeCount(); i-- > 0; ) {
			PivotRange2 pivot = sheet.getPivotRangeAt(i);
			if(pivot.getRange().contains(model.getActiveRow(), model.getActiveCol())) {
				return pivot;
			}
		}

		return null;
	}

	/** The pivot view of the view's selection. */
	private PivotRange3 getSelectionView() {
		return model.getSSView().getSelection().getPivotArea();
	}

	/** Commits a definition: the table it was made from is changed, else a new table is made. */
	public PivotRange applyPivotRangeDef(PivotRangeDef definition) throws DuplicateNameException, InvalidPivotRangeException, InvalidArgumentException, com.quavivan.util.InvalidDataException, F1Exception {
		// Only the very object last returned by getPivotRangeDef is matched, by identity. Any
		// other definition, including an older one, makes a new table.
		PivotRange2 origin = definition == lastDefinition ? lastOrigin : null;
		return ((PivotRangeImpl) definition).commit(origin).toPivotRange();
	}

	/** A new table at the cell of the sheet, over the records of an external query. */
	public PivotRange createPivotRange(int sheetIndex, int row, int column, DataQuery query) throws DuplicateNameException, InvalidPivotRangeException, InvalidArgumentException, com.quavivan.util.InvalidDataException, F1Exception {
		SheetImpl sheet = (SheetImpl) model.getBook().getSheet(sheetIndex);
		// CellPoint takes the column first. The new table starts over the query with no source
		// area.
		PivotRangeImpl definition = new PivotRangeImpl(sheet, new CellPoint(column, row), sheet, null);
		definition.getDataSourceInfo().setDataQuery(query);
		return definition.commit(null).toPivotRange();
	}

	public Range getActiveCell() throws com.f1j.spreadsheet.SelectionException, F1Exception {
		return getSelectionView();
	}

	public Range getActiveCell(Range range) throws com.f1j.spreadsheet.SelectionException, F1Exception {
		return getSelectionView();
	}

	public Field getActiveField() {
		try {
			return getSelectionView().getField();
		} catch(F1Exception e) {
			return null;
		}
	}

	public PivotRange getActivePivotRange() {
		PivotRange2 pivot = getActivePivot();
		return pivot == null ? null : pivot.toPivotRange();
	}

	/** The definition of the active table, or of a new table over the list at the active cell. */
	public PivotRangeDef getPivotRangeDef() {
		PivotRange2 pivot = getActivePivot();
		SheetImpl sheet = getSheet();
		int row = model.getActiveRow();
		int col = model.getActiveCol();
		// The table is remembered so that applyPivotRangeDef can tell which table this definition
		// changes.
		lastOrigin = pivot;
		// A new table's list starts as the single active cell. AreaRef takes the row first, while
		// CellPoint takes the column first.
		lastDefinition = pivot != null ? new PivotRangeImpl(pivot) : new PivotRangeImpl(sheet, new CellPoint(col, row), null, new AreaRef(row, col, row, col));
		return lastDefinition;
	}

	public Range getSelectedRange() {
		return getSelectionView();
	}

	public Range getSelectedRange(Range range) {
		return getSelectionView();
	}

	public boolean isFieldLabelActive() {
		return getSelectionView().containsFieldTitle();
	}

	public void refresh(PivotRange pivotRange) throws AccessDeniedException, DataConflictException, com.quavivan.util.InvalidDataException, F1Exception {
		pivotRange.refresh();
	}

	/**
	 * Selects the cells a pivot view stands for: the labels and/or data of its selected items, as
	 * its selection type asks, else its first area.
	 */
	public void setSelection(Range range) throws InvalidArgumentException, F1Exception {
		PivotRange3 view = (PivotRange3) range;
		ArrayList areas = view.getTypedAreas();
		// The first selection area is used only when the view has no typed areas. With neither,
		// the selection stays as it was.
		if(areas.isEmpty() && view.selection.areaCount() > 0) {
			areas.add(view.selection.areaAt(0));
		}

		for(int i = 0; i < areas.size(); i++) {
			AreaRef area = (AreaRef) areas.get(i);
			// The first area replaces the selection, and each later one is added to it.
			if(i == 0) {
				model.setSelection(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2());
			} else {
				model.addSelection(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2());
			}
		}
	}
}
