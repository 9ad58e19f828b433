package com.f1j.calc;

import com.f1j.spreadsheet.CellData;
import com.f1j.spreadsheet.CellRange;
import com.f1j.spreadsheet.AreaList;
import com.f1j.spreadsheet.RangeRef;
import com.f1j.spreadsheet.RangeSelection;
import com.f1j.spreadsheet.RefSequence;
import com.f1j.spreadsheet.SheetImpl;
import com.quavivan.util.ArrayGrid;
import com.quavivan.util.CellValue;
import com.quavivan.util.Group;
import com.quavivan.util.TextBuffer;

/**
 * One slot of the evaluation stack. It holds a value (the CellValue part) or, by kind, a reference
 * to a cell, an area, a list of ranges, an array of values, a function or a name. Functions read
 * their arguments from consecutive slots and leave the result in the first one. Error codes are
 * those of CellValue: 1 #NULL!, 2 #DIV/0!, 3 #VALUE!, 4 #REF!, 5 #NAME?, 6 #NUM!, 7 #N/A.
 */
public class Operand extends CellValue implements RangeSelection {
   public static final byte VALUE = 0;
   public static final byte CELL = 1;
   public static final byte AREA = 2;
   public static final byte ARRAY = 3;
   public static final byte RANGES = 4;
   public static final byte FUNCTION = 5;
   public static final byte NAME = 6;
   public static final byte REGION = 7;

   /** What the slot holds; VALUE when the CellValue part is the value. */
   public byte kind;
   /** Index of this slot in the stack. */
   public int position;
   /** The slot above this one, or null for the last. */
   Operand following;
   /** The slot below this one, or null for the first. */
   Operand preceding;
   public SheetImpl sheet;
   /** The last sheet of a reference over several sheets (Sheet2:Sheet3!A1), else the sheet. */
   public SheetImpl sheet2;
   int row1;
   int col1;
   int row2;
   int col2;
   /** Values of an array operand, or the values gathered from a range. */
   public ArrayGrid array;
   /** The grid a range operand reads from; array is a private copy of it when both are set. */
   public ArrayGrid source;
   /** Grid backing an area that holds array results, written back cell by cell. */
   public ArrayGrid areaGrid;
   /** Second value of a two-argument operation, see CalcContext.topPair. */
   public CellValue other;
   public FormulaFunction func;
   public CellData name;
   public RefSequence seq;
   public AreaList region;
   /** Evaluation flags of the formula the operand came from. */
   public int argFlags;
   boolean volatileRef;

   public Operand() {
   }

   public Operand(int position) {
      this.position = position;
   }

   public final Operand next() {
      return this.following;
   }

   public final Operand getNext() {
      return this.following;
   }

   /**
    * Position, the stack links, bounds, argFlags and other stay; only the value, kind, references
    * and grids are reset.
    */
   public void clear() {
      super.clear();
      this.kind = VALUE;
      this.sheet = this.sheet2 = null;
      this.func = null;
      this.name = null;
      this.seq = null;
      this.region = null;
      // Grids may be shared with the slot they were copied from, so a cleared slot lets go of its own.
      this.array = null;
      this.source = null;
      this.areaGrid = null;
      this.volatileRef = false;
   }

   public void reset() {
      clear();
   }

   /** Copies value and reference of another slot into this one; the grids are shared. */
   public void assignFrom(Operand other) {
      // Assigning a slot to itself is a no-op.
      if (other == this) {
         return;
      }
      // Position and stack links are not copied, so the slot keeps its place in the stack.
      this.kind = other.kind;
      this.sheet = other.sheet;
      this.sheet2 = other.sheet2;
      this.row1 = other.row1;
      this.col1 = other.col1;
      this.row2 = other.row2;
      this.col2 = other.col2;
      this.array = other.array;
      this.source = other.source;
      this.areaGrid = other.areaGrid;
      this.func = other.func;
      this.name = other.name;
      this.seq = other.seq;
      this.region = other.region;
      this.argFlags = other.argFlags;
      this.volatileRef = other.volatileRef;
      this.copyFrom(other);
   }

