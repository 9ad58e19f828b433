/*
 * Stores a sheet row's cells in slots indexed by column, where null marks an empty slot. Copying
 * goes through copy with BookCopyOptions, which chooses among whole-row and range copying and
 * among plain copying, undo saving and undo rollback. For an undo save, the source's cell
 * references are kept in the inherited elements array. A later rollback copy reads those saved
 * references back and refreshes them from the source cells.
 */
package com.f1j.spreadsheet;

import com.quavivan.util.Array;
import com.quavivan.util.CellValue;
import com.quavivan.util.CopyInfo;
import com.quavivan.util.Copyable;
import com.quavivan.util.Element2;

public class CellRecordArray extends Array {
	public CellRecord[] cells;
	static Class cellClass;

	public Copyable clone(CopyInfo info) {
		CellRecordArray result = new CellRecordArray();
		result.copy(this, info);
		return result;

	}

	/**
	 * Returns null for indexes at or past count instead of throwing.
	 */
	public final CellRecord getCell(int cell) {
		return cell < count ? cells[cell] : null;
	}

	void ensureSlot(int index) {
		if (index >= count)
			resize(index + 1, false);
	}

	public final int getCellCount() {
		return getElementCount();
	}
	
	public final int getLastIndex() {
		return count - 1;
	}
	
	/**
	 * The number of slots, empty ones included; getCellCount counts only non-null slots.
	 */
	public final int getAllocated() {
		return count;
	}
	
	public void ensureCell(int index, boolean copy) {
		if (index >= count) {
			resize(index + 1, copy);
		}
	}

	public void ensureCellSlot(int index) {
		if (index >= count)
			resize(index + 1, false);
	}
	protected void setElements(Element2[] elements) {
		super.setElements(elements);
		cells = (CellRecord[]) elements;
	}

	public void setCell(int index, CellRecord cell) {
		cells[index] = cell;

	}

	boolean hasIndex(int index, int start) {
		return index < count;
	}

	public void copy(Copyable other, CopyInfo info) {
		BookCopyOptions options = (BookCopyOptions) info;
		CellRecordArray source = (CellRecordArray) other;
		int size = source.getSize();
		CellRecord[] sourceCells = source.cells;
		resize(size, true);
		CellRecord[] targetCells = cells;
		// Range copies touch only the column spans listed in the options' areas, clipped to the
		// source size.
		if (options.isRangeCopy()) {
			if (options.isUndoRollback()) {
				// Rollback starts from the saved source element references. It then refreshes each
				// listed column once, even when areas overlap.
				System.arraycopy(((Array) source).elements, 0, targetCells, 0, count);
				AreaList rangelist = options.getRanges();
				boolean[] applied = new boolean[size];
				for (int i = 0; i < rangelist.size(); i++) {
					AreaRef areaRef = rangelist.get(i);

					for (int index = areaRef.getCol1(); index <= areaRef
							.getCol2() && index < size; index++) {
						CellRecord sourceCell = sourceCells[index];
						CellRecord targetCell = targetCells[index];
						if (sourceCell != null && targetCell != null && !applied[index]) {
							targetCell.copyFrom(sourceCell, info);
							// The slot is marked after its contents are moved, so a cell
							// is never applied twice.
							applied[index] = true;
						}
					}
				}
			} else {
				AreaList rangelist = options.getRanges();
				for (int i = 0; i < rangelist.size(); i++) {
					AreaRef areaRef = rangelist.get(i);
					for (int index = areaRef.getCol1(); index <= areaRef
							.getCol2() && index < size; index++) {
						CellRecord sourceCell = sourceCells[index];
						// A plain range copy fills only empty target slots with clones and never
						// overwrites a cell already present.
						if (sourceCell != null && targetCells[index] == null)
							targetCells[index] = (CellRecord) sourceCell.clone(info);
					}
				}
			}
		} else {
			for (int i = 0; i < size; i++) {
				CellRecord sourceCell = sourceCells[i];
				CellRecord targetCell = targetCells[i];
				if (sourceCell != null) {
					// On rollback the slot gets the saved reference from the source's elements
					// array, which is refreshed from the source cell when it is not null.
					if (info.isUndoRollback()) {
						CellRecord saved = (CellRecord) ((Array) source).elements[i];
						targetCell = saved;
						targetCells[i] = saved;
						if (targetCell != null)
							targetCell.copyFrom(sourceCell, info);
					} else {
						// A target cell is reused only when its kind matches. Otherwise a clone
						// replaces it, and a null source empties the slot.
						if (targetCell != null && sourceCell.getKind() == targetCell.getKind())
							targetCell.copyFrom(sourceCell, info);
						else
							targetCells[i] = (CellRecord) sourceCell.clone(info);
					}
				} else
					targetCells[i] = null;
			}
		}
		// Keeps the source's cell references in a new elements array, so a later rollback copy can
		// restore those same objects.
		if (info.isUndoSave() && count > 0) {
			((Array) this).elements = new Element2[cells.length];
			System.arraycopy(sourceCells, 0, ((Array) this).elements, 0, count);
		}
	}

	/**
	 * Returns the lowest index holding a non-empty cell, or -1 when there is none.
	 */
	int findFirstOccupied() {
		for (int i = -1; ++i < count;) {
			CellValue value = cells[i];
			if (value != null && value.isNotEmpty())
				return i;
		}
		return -1;
	}

	/**
	 * Returns the highest index holding a non-empty cell, or -1 when there is none.
	 */
	int findLastOccupied() {
		for (int i = count; --i >= 0;) {
			CellValue value = cells[i];
			if (value != null && value.isNotEmpty())
				return i;
		}
		return -1;
	}
	
	/**
	 * Turns the checked ClassNotFoundException into NoClassDefFoundError, so it can be used inside
	 * the constructor's super call.
	 */
	static Class classForName( String s ) {
        try {
            return Class.forName( s );
        } catch ( ClassNotFoundException ex ) {
            throw new NoClassDefFoundError( ex.getMessage() );
        }
    }
    public CellRecordArray() {
        // The element class is looked up once and cached in the static field for later arrays.
        super( cellClass == null ? (cellClass = classForName( "com.f1j.spreadsheet.CellRecord" )) : cellClass );
    }


	/** Sets the number of cell slots; slots past the new count are dropped, new ones are empty. */
	void resize(int size, boolean keep) {
		setSize(size, false);
	}

	/** The number of cells present (slots that hold a cell). */
	int getElementCount() {
		int n = 0;
		for (int i = 0; i < count; i++)
			if (cells[i] != null)
				n++;
		return n;
	}

	/** Empties the slot of the cell. */
	public void clearCell(int index) {
		if (index < count)
			cells[index] = null;
	}
}
