/*
 * Evaluates a family of built-in spreadsheet functions, each instance carrying a kind code that
 * selects its behaviour inside one of two dispatch methods. invokeAt handles calls whose operands
 * it finds without an argument count, while invokeRange receives the count and covers
 * variable-length forms; the same kind number means unrelated work in the two methods. Results are
 * written back into the first argument's operand, so the operand stack serves as both input and
 * output. Statistic kinds go through collectStats, which resets accumulators on the CalcContext,
 * feeds values to accumulateStat and lets finishStat turn the totals into one number.
 */
package com.f1j.calc;

import com.f1j.spreadsheet.AreaRef;
import com.f1j.spreadsheet.BookImpl;
import com.f1j.spreadsheet.CellFormatState;
import com.f1j.spreadsheet.CellRange;
import com.f1j.spreadsheet.CellRecord;
import com.f1j.spreadsheet.CellRecordArray;
import com.f1j.spreadsheet.RangeReferenceFormatter;
import com.f1j.spreadsheet.SheetImpl;
import com.f1j.ss.pivot.PivotRange2;
import com.quavivan.util.ArrayGrid;
import com.quavivan.util.CellValue;
import com.quavivan.util.DateTime;
import com.quavivan.util.KanaCharReader;
import com.quavivan.util.TextBuffer;
import com.quavivan.util.WeightTable;

/**
 * A single subclass serves many function ids; kind, not the id, chooses the code path, so two ids
 * that share a kind are evaluated identically.
 */
class BuiltinFunction extends FormulaFunction {
   /**
    * Dispatch code read by both invoke methods; values 0 through 11 have cases and any other value
    * reaches a default that does nothing.
    */
   byte kind;
   /**
    * Keywords for the cell-information kind; the index of the matching entry is the case label in
    * invokeRange, so inserting or reordering entries shifts every label after it. A miss leaves
    * the index at 42, the array length, which maps to error 3.
    */
   private static final TextBuffer[] cellInfoKeys = new TextBuffer[]{
      new TextBuffer("across"),
      new TextBuffer("address"),
      new TextBuffer("backgroundcolor"),
      new TextBuffer("bold"),
      new TextBuffer("bottomborder"),
      new TextBuffer("bottombordercolor"),
      new TextBuffer("col"),
      new TextBuffer("color"),
      new TextBuffer("contents"),
      new TextBuffer("coord"),
      new TextBuffer("datatype"),
      new TextBuffer("filedate"),
      new TextBuffer("filename"),
      new TextBuffer("fontface"),
      new TextBuffer("fontsize"),
      new TextBuffer("format"),
      new TextBuffer("formulatype"),
      new TextBuffer("halign"),
      new TextBuffer("height"),
      new TextBuffer("italic"),
      new TextBuffer("leftborder"),
      new TextBuffer("leftbordercolor"),
      new TextBuffer("orientation"),
      new TextBuffer("parentheses"),
      new TextBuffer("pattern"),
      new TextBuffer("patterncolor"),
      new TextBuffer("prefix"),
      new TextBuffer("protect"),
      new TextBuffer("rightborder"),
      new TextBuffer("rightbordercolor"),
      new TextBuffer("rotation"),
      new TextBuffer("row"),
      new TextBuffer("sheet"),
      new TextBuffer("sheetname"),
      new TextBuffer("textcolor"),
      new TextBuffer("topborder"),
      new TextBuffer("topbordercolor"),
      new TextBuffer("type"),
      new TextBuffer("underLine"),
      new TextBuffer("valign"),
      new TextBuffer("width"),
      new TextBuffer("wrap")
   };
   /**
    * Keywords for the document-information kind in invokeAt, matched by position the same way; a
    * miss yields index 31, the array length, and matched positions without their own case fall to
    * the default branch and give error 7.
    */
   private static final TextBuffer[] docInfoKeys = new TextBuffer[]{
      new TextBuffer("author"),
      new TextBuffer("creation-date"),
      new TextBuffer("editing-time"),
      new TextBuffer("dbreturncode"),
      new TextBuffer("dbdrivermessage"),
      new TextBuffer("dbrecordcount"),
      new TextBuffer("directory"),
      new TextBuffer("last-revision-by"),
      new TextBuffer("last-revision-date"),
      new TextBuffer("macro-step"),
      new TextBuffer("macro-trace"),
      new TextBuffer("memavail"),
      new TextBuffer("memused"),
      new TextBuffer("mode"),
      new TextBuffer("numfile"),
      new TextBuffer("origin"),
      new TextBuffer("osreturncode"),
      new TextBuffer("osversion"),
      new TextBuffer("recalc"),
      new TextBuffer("release"),
      new TextBuffer("setup-user-name"),
      new TextBuffer("screen-height"),
      new TextBuffer("screen-width"),
      new TextBuffer("selection"),
      new TextBuffer("selection-part"),
      new TextBuffer("selection-type"),
      new TextBuffer("system"),
      new TextBuffer("totmem"),
      new TextBuffer("windir"),
      new TextBuffer("worksheet-number"),
      new TextBuffer("worksheet-size")
   };
   /**
    * Unit codes for the date-difference kind; positions 0 through 5 pick the formula and position
    * 6 means that no code matched.
    */
   private static final TextBuffer[] dateIntervalUnits = new TextBuffer[]{
      new TextBuffer("Y"), new TextBuffer("M"), new TextBuffer("D"), new TextBuffer("MD"), new TextBuffer("YM"), new TextBuffer("YD")
   };
   /**
    * Prefix strings indexed directly by a format's horizontal alignment value, so that value has
    * to stay within 0 to 6.
    */
   private static final String[] alignPrefixes = new String[]{"'", "'", "^", "\"", "\\", "'", "^"};
   /**
    * Values of the letters I, V, X, L, C, D and M, in the same order as the letter string that
    * appendRoman indexes with the same position.
    */
   private static final short[] romanValues = new short[]{1, 5, 10, 50, 100, 500, 1000};
   /**
    * Subtractive pair values per style level; each row is ascending and ends in 0, and that 0
    * stops the scan in appendRoman.
    */
   private static final short[][] romanSubtractValues = new short[][]{{4, 9, 40, 90, 400, 900, 0}, {45, 95, 450, 950, 0}, {49, 99, 490, 990, 0}, {495, 995, 0}, {499, 999, 0}};
   /**
    * Upper bound for using each subtractive pair at the same position: a pair applies only while
    * the remaining value lies between its value and this limit, so XL is used only for 40 to 49.
    */
   private static final short[][] romanSubtractLimits = new short[][]{{4, 9, 49, 99, 499, 999}, {49, 99, 499, 999}, {49, 99, 499, 999}, {499, 999}, {499, 999}};
   /**
    * Letters written for each subtractive pair, aligned by row and column with the two tables
    * above.
    */
   private static final String[][] romanSubtractSymbols = new String[][]{
      {"IV", "IX", "XL", "XC", "CD", "CM"}, {"VL", "VC", "LD", "LM"}, {"IL", "IC", "XD", "XM"}, {"VD", "VM"}, {"ID", "IM"}
   };

