package com.f1j.calc;

import com.f1j.spreadsheet.CellData;
import com.f1j.spreadsheet.CellRecord;
import com.f1j.spreadsheet.ColumnIterator;
import com.f1j.spreadsheet.RefResolver;
import com.f1j.spreadsheet.SearchHandler;
import com.f1j.spreadsheet.SheetImpl;
import com.quavivan.util.ArrayGrid;
import com.quavivan.util.BasicLocaleInfo;
import com.quavivan.util.CellValue;
import com.quavivan.util.DateTime;
import com.quavivan.util.FormatBuffer;
import com.quavivan.util.FormatSections;
import com.quavivan.util.Group;
import com.quavivan.util.ParseCursor;
import com.quavivan.util.TextBuffer;

import java.util.Random;

/**
 * The evaluator: an operand stack and the state the worksheet functions share while one formula
 * runs. Tokens push their values with getResult; a function finds its arguments in the slots from
 * base up to the current one and leaves its result in the slot at base. Evaluators are pooled by
 * the engine (borrowEvaluator / returnEvaluator).
 */
public class CalcContext extends EvalContext {
   /**
    * The fixed depth limits nesting; getResult handles overflow.
    */
   static final int STACK_SIZE = 256;
   /**
    * One generator is shared by all evaluators; java.util.Random is thread-safe.
    */
   private static final Random random = new Random();

   public CalcEngine engine;
   CalcContext nextFree;
   BookRecalc bookRecalc;
   /** Value left by the formula, or defaultResult; handed to a search handler. */
   Operand result;
   final Operand defaultResult = new Operand();
   SearchHandler searchHandler;
   /** The token to run next; each token's evaluate moves it on. */
   RefToken currentToken;
   /** Text position of the token running, for error reports. */
   int currentPos;
   /** Number of arguments of the function running. */
   int argCount;
   /** Lowest slot the running function may pop to. */
   int frameBase;
   /** Argument class of the last value token. */
   public short classCode;
   /** Last error code left by a function, for ERROR.TYPE of the last error. */
   short lastError;
   int level;
   int maxLevel;
   int curMinArgs;
   int deferred;
   boolean valueOnly;
   RefToken evalParent;
   RefToken refParent;
   FormulaCell currentCell;
   /** An array formula is being evaluated: operators take blocks of cells as arrays. */
   boolean arrayFormula;
   /** The array formula cell being evaluated, when the formula is one. */
   FormulaCell refTok;
   /** Names being evaluated, innermost last, to stop a name from evaluating itself. */
   private CellData[] nameStack = new CellData[8];
   private int nameDepth;

   final CalcEnvironment environment;
   BasicLocaleInfo localeInfo;
   final DateTime dateTime = new DateTime();
   final DateTime scratchDate1 = new DateTime();
   final DateTime scratchDate2 = new DateTime();
   final DateTime startDate = new DateTime();
   final DateTime endDate = new DateTime();
   final FormatBuffer scratch = new FormatBuffer();
   final TextBuffer scratchBuf = new TextBuffer();
   final FormatSections formatter = new FormatSections();
   ParseCursor parser;
   ParseCursor cursor;
   ParseCursor parseCursor;
   final RefResolver resolver = new RefResolver();
   ComparisonCriteria criteriaMatcher;
   final ColumnIterator cellIterator = new ColumnIterator();
   final ColumnIterator rangeIter = new ColumnIterator();
   final CellValue blank = new CellValue();
   Operand currentOperand;

   // Dates and results shared by the security functions
   DateTime issueDate = new DateTime();
   DateTime interestDate = new DateTime();
   DateTime settlementDate = new DateTime();
   DateTime maturityDate = new DateTime();
   DateTime couponDate = new DateTime();
   DateTime nextCouponDate = new DateTime();
   DateTime resultDate = new DateTime();
   int frequency;
   int basis;
   int numCoupons;
   int couponOffset;
   double nextCouponFraction;
   double accruedFraction;
   double billValue;

   // Working state of the engineering functions
   double airyAi;
   double airyAiPrime;
   double airyBi;
   double airyBiPrime;
   double[] errorEstimate;
   double[] transitionP;
   double[] transitionQ;
   double[] uniformCoeffs;
   double[] orderPair;
   Object imProductState;
   Object imSumState;

