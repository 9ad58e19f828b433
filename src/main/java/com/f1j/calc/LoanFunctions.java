/*
 * Runs a family of built-in spreadsheet functions as one formula token, plus the static financial
 * and lookup helpers those functions share. execute takes the arguments from CalcContext.stack,
 * starting at base and ending at the context's current position, and branches on opcode. Each
 * branch either hands the whole argument block to an engine function object through context.invoke
 * or computes the result inline, and it writes the result into stack[base]. The financial helpers
 * write into an Operand passed to them, not a return value, so they can be chained. Several
 * branches reuse shared context scratch objects (scratchBuf, startDate/endDate, cursor, resolver,
 * rangeIter), so those hold no state across calls.
 */
package com.f1j.calc;

import com.f1j.math.MathUtil;
import com.f1j.spreadsheet.BookCopyOptions;
import com.f1j.spreadsheet.CellData;
import com.f1j.spreadsheet.CellRange;
import com.f1j.spreadsheet.CellRecordArray;
import com.f1j.spreadsheet.ColumnIterator;
import com.f1j.spreadsheet.RangeReferenceFormatter;
import com.f1j.spreadsheet.RefResolver;
import com.f1j.spreadsheet.RefSequence;
import com.f1j.spreadsheet.SheetImpl;
import com.quavivan.util.ArrayGrid;
import com.quavivan.util.CellValue;
import com.quavivan.util.DateTime;
import com.quavivan.util.ObjConst;
import com.quavivan.util.ParseCursor;
import com.quavivan.util.TextBuffer;
import com.quavivan.util.WeightTable;

public class LoanFunctions extends FunctionBase {

    /**
     * Copied from the function at construction and used as the only switch key in execute. It is
     * public and writable, so changing it redirects dispatch for this token.
     */
    public short opcode;

    public LoanFunctions( FormulaFunction function, int argCount, short flags, int extra ) {
        super( function, argCount, flags, extra );
        this.opcode = function.opcode;
    }

    /**
     * The options are not consulted. The copy is rebuilt from the same function, argument count,
     * flags and extra, so its opcode is read again from function.opcode rather than taken from
     * this token's field.
     */
    public RefToken copyWith( BookCopyOptions options ) {
        return new LoanFunctions( this.function, this.argCount, this.getFlags(), this.getExtra() );
    }

    // Day difference on a 360-day year; the day fields of both dates are restored before returning.
    public static double days360( DateTime start, DateTime end, boolean european ) {
        // The day fields are saved because both DateTime arguments belong to the caller (execute
        // passes the context's shared startDate/endDate) and are edited in place. Only the days
        // are put back; a month or year advanced in the US branch keeps its new value.
        short startDay = start.m_nDay;
        short endDay = end.m_nDay;
        if( european ) {
            if( end.m_nDay == 31 ) {
                end.m_nDay = 30;
            }

            if( start.m_nDay == 31 ) {
                start.m_nDay = 30;
            }
        }
        else {
            // Under the US rule a start date on the last day of its month becomes day 30.
            // February's last day is 28 or 29 depending on leap year, and every other month is
            // compared with 31, so a start on the 30th of a 30-day month stays 30. For example 29
            // Feb of a leap year becomes 30 Feb.
            if( start.m_nDay == (start.m_nMonth == 2 ? DateTime.isLeapYear( start.m_nYear ) ? 29 : 28 : 31) ) {
                start.m_nDay = 30;
            }

            // An end day of 31 rolls to the first of the next month when the adjusted start day is
            // below 30, otherwise it becomes 30. Example: 15 Jan to 31 Mar moves the end to 1 Apr,
            // giving 3*30 + 0 - (0*30 + 14) = 76.
            if( end.m_nDay == 31 ) {
                if( start.m_nDay < 30 ) {
                    end.m_nDay = 1;
                    if( ++end.m_nMonth > 12 ) {
                        end.m_nMonth = 1;
                        end.m_nYear++;
                    }
                }
                else {
                    end.m_nDay = 30;
                }
            }
        }

        // Each date becomes a day count on a 360-day calendar of twelve 30-day months. The 1900
        // offset cancels in the difference, so only whole years times 360 plus months times 30
        // plus day matter. Example: 30 Jan to 30 Jun of one year is 150.
        int startSerial = (start.m_nYear - 1900) * 360 + (start.m_nMonth - 1) * 30 + (start.m_nDay - 1);
        int endSerial = (end.m_nYear - 1900) * 360 + (end.m_nMonth - 1) * 30 + (end.m_nDay - 1);
        start.m_nDay = startDay;
        end.m_nDay = endDay;
        return endSerial - startSerial;
    }

