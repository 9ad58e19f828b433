package com.f1j.calc;

import com.f1j.spreadsheet.ModelOutput;
import com.f1j.spreadsheet.CellPoint2;
import com.f1j.spreadsheet.BookImpl;
import com.f1j.spreadsheet.CellData;
import com.f1j.spreadsheet.CellRange;
import com.f1j.spreadsheet.ExternLink;
import com.f1j.spreadsheet.ExternRefReader;
import com.f1j.spreadsheet.FormulaHandle;
import com.f1j.spreadsheet.LinkWriter;
import com.f1j.spreadsheet.RecordReader;
import com.f1j.spreadsheet.RecordWriter;
import com.f1j.spreadsheet.SheetImpl;
import com.f1j.spreadsheet.SheetNameRef;
import com.quavivan.util.ArrayGrid;
import com.quavivan.util.IndexObj;
import com.quavivan.util.IndexObj;
import com.quavivan.util.IndexOwner;
import com.quavivan.util.InvalidFileException;
import com.quavivan.util.ObjConst;
import com.quavivan.util.ParseCursor;
import com.quavivan.util.TextBuffer;
import com.quavivan.util.WeightedString;
import com.quavivan.util.CellValue;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

class BookFormulaIo extends TokenStream implements ExternRefReader, LinkWriter
{
    public FormulaToken[] formulas;

    CalcEngine  workbook;
    ParseOutput evaluator;
    FunctionIndex   localizer;

    int endOffset;

    CellValue tokenBuf;

    SheetRef currentSupBook;
    SheetRef lastSupBook;

    IndexOwner supBooks;
    IndexOwner areaRefs;
    IndexOwner nameRefs;

    SheetImpl currentSheet;
    RegionRef       lastArea;
    /** Per value on the stack, the numbers of the operators read at its top level (BitSets). */
    ArrayList operandOperators = new ArrayList();
    /** The operators (by number) found in an argument of the array class, and those given it. */
    java.util.BitSet arrayOperatorsFound;
    java.util.BitSet arrayOperators;
    int operatorCount;
    SheetNameRef currentName;

    IndexOwner fieldNames;
    IndexOwner groupNames;
    IndexOwner virtualNames;
    IndexOwner refPairs;

    int sharedCount;
    int tokenLimit;
    int dataSize;
    int usedCount;

    byte[] buffer;

    RefToken emptyToken;
    static CellValue staticBuf;

    static Class aj0Class;
    static Class y1Class;
    static Class aj2Class;
    static Class aj3Class;
    static Class ajzClass;

    public final int getBaseFlags() { return 0; }

    public FormulaHandle getFormulaAt(int index, int flags)
    {
        FormulaToken formula = formulas[index];
        if ((flags & 0x8000) != 0)
        {
            formula = evaluator.convert(formula);
        }
        return formula;
    }

    public byte[] getBytes() { return tokenBytes; }
    public int  getUsed()    { return endOffset; }
    public int  getCount()   { return dataSize; }
    public boolean isComplete() { return super.dirty; }

    public int writeFormula(CellPoint2 formula, int r, int c, int ixfe, int options)
    {
        int result = 0;
        super.row = r;
        super.col = c;
        super.flags = ixfe;

        if (tokenBytes == null)
        {
            tokenBytes = new byte[1024];
        }

        if (super.continuation != null)
        {
            super.continuation.pos = 0;
        }

        FormulaToken form = (FormulaToken)formula;
        super.pos = 0;
        if (form.isVolatile() && !super.isTemplate)
        {
            setOption(281);
        }

        RefToken token = form.firstToken;
        do
        {
            if ((options & token.getMask()) != 0)
            {
                if ((options & token.getEmptyMask()) != 0)
                {
                    // fall back to the empty formula
                    token = emptyToken;
                    super.pos = 0;
                    if (super.continuation != null)
                    {
                        super.continuation.pos = 0;
                    }
                    result = 2;
                }
                else
                {
                    result = 1;
                }
            }

            ensureCapacity(256);
            token.emit(this);
            setNextToken(token.next);

            for (int i = token.getParenCount(); i > 0; --i)
            {
                writeByte(21);
            }

            token = token.next;
        }
        while (token != null);

        dataSize = endOffset = super.pos;

        // continuation bytes (array data) follow the formula
        if (super.continuation != null && super.continuation.pos > 0)
        {
            int contBytes = super.continuation.pos;
            ensureCapacity(contBytes);
            writeBytes(super.continuation.tokenBytes, contBytes);
            dataSize += contBytes;
        }
        return result;
    }

    public void addExternName(String name, boolean builtIn, int refersTo)
    {
        ExternalName extName = new ExternalName(workbook);
        extName.builtin = builtIn;
        if (this.currentSupBook.addIn)
        {
            FormulaFunction func = FormulaFunction.lookup(localizer, name, workbook.group);
            extName.function = func;
            extName.name = func != null && func.nameId >= 0
                        ? Resources.getResources(workbook.group).getString(func.nameId)
                        : name;
        }
        else
        {
            extName.name = name;
        }
        extName.index = refersTo;
        if (super.isNamedOnly)
        {
            this.currentSupBook.names.add((IndexObj)extName);
            extName.setNewIndex(lastSupBook.names.add(extName));
        }
        else
        {
            currentName.addNameSlot();
            currentName.nameMap[currentName.nameCount - 1] = (short)this.currentSupBook.names.add(extName);
        }
    }

    public void addArea(int a1, int a2, int ixSupBook, int ixFirst, int ixLast)
    {
        if (areaRefs == null)
        {
            areaRefs = new IndexOwner(aj0Class == null
                   ? (aj0Class = classOf("com.f1j.calc.RegionRef"))
                   : aj0Class);
        }
        areaRefs.ensureSize(a1, true);
        SheetRef supbook = (SheetRef)this.supBooks.get(ixSupBook);
        if (supbook.sheetList.getSize() > 0)
        {
            if (ixFirst >= 0)
            {
                ixFirst = supbook.getSheet(ixFirst).getNewIndex();
            }
            if (ixLast >= 0)
            {
                ixLast = supbook.getSheet(ixLast).getNewIndex();
            }
        }
        // add reference
        IndexObj objArea = new RegionRef(supbook, ixFirst, ixLast);
        areaRefs.set(a2, objArea);
        // finally remap
        objArea.setNewIndex(
                workbook.findRegionRef(workbook.sheetRef(supbook.getNewIndex()), ixFirst, ixLast).getNewIndex());
    }

