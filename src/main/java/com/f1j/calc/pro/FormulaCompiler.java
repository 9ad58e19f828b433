/*
 * Builds the token list for a parsed formula by overriding the base parser's output callbacks, so
 * that, unless optimization is disabled, operands, literal values and some operators and functions
 * become specialized tokens. When an arithmetic operator or one of a few functions follows a
 * foldable cell reference or a number literal, that preceding token is replaced by one combined
 * token carrying its reference or value, so evaluation handles one token instead of two. Each
 * callback relies on lastToken being the token just emitted and keeps stackDepth in step with the
 * pushes and pops of what it adds. finishToken rebuilds a reference whose code becomes 36 once its
 * operand class is applied.
 */
package com.f1j.calc.pro;

import com.f1j.calc.Base;
import com.f1j.calc.BaseToken;
import com.f1j.calc.CellRefToken;
import com.f1j.calc.FormulaFunction;
import com.f1j.calc.Operator;
import com.f1j.calc.ParseOutput;
import com.f1j.calc.RefToken;
import com.quavivan.util.CellValue;
import com.quavivan.util.TextBuffer;

public class FormulaCompiler extends ParseOutput {
    /**
     * Same registry object that is passed to the superclass, kept here with its CodeRegistry type.
     */
    CodeRegistry context;

    FormulaCompiler(CodeRegistry registry) {
        super(registry);
        this.context = registry;
    }

    /**
     * Opcode 22 becomes a MissingArgToken at the given position, added with the same stack delta;
     * every other code goes to the superclass unchanged.
     */
    protected void addOpcode(short code, int position, int stackDelta) {
        switch(code) {
            case 22:
                this.addToken(new MissingArgToken(position), stackDelta);
                break;
            default:
                super.addOpcode(code, position, stackDelta);
        }

    }

    /**
     * With optimization on, the reference is built by createOperandToken and counted as one stack
     * push; otherwise the base class builds it.
     */
    protected void addOperandToken(int column, int row, boolean isCol, boolean isRow, short code, int position) {
        if (this.optimizeDisabled) {
            super.addOperandToken(column, row, isCol, isRow, code, position);
        } else {
            CellRefToken operand = createOperandToken(column, row, isCol, isRow, code, position);
            this.addToken(operand, 1);
        }

    }

    /**
     * Value operands get RelativeValueRefToken when both column and row are relative and
     * ValueRefToken otherwise; all other codes get a plain CellRefToken keeping that code. The
     * coordinates and relative flags are then set on whichever token was chosen.
     */
    private static CellRefToken createOperandToken(int column, int row, boolean isCol, boolean isRow, short code, int position) {
        CellRefToken token = Base.isValueOperand(code) ? (isCol & isRow ? new RelativeValueRefToken(position) : new ValueRefToken(position)) : new CellRefToken(code, position);
        token.setReference(column, row, isCol, isRow);
        return token;
    }

    /**
     * Value type 1 becomes a number, 2 a string copied from offset 0 for the text length, 3 a
     * boolean from isNonZero and 4 an error from its short number; any other type becomes a
     * MissingArgToken. Every literal counts as one push.
     */
    public void addValueToken(CellValue value, int opcode) {
        if (this.optimizeDisabled) {
            super.addValueToken(value, opcode);
        } else {
            RefToken token;
            switch(value.getType()) {
                case 1:
                    token = new NumberPtg(value.number, opcode);
                    break;
                case 2:
                    token = new StringToken(value.text.chars, 0, value.text.length, opcode);
                    break;
                case 3:
                    token = new BoolToken(value.isNonZero(), opcode);
                    break;
                case 4:
                    token = new ErrorToken(value.getShortNumber(), opcode);
                    break;
                default:
                    token = new MissingArgToken(opcode);
            }

            this.addToken(token, 1);
        }

    }