   public void setValue(CellValue value) {
      this.kind = VALUE;
      // A null value makes the slot empty.
      if (value == null) {
         setEmpty();
      } else {
         copyFrom(value);
      }
   }

   public void loadFrom(CellValue value) {
      setValue(value);
   }

   // ---- references ----

   public void setRefAt(SheetImpl sheet, int row, int col) {
      setRefAt(sheet, row, col, row, col);
   }

   public void setRefAt(SheetImpl sheet, CellRange area) {
      setRefAt(sheet, area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2());
   }

   public void setRefAt(SheetImpl sheet, int row1, int col1, int row2, int col2) {
      // The corners are put in order: (5,3) to (2,1) becomes rows 2 to 5 and columns 1 to 3. It is
      // CELL only when both corners are the same cell.
      this.kind = row1 == row2 && col1 == col2 ? CELL : AREA;
      this.sheet = this.sheet2 = sheet;
      this.row1 = Math.min(row1, row2);
      this.col1 = Math.min(col1, col2);
      this.row2 = Math.max(row1, row2);
      this.col2 = Math.max(col1, col2);
      // The value part is empty once the slot is a reference; the reference covers one sheet.
      this.type = 0;
   }

   public final int getRow1() {
      return this.row1;
   }

   public final int getCol1() {
      return this.col1;
   }

   public final int getRow2() {
      return this.row2;
   }

   public final int getCol2() {
      return this.col2;
   }

   public final SheetImpl getSheet() {
      return this.sheet;
   }

   /** How many sheets the reference spans, and the sheet n of them from the first. */
   final int sheetSpan() {
      // Sheets numbered 2 and 4 span 3. sheetAt counts from the first sheet's number, so n must be
      // below the span.
      return this.sheet2 == null || this.sheet2 == this.sheet ? 1 : this.sheet2.getSheetNumber() - this.sheet.getSheetNumber() + 1;
   }

   final SheetImpl sheetAt(int n) {
      return n == 0 ? this.sheet : this.sheet.book.sheets[this.sheet.getSheetNumber() + n];
   }

   public AreaList getRegion() {
      return this.region;
   }

   /** The referenced block as a range of the sheet. */
   public CellRange getRange(CellRange range) {
      range.set(this.row1, this.col1, this.row2, this.col2);
      return range;
   }

   public int getRowCount() {
      if (this.kind == CELL || this.kind == AREA) {
         return this.row2 - this.row1 + 1;
      }
      // A value with no array counts as 1 by 1.
      return this.array != null ? this.array.getRows() : 1;
   }

   public int getColCount() {
      if (this.kind == CELL || this.kind == AREA) {
         return this.col2 - this.col1 + 1;
      }
      return this.array != null ? this.array.getCols() : 1;
   }

   public final boolean isCell() {
      return this.kind == CELL;
   }

   /** A slot holding a reference, array, function or name is not an empty value (its type is 0). */
   public boolean isEmpty() {
      return this.kind == VALUE && super.isEmpty();
   }

   public final boolean isCellRef() {
      return this.kind == CELL || this.kind == AREA;
   }

   public final boolean isArea() {
      return this.kind == AREA;
   }

   public final boolean isReferenceArea() {
      return this.kind == CELL || this.kind == AREA;
   }

   public final boolean isRangeList() {
      return this.kind == RANGES;
   }

   public final boolean isMultiArea() {
      return this.kind == RANGES;
   }

   public final boolean isRegion() {
      return this.kind == REGION;
   }

   public final boolean isFunc() {
      return this.kind == FUNCTION;
   }

   public final boolean isFunctionRef() {
      return this.kind == FUNCTION;
   }

   public final boolean isNameRef() {
      return this.kind == NAME;
   }

   public final boolean isReference() {
      return this.kind == CELL || this.kind == AREA || this.kind == RANGES || this.kind == REGION;
   }

