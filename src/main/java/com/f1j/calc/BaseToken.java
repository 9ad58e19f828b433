package com.f1j.calc;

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
      return this.function.minArgs;
   }

   public abstract void execute(CalcContext context) throws InterruptedException;

   /** Runs the function with its arguments framed: it may pop down to its first argument only. */
   public void writeTo(CalcContext context) throws InterruptedException {
      int argCount = getArgCount();
      int base = context.current.position - (argCount - 1);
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
            context.current = context.stack[base];
         }
      } finally {
         context.frameBase = savedBase;
         context.argCount = savedCount;
      }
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
