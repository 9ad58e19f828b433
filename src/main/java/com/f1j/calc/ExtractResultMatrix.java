package com.f1j.calc;

import com.f1j.spreadsheet.CellRange;
import com.f1j.spreadsheet.CellRecord;
import com.f1j.spreadsheet.DataConflictException;
import com.f1j.spreadsheet.InvalidArgumentException;
import com.f1j.spreadsheet.RangeRef;
import com.f1j.spreadsheet.SheetImpl;
import com.f1j.ss.filter.ExtractHandler;
import com.f1j.ss.filter.ExtractParams;
import com.f1j.ss.filter.ExtractResult;
import com.f1j.ss.filter.ExtractState;
import com.quavivan.util.BasicLocaleInfo;
import com.quavivan.util.CellValue;
import com.quavivan.util.F1Exception;
import com.quavivan.util.GroupCell;
import com.quavivan.util.Obj;
import com.quavivan.util.SortedArray;
import com.quavivan.util.TextBuffer;

/**
 * Used internally to find all rows in a range that match an extract parameter set.
 */
public class ExtractResultMatrix extends Obj implements ExtractHandler {
  /**
   * Extract the range to the specified output area.
   * @param colResult Receives the matching rows.
   * @param params The extract parameters.
   * @exception com.quavivan.util.F1Exception An F1Exception occurred.
   */
  public void extract(ExtractResult colResult, ExtractParams params) throws F1Exception {
    int hChkPt;
    ExtractState colResultEval = params.getState();
    // The checkpoint is restored in finally, so state changed while evaluating criteria is rolled
    // back even when an exception is thrown.
    hChkPt = colResultEval.checkpoint();

    try {
      fillRange(params);
      collectRows(params);

      // Only the first matchCount entries of matchedRows are valid; the array can be longer from
      // an earlier call.
      colResult.setRows(matchCount, matchedRows);
    }
    finally {
      colResultEval.restore(hChkPt);
    }
  } // end method extract

  /** 
   * helper method to determine if cell holds a blank entry
   */
  private boolean isBlank(CellValue cell) {
    // Null, empty cells and zero-length text all count as blank, so a blank value criterion adds
    // no test.
    return (cell == null || cell.isEmpty() || (cell.isText() && cell.text.isEmpty()));
  }

