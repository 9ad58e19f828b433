package com.quavivan.util;

/**
 * A grid of CellValue objects, stored as an array of rows.
 */

public class ArrayGrid extends Obj
{
  /**
   * The rows of cells. A row may be longer than the column count.
   */
  public CellValue[][] cells;

  /**
   * Number of rows in the grid.
   */
  int rows;

  /**
   * Number of columns in the grid.
   */
  int cols;

  /**
   * Copy from another ArrayGrid instance.
   *
   * @param grid the grid of cells to copy
   */
  public void copyFrom(ArrayGrid grid)
  {
    int r = grid.rows;
    int c = grid.cols;
    // Resize runs first so every target cell exists; cells are copied in place, not replaced.
    resize(r, c);
    for (int i = 0; i < r; i++)
    {
      CellValue[] subrowGrid = grid.getRow(i);
      CellValue[] subrow = getRow(i);
      for (int j = 0; j < c; j++)
      {
        // Reading the source assumes its first c cells in each of the first r rows exist.
        subrow[j].copyFrom(subrowGrid[j]);
      }
    }
    return;
  }

  /**
   * Tests whether both grids have an equal number of rows and columns, and each
   * cell has an equal value.
   *
   * @param that
   * @return true iff grids have identical values for cells and dimensions.
   */
  public boolean sameCells(ArrayGrid that)
  {
    if (this.rows != that.rows || this.cols != that.cols)
    {
      return false;
    }

    // Compares only within rows and cols, so wider rows beyond cols are ignored.
    for (int i = this.rows; --i >= 0;)
    {
      for (int j = this.cols; --j >= 0;)
      {
        CellValue thisValue = this.getCell(i, j);
        CellValue thatValue = that.getCell(i, j);

        if (!thisValue.equalsValue(thatValue))
        {
          return false;
        }
      }
    }
    return true;
  }

  /**
   * Set the number of rows and columns without changing the cell arrays.
   *
   * @param rows number of rows
   * @param cols number of columns
   */
  public void setSize(int rows, int cols)
  {
    this.rows=rows;
    this.cols=cols;
  }

  /**
   * Get the actual length of a row, in cells.
   */
  public int getRowLength(int row)
  {
    // Rows at or past the row count report 0 even if the array holds them.
    return row<this.rows ? this.cells[row].length : 0;
  }

  /**
   * Get the number of columns in this grid.
   */
  public int getCols()
  {
    return this.cols;
  }

  /**
   * Get the cells in the given row.
   *
   * @param row
   * @return array of cells
   */
  public CellValue[] getRow(int row)
  {
    return this.cells[row];
  }

  /**
   * Get the number of rows in this grid.
   */
  public int getRows()
  {
    return this.rows;
  }

  /**
   * Return a cell for the specified row and column.
   */
  public CellValue getCell(int row, int col)
  {
    return this.cells[row][col];
  }

  public boolean isBlock()
  {
    return this.getRows()>1 && this.getCols()>1;
  }

  /**
   * Resize the grid, adding rows and widening rows with new cells as needed.
   * Rows are widened from the last one down, until a row is found that is
   * already wide enough.
   */
  public void resize(int newRowCount, int newColumnCount)
  {
    int maxRow = (this.cells!=null)?this.cells.length:0;
    int i = newRowCount;
    // When the array grows, new rows get exactly newColumnCount fresh cells and old rows are
    // widened from the last one back.
    if (maxRow < newRowCount)
    {
      CellValue[][] expandArray = new CellValue[newRowCount][];
      while (--i >= maxRow)
      {
        // Allocate a subarray for a new row.
        CellValue[] newRow = expandArray[i] = new CellValue[newColumnCount];
        for (int k = 0; k < newColumnCount; k++)
        {
          newRow[k] = new CellValue();
        }
      }
      if(this.cells!=null)
      {
        System.arraycopy(this.cells, 0, expandArray, 0, maxRow);
        // Widen the old rows until one is already wide enough.
        for (i = maxRow; --i >= 0;)
        {
          CellValue[] smallRow = this.cells[i];
          int oldLength = smallRow.length;
          if (oldLength >= newColumnCount)
          {
            // Stops at the first row already wide enough; rows above it are left narrow even if
            // they are.
            break;
          }
          CellValue[] expandedRow = expandArray[i] = new CellValue[newColumnCount];
          System.arraycopy(smallRow, 0, expandedRow, 0, oldLength);
          for (int j = oldLength; j < newColumnCount; j++)
          {
            expandedRow[j] = new CellValue();
          }
        }
      }
      // Entire table array expands.
      this.cells = expandArray;
    }
    else
    {
      // Find the last row that is already wide enough.
      int actualRow = newRowCount;
      // Scans back from the last needed row for one already wide enough; rows after it are
      // widened, rows before it are not checked.
      while (actualRow > 0)
      {
        CellValue[] recentRow = this.cells[--actualRow];
        int rowWidth = recentRow.length;
        if (rowWidth >= newColumnCount)
        {
          actualRow++;
          break;
        }
      }
      // Widen the rows after it.
      for (; actualRow < newRowCount; actualRow++)
      {
        CellValue[] smallArray = this.cells[actualRow];
        int oldColumnCount = smallArray.length;
        CellValue[] refitRow = new CellValue[newColumnCount];
        System.arraycopy(smallArray, 0, refitRow, 0, oldColumnCount);
        for (int j = oldColumnCount; j < newColumnCount; j++)
        {
          refitRow[j] = new CellValue();
        }
        this.cells[actualRow] = refitRow;
      }
    }
    // Rows beyond newRowCount stay in the array after a shrink; only the counts change.
    this.rows = newRowCount;
    this.cols = newColumnCount;
  }

  public String toString()
  {
    return super.toString();
  }

  /** The calc functions read grids through these names; each is the operation above. */
  public int rows() { return getRows(); }

  public int getRowCount() { return getRows(); }

  public int columns() { return getCols(); }

  public int getColumnCount() { return getCols(); }

  public CellValue[] row(int row) { return getRow(row); }

  public CellValue cell(int row, int col) { return getCell(row, col); }

  public CellValue get(int row, int col) { return getCell(row, col); }

  public int getRowSize(int row) { return getRowLength(row); }

  /**
   * Empties the grid.
   */
  public void clear()
  {
    this.rows = 0;
    this.cols = 0;
  }

  /**
   * Copies the value into the cell at row and column.
   */
  public void setCell(int row, int col, CellValue value)
  {
    if (this.cells[row][col] == null)
      this.cells[row][col] = new CellValue();
    this.cells[row][col].copyFrom(value);
  }
}
