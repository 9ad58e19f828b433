package com.f1j.calc;

import com.f1j.spreadsheet.CellPoint2;
import com.f1j.spreadsheet.CellRecord;
import com.f1j.spreadsheet.SheetImpl;
import com.f1j.ss.filter.ExtractState;
import com.quavivan.util.CellValue;
import com.quavivan.util.Group;

/**
 * One condition of an advanced filter's criteria: a value such as "&gt;5" or "abc" that the cell
 * of a database column must match. Conditions on one line hold together; the line ends at a
 * cleared cell (column -1). A cell with no condition (markEmpty, or a value cell without a
 * value) always holds.
 */
class CriteriaCell extends Base {
   final ExtractState state;
   final ComparisonCriteria test;
   /** The sheet column tested, -1 for the end of a line. */
   short column = -1;
   /** No condition: every row passes. */
   boolean always;

   CriteriaCell(ExtractState state, Group group) {
      this.state = state;
      this.test = new ComparisonCriteria(group);
   }

   void clear() {
      this.column = -1;
      this.always = false;
   }

   /** A cell that holds nothing but keeps its place on the line. */
   void markEmpty() {
      // -2, like -1, is negative, so matches always holds. Unlike clear, it marks a place that is
      // taken on the line.
      this.column = -2;
      this.always = true;
   }

   short getColumn() {
      return this.column;
   }

   /** Tests the column against the value, parsed as a condition. */
   void setCriterion(SheetImpl sheet, CellValue value, short column, boolean valueCriteria) {
      this.column = column;
      // A null or empty value leaves the condition off. test is parsed only when a condition is
      // set, so it can still hold an earlier parse while always is true.
      this.always = value == null || value.isEmpty();
      if (!this.always) {
         this.test.setCriteria(value);
      }
   }

   /** Tests the column against the value of a criteria cell; no cell means no condition. */
   void setValue(SheetImpl sheet, CellRecord record, short column) {
      // The cell record is passed on as the criteria value; a null record means the column always
      // holds.
      setCriterion(sheet, record, column, false);
   }

   /** Only a formula criteria cell takes a formula; here the formula's place just holds. */
   void setFormula(CellPoint2 formula, short column) {
      this.column = column;
      this.always = true;
   }

   /** Whether the row of the database passes this condition. */
   boolean matches(int row, int colStart, SheetImpl sheet) {
      // A cell with no condition, or a place that is cleared or empty (negative column), passes
      // every row.
      if (this.always || this.column < 0) {
         return true;
      }
      CellValue value = sheet.getCell(row, this.column);
      // A database cell that does not exist fails any real condition.
      return value != null && this.test.matches(value, false);
   }
}