   // Creates one instance per function id handled here, each with its dispatch kind.
   BuiltinFunction() {
      // Ids 337 and 344 share kind 0, 342 and 354 share kind 1, and so on, so each pair is
      // evaluated identically; the flags differ only for 358 and 359, which get macroFlags 4144
      // and extraFlags 16 instead of 4128.
      FormulaFunction func = new BuiltinFunction((short)337, (byte)0);
      func.macroFlags = 4128;
      func = new BuiltinFunction((short)342, (byte)1);
      func.macroFlags = 4128;
      func = new BuiltinFunction((short)343, (byte)2);
      func.macroFlags = 4128;
      func = new BuiltinFunction((short)75, (byte)3);
      func.macroFlags = 4128;
      func = new BuiltinFunction((short)358, (byte)10);
      func.macroFlags = 4144;
      func.extraFlags = 16;
      func = new BuiltinFunction((short)125, (byte)5);
      func.macroFlags = 4128;
      func = new BuiltinFunction((short)347, (byte)4);
      func.macroFlags = 4128;
      func = new BuiltinFunction((short)244, (byte)5);
      func.macroFlags = 4128;
      func = new BuiltinFunction((short)344, (byte)0);
      func.macroFlags = 4128;
      func = new BuiltinFunction((short)354, (byte)1);
      func.macroFlags = 4128;
      func = new BuiltinFunction((short)359, (byte)2);
      func.macroFlags = 4144;
      func.extraFlags = 16;
      func = new BuiltinFunction((short)228, (byte)3);
      func.macroFlags = 4128;
      func = new BuiltinFunction((short)267, (byte)4);
      func.macroFlags = 4128;
      func = new BuiltinFunction((short)351, (byte)6);
      func.macroFlags = 4128;
      func = new BuiltinFunction((short)205, (byte)6);
      func.macroFlags = 4128;
      func = new BuiltinFunction((short)206, (byte)7);
      func.macroFlags = 4128;
      func = new BuiltinFunction((short)207, (byte)7);
      func.macroFlags = 4128;
      func = new BuiltinFunction((short)208, (byte)8);
      func.macroFlags = 4128;
      func = new BuiltinFunction((short)209, (byte)9);
      func.macroFlags = 4128;
      func = new BuiltinFunction((short)210, (byte)8);
      func.macroFlags = 4128;
      func = new BuiltinFunction((short)211, (byte)9);
      func.macroFlags = 4128;
      func = new BuiltinFunction((short)214, (byte)10);
      func.macroFlags = 4128;
      func = new BuiltinFunction((short)215, (byte)11);
      func.macroFlags = 4128;
   }

   /**
    * Passes the id to FormulaFunction and stores the dispatch code that both invoke methods switch
    * on.
    */
   BuiltinFunction(short id, byte kind) {
      super(id);
      this.kind = kind;
   }