   public final boolean isDataReference() {
      return this.kind == REGION;
   }

   public final boolean hasRef() {
      return isReference();
   }

   public final boolean hasSequence() {
      return this.seq != null;
   }

   public final boolean isArray() {
      return this.kind == ARRAY;
   }

   public final boolean isGrid() {
      return this.kind == ARRAY;
   }

   public final boolean isArrayRef() {
      return this.kind == ARRAY && this.source != null;
   }

   /** A reference whose values have been gathered into a grid. */
   public final boolean isRange() {
      return this.source != null && this.kind != ARRAY;
   }

   public final boolean hasGrid() {
      return this.kind == ARRAY && this.array != null;
   }

   public final boolean hasArrayValue() {
      return this.array != null;
   }

   public final ArrayGrid getArrayValue() {
      return this.array;
   }

   public final ArrayGrid getArray() {
      return this.array;
   }

   public final ArrayGrid getAreaGrid() {
      return this.array;
   }

   public final ArrayGrid asGrid() {
      return this.array;
   }

   public final boolean isCopyable() {
      // False when the grid is the one read from (array equals source), since writing to it would
      // change the values read.
      return this.array != null && this.array != this.source;
   }

   public final boolean isFormula() {
      return this.kind == CELL && this.sheet != null && this.sheet.getCell(this.row1, this.col1) != null && this.sheet.getCell(this.row1, this.col1).isFormula();
   }

   public final boolean isVolatile() {
      return this.volatileRef;
   }

   public final boolean needsEvaluation() {
      return this.kind != VALUE;
   }

   public final boolean hasNumber() {
      return this.kind == VALUE && this.type == 1;
   }

   public final boolean getBoolean() {
      return this.number != 0.0;
   }

   // ---- arrays ----

   /** Turns the slot into an array of the given size and returns its grid. */
   public ArrayGrid allocArray(int rows, int cols) {
      // always a new grid: the old one may be the argument values still being read (LARGE, SMALL)
      this.array = new ArrayGrid();
      this.array.resize(rows, cols);
      this.array.setSize(rows, cols);
      this.kind = ARRAY;
      this.type = 0;
      // the new grid is the slot's value now (see values), as after finishGrid
      this.source = null;
      return this.array;
   }

   public ArrayGrid ensureArray() {
      // A grid shared with source is replaced, so writing never changes the values being read.
      if (this.array == null || this.array == this.source) {
         this.array = new ArrayGrid();
      }
      return this.array;
   }

   /** Gives the slot a new empty grid of its own (LARGE and SMALL fill or copy into it at once). */
   public void resetArray() {
      this.array = new ArrayGrid();
      this.source = null;
   }

   /**
    * Prepares an empty one-row grid to gather values into. An array the slot holds as its
    * argument value stays readable as source (see values) while the grid fills.
    */
   public void prepareGrid() {
      if (this.kind == ARRAY && this.array != null && this.source == null) {
         this.source = this.array;
         this.array = null;
      }
      ensureArray();
      // A grid that has rows is reused; setSize then leaves one row of no columns to gather into.
      if (this.array.getRows() == 0) {
         this.array.resize(1, 8);
      }
      this.array.setSize(1, 0);
   }

   /** The values of an array argument, also while prepareGrid gathers into the slot. */
   public ArrayGrid values() {
      return this.kind == ARRAY && this.source != null ? this.source : this.array;
   }

   public ArrayGrid newGrid() {
      // The held array is kept as source only when there is no source yet; the new grid always
      // starts one row with no columns.
      if (this.kind == ARRAY && this.array != null && this.source == null) {
         this.source = this.array;
      }
      this.array = new ArrayGrid();
      this.array.resize(1, 8);
      this.array.setSize(1, 0);
      return this.array;
   }

   /** Marks the gathered values as the slot's array value. */
   public void finishGrid() {
      this.kind = ARRAY;
      // With source dropped, values() now returns the gathered grid.
      this.source = null;
   }