    public void execute( CalcContext context ) throws InterruptedException {
        // Stored before dispatch so that argument checks made during this call see this token's
        // minimum argument count.
        context.curMinArgs = this.minArgs;
        Operand[] stack = context.stack;
        int argCount = this.argCount;
        // Arguments sit at stack[base] through stack[context.current.position], and the result is
        // left in stack[base]. Example: three arguments with the current position at 10 give base
        // 8 and arguments in slots 8, 9 and 10. With no arguments, base is one past the current
        // position.
        int base = context.current.position - (argCount - 1);
        switch( this.opcode ) {
        case 0:
            context.invoke( context.engine.countFunc, argCount, base, true );
            break;
        case 4:
            context.invoke( context.engine.sumFunc, argCount, base );
            break;
        case 1:
            // With three arguments the first is the condition. A nonzero value copies the second
            // argument into the result slot and zero copies the third, so only one of the two
            // branch values survives.
            if( argCount == 3 ) {
                if( stack[base].checkArg( context, false ) ) {
                    stack[base].assignFrom( stack[base + (stack[base].isNonZero() ? 1 : 2)] );
                    break;
                }

                context.rejectArgs( 3, base );
                break;
            }

            // The jump tokens are not kept, so a true condition reaches here too: it takes the
            // second argument, a false one gives FALSE.
            if( !stack[base].checkArg( context, false ) ) {
                context.rejectArgs( 2, base );
                break;
            }
            if( stack[base].isNonZero() ) {
                stack[base].assignFrom( stack[base + 1] );
                break;
            }
            stack[base].setBoolean( false );
            break;
        case 5:
            // These aggregate delegations raise context.deferred to 1 just for the invoke and
            // lower it afterwards, so the flag never leaks to later tokens. The count, sum, and/or
            // and sum-of-squares delegations leave it untouched.
            context.deferred = 1;
            context.invoke( context.engine.averageFunc, argCount, base );
            context.deferred = 0;
            break;
        case 6:
            context.deferred = 1;
            context.invoke( context.engine.minFunc, argCount, base );
            context.deferred = 0;
            break;
        case 7:
            context.deferred = 1;
            context.invoke( context.engine.maxFunc, argCount, base );
            context.deferred = 0;
            break;
        case 8: {
            Operand operand = stack[base];
            // With no arguments and no array-formula reference token, the result is the 1-based
            // row of the reference token or of the cell being calculated. Otherwise a count-by-1
            // array is filled from the token's RelativeRef, taking ref.col as the first value and
            // ref.row as the last. Example: col 2 and row 4 give 3, 4, 5.
            if( argCount == 0 ) {
                if( !context.hasRefToken() ) {
                    operand.setInteger( (context.refTok != null ? context.refTok.row : context.row) + 1 );
                    break;
                }

                RelativeRef ref = (RelativeRef) context.refTok.formula.ref;
                int first = ref.col;
                int count = ref.row - first + 1;
                ArrayGrid grid = operand.resize( count, 1 );

                for( int n = 0; n < count; ++n ) {
                    grid.getCell( n, 0 ).setInteger( first + n + 1 );
                }

                break;
            }

            // A reference sequence is accepted only with exactly one member, which is then turned
            // back into a plain reference so the cell and area checks below can handle it.
            // Sequences of two or more give error code 4.
            if( operand.hasSequence() ) {
                RefSequence seq = operand.seq;
                if( seq.count() != 1 ) {
                    operand.setError( (short) 4 );
                    break;
                }

                operand.setRefAt( seq.sheet, seq.valueAt( 0 ) );
            }

            if( operand.isCell() ) {
                operand.setInteger( operand.getRow1() + 1 );
                break;
            }

            // An area gives a column of 1-based row numbers, one per row. Example: rows 5 to 7
            // (0-based) give 6, 7, 8. If the resized operand does not report exactly that many
            // rows, the result is error code 4 instead.
            if( operand.isArea() ) {
                int row1 = operand.getRow1();
                int rows = operand.getRow2() - row1 + 1;
                operand.resize( rows, 1 );
                if( rows != operand.getRowCount() ) {
                    operand.setError( (short) 4 );
                    break;
                }

                for( int n = 0; n < rows; ++n ) {
                    operand.array.getCell( n, 0 ).setInteger( row1 + n + 1 );
                }

                break;
            }

            operand.setError( (short) 4 );
            break;
        }
        case 9: {
            Operand operand = stack[base];
            if( argCount == 0 ) {
                if( !context.hasRefToken() ) {
                    // Column counterpart of the row branch above: a 1-based column for a single
                    // cell, and a 1-by-count row array for an area or an array-formula token. For
                    // the token it reads RelativeRef.colOffset as the first value and rowOffset as
                    // the last.
                    operand.setInteger( (context.refTok != null ? context.refTok.col : context.col) + 1 );
                    break;
                }

                RelativeRef ref = (RelativeRef) context.refTok.formula.ref;
                short first = ref.colOffset;
                int count = ref.rowOffset - first + 1;
                ArrayGrid grid = operand.resize( 1, count );

                for( int n = 0; n < count; ++n ) {
                    grid.getCell( 0, n ).setInteger( first + n + 1 );
                }

                break;
            }

            if( operand.hasSequence() ) {
                RefSequence seq = operand.seq;
                if( seq.count() != 1 ) {
                    operand.setError( (short) 4 );
                    break;
                }

                operand.setRefAt( seq.sheet, seq.valueAt( 0 ) );
            }

            if( operand.isCell() ) {
                operand.setInteger( operand.getCol1() + 1 );
                break;
            }

            if( operand.isArea() ) {
                int col1 = operand.getCol1();
                int cols = operand.getCol2() - col1 + 1;
                operand.resize( 1, cols );
                // As with rows, a resize that does not yield exactly cols columns gives error code
                // 4. The values are written through the first grid row, so column 3 to 5 (0-based)
                // gives 4, 5, 6.
                if( cols != operand.getColCount() ) {
                    operand.setError( (short) 4 );
                    break;
                }

                CellValue[] cells = operand.array.getRow( 0 );

                for( int n = 0; n < cols; ++n ) {
                    cells[n].setInteger( col1 + n + 1 );
                }

                break;
            }

            operand.setError( (short) 4 );
            break;
        }
        case 11:
            // The rate argument is turned into a growth factor and the remaining arguments are
            // evaluated by the engine's rate variable, as growthFactor shows.
            growthFactor( context, stack, base, argCount );
            break;
        case 12:
            context.deferred = 1;
            context.invoke( context.engine.stdevFunc, argCount, base );
            context.deferred = 0;
            break;
        case 13: {
            CellValue value = stack[base];
            // The optional second argument is checked with the locale's currency decimal places
            // passed along, but the count actually used is 2 when that argument is absent and the
            // truncated argument value otherwise.
            if( context.checkArgs( argCount, base ) && (argCount < 2 || stack[base + 1].checkArg( context, context.localeInfo.m_nCurrencyDecimalPlaces )) ) {
                int decimals = argCount < 2 ? 2 : (int) ((CellValue) stack[base + 1]).number;
                // More than 127 decimals gives error code 3. A negative count is handed to
                // MathUtil.roundToSignificant to round the number itself, and the text is then
                // printed with no decimals.
                if( decimals > 127 ) {
                    value.setError( (short) 3 );
                }
                else {
                    if( decimals < 0 ) {
                        value.number = MathUtil.roundToSignificant( value.number, decimals );
                        decimals = 0;
                    }

                    context.scratchBuf.clear();
                    // A negative number is printed as its magnitude wrapped in the locale's
                    // negative prefix and suffix, and other numbers use the positive pair.
                    // Grouping is always requested (true) through the engine's group settings. The
                    // text is cut to 32767 characters before it is copied into the result.
                    if( value.number < 0.0D ) {
                        context.scratchBuf.appendString( context.localeInfo.getNegPrefix( true, false ) );
                        context.scratchBuf.append( -value.number, true, decimals, context.engine.group );
                        context.scratchBuf.appendString( context.localeInfo.getNegSuffix( true, false ) );
                    }
                    else {
                        context.scratchBuf.appendString( context.localeInfo.getPosPrefix( true, false ) );
                        context.scratchBuf.append( value.number, true, decimals, context.engine.group );
                        context.scratchBuf.appendString( context.localeInfo.getPosSuffix( true, false ) );
                    }

                    context.scratchBuf.truncate( 32767 );
                    value.setTextCopy( context.scratchBuf );
                }
            }
            else {
                context.rejectArgs( argCount, base );
            }
            break;
        }
        case 14: {
            CellValue value = stack[base];
            // Fixed-decimal text without currency signs. The optional third argument is a flag:
            // when nonzero, append is called with grouping switched off.
            if( context.checkArgs( argCount, base ) && (argCount < 2 || stack[base + 1].checkArg( context, 2 )) && (argCount < 3 || stack[base + 2].checkArg( context, false, false )) ) {
                int decimals = 2;
                boolean noCommas = false;
                if( argCount >= 2 ) {
                    decimals = (int) ((CellValue) stack[base + 1]).number;
                }

                if( argCount >= 3 ) {
                    noCommas = stack[base + 2].isNonZero();
                }

                if( decimals > 127 ) {
                    value.setError( (short) 3 );
                }
                else {
                    if( decimals < 0 ) {
                        value.number = MathUtil.roundToSignificant( value.number, decimals );
                        decimals = 0;
                    }

                    context.scratchBuf.clear();
                    context.scratchBuf.append( value.number, !noCommas, decimals, context.engine.group );
                    context.scratchBuf.truncate( 32767 );
                    value.setTextCopy( context.scratchBuf );
                }
            }
            else {
                context.rejectArgs( argCount, base );
            }
            break;
        }
        case 28: {
            Operand value = stack[base];
            Operand lookupVector = stack[base + 1];
            // With two arguments the lookup vector also serves as the result vector.
            Operand resultVector = argCount < 3 ? lookupVector : stack[base + 2];
            value.evaluate( context );
            if( !value.isError() && (lookupVector.hasGrid() || lookupVector.isCellRef()) && (resultVector.hasGrid() || resultVector.isCellRef()) ) {
                int row1 = lookupVector.getRow1();
                int row2 = lookupVector.getRow2();
                int col1 = lookupVector.getCol1();
                int col2 = lookupVector.getCol2();
                int resultRow1 = resultVector.getRow1();
                int resultRow2 = resultVector.getRow2();
                int resultCol1 = resultVector.getCol1();
                int resultCol2 = resultVector.getCol2();
                // An inline array has no sheet position, so its bounds are replaced by 0-based
                // grid indexes. The result found later is then read from the array rather than
                // from a sheet.
                if( lookupVector.hasGrid() ) {
                    ArrayGrid grid = lookupVector.asGrid();
                    row1 = 0;
                    row2 = grid.getRows() - 1;
                    col1 = 0;
                    col2 = grid.getCols() - 1;
                }

                if( resultVector.hasGrid() ) {
                    ArrayGrid grid = resultVector.asGrid();
                    resultRow1 = 0;
                    resultRow2 = grid.getRows() - 1;
                    resultCol1 = 0;
                    resultCol2 = grid.getCols() - 1;
                }

                // With an explicit result vector that is two-dimensional (more than one row and
                // more than one column) while the lookup vector holds more than one cell, the
                // result is error code 7.
                if( (row2 + 1 - row1) * (col2 + 1 - col1) > 1 && argCount == 3 && resultRow1 != resultRow2 && resultCol1 != resultCol2 ) {
                    value.setError( (short) 7 );
                    break;
                }

                // Match type 1 and orientation 2 make binaryLookup pick its direction from the
                // lookup vector's shape and use a sorted search. Offset -1 selects the last row or
                // column of the result vector, and false asks for the cell rather than a position.
                binaryLookup( context, lookupVector.sheet, value, value, lookupVector, row1, col1, row2, col2, resultVector.sheet, resultVector, resultRow1, resultCol1, resultRow2, resultCol2, (short) 1, (short) 2, -1, false );
            }
            else {
                context.rejectArgs( argCount, base );
            }
            break;
        }
        case 29:
            indexValue( context, stack, base, argCount );
            break;
        case 36:
            context.invoke( context.engine.andFunc, argCount, base, false );
            break;
        case 37:
            context.invoke( context.engine.orFunc, argCount, base, false );
            break;
        case 46:
            context.deferred = 1;
            context.invoke( context.engine.varFunc, argCount, base );
            context.deferred = 0;
            break;
        case 56:
            // When five arguments are given, only the first four are checked as numbers. The fifth
            // is a separate true/false flag that says whether payments fall at the start of each
            // period. The fourth, when present, is passed on as the operand holding the future
            // value.
            if( context.checkArgs( argCount == 5 ? 4 : argCount, base ) && (argCount < 5 || stack[base + 4].checkArg( context, false, false )) ) {
                boolean atStart = argCount >= 5 ? stack[base + 4].isNonZero() : false;
                negatedPresentValue( stack[base], ((CellValue) stack[base]).number, ((CellValue) stack[base + 1]).number, ((CellValue) stack[base + 2]).number, argCount >= 4 ? stack[base + 3] : null, atStart );
            }
            else {
                context.rejectArgs( argCount, base );
            }
            break;
        case 57: {
            Operand result = stack[base];
            if( context.checkArgs( argCount == 5 ? 4 : argCount, base ) && (argCount < 5 || stack[base + 4].checkArg( context, false, false )) ) {
                boolean atStart = argCount >= 5 ? stack[base + 4].isNonZero() : false;
                negatedFutureValue( result, ((CellValue) result).number, ((CellValue) stack[base + 1]).number, ((CellValue) stack[base + 2]).number, argCount >= 4 ? stack[base + 3] : null, atStart );
            }
            else {
                context.rejectArgs( argCount, base );
            }
            break;
        }
        case 58:
            if( context.checkArgs( argCount == 5 ? 4 : argCount, base ) && (argCount < 5 || stack[base + 4].checkArg( context, false, false )) ) {
                boolean atStart = argCount >= 5 ? stack[base + 4].isNonZero() : false;
                nper( stack[base], ((CellValue) stack[base]).number, ((CellValue) stack[base + 1]).number, ((CellValue) stack[base + 2]).number, argCount >= 4 ? stack[base + 3] : null, atStart );
            }
            else {
                context.rejectArgs( argCount, base );
            }
            break;
        case 59:
            if( context.checkArgs( argCount == 5 ? 4 : argCount, base ) && (argCount < 5 || stack[base + 4].checkArg( context, false, false )) ) {
                boolean atStart = argCount >= 5 ? stack[base + 4].isNonZero() : false;
                payment( stack[base], ((CellValue) stack[base]).number, ((CellValue) stack[base + 1]).number, ((CellValue) stack[base + 2]).number, argCount >= 4 ? stack[base + 3] : null, atStart );
            }
            else {
                context.rejectArgs( argCount, base );
            }
            break;
        case 60: {
            // The first three arguments go to futureValue as periods, payment and present value.
            // The solved rate is written over the first slot, which also carries any error.
            CellValue periodsArg = stack[base];
            CellValue paymentArg = stack[base + 1];
            CellValue presentArg = stack[base + 2];
            if( context.checkArgs( argCount > 4 ? 4 : argCount, base ) && (argCount < 5 || stack[base + 4].checkArg( context, false, false )) && (argCount < 6 || stack[base + 5].resolveNumber( context )) ) {
                try {
                    boolean atStart = argCount >= 5 ? stack[base + 4].isNonZero() : false;
                    Operand fv = argCount >= 4 ? stack[base + 3] : null;
                    // The starting guess is 0.1, or the sixth argument with 0 replaced by 0.001 so
                    // that the second point differs. The second point sits 1% lower. Example: a
                    // guess of 0.05 gives a second rate of 0.0495.
                    double rate = argCount >= 6 ? (((CellValue) stack[base + 5]).number == 0.0D ? 0.001D : ((CellValue) stack[base + 5]).number) : 0.1D;
                    double nextRate = rate * 0.99D;
                    double value = futureValue( rate, periodsArg.number, paymentArg.number, presentArg.number, fv, atStart );
                    double nextValue = futureValue( nextRate, periodsArg.number, paymentArg.number, presentArg.number, fv, atStart );
                    boolean converging = true;
                    double firstStep = 0.0D;
                    // The two points are ordered so that the one with the smaller residual is
                    // (nextRate, nextValue), which each secant step then moves from.
                    if( MathUtil.absDouble( value ) < MathUtil.absDouble( nextValue ) ) {
                        double swapRate = rate;
                        rate = nextRate;
                        nextRate = swapRate;
                        double swapValue = value;
                        value = nextValue;
                        nextValue = swapValue;
                    }

                    // secant iteration with the step clamped to +/-0.1
                    int iteration;
                    for( iteration = 0; iteration < 200; ++iteration ) {
                        // Secant step toward a zero of futureValue. Example: rate 0.1 with
                        // residual 5 and nextRate 0.099 with residual 2 give step 0.001*2/(2-5) =
                        // -0.000667, so the next rate is about 0.098333. A later step whose sign
                        // differs from the first one clears converging.
                        double step = (rate - nextRate) * nextValue / (nextValue - value);
                        if( firstStep != 0.0D ) {
                            if( step * firstStep < 0.0D ) {
                                converging = false;
                            }
                        }
                        else {
                            firstStep = step;
                        }

                        if( step > 0.1D ) {
                            step = 0.1D;
                        }
                        else if( step < -0.1D ) {
                            step = -0.1D;
                        }

                        rate = nextRate;
                        value = nextValue;
                        nextRate += step;
                        nextValue = futureValue( nextRate, periodsArg.number, paymentArg.number, presentArg.number, fv, atStart );
                        // The loop stops with an answer when the clamped step is below 1e-13, the
                        // residual reaches exactly 0, or the residual stops changing.
                        if( MathUtil.absDouble( step ) < 1.0E-13D || nextValue == 0.0D || nextValue == value ) {
                            periodsArg.number = nextRate;
                            break;
                        }
                    }

                    // After 200 steps without meeting the stop test, the last rate is still
                    // accepted if every step kept the first step's sign, and error code 6 is given
                    // otherwise. The breaks here leave the switch, so rejectArgs below runs only
                    // when the argument checks fail.
                    if( iteration == 200 ) {
                        if( converging ) {
                            periodsArg.number = nextRate;
                            break;
                        }

                        periodsArg.setError( (short) 6 );
                    }
                    break;
                } catch( ArithmeticException e ) {
                    periodsArg.setError( (short) 6 );
                    break;
                }
            }

            context.rejectArgs( argCount, base );
            break;
        }
        case 62:
            this.solveRate( context, stack, base, argCount );
            break;
        case 64: {
            Operand value = stack[base];
            Operand lookupArray = stack[base + 1];
            Operand typeArg = stack[base + 2];
            value.evaluate( context );
            if( !value.isError() && (lookupArray.hasGrid() || lookupArray.isCellRef()) && (argCount < 3 || typeArg.checkArg( context, 1 )) ) {
                // Any positive match type becomes 1 and any negative one becomes -1. Zero stays 0
                // for a numeric value but becomes 2 for a text value, and binaryLookup then
                // compares text through the engine's string parsers.
                short matchType = argCount >= 3 ? (short) (int) ((CellValue) typeArg).number : (short) 1;
                if( matchType > 0 ) {
                    matchType = 1;
                }
                else if( matchType < 0 ) {
                    matchType = -1;
                }
                else if( value.isText() ) {
                    matchType = 2;
                }

                int row1 = lookupArray.getRow1();
                int row2 = lookupArray.getRow2();
                int col1 = lookupArray.getCol1();
                int col2 = lookupArray.getCol2();
                if( lookupArray.hasGrid() ) {
                    ArrayGrid grid = lookupArray.asGrid();
                    row1 = 0;
                    row2 = grid.getRows() - 1;
                    col1 = 0;
                    col2 = grid.getCols() - 1;
                }

                // The lookup array must be a single row or a single column; a block with both
                // dimensions above one gives error code 7.
                if( row1 != row2 && col1 != col2 ) {
                    value.setError( (short) 7 );
                    break;
                }

                // Orientation 2 follows the array's shape, offset 0 and true make binaryLookup
                // return the 1-based position of the match, and the array doubles as the result
                // range.
                binaryLookup( context, lookupArray.sheet, value, value, lookupArray, row1, col1, row2, col2, lookupArray.sheet, lookupArray, row1, col1, row2, col2, matchType, (short) 2, 0, true );
            }
            else {
                context.rejectArgs( argCount, base );
            }
            break;
        }
        case 70: {
            // This branch takes its operand from the context rather than from stack[base]: the
            // first one when there is one argument and the last one otherwise. The type argument,
            // when given, is the operand after it. Nothing is written when the context returns
            // null.
            Operand operand = argCount == 1 ? context.peekFirst() : context.peekLast();
            if( operand != null ) {
                if( DateTime.isValidDate( ((CellValue) operand).number ) ) {
                    switch( argCount == 1 ? 1 : (int) ((CellValue) operand.next()).number ) {
                    case 1:
                        // The floor of the serial is shifted and wrapped modulo 7. Example: serial
                        // 1 gives (1+6)%7+1 = 1 for type 1, (1+5)%7+1 = 7 for type 2, and (1+5)%7
                        // = 6 for type 3. Other types and invalid dates give error code 6.
                        operand.setNumber( (Math.floor( ((CellValue) operand).number ) + 6.0D) % 7.0D + 1.0D );
                        break;
                    case 2:
                        operand.setNumber( (Math.floor( ((CellValue) operand).number ) + 5.0D) % 7.0D + 1.0D );
                        break;
                    case 3:
                        operand.setNumber( (Math.floor( ((CellValue) operand).number ) + 5.0D) % 7.0D );
                        break;
                    default:
                        operand.setError( (short) 6 );
                        break;
                    }
                    break;
                }

                operand.setError( (short) 6 );
            }
            break;
        }
        case 78: {
            Operand reference = stack[base];
            int height = 1;
            int width = 1;
            // The default height and width are the reference's own size: 1 by 1 for a single cell
            // and the area's row and column count otherwise. Anything other than a cell or an area
            // gives error code 3.
            if( reference.isArea() ) {
                height = reference.getRowCount();
                width = reference.getColCount();
            }
            else if( !reference.isCell() ) {
                reference.setError( (short) 3 );
                break;
            }

            SheetImpl sheet = reference.sheet;
            int row1 = reference.getRow1();
            int col1 = reference.getCol1();
            if( stack[base + 1].checkArg( context ) && stack[base + 2].checkArg( context ) && (argCount < 4 || stack[base + 3].checkDim( context, height )) && (argCount < 5 || stack[base + 4].checkDim( context, width )) ) {
                int rowOffset = (int) ((CellValue) stack[base + 1]).number;
                int colOffset = (int) ((CellValue) stack[base + 2]).number;
                if( argCount >= 4 ) {
                    height = (int) ((CellValue) stack[base + 3]).number;
                    if( argCount >= 5 ) {
                        width = (int) ((CellValue) stack[base + 4]).number;
                    }
                }

                int col;
                int row;
                // The block is moved by the offsets, and it must be at least one row and one
                // column and fit inside the sheet limits. Example: a reference at 0-based (1,1)
                // with offsets 2 and 3 starts at (3,4). A block that falls outside gives error
                // code 4.
                if( width >= 1 && height >= 1 && (col = col1 + colOffset) >= 0 && col + (width - 1) <= CellRange.MAX_COL && (row = row1 + rowOffset) >= 0 && row + (height - 1) <= CellRange.MAX_ROW ) {
                    // context.current is pointed at the reference operand before the selection,
                    // and execute's final step resets it to stack[base] afterwards.
                    context.current = reference;
                    if( width == 1 && height == 1 ) {
                        context.select( sheet, row, col );
                        break;
                    }

                    context.selectRange( sheet, row, col, row + height - 1, col + width - 1 );
                    break;
                }

                reference.setError( (short) 4 );
                break;
            }

            context.rejectArgs( argCount, base );
            break;
        }
        case 82: {
            CellValue needle = stack[base];
            CellValue haystack = stack[base + 1];
            Operand startArg = stack[base + 2];
            int start = 1;
            if( argCount == 3 ) {
                if( !startArg.checkArg( context, 1 ) ) {
                    context.rejectArgs( 3, base );
                    break;
                }

                start = (int) ((CellValue) startArg).number;
            }

            // The start position is 1-based and is decremented before use. A start below 1, or
            // past the end of the text, leaves the position at -1, and a missing match also does;
            // both give error code 3. A match at index 0 is reported as 1.
            if( context.checkArgsExact( 2, base ) ) {
                int position = -1;
                if( --start >= 0 && start < haystack.text.length() ) {
                    // Matching goes through TextBuffer.matchPattern with the weight table of the
                    // engine's group, unlike the plain indexOfBuffer search used by the other
                    // text-search branch.
                    position = haystack.text.matchPattern( WeightTable.getWeightTable( context.engine.group ), start, needle.text, 0, true, true, null );
                }

                if( position >= 0 ) {
                    needle.setInteger( position + 1 );
                    break;
                }

                needle.setError( (short) 3 );
            }
            break;
        }
        case 100: {
            Operand index = stack[base];
            // The index is truncated and must pick one of the following arguments: above 0 and
            // below argCount. Example: four arguments with index 3 copy stack[base+3] into the
            // result. An index of 2.7 picks the second value argument.
            if( index.checkArg( context ) && ((CellValue) index).number > 0.0D && ((CellValue) index).number < argCount ) {
                index.assignFrom( stack[base + (int) ((CellValue) index).number] );
                break;
            }

            index.setError( (short) 3 );
            break;
        }
        case 101:
        case 102: {
            Operand value = stack[base];
            Operand table = stack[base + 1];
            value.evaluate( context );
            if( !value.isError() && (table.hasGrid() || table.isCellRef()) && stack[base + 2].checkArg( context ) && (argCount < 4 || stack[base + 3].checkArg( context, true, false )) ) {
                // For opcode 101 the index is checked against the table's row count and for 102
                // against its column count. An index below 1 gives error code 3 and one past the
                // table gives error code 4.
                int index = (int) ((CellValue) stack[base + 2]).number;
                int row1 = table.getRow1();
                int row2 = table.getRow2();
                int col1 = table.getCol1();
                int col2 = table.getCol2();
                if( table.hasGrid() ) {
                    ArrayGrid grid = table.asGrid();
                    row1 = 0;
                    row2 = grid.getRows() - 1;
                    col1 = 0;
                    col2 = grid.getCols() - 1;
                }

                // A missing or nonzero fourth argument selects the sorted search (match type 1);
                // zero selects a linear exact search (match type 0).
                boolean sorted = argCount < 4 || stack[base + 3].isNonZero();
                if( index >= 1 && index <= (this.opcode == 101 ? row2 + 1 - row1 : col2 + 1 - col1) ) {
                    // Orientation 1 for opcode 101 searches across the first row and offsets down
                    // by index-1 rows, while orientation 0 for 102 searches down the first column
                    // and offsets across. The final flag is true only when index is 1, the value
                    // is text and the sheet's exactMatch is set; binaryLookup then returns a
                    // 1-based position instead of the cell.
                    binaryLookup( context, table.sheet, value, value, table, row1, col1, row2, col2, table.sheet, table, row1, col1, row2, col2, sorted ? (short) 1 : (short) 0, this.opcode == 101 ? (short) 1 : (short) 0, index - 1, index == 1 && value.isText() && context.sheet.exactMatch );
                    break;
                }

                if( index < 1 ) {
                    value.setError( (short) 3 );
                    break;
                }

                value.setError( (short) 4 );
                break;
            }

            context.rejectArgs( argCount, base );
            break;
        }
        case 109:
            if( context.checkArgs( argCount, base ) ) {
                CellValue value = stack[base];
                CellValue logBase = stack[base + 1];
                // One argument gives a base-10 log through MathUtil.log10. Two arguments divide
                // natural logs, e.g. 8 in base 2 gives 3. A base of exactly 1 gives error code 2,
                // and other invalid inputs give error code 6.
                if( value.number > 0.0D && (argCount == 1 || logBase.number > 0.0D && logBase.number != 1.0D) ) {
                    value.number = argCount == 1 ? MathUtil.log10( value.number ) : Math.log( value.number ) / Math.log( logBase.number );
                    break;
                }

                value.setError( argCount == 2 && logBase.number == 1.0D ? (short) 2 : (short) 6 );
            }
            break;
        case 115: {
            // The text argument is resolved in place and then cut to its first count characters, 1
            // when no count is given. A count of 2.9 is truncated to 2.
            Operand text = stack[base];
            // a negative count gives #VALUE!
            if( text.resolveText( context ) && (argCount == 1 || stack[base + 1].checkDim( context, 1 ) && !stack[base + 1].isNegative()) ) {
                ((CellValue) text).text.truncate( argCount >= 2 ? (int) ((CellValue) stack[base + 1]).number : 1 );
                break;
            }

            context.rejectArgs( argCount, base );
            break;
        }
        case 116: {
            // Same checks as the previous branch, but keepLast keeps the last count characters
            // instead of the first.
            Operand text = stack[base];
            // a negative count gives #VALUE!
            if( text.resolveText( context ) && (argCount == 1 || stack[base + 1].checkDim( context, 1 ) && !stack[base + 1].isNegative()) ) {
                ((CellValue) text).text.keepLast( argCount >= 2 ? (int) ((CellValue) stack[base + 1]).number : 1 );
                break;
            }

            context.rejectArgs( argCount, base );
            break;
        }
        case 120: {
            CellValue result = stack[base];
            if( context.checkArgsExact( 3, base ) && (argCount == 3 || stack[base + 3].checkDim( context, 0 )) ) {
                // Instance defaults to 0 when the fourth argument is absent, and replaceAll then
                // receives 0.
                int instance = argCount == 4 ? (int) ((CellValue) stack[base + 3]).number : 0;
                // An explicit instance of 0 or below is rejected. Instance 0 without the argument
                // means all occurrences are replaced.
                if( argCount == 4 && instance <= 0 ) {
                    context.rejectArgs( 4, base );
                    result.setError( (short) 3 );
                    break;
                }

                // An empty search text is rejected, so replaceAll is never called with an empty
                // pattern.
                if( ((CellValue) stack[base + 1]).text.length == 0 ) {
                    context.rejectArgs( 4, base );
                    break;
                }

                // The old text, new text and instance are handed to replaceAll on the result's own
                // text, and the outcome is capped at 32767 characters.
                result.text.replaceAll( ((CellValue) stack[base + 1]).text, ((CellValue) stack[base + 2]).text, instance );
                result.text.truncate( 32767 );
            }
            break;
        }
        case 124: {
            CellValue needle = stack[base];
            int start = 1;
            if( argCount == 3 ) {
                if( !stack[base + 2].checkArg( context, 1 ) ) {
                    context.rejectArgs( 3, base );
                    break;
                }

                start = (int) ((CellValue) stack[base + 2]).number;
            }

            // Same start handling as the pattern search earlier: a 1-based start, and -1 when it
            // falls outside the text. Matching here uses indexOfBuffer on the raw text.
            if( context.checkArgsExact( 2, base ) ) {
                TextBuffer findText = needle.text;
                TextBuffer withinText = ((CellValue) stack[base + 1]).text;
                int position = -1;
                if( --start >= 0 && start < withinText.length() ) {
                    position = withinText.indexOfBuffer( start, findText );
                }

                if( position >= 0 ) {
                    needle.setInteger( position + 1 );
                    break;
                }

                needle.setError( (short) 3 );
            }
            break;
        }
        case 144: {
            Operand result = stack[base];
            if( context.checkArgs( argCount, base ) ) {
                // Covers the single interval from period-1 to period with switching disabled
                // (noSwitch true). Example: period 3 gives the depreciation between 2 and 3. The
                // factor defaults to 2.
                double factor = argCount == 5 ? ((CellValue) stack[base + 4]).number : 2.0D;
                variableDecliningDepreciation( result, ((CellValue) result).number, ((CellValue) stack[base + 1]).number, ((CellValue) stack[base + 2]).number, ((CellValue) stack[base + 3]).number - 1.0D, ((CellValue) stack[base + 3]).number, factor, true );
            }
            break;
        }
        case 148: {
            Operand operand = stack[base];
            Operand styleArg = stack[base + 1];
            // With two arguments the second must be a true/false style flag, and the first must
            // resolve to text; otherwise the arguments are rejected.
            if( argCount != 1 && !styleArg.checkArg( context, true, false ) || !operand.resolveText( context ) ) {
                context.rejectArgs( argCount, base );
                break;
            }

            boolean a1Style = argCount == 1 || styleArg.isNonZero();
            SheetImpl sheet = context.sheet;
            if( sheet == null ) {
                operand.setError( (short) 4 );
                break;
            }

            ParseCursor cursor = context.cursor;
            cursor.setText( ((CellValue) operand).text );
            RefResolver resolver = context.resolver;
            // The text must resolve as a reference whose target sheet equals the resolver's
            // default sheet and must be used up completely apart from trailing whitespace.
            // Otherwise the result is error code 4. The sheet used is the resolved one, else the
            // book's first sheet.
            if( resolver.resolve( cursor, sheet, false ) && resolver.targetSheet == resolver.defaultSheet ) {
                cursor.skipWhitespace();
                if( resolver.targetSheet != null ) {
                    sheet = resolver.targetSheet;
                }
                else if( resolver.book != null ) {
                    sheet = resolver.book.sheets[0];
                }

                if( cursor.atEnd() ) {
                    CellData cellData = resolver.cellData;
                    context.current = operand;
                    if( cellData != null ) {
                        // A name is followed to what it refers to, ending execution here; one
                        // that is already running gives #NAME?.
                        if( cellData.getDefinition() != null && context.canNavigate( cellData ) ) {
                            // Returning here skips the final step of execute, which would
                            // otherwise reset context.current to stack[base].
                            context.navigate( cellData, sheet, false );
                            return;
                        }

                        context.raiseError( (short) 5 );
                        break;
                    }

                    CellRange cellRange = resolver.cellRange;
                    int row1 = cellRange.getRow1();
                    int col1 = cellRange.getCol1();
                    int row2 = cellRange.getRow2();
                    int col2 = cellRange.getCol2();
                    // A single-cell reference is selected as one cell, and any other reference as
                    // the full rectangle the resolver found.
                    if( resolver.singleRef.isSingleCell() ) {
                        context.select( sheet, row1, col1 );
                        break;
                    }

                    context.selectRange( sheet, row1, col1, row2, col2 );
                    break;
                }
            }

            operand.setError( (short) 4 );
            break;
        }
        case 150:
            // This opcode always rejects its arguments and then gives error code 7.
            context.rejectArgs( argCount, base );
            stack[base].setError( (short) 7 );
            break;
        case 167: {
            Operand result = stack[base];
            if( context.checkArgs( argCount == 6 ? 5 : argCount, base ) && (argCount < 6 || stack[base + 5].checkArg( context, false, false )) ) {
                boolean atStart = argCount >= 6 ? stack[base + 5].isNonZero() : false;
                // The fifth argument, when present, is the future-value operand, and the sixth is
                // the start-of-period flag. Both interest and principal branches check only five
                // numbers when six arguments are given.
                interestForPeriod( result, ((CellValue) result).number, ((CellValue) stack[base + 1]).number, ((CellValue) stack[base + 2]).number, ((CellValue) stack[base + 3]).number, argCount >= 5 ? stack[base + 4] : null, atStart );
            }
            else {
                context.rejectArgs( argCount, base );
            }
            break;
        }
        case 168:
            if( context.checkArgs( argCount == 6 ? 5 : argCount, base ) && (argCount < 6 || stack[base + 5].checkArg( context, false, false )) ) {
                boolean atStart = argCount >= 6 ? stack[base + 5].isNonZero() : false;
                principalForPeriod( stack[base], ((CellValue) stack[base]).number, ((CellValue) stack[base + 1]).number, ((CellValue) stack[base + 2]).number, ((CellValue) stack[base + 3]).number, argCount >= 5 ? stack[base + 4] : null, atStart );
            }
            else {
                context.rejectArgs( argCount, base );
            }
            break;
        case 169:
            context.invoke( context.engine.countaFunc, argCount, base, true );
            break;
        case 183:
            context.deferred = 1;
            context.invoke( context.engine.productFunc, argCount, base );
            context.deferred = 0;
            break;
        case 193:
            context.deferred = 1;
            context.invoke( context.engine.stdevpFunc, argCount, base );
            context.deferred = 0;
            break;
        case 194:
            context.deferred = 1;
            context.invoke( context.engine.varpFunc, argCount, base );
            context.deferred = 0;
            break;
        case 197: {
            Operand value = stack[base];
            Operand digits = stack[base + 1];
            if( value.resolveNumber( context ) && (argCount == 1 || digits.checkArg( context, 0 )) ) {
                ((CellValue) value).number = MathUtil.roundAtPow10( ((CellValue) value).number, argCount >= 2 ? (int) ((CellValue) digits).number : 0, false );
                break;
            }

            context.rejectArgs( argCount, base );
            break;
        }
        case 204: {
            CellValue value = stack[base];
            if( context.checkArgs( argCount, base ) && (argCount < 2 || stack[base + 1].checkArg( context, 2 )) ) {
                int decimals = argCount < 2 ? 2 : (int) ((CellValue) stack[base + 1]).number;
                if( decimals > 127 ) {
                    value.setError( (short) 3 );
                }
                else {
                    if( decimals < 0 ) {
                        value.number = MathUtil.roundToSignificant( value.number, decimals );
                        decimals = 0;
                    }

                    context.scratchBuf.clear();
                    if( value.number < 0.0D ) {
                        // Negative numbers become the magnitude with a fixed dollar sign inside
                        // parentheses, and others get a leading dollar sign. Unlike the
                        // locale-based currency branch, no locale prefix or suffix is used. The
                        // decimal rules match it: 2 by default, above 127 gives error code 3.
                        context.scratchBuf.appendString( "($" );
                        context.scratchBuf.append( -value.number, true, decimals, context.engine.group );
                        context.scratchBuf.appendChar( ')' );
                    }
                    else {
                        context.scratchBuf.appendChar( '$' );
                        context.scratchBuf.append( value.number, true, decimals, context.engine.group );
                    }

                    context.scratchBuf.truncate( 32767 );
                    value.setTextCopy( context.scratchBuf );
                }
            }
            else {
                context.rejectArgs( argCount, base );
            }
            break;
        }
        case 219:
            if( stack[base].checkArg( context ) && stack[base + 1].checkArg( context ) && (argCount < 3 || stack[base + 2].checkDim( context, 1 )) && (argCount < 4 || stack[base + 3].checkArg( context, true, false )) && (argCount < 5 || stack[base + 4].checkArg( context, "" )) ) {
                int row = (int) ((CellValue) stack[base]).number;
                int col = (int) ((CellValue) stack[base + 1]).number;
                int absMode = argCount >= 3 ? (int) ((CellValue) stack[base + 2]).number - 1 : 0;
                boolean a1Style = argCount >= 4 ? stack[base + 3].isNonZero() : true;
                TextBuffer address = context.scratchBuf;
                address.clear();
                if( argCount >= 5 ) {
                    // A sheet name is prefixed in front of the address. Names that need quoting
                    // are wrapped in single quotes and written through appendQuotedBuffer, and an
                    // exclamation mark separates the name from the address.
                    boolean needsQuotes = ((WeightTable) context.cursor.weightTable).needsQuotes( ((CellValue) stack[base + 4]).text );
                    if( needsQuotes ) {
                        address.appendChar( '\'' );
                    }

                    address.appendQuotedBuffer( WeightTable.getWeightTable( context.engine.group ), ((CellValue) stack[base + 4]).text, needsQuotes );
                    if( needsQuotes ) {
                        address.appendChar( '\'' );
                    }

                    address.appendChar( '!' );
                }

                // Row must be 1..1073741824 and column 1..32768, and the style flag must be true.
                // Any other case, including a false style flag, gives error code 3 after the
                // optional sheet prefix was already built.
                if( row >= 1 && row <= 1073741824 && col >= 1 && col <= 32768 && absMode >= 0 && absMode <= 7 && a1Style ) {
                    RangeReferenceFormatter.format( row - 1, col - 1, (absMode & 2) == 0, (absMode & 1) == 0, address );
                    stack[base].setTextCopy( address );
                }
                else {
                    stack[base].setError( (short) 3 );
                }
            }
            else {
                context.rejectArgs( argCount, base );
            }
            break;
        case 220: {
            CellValue result = stack[base];
            if( context.checkArgs( argCount, base ) && (argCount < 3 || stack[base + 2].checkArg( context, false, false )) ) {
                boolean european = argCount < 3 ? false : stack[base + 2].isNonZero();
                // These are the context's shared DateTime objects, so each call overwrites them.
                // Either serial that fails to convert gives error code 6.
                DateTime start = context.startDate;
                DateTime end = context.endDate;
                if( start.numberToDate( result.number, 0 ) && end.numberToDate( ((CellValue) stack[base + 1]).number, 0 ) ) {
                    result.setNumber( days360( start, end, european ) );
                    break;
                }

                result.setError( (short) 6 );
            }
            break;
        }
        case 222:
            if( !context.checkArgs( argCount == 7 ? 6 : argCount, base ) || argCount >= 7 && !stack[base + 6].checkArg( context, false, false ) ) {
                context.rejectArgs( argCount, base );
                break;
            }

            // The optional seventh argument turns off the switch to straight-line depreciation.
            // The sixth argument is the factor, defaulting to 2.
            boolean noSwitch = argCount == 7 && stack[base + 6].isNonZero();
            double factor = argCount >= 6 ? ((CellValue) stack[base + 5]).number : 2.0D;
            variableDecliningDepreciation( stack[base], ((CellValue) stack[base]).number, ((CellValue) stack[base + 1]).number, ((CellValue) stack[base + 2]).number, ((CellValue) stack[base + 3]).number, ((CellValue) stack[base + 4]).number, factor, noSwitch );
            break;
        case 247: {
            CellValue cost = stack[base];
            CellValue salvage = stack[base + 1];
            CellValue life = stack[base + 2];
            Operand periodArg = stack[base + 3];
            Operand monthArg = stack[base + 4];
            // Only the first three arguments are checked as plain numbers. The period goes through
            // checkRange, and the month argument, when present, goes through checkDim with 12.
            if( !context.checkArgs( 3, base ) || !periodArg.checkRange( context ) || argCount != 4 && !monthArg.checkDim( context, 12 ) ) {
                context.rejectArgs( argCount, base );
                break;
            }

            int period = (int) ((CellValue) periodArg).number;
            int months = argCount > 4 ? (int) ((CellValue) monthArg).number : 12;
            // Period may run one year past life only when the first year is partial (months below
            // 12). Example: life 5 with months 7 allows period 6.
            if( cost.isNegative() || salvage.isNegative() || life.number <= 0.0D || period < 1 || period > life.number + (months < 12 ? 1 : 0) || months < 1 || months > 12 ) {
                cost.setError( (short) 6 );
                break;
            }

            // Zero cost or cost equal to salvage returns 0 before salvage/cost is formed.
            if( cost.isZero() || cost.number == salvage.number ) {
                cost.setZero();
                break;
            }

            // The rate is 1 - (salvage/cost)^(1/life), passed through MathUtil.roundToSignificant
            // with 3. Example: cost 1000, salvage 100, life 5 give 1 - 0.630957 = 0.369.
            double rate = MathUtil.roundToSignificant( 1.0D - Math.pow( salvage.number / cost.number, 1.0D / life.number ), 3 );
            double depreciation = cost.number * rate * months / 12.0D;
            double total = depreciation;

            // The first period is prorated by months/12. Each later period takes the rate on the
            // undepreciated balance, and a period past life takes the remaining 12-months share.
            // Example: 1000 and 0.369 give 369 then 631*0.369 = 232.84.
            for( int n = 2; n <= period; ++n ) {
                if( n > life.number ) {
                    depreciation = (cost.number - total) * rate * (12 - months) / 12.0D;
                }
                else {
                    depreciation = (cost.number - total) * rate;
                }

                total += depreciation;
            }

            cost.number = depreciation;
            break;
        }
        case 255: {
            Operand operand = stack[base];
            if( operand.isFunc() ) {
                FormulaFunction func = operand.func;
                // The first slot holds the function operand, so its real argument count is one
                // less. Too few arguments gives error code 7 and too many gives error code 3.
                argCount--;
                if( argCount >= func.minArgs && argCount <= func.maxArgs ) {
                    context.current = stack[base + argCount];
                    context.argCount = argCount;
                    func.invokeStack( context, argCount );
                    // The function leaves its result one slot above, and that result is copied
                    // back into the base slot.
                    operand.assignFrom( operand.next() );
                    break;
                }

                operand.setError( argCount < func.minArgs ? (short) 7 : (short) 3 );
            }
            break;
        }
        case 321:
            context.invoke( context.engine.sumsqFunc, argCount, base );
            break;
        case 336: {
            TextBuffer joined = context.scratchBuf;
            joined.clear();

            int n;
            // Each argument is resolved to text in turn and appended. The first argument that
            // fails stops the loop, and the whole call is then rejected. The joined text is capped
            // at 32767 characters.
            for( n = 0; n != argCount; ++n ) {
                if( !stack[base + n].resolveText( context ) ) {
                    break;
                }

                joined.append( ((CellValue) stack[base + n]).text );
            }

            if( n == argCount ) {
                joined.truncate( 32767 );
                stack[base].setTextCopy( joined );
                break;
            }

            context.rejectArgs( argCount, base );
            break;
        }
        case 345: {
            Operand range = stack[base];
            Operand criteria = stack[base + 1];
            Operand sumRange = stack[base + 2];
            boolean criteriaGrid = criteria.hasGrid();
            // A copyable grid of criteria is copied into its own array, so the loop below can
            // overwrite each cell with its total without touching the source.
            if( criteriaGrid && criteria.isCopyable() ) {
                if( criteria.source == criteria.array || criteria.array == null ) {
                    criteria.array = new ArrayGrid();
                }

                criteria.array.copyFrom( criteria.source );
            }

            criteria.evaluate( context );
            // The sum range, when given, must be a cell reference whose extent stays within
            // 1073741824 rows and 32768 columns. Failures give error code 3 unless the range
            // operand already holds an error.
            if( !criteriaGrid && !criteria.isNumber() && !criteria.isText() || !range.isCellRef() || argCount >= 3 && (!sumRange.isCellRef() || sumRange.getRow1() + sumRange.getRowCount() > 1073741824 || sumRange.getCol1() + sumRange.getColCount() > 32768) ) {
                context.rejectArgs( argCount, base );
                if( !range.isError() ) {
                    range.setError( (short) 3 );
                }
                break;
            }
            else if( argCount < 3 ) {
                // With two arguments the matched cells of the range itself are summed.
                sumRange.assignFrom( range );
            }

            // A grid of criteria gives one total per criterion, stored in that criterion's own
            // cell. A single criterion stores its total in the range operand.
            for( int row = 0; row < (criteriaGrid ? criteria.array.getRows() : 1); ++row ) {
                for( int col = 0; col < (criteriaGrid ? criteria.array.getCols() : 1); ++col ) {
                    CellValue total;
                    if( criteriaGrid ) {
                        total = criteria.array.getCell( row, col );
                        criteria.copyFrom( total );
                    }
                    else {
                        total = range;
                    }

                    criteria.evaluate( context );
                    total.setNumber( 0.0D );
                    if( criteria.isNumber() || criteria.isText() ) {
                        context.rangeIter.start( range.sheet, range.getRow1(), range.getCol1(), range.getRow2(), range.getCol2() );
                        if( context.rangeIter.hasNext() ) {
                            context.criteriaMatcher.setCriteria( criteria );

                            do {
                                if( context.criteriaMatcher.matches( context.rangeIter.current, context.sheet.exactMatch ) ) {
                                    // The addend is the cell at the same offset from the sum
                                    // range's top-left corner as the matched cell is from the
                                    // range's. Example: range A1:A5 and sum range C2 send a match
                                    // in A3 to C4. The extent of the sum range is not used here.
                                    CellValue addend = sumRange.sheet.getCell( sumRange.getRow1() + (context.rangeIter.row - range.getRow1()), sumRange.getCol1() + (context.rangeIter.colIdx - range.getCol1()) );
                                    if( addend != null ) {
                                        if( addend.isNumber() ) {
                                            total.number += addend.number;
                                        }
                                        else if( addend.isError() ) {
                                            // The first error cell met stops that criterion's scan
                                            // and becomes its result; the other criteria are still
                                            // processed.
                                            total.setError( addend.getShortNumber() );
                                            break;
                                        }
                                    }
                                }
                            } while( context.rangeIter.advance() );
                        }
                    }
                }
            }

            if( criteriaGrid ) {
                // The per-criterion totals are copied back into the range operand as an array of
                // the criteria's shape.
                range.resize( criteria.array.getRows(), criteria.array.getCols() );
                range.array.copyFrom( criteria.array );
            }
            break;
        }
        default:
            // Opcodes without a branch here are evaluated by the function object itself.
            this.function.evaluate( context, stack, base, argCount );
            break;
        }

        // Branches such as the offset, indirect-reference and function-call ones repoint
        // context.current, so it is reset to the result slot at the end.
        context.current = context.stack[base];
    }

