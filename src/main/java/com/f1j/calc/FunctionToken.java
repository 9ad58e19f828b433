/*
 * Evaluates built-in spreadsheet functions inside a stack-based formula calculation, one token per
 * function call. execute records the token's position in the CalcContext, then switches on the
 * opcode copied from the FormulaFunction when the token was built. Most cases take arguments from
 * the context (popOperand for the last argument, popArg for earlier ones, or topValue, topText,
 * topPair and topRefPair, whose null result skips the work). They write the result or an error
 * code into the leftmost argument's operand. Opcodes without a case go to the function's own
 * evaluate, and opcode 61 hands off to computeRri, which drives the engine's shared solver.
 */
package com.f1j.calc;

import com.obvivio.util.DebugLog;
import com.f1j.math.MathUtil;
import com.f1j.spreadsheet.BookCopyOptions;
import com.f1j.spreadsheet.ColumnIterator;
import com.quavivan.util.ArrayGrid;
import com.quavivan.util.CellValue;
import com.quavivan.util.DateTime;
import com.quavivan.util.ParseCursor;

/**
 * A formula token bound to one FormulaFunction, whose opcode is cached in a field so that execute
 * can dispatch on it directly.
 */
public class FunctionToken extends BaseToken {
   /**
    * Arguments come off the context in reverse order: the first pop gives the last argument, and
    * the operand popped last is the leftmost argument. That leftmost operand is the one most cases
    * overwrite, so its slot holds the function's result for the rest of the formula.
    */
   public void execute(CalcContext context) {
      // Set before the switch so that every case, including the default evaluate call, runs with
      // this token's position current.
      context.currentPos = this.pos;
      switch (this.opcode) {
         case 2: {
            Operand op = context.popOperand();
            op.evaluate(context);
            // The test result replaces the popped operand's value, so the argument itself becomes
            // the logical answer.
            op.setBoolean(op.isNotAvailable());
            break;
         }
         case 3: {
            // Reads context.current in place instead of popping. After evaluation the operand is
            // overwritten with whether it holds an error.
            Operand op = context.current;
            op.evaluate(context);
            op.setBoolean(op.isError());
            break;
         }
         case 10: {
            // No arguments are consumed; the result slot is filled with error code 7.
            context.getResult().setError((short)7);
            break;
         }
         case 15: {
            CellValue arg;
            // A null from topValue means no usable number, and this case then changes nothing
            // itself. The same pattern is used by every topValue case below.
            if ((arg = context.topValue()) != null) {
               arg.number = Math.sin(arg.number);
            }
            break;
         }
         case 16: {
            CellValue arg;
            if ((arg = context.topValue()) != null) {
               arg.number = Math.cos(arg.number);
            }
            break;
         }
         case 17: {
            CellValue arg;
            if ((arg = context.topValue()) != null) {
               arg.number = Math.tan(arg.number);
            }
            break;
         }
         case 18: {
            CellValue arg;
            if ((arg = context.topValue()) != null) {
               arg.number = Math.atan(arg.number);
            }
            break;
         }
         case 19: {
            // Pushes no argument; the constant is written into the result slot.
            context.getResult().setNumber(3.141592653589793);
            break;
         }
         case 20: {
            context.applySqrt();
            break;
         }
         case 21: {
            context.applyExp();
            break;
         }
         case 22: {
            context.applyLn();
            break;
         }
         case 26: {
            context.applySign();
            break;
         }
         case 33: {
            Operand op;
            // Logical values never convert and give error 3. Text is handled below only when
            // autoConvert is on; otherwise resolveNumber decides.
            if ((op = context.popOperand()).isLogical()) {
               op.setError((short)3);
            } else if (op.isText() && context.environment.autoConvert) {
               context.parser.setText(op.text);
               // With autoConvert on, text converts only if it parses as a number (with the
               // locale's decimal separator) up to its end. Anything else is an error.
               if (context.parser.parseNumber(context.engine.group.m_ctDecimalSeparator) && context.parser.atEnd()) {
                  // For example, with '.' as the decimal separator, "1.5" becomes 1.5, while
                  // "1.5x" parses a number but fails atEnd and gives error 3.
                  op.setNumber(context.parser.number);
               } else {
                  op.setError((short)3);
               }
            } else {
               op.resolveNumber(context);
            }
            break;
         }
         case 34: {
            context.getResult().setBoolean(true);
            break;
         }
         case 35: {
            context.getResult().setBoolean(false);
            break;
         }
         case 38: {
            Operand op = context.popOperand();
            // The value is flipped only when resolveBoolean succeeds; on failure the operand is
            // left as resolveBoolean left it.
            if (op.resolveBoolean(context, false)) {
               op.setBoolean(!op.getBoolean());
            }
            break;
         }
         case 39: {
            Operand op;
            if ((op = context.topPair()) != null) {
               CellValue other = op.other;
               // A zero divisor gives error 2 before any division happens.
               if (other.isZero()) {
                  op.setError((short)2);
               } else if (context.environment.autoConvert) {
                  // Java's % keeps the dividend's sign: -7 and 3 give -1.
                  op.number %= other.number;
               } else {
                  // Here the result takes the divisor's sign: -7 and 3 give -7 - 3 *
                  // floorApprox(-2.33), which is 2 if that call yields -3.
                  op.number -= other.number * MathUtil.floorApprox(op.number / other.number);
               }
            }
            break;
         }
         // Both opcodes share one body and differ only in the last flag passed to roundAtPow10,
         // which is true only for 212.
         case 212:
         case 213: {
            Operand decimals = context.popOperand();
            Operand number = context.popArg();
            // The decimals count is truncated to int; if either argument fails to resolve, both
            // argument slots go to rejectArgs.
            if (number.resolveNumber(context) && decimals.resolveInt(context)) {
               number.number = MathUtil.roundAtPow10(number.number, (int)decimals.number, this.opcode == 212);
            } else {
               context.rejectArgs(2);
            }
            break;
         }
         case 23: {
            CellValue arg;
            if ((arg = context.topValue()) != null) {
               // Zero and negative inputs give error 6 instead of calling log10.
               if (arg.number > 0.0) {
                  arg.number = MathUtil.log10(arg.number);
               } else {
                  arg.setError((short)6);
               }
            }
            break;
         }
         case 24: {
            Operand op;
            // Only operands that hold a number are made absolute; others are left as they are.
            if ((op = context.topValue()) != null && op.hasNumber()) {
               op.makeAbsolute();
            }
            break;
         }
         case 25: {
            CellValue arg;
            if ((arg = context.topValue()) != null) {
               arg.number = MathUtil.floorApprox(arg.number);
            }
            break;
         }
         case 27: {
            Operand digits = context.popOperand();
            Operand number = context.popArg();
            // Same shape as the rounding case above, but the second argument is a count of
            // significant digits passed to roundToSignificant.
            if (number.resolveNumber(context) && digits.resolveInt(context)) {
               number.number = MathUtil.roundToSignificant(number.number, (int)digits.number);
            } else {
               context.rejectArgs(2);
            }
            break;
         }
         case 61: {
            this.computeRri(context);
            break;
         }
         case 63: {
            context.pushRandomNumber();
            break;
         }
         case 69: {
            CellValue arg;
            if ((arg = context.topValue()) != null) {
               // numberToDate splits the serial into fields on the context's shared DateTime; if
               // it fails, the result is error 6. Month and day below work the same way.
               if (context.dateTime.numberToDate(arg.number, 0)) {
                  arg.setInteger(context.dateTime.m_nYear);
               } else {
                  arg.setError((short)6);
               }
            }
            break;
         }
         case 68: {
            CellValue arg;
            if ((arg = context.topValue()) != null) {
               if (context.dateTime.numberToDate(arg.number, 0)) {
                  arg.setInteger(context.dateTime.m_nMonth);
               } else {
                  arg.setError((short)6);
               }
            }
            break;
         }
         case 67: {
            CellValue arg;
            if ((arg = context.topValue()) != null) {
               if (context.dateTime.numberToDate(arg.number, 0)) {
                  arg.setInteger(context.dateTime.m_nDay);
               } else {
                  arg.setError((short)6);
               }
            }
            break;
         }
         case 65: {
            Operand year = context.popOperand();
            Operand month = context.popArg();
            Operand day = context.popArg();
            // The operand named day is popped last, so it is the first argument, and it is the one
            // offset by 1900 and given the date serial.
            if (day.resolveDate(context) && month.resolveDate(context) && year.resolveDate(context)) {
               // Values from 0 up to 1899 are shifted up by 1900, so 99 becomes 1999, while 1900
               // and above pass unchanged.
               if (day.number >= 0.0 && day.number < 1900.0) {
                  day.number += 1900.0;
               }
               // setDate receives month, year and day in that argument order; the serial is read
               // back from m_nNumber only when dateToNumber succeeds.
               context.dateTime.setDate((int)month.number, (int)year.number, (int)day.number);
               if (context.dateTime.dateToNumber()) {
                  day.setNumber(context.dateTime.m_nNumber);
               } else {
                  day.setError((short)6);
               }
            } else {
               context.rejectArgs(3);
            }
            break;
         }
         case 66: {
            CellValue second = context.popOperand();
            CellValue minute = context.popArg();
            CellValue hour = context.popArg();
            // checkArgs runs before any value is read; when it fails, the case stops at once.
            if (!context.checkArgs(3)) {
               break;
            }
            // A negative hour, minute or second skips to the error at the end of the case.
            if (hour.number >= 0.0 && minute.number >= 0.0 && second.number >= 0.0) {
               // The three parts become a fraction of a day: 12, 30, 0 gives 45000 / 86400 =
               // 0.520833.
               hour.number = ((hour.number * 60.0 + minute.number) * 60.0 + second.number) / 86400.0;
               if (DateTime.isValidTime(hour.number)) {
                  // keep only the fraction of a day
                  if (hour.number >= 1.0) {
                     // For example 25, 0, 0 gives 1.0417, which becomes 0.0417 if isValidTime
                     // accepts it.
                     hour.number -= Math.floor(hour.number);
                  }
                  // Leaving here skips the error below; every other path falls through to it.
                  break;
               }
            }
            hour.setError((short)6);
            break;
         }
         case 76: {
            Operand op = context.popOperand();
            // A single cell counts as 1, an area or grid gives its row count, and text is error 3.
            // Any other value counts as 1 after evaluation unless it is an error, which stays.
            if (op.isCell()) {
               op.setInteger(1);
            } else if (op.isArea()) {
               op.setInteger(op.getRowCount());
            } else if (op.isGrid()) {
               op.setInteger(op.getAreaGrid().getRows());
            } else if (op.isText()) {
               op.setError((short)3);
            } else {
               op.evaluate(context);
               if (!op.isError()) {
                  op.setInteger(1);
               }
            }
            break;
         }
         case 77: {
            Operand op = context.popOperand();
            // Mirrors the row count above, using column counts instead.
            if (op.isCell()) {
               op.setInteger(1);
            } else if (op.isArea()) {
               op.setInteger(op.getColCount());
            } else if (op.isGrid()) {
               op.setInteger(op.getAreaGrid().getCols());
            } else if (op.isText()) {
               op.setError((short)3);
            } else {
               op.evaluate(context);
               if (!op.isError()) {
                  op.setInteger(1);
               }
            }
            break;
         }
         case 71: {
            CellValue arg;
            if ((arg = context.topValue()) != null) {
               // numberToDateTime fills the time fields on the shared DateTime; the hour, minute
               // and second cases differ only in which field they read.
               if (context.dateTime.numberToDateTime(arg.number, 0)) {
                  arg.setInteger(context.dateTime.m_nHour);
               } else {
                  arg.setError((short)6);
               }
            }
            break;
         }
         case 72: {
            CellValue arg;
            if ((arg = context.topValue()) != null) {
               if (context.dateTime.numberToDateTime(arg.number, 0)) {
                  arg.setInteger(context.dateTime.m_nMinute);
               } else {
                  arg.setError((short)6);
               }
            }
            break;
         }
         case 73: {
            CellValue arg;
            if ((arg = context.topValue()) != null) {
               if (context.dateTime.numberToDateTime(arg.number, 0)) {
                  arg.setInteger(context.dateTime.m_nSecond);
               } else {
                  arg.setError((short)6);
               }
            }
            break;
         }
         case 74: {
            context.pushNow();
            break;
         }
         case 86: {
            Operand op = context.popOperand();
            // 16 is the starting code and is kept for function or name references and for any
            // evaluated value that is not number, empty, text or logical, such as an error.
            int result = 16;
            // Grids and areas give 64 without being evaluated; volatile operands give 8, numbers
            // and empty values 1, text 2 and logicals 4.
            if (!op.isGrid() && !op.isArea()) {
               if (op.isFunctionRef() || op.isNameRef()) {
                  result = 16;
               } else if (op.isVolatile()) {
                  result = 8;
               } else {
                  op.evaluate(context);
                  if (!op.isNumber() && !op.isEmpty()) {
                     if (op.isText()) {
                        result = 2;
                     } else if (op.isLogical()) {
                        result = 4;
                     }
                  } else {
                     result = 1;
                  }
               }
            } else {
               result = 64;
            }

            op.setInteger(result);
            break;
         }
         case 97: {
            Operand arg;
            if ((arg = context.topPair()) != null) {
               CellValue other = arg.other;
               // Both coordinates zero gives error 2, since no angle can be formed.
               if (arg.number == 0.0 && other.number == 0.0) {
                  arg.setError((short)2);
               } else {
                  // The second argument is the y coordinate and the first is x: 1 and 1 give
                  // atan2(1, 1) = π/4.
                  arg.number = Math.atan2(other.number, arg.number);
               }
            }
            break;
         }
         case 98: {
            CellValue arg;
            if ((arg = context.topValue()) != null) {
               // Inputs outside [-1, 1] give error 6, and the break skips the asin call.
               if (arg.number < -1.0 || arg.number > 1.0) {
                  arg.setError((short)6);
                  break;
               }

               arg.number = Math.asin(arg.number);
            }
            break;
         }
         case 127: {
            Operand op = context.current;
            op.evaluate(context);
            op.setBoolean(op.isText());
            break;
         }
         case 99: {
            CellValue arg;
            if ((arg = context.topValue()) != null) {
               if (arg.number < -1.0 || arg.number > 1.0) {
                  arg.setError((short)6);
                  break;
               }

               arg.number = Math.acos(arg.number);
            }
            break;
         }
         case 105: {
            Operand op = context.popOperand();
            // The operand is not evaluated first, so only its reference kind decides the result.
            op.setBoolean(op.isReference());
            break;
         }
         case 111: {
            CellValue arg;
            if ((arg = context.topValue()) != null) {
               int number;
               // The cast truncates, so 65.9 becomes 65. Codes 1 through 65535 produce a
               // character, and 0, negatives or larger values give error 3.
               if ((number = (int)arg.number) >= 1 && number <= '\uffff') {
                  arg.setChar((char)number);
               } else {
                  arg.setError((short)3);
               }
            }
            break;
         }
         case 112: {
            CellValue arg;
            if ((arg = context.topText()) != null) {
               arg.text.toLowerCase();
            }
            break;
         }
         case 113: {
            CellValue arg;
            if ((arg = context.topText()) != null) {
               arg.text.toUpperCase();
            }
            break;
         }
         case 114: {
            CellValue arg;
            if ((arg = context.topText()) != null) {
               arg.text.capitalizeWords();
            }
            break;
         }
         case 32: {
            CellValue arg;
            if ((arg = context.topText()) != null) {
               // The text operand is replaced by its length as an integer.
               arg.setInteger(arg.text.length());
            }
            break;
         }
         case 117: {
            Operand arg;
            if ((arg = context.topRefPair()) != null) {
               // topRefPair supplies both texts; the pair is compared with sameContent and the
               // first operand becomes the logical result.
               arg.setBoolean(arg.text.sameContent(arg.other.text));
            }
            break;
         }
         case 118: {
            CellValue arg;
            if ((arg = context.topText()) != null) {
               arg.text.trimSpaces();
            }
            break;
         }
         case 30: {
            Operand op = context.popOperand();
            // The operand named width is the first argument and holds the text; op holds the
            // repeat count, truncated to int.
            Operand width = context.popArg();
            if (width.resolveText(context) && op.resolveScalar(context)) {
               int count;
               if ((count = (int)op.number) == 0) {
                  width.text.clear();
               } else {
                  int movelen = width.text.length;
                  int totallen = count * movelen;
                  // The repeated text is capped at 32767 characters and gives an error above that,
                  // as a negative count does. The product is checked before any copying.
                  if (totallen > '\u7fff' || count < 0) {
                     width.setError((short)3);
                  } else if (movelen == 1) {
                     // A single character is repeated in place after position 1, adding totallen -
                     // 1 more copies.
                     width.text.insertRepeated(width.text.chars[0], 1, totallen - 1);
                  } else {
                     // Room is reserved for the characters still to come, since the first copy is
                     // already present.
                     width.text.ensureCapacity(totallen - movelen);

                     // keep doubling the text until it reaches the total length
                     while (true) {
                        // Each pass appends the text so far, doubling it, and the last pass
                        // appends only the remainder. For "ab" with count 5 (total 10) the length
                        // goes 2, 4, 8, then 2 more gives 10, after which movelen becomes 0 and
                        // the loop stops.
                        if (totallen - movelen < movelen) {
                           movelen = totallen - movelen;
                        }

                        if (movelen == 0) {
                           break;
                        }

                        width.text.appendOwnRange(0, movelen);
                        movelen = width.text.length;
                     }
                  }
               }
            } else {
               context.rejectArgs(2);
            }
            break;
         }
         case 31: {
            Operand len = context.popOperand();
            Operand start = context.popArg();
            Operand op = context.popArg();
            // op is the first argument and holds the text; start and len are truncated to int
            // after resolving.
            if (op.resolveText(context) && start.resolveScalar(context) && len.resolveScalar(context)) {
               // The start position is 1-based. Any start below 1 becomes a negative offset and
               // gives an error, as a negative length does.
               int istart = (int)start.number - 1;
               int ilen = (int)len.number;
               if (istart < 0 || ilen < 0) {
                  op.setError((short)3);
               } else {
                  // For example start 2 and length 3 give keepRange(1, 3) on the text.
                  op.text.keepRange(istart, ilen);
               }
            } else {
               context.rejectArgs(3);
            }
            break;
         }
         case 162: {
            CellValue arg;
            if ((arg = context.topText()) != null) {
               arg.text.removeNonPrintable();
            }
            break;
         }
         case 126: {
            Operand op = context.current;
            op.evaluate(context);
            // Error operands give true except for error code 7; non-errors give false.
            op.setBoolean(op.isError() && op.getShortNumber() != 7);
            break;
         }
         case 121: {
            CellValue arg;
            if ((arg = context.topText()) != null) {
               char c = arg.text.charAt(0);
               // A zero first character is treated as having no code and gives error 3.
               if (c != '\0') {
                  arg.setInteger(c);
               } else {
                  arg.setError((short)3);
               }
            }
            break;
         }
         case 128: {
            Operand op = context.current;
            op.evaluate(context);
            op.setBoolean(op.isNumber());
            break;
         }
         case 130: {
            Operand op = context.popOperand();
            if (op.isArea()) {
               // An area is narrowed to its top-left cell before evaluation, so only that cell's
               // value is examined.
               op.setRefAt(op.sheet, op.getRow1(), op.getCol1());
            }

            op.evaluate(context);
            // Text and errors pass through unchanged; every other value becomes an empty string.
            if (!op.isText() && !op.isError()) {
               op.setString("");
            }
            break;
         }
         case 131: {
            Operand op = context.popOperand();
            if (op.isArea()) {
               op.setRefAt(op.sheet, op.getRow1(), op.getCol1());
            }

            op.evaluate(context);
            // Numbers are kept, logicals are converted by resolveNumber, errors stay, and anything
            // else becomes zero.
            if (!op.isNumber()) {
               if (op.isLogical()) {
                  op.resolveNumber(context);
               } else if (!op.isError()) {
                  op.setZero();
               }
            }
            break;
         }
         case 129: {
            Operand op = context.current;
            op.evaluate(context);
            op.setBoolean(op.isEmpty());
            break;
         }
         case 190: {
            Operand op = context.current;
            op.evaluate(context);
            op.setBoolean(!op.isText());
            break;
         }
         case 198: {
            Operand op = context.current;
            op.evaluate(context);
            op.setBoolean(op.isLogical());
            break;
         }
         case 119: {
            Operand newtext = context.popOperand();
            Operand numchars = context.popArg();
            Operand start = context.popArg();
            Operand old = context.popArg();
            // Text, start, count and new text must all resolve, or all four argument slots go to
            // rejectArgs.
            if (old.resolveText(context) && start.resolveScalar(context) && numchars.resolveScalar(context) && newtext.resolveText(context)) {
               int istart = (int)start.number;
               int ilen = (int)numchars.number;
               // Start is 1-based, and 0 gives error 3; otherwise start 3 and count 2 give
               // replaceRange(2, 2, newtext).
               if (istart == 0) {
                  old.setError((short)3);
               } else {
                  old.text.replaceRange(istart - 1, ilen, newtext.text);
               }
            } else {
               context.rejectArgs(4);
            }
            break;
         }
         case 279: {
            CellValue arg;
            if ((arg = context.topValue()) != null) {
               // Halving, rounding and doubling moves the number to an even value: 3 becomes 1.5,
               // then 2 if roundAwayFromZero lifts it, then 4.
               double value = arg.number * 0.5;
               value = MathUtil.roundAwayFromZero(value) * 2.0;
               arg.number = value;
            }
            break;
         }
         case 230: {
            CellValue arg;
            if ((arg = context.topValue()) != null) {
               try {
                  // Uses the exponential form of the hyperbolic cosine, (e^x + e^-x) / 2; the next
                  // case uses the difference instead.
                  arg.number = (Math.exp(arg.number) + Math.exp(-arg.number)) * 0.5;
               } catch (ArithmeticException e) {
                  arg.setError((short)6);
               }
            }
            break;
         }
         case 229: {
            CellValue arg;
            if ((arg = context.topValue()) != null) {
               try {
                  arg.number = (Math.exp(arg.number) - Math.exp(-arg.number)) * 0.5;
               } catch (ArithmeticException e) {
                  arg.setError((short)6);
               }
            }
            break;
         }
         case 231: {
            CellValue arg;
            // Zero is left as is, since its result is zero.
            if ((arg = context.topValue()) != null && !arg.isZero()) {
               // Beyond ±100 the result is fixed at ±1 without calling exp.
               if (arg.number < -100.0) {
                  arg.number = -1.0;
                  break;
               }

               if (arg.number > 100.0) {
                  arg.number = 1.0;
                  break;
               }

               try {
                  double sinh = Math.exp(arg.number);
                  double cosh = Math.exp(-arg.number);
                  // sinh holds e^x and cosh holds e^-x, so the quotient is (e^x - e^-x) / (e^x +
                  // e^-x).
                  arg.number = (sinh - cosh) * 0.5 / ((sinh + cosh) * 0.5);
               } catch (ArithmeticException e) {
                  arg.setError((short)6);
               }
            }
            break;
         }
         case 232: {
            CellValue arg;
            if ((arg = context.topValue()) != null) {
               try {
                  // Inverse hyperbolic sine through ln(x + sqrt(x² + 1)).
                  arg.number = Math.log(arg.number + Math.sqrt(arg.number * arg.number + 1.0));
               } catch (ArithmeticException e) {
                  arg.setError((short)6);
               }
            }
            break;
         }
         case 233: {
            CellValue arg;
            if ((arg = context.topValue()) != null) {
               try {
                  // Inverse hyperbolic cosine through ln(x + sqrt(x² - 1)).
                  arg.number = Math.log(arg.number + Math.sqrt(arg.number * arg.number - 1.0));
               } catch (ArithmeticException e) {
                  arg.setError((short)6);
               }
            }
            break;
         }
         case 234: {
            CellValue arg;
            if ((arg = context.topValue()) != null) {
               try {
                  // Only the open interval (-1, 1) is computed, and the break skips the error: 0.5
                  // gives 0.5 * ln(3) ≈ 0.549. The ends ±1 and anything outside fall through to
                  // error 6.
                  if (arg.number > -1.0 && arg.number < 1.0) {
                     arg.number = 0.5 * Math.log((1.0 + arg.number) / (1.0 - arg.number));
                     break;
                  }
               } catch (ArithmeticException e) {
               }

               arg.setError((short)6);
            }
            break;
         }
         case 261: {
            Operand op = context.popOperand();
            op.evaluate(context);
            // An error operand is replaced by its error code as an integer; any other value
            // becomes error 7.
            if (op.isError()) {
               op.setInteger(op.getShortNumber());
            } else {
               op.setError((short)7);
            }
            break;
         }
         case 221: {
            context.pushToday();
            break;
         }
         case 288: {
            Operand first;
            if ((first = context.topPair()) != null) {
               double a = first.number;
               double b = first.other.number;
               // Arguments of opposite sign give error 6, and a zero multiple gives 0.
               if (a * b < 0.0) {
                  first.setError((short)6);
               } else if (b == 0.0) {
                  first.setZero();
               } else {
                  // 10 and 3 give roundNearest(3.33) * 3, which is 9 if roundNearest gives 3.
                  a = MathUtil.roundNearest(a / b);
                  first.number = a * b;
               }
            }
            break;
         }
         case 48: {
            Operand format = context.popOperand();
            Operand number = context.popArg();
            // Text that does not convert to a number is retyped and evaluated so that it can still
            // be formatted.
            if (number.isText()) {
               if (!number.resolveNumber(context)) {
                  number.setType((short)2);
                  number.evaluate(context);
               }
            } else {
               number.evaluate(context);
            }

            if (number.isError() || !format.resolveText(context)) {
               context.rejectArgs(2);
            } else if (!context.formatter.parseString(context.engine.group, format.text, null, context.engine.group.getBasicLocaleInfo()) || !context.formatter.formatValue(context.engine.group, number, context.scratch) || context.scratch.length() > '\u7fff') {
               number.setError((short)3);
            } else {
               // scratch belongs to the context and is reused, so the result is stored through
               // setTextCopy.
               number.setTextCopy(context.scratch);
            }
            break;
         }
         case 285: {
            Operand first;
            if ((first = context.topPair()) != null) {
               CellValue other = first.other;
               // Opposite signs give error 6. A zero significance gives error 2 unless the number
               // is also zero, which is left as 0.
               if (first.number * other.number < 0.0) {
                  first.setError((short)6);
               } else if (other.isZero()) {
                  if (!first.isZero()) {
                     first.setError((short)2);
                  }
               } else {
                  // 7 and 2 give floorApprox(3.5) * 2, which is 6 if floorApprox gives 3.
                  first.number = MathUtil.floorApprox(first.number / other.number) * other.number;
               }
            }
            break;
         }
         case 298: {
            CellValue arg;
            if ((arg = context.topValue()) != null) {
               // halfval carries the sign, so fracpart is always half the magnitude and the final
               // division restores the sign.
               double halfval = arg.number < 0.0 ? -0.5 : 0.5;
               double fracpart = arg.number * halfval;
               // Moves half the magnitude up to the next value ending in .5, so the result is odd:
               // 4 gives 2, round(1.5) + 0.5 = 2.5 if 1.5 rounds to 2, and 2.5 / 0.5 = 5.
               fracpart = MathUtil.roundNearest(fracpart - 0.5) + 0.5;
               arg.number = fracpart / halfval;
            }
            break;
         }
         case 140: {
            Operand op = context.current;
            op.evaluate(context);
            CellValue arg;
            // With autoConvert on, numbers pass through unchanged and logicals are stored as their
            // number; only other values are parsed as text.
            if (context.environment.autoConvert && (op.isNumber() || op.isLogical())) {
               if (op.isLogical()) {
                  op.setNumber(op.number);
               }
            } else if ((arg = context.topText()) != null) {
               context.parser.setText(arg.text);
               // Parsing uses the engine group's settings; the text gives a serial only if both
               // parsing and dateToNumber succeed, or error 3.
               if (context.dateTime.stringToDateTime(context.engine.group, context.parser, null) && context.dateTime.dateToNumber()) {
                  arg.setNumber(context.dateTime.m_nNumber);
               } else {
                  arg.setError((short)3);
               }
            }
            break;
         }
         case 141: {
            Operand op = context.current;
            op.evaluate(context);
            CellValue arg;
            if (context.environment.autoConvert && (op.isNumber() || op.isLogical())) {
               if (op.isLogical()) {
                  op.setNumber(op.number);
               }
            } else if ((arg = context.topText()) != null) {
               context.parser.setText(arg.text);
               // Same as the date-text case above, but the serial comes from timeToNumber(true).
               if (context.dateTime.stringToDateTime(context.engine.group, context.parser, null) && context.dateTime.timeToNumber(true)) {
                  arg.setNumber(context.dateTime.m_nNumber);
               } else {
                  arg.setError((short)3);
               }
            }
            break;
         }
         case 142: {
            Operand amort = context.popOperand();
            Operand rate = context.popArg();
            Operand cost = context.popArg();
            // The operand named cost is the first argument and amort the third; a zero third
            // argument gives error 2 before dividing.
            if (context.checkArgs(3)) {
               if (amort.isZero()) {
                  cost.setError((short)2);
               } else {
                  cost.number = (cost.number - rate.number) / amort.number;
               }
            }
            break;
         }
         case 143: {
            Operand p = context.popOperand();
            Operand n = context.popArg();
            Operand cost = context.popArg();
            Operand salvage = context.popArg();
            if (context.checkArgs(4)) {
               // Both the third and fourth arguments must be positive, the fourth may not exceed
               // the third, and the second may not be negative; otherwise the result is error 6.
               if (!(p.number <= 0.0) && !(n.number <= 0.0) && !(p.number > n.number) && !(cost.number < 0.0)) {
                  double numerator = n.number * (n.number + 1.0) / 2.0;
                  // The operand named salvage is the first argument, cost the second, n the third
                  // and p the fourth: 10000, 1000, 5, 1 gives 9000 * 5 / 15 = 3000.
                  salvage.number = (salvage.number - cost.number) * (n.number - p.number + 1.0) / numerator;
               } else {
                  salvage.setError((short)6);
               }
            } else {
               context.rejectArgs(4);
            }
            break;
         }
         case 184: {
            CellValue arg;
            if ((arg = context.topValue()) != null) {
               int num;
               // The argument is truncated to int and must lie in 0..170, since 171! is beyond the
               // double range.
               if ((num = (int)arg.number) >= 0 && num <= 170) {
                  if (num < 101) {
                     arg.number = DistributionFuncs.factorials[num];
                  } else {
                     double result = 1.0;

                     // Above 100 the value is built from the 0..100 table: 102 gives 102 * 101 *
                     // factorials[100].
                     while(num >= 101) {
                        result *= (double)(num--);
                     }

                     arg.number = result * DistributionFuncs.factorials[num];
                  }
               } else {
                  arg.setError((short)6);
               }
            }
            break;
         }
         case 346: {
            Operand criteria = context.popOperand();
            Operand range = context.popArg();
            boolean isGrid = criteria.isGrid();
            // An array criterion is copied into its own ArrayGrid, because each cell of it is
            // overwritten with its count below.
            if (isGrid && criteria.isArrayRef()) {
               // work on a private copy of the criteria array
               if (criteria.source == criteria.array || criteria.array == null) {
                  criteria.array = new ArrayGrid();
               }
               criteria.array.copyFrom(criteria.source);
            }
            // The range must be a reference area; failWithError handles both arguments with error
            // 3.
            if (!range.isReferenceArea()) {
               context.failWithError(2, (short)3);
               break;
            }
            int count = 0;
            // one count per criterion, or a single count for a scalar criterion
            for (int row = 0; row < (isGrid ? criteria.array.getRows() : 1); row++) {
               for (int col = 0; col < (isGrid ? criteria.array.getCols() : 1); col++) {
                  CellValue target;
                  if (isGrid) {
                     target = criteria.array.getCell(row, col);
                     // Each criterion cell is loaded into the criteria operand so that it can be
                     // evaluated and matched like a scalar.
                     criteria.loadFrom(target);
                  } else {
                     target = range;
                  }
                  criteria.evaluate(context);
                  // Criteria that are neither number nor text match nothing. In array form that
                  // cell becomes error 3; in scalar form the count stays 0 and an error criterion
                  // is handled after the loops.
                  if (!criteria.isNumber() && !criteria.isText()) {
                     if (isGrid) {
                        if (criteria.isError()) {
                           target.setError((short)3);
                        } else {
                           target.setError((short)3);
                        }
                     }
                  } else {
                     // The range is walked either over its attached grid or over the sheet cells,
                     // with the same corners.
                     if (range.areaGrid != null) {
                        context.cellIterator.init(range.areaGrid, range.getRow1(), range.getCol1(), range.getRow2(), range.getCol2());
                     } else {
                        context.cellIterator.start(range.sheet, range.getRow1(), range.getCol1(), range.getRow2(), range.getCol2());
                     }
                     // Reset per criterion, so each array cell gets its own count.
                     count = 0;
                     if (context.cellIterator.first()) {
                        context.criteriaMatcher.setCriteria(criteria);
                        do {
                           if (context.criteriaMatcher.matches(context.cellIterator.current, context.environment.autoConvert)) {
                              count++;
                           }
                        } while (context.cellIterator.next());
                     }
                     if (isGrid) {
                        target.setInteger(count);
                     }
                  }
               }
            }
            // A scalar criterion gives the count, or the criterion's own error code if it
            // evaluated to an error.
            if (!isGrid && !criteria.isError()) {
               range.setInteger(count);
            } else if (!isGrid) {
               range.setError(criteria.getShortNumber());
            }
            if (isGrid) {
               // In array form the range slot becomes an array of the same shape, holding one
               // count per criterion.
               range.allocArray(criteria.array.getRows(), criteria.array.getCols());
               range.array.copyFrom(criteria.array);
            }
            break;
         }
         default:
            this.function.evaluate(context);
      }
   }