   // Running statistics of SUBTOTAL-like functions
   long statCount;
   double statSum;
   double statSumOfSquares;
   double statProduct;
   double statMin;
   double statMax;
   final java.util.ArrayList areaCollector = new java.util.ArrayList();
   final com.f1j.spreadsheet.AreaRef pivotArea = new com.f1j.spreadsheet.AreaRef();
   TextBuffer[] pivotFieldNames;
   CellValue[] pivotFieldItems;
   int pivotCapacity;
   int[] pivotRows;
   int[] pivotCols;
   int[] pivotOrder;

   // Statistics workers, made on first use
   Object frequencyStat;
   Object median;
   Object max;
   Object min;
   Object aveDev;
   Object devSq;
   Object averageA;
   Object stdevA;
   Object stdevPA;
   Object varA;
   Object varPA;
   Object geometricMean;
   Object harmonicMean;
   Object kurtosis;
   Object skewness;
   Object seriesBuffer;
   Object linearIntercept;
   Object argFunction;
   Object statOp2;
   Object stdErrRegressionStat;
   Object regressionSums;
   Object interceptStat;
   Object squaredSumStat;
   Object largeStat;
   Object smallStat;
   Object sumX2MinusY2;
   Object sumX2PlusY2;
   Object sumXMinusYSquared;

   public CalcContext(CalcEngine engine) {
      this.engine = engine;
      Group group = engine.group;
      this.environment = new CalcEnvironment(group);
      this.localeInfo = group.getBasicLocaleInfo();
      this.parser = new ParseCursor(group);
      this.cursor = new ParseCursor(group);
      this.parseCursor = new ParseCursor(group);
      this.criteriaMatcher = new ComparisonCriteria(group);
      this.stack = new Operand[STACK_SIZE];
      Operand previous = null;
      for (int i = 0; i < STACK_SIZE; i++) {
         // Each slot knows its index and both neighbours, so pushes and pops follow links. Slot 0
         // has no preceding slot.
         Operand slot = new Operand(i);
         slot.preceding = previous;
         if (previous != null) {
            previous.following = slot;
         }
         this.stack[i] = slot;
         previous = slot;
      }
      reset();
   }

   final Group getGroup() {
      return this.engine.group;
   }

   /** Empties the stack; the first push goes into slot 0. */
   void reset() {
      // Slot 0 stays the top of an empty stack, so getResult's first push goes to slot 1.
      this.current = this.stack[0];
      this.current.clear();
      // Slot 0 is a sentinel below every formula, so pushes start at slot 1.
      this.frameBase = 1;
      this.argCount = 0;
      this.nameDepth = 0;
      this.currentToken = null;
      // A pooled evaluator must not carry a result or search handler over from its last formula.
      this.result = this.defaultResult;
      this.searchHandler = null;
      this.sheet = null;
      this.book = null;
      this.currentCell = null;
      this.arrayFormula = false;
      this.refTok = null;
   }

   /**
    * Value of a cell, or null when the cell is empty. A formula cell is first brought up to the
    * current recalculation.
    */
   CellValue cellValue(SheetImpl sheet, int row, int col) {
      if (sheet == null) {
         return null;
      }
      CellRecord cell = sheet.getCell(row, col);
      // Outside a recalculation bookRecalc is null, and a formula cell gives its stored value.
      if (cell instanceof FormulaCell && this.bookRecalc != null) {
         this.bookRecalc.calculate((FormulaCell)cell);
      }
      return cell;
   }

   public final com.f1j.spreadsheet.BookImpl getBook() {
      return this.book;
   }

   public final SheetImpl getCurrentSheet() {
      return this.sheet;
   }

   public final boolean hasRefToken() {
      return this.refTok != null;
   }

   // ---- pushing ----

   /** Pushes a cleared slot and returns it. */
   public Operand getResult() {
      int next = this.current.position + 1;
      // At full depth nothing is pushed; the caller writes into the top slot, which already holds
      // the error.
      if (next >= this.stack.length) {
         // A formula nested beyond the stack gives #VALUE! in the top slot.
         this.current.setError((short)3);
         return this.current;
      }
      this.current = this.stack[next];
      this.current.clear();
      return this.current;
   }