    public static void payment( Operand result, double rate, double periods, double presentValue, Operand futureValue, boolean atStart ) {
        try {
            // Zero periods give error code 2.
            if( periods == 0.0D ) {
                result.setError( (short) 2 );
                return;
            }

            double principal = presentValue;
            double amount;
            if( rate == 0.0D ) {
                if( futureValue != null ) {
                    principal += ((CellValue) futureValue).number;
                }

                // With a zero rate the present value and the future value are spread evenly.
                // Example: 1000 over 10 periods gives -100.
                amount = principal / -periods;
            }
            else {
                double growth = rate + 1.0D;
                if( futureValue != null ) {
                    principal += ((CellValue) futureValue).number / Math.pow( growth, periods );
                }

                // Annuity formula on the present value plus the discounted future value, with a
                // sign opposite to the present value. Example: rate 0.1, 2 periods and present
                // value 100 give -100*0.1/(1-1/1.21) = -57.62. Payments at the start are smaller
                // by a factor of 1+rate.
                amount = principal * (-rate / (1.0D - Math.pow( growth, -periods )));
                if( atStart ) {
                    amount /= growth;
                }
            }

            result.setNumber( amount );
        } catch( ArithmeticException e ) {
            result.setError( (short) 6 );
        }
    }

    public static void nper( Operand result, double rate, double payment, double presentValue, Operand futureValue, boolean atStart ) {
        // A zero rate gives -(present + future)/payment, and a zero payment as well gives error
        // code 2.
        if( rate == 0.0D ) {
            if( payment == 0.0D ) {
                result.setError( (short) 2 );
                return;
            }

            double total = presentValue;
            if( futureValue != null ) {
                total += ((CellValue) futureValue).number;
            }

            result.setNumber( -total / payment );
        }
        else {
            try {
                double adjusted = payment;
                double growth = rate + 1.0D;
                if( atStart ) {
                    adjusted *= growth;
                }

                double annuity = adjusted / rate;
                double target = annuity;
                if( futureValue != null ) {
                    target -= ((CellValue) futureValue).number;
                }

                // Solves the growth equation for the count of periods, with the payment scaled by
                // 1+rate when it falls at the start. Example: rate 0.1, payment -200 and present
                // value 1000 give ln(-2000/(1000-2000))/ln 1.1 = ln 2/ln 1.1 = 7.27.
                result.setNumber( Math.log( target / (presentValue + annuity) ) / Math.log( growth ) );
            } catch( ArithmeticException e ) {
                result.setError( (short) 6 );
            }
        }
    }

