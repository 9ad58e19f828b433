package com.f1j.ss.pivot;

import com.f1j.spreadsheet.AreaRef;
import com.f1j.spreadsheet.AreaSelection;
import com.f1j.spreadsheet.BookImpl;
import com.f1j.spreadsheet.Dirtyable;
import com.f1j.spreadsheet.MultiSelection;
import com.f1j.spreadsheet.Sheet;
import com.f1j.spreadsheet.SheetImpl;
import com.quavivan.util.AccessDeniedException;
import com.quavivan.util.Copyable;
import com.quavivan.util.CopyInfo;
import com.quavivan.util.Element2;
import com.quavivan.util.ElementBase;
import com.quavivan.util.F1Exception;

import java.util.ArrayList;

/**
 * The pivot view of a selection: the Range API on the pivot table under the selection's first
 * cell (its field, its items, hiding, detail, moving fields). As an entry of the selection it adds
 * no cells of its own.
 */
public class PivotRange3 extends ElementBase implements Dirtyable, Range {
	protected final MultiSelection selection;
	private boolean dataSelection = true;
	private boolean labelSelection = true;
	private boolean dirty = true;

	public PivotRange3(MultiSelection selection) {
		this.selection = selection;
	}

	protected Element2 createCopy(CopyInfo info) {
		// The copy shares the same selection. The type flags come over in copyFrom, and the copy
		// starts dirty.
		return new PivotRange3(selection);
	}

	protected void copyFrom(Copyable other, CopyInfo info) {
		PivotRange3 source = (PivotRange3) other;
		dataSelection = source.dataSelection;
		labelSelection = source.labelSelection;
	}

	/** The pivot view as the Range API. */
	public Range getRange() {
		return this;
	}

	// ---- the selection entry -------------------------------------------------------------------

	public short getKind() {
		return 0;
	}

	public AreaSelection getOwnerSheet() {
		return selection.getPlainRange();
	}

	/** The selection type (labels and data until a Select command sets it) stays with the next selection. */
	public void clear() {
	}

	public void markDirty() {
		dirty = true;
	}

	public void recompute() {
		// The entry adds no cells, so recomputing only clears the flag.
		dirty = false;
	}

	public void touch() {
		dirty = true;
	}

	// ---- what lies under the selection -----------------------------------------------------------

	private SheetImpl getSheet() {
		// Only the first sheet and the first area of the selection are used anywhere in this
		// class.
		return selection.sheetCount() == 0 ? null : selection.sheetAt(0);
	}

	private AreaRef getArea() {
		return selection.areaCount() == 0 ? null : selection.areaAt(0);
	}

	/** The pivot table holding the selection's first cell, null if none. */
	protected PivotRange2 getPivot() {
		SheetImpl sheet = getSheet();
		AreaRef area = getArea();
		if(sheet == null || area == null) {
			return null;
		}

		// Scans from the last pivot range down, so where two ranges hold the cell, the one at the
		// higher index wins.
		for(int i = sheet.getPivotRangeCount(); i-- > 0; ) {
			PivotRange2 pivot = sheet.getPivotRangeAt(i);
			if(pivot.getRange().contains(area.getRow1(), area.getCol1())) {
				return pivot;
			}
		}

		return null;
	}

	private PivotRange2 requirePivot() throws SelectionException {
		PivotRange2 pivot = getPivot();
		if(pivot == null) {
			throw new SelectionException(SelectionException.eCannotShowHideDetail);
		}

		return pivot;
	}