   public ArrayGrid resize(int rows, int cols) {
      return allocArray(rows, cols);
   }

   /** Reads the referenced cells into the array; a single value becomes a 1 by 1 array. */
   public boolean toArray() {
      if (this.kind == ARRAY) {
         return true;
      }
      if (this.kind == CELL || this.kind == AREA) {
         // Cells that do not exist become empty elements. source is set to the same grid, so
         // ensureArray makes a new one before any write.
         ArrayGrid grid = allocArray(this.row2 - this.row1 + 1, this.col2 - this.col1 + 1);
         for (int r = this.row1; r <= this.row2; r++) {
            for (int c = this.col1; c <= this.col2; c++) {
               CellValue value = this.sheet.getCell(r, c);
               if (value == null) {
                  grid.getCell(r - this.row1, c - this.col1).setEmpty();
               } else {
                  grid.getCell(r - this.row1, c - this.col1).copyFrom(value);
               }
            }
         }
         this.source = grid;
         this.kind = ARRAY;
         return true;
      }
      // An error stays and returns false; functions, names, unions and regions become #VALUE! (3).
      if (this.kind != VALUE || isError()) {
         if (!isError()) {
            setError((short)3);
         }
         return false;
      }
      // allocArray sets type to 0, so the value is copied out first.
      CellValue value = new CellValue();
      value.copyFrom(this);
      allocArray(1, 1).getCell(0, 0).copyFrom(value);
      return true;
   }

   /** The array value, made at least rows by cols; missing cells are #N/A. */
   public ArrayGrid toArray(int rows, int cols) {
      if (this.kind != ARRAY || this.array == null) {
         CellValue value = new CellValue();
         value.copyFrom(this);
         allocArray(1, 1).getCell(0, 0).copyFrom(value);
      }
      int oldRows = this.array.getRows();
      int oldCols = this.array.getCols();
      // For example, a 1 by 3 array grown to 2 by 3 gets a second row equal to the first; a 2 by 2
      // grown to 3 by 3 gets #N/A (7) in each new cell.
      if (oldRows < rows || oldCols < cols) {
         int newRows = Math.max(rows, oldRows);
         int newCols = Math.max(cols, oldCols);
         this.array.resize(newRows, newCols);
         this.array.setSize(newRows, newCols);
         for (int r = 0; r < newRows; r++) {
            for (int c = 0; c < newCols; c++) {
               if (r >= oldRows || c >= oldCols) {
                  // A single row or column repeats across the grown dimension; other cells are #N/A.
                  if (oldRows == 1 && c < oldCols) {
                     this.array.getCell(r, c).copyFrom(this.array.getCell(0, c));
                  } else if (oldCols == 1 && r < oldRows) {
                     this.array.getCell(r, c).copyFrom(this.array.getCell(r, 0));
                  } else {
                     this.array.getCell(r, c).setError((short)7);
                  }
               }
            }
         }
      }
      return this.array;
   }

   /**
    * Unions, functions, names and regions give false without an error.
    */
   public boolean coerceToArray() {
      if (this.kind == ARRAY) {
         return true;
      }
      if (this.kind == VALUE) {
         toArray(1, 1);
         return true;
      }
      if (this.kind == CELL || this.kind == AREA) {
         return toArray();
      }
      return false;
   }

   // ---- values ----

   /**
    * Replaces a reference by its value: a cell gives its value, an area the cell in the current row
    * or column (implicit intersection), an array its first element. Functions and names give
    * #VALUE!.
    */
   public void evaluate(CalcContext context) {
      switch (this.kind) {
      case VALUE:
         return;
      case CELL:
         setValue(context.cellValue(this.sheet, this.row1, this.col1));
         return;
      case AREA: {
         int row = context.row;
         int col = context.col;
         // Intersection needs the reference on the formula's own sheet. A one-column area is tried
         // first, taking the cell in the formula's row; a one-row area takes the cell in its
         // column.
         if (this.col1 == this.col2 && row >= this.row1 && row <= this.row2 && this.sheet == context.sheet) {
            setValue(context.cellValue(this.sheet, row, this.col1));
         } else if (this.row1 == this.row2 && col >= this.col1 && col <= this.col2 && this.sheet == context.sheet) {
            setValue(context.cellValue(this.sheet, this.row1, col));
         } else {
            this.kind = VALUE;
            setError((short)3);
         }
         return;
      }
      case ARRAY:
         if (this.array != null && this.array.getRows() > 0 && this.array.getCols() > 0) {
            setValue(this.array.getCell(0, 0));
         } else {
            this.kind = VALUE;
            setError((short)3);
         }
         return;
      default:
         this.kind = VALUE;
         setError((short)3);
      }
   }

