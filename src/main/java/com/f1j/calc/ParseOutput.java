/*
 * Collects the parts a parser or file reader reports, in evaluation order, into a singly linked
 * token chain from firstToken to lastToken, and wraps the chain in a FormulaToken. Each add method
 * builds one token and appends it through addToken. At the same time it adjusts stackDepth by the
 * values the token pushes minus those it consumes. begin must come before every formula, because
 * it resets the chain and the per-formula flags that toFormula later reads. Class codes for
 * operators and functions follow argClass and explicitClasses, which the parser sets as it walks
 * arguments. ArrayToken and KeyToken evaluate, print and encode array constants and named keys.
 */
package com.f1j.calc;

import com.f1j.spreadsheet.FieldSource;
import com.quavivan.util.ArrayGrid;
import com.quavivan.util.CellValue;
import com.quavivan.util.TextBuffer;

/**
 * Builds the token chain of a formula as the parser (or the file reader) reports its parts in
 * evaluation order, and turns it into a FormulaToken. stackDepth follows the number of values the
 * chain leaves on the evaluation stack. The engine pools builders (nextFree); the protected add
 * methods are where a compiling builder (pro.FormulaCompiler) puts in its own tokens.
 */
public class ParseOutput extends Base {
   /**
    * Used here only by convert.
    */
   final CalcEngine engine;
   public ParseOutput nextFree;
   /**
    * The head of the chain, null until the first addToken after begin.
    */
   protected RefToken firstToken;
   protected RefToken lastToken;
   /**
    * Net count of values the chain leaves: operands add 1, and an operator or function adds 1
    * minus the number of values it consumes.
    */
   protected int stackDepth;
   protected boolean optimizeDisabled;
   /**
    * Kept across begin(isArray), which reuses the last setting.
    */
   boolean explicitClasses;
   /**
    * Copied into the FormulaToken by toFormula.
    */
   boolean alwaysCalc;
   boolean isArray;
   /** The class of the argument the next operator or function sits in, from the parser; else 0. */
   short argClass;

   public ParseOutput(CalcEngine engine) {
      this.engine = engine;
   }

   /** Starts a new formula. */
   public void begin(boolean isArray) {
      begin(isArray, this.explicitClasses);
   }

   /**
    * Drops the previous chain by forgetting its ends; the tokens themselves are not unlinked.
    */
   public void begin(boolean isArray, boolean explicitClasses) {
      this.firstToken = null;
      this.lastToken = null;
      this.stackDepth = 0;
      this.isArray = isArray;
      this.explicitClasses = explicitClasses;
      this.alwaysCalc = false;
      this.argClass = 0;
   }

   /** Starts a formula that is a single array constant. */
   public void beginArray(boolean explicitClasses) {
      begin(true, explicitClasses);
   }

   public void setExplicitClasses(boolean explicitClasses) {
      // Besides storing the flag, this also starts a new non-array formula, discarding any chain
      // built so far.
      this.explicitClasses = explicitClasses;
      begin(false, explicitClasses);
   }

   public void markAlwaysCalc() {
      this.alwaysCalc = true;
   }

   /** The formula built so far. */
   public FormulaToken toFormula() {
      // The builder keeps its chain, so begin is needed before the next formula to avoid appending
      // to this one.
      FormulaToken formula = new FormulaToken(this.firstToken);
      formula.alwaysCalc = this.alwaysCalc;
      return formula;
   }

   /** A formula read from a file, as the engine keeps formulas. */
   public FormulaToken convert(FormulaToken formula) {
      return this.engine.relocateToStore(formula);
   }

   /** Marks a formula read in the program's own format as written by an older version. */
   public void applyConversion() {
      // Array formulas become always-calculated; any other formula keeps the flag it already had.
      this.alwaysCalc |= this.isArray;
   }

   // ---- the chain ----

   /** Appends a token that changes the stack depth by stackDelta. */
   public void addToken(RefToken token, int stackDelta) {
      // An empty chain takes the token as its head; otherwise the token is linked after the
      // current tail.
      if (this.lastToken == null) {
         this.firstToken = token;
      } else {
         this.lastToken.next = token;
      }
      this.lastToken = token;
      // For example, a binary operator passes -1: two values in, one out.
      this.stackDepth += stackDelta;
   }

