/*
 * Turns formula text into a FormulaToken. parse copies the text into its own cursor, sets the
 * locale separators and the modes given by the flags, then runs a recursive descent. In it,
 * nextToken classifies each lexeme, parseExpression applies operators by precedence level, and
 * parsePrimary writes operands, function calls, groups in parentheses and array constants to a
 * ParseOutput borrowed from the engine. nextToken leaves the token code and its payload (value,
 * range, function, definedName, externalRef and others) in fields for parsePrimary to write out.
 * argClass, optionalState, refContext and volatileArg are set for each function argument and steer
 * the token class that adjustToken chooses. Errors go through fail, which keeps the first error
 * code and throws, and validateResult checks or converts the finished formula against the
 * reference kinds the flags ask for.
 */
package com.f1j.calc;

import com.f1j.spreadsheet.BookImpl;
import com.f1j.spreadsheet.CellData;
import com.f1j.spreadsheet.CellRange;
import com.f1j.spreadsheet.CellRangeParser;
import com.f1j.spreadsheet.CellRecord;
import com.f1j.spreadsheet.CellFormatState;
import com.f1j.spreadsheet.AreaList;
import com.f1j.spreadsheet.FieldSource;
import com.f1j.spreadsheet.GroupingResolver;
import com.f1j.spreadsheet.InvalidArgumentException;
import com.f1j.spreadsheet.ParseContext;
import com.f1j.spreadsheet.UnparsableToken;
import com.f1j.spreadsheet.SearchHandler;
import com.f1j.spreadsheet.Sheet;
import com.f1j.spreadsheet.SheetImpl;
import com.quavivan.util.ArrayGrid;
import com.quavivan.util.BasicLocaleInfo;
import com.quavivan.util.CellValue;
import com.quavivan.util.F1Exception;
import com.quavivan.util.FormatSections;
import com.quavivan.util.Locale;
import com.quavivan.util.ParseCursor;
import com.quavivan.util.TextBuffer;
import com.quavivan.util.WeightTableBase;
import com.quavivan.util.WeightedChar;
import com.quavivan.util.WeightedString;

/**
 * Parses formula text into a token stream.
 */
class FormulaParser extends EvalContext implements ParseContext {
    /**
     * Flag bits given to parse. parse turns several of them into the booleans below, and
     * validateResult reads bits 0x7ff and 0x800 directly.
     */
    int parseFlags;

    boolean explicitClasses;

    boolean createMissingNames;

    boolean compatMode;

    boolean qualifyLocalRefs;

    boolean bookScopedNames;

    boolean absoluteRefs;

    boolean allowHashNumbers;

    /**
     * Class expected of the argument being parsed. It is set for each argument in
     * parseFunctionCall and read by adjustToken and the builder.
     */
    short argClass;

    boolean volatileArg;

    /**
     * Current token code, with class bits 0x60 for operands. nextToken uses 16385 for '(', 16386
     * for ')', 16387 for the list separator, 16388 for an operator, 16392 for '{' and 16393 for
     * end of text.
     */
    short token;

    /**
     * Number of argument lists that are open. While it is nonzero the list separator reads as
     * 16387, and parentheses set it to zero so the separator inside them matches as operator 16
     * instead.
     */
    int funcDepth;

    Operator operator;

    FormulaFunction function;

    /**
     * Sheet range from the last qualified prefix, ordered first <= last. -2 in both marks a scope
     * at book level.
     */
    int firstSheet;

    int lastSheet;

    /**
     * First error code raised during this parse. Zero means none yet, so fail records only the
     * earliest.
     */
    short errorCode;

    RegionRef externalRef;

    /** The book not open that the last "[book]" prefix named (parseBookAndSheets), or null. */
    SheetRef closedBook;

    /**
     * Number format index reported through formatOut. -1 means none found; captureFormat and
     * applyFunctionFormat fill it.
     */
    short formatIndex;

    boolean formatFound;

    CellData definedName;

    ExternalName externalName;

    NameKey fieldKey;

    SharedGroupKey groupKey;

    /**
     * Coordinates of the last cell or area read by parseCellRef, with relative parts stored as
     * offsets.
     */
    CellRange range;

    /**
     * Private copy of the text being parsed. Lexing methods move its start and rewind it when a
     * try fails.
     */
    ParseCursor cursor;

    WeightTableBase weightTable;

    TextBuffer nameBuffer;

    CellValue value;

    CellRangeParser rangeParser;

    CalcEngine engine;

    ParseOutput output;

    BasicLocaleInfo localeInfo;

    /**
     * Function names of the UI locale, with their functions at matching indexes; matchFunctionName
     * scans it.
     */
    FunctionIndex tokenTable;

    WeightedChar listSeparator;

    WeightedChar arrayColSeparator;

    WeightedChar arrayRowSeparator;

    /**
     * Characters of the list separator. matchOperator matches them as the symbol of operator 16,
     * so outside an argument list the separator joins references.
     */
    char[] listSepChars;

    /**
     * Class of the operand or expression parsed last. parseFunctionCall checks it for arguments
     * that must be references.
     */
    int resultClass;

    SearchHandler searchHandler;

    /**
     * 0 switches the optional-argument rules in adjustToken off. 1 marks an optional argument or
     * the top level outside compat mode. 2 marks operator operands and the required arguments that
     * follow state 1.
     */
    int optionalState;

    /**
     * Whether a function token may take the higher class in adjustToken. It is always true outside
     * compat mode and cleared for functions with refMode 2.
     */
    boolean refContext;

    FormulaParser nested;

    /**
     * The cursor and the weight table come from the engine's group, and the table is shared with
     * the cursor so that weights compare alike.
     */
    FormulaParser(CalcEngine engine) {
        this.engine = engine;
        range = new CellRange();
        cursor = new ParseCursor(this.engine.group);
        weightTable = cursor.weightTable;
        nameBuffer = new TextBuffer();
        value = new CellValue();
        rangeParser = new CellRangeParser();
    }

    /**
     * Every call throws, so code after a fail call never runs. Only the first code of a parse is
     * kept, because parse resets errorCode to 0.
     */
    void fail(short code) throws InvalidArgumentException {
        if (errorCode == 0) {
            errorCode = code;
        }
        throw new InvalidArgumentException(InvalidArgumentException.eBadFormula);
    }

    void emitOperator(Operator op) {
        // The class of the argument the operator sits in; see ParseOutput.classifyOperator.
        output.argClass = argClass;
        output.addOperator(op, tokenPosition());
    }