   public CellValue pushValue() {
      return getResult();
   }

   /** SQRT of the top value; a negative number gives #NUM!. */
   public void applySqrt() {
      CellValue arg;
      if ((arg = topValue()) != null) {
         if (arg.number >= 0.0) {
            arg.number = Math.sqrt(arg.number);
         } else {
            arg.setError((short)6);
         }
      }
   }

   /** EXP of the top value; an overflow gives #NUM!. */
   public void applyExp() {
      CellValue arg;
      if ((arg = topValue()) != null) {
         arg.number = Math.exp(arg.number);
         // Math.exp overflows above about 709.78 (exp(710) is infinite); an underflow to 0 is
         // kept.
         if (Double.isInfinite(arg.number)) {
            arg.setError((short)6);
         }
      }
   }

   /** LN of the top value; zero or a negative number gives #NUM!. */
   public void applyLn() {
      CellValue arg;
      if ((arg = topValue()) != null) {
         if (arg.number > 0.0) {
            arg.number = Math.log(arg.number);
         } else {
            arg.setError((short)6);
         }
      }
   }

   /** SIGN of the top value: 1, 0 or -1. */
   public void applySign() {
      CellValue arg;
      if ((arg = topValue()) != null) {
         arg.number = Math.signum(arg.number);
      }
   }

   /** Today's date as a serial number (no time part). */
   public void pushToday() {
      // floor drops the time fraction: 45000.75 becomes 45000.
      getResult().setNumber(Math.floor(DateTime.getCurrentExcelTime()));
   }

   /** Date and time now as a serial number. */
   public void pushNow() {
      getResult().setNumber(DateTime.getCurrentExcelTime());
   }

   /** A random number from 0 up to but not including 1. */
   public void pushRandom() {
      getResult().setNumber(random.nextDouble());
   }

   public void pushRandomNumber() {
      pushRandom();
   }

   public void setError(short code) {
      getResult().setError(code);
   }

   public void raiseError(short code) {
      this.current.setError(code);
   }

   // ---- popping ----

   /** Returns the top slot and moves down one, never below the running function's first slot. */
   public Operand popOperand() {
      Operand top = this.current;
      // At the frame's first slot the top is returned without moving. A function that pops more
      // than it has keeps reading slot base.
      if (top.position > this.frameBase) {
         this.current = top.preceding;
      }
      return top;
   }

   public Operand popArg() {
      return popOperand();
   }

   /** The top slot as a number, or null with an error left in it. */
   public Operand topValue() {
      Operand top = this.current;
      return top.resolveNumber(this) ? top : null;
   }

   public Operand topText() {
      Operand top = this.current;
      return top.resolveText(this) ? top : null;
   }

   /**
    * Pops the second of two numbers into the first slot's other value and returns the first, or null
    * when either is not a number; the error then stands in the first slot.
    */
   public Operand topPair() {
      // The second argument is popped first; the first is then the top and takes the result.
      Operand second = popOperand();
      Operand first = this.current;
      if (!first.resolveNumber(this)) {
         return null;
      }
      if (!second.resolveNumber(this)) {
         // The first slot is the result slot, so the second's error is moved into it.
         first.setError(second.getShortNumber());
         return null;
      }
      // Read other before the next push: getResult clears the slot above first, which is this one.
      first.other = second;
      return first;
   }

   /** The text form of topPair. */
   public Operand topRefPair() {
      Operand second = popOperand();
      Operand first = this.current;
      if (!first.resolveText(this)) {
         return null;
      }
      if (!second.resolveText(this)) {
         first.setError(second.getShortNumber());
         return null;
      }
      first.other = second;
      return first;
   }

   // ---- arguments of the running function ----

   public final Operand firstArg() {
      // Example: top at 12 with 3 arguments gives slot 10. This holds only while the top is still
      // the frame's last slot.
      return this.stack[this.current.position - (this.argCount - 1)];
   }

   public final Operand firstOperand() {
      return firstArg();
   }

   /** The single argument as a number (topValue), or null with the error left in it. */
   public final Operand peekFirst() {
      return topValue();
   }

