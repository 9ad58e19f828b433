/*
 * Scans the pivot table's cells once, storing a flag word per cell in an array indexed like the
 * cell list and noting whether any cell was flagged or unflagged. markSelection replays those
 * words, so scan must run first over the same cell list.
 */
package com.f1j.ss.pivot;

import com.f1j.spreadsheet.AreaRef;
import com.f1j.spreadsheet.MultiSelection;

final class CellFlagScanner {
	private boolean flagged;
	private boolean unflagged;
	private boolean any;
	private int[] cellFlags;
	private final PivotLayout layout;

	CellFlagScanner(PivotLayout layout) {
		this.layout = layout;
		this.cellFlags = new int[4];
	}

	boolean scan(boolean recompute) {
		this.unflagged = false;
		this.flagged = false;
		this.any = false;
		PivotEntryList cells = PivotLayout.tableOf(this.layout).getCells();
		int count = cells.size();
		if(this.cellFlags.length < count) {
			// Grow by doubling until every cell fits.
			int size;
			for(size = this.cellFlags.length * 2; size < count; size *= 2) {
				;
			}

			// Old values are not copied because the loop below rewrites every index below count;
			// length 4 with 10 cells grows to 16.
			this.cellFlags = new int[size];
		}

		for(int index = 0; index < count; ++index) {
			PivotCell cell = (PivotCell)cells.get(index);
			int flags = 0;
			if(cell.hasFlags()) {
				if(cell.isFlagSet((short)0)) {
					CellSource source = cell.getSource();
					boolean valid = source == null?cell.validate():source.hasFlags();
					if(valid) {
						// The mask keeps only the sign bit and bit 0: the sign bit feeds the
						// flagged summary, and bit 0 later decides whether the cell is selected.
						flags = cell.getFlags() & -2147483647;
					}
				}

				if(flags != 0) {
					this.any = true;
					if((flags & -2147483648) != 0) {
						this.flagged = true;
					}
				} else {
					// Reached only by cells that have flags but yield a zero word.
					this.unflagged = true;
				}
			}

			this.cellFlags[index] = flags;
		}

		return this.flagged;
	}

	void clear() {
	}

	boolean hasFlagged() {
		return this.flagged;
	}

	boolean hasUnflagged() {
		return this.unflagged;
	}

	void markSelection(MultiSelection flaggedSelection, MultiSelection otherSelection) {
		if(this.any) {
			PivotEntryList cells = PivotLayout.tableOf(this.layout).getCells();

			for(int index = 0; index < cells.size(); ++index) {
				int flags = this.cellFlags[index];
				// A null target skips that group, so either selection can be left out.
				MultiSelection target = (flags & -2147483648) != 0?flaggedSelection:otherSelection;
				if(target != null && (flags & 1) != 0) {
					AreaRef area = cells.getAreas().get(index);
					target.includeArea(area);
				}
			}

		}
	}
}