    /**
     * Bits read: 0x1000 creates missing names, 0x2000 is compat mode, 0x4000 gives explicit
     * classes, 0x8000 marks the formula as always calculated, 0x10000 scopes names to the book,
     * 0x40000 allows '#' numbers, 0x100000 qualifies local references and 0x200000 keeps
     * references absolute.
     */
    FormulaToken parse(ParseCursor source, int flags, short[] formatOut, BasicLocaleInfo localeInfo)
            throws InvalidArgumentException {
        parseFlags = flags;
        // Borrowed builder. The finally block returns it unless validateResult has already handed
        // it back and cleared output.
        output = engine.borrowFormulaBuilder();
        try {
            formatIndex = -1;
            formatFound = false;
            explicitClasses = (flags & 0x4000) != 0;
            output.setExplicitClasses(explicitClasses);
            errorCode = 0;
            // Lexing works on a copy, so the caller's cursor is left where it was.
            cursor.copyFrom(source);
            compatMode = (flags & 0x2000) != 0;
            qualifyLocalRefs = (flags & 0x100000) != 0;
            absoluteRefs = (flags & 0x200000) != 0;
            bookScopedNames = (flags & 0x10000) != 0;
            // Compat mode starts the top level in the value class, and other modes start it in the
            // reference class.
            argClass = compatMode ? Base.CLASS_VALUE : Base.CLASS_REF;
            createMissingNames = (flags & 0x1000) != 0;
            volatileArg = false;
            allowHashNumbers = (flags & 0x40000) != 0;
            refContext = !compatMode;
            optionalState = compatMode ? 0 : 1;
            this.localeInfo = localeInfo;
            // Real locales supply their own separators. Internal locales fall back to ',' for
            // lists and array columns and ';' for array rows.
            if (!Locale.isAnyInternalLocale(this.localeInfo.m_lcidFormat)) {
                listSeparator = this.localeInfo.m_ctListSeparator;
                listSepChars = this.localeInfo.m_listSepAsArray;
                arrayColSeparator = this.localeInfo.m_ctArrayColSeparator;
                arrayRowSeparator = this.localeInfo.m_ctArrayRowSeparator;
            } else {
                listSeparator = arrayColSeparator = new WeightedChar(engine.group, localeInfo.m_lcidUI, ',');
                arrayRowSeparator = new WeightedChar(engine.group, localeInfo.m_lcidUI, ';');
                listSepChars = new char[1];
                listSepChars[0] = ',';
            }
            tokenTable = FunctionIndex.forLocale(engine.group, localeInfo.m_lcidUI);
            funcDepth = 0;
            // The whole text must be one expression. Any token left after it other than 16393 (end
            // of text) ends in the exception below.
            if (nextToken((short) 0)) {
                parseExpression(9);
                if (token == 16393) {
                    if ((flags & 0x8000) != 0) {
                        output.markAlwaysCalc();
                    }
                    return validateResult();
                }
            }
            throw new InvalidArgumentException(InvalidArgumentException.eBadFormula);
        } finally {
            if (output != null) {
                engine.returnFormulaBuilder(output);
            }
            output = null;
            // The format index is reported even when parsing fails. It is -1 if no reference or
            // function supplied one.
            if (formatOut != null) {
                formatOut[0] = formatIndex;
            }
        }
    }

    /**
     * Checks the parsed formula against the reference kinds requested by the flags,
     * converting it to an explicit reference formula where the result only evaluates to one.
     */
    private FormulaToken validateResult() throws InvalidArgumentException {
        // Flag bits 1, 2 and 4 accept a cell, bits 2 and 4 accept an area, and bit 4 accepts a
        // region. Bit 0x10 accepts a token of the reference class and bit 8 a literal. Without any
        // bit in 0x7ff the formula is returned unchecked.
        FormulaToken result = output.toFormula();
        if ((parseFlags & 0x7ff) != 0) {
            // First case: a chain of reference expressions joined by the union operator, in
            // postfix order A B 16 C 16. Unless flag 0x800 is set, it is evaluated at the current
            // cell and accepted by the kind of result.
            if (result.firstToken.isRefExpression() && (parseFlags & 0x800) == 0) {
                RefToken node = result.firstToken.next;
                while (true) {
                    if (node == null) {
                        Operand operand = (Operand) engine.evaluate(result, sheet, getCol(), getRow(), false, true);
                        if (operand.isCell()) {
                            if ((parseFlags & 7) != 0) {
                                return result;
                            }
                            break;
                        }
                        if (!operand.isArea() && !operand.isMultiArea()) {
                            if (operand.isRegion() && (parseFlags & 4) != 0) {
                                return result;
                            }
                            break;
                        }
                        if ((parseFlags & 6) != 0) {
                            return result;
                        }
                        break;
                    }
                    if (!node.isRefExpression()) {
                        break;
                    }
                    RefToken following = node.next;
                    // 16 is the union operator joining reference operands
                    if (following == null || following.code != 16) {
                        break;
                    }
                    node = following.next;
                }
            } else if (result.firstToken.next == null && result.firstToken.isReference()) {
                if (result.firstToken.isCellReference()) {
                    if ((parseFlags & 7) != 0) {
                        return result;
                    }
                } else if (result.firstToken.isAreaReference()) {
                    if ((parseFlags & 6) != 0) {
                        return result;
                    }
                } else if (result.firstToken.getTokenClass() == Base.CLASS_REF) {
                    if ((parseFlags & 0x10) != 0) {
                        return result;
                    }
                } else if (result.isLiteral() && (parseFlags & 8) != 0) {
                    return result;
                }
            } else if (result.firstToken.isReference() && (parseFlags & 4) != 0) {
                RefToken node = result.firstToken.next;
                while (true) {
                    if (node == null) {
                        return result;
                    }
                    if (!node.isReference()) {
                        break;
                    }
                    RefToken following = node.next;
                    if (following == null || !following.isReference()) {
                        break;
                    }
                    node = following.next;
                }
            }
            // Builder handed back and output cleared so that the finally block in parse does not
            // return it a second time.
            engine.returnFormulaBuilder(output);
            output = null;
            // Fallback: the formula is evaluated, and a cell, area or region result is rebuilt as
            // an explicit reference formula in this book. Any other result is rejected.
            Operand operand = (Operand) engine.evaluate(result, sheet, getCol(), getRow(), false, true);
            if (operand.isCell()) {
                if ((parseFlags & 7) != 0) {
                    operand.getRange(range);
                    return (FormulaToken) engine.areaToFormula(operand.getSheet(), book, range);
                }
            } else if (!operand.isArea() && !operand.isMultiArea()) {
                if (operand.isRegion() && (parseFlags & 4) != 0) {
                    AreaList region = operand.getRegion();
                    return (FormulaToken) engine.regionToFormula(operand.getSheet(), book, region);
                }
            } else if ((parseFlags & 6) != 0) {
                operand.getRange(range);
                return (FormulaToken) engine.areaToFormula(operand.getSheet(), book, range);
            }
            throw new InvalidArgumentException(com.quavivan.util.InvalidArgumentException.eGeneric);
        }
        return result;
    }

    /**
     * Reads a token where an operand is required. ')' or a list separator in that place fails with
     * code 1.
     */
    void nextOperand() throws InvalidArgumentException {
        nextToken((short) 0);
        if (token == 16386 || token == 16387) {
            fail((short) 1);
        }
    }

