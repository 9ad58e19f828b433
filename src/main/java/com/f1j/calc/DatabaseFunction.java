package com.f1j.calc;

import com.f1j.spreadsheet.SheetImpl;
import com.quavivan.util.CellValue;
import com.quavivan.util.Group;

/**
 * The database functions DSUM, DAVERAGE, DCOUNT, DCOUNTA, DGET, DMAX, DMIN, DPRODUCT, DSTDEV,
 * DSTDEVP, DVAR and DVARP, loaded as an add-in the first time a formula uses one
 * (FormulaFunction.addinClassNames). Each takes (database, field, criteria): the database is a
 * range whose first row holds the column labels; field names a column by its label or by its
 * number from 1; the criteria range has labels in its first row and conditions below. The
 * conditions of one criteria row must all hold (a blank condition always holds), and a record
 * is taken when any criteria row holds for it.
 */
public class DatabaseFunction extends FormulaFunction {
   private static final int SUM = 0, AVERAGE = 1, COUNT = 2, COUNTA = 3, GET = 4, MAX = 5, MIN = 6, PRODUCT = 7, STDEV = 8, STDEVP = 9, VAR = 10, VARP = 11;

   private byte kind;

   DatabaseFunction() {
      // Entry i of this table becomes the kind i of the constants above, so the order must match
      // SUM through VARP.
      int[] ids = {41, 42, 40, 199, 235, 44, 43, 189, 45, 195, 47, 196};
      for (int i = 0; i < ids.length; i++) {
         FormulaFunction function = new DatabaseFunction((short)ids[i], (byte)i);
         function.macroFlags = 4128;
      }
   }

   DatabaseFunction(short id, byte kind) {
      super(id);
      this.kind = kind;
   }

   public void invokeRange(CalcContext context, Operand[] stack, int base, int count) {
      Operand result = stack[base];
      // The result and the database share slot base. Writing the result overwrites the database
      // operand, which is why every read of the database comes first.
      Operand database = stack[base];
      Operand field = stack[base + 1];
      Operand criteria = stack[base + 2];
      if (!database.isCellRef() || !criteria.isCellRef()) {
         // When the database is itself an error, that error stays in the shared slot as the
         // result. Otherwise the criteria's error is used if it has one, else error 3.
         if (!database.isError()) {
            result.setError(criteria.isError() ? criteria.getShortNumber() : (short)3);
         }
         return;
      }
      SheetImpl sheet = database.sheet;
      int top = database.getRow1();
      int left = database.getCol1();
      int bottom = database.getRow2();
      int right = database.getCol2();
      Group group = context.getGroup();
      int column = findColumn(context, field, sheet, top, left, right);
      // Only DCOUNT and DCOUNTA accept a missing or unknown field; they then count the matching
      // records.
      if (column < 0 && this.kind != COUNT && this.kind != COUNTA) {
         result.setError((short)3);
         return;
      }
      // The criteria columns, matched to database columns by label.
      int cTop = criteria.getRow1();
      int cLeft = criteria.getCol1();
      int cRight = criteria.getCol2();
      int cBottom = criteria.getRow2();
      int[] criteriaColumns = new int[cRight - cLeft + 1];
      for (int c = cLeft; c <= cRight; c++) {
         CellValue label = context.cellValue(criteria.sheet, cTop, c);
         // A blank criteria label gives -1. A label that names no database column also gives -1,
         // and recordMatches then fails any condition under it.
         criteriaColumns[c - cLeft] = label == null || label.isEmpty() ? -1 : labelColumn(context, label, sheet, top, left, right);
      }
      ComparisonCriteria test = new ComparisonCriteria(group);
      double sum = 0.0;
      double sumSquares = 0.0;
      double product = 1.0;
      // Start values that any number replaces. With no numbers, MAX and MIN report 0 instead.
      double max = -Double.MAX_VALUE;
      double min = Double.MAX_VALUE;
      int numbers = 0;
      int values = 0;
      CellValue found = null;
      int matches = 0;
      for (int row = top + 1; row <= bottom; row++) {
         if (!recordMatches(context, test, criteria.sheet, cTop, cBottom, cLeft, criteriaColumns, sheet, row)) {
            continue;
         }
         if (column < 0) {
            // DCOUNT and DCOUNTA without a field count records.
            values++;
            numbers++;
            continue;
         }
         CellValue value = context.cellValue(sheet, row, column);
         // Every matching record counts toward DGET, even when its field cell is empty.
         matches++;
         if (matches == 1) {
            found = value;
         }
         if (value == null || value.isEmpty()) {
            continue;
         }
         values++;
         if (value.isNumber()) {
            double v = value.number;
            numbers++;
            sum += v;
            sumSquares += v * v;
            product *= v;
            max = Math.max(max, v);
            min = Math.min(min, v);
         }
      }
      switch (this.kind) {
      case SUM:
         result.setNumber(sum);
         break;
      case AVERAGE:
         if (numbers == 0) {
            result.setError((short)2);
         } else {
            result.setNumber(sum / numbers);
         }
         break;
      case COUNT:
         result.setNumber(numbers);
         break;
      case COUNTA:
         result.setNumber(values);
         break;
      case GET:
         if (matches == 0) {
            result.setError((short)3);
         } else if (matches > 1) {
            result.setError((short)6);
         } else {
            result.setValue(found);
         }
         break;
      case MAX:
         result.setNumber(numbers == 0 ? 0.0 : max);
         break;
      case MIN:
         result.setNumber(numbers == 0 ? 0.0 : min);
         break;
      case PRODUCT:
         // With no numbers the product is 0, not 1.
         result.setNumber(numbers == 0 ? 0.0 : product);
         break;
      default: {
         boolean sample = this.kind == STDEV || this.kind == VAR;
         // The sample forms divide by n - 1 and the population forms by n. A sample of one value,
         // or no numbers at all, gives error 2.
         int n = numbers - (sample ? 1 : 0);
         if (n <= 0) {
            result.setError((short)2);
            break;
         }
         // One-pass variance. For the values 2 and 4: 20 - 36/2 = 2, so VAR gives 2/1 = 2 and VARP
         // gives 2/2 = 1.
         double variance = (sumSquares - sum * sum / numbers) / n;
         // Rounding in the one-pass formula can give a tiny negative result; it is clamped to 0 so
         // sqrt stays defined.
         if (variance < 0.0) {
            variance = 0.0;
         }
         result.setNumber(this.kind == STDEV || this.kind == STDEVP ? Math.sqrt(variance) : variance);
      }
      }
   }