   public void addToken(Operator operator, int position) {
      addArithmeticToken(operator, position);
   }

   /** Puts replacement where token was, in this builder's chain. */
   protected void replaceToken(RefToken token, RefToken replacement) {
      // The tail is updated too, so later appends follow the replacement rather than the token it
      // replaced.
      this.firstToken = replaceToken(this.firstToken, token, replacement);
      if (this.lastToken == token) {
         this.lastToken = replacement;
      }
   }

   /** Puts replacement where token was in the chain from first, and returns the new first token. */
   public static RefToken replaceToken(RefToken first, RefToken token, RefToken replacement) {
      // The replacement takes over the old token's successor and parenthesis count, so the rest of
      // the chain and the printed parentheses stay the same.
      replacement.next = token.next;
      replacement.parenCount = token.parenCount;
      if (first == token) {
         return replacement;
      }
      RefToken t = first;
      // Precondition: token is in the chain after first; the walk stops at its predecessor.
      while (t.next != token) {
         t = t.next;
      }
      t.next = replacement;
      return first;
   }

   /** A copy of one token, out of any chain. */
   static RefToken cloneToken(RefToken token) {
      return token.shallowCopy();
   }

   /**
    * The class a token gets: an operator in an argument of the array class (SUMPRODUCT, MMULT)
    * gets it, and works on blocks of cells as arrays; else the value class when classes are
    * explicit; 0 leaves it to the token.
    */
   protected short classifyOperator(Operator op) {
      // The array class of the enclosing argument wins over explicitClasses.
      return this.argClass == CLASS_ARRAY ? CLASS_ARRAY : this.explicitClasses ? CLASS_VALUE : 0;
   }

   /** As classifyOperator: a function in an argument of the array class runs on each element. */
   protected short classifyFunction(FormulaFunction function, int argCount) {
      return this.argClass == CLASS_ARRAY ? CLASS_ARRAY : this.explicitClasses ? function.getArgClass() : 0;
   }

   protected void finishToken(RefToken token, short operandClass) {
      token.applyClass(operandClass);
   }

   // ---- operators and structure ----

   /** A token with only a code: a missing argument (22) or another operator. */
   protected void addOpcode(short code, int position, int stackDelta) {
      addToken(new OperatorToken(code, position), stackDelta);
   }

   protected void addArithmeticToken(Operator op, int position) {
      RefToken token = new OperatorToken(op.opcode, position);
      short cls = classifyOperator(op);
      // A class of 0 leaves the token's own default in place.
      if (cls != 0) {
         token.setClassCode(cls);
      }
      // Stack change is 1 minus the arity: -1 for a binary operator, 0 for a unary one.
      addToken(token, 1 - op.getArity());
   }

   public void addOperator(Operator op, int position) {
      addArithmeticToken(op, position);
   }

   public void addOperator(short code, int position, int stackDelta) {
      addOpcode(code, position, stackDelta);
   }

   public void addSimpleToken(short code, int position, int stackDelta) {
      addOpcode(code, position, stackDelta);
   }

   /** The last part written is in parentheses. */
   public void addParen() {
      // The parenthesis belongs to the last token written; on an empty chain it is ignored.
      if (this.lastToken != null) {
         this.lastToken.addParen();
      }
   }

   // IF and CHOOSE evaluate their arguments in order, so the jump markers of the file format
   // carry nothing the evaluator needs.
   public void addIf() {
   }

   public void addChoose() {
   }

   public void addSkip() {
   }

   public void addIfAttribute() {
   }

   public void addChooseAttribute() {
   }

   public void addSkipAttribute() {
   }

   /** The file format's short form of SUM with one argument. */
   public void addSumAttribute(int argCount, int position) {
      // Builds the same token as addVarFunction, with function index 4 and the fixed code 65.
      addVarFunction(4, argCount, (short)65, position);
   }

   // ---- operands ----

   public void addValueToken(CellValue value, int position) {
      // A literal pushes one value.
      addToken(new Literal(value, position), 1);
   }

   public void addConstant(CellValue value, int position) {
      addValueToken(value, position);
   }

