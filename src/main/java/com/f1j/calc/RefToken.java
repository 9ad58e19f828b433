package com.f1j.calc;

import com.f1j.spreadsheet.BookCopyOptions;

/**
 * One token of a parsed formula. The tokens of a formula form a chain through next, in
 * evaluation order (operands before their operator). The token code is the file format's code:
 * below 32 for operators and structure, from 32 up for operands and functions with the argument
 * class in bits 5 and 6. options holds the token's text position.
 */
public abstract class RefToken extends Base implements Cloneable {
   public RefToken next;
   /** The operator or function token that consumes this token's value, when known. */
   RefToken parent;
   /** 1 for the block header of a shared formula. */
   public byte kind;
   public short code;
   int options;
   byte parenCount;
   protected short classCode;

   public RefToken(short code, int options) {
      this.code = code;
      this.options = options;
      // The class is taken from the code's bits here, and setClassCode changes both later.
      this.classCode = getTokenClass(code);
   }

   /** A copy of the token alone, out of its chain. */
   final RefToken shallowCopy() {
      try {
         RefToken copy = (RefToken)super.clone();
         // Cut from the chain, so linking the copy elsewhere leaves the original chain intact.
         copy.next = null;
         return copy;
      } catch (CloneNotSupportedException e) {
         // Not reached, since RefToken implements Cloneable.
         throw new InternalError(e.toString());
      }
   }

   public final short getTokenCode() {
      return this.code;
   }

   public final short getCode() {
      return this.code;
   }

   public final int getOptions() {
      return this.options;
   }

   public final int getOffset() {
      return this.options;
   }

   public final int getPosition() {
      return this.options;
   }

   public final int getParenCount() {
      return this.parenCount;
   }

   final void addParen() {
      this.parenCount++;
   }

   /** Sets the argument class (32, 64 or 96); the code of an operand token follows it. */
   public void setClassCode(short classCode) {
      this.classCode = classCode;
      // Codes below 32 have no class bits, and class 0 leaves the code as it is.
      if (this.code >= 32 && classCode != 0) {
         // For example, code 0x24 with class 0x40 becomes 0x44.
         this.code = (short)((this.code & ~0x60) | classCode);
      }
   }

   public void applyClass(short classCode) {
      setClassCode(classCode);
   }

   public final short getTokenClass() {
      return this.classCode;
   }

   /** How a name or reference in this token is to be evaluated: its argument class. */
   final int getEvalMode() {
      return this.classCode;
   }

   final short parentTokenCode() {
      // 0 when no consuming token is known.
      return this.parent != null ? this.parent.code : 0;
   }

   public int getTypeCode() {
      return getTokenBase(this.code);
   }

   public boolean isRefExpression() {
      return this.classCode == CLASS_REF;
   }

   public boolean isReference() {
      return false;
   }

   public boolean isCellReference() {
      return false;
   }

   public boolean isAreaReference() {
      return false;
   }

   public boolean isLiteral() {
      return false;
   }

   public boolean isVolatile() {
      return false;
   }

   /** Whether the reference may grow when rows or columns are inserted at its edge. */
   public boolean isExpandable() {
      return false;
   }

   /** A copy for another place or book; tokens without references are shared. */
   public RefToken relocate(BookCopyOptions options) {
      return this;
   }

   public boolean isValidFor(BookCopyOptions options) {
      return true;
   }

   public boolean sameAs(RefToken other) {
      // Same class and code only; subclasses add their own fields.
      return other != null && other.getClass() == getClass() && other.code == this.code;
   }

   public void hashInto(FormulaToken token) {
      token.addHash(this.code);
   }

   /** Runs the token: pushes its value or applies its operation to the stack. */
   public abstract void writeTo(CalcContext context) throws InterruptedException;

   /** Runs the token where a reference rather than a value is wanted. */
   public void writeRef(CalcContext context) {
      try {
         writeTo(context);
      } catch (InterruptedException e) {
         // Restores the interrupt flag for callers further up and leaves error 3 in the context
         // instead of throwing.
         Thread.currentThread().interrupt();
         context.setError((short)3);
      }
   }

   /** One step of the evaluation loop: moves the context on to the next token, then runs this one. */
   public final void evaluate(CalcContext context) throws InterruptedException {
      // Set before writeTo so that a token may send the loop elsewhere by changing currentToken
      // itself.
      context.currentToken = this.next;
      writeTo(context);
   }

   /** Writes the token's text into the writer's buffers. */
   public abstract void applyTo(FormulaWriter writer);

   /** File formats the token cannot be written in, as bits of the writer's options; none by default. */
   public int getMask() {
      return 0;
   }

   /** Of getMask's formats, those where the whole formula is written as empty. */
   public int getEmptyMask() {
      return 0;
   }

   /** Writes the token in file format. */
   public void emit(FormulaEncoder encoder) {
      encoder.writeToken(this.code);
   }

   /** Marks the books, names and regions the token refers to as used. */
   public void setUsed() {
   }

   /** Number of references the token contributes to its operator. */
   public int getRefCount() {
      return 0;
   }

   /** Lets a relocation pass adjust the token; only reference tokens take part. */
   public void fixup(CalcEngine engine) {
      // Tokens without a region are left alone.
      if (getRegionRef() != null) {
         engine.relocateRef(this);
      }
   }

   public void accept(CalcEngine engine) {
      fixup(engine);
   }

   public RegionRef getRegionRef() {
      return null;
   }

   public void setRegionRef(RegionRef region) {
   }

   public int getFirstRow() {
      return 0;
   }

   public int getFirstCol() {
      return 0;
   }

   public int getLastRow() {
      return 0;
   }

   public int getLastCol() {
      return 0;
   }

   public boolean isFirstRowRelative() {
      return false;
   }

   public boolean isFirstColRelative() {
      return false;
   }

   public boolean isLastRowRelative() {
      return false;
   }

   public boolean isLastColRelative() {
      return false;
   }

   public void setFirstRow(int row) {
   }

   public void setFirstCol(int col) {
   }

   public void setLastRow(int row) {
   }

   public void setLastCol(int col) {
   }
}