   /** The sheet column of the field, or -1 when it names none (or is left out). */
   private static int findColumn(CalcContext context, Operand field, SheetImpl sheet, int top, int left, int right) {
      // The field is evaluated here and may be empty, an error, a number or text.
      field.evaluate(context);
      if (field.isEmpty() || field.isError()) {
         return -1;
      }
      if (field.isNumber()) {
         int index = (int)Math.floor(field.number);
         // Field numbers are floored and count from 1 at the left column. Field 2 with left 3
         // gives column 4; 0, or a number beyond the right column, gives -1.
         return index >= 1 && left + index - 1 <= right ? left + index - 1 : -1;
      }
      return labelColumn(context, field, sheet, top, left, right);
   }

   /** The column whose label in the top row equals the text, ignoring case; -1 when none does. */
   private static int labelColumn(CalcContext context, CellValue label, SheetImpl sheet, int top, int left, int right) {
      // A text label matches a text header ignoring case. Any other label must be equal in value
      // to the header.
      String text = label.isText() ? label.text.toString() : null;
      for (int c = left; c <= right; c++) {
         CellValue header = context.cellValue(sheet, top, c);
         if (header == null) {
            continue;
         }
         if (text != null ? header.isText() && header.text.toString().equalsIgnoreCase(text) : header.equalsValue(label)) {
            return c;
         }
      }
      return -1;
   }

   private static boolean recordMatches(CalcContext context, ComparisonCriteria test, SheetImpl criteriaSheet, int cTop, int cBottom, int cLeft, int[] criteriaColumns, SheetImpl sheet, int row) {
      // A criteria range that is only its label row puts no condition on any record, so every
      // record matches.
      if (cBottom <= cTop) {
         return true;
      }
      for (int cRow = cTop + 1; cRow <= cBottom; cRow++) {
         boolean all = true;
         for (int i = 0; i < criteriaColumns.length && all; i++) {
            CellValue condition = context.cellValue(criteriaSheet, cRow, cLeft + i);
            // A blank condition holds, as the class comment says.
            if (condition == null || condition.isEmpty()) {
               continue;
            }
            // A condition under a label that matched no database column fails the whole criteria
            // row.
            if (criteriaColumns[i] < 0) {
               all = false;
               break;
            }
            // One ComparisonCriteria is parsed again for each condition cell.
            test.setCriteria(condition);
            CellValue value = context.cellValue(sheet, row, criteriaColumns[i]);
            all = value != null && test.matches(value, false);
         }
         // The rows are alternatives: the first criteria row that holds in full takes the record.
         if (all) {
            return true;
         }
      }
      return false;
   }
}