   public boolean resolveScalar(CalcContext context) {
      evaluate(context);
      return !isError();
   }

   /**
    * Makes the slot a number: empty is 0, logicals are 0 or 1, text must parse as a number. Returns
    * false with an error left in the slot otherwise.
    */
   public boolean resolveNumber(CalcContext context) {
      evaluate(context);
      // Types: 0 empty, 1 number, 2 text, 3 logical; an error returns false and keeps its code.
      switch (this.type) {
      case 0:
         setNumber(0.0);
         return true;
      case 1:
         return true;
      case 3:
         // A logical holds 0 or 1 in number, so it becomes that number.
         setNumber(this.number);
         return true;
      case 2:
         return tryParse(context.getGroup());
      default:
         return false;
      }
   }

   /** A number with its fraction dropped. */
   public boolean resolveInt(CalcContext context) {
      if (!resolveNumber(context)) {
         return false;
      }
      // Truncates toward zero: 2.7 gives 2 and -2.7 gives -2.
      this.number = this.number < 0.0 ? Math.ceil(this.number) : Math.floor(this.number);
      return true;
   }

   public boolean coerceToWholeNumber(CalcContext context) {
      if (!resolveNumber(context)) {
         return false;
      }
      // Floors, unlike resolveInt: -2.7 gives -3.
      this.number = Math.floor(this.number);
      return true;
   }

   /** A whole number of at least min; smaller values give #VALUE!. */
   public boolean coerceToIntAtLeast(CalcContext context, int min) {
      if (!resolveInt(context)) {
         return false;
      }
      // The check follows truncation: with min 1, 1.9 passes as 1 and 0.5 fails as 0.
      if (this.number < min) {
         setError((short)3);
         return false;
      }
      return true;
   }

   /** An optional count: empty gives dflt, otherwise a whole number not below 0. */
   public boolean coerceToCount(CalcContext context, int dflt) {
      evaluate(context);
      // Tested after evaluate, so a reference to an empty cell also takes dflt.
      if (isEmpty()) {
         setNumber(dflt);
         return true;
      }
      if (!resolveInt(context)) {
         return false;
      }
      // -0.5 truncates to -0.0, which is not below 0 and passes as a count of 0.
      if (this.number < 0.0) {
         setError((short)3);
         return false;
      }
      return true;
   }

   /** A serial date: a number from 0 up, fraction dropped. */
   public boolean resolveDate(CalcContext context) {
      if (!resolveNumber(context)) {
         return false;
      }
      this.number = Math.floor(this.number);
      return true;
   }

   /**
    * Makes the slot logical; empty gives dflt, numbers are true when not 0, text must be TRUE or
    * FALSE.
    */
   public boolean resolveBoolean(CalcContext context, boolean dflt) {
      evaluate(context);
      switch (this.type) {
      case 0:
         setBoolean(dflt);
         return true;
      case 1:
      case 3:
         setBoolean(this.number != 0.0);
         return true;
      case 2: {
         // Trimmed and case-insensitive, so " true " reads as TRUE; other text is #VALUE!.
         String text = this.text.toString().trim();
         if (text.equalsIgnoreCase("TRUE")) {
            setBoolean(true);
            return true;
         }
         if (text.equalsIgnoreCase("FALSE")) {
            setBoolean(false);
            return true;
         }
         setError((short)3);
         return false;
      }
      default:
         return false;
      }
   }

