package com.f1j.calc;

import com.f1j.spreadsheet.CellRange;
import com.f1j.spreadsheet.RefSequence;
import com.f1j.spreadsheet.SheetImpl;
import com.quavivan.util.ArrayGrid;
import com.quavivan.util.CellValue;
import com.quavivan.util.TextBuffer;

/**
 * An operator of a formula, by its token code: 3 + 4 - 5 * 6 / 7 ^ 8 &amp; 9 &lt; 10 &lt;= 11 =
 * 12 &gt;= 13 &gt; 14 &lt;&gt; 15 intersection 16 union 17 range 18 unary + 19 unary - 20 % and
 * 22 a missing argument. The operands are the top slots of the stack; the result replaces the
 * first. An error operand is the result; arithmetic on text that is not a number gives #VALUE!.
 * With an array operand a binary operator works cell by cell.
 */
public class OperatorToken extends RefToken {
   public OperatorToken(short code, int position) {
      super(code, position);
   }

   /** With the array class (an argument of SUMPRODUCT, MMULT) it takes blocks as arrays. */
   public void writeTo(CalcContext context) {
      // Saved so the array class of this one operator does not stay on for the tokens after it;
      // the |= keeps on an array formula that was already on.
      boolean arrayFormula = context.arrayFormula;
      context.arrayFormula |= this.classCode == CLASS_ARRAY;
      applyOperator(this.code, context);
      context.arrayFormula = arrayFormula;
   }

   public static void applyOperator(short code, CalcContext context) {
      switch (code) {
      case 22:
         context.getResult().setEmpty();
         return;
      // 21 (parentheses) leaves the stack as it is; it matters only when the formula is written
      // out.
      case 21:
         return;
      // Unary plus changes no value; it only makes the operand a number or an error.
      case 18:
         context.current.resolveNumber(context);
         return;
      case 19: {
         Operand op = context.current;
         if (op.isArray() || context.arrayFormula && isBlock(op)) {
            unaryArray(code, op, context);
            return;
         }
         // When the resolve fails, op already holds the error, so it is left as it is.
         if (op.resolveNumber(context)) {
            op.setNumber(-op.number);
         }
         return;
      }
      case 20: {
         Operand op = context.current;
         if (op.isArray() || context.arrayFormula && isBlock(op)) {
            unaryArray(code, op, context);
            return;
         }
         if (op.resolveNumber(context)) {
            op.setNumber(op.number / 100.0);
         }
         return;
      }
      case 15:
      case 16:
      case 17:
         reference(code, context);
         return;
      default:
         break;
      }
      // Popping second leaves first as the top slot, and the result is written into it.
      Operand second = context.current;
      Operand first = second.preceding;
      context.current = first;
      // A single-cell reference is never a block, so it takes the scalar path even in an array
      // formula, unless the other side is an array.
      if (first.isArray() || second.isArray() || context.arrayFormula && (isBlock(first) || isBlock(second))) {
         arrayOperator(code, first, second, context);
         return;
      }
      scalarOperator(code, first, second, context);
   }

   /** A reference to more than one cell. */
   static boolean isBlock(Operand op) {
      return op.isCellRef() && (op.getRow1() != op.getRow2() || op.getCol1() != op.getCol2());
   }

   /** A binary operator on two single values; the result replaces first. */
   static void scalarOperator(short code, Operand first, Operand second, CalcContext context) {
      // first is resolved before second, so when both are errors, first's error is the result.
      if (code >= 3 && code <= 7) {
         if (!first.resolveNumber(context)) {
            return;
         }
         if (!second.resolveNumber(context)) {
            first.setError(second.getShortNumber());
            return;
         }
         arithmetic(code, first, second.number);
      } else if (code == 8) {
         if (!first.resolveText(context)) {
            return;
         }
         if (!second.resolveText(context)) {
            first.setError(second.getShortNumber());
            return;
         }
         TextBuffer joined = new TextBuffer(first.text);
         joined.append(second.text);
         first.setText(joined);
      } else {
         // Both sides are evaluated before either error test.
         first.evaluate(context);
         second.evaluate(context);
         if (first.isError()) {
            return;
         }
         if (second.isError()) {
            first.setError(second.getShortNumber());
            return;
         }
         // an empty operand compares as 0 or ""; the last flag folds case: "a"="A" is true
         first.setBoolean(compare(code, first.compareCells(context.getGroup(), second, false, true)));
      }
   }