   /**
    * Evaluates the kinds that locate their operands either at base or through the context's
    * argument accessors, replacing the first operand with the result.
    */
   public void invokeAt(CalcContext ctx, Operand[] operands, int base) {
      switch (this.kind) {
         case 0:
            // Kind 0 leaves all the work to the context, which operates on its own operand stack.
            ctx.computePower();
            break;
         case 1: {
            // Converts degrees to radians in place, so 180 becomes π; the conversion runs only
            // when resolveNumber succeeds, and otherwise this code does not touch the operand.
            Operand op = operands[base];
            if (op.resolveNumber(ctx)) {
               ((CellValue)op).number = toRadians(((CellValue)op).number);
            }
            break;
         }
         case 2: {
            // The reverse conversion of kind 1: π becomes 180.
            Operand op = operands[base];
            if (op.resolveNumber(ctx)) {
               ((CellValue)op).number = toDegrees(((CellValue)op).number);
            }
            break;
         }
         case 3: {
            // The size of the area collector becomes the result after the reference is collected;
            // an empty collection gives error 1, and an operand that can't be collected becomes
            // error 3 unless it already holds an error, which passes through.
            Operand op = operands[base];
            if (op.collectAreas(ctx.areaCollector)) {
               if (ctx.areaCollector.size() > 0) {
                  op.setInteger(ctx.areaCollector.size());
               } else {
                  op.setError((short)1);
               }
            } else if (!op.isError()) {
               op.setError((short)3);
            }
            break;
         }
         case 4: {
            // The reference's cell total is taken first because the engine's countaFunc is then
            // invoked on the same slot with one argument, and its number replaces the operand;
            // subtracting gives the cells without a value. A 3 by 4 area with 5 filled cells gives
            // 12 - 5 = 7. Non-reference operands are left unchanged.
            Operand op = operands[base];
            if (op.isReference()) {
               double rows = op.getColCount() * op.getRowCount();
               ctx.invoke(ctx.engine.countaFunc, 1, base, true);
               if (op.isNumber()) {
                  ((CellValue)op).number = rows - ((CellValue)op).number;
               }
            }
            break;
         }
         case 5: {
            // Looks up a document or environment keyword; an argument that can't become text gives
            // error 3.
            Operand op = operands[base];
            if (!op.coerceToText(ctx)) {
               op.setError((short)3);
               break;
            }

            TextBuffer arg = ((CellValue)op).text;
            int i = 0;

            // Linear case-insensitive scan; i equals the array length when nothing matches.
            while (i < docInfoKeys.length && !docInfoKeys[i].equalsIgnoreCase(arg)) {
               i++;
            }

            switch (i) {
               case 6:
                  // Position 6, directory, reads the JVM's user.dir property.
                  loadSystemProperty(op, "user.dir");
                  break;
               // Positions 9 and 10 always answer the fixed text No.
               case 9:
               case 10:
                  op.setString("No");
                  break;
               case 11:
                  // Position 11 reports free heap bytes from the Java runtime, and position 12
                  // reports used bytes as total minus free.
                  op.setNumber((double)Runtime.getRuntime().freeMemory());
                  break;
               case 12:
                  op.setNumber((double)(Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()));
                  break;
               case 13:
                  // Positions 13 and 16 return the fixed numbers 1 and 0.
                  op.setNumber(1.0);
                  break;
               case 16:
                  op.setNumber(0.0);
                  break;
               case 17:
                  loadSystemProperty(op, "os.version");
                  break;
               case 18:
                  // Reports the book's recalculation setting as the text Automatic or Manual.
                  boolean isAuto = ctx.book.isAutoRecalc();
                  op.setString(isAuto ? "Automatic" : "Manual");
                  break;
               case 19:
                  // Position 19 returns a fixed release string.
                  op.setString("11.0.0.243");
                  break;
               case 26:
                  loadSystemProperty(op, "os.name");
                  break;
               case 27:
                  op.setNumber((double)Runtime.getRuntime().totalMemory());
                  break;
               case 29:
                  // Reports the current sheet's number, or error 1 when the context has no current
                  // sheet.
                  SheetImpl sh = ctx.getCurrentSheet();
                  if (sh != null) {
                     op.setInteger(sh.getSheetNumber());
                  } else {
                     op.setError((short)1);
                  }
                  break;
               case 31:
                  // Position 31 is the not-found index and gives error 3, while matched keywords
                  // without a case of their own, such as author, fall to error 7.
                  op.setError((short)3);
                  break;
               default:
                  op.setError((short)7);
            }
            break;
         }
         case 6: {
            // Date difference: the first two arguments must pass checkArgs and the third must
            // become text, otherwise rejectArgs(3) handles the call. The two serials are truncated
            // to int before use.
            if (ctx.checkArgs(2, base) && operands[base + 2].coerceToText(ctx)) {
               CellValue result = operands[base];
               int i = (int)result.number;
               int j = (int)((CellValue)operands[base + 1]).number;
               TextBuffer unitCode = ((CellValue)operands[base + 2]).text;
               DateTime date1 = ctx.scratchDate1;
               DateTime date2 = ctx.scratchDate2;
               // The scratch dates belong to the context and are refilled on each call; a serial
               // that fails to convert, or an end before the start, yields error 6.
               if (!date1.numberToDate(i, 0) || !date2.numberToDate(j, 0) || j < i) {
                  result.setError((short)6);
               } else {
                  int l = 0;

                  // Case-insensitive unit match; l ends at 6 when no unit code matched.
                  while (l < dateIntervalUnits.length && !dateIntervalUnits[l].equalsIgnoreCase(unitCode)) {
                     l++;
                  }

                  switch (l) {
                     case 0:
                        // Whole years, minus one when the end's month and day fall before the
                        // start's: 2020-03-15 to 2023-03-14 gives 3 - 1 = 2.
                        result.setNumber((double)(date2.m_nYear - date1.m_nYear
                           - (date2.m_nMonth >= date1.m_nMonth && (date2.m_nMonth != date1.m_nMonth || date2.m_nDay >= date1.m_nDay) ? 0 : 1)));
                        break;
                     case 1:
                        // Whole months, minus one when the end day is earlier than the start day:
                        // the same dates give 36 + 0 - 1 = 35.
                        result.setNumber((double)(12 * (date2.m_nYear - date1.m_nYear) + (date2.m_nMonth - date1.m_nMonth)
                           - (date2.m_nDay < date1.m_nDay ? 1 : 0)));
                        break;
                     case 2:
                        // The plain day count comes from the serials, not from the parsed dates.
                        result.setInteger(j - i);
                        break;
                     case 3: {
                        // Days ignoring months and years; when the end day is smaller, the days of
                        // the month before the end month are borrowed, with January wrapping back
                        // to December of the end year. Start day 20 and end 5 March 2021 give 5 +
                        // 28 - 20 = 13.
                        short diffDay = date1.m_nDay;
                        short day2 = date2.m_nDay;
                        if (day2 >= diffDay) {
                           result.setInteger(day2 - diffDay);
                        } else {
                           int previousMonth = date2.m_nMonth - 1;
                           if (previousMonth == 0) {
                              previousMonth = 12;
                           }

                           int dim = DateTime.getDaysInMonth(previousMonth, date2.m_nYear);
                           int diff = day2 + dim - diffDay;
                           result.setInteger(diff);
                        }
                        break;
                     }
                     case 4: {
                        // Months ignoring years: 12 is added unless the end month is later, then
                        // one is subtracted for an earlier end day. Start November 20 and end
                        // February 5 give 2 - 11 + 12 - 1 = 2; an equal month with an equal or
                        // later day gives 12, which the next check folds to 0.
                        int diffMonth = date2.m_nMonth - date1.m_nMonth + (date2.m_nMonth > date1.m_nMonth ? 0 : 12) - (date2.m_nDay < date1.m_nDay ? 1 : 0);
                        if (diffMonth == 12) {
                           diffMonth = 0;
                        }

                        result.setInteger(diffMonth);
                        break;
                     }
                     case 5: {
                        // Days ignoring years, from day-of-year numbers. When the end number is
                        // not smaller, the two adjustments align them when exactly one of the
                        // years is a leap year and the end lies after February; otherwise the
                        // start year's length is added to wrap, so start day 300 of a 365-day year
                        // and end day 10 give 10 + 365 - 300 = 75.
                        int diffDay2 = date1.getDayOfYear();
                        int day2 = date2.getDayOfYear();
                        if (day2 >= diffDay2) {
                           if (DateTime.isLeapYear(date1.m_nYear)
                              && !DateTime.isLeapYear(date2.m_nYear)
                              && date2.m_nMonth > 2) {
                              diffDay2--;
                           }

                           if (!DateTime.isLeapYear(date1.m_nYear)
                              && DateTime.isLeapYear(date2.m_nYear)
                              && date2.m_nMonth >= 3) {
                              day2--;
                           }

                           result.setInteger(day2 - diffDay2);
                        } else {
                           int dim = 365;
                           if (DateTime.isLeapYear(date1.m_nYear)) {
                              dim = 366;
                           }

                           int diff = day2 + dim - diffDay2;
                           result.setInteger(diff);
                        }
                        break;
                     }
                     case 6:
                        // unknown unit code
                        result.setError((short)6);
                        break;
                     default:
                        break;
                  }
               }
            } else {
               // Any failed argument check hands the three-argument call to rejectArgs.
               ctx.rejectArgs(3);
            }
            break;
         }
         case 7: {
            // Arguments are read backwards from the last: the replacement text, then the length,
            // then the 1-based start, then the target text, which also receives the result.
            Operand arg1 = ctx.lastArgument();
            Operand col = ctx.previousArgument();
            Operand row = ctx.previousArgument();
            Operand result = ctx.previousArgument();
            if (result.coerceToText(ctx) && row.resolveInt(ctx) && col.resolveInt(ctx) && arg1.coerceToText(ctx)) {
               int resultCol = (int)((CellValue)row).number;
               int resultRow = (int)((CellValue)col).number;
               // A start of 0 gives error 3; otherwise the start is made zero-based before
               // replaceRange, so start 2 edits from index 1.
               if (resultCol == 0) {
                  result.setError((short)3);
               } else {
                  ((CellValue)result).text.replaceRange(resultCol - 1, resultRow, ((CellValue)arg1).text);
               }
            } else {
               ctx.rejectArgs(4);
            }
            break;
         }
         case 8: {
            // Arguments read backwards are the length, the 1-based start and the text; keepRange
            // gets the zero-based start and the length, so start 3 with length 2 calls
            // keepRange(2, 2), and a start below 1 gives error 3.
            Operand arg1 = ctx.lastArgument();
            Operand col = ctx.previousArgument();
            Operand row = ctx.previousArgument();
            if (row.coerceToText(ctx) && col.resolveInt(ctx) && arg1.resolveInt(ctx)) {
               int resultCol = (int)((CellValue)col).number - 1;
               int resultRow = (int)((CellValue)arg1).number;
               if (resultCol < 0) {
                  row.setError((short)3);
               } else {
                  ((CellValue)row).text.keepRange(resultCol, resultRow);
               }
            } else {
               ctx.rejectArgs(3);
            }
            break;
         }
         case 9: {
            // singleArgument can return null, in which case nothing is written; otherwise the text
            // length replaces the value.
            CellValue op = ctx.singleArgument();
            if (op != null) {
               op.setInteger(op.text.length());
            }
            break;
         }
         case 10: {
            // Rebuilds the text through a KanaCharReader in mode 1, copying characters until it
            // returns 0, then clears the reader; kind 11 does the same with mode 2.
            Operand op = ctx.singleArgument();
            TextBuffer result = new TextBuffer();
            KanaCharReader reader = new KanaCharReader(op.getText().toString(), (short)1);
            char ch;

            while ((ch = reader.nextChar()) != 0) {
               result.appendChar(ch);
            }

            op.setText(result);
            reader.clear();
            break;
         }
         case 11: {
            Operand op = ctx.singleArgument();
            TextBuffer result = new TextBuffer();
            KanaCharReader reader = new KanaCharReader(op.getText().toString(), (short)2);
            char ch;

            while ((ch = reader.nextChar()) != 0) {
               result.appendChar(ch);
            }

            op.setText(result);
            reader.clear();
            break;
         }
         default:
            break;
      }
   }