   public void addValue(CellValue value, int position) {
      addValueToken(value, position);
   }

   protected void addOperandToken(int column, int row, boolean columnRelative, boolean rowRelative, short code, int position) {
      CellRefToken token = new CellRefToken(code, position);
      // setReference takes the column first, while addRef receives the row first and swaps the
      // two.
      token.setReference(column, row, columnRelative, rowRelative);
      addToken(token, 1);
   }

   public void addRef(int row, int col, boolean rowRelative, boolean colRelative, short code, int position) {
      addOperandToken(col, row, colRelative, rowRelative, code, position);
   }

   public void addArea(int row1, int col1, int row2, int col2, boolean row1Relative, boolean col1Relative, boolean row2Relative, boolean col2Relative, short code, int position) {
      // RectBounds takes the block's corners row first.
      addToken(new RectBounds(row1, col1, row2, col2, row1Relative, col1Relative, row2Relative, col2Relative, code, position), 1);
   }

   public void addExternalRef(RegionRef region, int row, int col, boolean rowRelative, boolean colRelative, short code, int position) {
      CellRefToken token = new CellRefToken(code, position);
      token.setReference(col, row, colRelative, rowRelative);
      token.region = region;
      // an operator folded into it (FormulaCompiler) would be a local reference, without region
      token.foldable = false;
      addToken(token, 1);
   }

   public void addExternalArea(RegionRef region, int row1, int col1, int row2, int col2, boolean row1Relative, boolean col1Relative, boolean row2Relative, boolean col2Relative, short code, int position) {
      RectBounds token = new RectBounds(row1, col1, row2, col2, row1Relative, col1Relative, row2Relative, col2Relative, code, position);
      // Unlike addExternalRef, foldable is left as the token set it.
      token.region = region;
      addToken(token, 1);
   }

   /** A cell on other sheets, given column first. */
   public void addRef3d(RegionRef region, int col, int row, boolean colRelative, boolean rowRelative, short code, int position) {
      addExternalRef(region, row, col, rowRelative, colRelative, code, position);
   }

   /** A block on other sheets, given column first. */
   public void addArea3d(RegionRef region, int col1, int row1, int col2, int row2, boolean col1Relative, boolean row1Relative, boolean col2Relative, boolean row2Relative, short code, int position) {
      addExternalArea(region, row1, col1, row2, col2, row1Relative, col1Relative, row2Relative, col2Relative, code, position);
   }

   /** An array constant. */
   public void addArray(ArrayGrid grid, boolean copy, short code, int position) {
      // Without copy, the token shares the caller's grid, so later changes to that grid show up in
      // the formula.
      ArrayGrid values = grid;
      if (copy) {
         values = new ArrayGrid();
         values.copyFrom(grid);
      }
      addToken(new ArrayToken(values, code, position), 1);
   }

   /** A name resolved by a search handler, by its index there. */
   public void addSearchToken(short code, int index, int position) {
      // The index is boxed as an Integer; KeyToken.writeTo recognizes search names by that type.
      addToken(new KeyToken(Integer.valueOf(index), code, position), 1);
   }

   public void addFieldRef(NameKey key, short code, int position) {
      addToken(new KeyToken(key, code, position), 1);
   }

   public void addGroupRef(SharedGroupKey key, short code, int position) {
      addToken(new KeyToken(key, code, position), 1);
   }

   // ---- functions ----

   protected void addReferenceToken(int function, short code, int position) {
      FormulaFunction f = FormulaFunction.getFunction(function);
      // A fixed-argument function consumes exactly minArgs values: with minArgs 2 the stack
      // changes by -1. The class is applied through lastToken because the token has just been
      // appended.
      addToken(new FunctionToken(f, code, position), 1 - f.minArgs);
      short cls = classifyFunction(f, f.minArgs);
      if (cls != 0) {
         this.lastToken.setClassCode(cls);
      }
   }

   public void addFunction(int function, short code, int position) {
      addReferenceToken(function, code, position);
   }