    // IRR: secant iteration on the engine's rate solver
    public void solveRate( CalcContext context, Operand[] stack, int base, int argCount ) {
        CellValue result = stack[base];
        Operand guessArg = stack[base + 1];
        // The guess is 0.1 or the second argument. The second point is half the guess, or 0.05
        // when the guess is 0. Each point is evaluated by the engine's rateSolver, which reads the
        // argument block at base and leaves the value in lastResult.
        double rate = 0.1D;
        if( argCount == 2 ) {
            if( !guessArg.resolveNumber( context ) ) {
                context.rejectArgs( 2, base );
                return;
            }

            rate = ((CellValue) guessArg).number;
        }

        if( context.engine.rateSolver.evaluateAt( context, rate, base ) ) {
            double value = context.engine.rateSolver.lastResult;
            double nextRate = rate != 0.0D ? rate * 0.5D : 0.05D;
            if( context.engine.rateSolver.evaluateAt( context, nextRate, base ) ) {
                double nextValue = context.engine.rateSolver.lastResult;
                // As in the rate branch of execute, the point with the smaller residual is kept as
                // (nextRate, nextValue), which the secant steps move from.
                if( MathUtil.absDouble( value ) < MathUtil.absDouble( nextValue ) ) {
                    double swapRate = rate;
                    rate = nextRate;
                    nextRate = swapRate;
                    double swapValue = value;
                    value = nextValue;
                    nextValue = swapValue;
                }

                // Unlike the rate branch of execute, the steps are not clamped. A rate the solver
                // cannot evaluate, or no convergence after 100 steps, ends with error code 6.
                for( int iteration = 0; iteration < 100; ++iteration ) {
                    double step = (rate - nextRate) * nextValue / (nextValue - value);
                    rate = nextRate;
                    value = nextValue;
                    nextRate += step;
                    if( !context.engine.rateSolver.evaluateAt( context, nextRate, base ) ) {
                        break;
                    }

                    nextValue = context.engine.rateSolver.lastResult;
                    double size = MathUtil.absDouble( step );
                    // The rate is accepted at once when the residual is exactly 0. Otherwise the
                    // step must be below 1e-7 and either below 1e-16 or leave the residual
                    // unchanged.
                    if( (size < 1.0E-16D || nextValue == 0.0D || nextValue == value) && (size < 1.0E-7D || nextValue == 0.0D) ) {
                        result.setNumber( nextRate );
                        return;
                    }
                }
            }
        }

        result.setError( (short) 6 );
    }