   /**
    * Evaluates the kinds that know their argument count. Kinds 6 through 9 find their first
    * argument at startBase, derived from the context's current stack position, while the other
    * kinds use base.
    */
   public void invokeRange(CalcContext ctx, Operand[] operands, int base, int count) {
      // With three arguments and a current position of 10, the first argument sits at 10 - 2 = 8.
      int startBase = ctx.current.position - (count - 1);
      switch (this.kind) {
         case 0: {
            Operand op = operands[base];
            if (op.resolveNumber(ctx)) {
               // The statistic selector must lie in 1 to 11; the remaining count - 1 operands,
               // chained through getNext, are aggregated into the second slot, and the outcome is
               // then copied back into the first.
               int infoTypeNumber = (int)((CellValue)op).number;
               if (infoTypeNumber < 1 || infoTypeNumber > 11) {
                  op.setError((short)3);
                  break;
               }

               Operand arg = op.getNext();
               collectStats(ctx, infoTypeNumber, count - 1, arg);
               op.assignFrom(arg);
            }
            break;
         }
         case 1: {
            Operand op = operands[base];
            // Roman numeral conversion: the number must become a whole number in 0 to 3999, and 0
            // produces empty text. An optional second argument picks the style: logical FALSE
            // means style 4, TRUE keeps 0, and a number must lie in 0 to 4 or error 3 results.
            if (op.coerceToWholeNumber(ctx)) {
               int number = (int)((CellValue)op).number;
               int style = 0;
               if (count == 2) {
                  Operand styleOperand = operands[base + 1];
                  if (styleOperand.isLogical()) {
                     if (((CellValue)styleOperand).number == 0.0) {
                        style = 4;
                     }
                  } else {
                     if (!styleOperand.resolveNumber(ctx)) {
                        op.setError((short)3);
                        break;
                     }

                     style = (int)((CellValue)styleOperand).number;
                     if (style < 0 || style > 4) {
                        op.setError((short)3);
                        break;
                     }
                  }
               }

               if (number >= 0 && number <= 3999) {
                  op.initText(15);
                  // appendRoman writes straight into the operand's own text buffer, so no copy is
                  // needed afterwards.
                  appendRoman(number, style, ((CellValue)op).text);
               } else {
                  op.setError((short)3);
               }
            }
            break;
         }
         case 2: {
            Operand op = operands[base];
            // The first argument must become text, else the operand keeps its own error or gets
            // error 3. With a second argument and no value-only mode, that argument replaces the
            // result: its number when its text is empty or resolves to a number, otherwise its
            // text; if it can't become text, its error or error 3 is used.
            if (op.coerceToText(ctx)) {
               if (count == 2 && !ctx.valueOnly) {
                  Operand pad = operands[base + 1];
                  if (pad.coerceToText(ctx)) {
                     if (((CellValue)pad).text.equalsString("") || pad.resolveNumber(ctx)) {
                        op.setNumber(((CellValue)pad).number);
                     } else {
                        op.setText(((CellValue)pad).text);
                     }
                  } else {
                     op.setError(pad.isError() ? pad.getErrorCode() : (short)3);
                  }
               }
            } else {
               op.setError(op.isError() ? op.getErrorCode() : (short)3);
            }
            break;
         }
         case 3: {
            Operand op = operands[base];
            boolean ok = true;

            // Every argument must become an array; the first one that can't sets error 3 on the
            // result and skips the product.
            for (int i = 0; i < count; i++) {
               if (!operands[base + i].coerceToArray()) {
                  op.setError((short)3);
                  ok = false;
                  break;
               }
            }

            if (ok) {
               // The first array is multiplied element by element, in place, by each later array;
               // an array whose row or column count differs from the first ends with error 3, and
               // a non-numeric element in a later array makes that product cell 0.
               ArrayGrid result = op.array;
               int numRows = result.getRows();
               int numCols = result.getCols();

               for (int i = 1; i < count; i++) {
                  ArrayGrid prodArg = operands[base + i].array;
                  if (prodArg.getRows() != numRows || prodArg.getCols() != numCols) {
                     op.setError((short)3);
                     return;
                  }

                  for (int row = 0; row < numRows; row++) {
                     CellValue[] values = result.getRow(row);
                     CellValue[] prodValues = prodArg.getRow(row);

                     for (int col = 0; col < numCols; col++) {
                        if (row == 1 && !values[col].isNumber() || !prodValues[col].isNumber()) {
                           values[col].setNumber(0.0);
                        } else {
                           values[col].number *= prodValues[col].number;
                        }
                     }
                  }
               }

               // Only numeric cells are summed: arrays {1,2} and {3,4} leave cells 3 and 8, so the
               // result is 11.
               double sum = 0.0;

               for (int row = 0; row < numRows; row++) {
                  CellValue[] values = result.getRow(row);

                  for (int col = 0; col < numCols; col++) {
                     if (values[col].isNumber()) {
                        sum += values[col].number;
                     }
                  }
               }

               op.setNumber(sum);
            }
            break;
         }
         case 4:
            // Kind 4 always yields error 7 in this method.
            operands[base].setError((short)7);
            break;
         case 5: {
            // Cell information: the first argument is the keyword and the second an optional
            // reference. With two arguments, a second one that is not a reference is copied over
            // the result, so an error in it passes through.
            Operand op = operands[base];
            Operand result = operands[base + 1];
            if (!op.coerceToText(ctx)) {
               break;
            }

            if (count == 2) {
               if (!result.isReference()) {
                  op.assignFrom(result);
                  break;
               }
            } else if (ctx.currentCell != null) {
               result.setRefAt(ctx.sheet, ctx.currentCell.row, ctx.currentCell.col);
            } else {
               result.setRefAt(ctx.sheet, ctx.row, ctx.col);
            }

            // infoType is the result operand's own text buffer, so the keywords that clear and
            // refill it return that text as the value.
            TextBuffer infoType = ((CellValue)op).text;

            int i;
            for (i = 0; i < cellInfoKeys.length && !cellInfoKeys[i].equalsIgnoreCase(infoType); i++) {
            }

            // Only the top-left cell of the reference is inspected.
            int row = result.getRow1();
            int col = result.getCol1();
            SheetImpl sh = result.getSheet();
            // A reference that resolves to no sheet gives error 4.
            if (sh == null) {
               op.setError((short)4);
               break;
            }

            BookImpl book = sh.book;
            switch (i) {
               case 0:
               case 2:
               case 3:
               case 4:
               case 5:
               case 10:
               case 13:
               case 14:
               case 15:
               case 16:
               case 17:
               case 19:
               case 20:
               case 21:
               case 24:
               case 25:
               case 26:
               case 28:
               case 29:
               case 34:
               case 35:
               case 36:
               case 37:
               case 38:
               case 39:
               case 41: {
                  // Every keyword in this group reads the cell's format; a missing cell record
                  // falls back to the book's default format, so empty cells still answer.
                  CellRecord cellRec = sh.getCell(row, col);
                  CellFormatState fmt;
                  if (cellRec == null) {
                     fmt = book.getDefaultFormat();
                  } else {
                     fmt = cellRec.format;
                  }

                  switch (i) {
                     case 0:
                        // Alignment value 6 is reported as 1 for the across keyword, any other
                        // value as 0.
                        op.setInteger(fmt.halign == 6 ? 1 : 0);
                        break;
                     case 2:
                        // The pattern and border keywords, with their colours, answer 0 when the
                        // format has no pattern or no borders instead of reading those fields.
                        op.setInteger(fmt.hasPattern ? fmt.patternBgIndex : 0);
                        break;
                     case 3:
                        op.setInteger(fmt.font.isBold() ? 1 : 0);
                        break;
                     case 4:
                        op.setInteger(fmt.hasBorders ? fmt.borders.bottomStyle : 0);
                        break;
                     case 5:
                        op.setInteger(fmt.hasBorders ? fmt.borders.bottomColor : 0);
                        break;
                     // Data type letter: b for no record or an empty one, l for text, e for errors
                     // except error code 7, which reports n, and v for anything else.
                     case 10: {
                        String type;
                        if (cellRec != null && !cellRec.isEmpty()) {
                           if (cellRec.isText()) {
                              type = "l";
                           } else if (cellRec.isError()) {
                              if (cellRec.getErrorCode() == 7) {
                                 type = "n";
                              } else {
                                 type = "e";
                              }
                           } else {
                              type = "v";
                           }
                        } else {
                           type = "b";
                        }

                        op.setString(type);
                        break;
                     }
                     case 13:
                        op.setString(fmt.font.getName());
                        break;
                     case 14:
                        op.setInteger(fmt.font.getSize(100));
                        break;
                     case 15:
                        // The format keyword always gives error 7.
                        op.setError((short)7);
                        break;
                     // Formula type uses the same letters as the data type, prefixed with f when
                     // the cell holds a formula, so a formula returning text gives fl.
                     case 16: {
                        String type;
                        if (cellRec != null && !cellRec.isEmpty()) {
                           if (cellRec.isFormula()) {
                              if (cellRec.isText()) {
                                 type = "fl";
                              } else if (cellRec.isError()) {
                                 if (cellRec.getErrorCode() == 7) {
                                    type = "fn";
                                 } else {
                                    type = "fe";
                                 }
                              } else {
                                 type = "fv";
                              }
                           } else if (cellRec.isText()) {
                              type = "l";
                           } else if (cellRec.isError()) {
                              if (cellRec.getErrorCode() == 7) {
                                 type = "n";
                              } else {
                                 type = "e";
                              }
                           } else {
                              type = "v";
                           }
                        } else {
                           type = "b";
                        }

                        op.setString(type);
                        break;
                     }
                     case 17:
                        op.setInteger(fmt.halign);
                        break;
                     case 19:
                        op.setInteger(fmt.font.isItalic() ? 1 : 0);
                        break;
                     case 20:
                        op.setInteger(fmt.hasBorders ? fmt.borders.leftStyle : 0);
                        break;
                     case 21:
                        op.setInteger(fmt.hasBorders ? fmt.borders.leftColor : 0);
                        break;
                     case 24:
                        op.setInteger(fmt.hasPattern ? fmt.pattern : 0);
                        break;
                     case 25:
                        op.setInteger(fmt.hasPattern ? fmt.patternFgIndex : 0);
                        break;
                     case 26:
                        // Prefix: text cells get the string at their alignment index in
                        // alignPrefixes, so alignment 2 gives ^; other cells get empty text.
                        if (cellRec != null && cellRec.isText()) {
                           op.setString(alignPrefixes[fmt.halign]);
                        } else {
                           op.setString("");
                        }
                        break;
                     case 28:
                        op.setInteger(fmt.hasBorders ? fmt.borders.rightStyle : 0);
                        break;
                     case 29:
                        op.setInteger(fmt.hasBorders ? fmt.borders.rightColor : 0);
                        break;
                     case 34:
                        op.setInteger(fmt.font.getColorIndex());
                        break;
                     case 35:
                        op.setInteger(fmt.hasBorders ? fmt.borders.topStyle : 0);
                        break;
                     case 36:
                        op.setInteger(fmt.hasBorders ? fmt.borders.topColor : 0);
                        break;
                     // Type: b for blank, l only for constant text, v for numbers, errors and
                     // every formula.
                     case 37: {
                        String type;
                        if (cellRec != null && !cellRec.isEmpty()) {
                           if (!cellRec.isFormula() && cellRec.isText()) {
                              type = "l";
                           } else {
                              type = "v";
                           }
                        } else {
                           type = "b";
                        }

                        op.setString(type);
                        break;
                     }
                     case 38:
                        op.setInteger(fmt.font.underline ? 1 : 0);
                        break;
                     case 39:
                        op.setInteger(fmt.verticalAlignment);
                        break;
                     case 41:
                        op.setInteger(fmt.wrapText ? 1 : 0);
                        break;
                     default:
                        break;
                  }
                  break;
               }
               case 1:
                  infoType.clear();
                  // Address: writes the top-left cell as a reference, with both flags true, into
                  // the result's own buffer.
                  RangeReferenceFormatter.format(result.getRow1(), result.getCol1(), true, true, infoType);
                  break;
               case 6:
                  // Column and row answers are made 1-based, so internal column 0 answers 1.
                  op.setInteger(col + 1);
                  break;
               case 7: {
                  CellRecord cellRec = sh.getCell(row, col);
                  CellFormatState fmt;
                  if (cellRec == null) {
                     fmt = book.getDefaultFormat();
                  } else {
                     fmt = cellRec.format;
                  }

                  // The color keyword answers 1 when the cell's number format is conditional, else
                  // 0.
                  op.setInteger(fmt.numberFormat.isConditional() ? 1 : 0);
                  break;
               }
               case 8:
                  // Contents: the sheet loads the cell's value into the result operand.
                  sh.loadContents(row, col, op);
                  break;
               case 9:
                  infoType.clear();
                  // Coordinate: a bracketed book name, the sheet name and ! are prepended only
                  // when the reference points outside the context's sheet.
                  if (sh != ctx.sheet) {
                     infoType.appendChar('[');
                     infoType.appendString(sh.book.getName());
                     infoType.appendChar(']');
                     infoType.appendString(sh.getName());
                     infoType.appendChar('!');
                  }

                  RangeReferenceFormatter.format(result.getRow1(), result.getCol1(), true, true, infoType);
                  break;
               case 11:
               case 12:
               case 22:
               case 30:
                  // filedate, filename, orientation and rotation always give error 7.
                  op.setError((short)7);
                  break;
               case 18:
                  // Row height is divided by 20, so a stored 300 answers 15.0.
                  op.setNumber(sh.getRowHeight(row) / 20.0);
                  break;
               case 23: {
                  CellRecord cellRec = sh.getCell(row, col);
                  CellFormatState fmt;
                  if (cellRec == null) {
                     fmt = book.getDefaultFormat();
                  } else {
                     fmt = cellRec.format;
                  }

                  op.setInteger(fmt.numberFormat.hasParentheses() ? 1 : 0);
                  break;
               }
               case 27: {
                  CellRecord cellRec = sh.getCell(row, col);
                  CellFormatState fmt;
                  if (cellRec == null) {
                     fmt = book.getDefaultFormat();
                  } else {
                     fmt = cellRec.format;
                  }

                  op.setInteger(fmt.isLocked() ? 1 : 0);
                  break;
               }
               case 31:
                  op.setInteger(row + 1);
                  break;
               case 32: {
                  // Sheet: formats the sheet number as a sheet name into the result text.
                  int shn = sh.getSheetNumber();
                  infoType.clear();
                  RangeReferenceFormatter.appendSheetName(shn, infoType);
                  break;
               }
               case 33: {
                  // Sheetname uses the sheet's own name when it is non-empty, otherwise the sheet
                  // number formatted as a sheet name.
                  String name = sh.getName();
                  if (name.length() > 0) {
                     op.setString(name);
                  } else {
                     infoType.clear();
                     RangeReferenceFormatter.appendSheetName(sh.getSheetNumber(), infoType);
                  }
                  break;
               }
               case 40: {
                  int width = sh.getColWidth(col);
                  // Width is returned unchanged when isColWidthInTwips is true, else divided by
                  // 256, so 2560 answers 10.
                  op.setInteger(book.isColWidthInTwips() ? width / 1 : width / 256);
                  break;
               }
               case 42:
                  // unknown info type
                  op.setError((short)3);
                  break;
               default:
                  break;
            }
            break;
         }
         case 6: {
            // Case-sensitive search: the search text, the text to search, then an optional 1-based
            // start that must become an integer of at least 1. The start is made zero-based and
            // must lie inside the searched text; a hit reports its zero-based index plus one, a
            // miss gives error 3. Searching from start 3 begins the scan at index 2.
            CellValue findText = operands[startBase];
            int n = 1;
            if (count == 3) {
               if (!operands[startBase + 2].coerceToIntAtLeast(ctx, 1)) {
                  ctx.rejectArgs(3, startBase);
                  break;
               }

               n = (int)((CellValue)operands[startBase + 2]).number;
            }

            if (ctx.coerceTextArguments(2, startBase)) {
               TextBuffer subText = findText.text;
               TextBuffer fndText = ((CellValue)operands[startBase + 1]).text;
               int foundIndex = -1;
               if (--n >= 0 && n < fndText.length()) {
                  foundIndex = fndText.indexOfBuffer(n, subText);
               }

               if (foundIndex >= 0) {
                  findText.setInteger(foundIndex + 1);
               } else {
                  findText.setError((short)3);
               }
            }
            break;
         }
         case 7: {
            // The same search shape, but comparison goes through matchPattern with the weight
            // table of the environment's collation; the result is stored in the first argument's
            // slot.
            CellValue findText = operands[startBase];
            CellValue withinText = operands[startBase + 1];
            Operand nthOperand = operands[startBase + 2];
            int n = 1;
            if (count == 3) {
               if (!nthOperand.coerceToIntAtLeast(ctx, 1)) {
                  ctx.rejectArgs(3, startBase);
                  break;
               }

               n = (int)((CellValue)nthOperand).number;
            }

            if (ctx.coerceTextArguments(2, startBase)) {
               int foundIndex = -1;
               if (--n >= 0 && n < withinText.text.length()) {
                  foundIndex = withinText.text.matchPattern(
                     WeightTable.getWeightTable(ctx.environment.collation), n, findText.text, 0, true, true, null
                  );
               }

               if (foundIndex >= 0) {
                  findText.setInteger(foundIndex + 1);
               } else {
                  findText.setError((short)3);
               }
            }
            break;
         }
         case 8: {
            // Keeps leading characters: the optional count must pass coerceToCount with minimum 1
            // and defaults to 1; a failure hands all count arguments to rejectArgs. Kind 9 keeps
            // trailing characters the same way.
            Operand op = operands[startBase];
            if (op.coerceToText(ctx) && (count != 1 ? operands[startBase + 1].coerceToCount(ctx, 1) : true)) {
               ((CellValue)op).text.truncate(count >= 2 ? (int)((CellValue)operands[startBase + 1]).number : 1);
            } else {
               ctx.rejectArgs(count, startBase);
            }
            break;
         }
         case 9: {
            Operand op = operands[startBase];
            if (op.coerceToText(ctx) && (count != 1 ? operands[startBase + 1].coerceToCount(ctx, 1) : true)) {
               ((CellValue)op).text.keepLast(count >= 2 ? (int)((CellValue)operands[startBase + 1]).number : 1);
            } else {
               ctx.rejectArgs(count, startBase);
            }
            break;
         }
         case 10: {
            // Pivot data retrieval in two forms. With two arguments and a data reference first,
            // that reference locates the pivot table and the second names the data; otherwise the
            // first names the data field, the second locates the table, and the rest are field and
            // item pairs.
            Operand op = operands[base];
            if (count == 2 && op.isDataReference()) {
               Operand arg1 = operands[base + 1];
               if (!op.isReference() || !arg1.coerceToText(ctx)) {
                  ctx.rejectArgs(count, startBase);
                  break;
               }

               // The sheet is fetched by the current cell's sheet number, so currentCell must be a
               // CellRecord here; the reference's area is stored into ctx.pivotArea for
               // findPivotTable.
               SheetImpl sh = ctx.book.getSheet(((CellRecord)ctx.currentCell).sheet.getSheetNumber());
               op.storeArea(ctx.pivotArea);
               PivotRange2 pvt = sh.findPivotTable(ctx.pivotArea);
               if (pvt != null && arg1.isText()) {
                  CellValue cvRes = pvt.getData(((CellValue)arg1).text, op);
                  // A null answer gives error 4, an empty cell answers 0, and any other value is
                  // copied into the result.
                  if (cvRes == null) {
                     op.setError((short)4);
                  } else if (cvRes.isEmpty()) {
                     op.setNumber(0.0);
                  } else {
                     op.setValue(cvRes);
                  }
                  break;
               }

               op.setError((short)4);
               return;
            }

            // The filter buffers of 30 entries live on the context and are reused across calls;
            // each call writes only the first nFilter entries.
            if (ctx.pivotFieldNames == null) {
               ctx.pivotFieldNames = new TextBuffer[30];
            }

            if (ctx.pivotFieldItems == null) {
               ctx.pivotFieldItems = new CellValue[30];
            }

            Operand arg1 = operands[base + 1];
            if (op.coerceToText(ctx) && arg1.isReference()) {
               SheetImpl sh = ctx.book.getSheet(((CellRecord)ctx.currentCell).sheet.getSheetNumber());
               arg1.storeArea(ctx.pivotArea);
               PivotRange2 pvt = sh.findPivotTable(ctx.pivotArea);
               // Pairs follow the first two arguments, so count 6 gives 2 pairs; an odd count,
               // more than 14 pairs or no table found gives error 4.
               int nFilter = (count - 2) / 2;
               TextBuffer tbData = ((CellValue)op).text;
               if (pvt != null && nFilter <= 14 && (count & 1) == 0) {
                  for (int i = 0; i < nFilter; i++) {
                     Operand fld = operands[base + 2 + 2 * i];
                     Operand filt = operands[base + 3 + 2 * i];
                     if (fld.coerceToText(ctx)) {
                        // Each item is evaluated in place and stored as the same object, not a
                        // copy, so it must stay unchanged until getFilteredData returns.
                        filt.evaluate(ctx);
                        ctx.pivotFieldNames[i] = ((CellValue)fld).text;
                        ctx.pivotFieldItems[i] = (CellValue)filt;
                     } else {
                        op.setError((short)4);
                        return;
                     }
                  }

                  CellValue cvRes = pvt.getFilteredData(nFilter, tbData, ctx.pivotFieldNames, ctx.pivotFieldItems);
                  if (cvRes == null) {
                     op.setError((short)4);
                  } else if (cvRes.isEmpty()) {
                     op.setNumber(0.0);
                  } else {
                     op.setValue(cvRes);
                  }
               } else {
                  op.setError((short)4);
               }
            } else {
               ctx.rejectArgs(count, startBase);
            }
            break;
         }
         default:
            break;
      }
   }

