/*
 * Applies a format change to one format or to a sheet range, with subclasses supplying setFormat
 * and resetFormat. run maps each old format once through mapFormat and remembers the result
 * through the format's new-index slot. For whole rows or columns it rewrites the run lists of the
 * sheet, and applyRuns writes explicit formats where row and column formats meet. It then maps
 * each cell, rounding values and dropping empty default cells. A failure cancels pending format
 * changes, and both outcomes end in a notify or repaint.
 */
package com.f1j.spreadsheet;

import com.quavivan.util.Obj;

abstract class RangeFormatter extends Obj {
	BookImpl book;
	SheetImpl sheet;
	boolean forceCopy;
	/**
	 * When set, mapFormat returns constantFormat for every input, and mergeFormat ORs
	 * constantFormat's masks onto a clone instead of calling setFormat.
	 */
	boolean useConstant;
	/**
	 * True only while the cell loop in run is working.
	 */
	boolean busy;
	CellFormatState constantFormat;
	CellRange range;
	int currentRow;
	int currentCol;
	CellRecord currentCell;
	/**
	 * Chooses the iterator for the cell pass in run; run turns it off when whole rows or columns
	 * have been rewritten.
	 */
	boolean scanCells;
	/**
	 * Non-null only during applyTo, and it switches run into single-format mode.
	 */
	CellFormatState[] singleResult;

	RangeFormatter() {
		this.range = new CellRange();
	}

	RangeFormatter(SheetImpl sheet, CellRange range) {
		this.range = new CellRange(range);
		this.sheet = sheet;
		this.book = sheet.book;
		this.scanCells = true;
	}

	/**
	 * The one-element array carries the input and result through run. It is nulled in finally, so
	 * later range calls take the range path.
	 */
	CellFormatState applyTo(SheetImpl sheet, CellFormatState format, boolean repaint) {
		this.sheet = sheet;
		this.book = sheet.book;
		this.singleResult = new CellFormatState[1];
		this.singleResult[0] = format;
		this.scanCells = true;

		CellFormatState result;
		try {
			result = this.run(repaint);
		} finally {
			this.singleResult = null;
		}

		return result;
	}

	void applyRange(SheetImpl sheet, int row1, int col1, int row2, int col2, boolean repaint) {
		this.range.set(row1, col1, row2, col2);
		this.sheet = sheet;
		this.book = sheet.book;
		this.scanCells = true;
		this.run(repaint);
	}

	/**
	 * For each run piece in [first, last], compares what the intersection with each crossing run
	 * should become with what it would become from the mapped line format alone. Interned formats
	 * are compared by identity.
	 */
	void applyRuns(int first, int last, FormatRunList runs, FormatRunList crossRuns, boolean byColumn) {
		CellRange area = new CellRange();

		int end;
		for(int index = first; index <= last; index = end + 1) {
			FormatRun run = runs.findRun(index);
			end = Math.min(last, run.getLast());
			CellFormatState format = run.getFormat();
			CellFormatState mapped = this.mapFormat(format);

			// where a row and a column format meet, write the cell format the change would give
			for(FormatRun cross = crossRuns.getHead(); cross != null; cross = cross.next) {
				CellFormatState crossFormat = cross.getFormat();
				BookCopyOptions options = this.book.getCopyInfo();
				CellFormatState expected;
				CellFormatState actual;
				if (byColumn) {
					expected = this.mapFormat(this.sheet.combineFormats(crossFormat, format, options));
					actual = this.sheet.combineFormats(crossFormat, mapped, options);
				} else {
					expected = this.mapFormat(this.sheet.combineFormats(format, crossFormat, options));
					actual = this.sheet.combineFormats(mapped, crossFormat, options);
				}

				if (expected != actual) {
					if (byColumn) {
						// byColumn swaps the axes: crossing runs then give the rows and index..end
						// the columns.
						area.set(cross.getFirst(), index, cross.getLast(), end);
					} else {
						area.set(index, cross.getFirst(), end, cross.getLast());
					}

					// The new-index slot is cleared on this format before it is written to the
					// sheet.
					expected.setNewIndexToUnused();
					this.sheet.setRangeFormat(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2(), expected);
				}
			}
		}

	}