    public static void variableDecliningDepreciation( Operand result, double cost, double salvage, double life, double startPeriod, double endPeriod, double factor, boolean noSwitch ) {
        // Negative cost or salvage, a factor or life of zero or below, a negative start, a start
        // after the end, or an end after life all give error code 6.
        if( !(cost < 0.0D) && !(salvage < 0.0D) && !(factor <= 0.0D) && !(life <= 0.0D) && !(startPeriod < 0.0D) && !(startPeriod > endPeriod) && !(endPeriod > life) ) {
            try {
                double rate = factor / life;
                double switchPeriod = 0.0D;
                double lastPeriod = 0.0D;
                if( !noSwitch ) {
                    // find the period where straight-line depreciation overtakes the declining balance
                    if( (switchPeriod = factor <= 1.0D ? 0.0D : MathUtil.floorApprox( life - life / factor ) + 1.0D) < endPeriod ) {
                        // A positive salvage can push the switch later. The period advances while
                        // the declining rate still exceeds a straight-line rate reduced by the
                        // salvage share, and reaching endPeriod cancels the switch.
                        if( salvage > 0.0D ) {
                            double salvageRatio = salvage / cost;
                            double growth = 1.0D + factor / (life - factor);
                            for( double pow = Math.pow( growth, switchPeriod ); rate > 1.0D / (life - switchPeriod) * (1.0D - salvageRatio * pow); pow *= growth ) {
                                if( (switchPeriod += 1.0D) >= endPeriod ) {
                                    noSwitch = true;
                                    break;
                                }
                            }
                        }

                        if( !noSwitch ) {
                            // When switching, the declining-balance part stops at the switch
                            // period, lastPeriod keeps the requested end, and a start after the
                            // switch moves the straight-line start to it.
                            lastPeriod = endPeriod;
                            endPeriod = switchPeriod;
                            if( startPeriod > switchPeriod ) {
                                switchPeriod = startPeriod;
                            }
                        }
                    }
                    else {
                        noSwitch = true;
                    }
                }

                double endWhole = MathUtil.floorApprox( endPeriod );
                // Cumulative declining depreciation after k periods is cost*(1-(1-rate)^k), with
                // linear interpolation for a fractional period. Example: cost 1000, life 5, factor
                // 2 give rate 0.4, so 640 after 2 periods and 640 + (784-640)*0.5 = 712 after 2.5.
                double endDepreciation = cost * (1.0D - Math.pow( 1.0D - rate, endWhole ));
                if( endWhole != endPeriod ) {
                    endDepreciation += (cost * (1.0D - Math.pow( 1.0D - rate, endWhole + 1.0D )) - endDepreciation) * (endPeriod - endWhole);
                }

                if( endPeriod > startPeriod ) {
                    double startWhole = MathUtil.floorApprox( startPeriod );
                    double startDepreciation = cost * (1.0D - Math.pow( 1.0D - rate, startWhole ));
                    if( startWhole != startPeriod ) {
                        startDepreciation += (cost * (1.0D - Math.pow( 1.0D - rate, startWhole + 1.0D )) - startDepreciation) * (startPeriod - startWhole);
                    }

                    // From here cost holds cost minus salvage, and both cumulative amounts are
                    // capped at it.
                    cost -= salvage;
                    if( startDepreciation > cost ) {
                        startDepreciation = cost;
                    }

                    if( endDepreciation > cost ) {
                        endDepreciation = cost;
                    }

                    ((CellValue) result).number = endDepreciation - startDepreciation;
                }
                else {
                    ((CellValue) result).number = 0.0D;
                }

                if( !noSwitch ) {
                    // The amount cost - endDepreciation - salvage, with cost as left by the step
                    // above, is spread evenly over the life - endPeriod periods after the switch.
                    // The share for lastPeriod - switchPeriod of them is added only when it is
                    // positive.
                    double straightLine = (lastPeriod - switchPeriod) / (life - endPeriod) * (cost - endDepreciation - salvage);
                    if( straightLine > 0.0D ) {
                        ((CellValue) result).number += straightLine;
                    }
                }
                return;
            } catch( ArithmeticException e ) {
                result.setError( (short) 6 );
                return;
            }
        }

        result.setError( (short) 6 );
    }