   /** The first of the top two arguments, both as numbers (topPair), or null with the error left in it. */
   public final Operand peekLast() {
      return topPair();
   }

   public final Operand singleArgument() {
      return this.current;
   }

   public final Operand lastArgument() {
      return this.current;
   }

   /** Moves down one slot and returns it. */
   public final Operand previousArgument() {
      // Unlike popOperand, this ignores frameBase and stops only at slot 0.
      if (this.current.position > 0) {
         this.current = this.current.preceding;
      }
      return this.current;
   }

   /** Resolves the first count arguments from base to numbers; the first failure ends the call. */
   public boolean checkArgs(int count, int base) {
      for (int i = 0; i < count; i++) {
         if (!this.stack[base + i].resolveNumber(this)) {
            rejectArgs(count, base);
            return false;
         }
      }
      return true;
   }

   /** The count arguments at the top of the stack, or from the first when the callee has popped down to it. */
   public boolean checkArgs(int count) {
      // The max keeps base inside the frame once the callee has popped. Example: frameBase 5, top
      // 5, count 3 gives 5, not 3.
      return checkArgs(count, Math.max(this.frameBase, this.current.position - (count - 1)));
   }

   /** The first count arguments of the running function as numbers. */
   public boolean evaluateArgs(int count) {
      // The first slot is located with argCount, not count; only the first count arguments are
      // checked.
      return checkArgs(count, this.current.position - (this.argCount - 1));
   }

   public boolean checkNumericArgs(int count) {
      return evaluateArgs(count);
   }

   /** The count arguments from base as text (FIND, SEARCH, SUBSTITUTE). */
   public boolean checkArgsExact(int count, int base) {
      return coerceTextArguments(count, base);
   }

   public boolean coerceTextArguments(int count, int base) {
      for (int i = 0; i < count; i++) {
         if (!this.stack[base + i].resolveText(this)) {
            rejectArgs(count, base);
            return false;
         }
      }
      return true;
   }

   /**
    * Ends a function with an error in the slot at base: the first error among the count arguments,
    * or #VALUE! when none holds one.
    */
   public void rejectArgs(int count, int base) {
      short code = 3;
      for (int i = 0; i < count; i++) {
         Operand arg = this.stack[base + i];
         if (arg.isError()) {
            code = arg.getShortNumber();
            break;
         }
      }
      // The error goes to the first slot even when another argument held it, and the top is moved
      // there so the error is the result.
      this.stack[base].setError(code);
      this.lastError = code;
      this.current = this.stack[base];
   }

   /** rejectArgs for the count arguments at the top of the stack (or from the first, once popped down to it). */
   public void rejectArgs(int count) {
      rejectArgs(count, Math.max(this.frameBase, this.current.position - (count - 1)));
   }

   /** Ends with the given error in the slot of the first of count arguments. */
   public void failWithError(int count, short code) {
      int base = Math.max(this.frameBase, this.current.position - (count - 1));
      this.stack[base].setError(code);
      this.lastError = code;
      this.current = this.stack[base];
   }

   /** POWER: the first of the top two slots raised to the second. */
   public void computePower() {
      Operand pair = topPair();
      if (pair == null) {
         return;
      }
      double base = pair.number;
      double exponent = pair.other.number;
      // 0 to the power 0 and 0 to a negative power are errors with different codes.
      if (base == 0.0 && exponent <= 0.0) {
         pair.setError(exponent == 0.0 ? (short)6 : (short)2);
      } else if (base < 0.0 && exponent != Math.floor(exponent)) {
         pair.setError((short)6);
      } else {
         pair.setNumber(Math.pow(base, exponent));
      }
   }

   /** Runs a shared aggregate over count arguments from base, the result going to base. */
   public void invoke(Function function, int count, int base) {
      function.invokeRange(this, this.stack, base, count);
      // Whatever the function popped, its result is read from base.
      this.current = this.stack[base];
   }

   public void invoke(Function function, int count, int base, boolean countAll) {
      boolean saved = this.valueOnly;
      // valueOnly is the inverse of countAll. It is restored in finally, so nested calls do not
      // leak it.
      this.valueOnly = !countAll;
      try {
         invoke(function, count, base);
      } finally {
         this.valueOnly = saved;
      }
   }