   /**
    * Reads a system property; any Throwable, such as a SecurityException when access is denied,
    * becomes error 10.
    */
   private static final void loadSystemProperty(Operand op, String property) {
      try {
         op.setString(System.getProperty(property));
      } catch (Throwable e) {
         op.setError((short)10);
      }
   }

   private static final double toDegrees(double angrad) {
      // π radians gives 180 degrees.
      return angrad * (180.0 / Math.PI);
   }

   private static final double toRadians(double angdeg) {
      return angdeg * (Math.PI / 180.0);
   }

   /**
    * Builds a Roman numeral greedily from the largest letter down, appending to tb and returning
    * it. At each letter, subtractive pairs are tried from the requested style level down to 0
    * before plain letters, so higher styles allow shorter forms: 1999 gives MCMXCIX with style 0
    * and MIM with style 4. A value of 0 appends nothing.
    */
   private TextBuffer appendRoman(int value, int style, TextBuffer tb) {
      int valueIndex = romanValues.length - 1;

      while (value > 0) {
         // Letters larger than the remainder are skipped.
         if (value < romanValues[valueIndex]) {
            valueIndex--;
         } else {
            int styleIndex = style;

            while (styleIndex >= 0) {
               int subIndex = 0;

               while (true) {
                  short subValue = romanSubtractValues[styleIndex][subIndex];
                  // Rows are ascending, so a pair larger than the remainder, or the 0 terminator,
                  // ends the scan for this level.
                  if (subValue <= 0 || subValue > value) {
                     break;
                  }

                  // A pair is used only within its limit: with 999 left at style 0, CM applies
                  // because 999 lies in 900 to 999, leaving 99.
                  if (value >= subValue && value <= romanSubtractLimits[styleIndex][subIndex]) {
                     tb.appendString(romanSubtractSymbols[styleIndex][subIndex]);
                     value -= subValue;
                     break;
                  }

                  subIndex++;
               }

               // Once a pair has brought the remainder below the current letter, lower style
               // levels are skipped, because the decrement below turns -1 into -2.
               if (value < romanValues[valueIndex]) {
                  styleIndex = -1;
               }

               styleIndex--;
            }

            // Whatever multiple of the current letter remains is written out plainly, such as the
            // M of 1999 before 999 is handled.
            while (value >= romanValues[valueIndex]) {
               tb.appendChar("IVXLCDM".charAt(valueIndex));
               value = value - romanValues[valueIndex];
            }

            valueIndex--;
         }
      }

      return tb;
   }