   /**
    * A binary operator with an array operand works cell by cell: the other operand (a value or a
    * reference) is taken as an array too, an array of one row or column repeats to the size of the
    * other, and cells that one side does not have give #N/A. The result, an array, replaces first.
    */
   static void arrayOperator(short code, Operand first, Operand second, CalcContext context) {
      if (!first.isArray() && !first.toArray()) {
         return;
      }
      if (!second.isArray() && !second.toArray()) {
         first.setError(second.getShortNumber());
         return;
      }
      ArrayGrid a = first.values();
      ArrayGrid b = second.values();
      int rows = size(a.getRows(), b.getRows());
      int cols = size(a.getCols(), b.getCols());
      ArrayGrid result = new ArrayGrid();
      result.resize(rows, cols);
      result.setSize(rows, cols);
      // x and y are reused for every cell; copyFrom takes each result out before the next cell
      // overwrites x. An error in one cell stays in that cell of the result.
      Operand x = new Operand();
      Operand y = new Operand();
      for (int r = 0; r < rows; r++) {
         for (int c = 0; c < cols; c++) {
            CellValue va = element(a, r, c);
            CellValue vb = element(b, r, c);
            // Example: 2 rows against 3 rows give 3 rows, and the third row is missing on the
            // shorter side.
            if (va == null || vb == null) {
               result.getCell(r, c).setError((short)7);
               continue;
            }
            x.setValue(va);
            y.setValue(vb);
            scalarOperator(code, x, y, context);
            result.getCell(r, c).copyFrom(x);
         }
      }
      first.array = result;
      first.finishGrid();
   }

   /** Unary minus (19) or percent (20) on each cell of an array; the result replaces op. */
   static void unaryArray(short code, Operand op, CalcContext context) {
      if (!op.isArray() && !op.toArray()) {
         return;
      }
      ArrayGrid grid = op.values();
      ArrayGrid result = new ArrayGrid();
      result.resize(grid.getRows(), grid.getCols());
      result.setSize(grid.getRows(), grid.getCols());
      Operand x = new Operand();
      for (int r = 0; r < grid.getRows(); r++) {
         for (int c = 0; c < grid.getCols(); c++) {
            x.setValue(grid.getCell(r, c));
            if (x.resolveNumber(context)) {
               x.setNumber(code == 19 ? -x.number : x.number / 100.0);
            }
            result.getCell(r, c).copyFrom(x);
         }
      }
      op.array = result;
      op.finishGrid();
   }

   /** The size of the result along one side: one row (or column) repeats to the other's size. */
   static int size(int a, int b) {
      // Examples: 1 and 3 give 3; 3 and 1 give 3; 2 and 3 give 3, and the third row of the 2-row
      // side lies outside its grid.
      return a == 1 ? b : b == 1 ? a : Math.max(a, b);
   }

   /** The cell of the grid at r, c, a single row or column repeating; null outside the grid. */
   static CellValue element(ArrayGrid grid, int r, int c) {
      // Example: for a grid of 2 rows and 1 column, r=1, c=4 reads row 1, column 0; r=2 is past
      // the grid and gives null.
      int row = grid.getRows() == 1 ? 0 : r;
      int col = grid.getCols() == 1 ? 0 : c;
      return row < grid.getRows() && col < grid.getCols() ? grid.getCell(row, col) : null;
   }

   static void arithmetic(short code, Operand first, double b) {
      double a = first.number;
      switch (code) {
      case 3:
         first.setNumber(a + b);
         break;
      case 4:
         first.setNumber(a - b);
         break;
      case 5:
         first.setNumber(a * b);
         break;
      case 6:
         // Division by zero gives an error, never Infinity.
         if (b == 0.0) {
            first.setError((short)2);
         } else {
            first.setNumber(a / b);
         }
         break;
      default:
         // 0^0 and 0 to a negative power give two different errors. A negative base with a
         // fractional power, as (-8)^0.5, gives an error where Math.pow would give NaN; (-8)^2 =
         // 64 passes.
         if (a == 0.0 && b <= 0.0) {
            first.setError(b == 0.0 ? (short)6 : (short)2);
         } else if (a < 0.0 && b != Math.floor(b)) {
            first.setError((short)6);
         } else {
            first.setNumber(Math.pow(a, b));
         }
      }
   }