   // ---- feeding values to statistics ----

   /**
    * Feeds every numeric value of count arguments from base to the function: cells and arrays give
    * their numbers, direct numbers, logicals and numeric text count too. The first error ends the
    * walk and stands in the result slot.
    */
   public void evaluate(Function function, int count, int base) {
      Operand result = this.stack[base];
      // On an error store is never called; the error set in the result slot stands.
      function.reset();
      for (int i = 0; i < count; i++) {
         Operand arg = this.stack[base + i];
         if (arg.isCellRef() || arg.isRangeList()) {
            // Areas of a range list come first, then the sheets of a 3D reference, then rows and
            // columns.
            for (int a = 0; arg.selectArea(a); a++)
            for (int s = 0; s < arg.sheetSpan(); s++)
            for (int r = arg.getRow1(); r <= arg.getRow2(); r++) {
               for (int c = arg.getCol1(); c <= arg.getCol2(); c++) {
                  CellValue value = cellValue(arg.sheetAt(s), r, c);
                  // Empty, text and logical cells are skipped; an error ends the walk.
                  if (value == null || !value.isNumber()) {
                     if (value != null && value.isError()) {
                        result.setError(value.getShortNumber());
                        return;
                     }
                     continue;
                  }
                  function.addValue(value.number);
               }
            }
         } else if (arg.isArray() && arg.values() != null) {
            ArrayGrid grid = arg.values();
            for (int r = 0; r < grid.getRows(); r++) {
               for (int c = 0; c < grid.getCols(); c++) {
                  CellValue value = grid.getCell(r, c);
                  if (value.isNumber()) {
                     function.addValue(value.number);
                  } else if (value.isError()) {
                     result.setError(value.getShortNumber());
                     return;
                  }
               }
            }
         } else if (arg.isEmpty()) {
            continue;
         } else if (arg.resolveNumber(this)) {
            function.addValue(arg.number);
         } else {
            result.setError(arg.getShortNumber());
            return;
         }
      }
      function.store(result);
   }

   /**
    * Feeds an aggregate. Direct arguments go to acceptCell, which converts or rejects them; the
    * values of cells and arrays go to acceptValue, with text and logicals left out when
    * numbersOnly is set (the plain functions) and kept for the A forms. Empty cells are skipped.
    */
   public void evaluate(Aggregate aggregate, int count, int base, boolean numbersOnly) {
      Operand result = this.stack[base];
      aggregate.reset();
      for (int i = 0; i < count; i++) {
         Operand arg = this.stack[base + i];
         if (arg.isCellRef() || arg.isRangeList()) {
            for (int a = 0; arg.selectArea(a); a++)
            for (int s = 0; s < arg.sheetSpan(); s++)
            for (int r = arg.getRow1(); r <= arg.getRow2(); r++) {
               for (int c = arg.getCol1(); c <= arg.getCol2(); c++) {
                  CellValue value = cellValue(arg.sheetAt(s), r, c);
                  // Empty cells are skipped even for the A forms. Errors always reach acceptValue,
                  // which decides what to do with them.
                  if (value != null && !value.isEmpty() && (!numbersOnly || value.isNumber() || value.isError())) {
                     aggregate.acceptValue(getGroup(), value);
                  }
               }
            }
         } else if (arg.isArray() && arg.values() != null) {
            ArrayGrid grid = arg.values();
            for (int r = 0; r < grid.getRows(); r++) {
               for (int c = 0; c < grid.getCols(); c++) {
                  CellValue value = grid.getCell(r, c);
                  if (!value.isEmpty() && (!numbersOnly || value.isNumber() || value.isError())) {
                     aggregate.acceptValue(getGroup(), value);
                  }
               }
            }
         } else {
            // A direct argument is evaluated to a value first, and acceptCell then converts or
            // rejects it.
            arg.evaluate(this);
            aggregate.acceptCell(this, arg);
         }
      }
      // Always called: an aggregate keeps its own errors, as And keeps the first.
      aggregate.store(result);
   }