    public SheetImpl getSheetByExternIndex(int extNameIndex)
    {
        SheetNameRef nameRef = getNameRef(extNameIndex);
        return super.book.getSheetImpl(nameRef.sheetNumber);
    }

    public void addNameRef(SheetImpl sheet, int nameIndex, SheetNameRef name)
    {
        if (nameRefs == null)
        {
            nameRefs = new IndexOwner(y1Class == null
                   ? (y1Class = classOf("com.f1j.spreadsheet.SheetNameRef"))
                   : y1Class);
        }
        if (this.currentSheet != sheet)
        {
            nameRefs.clear();
        }
        this.currentSheet = sheet;
        this.currentName = name;
        if (nameIndex < 0)
        {
            nameIndex = -2;
        }
        if (name.type != 4 && name.type != 2)
        {
            if (name.type == 58)
            {
                name.supBookIndex = (currentSupBook =
                    workbook.findSheetRef(null, /*builtin*/true, /*ext*/null, super.book)).getNewIndex();
                name.sheetIndex = nameIndex;
            }
            else
            {
                BookImpl supbook = super.book;
                if (name.bookName.length() == 0 || (supbook = workbook.cache.findBook(name.bookName)) != null)
                {
                    supbook.getSheetImpl(name.sheetNumber);
                }
                name.supBookIndex = (currentSupBook =
                    workbook.findSheetRef(supbook, /*builtin*/false, name.bookName, super.book)).getNewIndex();
                name.sheetIndex = supbook == super.book ? nameIndex
                    : currentSupBook.mapSheet(name.sheetNumber);
            }
        }
        else
        {
            name.supBookIndex = (currentSupBook =
                workbook.findSheetRef(super.book, /*builtin*/false, /*ext*/null, super.book)).getNewIndex();
            name.sheetIndex = nameIndex;
        }
        nameRefs.add((IndexObj)name);
    }