    /**
     * Folding is tried only when classifyOperator returns 0. For A1+B1 the last token is B1: if B1
     * is foldable and both its column and row are relative, an AddCellOp carrying B1's reference
     * replaces B1, otherwise an AddRangeOp does. Number literals fold only for add, subtract,
     * multiply and divide.
     */
    protected void addArithmeticToken(Operator op, int opcode) {
        short code = this.classifyOperator(op);
        CellRefToken operand = null;
        NumberPtg const_ = null;
        RefToken token = null;
        RefToken generic = null;
        boolean ref_ = false;
        int range = 0;
        int is_const = 0;
        int arity = op.getArity();
        // A preceding reference or number token may be folded into a specialized operator token
        if (code == 0 && this.lastToken != null) {
            Class tokenClass = this.lastToken.getClass();

            // Classes are compared by identity, so only these exact reference classes or the exact
            // number class qualify, not subclasses of them.
            if (tokenClass != CodeRegistry.cellRefClass && tokenClass != CodeRegistry.valueRefClass && tokenClass != CodeRegistry.relativeValueRefClass) {
                if (tokenClass == CodeRegistry.numberClass) {
                    const_ = (NumberPtg)this.lastToken;
                    is_const = 1;
                }
            } else {
                operand = (CellRefToken)this.lastToken;
                ref_ = operand.foldable;
                // range is 1 only when column and row are both relative, which selects the Cell
                // variants below.
                range = operand.columnRelative && operand.rowRelative ? 1 : 0;
            }
        }

        switch(op.opcode) {
            case 3:
                if (ref_) {
                    token = range != 0 ? new AddCellOp(opcode) : new AddRangeOp(opcode);
                } else if (is_const != 0) {
                    token = new AddConstOp(opcode);
                } else {
                    generic = new CopyOp(opcode);
                }
                break;
            case 4:
                if (ref_) {
                    token = range != 0 ? new SubCellOp(opcode) : new SubRangeOp(opcode);
                } else if (is_const != 0) {
                    token = new SubConstOp(opcode);
                } else {
                    generic = new ParenOp(opcode);
                }
                break;
            case 5:
                if (ref_) {
                    token = range != 0 ? new MulCellOp(opcode) : new MulRangeOp(opcode);
                } else if (is_const != 0) {
                    token = new MulConstOp(opcode);
                } else {
                    generic = new PercentOp(opcode);
                }
                break;
            case 6:
                if (ref_) {
                    token = range != 0 ? new DivCellOp(opcode) : new DivRangeOp(opcode);
                } else if (is_const != 0 && const_.value != (double)0.0F) {
                    token = new DivConstOp(opcode);
                } else {
                    generic = new FlipOp(opcode);
                }
                break;
            case 7:
                generic = new AxisOp(opcode);
                break;
            case 8:
                generic = new DeleteOp(opcode);
                break;
            case 9:
                generic = new AssignOp(opcode);
                break;
            case 10:
                generic = new AllocOp(opcode);
                break;
            case 11:
                generic = new GroupOp(opcode);
                break;
            case 12:
                generic = new IncrementOp(opcode);
                break;
            case 13:
                generic = new InsertRowsOp(opcode);
                break;
            case 14:
                generic = new AdjustOp(opcode);
                break;
            case 15:
                generic = new IntersectOp(opcode);
                break;
            case 16:
                generic = new UnionOp(opcode);
                break;
            case 17:
                generic = new RangeOp(opcode);
                break;
            case 18:
                generic = new UnaryPlusOp(opcode);
                break;
            case 19:
                // Negation folds a reference but never a number literal.
                if (ref_) {
                    token = range != 0 ? new NegCellOp(opcode) : new NegRangeOp(opcode);
                } else {
                    generic = new NegateOp(opcode);
                }
                break;
            case 20:
                generic = new PostfixPercentOp(opcode);
        }

        // A folded token is either a reference token, which copies the absorbed operand's
        // reference, or a number token, which copies the absorbed constant.
        if (token != null) {
            if (token instanceof CellRefToken) {
                ((CellRefToken)token).setReference(operand.column, operand.row, operand.columnRelative, operand.rowRelative);
            } else {
                ((NumberPtg)token).value = const_.value;
            }

            // The replacement only takes the old token's place, so the depth is changed here by 1
            // - arity as if the operator had been appended: -1 for a binary operator, 0 for
            // negation, while the absorbed operand's push stays counted.
            this.stackDepth += 1 - arity;
            this.replaceToken(this.lastToken, token);
        } else {
            // An unfolded operator records its classification code and is appended with the same 1
            // - arity delta.
            generic.setClassCode(code);
            this.addToken(generic, 1 - op.getArity());
        }

    }