   /**
    * order is negative when the first operand sorts before the second. 14 (<>) falls to the
    * default.
    */
   static boolean compare(short code, int order) {
      switch (code) {
      case 9:
         return order < 0;
      case 10:
         return order <= 0;
      case 11:
         return order == 0;
      case 12:
         return order >= 0;
      case 13:
         return order > 0;
      default:
         return order != 0;
      }
   }

   /** Range, intersection and union of two references on one sheet. */
   static void reference(short code, CalcContext context) {
      Operand second = context.current;
      Operand first = second.preceding;
      context.current = first;
      // An error on either side ends the operator; first's error wins when both have one.
      if (first.isError()) {
         return;
      }
      if (second.isError()) {
         first.setError(second.getShortNumber());
         return;
      }
      // A union with a list of blocks always stays a list.
      if (code == 16 && (first.isRangeList() || second.isRangeList())) {
         union(first, second);
         return;
      }
      // The other cases need two plain references on the same sheet.
      if (!first.isCellRef() || !second.isCellRef() || first.sheet != second.sheet) {
         first.setError((short)3);
         return;
      }
      SheetImpl sheet = first.sheet;
      int r1 = first.getRow1(), c1 = first.getCol1(), r2 = first.getRow2(), c2 = first.getCol2();
      int s1 = second.getRow1(), d1 = second.getCol1(), s2 = second.getRow2(), d2 = second.getCol2();
      if (code == 15) {
         // Example: A1:C3 and B2:D4 intersect in B2:C3; A1:A3 and C1:C3 share no cell and give an
         // error.
         int top = Math.max(r1, s1), left = Math.max(c1, d1), bottom = Math.min(r2, s2), right = Math.min(c2, d2);
         if (top > bottom || left > right) {
            first.setError((short)1);
         } else {
            first.setRefAt(sheet, top, left, bottom, right);
         }
         return;
      }
      // The range operator (17) gives the bounding block: A1 and C3 give A1:C3.
      int top = Math.min(r1, s1), left = Math.min(c1, d1), bottom = Math.max(r2, s2), right = Math.max(c2, d2);
      if (code == 16) {
         // A union that is not itself a block keeps its blocks.
         int cells = (r2 - r1 + 1) * (c2 - c1 + 1) + (s2 - s1 + 1) * (d2 - d1 + 1);
         // Blocks merge only when their cells exactly fill the bounding block and do not overlap.
         // A1:A3 and B1:B3: 3 + 3 = 6 = 3 x 2, merged to A1:B3. A1:A3 and C1:C3: 6 against 9, kept
         // apart. A1:B1 and B1:B2: 2 + 2 = 4 = 2 x 2, but they share B1, so they are kept apart.
         if ((bottom - top + 1) * (right - left + 1) != cells || Math.max(r1, s1) <= Math.min(r2, s2) && Math.max(c1, d1) <= Math.min(c2, d2)) {
            union(first, second);
            return;
         }
      }
      first.setRefAt(sheet, top, left, bottom, right);
   }

   /** A union of several blocks on one sheet: those of both references, in order (Operand.seq). */
   private static void union(Operand first, Operand second) {
      java.util.ArrayList areas = new java.util.ArrayList();
      java.util.ArrayList more = new java.util.ArrayList();
      // The sheet test is repeated here because a list of blocks reaches union before reference
      // compares sheets.
      if (!first.collectAreas(areas) || !second.collectAreas(more) || first.sheet != second.sheet) {
         first.setError((short)3);
         return;
      }
      areas.addAll(more);
      first.seq = new RefSequence(first.sheet);
      for (int i = 0; i < areas.size(); i++) {
         first.seq.add((CellRange)areas.get(i));
      }
      first.kind = Operand.RANGES;
   }

   public void applyTo(FormulaWriter writer) {
      // A missing argument writes as an empty entry on the writer's stack of texts.
      if (this.code == 22) {
         writer.buffers[++writer.row2].clear();
         return;
      }
      if (this.code == 21) {
         TextBuffer buffer = writer.buffers[writer.row2];
         buffer.insertChar('(', 0);
         buffer.appendChar(')');
         return;
      }
      Operator.write(this.code, writer);
   }

   public boolean isLiteral() {
      return false;
   }

   /**
    * The copy takes the class code too; without it an array-class operator would lose its
    * cell-by-cell work on blocks.
    */
   public RefToken relocate(com.f1j.spreadsheet.BookCopyOptions options) {
      RefToken copy = new OperatorToken(this.code, this.options);
      copy.setClassCode(this.classCode);
      return copy;
   }
}