    public FormulaHandle parseTokens(
            byte[] tokens, int foffset, int flength, int maxLen,
            SheetImpl sheet, int r, int c, int ixfe)
    {
        CalcEngine book = workbook;
        ParseOutput out = evaluator;
        RegionRef firstArea = this.lastArea;
        try
        {
            this.tokenBytes = tokens;
            super.pos = foffset;
            this.endOffset = foffset + flength;
            tokenLimit = foffset + maxLen;
            super.row = r;
            super.col = c;
            super.flags = ixfe;
            // array data follows the formula tokens
            int arrayEnd = this.endOffset;

            boolean isArray = (ixfe & 0x4000) != 0;
            int colLowA = 0, colHighA = 0, rowLowA = 0, rowHighA = 0;
            if (readByteAt(0) == 1)
            {
                skip(1);
                isArray = true;
                skip(readRef(0, /*rel*/true, false));
                colLowA = super.refRow1;
                colHighA = super.refRow2;
                rowLowA = super.refCol1;
                rowHighA = super.refCol2;
            }
            out.begin(isArray);
            currentName = null;
            operandOperators.clear();
            arrayOperatorsFound = new java.util.BitSet();
            operatorCount = 0;
l1:
            while (super.pos < this.endOffset)
            {
                while (operandOperators.size() < out.stackDepth)
                {
                    operandOperators.add(new java.util.BitSet());
                }
                while (operandOperators.size() > out.stackDepth)
                {
                    operandOperators.remove(operandOperators.size() - 1);
                }
                short op;
                short tokenBase = Base.getTokenBase(op = nextToken());
                // a function takes the class it was written with (see ParseOutput.classifyFunction)
                out.argClass = Base.getTokenClass(op);
                switch (tokenBase)
                {
                    case 21:
                        // paren
                        out.addParen();
                        continue;
                    case 22:
                        // missing argument
                        out.addOperator((short)22, getBaseFlags(), 1);
                        continue;
                    case 23:
                        // string
                        readString(tokenBuf.asText(16), false);
                        out.addConstant(tokenBuf, getBaseFlags());
                        continue;
                    case 25:
                    {
                        // attribute
                        int attr = readByte();
                        int data = readUShort();
                        if ((attr & 0x10) != 0)
                        {
                            out.addSumAttribute(1, getBaseFlags());
                            readFunction(FormulaFunction.getFunction(4), 1);
                            continue;
                        }
                        if (attr != 0 && (attr & 8) == 0)
                        {
                            if ((attr & 2) != 0)
                            {
                                out.addIfAttribute();
                                continue;
                            }
                            if ((attr & 4) != 0)
                            {
                                out.addChooseAttribute();
                                skip((data + 1) * 2);
                            }
                            continue;
                        }
                        out.addSkipAttribute();
                        continue;
                    }
                    case 26:
                    {
                        int sheetRef = readShortAt(6);
                        currentName = getNameRef(sheetRef);
                        this.lastArea = resolveArea(sheetRef, sheetRef, sheetRef);
                        skip(10);
                        continue;
                    }
                    case 27:
                        currentName = null;
                        skip(4);
                        continue;
                    case 28:
                        // error
                        tokenBuf.setErrorFromBiff(readByte());
                        out.addConstant(tokenBuf, getBaseFlags());
                        continue;
                    case 29:
                        // boolean
                        tokenBuf.setBoolean(readByte() != 0);
                        out.addConstant(tokenBuf, getBaseFlags());
                        continue;
                    case 30:
                        // integer
                        tokenBuf.setInteger(readUShort());
                        out.addConstant(tokenBuf, getBaseFlags());
                        continue;
                    case 31:
                        // number
                        tokenBuf.setNumber(readDouble());
                        out.addConstant(tokenBuf, getBaseFlags());
                        continue;
                    case 32:
                    {
                        // array constant
                        skip(7);
                        ArrayGrid constant = new ArrayGrid();
                        arrayEnd = parseSharedArray(arrayEnd, constant);
                        out.addArray(constant, false, op, getBaseFlags());
                        continue;
                    }
                    case 33:
                    {
                        // function - fixed parameters: a two-byte function number, as written
                        int funcId = readUShort();
                        out.addFunction(funcId, op, getBaseFlags());
                        FormulaFunction function = FormulaFunction.getFunction(funcId);
                        readFunction(function, function.minArgs);
                        continue;
                    }
                    case 34:
                    {
                        // function - variable parameters
                        int argc = readByte();
                        int funcId = readUShort();
                        if (FormulaFunction.getFunction(funcId) == null)
                        {
                            new FormulaFunction("#FUNC!", -1, true, funcId, 0, 30, (short)-1);
                        }
                        out.addVarFunction(funcId, argc, op, getBaseFlags());
                        readFunction(FormulaFunction.getFunction(funcId), argc);
                        continue;
                    }
                    case 35:
                    {
                        // name
                        RefToken nameToken = null;
                        int nameIndex = readUShortAt(0) - 1;
                        if (!super.isNamedOnly)
                        {
                            skip(14);
                            if (this.lastArea != null)
                            {
                                nameToken = new ExternalCellRef(this.lastArea, null,
                                        this.lastArea.sheetRef.getName(currentName.nameMap[nameIndex]),
                                        (short)57, getBaseFlags());
                                nameToken.setClassCode((short)(op & 0x60));
                            }
                        }
                        else
                        {
                            skip(4);
                        }
                        out.addToken(nameToken == null
                                ? new CellRef2(super.book.getDefinedNameAt(nameIndex), op, getBaseFlags())
                                : nameToken, 1);
                        continue;
                    }
                    case 36:
                        break;
                    case 45:
                        op -= 8;
                    case 37:
                        // area
                        skip(readRef(0, /*rel*/true, tokenBase == 45));
                        out.addAreaRef(super.refRow1, super.refRow2, super.refCol1, super.refCol2,
                                super.refRel1, super.refRel2, super.refRel3, super.refRel4, op, getBaseFlags());
                        continue;
                    case 38:
                    case 39:
                    case 40:
                    case 41:
                    case 46:
                    case 47:
                        skip(tokenLength(tokenBase));
                        continue;
                    case 42:
                    case 43:
                    case 60:
                    case 61:
                        // reference errors
                        skip(super.isNamedOnly ? tokenLength(tokenBase)
                                : tokenBase == 42 ? 3 : tokenBase == 43 ? 6 : tokenBase == 60 ? 17 : 20);
                        tokenBuf.setErrorCode((short)4);
                        out.addConstant(tokenBuf, getBaseFlags());
                        continue;
                    case 44:
                        op -= 8;
                        break;
                    case 57:
                    {
                        // external name
                        int sheetRef = readShortAt(0);
                        int nameIndex;
                        RegionRef area;
                        if (!super.isNamedOnly)
                        {
                            nameIndex = readUShortAt(10) - 1;
                            skip(24);
                            if (sheetRef > 0)
                            {
                                SheetNameRef nameRef = getNameRef(sheetRef);
                                SheetRef supbook = book.sheetRef(nameRef.supBookIndex);
                                nameIndex = nameRef.nameMap[nameIndex];
                                area = book.findRegionRef(supbook, -2, -2);
                            }
                            else
                            {
                                area = resolveArea(-1, -2, -2);
                            }
                        }
                        else
                        {
                            nameIndex = readUShortAt(2) - 1;
                            skip(6);
                            RegionRef knownArea = (RegionRef)areaRefs.get(sheetRef);
                            if (knownArea.sheetRef.book != super.book)
                            {
                                nameIndex = knownArea.sheetRef.getName(nameIndex).getNewIndex();
                            }
                            area = book.regionRef(knownArea.getNewIndex());
                        }
                        CellData definedName = null;
                        ExternalName externName = null;
                        if (area.sheetRef.book == super.book)
                        {
                            definedName = super.book.getDefinedNameAt(nameIndex);
                        }
                        else
                        {
                            externName = area.sheetRef.getName(nameIndex);
                        }
                        out.addToken(new ExternalCellRef(area, definedName, externName, op, getBaseFlags()), 1);
                        continue;
                    }
                    case 58:
                    case 59:
                    {
                        // 3d reference or 3d area
                        boolean isArea = tokenBase == 59;
                        int sheetRef = readShortAt(0);
                        int skipLength = 2;
                        int refOffset = 2;
                        RegionRef refTo;
                        if (!super.isNamedOnly)
                        {
                            refTo = resolveArea((short)sheetRef, readShortAt(10), readShortAt(12));
                            refOffset = 14;
                            skipLength = 14;
                        }
                        else
                        {
                            IndexObj objArea;
                            if (areaRefs != null && (objArea = (RegionRef)areaRefs.get(sheetRef)) != null)
                            {
                                refTo = book.regionRef(objArea.getNewIndex());
                            }
                            else
                            {
                                refTo = book.findRegionRef(book.findSheetRef(super.book, false, null, super.book), 0, 0);
                            }
                        }
                        skip(skipLength + readRef(refOffset, isArea, (ixfe & 0x2000) == 0));
                        if (isArea)
                        {
                            out.addAreaRef3d(refTo, super.refRow1, super.refRow2, super.refCol1, super.refCol2,
                                    super.refRel1, super.refRel2, super.refRel3, super.refRel4, op, getBaseFlags());
                            continue;
                        }
                        out.addCellRef3d(refTo, super.refRow1, super.refRow2, super.refRel1, super.refRel2,
                                op, getBaseFlags());
                        continue;
                    }
                    case 2176:
                        out.addExtended(readInt(), getBaseFlags());
                        continue;
                    case 2464:
                    {
                        int id = readUShort();
                        out.addRefPairToken(id >= 0 && id < this.refPairs.getSize() ? (SharedGroupKey)this.refPairs.get(id) : null,
                                op, getBaseFlags());
                        continue;
                    }
                    case 2688:
                    {
                        int id = readUShort();
                        out.addFieldToken(id >= 0 && id < fieldNames.getSize() ? (NameKey)fieldNames.get(id) : null,
                                op, getBaseFlags());
                        continue;
                    }
                    default:
                        for (Operator operator = Operator.head; operator != null; operator = operator.next)
                        {
                            if (operator.opcode == op)
                            {
                                try
                                {
                                    // in an argument of the array class, as the parser gives it
                                    out.argClass = arrayOperators != null && arrayOperators.get(operatorCount) ? CLASS_ARRAY : 0;
                                    out.addToken(operator, getBaseFlags());
                                    readOperator(operator.getArity());
                                    continue l1;
                                }
                                catch (Throwable ex)
                                {
                                }
                            }
                        }
                        // error: operator not supported
                        out.begin(isArray);
                        tokenBuf.setErrorCode((short)8);
                        out.addConstant(tokenBuf, 0);
                        break l1;
                }
                // single cell reference
                skip(readRef(0, /*rel*/false, tokenBase == 44));
                out.addCellRef(super.refRow1, super.refRow2, super.refRel1, super.refRel2, op, getBaseFlags());
            }
            if (arrayOperators == null && !arrayOperatorsFound.isEmpty())
            {
                // which operators are in an argument of the array class is known once the function
                // after them is read: read the formula again, giving them that class
                arrayOperators = arrayOperatorsFound;
                this.lastArea = firstArea;
                try
                {
                    return parseTokens(tokens, foffset, flength, maxLen, sheet, r, c, ixfe);
                }
                finally
                {
                    arrayOperators = null;
                }
            }
            if ((ixfe & 0x8000) != 0)
            {
                out.applyConversion();
            }

            FormulaToken formula = out.toFormula();
            if (isArray)
            {
                formula.setArrayRange(book, colLowA, colHighA, rowLowA, rowHighA);
            }

            if (formula.isVolatile())
            {
                book.invalidateRecalc(super.book);
            }
            return formula;
        }
        catch (Throwable ex)
        {
            // set error and drop everything
            out.begin(false);
            tokenBuf.setErrorCode((short)8);
            out.addConstant(tokenBuf, 0);
            return out.toFormula();
        }
    }