  /**
   * helper method used by extract to construct matrix of extraction criteria
   * @param params The extract parameters.
   */
  private void fillRange(ExtractParams params) throws DataConflictException, InvalidArgumentException {
    // reset the extract state
    params.getState().restore(0);

    boolean sameRow = params.isSameRow();
    RangeRef Cell1 = params.getCriteria();
    CellValue Cell2 = params.getFirstValue();
    CellValue Cell3 = params.getSecondValue();
    if (params.isValueCriteria()) {  /* criteria given as values */

      short colCount, rowCount;

      // Two value criteria go side by side (one row, AND) when sameRow is set, or stacked on two
      // rows (OR) when it is not; a blank second value needs one cell.
      rowCount = (short)(sameRow ? 1 : (isBlank(Cell3) ? 1 : 2));
      colCount = (short)(sameRow ? (isBlank(Cell3) ? 1 : 2) : 1);

      // one more column for the end marker
      ++colCount;

      ensureCapacity(params, rowCount, colCount);
      usedRows = rowCount;

      // insert marker record at end of each line
      CriteriaCell pCell;
      // The marker column is cleared across all allocated rows, not only the rows in use.
      for (int ii = 0; ii < cells.length; ++ii)
        cells[ii][colCount - 1].clear();

      // get first cell
      pCell = cells[0][0];
      pCell.clear();
      if (!isBlank(Cell2)) {
        pCell.setCriterion(Cell1.sheet, Cell2, (short)params.getCriteriaColumn(), true);
      }

      if (!isBlank(Cell3)) {
        // get second array entry
        pCell = sameRow ? cells[0][isBlank(Cell2) ? 0 : 1] : cells[1][0];
        pCell.clear();
        if (sameRow)
          cells[0][1].clear();

        pCell.setCriterion(Cell1.sheet, Cell3, (short)params.getCriteriaColumn(), true);
      }
    }
    else {  /* criteria given as a range */

      RangeRef Cell4 = params.getDatabase();
      CellRange rInput = Cell1.getRange(0);
      CellRange rOutput = Cell4.getRange(0);
      SheetImpl pInSheet = Cell1.sheet;
      SheetImpl pOutSheet = Cell4.sheet;

      // The first criteria row holds headers, so cRows excludes it; a 3-row criteria range gives 2
      // criteria lines.
      int cRows = rInput.getRow2() - rInput.getRow1();
      int cCols = rInput.getCol2() + 1 - rInput.getCol1();
      int cOutRows = rOutput.getRow1();
      int cOutCols = rOutput.getCol1();

      // One extra column leaves room for the end marker after cCols criteria.
      ensureCapacity(params, cRows, cCols + 1);

      int outCol;
      CellRecord pRecord1;
      CriteriaCell pCell;

      for (int ii = rInput.getRow1() + 1; ii <= rInput.getRow2(); ++ii) {
        outCol = 0;
        for (int jj = rInput.getCol1(); jj <= rInput.getCol2(); ++jj) {

          pRecord1 = pInSheet.getCell(ii, jj);
          if (pRecord1 != null) {
            // Criteria rows are packed from line 0; empty input cells are skipped, so outCol can
            // stay behind jj.
            pCell = cells[ii - rInput.getRow1() - 1][outCol];
            int outCol2 = -1;    // outCol2: column insertion point

            boolean bCopyCol = false;

            // get column header
            CellValue crHeader = pInSheet.getCell(rInput.getRow1(), jj);

            if (!params.isFormulaCriteria()) {
              if (crHeader != null && crHeader.isText()) {
                outCol2 = ExtractState.findColumn(crHeader.text, pOutSheet, rOutput);

                // handle case of non-extractable (missing) column
                if (outCol2 == -1) { // no col match, column not extracted
                  // A header with no match in the database either becomes an always-passing cell
                  // or fails the whole extract.
                  if (params.getMissingColumnMode() != 0) {
                    pCell.setValue(pInSheet, null, (short)jj);
                    ++outCol;
                    continue;
                  }
                  throw new DataConflictException(DataConflictException.eBadExtractRange);
                }
              }
              else {
                // A non-text header keeps the criterion on the criteria sheet's own column index.
                outCol2 = jj;
              }
              bCopyCol = true;
            }
            else if (crHeader == null || !crHeader.isText() || (outCol2 =
                                                              ExtractState.findColumn(crHeader.text,
                pOutSheet, rOutput)) == -1) {
              if (!pRecord1.isFormula()) {
                // Without formula extraction, text, zero values, zero logicals and errors under an
                // unmatched header leave a marked empty cell; other non-formula values are skipped
                // with no cell.
                if (!pOutSheet.extractFormulas &&
                    (pRecord1.isText() ||
                     (pRecord1.isNumber() || pRecord1.isLogical()) &&
                     ( ( (CellValue)pRecord1).number == 0.0) ||
                     pRecord1.isError())) {

                  pCell.clear();
                  pCell.markEmpty();
                  ++outCol;
                }
                continue;
              }
              bCopyCol = true;
            }
            else {
              if (pRecord1.isFormula() && pOutSheet.extractFormulas) {
                bCopyCol = true;
              }
            }

            if (bCopyCol && pRecord1.isFormula()) {
              String text;
              BasicLocaleInfo pLocale = pOutSheet.book.getGroup().
                getBasicLocaleInfo(536870912);

              pCell.clear();

              // The formula is turned to text with the source sheet and reparsed on the output
              // sheet, so its references are written one row below the database's first row.
              text = pInSheet.getFormulaText(pRecord1, ii, jj, pLocale);
              pCell.setFormula(pOutSheet.book.getFormulaEngine().parse(text, pOutSheet.book, pOutSheet,
                                    cOutRows + 1, cOutCols,
                                    12288, null, pLocale), (short)outCol2);
              ++outCol;
            }
            else if (pRecord1.isText() || pRecord1.isNumber() ||
                     pRecord1.isLogical() || pRecord1.isError()) {

              pCell.setValue(pInSheet, pRecord1, (short)outCol2);
              ++outCol;
            }
          }
        } // endfor (int jj = rInput.getFirstCol(); jj <= rInput.getLastCol(); ++jj )

        // insert marker record at end of each line
        pCell = cells[ii - rInput.getRow1() - 1][outCol];
        // The cell after the last filled one becomes the end marker for this line.
        pCell.clear();

      } // endfor (int ii = rInput.getFirstRow() + 1; ii <= rInput.getLastRow(); ++ii )

      usedRows = cRows;
    } // end if
  } // end method fillRange