   // Accumulates the statistics of the n operands starting at argument and stores the result in argument.
   private void collectStats(CalcContext ctx, int infoTypeNumber, int n, Operand argument) {
      // arg stays on the first operand, which receives any error and the final result, while
      // argument walks the chain through getNext.
      Operand arg = argument;
      // The accumulators live on the context, so they are reset on every call; min and max start
      // at opposite extremes so the first value replaces both.
      ctx.statCount = 0L;
      ctx.statSum = 0.0;
      ctx.statSumOfSquares = 0.0;
      ctx.statProduct = 1.0;
      ctx.statMin = Double.MAX_VALUE;
      ctx.statMax = -Double.MAX_VALUE;

      while (n-- > 0) {
         // A single-cell reference reads the cell from its sheet: an error cell stops with its
         // code, reference cells are skipped, and a reference without a sheet gives error 4.
         if (argument.isCell()) {
            if (argument.sheet != null) {
               CellRecord target = argument.sheet.getCell(argument.getRow1(), argument.getCol1());
               if (target != null) {
                  if (target.isError()) {
                     arg.setError(target.getErrorCode());
                     return;
                  }

                  if (!target.isReference()) {
                     accumulateStat(ctx, infoTypeNumber, target);
                  }
               }
            } else {
               arg.setError((short)4);
               return;
            }
         } else if (argument.isArea()) {
            if (!collectSheetStats(
                  ctx, infoTypeNumber, argument.sheet, argument.getRow1(), argument.getCol1(), argument.getRow2(), argument.getCol2(), arg
               )) {
               return;
            }
         } else if (argument.isRangeList()) {
            // Each range of a multi-range reference is scanned on that list's sheet.
            for (int i = 0; i < argument.seq.count(); i++) {
               CellRange group = argument.seq.valueAt(i);
               if (!collectSheetStats(ctx, infoTypeNumber, argument.seq.sheet, group.getRow1(), group.getCol1(), group.getRow2(), group.getCol2(), arg)) {
                  return;
               }
            }
         } else if (argument.isFormula()) {
            // A formula operand at this point gives error 3.
            arg.setError((short)3);
            return;
         } else if (argument.isArray()) {
            ArrayGrid grid = argument.getArray();
            int rows = grid.getRows();
            int cols = grid.getCols();

            for (int row = 0; row < rows; row++) {
               CellValue[] rowValues = grid.getRow(row);

               for (int col = 0; col < cols; col++) {
                  CellValue cell = rowValues[col];
                  // The first error element in an array is copied to the result and ends the scan.
                  if (cell.isError()) {
                     arg.setValue(cell);
                     return;
                  }

                  accumulateStat(ctx, infoTypeNumber, cell);
               }
            }
         } else if (argument.isError()) {
            arg.assignFrom(argument);
            return;
         } else if (argument.isNumber() || infoTypeNumber == 3) {
            accumulateStat(ctx, infoTypeNumber, (CellValue)argument);
         }

         argument = argument.getNext();
      }

      // finishStat converts the totals; with nothing counted, the selectors give 0, a count of 0,
      // or error 2.
      this.finishStat(ctx, infoTypeNumber, arg);
   }

