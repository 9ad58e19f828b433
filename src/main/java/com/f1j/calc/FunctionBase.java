package com.f1j.calc;

/**
 * A function call token with a variable number of arguments, given by argCount.
 */
public abstract class FunctionBase extends BaseToken {
   public int argCount;
   public byte minArgs;

   public FunctionBase(FormulaFunction function, int argCount, short flags, int extra) {
      super((short)34, function, flags, extra);
      this.argCount = argCount;
      this.minArgs = function.minArgs;
   }

   public final int getExtra() {
      return this.pos;
   }

   int getArgCount() {
      return this.argCount;
   }

   /** True when the function runs in an array formula (argument class 96). */
   public final boolean isArrayMode() {
      return this.classCode == CLASS_ARRAY;
   }

   /**
    * A call token is written as its code, the argument count in one byte, and the function's
    * opcode in two bytes.
    */
   public void emit(FormulaEncoder encoder) {
      encoder.writeToken(this.code);
      encoder.writeByte(this.argCount);
      encoder.writeShort(this.function.opcode);
   }

   /**
    * Calls of one function with different argument counts are different tokens, so SUM(a) and
    * SUM(a,b) are never equal.
    */
   public boolean sameAs(RefToken other) {
      return super.sameAs(other) && ((FunctionBase)other).argCount == this.argCount;
   }
}