	/** The field whose labels, title or values hold the cell, null if none. */
	static AbstractPivotField fieldAt(PivotRange2 pivot, int row, int col) {
		PivotField rows = pivot.getRowArea();
		PivotField columns = pivot.getColumnArea();
		// A cell left of the body belongs to the row field whose column it is. With the range at
		// column 2 and two row fields, column 3 gives level 1 (the second field), and column 4
		// gives level 2 and falls through.
		int level = col - pivot.getRange().getCol1();
		if(col < pivot.getStartCol() && level >= 0 && level < rows.getFieldCount()) {
			return rows.getField(level);
		}

		// Column field titles sit in the rows just above the body. With start row 10 and two
		// column fields, rows 8 and 9 give levels 1 and 2 (fields 0 and 1), and row 7 gives 0 and
		// falls through.
		level = row - (pivot.getStartRow() - 1 - columns.getFieldCount());
		if(row < pivot.getStartRow() && col >= pivot.getStartCol() && level >= 1 && level <= columns.getFieldCount()) {
			return columns.getField(level - 1);
		}

		// Any other cell counts only when it lies at or below the start row and its column maps to
		// a data field.
		int data = pivot.getLayout().dataFieldAt(col);
		return row >= pivot.getStartRow() && data >= 0 ? pivot.getLayout().getDataField(data) : null;
	}

	/** The lines of an axis the selection crosses. */
	private HeaderNode[] selectedLines(PivotRange2 pivot, boolean rows) {
		AreaRef area = getArea();
		PivotField axis = rows ? pivot.getRowArea() : pivot.getColumnArea();
		ArrayList lines = new ArrayList();
		// Row lines count from the start row, while column lines come from the layout. A selection
		// that starts in the header gives a negative first line, which the loop raises to 0.
		int first = rows ? area.getRow1() - pivot.getStartRow() : pivot.getLayout().columnLineAt(area.getCol1());
		int last = rows ? area.getRow2() - pivot.getStartRow() : pivot.getLayout().columnLineAt(area.getCol2());
		for(int i = Math.max(first, 0); i <= last && i < axis.getItemCount(); i++) {
			lines.add(axis.getItem(i));
		}

		return (HeaderNode[]) lines.toArray(new HeaderNode[lines.size()]);
	}

	private boolean anyLine(int test) {
		PivotRange2 pivot = getPivot();
		if(pivot == null) {
			return false;
		}

		for(int axis = 0; axis < 2; axis++) {
			HeaderNode[] lines = selectedLines(pivot, axis == 0);
			for(int i = 0; i < lines.length; i++) {
				HeaderNode line = lines[i];
				// Tests: 0 is a blank line, 1 is a data line (neither a total nor blank), 2 is a
				// grand total and 3 is a subtotal.
				if(test == 0 && line.isBlankLine() || test == 1 && !line.isTotal() && !line.isBlankLine() || test == 2 && line.isGrandTotal() || test == 3 && line.isSubtotal()) {
					return true;
				}
			}
		}

		return false;
	}

	public boolean containsBlankLine() {
		return anyLine(0);
	}

	public boolean containsDataLine() {
		return anyLine(1);
	}

	public boolean containsGrandTotal() {
		return anyLine(2);
	}

	public boolean containsSubtotal() {
		return anyLine(3);
	}

	/** Whether the selection holds a field title (a field name cell above the labels). */
	public boolean containsFieldTitle() {
		PivotRange2 pivot = getPivot();
		AreaRef area = getArea();
		return pivot != null && area.getRow1() < pivot.getStartRow() && area.getCol1() < pivot.getStartCol() + pivot.getColumnArea().getFieldCount();
	}

	public Field getField() throws SelectionException, F1Exception {
		PivotRange2 pivot = getPivot();
		AreaRef area = getArea();
		AbstractPivotField field = pivot == null ? null : fieldAt(pivot, area.getRow1(), area.getCol1());
		return field == null ? null : field.getField();
	}

	/** The items of the field the selection's lines show. */
	public Item[] getItems(Field field) throws SelectionException, F1Exception {
		ArrayList items = collectItems(requirePivot(), AbstractPivotField.fromField(field));
		Item[] result = new Item[items.size()];
		for(int i = 0; i < result.length; i++) {
			result[i] = ((PivotItemImpl) items.get(i)).toItem();
		}

		return result;
	}