    /** An operator read: the value it leaves has it and the operators of its operands at its top level. */
    void readOperator(int arity)
    {
        java.util.BitSet operators = new java.util.BitSet();
        operators.set(operatorCount++);
        for (int n = arity; n > 0 && !operandOperators.isEmpty(); n--)
        {
            operators.or((java.util.BitSet)operandOperators.remove(operandOperators.size() - 1));
        }
        operandOperators.add(operators);
    }

    /**
     * A function read: the operators at the top level of an argument of the array class are marked,
     * as are those of its arguments of single values when the function has the array class.
     */
    void readFunction(FormulaFunction function, int argCount)
    {
        for (int n = argCount; n > 0 && !operandOperators.isEmpty(); n--)
        {
            java.util.BitSet operators = (java.util.BitSet)operandOperators.remove(operandOperators.size() - 1);
            if (function != null && (function.getParamClass(n) == CLASS_ARRAY
                    || evaluator.argClass == CLASS_ARRAY && function.getParamClass(n) == CLASS_VALUE))
            {
                arrayOperatorsFound.or(operators);
            }
        }
        operandOperators.add(new java.util.BitSet());
    }

    public void readFormulas(RecordReader in)
            throws Exception
    {
        int count = in.readCount();
        if (count > 0)
        {
            buffer = new byte[384];
            // grow with the data actually read rather than the declared count
            ArrayList read = new ArrayList();
            for (int i = 0; i < count; i++)
            {
                int formulaLen = in.readLength();
                int totalLen = in.readLength();
                if (totalLen > buffer.length)
                {
                    buffer = new byte[totalLen];
                }
                in.readFully(buffer, 0/*offset*/, totalLen);
                read.add((FormulaToken)parseTokens(buffer, 0/*offset*/, formulaLen, totalLen, null/*sheet*/,
                        0/*row*/, 0/*col*/, 0));
            }
            formulas = (FormulaToken[])read.toArray(new FormulaToken[read.size()]);
        }
    }

    public void addDefinedName(String name)
    {
        if (fieldNames == null)
        {
            fieldNames = new IndexOwner(aj2Class == null
                   ? (aj2Class = classOf("com.f1j.calc.NameKey"))
                   : aj2Class);
        }
        NameKey globName = new NameKey(new WeightedString(workbook.group, name));
        fieldNames.add(workbook.sharedFields.intern(globName));
        workbook.invalidateSharedFields();
    }

    public void addGroupName(String name)
    {
        if (groupNames == null)
        {
            groupNames = new IndexOwner(aj2Class == null
                   ? (aj2Class = classOf("com.f1j.calc.NameKey"))
                   : aj2Class);
        }
        NameKey globName = new NameKey(new WeightedString(workbook.group, name));
        groupNames.add(workbook.sharedGroupings.intern(globName));
        workbook.invalidateSharedGroupings();
    }

    public void addVirtualName(String name)
    {
        if (virtualNames == null)
        {
            virtualNames = new IndexOwner(aj2Class == null
                   ? (aj2Class = classOf("com.f1j.calc.NameKey"))
                   : aj2Class);
        }
        NameKey globName = new NameKey(new WeightedString(workbook.group, name));
        virtualNames.add(workbook.sharedVirtualNames.intern(globName));
        workbook.invalidateSharedVirtualNames();
    }

    public void addRefPair(int groupName, int virtualName)
    {
        if (refPairs == null)
        {
            refPairs = new IndexOwner(aj3Class == null
                   ? (aj3Class = classOf("com.f1j.calc.SharedGroupKey"))
                   : aj3Class);
        }
        NameKey gname = groupName < 0 ? null : (NameKey) groupNames.get(groupName);
        NameKey vname = virtualName < 0 ? null : (NameKey) virtualNames.get(virtualName);
        SharedGroupKey globRefName = new SharedGroupKey(gname, vname, workbook);
        refPairs.add(workbook.sharedRefPairs.intern(globRefName));
    }

