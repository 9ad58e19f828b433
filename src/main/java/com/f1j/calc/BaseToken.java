package com.f1j.calc;

import com.quavivan.util.ArrayGrid;
import com.quavivan.util.CellValue;

/**
 * A function call token with a fixed number of arguments (those of its FormulaFunction). The
 * arguments are the top slots of the stack; the result replaces the first of them.
 */
public abstract class BaseToken extends RefToken {
   public FormulaFunction function;
   int pos;
   short flags;

   public BaseToken(FormulaFunction function, short flags, int pos) {
      this((short)33, function, flags, pos);
   }

   BaseToken(short code, FormulaFunction function, short flags, int pos) {
      super(code, pos);
      this.function = function;
      this.flags = flags;
      this.pos = pos;
   }

   public final short getFlags() {
      return this.flags;
   }

   public final int getPos() {
      return this.pos;
   }

   int getArgCount() {
      // A fixed-argument call always has exactly the function's minimum count.
      return this.function.minArgs;
   }

   public abstract void execute(CalcContext context) throws InterruptedException;

   /** Runs the function with its arguments framed: it may pop down to its first argument only. */
   public void writeTo(CalcContext context) throws InterruptedException {
      int argCount = getArgCount();
      // Example: with the top at slot 10 and 3 arguments, base is 8, so the arguments are slots 8,
      // 9 and 10.
      int base = context.current.position - (argCount - 1);
      if (argCount == 0 || !spread(context, base, argCount)) {
         run(context, base, argCount);
      }
   }

   /**
    * Runs the function on each element of the arrays given for single values (in the array class
    * or an array formula, of the blocks too; IF and CHOOSE pair the values they choose from). The
    * results, an array, replace the first argument. False when there is no such argument.
    */
   private boolean spread(CalcContext context, int base, int argCount) throws InterruptedException {
      boolean blocks = this.classCode == CLASS_ARRAY || context.arrayFormula;
      // Choice functions spread arrays in every argument, not only in value parameters.
      boolean choice = this.function.opcode == 1 || this.function.opcode == 100;
      ArrayGrid[] grids = null;
      int rows = 0, cols = 0;
      for (int i = 0; i < argCount; i++) {
         Operand arg = context.stack[base + i];
         // an add-in call (255) has the classes of the function its first argument names
         boolean single = this.function.opcode != 255 && this.function.getParamClass(i + 1) == CLASS_VALUE
               && !this.function.isRangeArg(i + 1);
         // If toArray fails, the argument is not spread and reaches the function as it is.
         if ((single || choice) && (arg.isArray() || blocks && OperatorToken.isBlock(arg)) && arg.toArray()) {
            if (grids == null) {
               grids = new ArrayGrid[argCount];
            }
            grids[i] = arg.values();
            // The first array sets the size; later ones are combined through OperatorToken.size.
            rows = rows == 0 ? grids[i].getRows() : OperatorToken.size(rows, grids[i].getRows());
            cols = cols == 0 ? grids[i].getCols() : OperatorToken.size(cols, grids[i].getCols());
         }
      }
      if (grids == null) {
         return false;
      }
      // The arguments are copied first because each run writes its result over slot base. Every
      // element starts again from these copies.
      Operand[] args = new Operand[argCount];
      for (int i = 0; i < argCount; i++) {
         (args[i] = new Operand()).assignFrom(context.stack[base + i]);
      }
      ArrayGrid result = new ArrayGrid();
      result.resize(rows, cols);
      result.setSize(rows, cols);
      for (int r = 0; r < rows; r++) {
         for (int c = 0; c < cols; c++) {
            for (int i = 0; i < argCount; i++) {
               Operand slot = context.stack[base + i];
               slot.assignFrom(args[i]);
               if (grids[i] != null) {
                  // a cell the array does not have is #N/A, as with operators
                  CellValue value = OperatorToken.element(grids[i], r, c);
                  // the element is a single value, not the range it came from (RANK asks isRange)
                  slot.source = null;
                  if (value == null) {
                     slot.setError((short)7);
                  } else {
                     slot.setValue(value);
                  }
               }
            }
            // The top is set to the last argument so that the function sees a full frame, as in
            // writeTo.
            context.current = context.stack[base + argCount - 1];
            run(context, base, argCount);
            // The element's result is evaluated in its slot before it is copied into the grid.
            context.current.evaluate(context);
            result.getCell(r, c).copyFrom(context.current);
         }
      }
      // The last run left current at slot base, so the array replaces the first argument.
      context.current.array = result;
      context.current.finishGrid();
      return true;
   }

   private void run(CalcContext context, int base, int argCount) throws InterruptedException {
      // The frame is restored in finally, so an enclosing call gets its own frame back even on
      // interrupt.
      int savedBase = context.frameBase;
      int savedCount = context.argCount;
      context.frameBase = base;
      context.argCount = argCount;
      try {
         if (argCount == 0) {
            // A function without arguments pushes its result.
            execute(context);
         } else {
            execute(context);
            // The result is read from base however far the function popped.
            context.current = context.stack[base];
         }
      } finally {
         context.frameBase = savedBase;
         context.argCount = savedCount;
      }
      // Only errors update lastError; a success keeps the earlier code.
      if (context.current.isError()) {
         context.lastError = context.current.getShortNumber();
      }
   }

   public void applyTo(FormulaWriter writer) {
      int argCount = getArgCount();
      if (argCount == 0) {
         // The arguments' buffers end at row2; a call without arguments takes a new one.
         writer.buffers[writer.row2 + 1].clear();
         writer.row2 = this.function.format(writer, 0, writer.row2);
         return;
      }
      writer.row2 = this.function.format(writer, argCount, writer.row2);
   }

   public boolean isVolatile() {
      return this.function.isVolatile;
   }

   public void emit(FormulaEncoder encoder) {
      encoder.writeToken(this.code);
      // The function is encoded by opcode. hashInto adds the same opcode, keeping hashes
      // consistent with sameAs.
      encoder.writeShort(this.function.opcode);
   }

   public boolean sameAs(RefToken other) {
      return super.sameAs(other) && ((BaseToken)other).function == this.function;
   }

   public void hashInto(FormulaToken token) {
      super.hashInto(token);
      token.addHash(this.function.opcode);
   }
}