    public void growthFactor( CalcContext context, Operand[] stack, int base, int argCount ) {
        Operand rate = stack[base];
        if( rate.resolveNumber( context ) ) {
            // The engine's shared rate variable is set to 1 + rate and then invoked over the
            // arguments after the rate. Its result, left in stack[base+1], is copied into the base
            // slot.
            context.engine.rateVar.number = 1.0D + ((CellValue) rate).number;
            context.invoke( context.engine.rateVar, argCount - 1, base + 1 );
            stack[base].assignFrom( stack[base + 1] );
        }
        else {
            context.rejectArgs( argCount, base );
        }

    }

    public static double futureValue( double rate, double periods, double payment, double presentValue, Operand futureValue, boolean atStart ) throws ArithmeticException {
        if( rate == 0.0D ) {
            // Unlike the negated helpers below, the sum is returned with its sign and includes the
            // target future value. It is therefore zero at the wanted rate, which makes it the
            // residual for the rate iteration in execute.
            return payment * periods + presentValue + (futureValue == null ? 0.0D : ((CellValue) futureValue).number);
        }

        double growth = rate + 1.0D;
        if( atStart ) {
            payment *= growth;
        }

        double pow = Math.pow( growth, periods );
        // Example: rate 0.1, 2 periods, present value 100 and payment -57.62 give 121 - 57.62*2.1
        // = 0.0 (to rounding), the balance after the loan is repaid.
        double total = presentValue * pow + payment * ((pow - 1.0D) / rate);
        if( futureValue != null ) {
            total += ((CellValue) futureValue).number;
        }

        return total;
    }