   /** Makes the slot text: numbers and logicals are formatted, empty is the empty string. */
   public boolean resolveText(CalcContext context) {
      evaluate(context);
      switch (this.type) {
      case 2:
         return true;
      case 0:
         setString("");
         return true;
      case 1:
      case 3: {
         TextBuffer buffer = new TextBuffer();
         formatTo(buffer, context.getGroup());
         setText(buffer);
         return true;
      }
      default:
         return false;
      }
   }

   public boolean toNumber(CalcContext context) {
      return resolveNumber(context);
   }

   public boolean coerceToText(CalcContext context) {
      return resolveText(context);
   }

   /** An optional argument: empty takes the given default, anything else must give a number. */
   public boolean checkArg(CalcContext context, int dflt) {
      evaluate(context);
      if (isEmpty()) {
         setNumber(dflt);
         return true;
      }
      return resolveNumber(context);
   }

   public boolean checkArg(CalcContext context, boolean dflt) {
      evaluate(context);
      // A non-empty argument goes through resolveNumber, so the slot ends up a number, not a
      // logical.
      if (isEmpty()) {
         setBoolean(dflt);
         return true;
      }
      return resolveNumber(context);
   }

   /**
    * A logical argument: empty takes dflt; with textAllowed false, text gives #VALUE! instead of
    * being read as TRUE or FALSE.
    */
   public boolean checkArg(CalcContext context, boolean dflt, boolean textAllowed) {
      evaluate(context);
      if (isEmpty()) {
         setBoolean(dflt);
         return true;
      }
      // Checked after evaluate, so text read through a reference is rejected too.
      if (isText() && !textAllowed) {
         setError((short)3);
         return false;
      }
      return resolveBoolean(context, dflt);
   }

   public boolean checkArg(CalcContext context, String dflt) {
      evaluate(context);
      if (isEmpty()) {
         setString(dflt);
         return true;
      }
      return resolveText(context);
   }

   public boolean checkArg(CalcContext context) {
      return resolveNumber(context);
   }

   /** A size argument: empty takes dflt; otherwise a whole number. */
   public boolean checkDim(CalcContext context, int dflt) {
      evaluate(context);
      if (isEmpty()) {
         setNumber(dflt);
         return true;
      }
      return resolveInt(context);
   }

   /** The slot as a whole number (the period of DB, whose range the caller then checks). */
   public boolean checkRange(CalcContext context) {
      return resolveInt(context);
   }

   /** A number that is not a finite double becomes #NUM!. */
   public boolean checkNumber() {
      // Only numbers are checked; other types pass.
      if (this.type == 1 && (Double.isNaN(this.number) || Double.isInfinite(this.number))) {
         setError((short)6);
         return false;
      }
      return true;
   }

   /** Numeric coercion that may also give a logical or text value, as asked. */
   public boolean coerce(CalcContext context, boolean numeric, boolean emptyAllowed) {
      evaluate(context);
      if (isEmpty()) {
         return emptyAllowed;
      }
      if (numeric) {
         if (isNumber()) {
            return true;
         }
         // A logical becomes 0 or 1; text returns false with no error set, leaving the text in the
         // slot.
         if (isLogical()) {
            setNumber(this.number);
            return true;
         }
         return false;
      }
      // Empty has already returned, so the default of false is never used here.
      return resolveBoolean(context, false);
   }

   /** Compares with a value by spreadsheet ordering: numbers, then text (case folded), then logicals. */
   public int compareTo(CellValue value, CalcContext context) {
      return compareCells(context.getGroup(), value, false, true);
   }

   public short getErrorCode() {
      // The code is held in number; 0 when the slot holds no error.
      return isError() ? (short)this.number : 0;
   }