    public void addSupBook(boolean currBook, boolean firstLevel, String extName, String sheetNames[])
    {
        if (this.supBooks == null)
        {
            this.supBooks = new IndexOwner(ajzClass == null
                   ? (ajzClass = classOf("com.f1j.calc.SheetRef"))
                   : ajzClass);
        }

        SheetRef supBook = new SheetRef(workbook);
        supBook.addIn = firstLevel;
        supBook.setName(extName);
        if (!firstLevel)
        {
            supBook.book = currBook ? super.book : workbook.cache.findBook(extName);
        }
        int nSheets = sheetNames != null ? sheetNames.length : 0;
        for (int i = 0; i < nSheets; i++)
        {
            IndexObj extSheet = new SheetRef.SheetEntry(sheetNames[i]);
            supBook.sheetList.add(extSheet);
            extSheet.setNewIndex(i);
        }

        // find an existing equal supbook, or add one
        lastSupBook = firstLevel ? workbook.findAddinRef(super.book)
                : workbook.findSheetRef(supBook.book, supBook.book == null, extName, super.book);
        supBook.setNewIndex(lastSupBook.getNewIndex());
        lastSupBook.attach(super.book);
        if (supBook.book == null && lastSupBook.sheetList.getSize() == 0)
        {
            lastSupBook.sheetList.copy(supBook.sheetList, null);
        }

        // remap the sheets to the existing supbook
        if (lastSupBook != supBook)
        {
            for (int i = 0; i < nSheets; i++)
            {
                SheetRef.SheetEntry sheetId = supBook.getSheet(i);
                sheetId.setNewIndex(lastSupBook.findSheet(sheetId.name));
            }
        }

        this.supBooks.add(currentSupBook = supBook);
        workbook.invalidateSupBooks();
    }

    public int getSheetIndex(SheetImpl sheet)
    {
        int ixOld = sheet.getSheetNumber();
        return workbook.findSheetRef(sheet.book, false, null, sheet.book).getSheet(ixOld).getNewIndex() + 1;
    }

    public void prepareIndices(SheetImpl sheet, boolean global)
    {
        CalcEngine book = workbook;
        boolean add3d = false;
        if (!global && sheet == null)
        {
            for (int sh = super.book.getDefinedNameCount(); sh-- > 0;)
            {
                // add 3d refs before indexing
                if (super.book.getDefinedNameAt(sh).getDefinition() != null)
                {
                    add3d = true;
                    for (int i = 0; i < super.book.getSheetCount(); i++)
                    {
                        book.findRegionRef(super.book, i, i, super.book);
                    }
                }
            }
        }
        book.checkEverything();
        book.hasSelfBook = false;
        book.sharedFormulas.clear();
        book.bookRefs.markUnused(0);
        book.supBookRefs.markUnused(0);
        book.sharedFields.clearUsage();
        book.sharedGroupings.clearUsage();
        book.sharedVirtualNames.clearUsage();
        book.sharedRefPairs.clearUsage();

        try
        {
            super.book.applyChange(true,
                              true,
                              sheet,
                              global,
                              false,
                              false,
                              (short)1
                             );
        }
        catch (InterruptedException ex)
        {
        }
        if (add3d)
        {
            for (int i = 0; i < super.book.getSheetCount(); i++)
            {
                book.findRegionRef(book.findSheetRef(super.book, false, null, super.book), i, i).setNewIndexToUsed();
            }
        }

        if (global)
        {
            for (int i = book.getRegionCount(); i-- > 0;)
            {
                RegionRef area = book.regionRef(i);
                if (area.isNewIndexUsed())
                {
                    area.sheetRef.setNewIndexToUsed();
                }
            }
            for (int i = book.getBookCount(); i-- > 0;)
            {
                SheetRef supBook = book.sheetRef(i);
                if (supBook.isNewIndexUsed())
                {
                    supBook.names.renumber(0);
                    supBook.sheetList.renumber(supBook.sheetList.getSize());
                }
            }
            sharedCount = book.sharedFormulas.count();
            renumber(book.bookRefs);
            renumber(book.supBookRefs);
        }
        else
        {
            usedCount = book.hasSelfBook ? 1 : 0;
            for (int i = 0; i < workbook.getBookCount(); i++)
            {
                SheetRef supBook = workbook.sheetRef(i);
                if (supBook.isNewIndexUsed())
                {
                    supBook.setNewIndex(usedCount++);
                }
                for (int j = 0; j < supBook.getSheetCount(); j++)
                {
                    IndexObj extSheet = supBook.getSheet(j);
                    if (extSheet.isNewIndexUsed())
                    {
                        extSheet.setNewIndex(usedCount++);
                    }
                }
                supBook.names.renumber(0);
            }
        }
        super.dirty |= book.sharedFields.renumber(0) > 0 && !super.isTemplate;
        super.dirty |= book.sharedGroupings.renumber(0) > 0 && !super.isTemplate;
        super.dirty |= book.sharedVirtualNames.renumber(0) > 0 && !super.isTemplate;
        super.dirty |= book.sharedRefPairs.renumber(0) > 0 && !super.isTemplate;
    }

    public void finish()
    {
        prepareIndices((SheetImpl)null, true/*global*/);
    }

    public void writeCell(RecordWriter out, ExternLink data)
    throws Exception
    {
        ((ExternRef) data).write(out, data);
    }