    /**
     * Precedence climbing from level 9 down to 0, where primaries are parsed. Operators with a
     * lower precedence value are handled deeper and so bind tighter. Output is postfix: the
     * operands first, then the operator.
     */
    void parseExpression(int level) throws InvalidArgumentException {
        // The operand of a prefix operator is parsed at the same level, so prefix operators can
        // repeat.
        if (token == 16388 && level == operator.precedence && operator.prefix) {
            Operator op = operator;
            nextOperand();
            parseExpression(level);
            emitOperator(op);
            resultClass = op.rangeOp ? Base.CLASS_REF : Base.CLASS_VALUE;
        } else {
            if (level > 0) {
                parseExpression(level - 1);
            } else {
                // Within an operator's operands, optional state 1 is raised to 2, which
                // adjustToken treats differently. State 0 stays 0, and the saved state comes back
                // afterwards.
                int savedOptional = optionalState;
                optionalState = optionalState == 0 ? 0 : 2;
                parsePrimary();
                optionalState = savedOptional;
            }
            // The loop makes binary operators of one level left associative. "a-b-c" writes a b -
            // c -.
            while (token == 16388 && level == operator.precedence) {
                Operator op = operator;
                // A postfix operator has no right operand, so it is written at once and an
                // operator token is read next.
                if (op.postfix) {
                    emitOperator(op);
                    resultClass = op.rangeOp ? Base.CLASS_REF : Base.CLASS_VALUE;
                    nextToken((short) 1);
                    continue;
                }
                int savedOptional = optionalState;
                optionalState = optionalState == 0 ? 0 : 2;
                nextOperand();
                if (level > 0) {
                    parseExpression(level - 1);
                } else {
                    parsePrimary();
                }
                optionalState = savedOptional;
                emitOperator(op);
                resultClass = op.rangeOp ? Base.CLASS_REF : Base.CLASS_VALUE;
            }
        }
    }

    /**
     * Every token is recorded at position 0.
     */
    int tokenPosition() {
        return 0;
    }

    /**
     * Remembers the number format of the first cell referenced, only once per parse. Relative
     * coordinates are stored as offsets, so they are added back to the current cell and wrapped
     * with the row mask 0x3fffffff and the column mask 0x7fff. For example, with column offset
     * 0x7fff (-1) and current column 5, the column is 5 + 0x7fff & 0x7fff = 4.
     */
    void captureFormat(SheetImpl impl) {
        if (impl != null && !formatFound) {
            CellRecord cell = impl.getCell(
                    rangeParser.isFirstRowFree() ? getRow() + range.getRow1() & 0x3fffffff : range.getRow1(),
                    rangeParser.isFirstColFree() ? getCol() + range.getCol1() & 0x7fff : range.getCol1());
            if (cell != null) {
                CellFormatState format = cell.getFormat();
                formatIndex = (short) format.numberFormatIndex;
                formatFound = formatIndex >= 0;
            }
        }
    }