  private void ensureCapacity(ExtractParams params, int cRows, int cCols) {

    // New rows get at least the current column width, so all rows stay equally long.
    int cMax = Math.max(cCols, allocCols);

    if (cRows > allocRows) {
      CriteriaCell[][] oOld = cells;
      cells = new CriteriaCell[cRows][];
      if (allocRows > 0) {
        System.arraycopy(oOld, 0, cells, 0, allocRows);
      }
      // When rows grow, the existing rows are copied by reference and only the new rows get new
      // cells.
      for (int ii = allocRows; ii < cRows; ++ii) {
        cells[ii] = new CriteriaCell[cMax];
        for (int jj = 0; jj < cMax; ++jj) {
          if (params.isFormulaCriteria()) {
            cells[ii][jj] = new FormulaCriteriaCell(params.getState(),
                                    params.getDatabase().sheet.book.getGroup());
          }
          else {
            cells[ii][jj] = new CriteriaCell(params.getState(),
                                    params.getDatabase().sheet.book.getGroup());
          }
        }
      }
    }

    if (cCols > allocCols) {
      // allocRows is still the old count here, so only rows that existed before are widened; new
      // rows were already sized to cMax.
      for (int ii = 0; ii < allocRows; ++ii) {
        CriteriaCell[] oNew = new CriteriaCell[cCols];
        if (allocCols > 0) {
          System.arraycopy(cells[ii], 0, oNew, 0, allocCols);
        }
        for (int jj = allocCols; jj < cCols; ++jj) {
          if (params.isFormulaCriteria()) {
            oNew[jj] = new FormulaCriteriaCell(params.getState(), params.getDatabase().sheet.book.getGroup());
          }
          else {
            oNew[jj] = new CriteriaCell(params.getState(), params.getDatabase().sheet.book.getGroup());
          }
        }
        cells[ii] = oNew;
      }
      allocCols = cCols;
    }

    if (cRows > allocRows)
      allocRows = cRows;
  } // end method ensureCapacity

  /**
   * helper method used by extract to find all rows that match the criteria.
   * @param params The parameters for this extract operation.
   */
  private void collectRows(ExtractParams params) {

    CellRange range = params.getDatabase().getRange(0);
    SheetImpl pSheet = params.getDatabase().sheet;
    int rowStart = range.getRow1();
    int rowEnd = range.getRow2();
    int colStart = range.getCol1();
    int colEnd = range.getCol2();
    int cRows = rowEnd - rowStart;
    int ii, jj;

    matchCount = 0;
    // The match array only grows; a smaller database reuses the longer array.
    if (cRows > matchCapacity) {
      matchedRows = new int[cRows];
      matchCapacity = cRows;
    }

    int idx;
    SortedArray seenRows = null;

    if (params.isUniqueOnly()) {
      // The row key class is loaded once by name and cached in rowKeyClass.
      seenRows = new SortedArray(
          rowKeyClass == null ? (rowKeyClass = classForName("com.f1j.calc.RowKey")) : rowKeyClass);
      seenRows.setSortOptions(true, false,
                             new GroupCell(pSheet.book.getGroup()));
    }

    for (ii = rowStart + 1; ii <= rowEnd; ++ii) {
      boolean bRowMatch = false;
      idx = 0;
      // Criteria lines are ORed: the first line that passes ends the search for this row.
      while (bRowMatch == false && idx < usedRows) {

        bRowMatch = true;

        // check this row against one line of criteria
        CriteriaCell[] pCells = cells[idx];

        // walk through a set of criteria, bRowMatch = same row throughout the line passes
        // each step of the way.
        jj = 0;
        // Cells within a line are ANDed up to the marker with column -1.
        while (bRowMatch == true && pCells[jj].getColumn() != -1) {
          bRowMatch = pCells[jj].matches(ii, colStart, pSheet);
          ++jj;
        }

        if (bRowMatch == false) // no match, try next set of criteria
          ++idx;
        else {
          boolean bMatch = true;
          if (seenRows != null) {
            // see if we have already extracted this row
            RowKey candidate = new RowKey(params.getDatabase().sheet, ii, colStart, colEnd);
            // With unique-only set, a row whose values equal an already matched row is dropped.
            if (seenRows.indexOf(candidate) == -1) {
              seenRows.insertSorted(candidate);
            }
            else {
              bMatch = false;
            }
          }

          if (bMatch)
            matchedRows[matchCount++] = ii;
          break; // processed this line, go on the next source row
        } // end else
      } // end while (idx < usedRows)
    } // end for (ii = rowStart + 1; ii <= rowEnd; ++ii)
  } // end method collectRows

  private CriteriaCell[][] cells; // marker list
  private int usedRows; // row size of criteria area
  private int allocRows; // actual number of rows currently allocated
  private int allocCols; // actual number of cols currently allocated
  private int[] matchedRows; // index array for matching rows
  private int matchCapacity; // total array length
  private int matchCount; // number of entries in matchedRows that currently pass test
  static Class rowKeyClass;
  /** Loads a class by name, turning a missing class into an error.
   */
  static Class classForName(String str) {
    try {
      return Class.forName(str);
    }
    catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