    public void writeSheetCell(SheetImpl sheet, RecordWriter out)
    throws Exception
    {
        prepareIndices(sheet, false/*global*/);

        if (usedCount > 0)
        {
            TextBuffer fmt = new TextBuffer();
            ParseCursor fp = super.book.getGroup().getStringParser();
            out.beginRecord(0x16);
            out.writeShort((short)usedCount);
            out.endRecord();
            if (workbook.hasSelfBook)
            {
                out.beginRecord(0x17);
                out.writeByte((byte)1);
                out.writeByte((byte)4);
                out.endRecord();
            }
            for (int i = 0; i < workbook.getBookCount(); i++)
            {
                fmt.clear();
                SheetRef xtBook = workbook.sheetRef(i);
                boolean sup = xtBook.book != super.book;
                boolean newRef = xtBook.isDefined();
                if (newRef)
                {
                    out.beginRecord(0x17);
                }
                if (xtBook.addIn)
                {
                    if (newRef)
                    {
                        out.writeByte((byte)1);
                        out.writeByte((byte)58);
                        out.endRecord();
                    }
                }
                else if (sup)
                {
                    // encode the external book path
                    fp.setText(xtBook.getName());
                    int nameOffset = 0;
                    char ch = fp.peekChar();
                    if ((ch >= 'A' && ch <= 'Z' || ch >= 'a' && ch <= 'z')
                       && fp.charAtOffset(1) == ':')
                    {
                        // drive letter
                        fmt.appendChar('\u0001');
                        fmt.appendChar(Character.toUpperCase(ch));
                        fp.start += 2;
                        if (fp.peekChar() == '\\')
                        {
                            fp.advance();
                        }
                        nameOffset = fmt.length;
                    }
                    else if (ObjConst.isSeparator(ch))
                    {
                        if (ObjConst.isSeparator(fp.charAtOffset(1)))
                        {
                            // network path
                            fmt.appendChar('\u0001');
                            fmt.appendChar('@');
                            fp.start += 2;
                        }
                        else
                        {
                            fmt.appendChar('\u0002');
                            fp.advance();
                        }
                        nameOffset = fmt.length;
                    }
                    char next;
                    while ((next = fp.nextChar()) != '\0')
                    {
                        if (ObjConst.isSeparator(next))
                        {
                            fmt.appendChar('\u0003');
                            nameOffset = fmt.length;
                            continue;
                        }
                        if (next == '.' && fp.peekChar() == '.' && ObjConst.isSeparator(fp.charAtOffset(1)))
                        {
                            fmt.appendChar('\u0004');
                            fp.start += 2;
                            nameOffset = fmt.length;
                            continue;
                        }
                        if (next == '.' && ObjConst.isSeparator(fp.peekChar()))
                        {
                            fp.advance();
                            continue;
                        }
                        fmt.appendChar(next);
                    }
                    fmt.insertChar('[', nameOffset);
                    fmt.appendChar(']');
                    if (newRef)
                    {
                        out.writeByte((byte)(out.prepareText(fmt, 254) + 1));
                        out.writeByte((byte)1);
                        out.writeText();
                        out.endRecord();
                    }
                }
                else if (newRef)
                {
                    out.writeByte((byte)1);
                    out.writeByte((byte)4);
                    out.endRecord();
                }

                int nameOffset = fmt.length;
                for (int j = 0; j < xtBook.getSheetCount(); j++)
                {
                    SheetRef.SheetEntry extSheet = xtBook.getSheet(j);
                    if (extSheet.isDefined())
                    {
                        out.beginRecord(0x17);
                        if (!sup && sheet != null && j == sheet.getSheetNumber())
                        {
                            out.writeShort((short)0x201);
                        }
                        else
                        {
                            fmt.appendString(extSheet.name);
                            out.writeByte((byte)(out.prepareText(fmt, 254) + (sup ? 1 : 0)));
                            out.writeByte((byte)(sup ? 1 : 3));
                            out.writeText();
                            fmt.length = nameOffset; // restore to write next sheet name
                        }
                        out.endRecord();
                    }
                }

                for (int j = 0; j < xtBook.getNameCount(); j++)
                {
                    ExternalName extName = xtBook.getName(j);
                    if (extName.isDefined())
                    {
                        out.beginRecord(0x23);
                        out.writeShort((short)(extName.builtin ? 1 : 0));
                        out.writeShort((short)(extName.index + 1));
                        out.writeShort((short)0);
                        out.writeByte((byte)out.prepareString(extName.name, 255));
                        out.writeText();
                        int tokensSize = out.prepareFormula(extName.tokens, 0, 0, 0);
                        if (tokensSize > 0)
                        {
                            out.writeShort((short)tokensSize);
                            out.writeFormulaData();
                        }
                        else
                        {
                            out.writeShort((short)2);
                            out.writeByte((byte)0x1c);
                            out.writeByte((byte)0x17);
                        }
                        out.endRecord();
                    }
                }
            }

            super.book.getGroup().release(fp);
        }
    }

    public void writeName(RecordWriter out)
    throws Exception
    {
        if (sharedCount > 0)
        {
            out.beginRecord(0xF7F3);
            out.writeInt(sharedCount);
            int halfSize = workbook.sharedFormulas.bucketCount;
            FormulaToken[] data = workbook.sharedFormulas.buckets;
            for (int i = 0; i < halfSize; i++)
            {
                for (FormulaToken formula = data[i]; formula != null; formula = formula.next)
                {
                    if (formula.isDefined())
                    {
                        int size = out.prepareFormula(formula, 0, 0, 0);
                        out.writeShort((short)size);
                        out.writeShort((short)out.length);
                        out.writeFormulaData();
                    }
                }
            }
            out.endRecord();
        }
    }