    /**
     * Works like addArithmeticToken for a fixed set of function numbers: a foldable reference just
     * before functions 20, 24 or 294 is absorbed into a reference-carrying token, other listed
     * numbers get dedicated function tokens, and any unlisted number goes to the base class.
     */
    protected void addReferenceToken(int function, short opcode, int nArgs) {
        CellRefToken operand = null;
        CellRefToken refToken = null;
        BaseToken funcToken = null;
        boolean ref_ = false;
        int range = 0;
        FormulaFunction func = FormulaFunction.getFunction(function);
        // Classification uses the function's minimum argument count rather than nArgs.
        short code = this.classifyFunction(func, func.minArgs);
        if (code == 0 && this.lastToken != null) {
            Class tokenClass = this.lastToken.getClass();

            if (tokenClass == CodeRegistry.cellRefClass || tokenClass == CodeRegistry.valueRefClass || tokenClass == CodeRegistry.relativeValueRefClass) {
                operand = (CellRefToken)this.lastToken;
                ref_ = operand.foldable;
                range = operand.columnRelative && operand.rowRelative ? 1 : 0;
            }
        }

        switch(function) {
            case 20:
                if (ref_) {
                    refToken = range != 0 ? new SqrtCellOp(nArgs) : new SqrtRangeOp(nArgs);
                } else {
                    funcToken = new ConstRefOp(func, nArgs);
                }
                break;
            case 21:
                funcToken = new ExpOp(func, nArgs);
                break;
            case 22:
                funcToken = new LnOp(func, nArgs);
                break;
            case 24:
                if (ref_) {
                    // AbsCellOp is chosen for any foldable reference, whether relative or not.
                    refToken = new AbsCellOp(nArgs);
                } else {
                    funcToken = new AbsOp(func, nArgs);
                }
                break;
            case 26:
                funcToken = new SignOp(func, nArgs);
                break;
            case 63:
                funcToken = new ArrayOp(func, nArgs);
                break;
            case 294:
                if (ref_) {
                    refToken = range != 0 ? new NormsDistCell(nArgs) : new NormsDistRangeOp(nArgs);
                } else {
                    funcToken = new NormsDistConstOp(func, nArgs);
                }
        }

        // A reference-folded function replaces its operand in place and leaves stackDepth
        // unchanged.
        if (refToken != null) {
            refToken.setReference(operand.column, operand.row, operand.columnRelative, operand.rowRelative);
            this.replaceToken(this.lastToken, refToken);
        } else if (funcToken != null) {
            // Appended with 1 - minArgs as its delta; the class code is set on lastToken after the
            // add.
            this.addToken(funcToken, 1 - func.minArgs);
            this.lastToken.setClassCode(code);
        } else {
            super.addReferenceToken(function, opcode, nArgs);
        }

    }

    /**
     * The operand class is applied first; if the code is then 36 the token is cast to a reference
     * and rebuilt through createOperandToken from its base code, position and reference, so the
     * specialized reference kind is chosen, and the rebuilt token takes its place.
     */
    protected void finishToken(RefToken token, short operandClass) {
        token.applyClass(operandClass);
        if (token.getCode() == 36) {
            CellRefToken reference = (CellRefToken)token;
            RefToken replacement = createOperandToken(reference.column, reference.row, reference.columnRelative, reference.rowRelative, reference.getBaseCode(), reference.getPosition());
            this.replaceToken(token, replacement);
        }

    }
}