	CellFormatState run(boolean repaint) {
		boolean completed = false;
		try {
			this.currentCell = null;
			// Clears every remembered mapping, so each format is mapped afresh in this call.
			this.book.cellFormats.resetNewIndexes();
			if (this.singleResult != null) {
				this.singleResult[0] = this.mapFormat(this.singleResult[0]);
			} else {
				boolean scan = this.scanCells;
				boolean removedCells = false;
				boolean entireRows = this.range.isFullRows();
				boolean entireColumns = this.range.isFullColumns();
				// For a whole sheet in a one-sheet book, every format from index 21 on is reset,
				// except the default format and the two header formats.
				if (entireRows && entireColumns && this.book.getSheetCount() == 1) {
					this.currentCol = 1;
					this.currentRow = 1;
					for (int index = 21; index < this.book.getFormatCount(); index++) {
						CellFormatState format = this.book.getFormatAt(index);
						if (format != this.book.getDefaultFormat() && format != this.sheet.getRowHeaderFormat() && format != this.sheet.getColHeaderFormat()) {
							this.resetFormat(format);
						}
					}
				}

				if (entireColumns || entireRows && this.range.getRow2() == 1073741823) {
					if (!entireRows) {
						this.applyRuns(this.range.getCol1(), this.range.getCol2(), this.sheet.columns, this.sheet.rows, true);
					}

					scan = false;
					this.currentRow = this.range.getRow1() + 1;
					this.currentCol = this.range.getCol1();
					// The columns are mapped in up to three parts: the first, the middle and the
					// last, with currentCol set each time. For columns 3..7 these are 3, 4..6 and
					// 7. Two columns give 3 then 7, and one column gives only 3.
					int count = this.range.getColCount();
					this.sheet.columns.applyFormatCopy(this.currentCol, this.currentCol, this);
					if (count > 2) {
						this.sheet.columns.applyFormatCopy(++this.currentCol, this.range.getCol2() - 1, this);
					}

					if (count > 1) {
						this.sheet.columns.applyFormatCopy(this.currentCol = this.range.getCol2(), this.range.getCol2(), this);
					}
				}

				if (entireRows) {
					if (this.range.getRow1() > 0 && this.range.getRow2() == 1073741823) {
						scan = false;
						this.currentRow = 0;
						this.currentCol = this.range.getCol1() + 1;
						this.sheet.rows.applyFormat(this.currentRow, this.range.getRow1() - 1, this);
					} else {
						if (!entireColumns) {
							this.applyRuns(this.range.getRow1(), this.range.getRow2(), this.sheet.rows, this.sheet.columns, false);
						}

						scan = false;
						this.currentRow = this.range.getRow1();
						this.currentCol = this.range.getCol1() + 1;
						int lastRow = this.range.getRow2();
						if (entireColumns) {
							// stop at the last row that has a format of its own
							FormatRun run;
							// Steps back from lastRow over runs whose format is the book default,
							// so lastRow ends at the last row with its own format, or -1 when none
							// has one.
							for (run = this.sheet.getRowInfo(lastRow); run != null && run.getFormat() == this.book.getDefaultFormat(); run = run.previousRun()) {
							}
							lastRow = run == null ? -1 : run.getLast();
						}

						if (lastRow >= this.currentRow) {
							int count = lastRow - this.currentRow + 1;
							this.sheet.rows.applyFormatCopy(this.currentRow, this.currentRow, this);
							if (count > 2) {
								this.sheet.rows.applyFormatCopy(++this.currentRow, lastRow - 1, this);
							}

							if (count > 1) {
								FormatRunList rowRuns = this.sheet.rows;
								this.currentRow = lastRow;
								rowRuns.applyFormatCopy(lastRow, lastRow, this);
							}
						}
					}
				}

				this.busy = true;
				boolean precisionAsDisplayed = this.book.isPrecisionAsDisplayed();
				boolean numberFormatChanged = false;
				// scan uses RangeCellIterator; otherwise DefinedCellIterator walks the cells.
				if (scan) {
					RangeCellIterator cells = new RangeCellIterator(this.sheet, this.range);
					if (cells.begin()) {
						do {
							this.currentRow = cells.row;
							this.currentCol = cells.col;
							this.currentCell = cells.cell;
							CellFormatState oldFormat = cells.cell.format;
							CellFormatState newFormat = this.mapFormat(oldFormat);
							cells.cell.format = newFormat;
							boolean round = false;
							if (oldFormat.numberFormat != newFormat.numberFormat) {
								numberFormatChanged = true;
								round = precisionAsDisplayed && cells.cell.isNumber();
							}

							// Formula cells are neither cleared nor rounded. A value is rounded
							// only when its number format changed and the book uses precision as
							// displayed.
							if (!cells.cell.isFormula()) {
								if (cells.cell.isEmpty() && cells.cell.format == this.book.getDefaultFormat()) {
									cells.cellRow.clearCell(this.currentCol);
									removedCells = true;
								} else if (round) {
									newFormat.numberFormat.roundValue(this.book.getGroup(), cells.cell);
								}
							}
						} while (cells.moveNext());
					}
				} else {
					DefinedCellIterator cells = new DefinedCellIterator(this.sheet, this.range);
					if (cells.seekFirst()) {
						do {
							this.currentRow = cells.rowIndex;
							this.currentCol = cells.colIndex;
							this.currentCell = cells.current;
							CellFormatState oldFormat = cells.current.format;
							CellFormatState newFormat = this.mapFormat(oldFormat);
							cells.current.format = newFormat;
							boolean round = false;
							if (oldFormat.numberFormat != newFormat.numberFormat) {
								numberFormatChanged = true;
								round = precisionAsDisplayed && cells.current.isNumber();
							}

							if (!cells.current.isFormula()) {
								if (cells.current.isEmpty() && cells.current.format == this.book.getDefaultFormat()) {
									cells.rowCells.clearCell(this.currentCol);
									removedCells = true;
								} else if (round) {
									newFormat.numberFormat.roundValue(this.book.getGroup(), cells.current);
								}
							}
						} while (cells.seekNext());
					}
				}

				if (numberFormatChanged) {
					this.book.numberFormatsChanged();
				}

				this.busy = false;
				// Cells cleared during the loop are removed from the rows only after the iteration
				// has ended.
				if (removedCells) {
					this.sheet.removeEmptyCells(this.range.getRow1(), this.range.getRow2());
				}
			}

			completed = true;
		} finally {
			this.busy = false;
			// Reached without completed set only when an exception left the loop, so the format
			// changes begun in this call are cancelled.
			if (!completed) {
				this.book.cancelFormatChanges();
			}

			if (this.singleResult != null) {
				this.book.notifyChange(144);
			} else {
				this.sheet.repaintRows(this.range.getRow1(), this.range.getRow2(), 2080, 3, false, repaint);
			}
		}

		return this.singleResult != null ? this.singleResult[0] : null;
	}