   /**
    * Puts the areas the slot refers to into the list, as ranges; false when the slot is not a
    * reference.
    */
   public boolean collectAreas(java.util.List areas) {
      // The list is emptied first, so it is empty when false is returned.
      areas.clear();
      if (isCellRef()) {
         areas.add(new CellRange(this.row1, this.col1, this.row2, this.col2));
         return true;
      }
      if (this.kind == RANGES && this.seq != null) {
         for (int i = 0; i < this.seq.count(); i++) {
            areas.add(this.seq.valueAt(i));
         }
         return true;
      }
      return false;
   }

   /**
    * Takes the bounds of block n of a union as the slot's (a cell or area is its own block 0);
    * false past the last block.
    */
   final boolean selectArea(int n) {
      // A cell or area answers only n = 0 and keeps its bounds. A union overwrites row1 to col2
      // with block n.
      if (this.kind != RANGES || n >= this.seq.count()) {
         return n == 0 && this.kind != RANGES;
      }
      CellRange area = this.seq.valueAt(n);
      this.row1 = area.getRow1();
      this.col1 = area.getCol1();
      this.row2 = area.getRow2();
      this.col2 = area.getCol2();
      return true;
   }

   /** Puts the block the slot refers to into area. */
   public void storeArea(CellRange area) {
      area.set(this.row1, this.col1, this.row2, this.col2);
   }

   /** Makes the slot a function, for a call through a name of the add-in book. */
   public void setFunction(FormulaFunction function) {
      this.kind = FUNCTION;
      this.func = function;
      this.type = 0;
   }

   public void setText(TextBuffer buffer) {
      this.kind = VALUE;
      super.setText(buffer);
   }

   public void initText(int capacity) {
      this.kind = VALUE;
      asText(capacity).clear();
   }

   public TextBuffer prepareText(int capacity) {
      this.kind = VALUE;
      TextBuffer buffer = asText(capacity);
      buffer.clear();
      return buffer;
   }

   public TextBuffer getText() {
      return this.text;
   }

   /** The value as text into buffer: text as it is, other values formatted. */
   public void getText(TextBuffer buffer) {
      buffer.clear();
      if (isText()) {
         buffer.append(this.text);
      } else if (!isEmpty() && this.sheet != null) {
         formatTo(buffer, this.sheet.getBook().getGroup());
      } else if (!isEmpty()) {
         buffer.appendString(toString());
      }
   }

   /** Fills ref with the sheet and block of a cell or area reference; false for anything else. */
   public boolean getSelection(RangeRef ref) {
      if (!isCellRef()) {
         return false;
      }
      // sheet2 is set to the first sheet, so only one sheet is reported.
      ref.sheet = ref.sheet2 = this.sheet;
      ref.set(this.row1, this.col1, this.row2, this.col2);
      return true;
   }

   public void makeAbsolute() {
      if (this.number < 0.0) {
         this.number = -this.number;
      }
   }

   /** The number as a finite value; out-of-range results become #NUM!. */
   public double computeValue() {
      // Returns NaN for NaN or infinity; the slot itself is not changed.
      if (Double.isNaN(this.number) || Double.isInfinite(this.number)) {
         return Double.NaN;
      }
      return this.number;
   }

   public void setNumber(double value) {
      this.kind = VALUE;
      // NaN or infinity is stored as #NUM! (6), so this setter never leaves a non-finite number.
      if (Double.isNaN(value) || Double.isInfinite(value)) {
         super.setError((short)6);
      } else {
         super.setNumber(value);
      }
   }

   public void setError(short code) {
      // Every setter makes the slot a VALUE, so a reference slot stops being a reference.
      this.kind = VALUE;
      super.setError(code);
   }

   public void setBoolean(boolean value) {
      this.kind = VALUE;
      super.setBoolean(value);
   }

   public void setInteger(int value) {
      this.kind = VALUE;
      super.setInteger(value);
   }

   public void setString(String value) {
      this.kind = VALUE;
      super.setString(value);
   }

   public void setZero() {
      this.kind = VALUE;
      super.setZero();
   }

   public Group group(CalcContext context) {
      return context.getGroup();
   }
}