   /**
    * Runs the rate calculation for opcode 61, using the engine's single solver object as shared
    * state. Its factor fields are set before solve runs, and pv, pmt, periods and the factors are
    * read back after it.
    */
   public void computeRri(CalcContext context) {
      // pv is popped last, so it is the first argument; pmt and guess are the second and third.
      Operand guess = context.popOperand();
      Operand pmt = context.popArg();
      Operand pv = context.popArg();
      if (!pv.isError() && pmt.resolveNumber(context) && guess.resolveNumber(context)) {
         context.engine.solver.startFactor = 1.0 + pmt.number;
         context.engine.solver.endFactor = 1.0 + guess.number;
         context.solve(context.engine.solver, 1, pv.argFlags);
         if (!pv.isError()) {
            // A zero pv or pmt from the solver gives error 2 instead of a division.
            if (context.engine.solver.pv != 0.0 && context.engine.solver.pmt != 0.0) {
               try {
                  // Computes (pmt * endFactor^periods / (pv * startFactor))^(1 / (periods - 1)) -
                  // 1 from the solver's fields.
                  pv.setNumber(Math.pow(context.engine.solver.pmt * Math.pow(context.engine.solver.endFactor, (double)context.engine.solver.periods) / (context.engine.solver.pv * context.engine.solver.startFactor), 1.0 / (double)(context.engine.solver.periods - 1L)) - 1.0);
               } catch (ArithmeticException e) {
                  pv.setError((short)3);
               }
            } else {
               pv.setError((short)2);
            }
         }
      } else {
         context.rejectArgs(3);
      }

   }

   /**
    * The copy shares the same FormulaFunction and keeps this token's flags and position.
    */
   public RefToken copy(BookCopyOptions options) {
      return new FunctionToken(this.function, this.getFlags(), this.getPos());
   }

   public FunctionToken(FormulaFunction f, short flags, int tokPos) {
      super(f, flags, tokPos);
      // The opcode is taken from the function once here; execute reads only this field to choose
      // its case.
      this.opcode = f.opcode;
   }

   /**
    * The switch key for execute; any value without its own case goes to the function's evaluate.
    */
   public short opcode;
}