   /**
    * Feeds the cash flows of the current slot (a reference or an array) to a MIRR solver; an error
    * among them is left in the slot.
    */
   public void solve(ReturnSolver solver, int count, int flags) {
      Operand values = this.current;
      solver.reset();
      if (values.isCellRef()) {
         for (int r = values.getRow1(); r <= values.getRow2(); r++) {
            for (int c = values.getCol1(); c <= values.getCol2(); c++) {
               CellValue value = cellValue(values.sheet, r, c);
               // Empty and text cells are left out.
               if (value != null && value.isNumber()) {
                  solver.add(value.number);
               } else if (value != null && value.isError()) {
                  values.setError(value.getShortNumber());
                  return;
               }
            }
         }
      } else if (values.isArray() && values.array != null) {
         ArrayGrid grid = values.array;
         for (int r = 0; r < grid.getRows(); r++) {
            for (int c = 0; c < grid.getCols(); c++) {
               CellValue value = grid.getCell(r, c);
               if (value.isNumber()) {
                  solver.add(value.number);
               } else if (value.isError()) {
                  values.setError(value.getShortNumber());
                  return;
               }
            }
         }
      } else if (!values.isError()) {
         values.setError((short)3);
      }
   }

   // ---- names and references ----

   public boolean isBeingEvaluated(CellData name) {
      for (int i = 0; i < this.nameDepth; i++) {
         if (this.nameStack[i] == name) {
            return true;
         }
      }
      return false;
   }

   /**
    * Runs a defined name's formula and pushes its result, a reference or a value. The name is
    * marked while it runs, so a name that refers to itself gives #NAME?.
    */
   public void evaluateName(CellData name, SheetImpl sheet, int mode) {
      // The slot is pushed first, so every path leaves exactly one result.
      Operand slot = getResult();
      FormulaToken formula = (FormulaToken)name.getDefinition();
      if (formula == null || formula.firstToken == null) {
         slot.setError((short)5);
         return;
      }
      if (this.nameDepth == this.nameStack.length) {
         // Grows by doubling, 8 to 16.
         CellData[] grown = new CellData[this.nameDepth * 2];
         System.arraycopy(this.nameStack, 0, grown, 0, this.nameDepth);
         this.nameStack = grown;
      }
      this.nameStack[this.nameDepth++] = name;
      RefToken savedToken = this.currentToken;
      SheetImpl savedSheet = this.sheet;
      int savedBase = this.frameBase;
      this.sheet = sheet;
      // The frame starts above the slot, so the name's formula cannot pop into the result slot.
      this.frameBase = slot.position + 1;
      try {
         for (this.currentToken = formula.firstToken; this.currentToken != null; this.currentToken.evaluate(this)) {}
         // The name's formula may leave its value above the slot; it is copied down.
         if (this.current != slot) {
            slot.assignFrom(this.current);
         }
      } catch (InterruptedException e) {
         Thread.currentThread().interrupt();
         slot.setError((short)3);
      } finally {
         this.nameDepth--;
         this.currentToken = savedToken;
         this.sheet = savedSheet;
         this.frameBase = savedBase;
         // The top ends at the result slot whatever happened, after the caller's state is
         // restored.
         this.current = slot;
      }
   }

   /** Makes the current slot a reference to one cell. */
   public void select(SheetImpl sheet, int row, int col) {
      this.current.setRefAt(sheet, row, col);
   }

   public void selectRange(SheetImpl sheet, int row1, int col1, int row2, int col2) {
      this.current.setRefAt(sheet, row1, col1, row2, col2);
   }

   /** A name's formula can be followed when it is not already running. */
   public boolean canNavigate(CellData name) {
      return !isBeingEvaluated(name);
   }

   /** Follows a name's formula into the current slot, as evaluateName does. */
   public void navigate(CellData name, SheetImpl sheet, boolean byValue) {
      Operand target = this.current;
      // Stepping down one lets evaluateName's push reuse the target's slot. At slot 0 the push
      // lands above, and the copy below moves it back.
      this.current = target.preceding != null ? target.preceding : target;
      evaluateName(name, sheet, byValue ? 1 : 0);
      if (this.current != target) {
         target.assignFrom(this.current);
         this.current = target;
      }
   }
}