	/**
	 * When isDefined() is false, or forceCopy is set, the format is cloned, reset by the subclass
	 * and interned, and the interned index is stored in the format with setNewIndex. Otherwise the
	 * format at the stored index is returned.
	 */
	CellFormatState mapFormat(CellFormatState format) {
		if (this.useConstant) {
			return this.constantFormat;
		} else {
			CellFormatState result;
			if (!format.isDefined() || this.forceCopy) {
				CellFormatState formatCopy = (CellFormatState)format.clone(this.book.getCopyInfo());
				this.resetFormat(formatCopy);
				result = this.book.internCellFormat((FormatEntry) formatCopy);
				format.setNewIndex(this.book.cellFormats.indexOf(result));
			} else {
				result = this.book.getFormatAt(format.getNewIndex());
			}

			return result;
		}
	}

	/**
	 * Always returns an interned clone. A constant format contributes only its six property masks
	 * here; otherwise the subclass's setFormat edits the clone.
	 */
	CellFormatState mergeFormat(CellFormatState format) {
		CellFormatState formatCopy = (CellFormatState)format.clone(this.book.getCopyInfo());
		if (this.useConstant) {
			formatCopy.fontMask |= this.constantFormat.fontMask;
			formatCopy.borderMask |= this.constantFormat.borderMask;
			formatCopy.alignMask |= this.constantFormat.alignMask;
			formatCopy.patternMask |= this.constantFormat.patternMask;
			formatCopy.numberMask |= this.constantFormat.numberMask;
			formatCopy.protectionMask |= this.constantFormat.protectionMask;
		} else {
			this.setFormat(formatCopy);
		}

		return this.book.internCellFormat((FormatEntry) formatCopy);
	}

	abstract void setFormat(CellFormatState format);

	abstract void resetFormat(CellFormatState format);
}