   public void addVarFunction(int function, int argCount, short code, int position) {
      FormulaFunction f = FormulaFunction.getFunction(function);
      // The stack change comes from the given count: three arguments change it by -2. Only the
      // array class is applied here; explicitClasses is not consulted.
      addToken(new LoanFunctions(f, argCount, code, position), 1 - argCount);
      if (this.argClass == CLASS_ARRAY) {
         this.lastToken.setClassCode(CLASS_ARRAY);
      }
   }

   /** An array constant as a token: it pushes its values as an array. */
   static class ArrayToken extends RefToken {
      final ArrayGrid values;

      ArrayToken(ArrayGrid values, short code, int position) {
         super(code, position);
         this.values = values;
      }

      public void writeTo(CalcContext context) {
         Operand slot = context.getResult();
         // The constant is copied into a fresh array in the result slot, so evaluation can never
         // change the token's own values.
         ArrayGrid grid = slot.allocArray(this.values.getRows(), this.values.getCols());
         grid.copyFrom(this.values);
      }

      public void applyTo(FormulaWriter writer) {
         // writer.row2 is advanced before use, so each token's text goes into the next buffer in
         // turn.
         TextBuffer buffer = writer.buffers[++writer.row2];
         buffer.clear();
         buffer.appendChar('{');
         for (int r = 0; r < this.values.getRows(); r++) {
            if (r > 0) {
               buffer.appendChar(writer.arrayRowSeparator);
            }
            for (int c = 0; c < this.values.getCols(); c++) {
               if (c > 0) {
                  buffer.appendChar(writer.arrayColSeparator);
               }
               CellValue value = this.values.getCell(r, c);
               // Text is quoted; other values are formatted with the writer's engine group and
               // locale.
               if (value.isText()) {
                  buffer.appendChar('"');
                  buffer.append(value.text);
                  buffer.appendChar('"');
               } else {
                  value.formatTo(buffer, writer.engine.group, writer.localeInfo);
               }
            }
         }
         buffer.appendChar('}');
      }

      /** The token with 7 unused bytes; its values go to the continuation, after the formula's tokens. */
      public void emit(FormulaEncoder encoder) {
         super.emit(encoder);
         encoder.writeZeros(7);
         TokenStream stream = (TokenStream)encoder;
         // One continuation stream is created per encoder, on first use, and shared by every array
         // token of the formula. Their values therefore follow one another in token order.
         if (stream.continuation == null) {
            stream.continuation = new TokenStream() {};
         }
         FormulaEncoder data = stream.continuation;
         // the counterpart of BookFormulaIo.parseSharedArray: BIFF8 keeps columns-1 and rows-1
         int less = encoder.nativeFormat ? 1 : 0;
         data.writeByte(this.values.getCols() - less);
         data.writeShort(this.values.getRows() - less);
         // Each cell is a type byte and its payload. Numbers take 8 bytes, while logicals and
         // errors take a one-byte code plus 7 zero bytes, so every non-text cell takes 9 bytes.
         for (int r = 0; r < this.values.getRows(); r++) {
            for (int c = 0; c < this.values.getCols(); c++) {
               CellValue value = this.values.getCell(r, c);
               if (value.isText()) {
                  data.writeByte(2);
                  data.writeString(value.text.toString().toCharArray(), true);
               } else if (value.isNumber()) {
                  data.writeByte(1);
                  data.writeDouble(value.number);
               } else {
                  data.writeByte(value.isLogical() ? 4 : 16);
                  data.writeByte(value.isLogical() ? (int)value.number : CellValue.fromFormatId((short)value.number));
                  data.writeZeros(7);
               }
            }
         }
      }

      public boolean sameAs(RefToken other) {
         // Two array tokens match only when their cell values match as well.
         return super.sameAs(other) && ((ArrayToken)other).values.sameCells(this.values);
      }

      public boolean isLiteral() {
         return true;
      }
   }

   /**
    * A field, grouping or search name: a search name's value comes from the search handler (the
    * reference it stands for), a field's from the report whose bands hold the cell; without one,
    * and for the others, it is #NAME?.
    */
   static class KeyToken extends RefToken {
      final Object key;

      KeyToken(Object key, short code, int position) {
         super(code, position);
         this.key = key;
      }