    /**
     * The fifth parameter carries the present value here; the result is the negated grown balance.
     */
    public static void negatedFutureValue( Operand result, double rate, double periods, double payment, Operand presentValue, boolean atStart ) {
        try {
            if( rate == 0.0D ) {
                double total = periods * payment;
                if( presentValue != null ) {
                    total += ((CellValue) presentValue).number;
                }

                result.setNumber( -total );
            }
            else {
                double growth = rate + 1.0D;
                double pow = Math.pow( growth, periods );
                double grownPresent = presentValue != null ? ((CellValue) presentValue).number * pow : 0.0D;
                double adjusted = payment;
                if( atStart ) {
                    adjusted *= growth;
                }

                // Example: rate 0.1, 2 periods, payment -100 and no present value give -(-100*2.1)
                // = 210.
                result.setNumber( -(grownPresent + adjusted * ((pow - 1.0D) / rate)) );
            }
        } catch( ArithmeticException e ) {
            result.setError( (short) 6 );
        }
    }

    public static void negatedPresentValue( Operand result, double rate, double periods, double payment, Operand futureValue, boolean atStart ) {
        try {
            if( rate == 0.0D ) {
                double total = periods * payment;
                if( futureValue != null ) {
                    total += ((CellValue) futureValue).number;
                }

                result.setNumber( -total );
                return;
            }

            double growth = rate + 1.0D;
            double pow = Math.pow( growth, periods );
            // A growth power of exactly 0 would make the division by pow impossible and gives
            // error code 2.
            if( pow != 0.0D ) {
                double adjusted = payment;
                if( atStart ) {
                    adjusted *= growth;
                }

                double total = adjusted * (pow - 1.0D) / rate;
                if( futureValue != null ) {
                    total += ((CellValue) futureValue).number;
                }

                // Example: rate 0.1, 2 periods and payment -100 give -100*0.21/0.1 = -210 and
                // -210/1.21 = -173.55, returned as 173.55.
                result.setNumber( -(total / pow) );
                return;
            }

            result.setError( (short) 2 );
            return;
        } catch( ArithmeticException e ) {
            result.setError( (short) 6 );
            return;
        }
    }

    public static void interestForPeriod( Operand result, double rate, double period, double periods, double presentValue, Operand futureValue, boolean atStart ) {
        double previousPeriod = period - 1.0D;
        // The period must lie in 1..periods with periods above 0, otherwise error code 6. For
        // payments at the start, the first period owes no interest and gives 0.
        if( !(period < 1.0D) && !(periods <= 0.0D) && !(period > periods) ) {
            if( atStart && period < 2.0D ) {
                result.setNumber( 0.0D );
            }
            else {
                payment( result, rate, periods, presentValue, futureValue, atStart );
                if( result.isNumber() ) {
                    double amount = ((CellValue) result).number;
                    ((CellValue) result).number = presentValue;
                    // The balance after period-1 payments times the rate is the interest. Example:
                    // rate 0.1, 2 periods and present value 100 give payment -57.62; period 1 has
                    // balance -100 and interest -10.
                    negatedFutureValue( result, rate, previousPeriod, amount, result, atStart );
                    if( result.isNumber() ) {
                        if( atStart ) {
                            ((CellValue) result).number /= rate + 1.0D;
                        }

                        ((CellValue) result).number *= rate;
                    }
                }
            }
        }
        else {
            result.setError( (short) 6 );
        }

    }

    public static void principalForPeriod( Operand result, double rate, double period, double periods, double presentValue, Operand futureValue, boolean atStart ) {
        // Principal is the payment minus that period's interest. In the example above, -57.62 -
        // (-10) = -47.62.
        interestForPeriod( result, rate, period, periods, presentValue, futureValue, atStart );
        if( result.isNumber() ) {
            double interest = ((CellValue) result).number;
            payment( result, rate, periods, presentValue, futureValue, atStart );
            if( result.isNumber() ) {
                ((CellValue) result).number -= interest;
            }
        }

    }

    void indexValue( CalcContext context, Operand[] stack, int base, int argCount ) {
        Operand target = stack[base];
        int row = -1;
        int col = -1;
        int areaNumber = 1;
        boolean hasAreaNumber = false;
        // The optional fourth argument picks an area by its 1-based number. An area number below 1
        // gives error code 3.
        if( argCount == 4 ) {
            if( !stack[base + 3].checkArg( context, 1 ) ) {
                context.rejectArgs( argCount, base );
                return;
            }

            areaNumber = (int) ((CellValue) stack[base + 3]).number;
            if( areaNumber < 1 ) {
                if( !target.isError() ) {
                    target.setError( (short) 3 );
                }

                context.rejectArgs( argCount, base );
                return;
            }

            hasAreaNumber = true;
        }

        // For a sequence the chosen member becomes a plain reference. An area number above the
        // member count, or above 1 without a sequence, gives error code 4.
        if( target.hasSequence() ) {
            RefSequence seq = target.seq;
            SheetImpl sheet = seq.sheet;
            if( areaNumber > seq.count() ) {
                if( !target.isError() ) {
                    target.setError( (short) 4 );
                }

                context.rejectArgs( argCount, base );
                return;
            }

            target.setRefAt( sheet, seq.valueAt( areaNumber - 1 ) );
        }
        else if( areaNumber > 1 ) {
            if( !target.isError() ) {
                target.setError( (short) 4 );
            }

            context.rejectArgs( argCount, base );
            return;
        }

        boolean area = target.isArea();
        target.isCell();
        // A source is accepted if it is a reference, or an inline grid when no area number was
        // given; anything else gives error code 3.
        if( !target.hasRef() && (hasAreaNumber || !target.hasGrid()) ) {
            if( !target.isError() ) {
                target.setError( (short) 3 );
            }

            context.rejectArgs( argCount, base );
            return;
        }

        int row1 = 0;
        int col1 = 0;
        ArrayGrid grid = null;
        if( target.hasGrid() ) {
            grid = target.getArray();
        }

        int row2;
        int col2;
        if( target.hasRef() ) {
            row1 = target.getRow1();
            col1 = target.getCol1();
            if( area ) {
                row2 = target.getRow2();
                col2 = target.getCol2();
            }
            else {
                row2 = row1;
                col2 = col1;
            }
        }
        else {
            row2 = grid.getRows() - 1;
            col2 = grid.getCols() - 1;
        }

        if( argCount >= 2 ) {
            Operand rowArg = stack[base + 1];
            // a single-row source takes the lone index as a column number
            if( argCount == 2 && row2 == row1 ) {
                // The lone index is moved into the column slot and the row slot is reset to empty,
                // so the code below handles the call as a three-argument one with no row.
                rowArg.next().assignFrom( rowArg );
                rowArg.reset();
                argCount = 3;
            }

            if( !rowArg.isEmpty() ) {
                if( !rowArg.checkArg( context ) ) {
                    context.rejectArgs( argCount, base );
                    return;
                }

                // Row 0 selects no single row, and the source's full height is kept later. An
                // empty row argument on a single-row source becomes 1.
                row = (int) ((CellValue) rowArg).number;
                if( row < 0 ) {
                    target.setError( (short) 3 );
                    context.rejectArgs( argCount, base );
                    return;
                }
            }
            else if( row2 == row1 ) {
                row = 1;
            }

            if( argCount >= 3 ) {
                Operand colArg = stack[base + 2];
                if( !colArg.isEmpty() ) {
                    if( !colArg.checkArg( context ) ) {
                        context.rejectArgs( argCount, base );
                        return;
                    }

                    col = (int) ((CellValue) colArg).number;
                    if( col < 0 ) {
                        target.setError( (short) 3 );
                        context.rejectArgs( argCount, base );
                        return;
                    }

                    // The column must not exceed the source's width. Example: a 3-column area
                    // rejects column 4 with error code 4.
                    if( col > col2 + 1 - col1 ) {
                        target.setError( (short) 4 );
                        context.rejectArgs( argCount, base );
                        return;
                    }
                }
                else if( col2 == col1 ) {
                    col = 1;
                }

                // The row bound is checked here when a column argument is present. The
                // two-argument path checks it just after this block.
                if( row > row2 + 1 - row1 ) {
                    target.setError( (short) 4 );
                    context.rejectArgs( argCount, base );
                    return;
                }
            }

            if( argCount == 2 && row > row2 + 1 - row1 ) {
                target.setError( (short) 4 );
                context.rejectArgs( argCount, base );
                return;
            }

            // In an array formula with a reference token, 0 for either index is treated as 1.
            if( context.hasRefToken() && this.isArrayMode() ) {
                if( row == 0 ) {
                    row = 1;
                }

                if( col == 0 ) {
                    col = 1;
                }
            }

            // A reference source shrinks to a cell, a whole row or a whole column. Example: B2:D5
            // with row 2 and column 3 gives D3. With both indexes 0 the reference is left
            // unchanged.
            if( !target.hasGrid() ) {
                if( row > 0 ) {
                    if( col > 0 ) {
                        target.setRefAt( target.sheet, row1 + row - 1, col1 + col - 1 );
                    }
                    else {
                        target.setRefAt( target.sheet, row1 + row - 1, col1, row1 + row - 1, col2 );
                    }
                }
                else if( col > 0 ) {
                    target.setRefAt( target.sheet, row1, col1 + col - 1, row2, col1 + col - 1 );
                }
            }
            else if( row > 0 ) {
                // For a whole row of a grid, the chosen row is swapped into row 0 and the grid is
                // then cut to one row, so no cell values are copied.
                if( col <= 0 ) {
                    CellValue[] firstRow = grid.cells[0];
                    CellValue[] pickedRow = grid.cells[row - 1];
                    int n = grid.getCols();

                    while( n-- > 0 ) {
                        CellValue swap = firstRow[n];
                        firstRow[n] = pickedRow[n];
                        pickedRow[n] = swap;
                    }

                    grid.resize( 1, grid.getCols() );
                    return;
                }

                target.setValue( grid.getCell( row - 1, col - 1 ) );
            }
            else if( col > 0 ) {
                // For a whole column, each row's chosen cell is swapped into column 0 and the grid
                // is then cut to one column.
                int n = grid.getRows();

                while( n-- > 0 ) {
                    CellValue swap = grid.cells[n][0];
                    grid.cells[n][0] = grid.cells[n][col - 1];
                    grid.cells[n][col - 1] = swap;
                }

                grid.resize( grid.getRows(), 1 );
            }
        }

    }