    public void writeColumn(RecordWriter out)
    throws Exception
    {
        ParseCursor fp = super.book.getGroup().getStringParser();
        CalcEngine book = workbook;
        for (int i = 0; i < book.getBookCount(); i++)
        {
            SheetRef sbook = book.sheetRef(i);
            if (sbook.isDefined())
            {
                endOffset = 0;
                out.beginRecord(0x1AE);
                if (sbook.book == super.book)
                {
                    // own book
                    out.writeShort((short)super.book.getSheetCount());
                    out.writeByte((byte)1);
                    out.writeByte((byte)4);
                }
                else if (!sbook.addIn)
                {
                    // encode the external book path
                    TextBuffer psz = ((ModelOutput)out).textBuffer;
                    fp.setText(sbook.getName());
                    psz.setChar('\u0001');
                    while (!fp.atEnd())
                    {
                        char ch = fp.peekChar();
                        if (ObjConst.isSeparator(ch))
                        {
                            if (fp.charAtOffset(1) == ch)
                            { // network path
                                psz.appendChar('\u0001');
                                psz.appendChar('@');
                                fp.advance();
                            }
                            else if (fp.start == 0)
                            {
                                psz.appendChar('\u0002');
                            }
                            else
                            {
                                psz.appendChar('\u0003');
                            }
                            fp.advance();
                            continue;
                        }
                        if (ch == '.' && (fp.start == 0 || ObjConst.isSeparator(fp.charAtOffset(-1))
                                || fp.charAtOffset(-1) == ':') && fp.charAtOffset(1) == '.' && ObjConst.isSeparator(fp.charAtOffset(2)))
                        {
                            psz.appendChar('\u0004');
                            fp.start += 3;
                            continue;
                        }
                        if ((ch >= 'A' && ch <= 'Z' || ch >= 'a' && ch <= 'z')
                         && fp.charAtOffset(1) == ':')
                        { // regular drive name
                            psz.appendChar('\u0001');
                            psz.appendChar(Character.toUpperCase(ch));
                            fp.start += fp.charAtOffset(2) == '\\' ? 3 : 2;
                            continue;
                        }
                        psz.appendChar(ch);
                        fp.advance();
                    }
                    out.writeShort((short)sbook.sheetList.getSize());
                    out.writeTextRecord(psz);
                    for (int j = 0; j < sbook.sheetList.getSize(); j++)
                    {
                        out.writeUnicode(sbook.getSheet(j).name);
                    }
                }
                else
                {
                    // builtin book
                    out.writeShort((short)1);
                    out.writeByte((byte)1);
                    out.writeByte((byte)58);
                }
                out.endRecord();

                for (int j = 0; j < sbook.getNameCount(); j++)
                {
                    ExternalName name = sbook.getName(j);
                    if (name.isDefined())
                    {
                        out.beginRecord(0x23);
                        String nameStr = sbook.addIn && out.useStandardNames() && name.function != null
                                ? new String(name.function.name)
                                : name.name;
                        out.writeShort((short)ModelOutput.nameOptions(name.builtin));
                        out.writeInt(0);
                        out.writeByte((byte)out.prepareString(nameStr, 0xFF));
                        out.writeText();
                        int tokensSize = out.prepareFormula(name.tokens, 0, 0, 0);
                        if (tokensSize > 0)
                        {
                            out.writeShort((short)tokensSize);
                            out.writeFormulaData();
                        }
                        else if (sbook.addIn)
                        {
                            out.writeShort((short)0);
                        }
                        else
                        {
                            out.writeShort((short)2);
                            out.writeByte((byte)0x1c);
                            out.writeByte((byte)0x17);
                        }
                        out.endRecord();
                    }
                }
            }
        }
        // count the used areas and write them
        int count = 0;
        int areaCount = book.getRegionCount();
        for (int i = areaCount; i-- > 0;)
        {
            if (book.regionRef(i).isDefined())
            {
                count++;
            }
        }
        if (count > 0)
        {
            out.beginRecord(0x17);
            out.writeShort((short)count);
            for (int i = 0; i < areaCount; i++)
            {
                RegionRef area = book.regionRef(i);
                if (area.isDefined())
                {
                    SheetRef supBook = area.sheetRef;
                    out.writeShort((short)supBook.getNewIndex());
                    int sheetIndex = area.firstSheet;
                    for (int k = 0; k < 2; k++)
                    {
                        if (supBook.book != super.book && sheetIndex >= 0)
                        {
                            sheetIndex = supBook.getSheet(sheetIndex).getNewIndex();
                        }
                        out.writeShort((short)sheetIndex);
                        sheetIndex = area.lastSheet;
                    }
                }
            }
            out.endRecord();
        }
        super.book.getGroup().release(fp);
    }

    public void writeSharedFields(RecordWriter out)
    throws Exception
    {
        CalcEngine book = workbook;
        for (int i = 0; i < book.getSharedFieldCount(); i++)
        {
            NameKey extName = book.getSharedField(i);
            if (extName.isDefined())
            {
                if (out.getVersion() < 0xB00)
                {
                    out.beginRecord(0xF7DE);
                    setRecordKind(1);
                }
                else
                {
                    out.beginRecord(0xF7E3);
                }
                out.writeUnicode(extName.key.toString());
                out.endRecord();
            }
        }
    }

    public void writeSharedGroupings(RecordWriter out)
    throws Exception
    {
        CalcEngine book = workbook;
        for (int i = 0; i < book.getSharedGroupingCount(); i++)
        {
            NameKey extName = book.getSharedGrouping(i);
            if (extName.isDefined())
            {
                if (out.getVersion() < 0xB00)
                {
                    out.beginRecord(0xF7DE);
                    setRecordKind(2);
                }
                else
                {
                    out.beginRecord(0xF7E2);
                }
                out.writeUnicode(extName.key.toString());
                out.endRecord();
            }
        }
    }

    public void writeSharedVirtualNames(RecordWriter out)
    throws Exception
    {
        CalcEngine book = workbook;
        for (int i = 0; i < book.getSharedVirtualNameCount(); i++)
        {
            NameKey extName = book.getSharedVirtualName(i);
            if (extName.isDefined())
            {
                if (out.getVersion() < 0xB00)
                {
                    out.beginRecord(0xF7DE);
                    setRecordKind(3);
                }
                else
                {
                    out.beginRecord(0xF7E1);
                }
                out.writeUnicode(extName.key.toString());
                out.endRecord();
            }
        }
    }

    public void writeSharedRefPairs(RecordWriter out)
    throws Exception
    {
        CalcEngine book = workbook;
        for (int i = 0; i < book.getSharedRefPairCount(); i++)
        {
            SharedGroupKey extName = book.getSharedRefPair(i);
            if (extName.isDefined())
            {
                if (out.getVersion() < 0xB00)
                {
                    out.beginRecord(0xF7DE);
                    setRecordKind(4);
                }
                else
                {
                    out.beginRecord(0xF7E0);
                }
                out.writeShort((short)(extName.groupName == null ? -1 : extName.groupName.getNewIndex()));
                out.writeShort((short)(extName.virtualName == null ? -1 : extName.virtualName.getNewIndex()));
                out.endRecord();
            }
        }
    }

    BookFormulaIo(CalcEngine book, BookImpl bok, short type)
    {
        workbook = book;
        evaluator = book.newParseOutput();
        int localeId = book.group.getUILocale();
        switch(type)
        {
            case 1:
                localeId = 1073745120;
                break;
            case 2:
                localeId = 1073748288;
                break;
            case 3:
                localeId = 1073749312;
                break;
            default:
                break;
        }
        localizer = FunctionIndex.forLocale(book.group, localeId);
        super.book = bok;
        super.formulaType = type;
        super.isNamedOnly = type == 2
                | type == 5
                | (super.isTemplate = type == 3);
        super.nativeFormat = super.isNamedOnly;
        tokenBuf = new CellValue();
        super.maxRows = CellRange.MAX_ROW;
        super.maxCols = CellRange.MAX_COL;
        super.minRowBound = 0;
        super.minColBound = 0;

        switch(type)
        {
            case 1:
            case 4:
                super.maxRows = 16383;
                super.maxCols = 255;
                super.minRowBound = -8192;
                super.minColBound = -128;
                break;
            case 2:
            case 5:
                super.maxRows = 65535;
                super.maxCols = 255;
                super.minRowBound = -32768;
                super.minColBound = -128;
                break;
            default:
                break;
        }

        staticBuf = new CellValue();
        staticBuf.setErrorCode((short)7);
        // a token that will be given out when the formula becomes empty
        emptyToken = new Literal(staticBuf, 0);
    }