      public void writeTo(CalcContext context) {
         Operand slot = context.getResult();
         // Checked in order: a search index needs a handler, a field name needs a sheet, and
         // anything else ends as error 5.
         if (this.key instanceof Integer && context.searchHandler != null) {
            context.searchHandler.apply(((Integer)this.key).intValue(), slot);
            return;
         }
         if (this.key instanceof NameKey && context.sheet != null) {
            // a field: its value in the row the report being written holds
            // (empty between rows)
            FieldSource source = context.sheet.getFieldSource(context.row, context.col);
            // A cell outside any field source, or a name the source does not know, falls through
            // to the error.
            com.f1j.spreadsheet.UnparsableToken field = source == null ? null : source.lookup(((NameKey)this.key).key);
            if (field != null) {
               slot.setValue(source.getValue(field));
               return;
            }
         }
         // A group key marks itself used and notifies the engine's sink before the error is set.
         if (this.key instanceof SharedGroupKey) {
            SharedGroupKey groupKey = (SharedGroupKey)this.key;
            groupKey.setNewIndexToUsed();
            groupKey.engine.notifySink(groupKey);
         }
         slot.setError((short)5);
      }

      public void applyTo(FormulaWriter writer) {
         // Printed as [name] for a field, as @group.virtual for a group, and otherwise through the
         // key's own string form, which for a search index is its number.
         TextBuffer buffer = writer.buffers[++writer.row2];
         buffer.clear();
         if (this.key instanceof NameKey) {
            buffer.appendChar('[');
            buffer.appendString(String.valueOf(((NameKey)this.key).key));
            buffer.appendChar(']');
         } else if (this.key instanceof SharedGroupKey) {
            SharedGroupKey groupKey = (SharedGroupKey)this.key;
            buffer.appendChar('@');
            buffer.appendString(String.valueOf(groupKey.groupName.key));
            buffer.appendChar('.');
            buffer.appendString(String.valueOf(groupKey.virtualName.key));
         } else {
            buffer.appendString(String.valueOf(this.key));
         }
      }

      public boolean sameAs(RefToken other) {
         // Keys are compared with equals, so two tokens with equal NameKey or Integer keys count
         // as the same.
         return super.sameAs(other) && ((KeyToken)other).key.equals(this.key);
      }

      public void setUsed() {
         // Integer keys have no used state to set.
         if (this.key instanceof NameKey) {
            ((NameKey)this.key).setNewIndexToUsed();
         } else if (this.key instanceof SharedGroupKey) {
            ((SharedGroupKey)this.key).setNewIndexToUsed();
         }
      }
   }

   // The forms the file reader reports references in: a cell as row, column and their flags; a
   // block as first and last row, then first and last column.
   public void addCellRef(int row, int col, boolean rowRelative, boolean colRelative, short code, int position) {
      addRef(row, col, rowRelative, colRelative, code, position);
   }

   public void addAreaRef(int row1, int row2, int col1, int col2, boolean row1Relative, boolean col1Relative, boolean row2Relative, boolean col2Relative, short code, int position) {
      // Reorders the reader's row1, row2, col1, col2 into addArea's row1, col1, row2, col2.
      addArea(row1, col1, row2, col2, row1Relative, col1Relative, row2Relative, col2Relative, code, position);
   }

   public void addCellRef3d(RegionRef region, int row, int col, boolean rowRelative, boolean colRelative, short code, int position) {
      addExternalRef(region, row, col, rowRelative, colRelative, code, position);
   }

   public void addAreaRef3d(RegionRef region, int row1, int row2, int col1, int col2, boolean row1Relative, boolean col1Relative, boolean row2Relative, boolean col2Relative, short code, int position) {
      addExternalArea(region, row1, col1, row2, col2, row1Relative, col1Relative, row2Relative, col2Relative, code, position);
   }

   public void addFieldToken(NameKey key, short code, int position) {
      addFieldRef(key, code, position);
   }

   public void addRefPairToken(SharedGroupKey key, short code, int position) {
      addGroupRef(key, code, position);
   }

   /** A search name of the program's own format, by its index. */
   public void addExtended(int index, int position) {
      // Always uses code 2176 for the program's own search names.
      addSearchToken((short)2176, index, position);
   }
}