    // Shared search for LOOKUP, MATCH, HLOOKUP and VLOOKUP: linear for exact or text matches, binary otherwise.
    private static void binaryLookup( CalcContext context, SheetImpl lookupSheet, Operand result, Operand lookupValue, Operand lookupRange, int row1, int col1, int row2, int col2, SheetImpl resultSheet, Operand resultRange, int resultRow1, int resultCol1, int resultRow2, int resultCol2, short matchType, short orientation, int offset, boolean returnPosition ) {
        boolean fromGrid = lookupRange.hasGrid();
        // Orientation 0 walks down rows at a fixed column and orientation 1 walks across columns
        // at a fixed row. Orientation 2 picks rows when the range is no wider than it is tall.
        // Example: a 1-by-5 range goes across columns.
        boolean byRows = orientation == 0 ? true : (orientation == 1 ? false : col2 - col1 <= row2 - row1);
        boolean textMatch = matchType == 2;
        boolean exact = context.sheet.exactMatch;
        // Starts as error code 3 when the sheet's exactMatch is set and error code 7 otherwise,
        // and is cleared only when a result is placed.
        int error = exact ? 3 : 7;
        int row = row1;
        int col = col1;
        // A match type of -1 flips every comparison, so the same binary search works on descending
        // data.
        int direction = matchType == -1 ? -1 : 1;
        ParseCursor valueParser = null;
        ParseCursor cellParser = null;
        if( matchType == 2 ) {
            valueParser = context.engine.group.getStringParser();
            cellParser = context.engine.group.getStringParser();
        }

        CellRecordArray[] records = null;
        CellRecordArray rowRecords = null;
        ArrayGrid grid = null;
        CellValue[] gridRow = null;
        if( fromGrid ) {
            grid = lookupRange.asGrid();
            if( !byRows ) {
                gridRow = grid.getRow( row );
            }
        }
        else {
            records = lookupSheet.getCellRows();
            // For sheet ranges, row2 is clamped to the sheet's rows. When walking across columns
            // the fixed row's record is loaded, and a missing row sets col2 to -1 so that no cell
            // is visited.
            if( row2 >= lookupSheet.rowCount() ) {
                row2 = lookupSheet.rowCount() - 1;
            }

            if( !byRows ) {
                if( (rowRecords = lookupSheet.getRowCells( row )) == null ) {
                    col2 = -1;
                }
                else if( col2 >= rowRecords.getAllocated() ) {
                    col2 = rowRecords.getAllocated() - 1;
                }
            }
        }

        int foundRow = -1;
        int foundCol = -1;
        short valueType = (short) ((CellValue) lookupValue).type;
        // The search is linear for match type 0 and for a type-2 value under exactMatch. It is
        // binary for match types -1 and 1 otherwise, and text match type 2 is compared one cell at
        // a time.
        boolean linear = matchType == 0 || valueType == 2 && exact;
        boolean binary = !linear && (matchType == -1 || matchType == 1);
        // Empty values, and logical ones under exactMatch, are treated as type 1 from here on, and
        // the operand's own type is changed too.
        if( lookupValue.isEmpty() || exact && lookupValue.isLogical() ) {
            valueType = 1;
            lookupValue.setType( (short) 1 );
        }

        if( row1 <= row2 && col1 <= col2 ) {
            if( binary ) {
                if( byRows ) {
                    // The binary search begins at the midpoint of the search direction.
                    row = (row1 + row2) / 2;
                }
                else {
                    col = (col1 + col2) / 2;
                }
            }

            while( true ) {
                CellValue cell;
                if( !fromGrid ) {
                    if( byRows ) {
                        // Cells beyond a row's allocated records, and absent rows, read as the
                        // context's blank cell.
                        if( (rowRecords = records[row]) == null || col >= rowRecords.getAllocated() || (cell = rowRecords.cells[col]) == null ) {
                            cell = context.blank;
                        }
                    }
                    else if( (cell = rowRecords.cells[col]) == null ) {
                        cell = context.blank;
                    }
                }
                else {
                    if( byRows ) {
                        gridRow = grid.getRow( row );
                    }

                    cell = gridRow[col];
                }

                if( textMatch ) {
                    if( cell.isText() && ObjConst.textEquals( valueParser.setText( ((CellValue) lookupValue).text ), cellParser.setText( cell.text ) ) ) {
                        foundRow = row;
                        foundCol = col;
                        break;
                    }
                }
                else {
                    short cellType = cell.getType();
                    if( !linear ) {
                        // Under exactMatch a type-1 value against a type-2 cell counts as greater.
                        // A blank cell that would compare greater is treated as smaller, which
                        // moves the search toward the lower half.
                        int cmp = (exact && valueType == 1 && cellType == 2 ? 1 : lookupValue.compareTo( cell, context )) * direction;
                        if( cmp > 0 && cell.isEmpty() ) {
                            cmp = -1;
                        }

                        if( cmp >= 0 ) {
                            // Only a cell whose type agrees is recorded, and the lower bound then
                            // moves past it, so the last qualifying cell not above the value wins.
                            // Example: 10, 20, 30 searched for 25 records 20 and then rejects 30.
                            if( cmp == 0 ? (valueType == 2) == (cellType == 2) : valueType == cellType || valueType == 1 && cellType == 2 ) {
                                foundRow = row;
                                foundCol = col;
                            }

                            if( byRows ) {
                                row1 = row + 1;
                            }
                            else {
                                col1 = col + 1;
                            }
                        }
                        else if( byRows ) {
                            row2 = row - 1;
                        }
                        else {
                            col2 = col - 1;
                        }

                        if( byRows ) {
                            if( row1 > row2 ) {
                                break;
                            }

                            row = (row1 + row2) / 2;
                            continue;
                        }

                        if( col1 > col2 ) {
                            break;
                        }

                        col = (col1 + col2) / 2;
                        continue;
                    }

                    // The linear test needs equal types. Under exactMatch, type-2 values compare
                    // text with sameContent, and other values use compareTo equal to 0.
                    if( valueType == cellType && (exact && valueType == 2 ? ((CellValue) lookupValue).text.sameContent( cell.text ) : lookupValue.compareTo( cell, context ) == 0) ) {
                        foundRow = row;
                        foundCol = col;
                        break;
                    }
                }

                // Linear and text searches advance one step and stop after the last row or column.
                if( byRows ? ++row > row2 : ++col > col2 ) {
                    break;
                }
            }
        }

        if( valueParser != null ) {
            // The two parsers taken for text matching are given back to the engine's group.
            context.engine.group.release( cellParser );
            context.engine.group.release( valueParser );
        }

        if( foundRow >= 0 ) {
            int position;
            // Walking rows keeps the matching row and takes the result range's first column plus
            // offset, the last column when offset is negative. The position is counted from the
            // result range's first row.
            if( byRows ) {
                if( offset < 0 ) {
                    offset = resultCol2 - resultCol1;
                }

                foundCol = resultCol1 + offset;
                position = foundRow - resultRow1;
            }
            else {
                if( offset < 0 ) {
                    offset = resultRow2 - resultRow1;
                }

                foundRow = resultRow1 + offset;
                position = foundCol - resultCol1;
            }

            // A target outside the sheet limits keeps the starting error code. Otherwise the
            // result is the position, the grid cell or a reference to the sheet cell.
            if( foundCol >= 0 && foundCol <= CellRange.MAX_COL && foundRow >= 0 && foundRow <= CellRange.MAX_ROW ) {
                if( returnPosition ) {
                    result.setInteger( position + 1 );
                }
                else if( resultRange.hasGrid() ) {
                    result.copyFrom( resultRange.asGrid().getCell( foundRow, foundCol ) );
                }
                else {
                    result.setRefAt( resultSheet, foundRow, foundCol );
                }

                error = 0;
            }
        }

        if( error != 0 ) {
            result.setError( (short) error );
        }

    }
}