   /**
    * Scans only stored cells of a rectangle: row2 is clamped to the sheet's last row and each
    * row's column end to that row's last index, so a whole-column range costs no more than the
    * cells that exist. Returns false after writing an error into result, and callers stop on
    * false.
    */
   private boolean collectSheetStats(CalcContext ctx, int infoTypeNumber, SheetImpl sh, int row1, int col1, int row2, int col2, Operand result) {
      if (sh == null) {
         result.setError((short)4);
         return false;
      } else {
         if (row2 > sh.getLastRow()) {
            row2 = sh.getLastRow();
         }

         for (int row = row1; row <= row2; row++) {
            // Rows without stored cells return null and are skipped.
            CellRecordArray rowData = sh.getRowCells(row);
            if (rowData != null) {
               int aCol2 = col2;
               if (aCol2 > rowData.getLastIndex()) {
                  aCol2 = rowData.getLastIndex();
               }

               for (int col = col1; col <= aCol2; col++) {
                  CellRecord cell = rowData.getCell(col);
                  if (cell != null) {
                     if (cell.isError()) {
                        result.setError(cell.getErrorCode());
                        return false;
                     }

                     if (!cell.isReference()) {
                        accumulateStat(ctx, infoTypeNumber, cell);
                     }
                  }
               }
            }
         }

         return true;
      }
   }