	private ArrayList collectItems(PivotRange2 pivot, AbstractPivotField field) {
		ArrayList items = new ArrayList();
		for(int axis = 0; axis < 2; axis++) {
			PivotField a = axis == 0 ? pivot.getRowArea() : pivot.getColumnArea();
			HeaderNode[] lines = selectedLines(pivot, axis == 0);
			for(int level = 0; level < a.getFieldCount(); level++) {
				if(a.getField(level) != field) {
					continue;
				}

				for(int i = 0; i < lines.length; i++) {
					// Lines with fewer levels than this one are skipped. Items keep the order of
					// their first line and each appears once.
					PivotNode node = level < lines[i].getLevelCount() ? lines[i].getCell(level) : null;
					if(node instanceof PivotItemImpl && !items.contains(node)) {
						items.add(node);
					}
				}
			}
		}

		return items;
	}

	/** Puts the selected items of a row or column field in one new group item. */
	public void group(Field field) throws InvalidPivotRangeException, SelectionException, F1Exception {
		PivotRange2 pivot = requirePivot();
		AbstractPivotField f = AbstractPivotField.fromField(field);
		ArrayList items = collectItems(pivot, f);
		// Only PivotCell fields can group, and at least one item must be selected.
		if(!(f instanceof PivotCell) || items.isEmpty()) {
			throw new SelectionException(SelectionException.eCannotGroup);
		}

		((PivotCell) f).groupItems(items);
		pivot.update();
	}

	/** Takes away the field's range or date grouping, else the selected groups (or all of them). */
	public void ungroup(Field field) throws InvalidPivotRangeException, SelectionException, F1Exception {
		PivotRange2 pivot = requirePivot();
		AbstractPivotField f = AbstractPivotField.fromField(field);
		if(!(f instanceof PivotCell)) {
			throw new SelectionException(SelectionException.eCannotUngroup);
		}

		((PivotCell) f).ungroupItems(collectItems(pivot, f));
		pivot.update();
	}

	/** Hides the selected items of the selected field, or takes a selected field title out of the table. */
	public void hide() throws AccessDeniedException, InvalidPivotRangeException, SelectionException, F1Exception {
		PivotRange2 pivot = requirePivot();
		AreaRef area = getArea();
		AbstractPivotField field = fieldAt(pivot, area.getRow1(), area.getCol1());
		if(field == null) {
			throw new SelectionException(SelectionException.eCannotShowHideDetail);
		}

		ArrayList items = collectItems(pivot, field);
		// No item under the selection means a field title was selected, so the whole field is
		// hidden.
		if(items.isEmpty()) {
			field.getField().hide();
			return;
		}

		for(int i = 0; i < items.size(); i++) {
			((PivotItemImpl) items.get(i)).setHidden(true);
		}

		pivot.update();
	}

	private void setDetail(Field field, boolean show) throws SelectionException {
		PivotRange2 pivot = requirePivot();
		ArrayList items = collectItems(pivot, AbstractPivotField.fromField(field));
		if(items.isEmpty()) {
			throw new SelectionException(SelectionException.eCannotShowHideDetail);
		}

		for(int i = 0; i < items.size(); i++) {
			((PivotItemImpl) items.get(i)).setCollapsed(!show);
		}

		pivot.update();
	}

	public void hideDetail(Field field) throws InvalidPivotRangeException, SelectionException, F1Exception {
		setDetail(field, false);
	}

	public void showDetail(Field field) throws InvalidPivotRangeException, SelectionException, F1Exception {
		setDetail(field, true);
	}

	/** Shows the selected items' detail with innerField placed right inside field. */
	public void showInnerDetail(Field field, Field innerField) throws AccessDeniedException, DataConflictException, InvalidPivotRangeException, SelectionException, F1Exception {
		PivotRange2 pivot = requirePivot();
		AbstractPivotField outer = AbstractPivotField.fromField(field);
		AbstractPivotField inner = AbstractPivotField.fromField(innerField);
		FieldArea area = outer.getArea();
		if(area == null) {
			throw new SelectionException(SelectionException.eCannotShowHideDetail);
		}

		// The move and the detail change form one batch; endUpdate still runs if either throws.
		pivot.beginUpdate();
		try {
			// The inner field is placed at the index right after the outer field.
			area.moveField(area, inner, area.indexOf(outer) + 1);
			setDetail(field, true);
		} finally {
			pivot.endUpdate();
		}

		pivot.update();
	}