    /**
     * Applies only when no reference has set a format yet. formatFound stays false, so a reference
     * parsed later still replaces this index.
     */
    void applyFunctionFormat() {
        if (function != null && formatIndex < 0) {
            formatIndex = function.category;
            // Categories 18 and 19 are replaced by the locale's preferred time format index, asked
            // for with false and with true.
            switch (formatIndex) {
                case 18:
                    formatIndex = (short)book.getGroup().getExtendedLocaleInfo().getPreferredTimeFormatIndex(false);
                    break;
                case 19:
                    formatIndex = (short)book.getGroup().getExtendedLocaleInfo().getPreferredTimeFormatIndex(true);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Writes the current token as an operand and then, unless the token was left for the caller,
     * reads the next token in operator mode.
     */
    void parsePrimary() throws InvalidArgumentException {
        int readNext = 1;
        // Operand tokens are switched on the base code from Base.getTokenBase, so the classes of
        // one token kind share a case. Punctuation codes from 16385 up are used as they are.
        primary: switch (token < 16385 ? Base.getTokenBase(token) : token) {
            // String, formatted value, boolean and number constants. nextToken has already put
            // their value in value.
            case 23:
            case 28:
            case 29:
            case 31:
                output.addConstant(value, tokenPosition());
                resultClass = Base.CLASS_VALUE;
                break;
            case 33:
            case 34:
                applyFunctionFormat();
                parseFunctionCall();
                break;
            case 35:
                emitNameRef(false);
                resultClass = Base.CLASS_REF;
                break;
            // When absoluteRefs is set, every relative flag is passed as false, to match
            // parseCellRef keeping the coordinates absolute.
            case 36:
                output.addRef(range.getRow1(), range.getCol1(), !absoluteRefs && rangeParser.isFirstRowFree(),
                        !absoluteRefs && rangeParser.isFirstColFree(), token, tokenPosition());
                resultClass = Base.CLASS_REF;
                captureFormat(sheet);
                break;
            case 37:
                output.addArea(range.getRow1(), range.getCol1(), range.getRow2(), range.getCol2(),
                        !absoluteRefs && rangeParser.isFirstRowFree(), !absoluteRefs && rangeParser.isFirstColFree(),
                        !absoluteRefs && rangeParser.isSecondRowFree(), !absoluteRefs && rangeParser.isSecondColFree(),
                        token, tokenPosition());
                resultClass = Base.CLASS_REF;
                captureFormat(sheet);
                break;
            case 57:
                emitNameRef(true);
                resultClass = Base.CLASS_REF;
                break;
            case 58:
                output.addRef3d(externalRef, range.getCol1(), range.getRow1(),
                        !absoluteRefs && rangeParser.isFirstColFree(), !absoluteRefs && rangeParser.isFirstRowFree(),
                        token, tokenPosition());
                resultClass = Base.CLASS_REF;
                // The format is taken only when the first sheet is a real index in the referenced
                // book, if open; -2 marks a book-level reference with no sheet.
                if (firstSheet >= 0 && externalRef.sheetRef.book != null && firstSheet < externalRef.sheetRef.book.getSheetCount()) {
                    captureFormat(externalRef.sheetRef.book.sheets[firstSheet]);
                }
                break;
            case 59:
                output.addArea3d(externalRef, range.getCol1(), range.getRow1(), range.getCol2(), range.getRow2(),
                        !absoluteRefs && rangeParser.isFirstColFree(), !absoluteRefs && rangeParser.isFirstRowFree(),
                        !absoluteRefs && rangeParser.isSecondColFree(), !absoluteRefs && rangeParser.isSecondRowFree(),
                        token, tokenPosition());
                resultClass = Base.CLASS_REF;
                resultClass = Base.CLASS_REF;
                if (firstSheet >= 0 && externalRef.sheetRef.book != null && firstSheet < externalRef.sheetRef.book.getSheetCount()) {
                    captureFormat(externalRef.sheetRef.book.sheets[firstSheet]);
                }
                break;
            case 2176:
                output.addSearchToken(token, searchHandler.getIndex(), tokenPosition());
                resultClass = Base.CLASS_VALUE;
                break;
            case 2464:
                output.addGroupRef(groupKey, token, tokenPosition());
                resultClass = Base.CLASS_REF;
                break;
            case 2688:
                output.addFieldRef(fieldKey, token, tokenPosition());
                resultClass = Base.CLASS_VALUE;
                break;
            // Group in parentheses. funcDepth is zeroed inside it so that a list separator parses
            // as the union operator, and it is restored after the ')'.
            case 16385:
                {
                    int savedDepth = funcDepth;
                    funcDepth = 0;
                    nextToken((short) 0);
                    // An empty "()" fails with code 1, and a missing ')' fails with code 2.
                    if (token == 16386) {
                        fail((short) 1);
                    }
                    parseExpression(9);
                    if (token != 16386) {
                        fail((short) 2);
                    }
                    output.addParen();
                    funcDepth = savedDepth;
                    break;
                }
            // An empty argument before ')' or a separator writes nothing and leaves the token for
            // parseFunctionCall.
            case 16386:
            case 16387:
                readNext = 0;
                break;
            // Every element must be a constant token. After each one the next weight must be the
            // column separator, the row separator or '}', and each row must have as many columns
            // as the first.
            case 16392:
                {
                    // array constant: {a,b;c,d}
                    if (searchHandler != null) {
                        fail((short) 18);
                    }
                    int row = 0;
                    int rowLength = 0;
                    int col = 0;
                    ArrayGrid grid = new ArrayGrid();
                    while (true) {
                        nextToken((short) 0);
                        switch (token) {
                            case 23:
                            case 28:
                            case 29:
                            case 31:
                                {
                                    // The grid grows as elements arrive. For {1,2;3,4} the cells
                                    // fill (0,0), (0,1), (1,0), (1,1), ending 2 by 2.
                                    if (row >= grid.getRows() || col >= grid.getCols()) {
                                        grid.resize(Math.max(row + 1, grid.getRows()), Math.max(col + 1, grid.getCols()));
                                    }
                                    grid.getCell(row, col).copyFrom(value);
                                    col++;
                                    cursor.skipWhitespace();
                                    short next = cursor.nextWeight();
                                    if (next == arrayColSeparator.weight) {
                                        continue;
                                    }
                                    if (next != arrayRowSeparator.weight && next != 125) {
                                        fail((short) 1);
                                        continue;
                                    }
                                    // row is compared before it increments, so only the row
                                    // closing first sets rowLength. For {1,2;3} the second row
                                    // ends with col 1 against rowLength 2 and fails.
                                    if (row++ == 0) {
                                        rowLength = col;
                                    } else if (col != rowLength) {
                                        fail((short) 1);
                                    }
                                    // '}' ends the array. It is written with token 64 adjusted for
                                    // the current function, and then the shared tail reads the
                                    // next token.
                                    if (next == 125) {
                                        output.addArray(grid, true, adjustToken(function, (short) 64), tokenPosition());
                                        resultClass = Base.CLASS_ARRAY;
                                        break primary;
                                    }
                                    col = 0;
                                    continue;
                                }
                            default:
                                fail((short) 1);
                                return;
                        }
                    }
                }
            default:
                fail((short) 1);
                break;
        }
        if (readNext != 0) {
            nextToken((short) 1);
        }
    }

    /**
     * A name in this book becomes a CellRef2. A name qualified by a sheet or book becomes an
     * ExternalCellRef carrying the region ref and any external name found by parseName.
     */
    void emitNameRef(boolean external) {
        if (!external) {
            output.addToken(new CellRef2(definedName, token, tokenPosition()), 1);
        } else {
            output.addToken(new ExternalCellRef(externalRef.sheetRef, definedName, externalName, token, tokenPosition()), 1);
        }
    }

    /**
     * Entered with this.function set and the current token on the function name. It consumes the
     * arguments up to the ')' and leaves the token there, for parsePrimary to read past.
     */
    void parseFunctionCall() throws InvalidArgumentException {
        FormulaFunction function = this.function;
        // Opcode 255 marks a call to an add-in or unknown function. Its arguments are not counted
        // against minArgs or maxArgs.
        int external = function.opcode == 255 ? 1 : 0;
        short opcode = function.opcode;
        short functionToken = this.token;
        int argCount = 0;
        funcDepth++;
        // Class of the argument this call sits in. It is restored at the end so that sibling
        // arguments of an outer call keep their own class.
        short savedClass = this.argClass;
        if (searchHandler != null && function.contextual) {
            fail((short) 18);
        }
        // The name must be followed by '('. Otherwise the call fails with code 3.
        if (!nextToken((short) 0) || this.token != 16385) {
            fail((short) 3);
        }
        if (external != 0 && functionToken != 34) {
            // The add-in's name is the call's first operand; it pushes the function that
            // LoanFunctions (case 255) runs on the arguments after it. A call found by
            // parseName (token 34) already has its name token.
            SheetRef addins = engine.findAddinRef(book);
            output.addToken(new ExternalCellRef(engine.findRegionRef(addins, -2, -2), null,
                    addins.getExternalName(engine.group, new String(function.name), -1), (short) 57, tokenPosition()), 1);
        }
        while (true) {
            // Parameter numbers are 1-based, so argument argCount + 1 is the one being read.
            this.argClass = function.getParamClass(argCount + 1);
            // In an argument of the array class, one of single values takes that class too.
            if (savedClass == Base.CLASS_ARRAY && this.argClass == Base.CLASS_VALUE) {
                this.argClass = Base.CLASS_ARRAY;
            }
            volatileArg = function.isVolatileArg(argCount + 1);
            int savedOptional = this.optionalState;
            // An optional argument sets state 1. A required argument under state 1 moves it to 2,
            // and the saved state is restored after the argument.
            if (function.isOptionalArg(argCount + 1)) {
                this.optionalState = 1;
            } else if (this.optionalState == 1) {
                this.optionalState = 2;
            }
            boolean savedRef = this.refContext;
            this.refContext = !compatMode || explicitClasses && (this.refContext || function.isOptionalArg(argCount + 1));
            // Functions with refMode 2 switch off both the optional rules and the higher function
            // class for their arguments.
            if (function.refMode == 2) {
                this.optionalState = 0;
                this.refContext = false;
            }
            // End of text inside the list stops the loop, and the ')' check below then fails with
            // code 2.
            if (!nextToken((short) 0)) {
                break;
            }
            // ')' right after a separator counts a trailing empty argument and writes
            // missing-argument token 22. For "F()" with argCount 0, a function needing arguments
            // breaks out to fail with code 7.
            if (this.token == 16386) {
                if (argCount != 0) {
                    argCount++;
                    output.addSimpleToken((short) 22, tokenPosition(), 1);
                }
                if (external == 0 && argCount < function.minArgs) {
                    break;
                }
            } else if (external == 0 && argCount == function.maxArgs) {
                fail((short) 2);
            } else {
                // A separator met in argument position is an empty argument and gets token 22
                // while more arguments may follow. SUM(A1,,B1) counts 3, the middle one as token
                // 22.
                if (this.token == 16387 && (external != 0 || argCount + 1 < function.maxArgs)) {
                    output.addSimpleToken((short) 22, tokenPosition(), 1);
                } else {
                    parseExpression(9);
                }
                argCount++;
                // Arguments that must be references fail with code 1 unless the expression ended
                // with the reference class.
                if (function.isRefArg(argCount) && resultClass != Base.CLASS_REF) {
                    fail((short) 1);
                }
            }
            this.refContext = savedRef;
            this.optionalState = savedOptional;
            // IF (1) and CHOOSE (100) get jump tokens around their arguments
            if (opcode == 1 || opcode == 100) {
                if (argCount != 1) {
                    output.addSkip();
                } else if (opcode == 1) {
                    output.addIf();
                } else {
                    output.addChoose();
                }
            }
            // Only a list separator continues to the next argument. Any other token ends the list
            // and must be ')'.
            if (this.token != 16387) {
                break;
            }
            if (external == 0 && argCount == function.maxArgs) {
                fail((short) 2);
            }
        }
        if (external == 0) {
            if (argCount < function.minArgs) {
                fail((short) 7);
            } else if (argCount > function.maxArgs) {
                fail((short) 2);
            }
        }
        if (this.token != 16386) {
            fail((short) 2);
        }
        // The class of the argument the call sits in; see ParseOutput.classifyFunction.
        output.argClass = savedClass;
        // Fixed-arity functions are written without a count. Others carry argCount, plus one for
        // the add-in name operand written before the arguments.
        if (external == 0 && function.minArgs == function.maxArgs) {
            output.addFunction((int) opcode, functionToken, tokenPosition());
            resultClass = function.getArgClass();
        } else {
            if (external != 0) {
                argCount++;
            }
            output.addVarFunction(opcode, argCount, functionToken, tokenPosition());
            resultClass = function.getArgClass();
        }
        this.argClass = savedClass;
        volatileArg = false;
        funcDepth--;
        // Nested calls overwrite the field, so it is reset to this call's function, which
        // adjustToken reads when parsePrimary reads the next token.
        this.function = function;
    }

    /**
     * Mode 0 expects an operand and mode 1 an operator. The token code and its payload are left in
     * fields, and false is returned only at end of text.
     */
    boolean nextToken(short mode) throws InvalidArgumentException {
        FormulaFunction function = this.function;
        int start = this.cursor.start;
        // In operator mode, a leading space is remembered because it can itself be the operator
        // with code 15.
        int spaceBefore = mode == 1 && this.cursor.matchWeight((short) 32) ? 1 : 0;
        this.cursor.skipWhitespace();
        boolean found = true;
        short first = this.cursor.peekShort();
        scan: {
            // Numbers are tried first, and only in operand mode, using the locale's decimal
            // separator.
            if (mode == 0 && this.cursor.parseNumber(this.localeInfo.m_ctDecimalSeparator)) {
                value.setNumber(this.cursor.number);
                this.token = 31;
            } else if (first == listSeparator.weight && funcDepth != 0) {
                this.token = 16387;
                this.cursor.advance();
            } else if (first == 123) {
                this.token = 16392;
                this.cursor.advance();
            } else if (first == 40) {
                // '(' after a space in operator mode is the operator with code 15. Only the space
                // is consumed, so the '(' is read again as an operand.
                if (spaceBefore != 0) {
                    this.token = 16388;
                    operator = Operator.find((short) 15);
                    this.cursor.start = start + 1;
                } else {
                    this.token = 16385;
                    this.cursor.advance();
                }
            } else if (first == 41) {
                this.token = 16386;
                this.cursor.advance();
            } else if (first == 34) {
                this.cursor.advance();
                TextBuffer text = value.asText(0);
                while (true) {
                    short next;
                    if ((next = this.cursor.nextWeight()) == 0) {
                        this.cursor.start = start;
                        fail((short) 5);
                    } else if (next == 34) {
                        if (this.cursor.peekShort() != 34) {
                            this.token = 23;
                            break;
                        }
                        this.cursor.advance();
                    } else if (text.length > 255) {
                        this.cursor.start = start;
                        fail((short) 6);
                    }
                    text.appendChar(this.cursor.charAtOffset(-1));
                }
            } else {
                // With flag 0x40000, '#' followed by a number in bit form is a number constant.
                // Otherwise the cursor is rewound and '#' is lexed as usual.
                if (allowHashNumbers && first == 35) {
                    int saved = this.cursor.start;
                    if (this.cursor.matchWeight((short) 35) && this.cursor.readDoubleBits()) {
                        value.setNumber(this.cursor.number);
                        this.token = 31;
                        break scan;
                    }
                    this.cursor.start = saved;
                }
                if (first != 0) {
                    // A letter skips operator matching, so only text that does not begin with a
                    // letter can be an operator.
                    if (weightTable.isLetter(first) || !matchOperator(mode)) {
                        if (mode == 0) {
                            // Operand forms are tried in this order, and the first match wins:
                            // function name, book or sheet qualified reference, field reference,
                            // virtual name, cell reference, defined name. While a search handler
                            // is set, only function names are tried.
                            if (matchFunctionName() || searchHandler == null && parseQualifiedRef()
                                    || searchHandler == null && (compatMode || fieldSource != null) && parseFieldRef()
                                    || searchHandler == null && compatMode && parseVirtualName()
                                    || searchHandler == null && parseCellRef(false)
                                    || searchHandler == null && parseName(book, (SheetRef) null)) {
                                break scan;
                            }
                            // Search tokens are tried after the other operand forms fail, followed
                            // by values in a number format.
                            if (searchHandler != null && searchHandler.matches(this.cursor)) {
                                this.token = searchHandler.getCode();
                                break scan;
                            }
                            if (value.matchFormat(this.cursor)) {
                                this.token = 28;
                                break scan;
                            }
                        } else if (spaceBefore != 0) {
                            this.token = 16388;
                            operator = Operator.find((short) 15);
                            this.cursor.start = start + 1;
                            break scan;
                        }
                        this.cursor.start = start;
                        fail((short) 1);
                        this.token = 16393;
                        found = false;
                    }
                } else {
                    this.token = 16393;
                    found = false;
                }
            }
        }
        // Every token, operators included, passes through class adjustment against the function in
        // effect when lexing began.
        this.token = adjustToken(function, this.token);
        return found;
    }

    /**
     * Only tokens whose class bits equal CLASS_VALUE change. Adding 32 moves a token one class up
     * in bits 0x60 and subtracting 32 moves it one class down. Tokens 65 and 66 are function calls
     * and also consult the current function's argClass or refMode.
     */
    short adjustToken(FormulaFunction fn, short tok) {
        if ((tok & 0x60) == Base.CLASS_VALUE) {
            int isFunction = tok != 65 && tok != 66 ? 0 : 1;
            // Compat mode without explicit classes follows the argument class. A reference-class
            // argument lowers the token, and when that lands on 32 it is set to 96 under an
            // optional state or to 64 otherwise.
            if (compatMode && !explicitClasses) {
                if (this.argClass == Base.CLASS_ARRAY && (isFunction == 0 || function.argClass == Base.CLASS_ARRAY)) {
                    tok -= -32;
                } else if (this.argClass == Base.CLASS_REF && (isFunction == 0 || function.argClass == Base.CLASS_REF)) {
                    if ((tok -= 32) == 32) {
                        tok = optionalState != 0 ? (short) 96 : (short) 64;
                    }
                } else if (this.argClass == Base.CLASS_VALUE && isFunction == 0 && optionalState == 2) {
                    tok -= -32;
                } else if (tok == 64 && isFunction == 0 && optionalState != 0) {
                    tok = 96;
                }
            } else if (isFunction != 0 && function.refMode != 2
                    && (refContext || this.argClass == Base.CLASS_ARRAY && (function.argClass == Base.CLASS_ARRAY || function.argClass == 79))
                    || isFunction == 0 && (optionalState == 2 || this.argClass == Base.CLASS_ARRAY || tok == 64 && optionalState == 1
                            || volatileArg)) {
                // Otherwise the token rises for a function in a reference context or an array
                // argument, or for an operand that is optional, in an array argument or volatile.
                tok -= -32;
            } else if (this.argClass == Base.CLASS_REF && (isFunction == 0 || isFunction != 0 && function.refMode == 2)
                    && (optionalState == 0 && tok != 64 || optionalState == 1)) {
                // It falls for an operand of a reference-class argument, or for a function with
                // refMode 2 there, depending on optionalState.
                tok -= 32;
            }
        }
        return tok;
    }

    /**
     * Walks the operator list in order. The first operator whose symbol matches the weights at the
     * cursor and whose kind fits the mode wins: prefix in mode 0, otherwise in mode 1. A match of
     * the wrong kind moves on to the next operator.
     */
    boolean matchOperator(short mode) {
        operator = Operator.head;
        while (operator != null) {
            char[] symbol = operator.opcode == 16 ? listSepChars : operator.symbol;
            int i = 0;
            while (true) {
                if (i == symbol.length) {
                    if (mode == 0 ? operator.prefix : !operator.prefix) {
                        cursor.advance(i);
                        token = 16388;
                        return true;
                    }
                } else if (weightTable.getParseWeight(symbol[i]) == cursor.weightAt(i)) {
                    i++;
                    continue;
                }
                operator = operator.next;
                break;
            }
        }
        return false;
    }

    /**
     * Weight 0 of the name is already known to match, so comparison starts at 1. A name matches
     * only when the whole of it matches.
     */
    boolean matchFunction(FormulaFunction fn, WeightedString name) {
        int i = 1;
        while (true) {
            short c = cursor.weightAt(i);
            if (i == name.weights.length) {
                boolean letterOrDigit = weightTable.isLetterOrDigit(c);
                for (; cursor.isWhitespaceAt(i); i++) {}
                // A name followed, after optional spaces, by '(' is a call: token 66 for extended
                // functions, otherwise 65. The cursor stops before the '('.
                if (cursor.weightAt(i) == 40) {
                    this.function = fn;
                    token = fn.extended ? (short) 66 : (short) 65;
                    cursor.advance(i);
                    return true;
                }
                // Without '(', the functions with opcodes 34 and 35 read as the boolean constants
                // true and false. This holds only when the name is not followed by a letter or
                // digit, so a longer word is not split.
                if (!letterOrDigit) {
                    if (fn.opcode == 34) {
                        value.setBoolean(true);
                        token = 29;
                        cursor.advance(i);
                        return true;
                    }
                    if (fn.opcode == 35) {
                        value.setBoolean(false);
                        token = 29;
                        cursor.advance(i);
                        return true;
                    }
                }
                return false;
            }
            if (name.weights[i] != c) {
                return false;
            }
            i++;
        }
    }

    /**
     * Relies on the names being ordered by first weight. It finds the first entry whose first
     * weight is not below the text's, then tries each entry sharing that weight, and stops at the
     * first that differs.
     */
    boolean matchFunctionName() {
        short first = cursor.peekShort();
        WeightedString[] names = tokenTable.names;
        FormulaFunction[] functions = tokenTable.functions;
        for (int i = 0; i < names.length; i++) {
            if (first <= names[i].weights[0]) {
                for (; i < names.length; i++) {
                    if (first != names[i].weights[0]) {
                        return false;
                    }
                    if (matchFunction(functions[i], names[i])) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * A sheet matches only if its whole name is followed by end of text or ':'. The ':' is
     * consumed, so a second call starts on the last sheet's name, and a partial match rewinds.
     */
    Sheet findSheet(BookImpl impl, ParseCursor source) {
        for (int i = 0; i < impl.getSheetCount(); i++) {
            Sheet candidate = impl.getSheet(i);
            int start = source.start;
            if (candidate != null && source.matchWord(candidate.getName())) {
                // '\0' is end of text and ':' separates the first sheet from the last.
                switch (source.nextChar()) {
                    case '\0':
                    case ':':
                        return candidate;
                    default:
                        source.start = start;
                        break;
                }
            }
        }
        return null;
    }

    /**
     * Parses an optional "[book]" prefix followed by a sheet or a "first:last" sheet range. The
     * sheet numbers are ordered so that firstSheet <= lastSheet. When the whole prefix names a
     * book rather than a sheet, both are set to -2 for a book-level scope. Returns null if nothing
     * matches, or for a book that is not open, which is then kept by name in closedBook.
     */
    BookImpl parseBookAndSheets(ParseCursor source) {
        BookImpl target = book;
        closedBook = null;
        int start = source.start;
        // '[' opens a book name. Without a matching ']' the prefix is rejected.
        if (source.peekShort() == 91) {
            source.advance();
            int end = source.indexOf((short) 93);
            if (end < 0) {
                return null;
            }
            ParseCursor bookName = engine.group.getStringParser(source.chars, source.start, end);
            target = engine.cache.findBook(bookName);
            engine.group.release(bookName);
            if (target == null) {
                // A book that is not open is referred to by its name, and its sheets by theirs.
                closedBook = engine.findSheetRef(null, true, source.take(end - source.start), book);
                // Moves past ']'. The first sheet name runs to ':' or to the end, and without a
                // ':' the last sheet is the first.
                source.advance();
                int colon = source.indexOf((short) 58);
                this.firstSheet = closedSheet(colon < 0 ? source.rest() : source.take(colon - source.start));
                source.advance();
                lastSheet = colon < 0 ? this.firstSheet : closedSheet(source.rest());
                return null;
            }
            // For an open book, parsing resumes after ']' with the sheets of that book.
            source.start = end + 1;
        }
        Sheet first = findSheet(target, source);
        if (first == null) {
            BookImpl impl;
            // Only when no "[book]" prefix was read can the whole text instead name an open book,
            // which gives a scope at book level.
            if (source.start == start && (impl = engine.cache.findBook(source)) != null) {
                lastSheet = -2;
                this.firstSheet = -2;
                return impl;
            }
            return null;
        }
        Sheet last = first;
        // Text left after the first sheet must be a second sheet of the same book, or the prefix
        // fails.
        if (!source.atEnd()) {
            source.mark();
            if ((last = findSheet(target, source)) == null) {
                return null;
            }
        }
        // For example, sheet numbers 2 and 0 give firstSheet 0 and lastSheet 2.
        if ((this.firstSheet = first.getSheetNumber()) > (lastSheet = last.getSheetNumber())) {
            int swap = this.firstSheet;
            this.firstSheet = lastSheet;
            lastSheet = swap;
        }
        return target;
    }

    /** Index of the sheet of the book not open (closedBook) with the name, added when not known yet. */
    int closedSheet(String name) {
        // Looks the name up again after adding it, so the returned index is the one the list now
        // holds.
        if (closedBook.indexOfSheet(name) < 0) {
            closedBook.sheetList.add(new SheetRef.SheetEntry(name));
        }
        return closedBook.indexOfSheet(name);
    }

    /**
     * Relative parts are stored as offsets from the current cell and wrapped to 30-bit rows and
     * 15-bit columns. For example, B5 typed in column D (0-based columns 1 and 3) stores 1 - 3 &
     * 0x7fff = 0x7ffe. Token 68/69 is a local cell/area and 90/91 is a 3-D cell/area.
     */
    boolean parseCellRef(boolean external) {
        // Absolute coordinates are read first. In local mode with qualifyLocalRefs and a current
        // sheet, the reference becomes 3-D to that sheet of this book.
        if (rangeParser.parseTo(this.cursor, range, true)) {
            if (!external && qualifyLocalRefs && sheet != null) {
                int sheetNumber = sheet.getSheetNumber();
                externalRef = engine.findRegionRef(book, sheetNumber, sheetNumber, book);
                external = true;
            }
            token = external ? (short) 90 : (short) 68;
            if (!absoluteRefs) {
                if (rangeParser.isFirstColFree()) {
                    range.setCol1(range.getCol1() - getCol() & 0x7fff);
                }
                if (rangeParser.isFirstRowFree()) {
                    range.setRow1(range.getRow1() - getRow() & 0x3fffffff);
                }
            }
            // A second corner turns the cell token into the area token, and its relative parts
            // become offsets the same way.
            if (rangeParser.isParsed()) {
                token = external ? (short) 91 : (short) 69;
                if (!absoluteRefs) {
                    if (rangeParser.isSecondColFree()) {
                        range.setCol2(range.getCol2() - getCol() & 0x7fff);
                    }
                    if (rangeParser.isSecondRowFree()) {
                        range.setRow2(range.getRow2() - getRow() & 0x3fffffff);
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Reads a possibly quoted prefix ending in '!' and parses a book and sheet range from it,
     * followed by a cell reference or name in that scope. On failure the cursor is rewound to
     * where it began.
     */
    boolean parseQualifiedRef() {
        boolean found = false;
        int start = this.cursor.start;
        boolean quoted = this.cursor.matchWeight((short) 39);
        nameBuffer.clear();
        while (true) {
            short c = this.cursor.nextWeight();
            // In quoted text a doubled quote adds one quote. A closing quote must be followed by
            // '!', or the try fails.
            if (quoted && c == 39) {
                c = this.cursor.nextWeight();
                if (c == 39) {
                    nameBuffer.appendChar('\'');
                    continue;
                }
                if (c != 33) {
                    break;
                }
                quoted = false;
            }
            if (!quoted) {
                if (c == 33) {
                    ParseCursor prefix = engine.group.getStringParser(nameBuffer);
                    BookImpl impl = parseBookAndSheets(prefix);
                    engine.group.release(prefix);
                    // For an open book, a cell reference or a name of that book may follow. A book
                    // that is not open allows only cell references.
                    if (impl != null) {
                        externalRef = engine.findRegionRef(impl, firstSheet, lastSheet, book);
                        found = parseCellRef(true) || parseName(impl, externalRef.sheetRef);
                    } else if (closedBook != null) {
                        externalRef = engine.findRegionRef(closedBook, firstSheet, lastSheet);
                        found = parseCellRef(true);
                    }
                    break;
                }
                // ':' joins the first and last sheet, "[book]" names the book (parseBookAndSheets).
                if (weightTable.needsQuotes(c) && c != 58 && c != 91 && c != 93) {
                    break;
                }
            }
            if (c == 0) {
                break;
            }
            nameBuffer.appendChar(this.cursor.charAtOffset(-1));
        }
        // Any failure, including a prefix not followed by a reference, restores the cursor for the
        // next operand form.
        if (!found) {
            this.cursor.start = start;
        }
        return found;
    }

    /**
     * Reads "[name]" as a field of the data source. The resolver must take the whole trimmed name,
     * and the key is interned in the engine's shared fields.
     */
    boolean parseFieldRef() {
        boolean found = false;
        int start = this.cursor.start;
        // Needs a field resolver and a single sheet, and is not tried while the engine resolves
        // data extensions.
        if (this.cursor.matchWeight((short) 91) && getFieldResolver() != null && firstSheet == lastSheet
                && !engine.isResolvingDataExtensions()) {
            this.cursor.skipSpaces();
            int nameStart = this.cursor.start;
            int close = this.cursor.indexOf((short) 93);
            if (close > nameStart) {
                this.cursor.start = close;
                // Spaces after '[' and before ']' are left out of the name. If nothing else is
                // left, the try fails.
                int nameEnd = this.cursor.trailingSpaceStart();
                if (nameEnd > nameStart) {
                    int resume = this.cursor.start + 1;
                    this.cursor.start = nameStart;
                    // The cursor is cut at the name's end so that the resolver sees only the name.
                    // The finally block removes the cut and moves past ']', even when resolving
                    // throws.
                    long savedLimit = this.cursor.cutAt(nameEnd);
                    try {
                        UnparsableToken parsed = getFieldResolver().resolveField(getCol(), getRow(), this.cursor);
                        if (parsed != null && this.cursor.atEnd()) {
                            NameKey key = new NameKey(parsed.getUnparsedToken());
                            fieldKey = (NameKey) engine.sharedFields.intern(key);
                            // intern returns the new key only when no equal key was stored, and
                            // only then are the engine's shared fields invalidated.
                            if (fieldKey == key) {
                                engine.invalidateSharedFields();
                            }
                            this.token = 2688;
                            found = true;
                        }
                    } finally {
                        this.cursor.restoreCut(savedLimit);
                        this.cursor.start = resume;
                    }
                }
            }
        }
        if (!found) {
            this.cursor.start = start;
        }
        return found;
    }

    final boolean isNameStartChar(short c) {
        return engine.isValidNameFirstChar(weightTable, c);
    }

    final boolean isNameChar(short c) {
        return engine.isValidNameChar(weightTable, c);
    }

    boolean parseVirtualName() {
        boolean found = false;
        int start = this.cursor.start;
        if (this.cursor.matchWeight((short) 64) && !this.cursor.atEnd() && getVirtualNameResolver() != null
                && this.firstSheet == lastSheet) {
            short first = this.cursor.peekShort();
            if (isNameStartChar(first) || first == 39) {
                UnparsableToken grouping = null;
                // end starts one past the first character, which is inside the quotes when quoted
                // or already checked as a name start.
                int end = this.cursor.start + 1;
                int quote = 0;
                boolean quoted = this.cursor.matchWeight((short) 39);
                if (quoted) {
                    // A quoted part runs to the closing quote or end of text. quote is 1 only when
                    // a closing quote was found.
                    for (; this.cursor.weights[end] != 39 && this.cursor.weights[end] != 0; end++) {}
                    quote = this.cursor.weights[end] == 39 ? 1 : 0;
                } else {
                    for (; isNameChar(this.cursor.weights[end]); end++) {}
                }
                // The '!' sits right after the name, or after its closing quote. For @'A B'!X,
                // bang is one past the quote that closes 'A B'.
                int bang = quote + end;
                if (this.cursor.weights[bang] == 33 && end > this.cursor.start) {
                    GroupingResolver resolver = getGroupingResolver();
                    // The grouping is resolved inside a cut at end, and the resolver must take all
                    // of it. The cursor then resumes after '!' whatever the result.
                    long savedLimit = this.cursor.cutAt(end);
                    try {
                        grouping = resolver == null ? null : resolver.resolveGrouping(getCol(), getRow(), this.cursor);
                        if (!this.cursor.atEnd()) {
                            grouping = null;
                        }
                    } finally {
                        this.cursor.restoreCut(savedLimit);
                        this.cursor.start = bang + 1;
                    }
                    // After a grouping, the name that follows is read unquoted.
                    if (grouping != null) {
                        end = this.cursor.start;
                        for (boolean more = isNameStartChar(this.cursor.weights[end]); more; more = isNameChar(this.cursor.weights[end])) {
                            end++;
                        }
                        quoted = false;
                    }
                }
                // A quoted part is accepted only as a grouping followed by '!'. Quoted text with
                // no grouping leaves quoted true and is rejected.
                if (end > this.cursor.start && !quoted) {
                    long savedLimit = this.cursor.cutAt(end);
                    Object pending = null;
                    UnparsableToken name;
                    try {
                        name = getVirtualNameResolver().resolveVirtualName(getCol(), getRow(), grouping, this.cursor);
                        if (!this.cursor.atEnd()) {
                            name = null;
                        }
                    } finally {
                        this.cursor.restoreCut(savedLimit);
                        this.cursor.start = end;
                    }
                    if (name != null) {
                        NameKey groupingKey = null;
                        if (grouping != null) {
                            NameKey key = new NameKey(grouping.getUnparsedToken());
                            groupingKey = (NameKey) engine.sharedGroupings.intern(key);
                            // New grouping or name keys invalidate the engine's matching shared
                            // caches. Keys already stored are reused as they are.
                            if (key == groupingKey) {
                                engine.invalidateSharedGroupings();
                            }
                        }
                        NameKey key = new NameKey(name.getUnparsedToken());
                        NameKey nameKey = (NameKey) engine.sharedVirtualNames.intern(key);
                        if (nameKey == key) {
                            engine.invalidateSharedVirtualNames();
                        }
                        SharedGroupKey candidate = new SharedGroupKey(groupingKey, nameKey, engine);
                        groupKey = (SharedGroupKey) engine.sharedGroupKeys.intern(candidate);
                        engine.registerGroupKey(groupKey);
                        this.token = 2496;
                        found = true;
                    }
                }
            }
        }
        // On failure the cursor returns to the '@'.
        if (!found) {
            this.cursor.start = start;
        }
        return found;
    }

    /**
     * Reads a defined name in the given book. A sheetRef means the name was qualified. A name
     * followed by '(' becomes a call, with token 34 and the name already written.
     */
    boolean parseName(BookImpl impl, SheetRef sheetRef) {
        boolean found = false;
        int length = 0;
        short first = this.cursor.peekShort();
        // A name starts with '_', '\' or a letter and goes on with letters, digits, '_', '.', '\',
        // '?' or combining characters, up to 255 characters.
        if (first == 95 || first == 92 || weightTable.isLetter(first)) {
            short c;
            do {
                c = this.cursor.weightAt(++length);
            } while ((weightTable.isLetterOrDigit(c) || c == 95 || c == 46 || c == 92 || c == 63 || weightTable.isCombiningChar(c))
                    && length < 255);
        }
        if (length != 0) {
            String name = new String(this.cursor.chars, this.cursor.start, length);
            SheetImpl scope = this.sheet;
            // With bookScopedNames, an unqualified name is looked up as if qualified at book
            // level.
            if (sheetRef == null && bookScopedNames) {
                externalRef = engine.findRegionRef(impl, -2, -2, book);
                sheetRef = externalRef.sheetRef;
            }
            // A qualified name is scoped to its single sheet when the range names one real sheet.
            // Otherwise it is scoped to the book, with scope null.
            if (sheetRef != null) {
                if (firstSheet >= 0 && firstSheet == lastSheet) {
                    scope = sheetRef.book.sheets[firstSheet];
                } else {
                    scope = null;
                }
            }
            this.definedName = impl.findDefinedName(name, scope);
            // With createMissingNames, an unknown name is defined empty and looked up again. If
            // defining fails, the name stays unresolved.
            if (this.definedName == null && createMissingNames) {
                try {
                    impl.defineName(null, null, 0, 0, name, null, impl.getGroup().getBasicLocaleInfo(536870912));
                    this.definedName = impl.findDefinedName(name, scope);
                } catch (F1Exception e) {
                    // a name that cannot be defined stays unresolved
                }
            }
            if (this.definedName != null) {
                this.cursor.advance(length);
                // A name in another book is written through an external name and not the local
                // definition, so definedName is cleared.
                if (sheetRef != null) {
                    CellData local = this.definedName;
                    if (sheetRef.book == book) {
                        externalName = null;
                    } else {
                        externalName = sheetRef.getExternalName(impl.getGroup(), name, scope == null ? -1 : scope.getSheetNumber());
                        this.definedName = null;
                    }
                    // A name without an expression is placed in a region ref at book level when
                    // the qualifying range named sheets.
                    if (local.expr == null && (externalRef.firstSheet != -2 || externalRef.lastSheet != -2)) {
                        externalRef = engine.findRegionRef(sheetRef.book, -2, -2, book);
                    }
                    token = 89;
                } else {
                    token = 67;
                }
                found = true;
                this.cursor.skipWhitespace();
                // A defined name followed by '(' is a call. A qualified one is rejected; the
                // cursor has already advanced, and parseQualifiedRef rewinds it.
                if (this.cursor.peekShort() == 40) {
                    if (sheetRef != null) {
                        found = false;
                    } else if ((function = FormulaFunction.find(tokenTable, name, engine.group)) == null) {
                        function = FormulaFunction.functionTable[255];
                        emitNameRef(false);
                    } else {
                        // A known function whose name is also a defined name is written as an
                        // external name in a region ref at book level.
                        token = 57;
                        externalRef = engine.findRegionRef(engine.findSheetRef(null, true, "", book), -2, -2);
                        externalName = externalRef.sheetRef.getExternalName(impl.getGroup(), name, -1);
                        this.definedName = null;
                        emitNameRef(true);
                    }
                    token = 34;
                }
            } else if (sheetRef == null) {
                int nameStart = this.cursor.start;
                this.cursor.advance(length);
                this.cursor.skipWhitespace();
                if (this.cursor.peekShort() == 40 && (function = FormulaFunction.find(tokenTable, name, engine.group)) != null) {
                    token = 57;
                    externalRef = engine.findRegionRef(engine.findSheetRef(null, true, "", book), -2, -2);
                    externalName = externalRef.sheetRef.getExternalName(impl.getGroup(), name, -1);
                    this.definedName = null;
                    emitNameRef(true);
                    found = true;
                    token = 34;
                } else {
                    this.cursor.start = nameStart;
                }
            }
        }
        return found;
    }

    /** Next free parser in the engine's pool. */
    FormulaParser nextFree;
    // Sources of data extension names while the engine resolves them; see CalcEngine.borrowParser
    FieldSource fieldSource;
    /**
     * Sources of groupings and virtual names. They are used only while the matching enabled flag
     * is set.
     */
    FieldSource groupingSource;
    FieldSource virtualNameSource;
    boolean groupingsEnabled;
    boolean virtualNamesEnabled;

    FieldSource getFieldResolver() {
        return this.fieldSource;
    }

    /**
     * Returns null while groupings are disabled, which makes parseVirtualName skip the grouping
     * part.
     */
    GroupingResolver getGroupingResolver() {
        return this.groupingsEnabled ? this.groupingSource : null;
    }

    /**
     * Returns null while virtual names are disabled, which makes parseVirtualName fail at once.
     */
    FieldSource getVirtualNameResolver() {
        return this.virtualNamesEnabled ? this.virtualNameSource : null;
    }
}