   private void accumulateStat(CalcContext ctx, int infoTypeNumber, CellValue cval) {
      double num = 0.0;
      // Numbers always count. Other values count only for selector 3, or for selectors 9 and 6
      // when the sheet's includeNonNumeric flag is set: logicals add 1 or 0 and any other value
      // adds 0.
      if (cval.isNumber()) {
         num = cval.number;
      } else if (infoTypeNumber == 3 || ctx.sheet.includeNonNumeric && (infoTypeNumber == 9 || infoTypeNumber == 6)) {
         if (cval.isLogical()) {
            num = cval.number != 0.0 ? 1.0 : 0.0;
         }
      } else {
         return;
      }

      // Every counted value updates all six accumulators whatever the selector, and finishStat
      // picks the ones it needs.
      ctx.statCount++;
      ctx.statSum += num;
      ctx.statSumOfSquares += num * num;
      ctx.statProduct *= num;
      if (num < ctx.statMin) {
         ctx.statMin = num;
      }

      if (num > ctx.statMax) {
         ctx.statMax = num;
      }
   }

   private void finishStat(CalcContext ctx, int infoTypeNumber, CellValue result) {
      // Selectors: 1 mean, error 2 when empty; 2 and 3 count; 4 max; 5 min; 6 product; 7 and 10
      // sample standard deviation and variance, needing two values; 8 and 11 the population forms,
      // needing one; 9 sum.
      switch (infoTypeNumber) {
         case 1:
            if (ctx.statCount > 0L) {
               result.setNumber(ctx.statSum / ctx.statCount);
            } else {
               result.setError((short)2);
            }
            break;
         case 2:
         case 3:
            result.setNumber((double)ctx.statCount);
            break;
         case 4:
            // Max, min and product answer 0 when nothing was counted, not the initial extremes or
            // 1.
            result.setNumber(ctx.statCount <= 0L ? 0.0 : ctx.statMax);
            break;
         case 5:
            result.setNumber(ctx.statCount <= 0L ? 0.0 : ctx.statMin);
            break;
         case 6:
            result.setNumber(ctx.statCount <= 0L ? 0.0 : ctx.statProduct);
            break;
         case 7:
            if (ctx.statCount >= 2L) {
               // Computes (n·Σx² − (Σx)²)/(n(n−1)): values 2 and 4 give (2·20 − 36)/2 = 2, whose
               // square root is about 1.414.
               result.setNumber(Math.sqrt((ctx.statCount * ctx.statSumOfSquares - ctx.statSum * ctx.statSum) / (ctx.statCount * (ctx.statCount - 1L))));
            } else {
               result.setError((short)2);
            }
            break;
         case 8:
            if (ctx.statCount >= 1L) {
               // The population form divides by n² instead: the same values give 4/4 = 1.
               result.setNumber(Math.sqrt((ctx.statCount * ctx.statSumOfSquares - ctx.statSum * ctx.statSum) / (ctx.statCount * ctx.statCount)));
            } else {
               result.setError((short)2);
            }
            break;
         case 9:
            result.setNumber(ctx.statSum);
            break;
         case 10:
            if (ctx.statCount >= 2L) {
               result.setNumber((ctx.statCount * ctx.statSumOfSquares - ctx.statSum * ctx.statSum) / (ctx.statCount * (ctx.statCount - 1L)));
            } else {
               result.setError((short)2);
            }
            break;
         case 11:
            if (ctx.statCount >= 1L) {
               result.setNumber((ctx.statCount * ctx.statSumOfSquares - ctx.statSum * ctx.statSum) / (ctx.statCount * ctx.statCount));
            } else {
               result.setError((short)2);
            }
            break;
         default:
            break;
      }
   }
}