	/**
	 * Drill-down: a new sheet, first in the book, with the source's header row and the source
	 * records behind the body cell at row, column (over a query, the field names and records of
	 * the cache). At a label of a row or column field the
	 * selected items show their detail in place, and the table's own sheet is returned.
	 */
	public Sheet showDetail(int row, int column) throws InvalidPivotRangeException, SelectionException, F1Exception {
		PivotRange2 pivot = requirePivot();
		AbstractPivotField label = fieldAt(pivot, row, column);
		// Label cells outside the body show detail in place rather than building a new sheet.
		if(label != null && (row < pivot.getStartRow() || column < pivot.getStartCol())) {
			setDetail(label.getField(), true);
			return getSheet();
		}

		PivotCellInfo info = pivot.getDataLocator();
		info.locate(row, column);
		SheetImpl source = pivot.getSourceSheet();
		if(info.isInvalid() || source == null && pivot.getQuery() == null) {
			throw new SelectionException(SelectionException.eCannotShowHideDetail);
		}

		BookImpl book = pivot.getBook();
		// The new sheet goes in at index 0, so it becomes the first sheet of the book.
		book.insertSheets(0, 1);
		SheetImpl target = book.getSheet(0);
		PivotCache cache = pivot.getCache();
		// over a query, the names and records come from the table's cache
		for(int c = 0; source == null && c < cache.getFieldCount() && !cache.getField(c).isCalculated(); c++) {
			target.setText(0, c, cache.getField(c).getName());
			// Row 0 holds the names. Only records that match take an output row, so with matches
			// at records 2 and 5 they land in rows 1 and 2.
			for(int r = 0, out = 1; r < cache.getField(c).getRecordCount(); r++) {
				CacheValue value = info.matchesRecord(r) ? cache.getField(c).getValue(r) : null;
				if(value instanceof DoubleValue || value instanceof LongValue) {
					target.setNumber(out, c, value.getNumber());
				} else if(value != null && !(value instanceof BlankValue)) {
					target.setText(out, c, value.toString());
				}

				// A matching blank value still takes a row and leaves its cell empty.
				out += value == null ? 0 : 1;
			}
		}

		if(source == null) {
			return target;
		}

		AreaRef area = pivot.getSourceRange();
		int out = 0;
		for(int r = area.getRow1(); r <= area.getRow2(); r++) {
			// The first source row is the header and is always copied. Source row row1+1 is record
			// 0.
			if(r == area.getRow1() || info.matchesRecord(r - area.getRow1() - 1)) {
				for(int c = area.getCol1(); c <= area.getCol2(); c++) {
					// Target columns start at 0 whatever the source range's first column is.
					target.setEntry(out, c - area.getCol1(), source.getText(r, c));
				}

				out++;
			}
		}

		return target;
	}

	public boolean isPivotSelection() {
		return getPivot() != null;
	}

	public boolean isPivotDataSelection() {
		return dataSelection && isPivotSelection();
	}

	public boolean isPivotLabelSelection() {
		return labelSelection && isPivotSelection();
	}

	/**
	 * The type can be set only over a pivot. Both flags may be false, and then getTypedAreas
	 * returns no areas.
	 */
	public void setPivotSelectionType(boolean dataSelection, boolean labelSelection) throws SelectionException {
		if(!isPivotSelection()) {
			throw new SelectionException(SelectionException.eCannotShowHideDetail);
		}

		this.dataSelection = dataSelection;
		this.labelSelection = labelSelection;
	}