    // reads the array constant data at the given offset, returns the offset after it
    int parseSharedArray(int offset, ArrayGrid dest)
    {
        int save = super.pos;
        super.pos = offset;

        int width = readByte() + 1;
        int height = readUShort() + 1;
        if (!super.isNamedOnly)
        {
            if (--width == 0)
            {
                width = 256;
            }
            height--;
        }
        if (height <= 0 || width <= 0
            || super.pos + (height * width) > tokenLimit)
        {
            throw new Error();
        }
        dest.resize(height, width);
        for (int i = 0; i < height; i++)
        {
            CellValue[] row = dest.getRow(i);
            for (int j = 0; j < width; j++)
            {
                CellValue out = row[j];
                switch ((short)readByte())
                {
                    case 0x01: // number
                        out.setNumber(readDouble());
                        break;
                    case 0x02: // string
                        readString(out.asText(0), true);
                        break;
                    case 0x04: // boolean
                        out.setBoolean(readByte() != 0);
                        super.pos += 7;
                        break;
                    case 0x10: // error
                        out.setErrorFromBiff(readByte());
                        super.pos += 7;
                        break;
                    default:
                        throw new Error();
                }
            }
        }
        int limit = super.pos;
        if (limit > tokenLimit)
        {
            throw new Error();
        }
        super.pos = save;
        return limit;
    }

    /** Numbers the used entries of the table in order, as the file holds them. */
    static void renumber(IndexOwner table)
    {
        for (int i = 0, used = 0; i < table.getSize(); i++)
        {
            IndexObj entry = (IndexObj)table.get(i);
            if (entry.isNewIndexUsed())
            {
                entry.setNewIndex(used++);
            }
        }
    }

    SheetNameRef getNameRef(int id)
    {
        return (SheetNameRef)nameRefs.get(id - 1);
    }

    RegionRef resolveArea(int sheetId, int first, int last)
    {
        SheetRef sref;
        if (sheetId < 0)
        {
            sref = workbook.findSheetRef(super.book, /*builtin*/false, null, super.book);
        }
        else
        {
            SheetNameRef ext = getNameRef(sheetId);
            sref = workbook.sheetRef(ext.supBookIndex);
            first = ext.sheetIndex;
            last = getNameRef(last).sheetIndex;
        }

        if (first > last)
        {
            int x = first;
            first = last;
            last = x;
        }
        return workbook.findRegionRef(sref, first, last);
    }

    public ExternLink readExternRef(RecordReader in, boolean defined)
            throws InvalidFileException, IOException
    {
        boolean oldFormat = in.getVersion() < 1792;
        ExternRef areaRef;
        switch (in.getRecordType())
        {
            case 81:
            {
                int grbit = in.readUShort();
                int last = in.readUShort();
                int first = oldFormat ? (in.readByte() & 0xff) : (in.readShort() & 0xff);
                int original = oldFormat ? (in.readByte() & 0xff) : (in.readShort() & 0xff);
                areaRef = new ExternRef(workbook, grbit, first, last, original, defined);
                break;
            }
            case 82:
            {
                String name = in.readName();
                areaRef = new ExternRef(workbook, (short)1, name, defined);
                break;
            }
            case 437:
            {
                String name = String.valueOf((char)(in.readByte() & 0xff));
                in.skip(3);
                areaRef = new ExternRef(workbook, (short)2, name, defined);
                break;
            }
            default:
                return null;
        }

        short nameLength = in.readShort();
        String sheetName = "";
        if (nameLength > 0)
        {
            sheetName = in.readString(nameLength);
        }
        TextBuffer bookPart = null;
        TextBuffer dir = new TextBuffer();
        boolean inBrackets = false;
        int stop = sheetName.length();
        if (stop > 0)
        {
            int i = 0;
            switch ((short)sheetName.charAt(i++))
            {
                case 0:
                case 58:
                    break;
                case 1:
                    // encoded path
                    while (i < stop)
                    {
                        char ch = sheetName.charAt(i++);
                        switch (ch)
                        {
                            case '\u0001':
                                dir.appendChar(sheetName.charAt(i++));
                                dir.appendChar(':');
                                dir.appendChar('\\');
                                continue;
                            case '\u0002':
                            case '\u0003':
                                break;
                            case '\u0004':
                                dir.appendString("..");
                                break;
                            case '\u0005':
                            case '\u0006':
                            case '\u0007':
                            case '\b':
                            case '\t':
                                continue;
                            case '[':
                                if (!inBrackets && bookPart == null)
                                {
                                    inBrackets = true;
                                    continue;
                                }
                                throw new InvalidFileException();
                            case ']':
                                if (inBrackets)
                                {
                                    bookPart = dir;
                                    dir = new TextBuffer();
                                    inBrackets = false;
                                }
                                continue;
                            default:
                                dir.appendChar(ch);
                                continue;
                        }
                        char lastChar = dir.lastChar();
                        if (!ObjConst.isSeparator(lastChar) && lastChar != '[')
                        {
                            dir.appendChar(File.separatorChar);
                        }
                    }
                    if (bookPart == null)
                    {
                        bookPart = dir;
                        dir = null;
                    }
                    break;
                case 2:
                case 3:
                case 4:
                    dir.appendSubstring(sheetName, i, stop - i);
                    break;
                default:
                    dir.appendSubstring(sheetName, i - 1, stop - (i - 1));
                    break;
            }
        }
        if (dir != null && dir.length() == 0)
        {
            dir = null;
        }

        areaRef.init(workbook, super.book, in.getSource(), bookPart == null ? null : bookPart.toString(),
                dir == null ? null : dir.toString());
        return (ExternRef) workbook.externRefs.intern(areaRef);
    }

    public void resolveAll()
        throws InvalidFileException
    {
        for (int i = workbook.externRefs.getSize(); i-- > 0;)
        {
            ((ExternRef) workbook.externRefs.get(i)).resolve(workbook, super.book, null);
        }
    }

    public void resolveAllFor(SheetImpl sheet)
            throws InvalidFileException
    {
        for (int i = workbook.externRefs.getSize(); i-- > 0;)
        {
            ((ExternRef) workbook.externRefs.get(i)).resolve(workbook, super.book, sheet);
        }
    }

    static Class classOf(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException ex)
        {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