	/**
	 * The cells of the selected items of the field at the selection's first cell, as the selection
	 * type asks: an item's label cells (its level over its lines, subtotal included), its data cells
	 * (the body along those lines), or both in one block; none where no item label is selected.
	 */
	ArrayList getTypedAreas() {
		ArrayList areas = new ArrayList();
		PivotRange2 pivot = getPivot();
		AbstractPivotField field = pivot == null ? null : fieldAt(pivot, getArea().getRow1(), getArea().getCol1());
		// With both flags false, items is the empty result list itself, so the loops below never
		// run.
		ArrayList items = field == null || !labelSelection && !dataSelection ? areas : collectItems(pivot, field);
		int slots = Math.max(pivot == null ? 1 : pivot.getLayout().getDataFieldCount(), 1);
		for(int axis = 0; axis < 2 && !items.isEmpty(); axis++) {
			PivotField a = axis == 0 ? pivot.getRowArea() : pivot.getColumnArea();
			for(int level = 0; level < a.getFieldCount(); level++) {
				for(int k = 0; a.getField(level) == field && k < items.size(); k++) {
					// the label's cross position (column of a row level, row of a column level), then where the body starts and ends
					int label = axis == 0 ? pivot.getRange().getCol1() + level : pivot.getStartRow() - a.getFieldCount() + level;
					// Labels only gives from = to = label. Data only gives the body start to the
					// range end. Both gives the label through the range end.
					int from = labelSelection ? label : axis == 0 ? pivot.getStartCol() : pivot.getStartRow();
					int to = !dataSelection ? label : axis == 0 ? pivot.getRange().getCol2() : pivot.getRange().getRow2();
					// one block for each run of lines that show the item
					for(int i = 0, first = -1; i <= a.getItemCount(); i++) {
						boolean shows = i < a.getItemCount() && a.getItem(i).getCell(level) == items.get(k);
						if(shows && first < 0) {
							first = i;
						} else if(!shows && first >= 0) {
							areas.add(axis == 0 ? new AreaRef(pivot.getStartRow() + first, from, pivot.getStartRow() + i - 1, to) : new AreaRef(from, pivot.getStartCol() + first * slots, to, pivot.getStartCol() + i * slots - 1));
							first = -1;
						}
					}
				}
			}
		}

		return areas;
	}

	/** The one item of the field that a selection of labels (not a field title) shows; null otherwise. */
	private PivotItemImpl selectedItem(AbstractPivotField field) {
		PivotRange2 pivot = getPivot();
		// A selected field title yields no item, so move acts on the field instead.
		ArrayList items = pivot == null || containsFieldTitle() ? new ArrayList() : collectItems(pivot, field);
		return items.size() == 1 ? (PivotItemImpl) items.get(0) : null;
	}

	/** A selected item moves among the items of its field; a selected field title moves the field. */
	public boolean canMove(EMoveType moveType, Field field) throws InvalidPivotRangeException, F1Exception {
		PivotItemImpl item = field == null ? null : selectedItem(AbstractPivotField.fromField(field));
		if(item != null) {
			int at = item.getPosition2();
			boolean back = moveType == EMoveType.eToBeginning || moveType == EMoveType.eToPrevious;
			// Moving forward needs a placed item (position 0 or more) that is not already last.
			// With 4 items, position 3 cannot move forward.
			return back ? at > 0 : at >= 0 && at < item.getOwner().getItemCount2() - 1;
		}

		return field != null && AbstractPivotField.fromField(field).canMoveTo(moveType);
	}

	public void move(EMoveType moveType, Field field) throws AccessDeniedException, DataConflictException, InvalidPivotRangeException, SelectionException, F1Exception {
		AbstractPivotField f = AbstractPivotField.fromField(field);
		// The check comes first, so nothing changes when the move is not allowed.
		if(!canMove(moveType, field)) {
			throw new SelectionException(SelectionException.eCannotReorder);
		}

		PivotItemImpl item = selectedItem(f);
		if(item != null) {
			int at = item.getPosition2();
			// Any move type other than beginning, previous or next passes -1 to moveTo.
			item.moveTo(moveType == EMoveType.eToBeginning ? 0 : moveType == EMoveType.eToPrevious ? at - 1 : moveType == EMoveType.eToNext ? at + 1 : -1);
		} else if(moveType == EMoveType.eToBeginning) {
			f.moveFirst();
		} else if(moveType == EMoveType.eToPrevious) {
			f.movePrevious();
		} else if(moveType == EMoveType.eToNext) {
			f.moveNext();
		} else {
			f.moveLast();
		}
	}
}
