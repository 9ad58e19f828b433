/*
 * Holds one typed value: a type byte (0 empty, 1 number, 2 text, 3 logical, 4 error) with a text
 * buffer and a double. The setters change the type and content together. Comparisons order values
 * by content where both sides can be compared and by type otherwise. Parsing turns text into a
 * number, logical value, error, fraction or date and can report the number format it recognized.
 * Formatting turns a value back into text with the group's locale data. Conversions borrow shared
 * scratch objects from the Group (tmpValue, tmpDateTime and cursors from getStringParser()), so
 * they overwrite whatever those objects held.
 */
package com.quavivan.util;

import com.f1j.math.MathUtil;

import java.io.Serializable;

/**
 * A single value: empty, a number, text, a logical value or an error code.
 */
public class CellValue extends Obj implements ParseConstants, Serializable
{
    /**
     * Kind of value: 0 empty, 1 number, 2 text, 3 logical, 4 error.
     */
    public byte         type;
    /**
     * Text of a text value.
     */
    public TextBuffer   text;
    /**
     * Numeric content. Logical values are 0 or 1 and errors hold their code.
     */
    public double       number;

    /**
     * The static block below runs after this initializer, because static initializers run in
     * textual order, so BLANK ends up as the number 0, not an empty value.
     */
    public static final CellValue BLANK = new CellValue();

    /**
     * set() stores the given buffer itself, so this value and the caller share one TextBuffer.
     */
    public CellValue(byte nType, TextBuffer szValue)
    {
        set(nType, szValue, 0.0);
    }
    /**
     * Java's field defaults give type 0, null text and 0.0, which is an empty value.
     */
    public CellValue()
    {
        super();
    }
    public CellValue(byte nType, double value)
    {
        set(nType, null, value);
    }

    static
    {
        CellValue.BLANK.setZero();
    }

    /*
     * Appends the displayed form of the value to dst.
     */
    public void formatTo(TextBuffer dst, Group grp, BasicLocaleInfo localeInfo)
    {
        switch(type)
        {
            case 1: // number
                // Numbers are written through the group with the locale's decimal separator.
                grp.append(number, dst, localeInfo.m_ctDecimalSeparator);
                break;
            case 2: // text
                dst.append(text);
                break;
            case 3: // logical
            {
                final boolean flag = (number != 0);
                // The base class is never formatted, so it takes the group's logical text; a
                // subclass whose isFormatted() returns true writes 1 or 0 instead.
                if (!isFormatted())
                    dst.append(flag, grp);
                else
                    dst.appendString(flag ? "1" : "0");
                break;
            }
            case 4: // error
                // The stored code is truncated to a short and looked up as a localized error name.
                dst.appendAllBytes(
                    getFormatNameToken((short)number, grp, localeInfo.m_lcidUI));
                break;
            // Empty values and unknown type codes append nothing.
            default:
                break;
        }
    }
 
    /**
     * Returns the localized name of the given error code.
     */
    public static WeightedString getFormatNameToken(short nFormat, Group grp, int uilcid)
    {
        WeightTable cc = WeightTable.getWeightTable(grp, uilcid);
        int nResId;
        switch (nFormat)
        {
        // Codes 1 to 7 map to consecutive string resource ids; code 8 and all other codes each use
        // their own id.
        case 1: nResId = 1073741871; break;
        case 2: nResId = 1073741872; break;
        case 3: nResId = 1073741873; break;
        case 4: nResId = 1073741874; break;
        case 5: nResId = 1073741875; break;
        case 6: nResId = 1073741876; break;
        case 7: nResId = 1073741877; break;
        case 8: return Resources.getResources(grp, uilcid).getStringToken(cc, 1073742042);
        default: return Resources.getResources(grp, uilcid).getStringToken(cc, 1073742043);
        }
        return com.quavivan.util.Resources.getResources(grp, uilcid).getStringToken(cc, nResId);
    }
    /**
     * Returns the name of the given error code in the group's UI locale.
     */
    public static WeightedString getFormatNameToken(short nFormat, Group grp)
    {
        return getFormatNameToken(nFormat, grp, grp.getUILocale());
    }
    /**
     * Turns the value into a number where possible. Empty and logical
     * values become numbers, text is parsed; otherwise a non-error value
     * becomes error 3 and false is returned.
     */
    public boolean tryParse(Group grp)
    {
        // tryParse() and the methods that call it change this value in place; toNumber() avoids
        // this by working on a copy.
        if (isNumber())
            return true;
        if (isLogical() || isEmpty())
        {
            // The stored number is kept, so a logical true becomes the number 1 and a value
            // emptied by setEmpty() or clear() becomes 0.
            type = 1;
            return true;
        }
        // A successful parse returns true even when parseValue() recognized a logical word or an
        // error name and set that type instead of a number.
        if (isText() && parse(grp, text, null))
            return true;
        // An error keeps its own code; failed text or any other type becomes error 3.
        if (!isError())
            setError((short) 3);
        return false;
    }
    public void clear()
    {
        text   = null;
        type   = 0;
        number = 0.0;
    }
    public int compare(Copyable other)
    {
        // Passes no group, treats empty values by content rather than as zero, and respects case.
        return compareValue(null, (CellValue)other);
    }
    /**
     * Compares using the group and case setting of the given range;
     * without a range this is compare().
     */
    public int compareWith(Copyable other, GroupCell range)
    {
        if (range == null)
            return compare(other);
        // The range supplies the group, and its visible flag is passed as the case flag;
        // emptyIsZero is true here.
        return compareCells(
            range.group, (CellValue)other, true, range.visible);
    }

    public int compareValue(CellValue other)
    {
        return compareCells(null, other, false, true);
    }
    public int compareValue(Group grp, CellValue val)
    {
        return compareCells(grp, val, false, true);
    }
    /**
     * Two text values are compared with the given operator. Otherwise
     * operator 0 compares the values with compareCells() and any other
     * operator returns 0.
     */
    public int compareWithOp(int op, Group grp, CellValue val, boolean emptyIsZero, boolean fRespectCase)
    {
        // Only text against text uses the operator; any other pairing ignores it unless op is 0.
        if (isText() && val.isText())
            return text.compareMultiPass(op, grp, val.text, fRespectCase);
        if (op == 0)
            return compareCells(grp, val, emptyIsZero, fRespectCase);
        else
            return 0;
    }

    /**
     * Returns 0, -1 or 1 depending upon the relative order of the values.
     * Values that cannot be compared by content are ordered by type.
     */
    public int compareCells(Group grp, CellValue val, boolean emptyIsZero, boolean fRespectCase)
    {
        if (isNumber())
        {
            // The number branches handle only number against number or against empty; a number
            // against text or a logical value falls through to the type order at the end.
            if (val.isNumber())
                return MathUtil.compareApprox(number, val.number);
            // With emptyIsZero the number sorts before the empty value; without it, the empty
            // value counts as 0.0.
            if (val.isEmpty())
                return emptyIsZero ? -1 : MathUtil.compareApprox(number, 0.0);
        }
        else if (val.isNumber())
        {
            if (isEmpty())
                return emptyIsZero ? 1 : MathUtil.compareApprox(0.0, val.number);
        }
        /*
         * Text
         */
        else if (isText())
        {
            if (val.isText())
                return text.compareWithFlag(grp, val.text, fRespectCase);
            // Without emptyIsZero, empty text equals an empty value and non-empty text sorts after
            // it.
            if (val.isEmpty())
                return emptyIsZero ? -1 : (text.length > 0 ? 1 : 0);
        }
        else if (val.isText())
        {
            if (isEmpty())
                return emptyIsZero ? 1 : val.text.length > 0 ? -1 : 0;
        }

        /* Logical & Error Values
         */
        else if ((isLogical() && val.isLogical()) || ((isError() && val.isError())))
        {
            // Logical and error values compare exactly by their stored number, with no tolerance.
            if (number < val.number)
                return -1;
            else if (number > val.number)
                return 1;
            else
                return 0;
        }

        else if (emptyIsZero)
        {
            // This branch is reached only when neither side is a number or text and the values are
            // not a matching logical or error pair; empty values then sort last.
            if (isEmpty())
                return val.isEmpty() ? 0 : 1;
            else if (val.isEmpty())
                return -1;
        }

        // Remaining pairs are ordered by type code, so error (4) against logical (3) gives 1 and
        // empty (0) against logical gives -1.
        if (type < val.type)
            return -1;
        else if (type > val.type)
            return 1;
        return 0;
    }
    /**
     * True if both values have the same type and content.
     */
    public boolean equalsValue(CellValue val)
    {
        if (type != val.type)
            return false;
        // Non-text values compare their stored number exactly, unlike the approximate comparison
        // in compareCells().
        return isText() ? text.sameContent(val.text) : number == val.number;
    }
    public final void copyFrom(CellValue other)
    {
        // The type is copied inside the condition. A non-text copy leaves this object's text
        // buffer in place, and a text copy does not copy the number.
        if ((type = other.type) != 2)
            number = other.number;
        else
        {
            // Existing buffers are reused so that repeated copies do not allocate.
            if (text != null)
                text.copyFrom(other.text);
            else
                text = new TextBuffer(other.text);
        }
    }
    public void copy(Copyable cell, CopyInfo info)
    {
        copyFrom((CellValue)cell);
    }
    public Copyable clone(CopyInfo info)
    {
        // The new value has no buffer, so copyFrom() gives it its own TextBuffer copy rather than
        // sharing the source's.
        CellValue result = new CellValue();
        result.copyFrom(this);
        return result;
    }

    /**
     * Sets an error value if the cursor matches the name of one of the
     * error codes 1 to 8.
     */
    public boolean matchFormat(ParseCursor ps)
    {
        // Code 8 is included here, while parseValue() skips it; names are looked up with no group,
        // in the cursor's UI locale.
        for (short nType = 1;
                nType < 9; nType++)
        {
            if (ps.matchWeights(getFormatNameToken(
                                   nType, null, ps.weightTable.m_lcidUI)))
            {
                setError(nType);
                return true;
            }
        }
        return false;
    }
    /*
     * Maps the error codes 1 to 6 to their format index; others give 42.
     */
    public static short fromFormatId(short nFmt)
    {
        // Codes 1 to 7 survive a round trip through toFormatId(): 7 goes to 42 by the default, and
        // 42 comes back as 7. Code 8 goes to 42 and comes back as 7.
        switch(nFmt)
        {
        case 1:  return 0;
        case 2:  return 7;
        case 3:  return 15;
        case 4:  return 23;
        case 5:  return 29;
        case 6:  return 36;
        default: return 42;
        }
    }
    // Inverse of fromFormatId(); unknown indexes give 7.
    public static short toFormatId(int nBaseIndex)
    {
        switch(nBaseIndex)
        {
        case 0:  return 1;
        case 7:  return 2;
        case 15: return 3;
        case 23: return 4;
        case 29: return 5;
        case 36: return 6;
        default: return 7;
        }
    }

    /**
     * Converts a copy of the value to a number; 0 if that fails.
     */
    public double toNumber(Group grp)
    {
        // The group's shared scratch value is overwritten, so this value keeps its type and
        // content.
        CellValue tmpValue = grp.tmpValue;
        tmpValue.copyFrom(this);
        // Failures, including every error value, give 0.0.
        return tmpValue.tryParse(grp) ? tmpValue.number : 0.0;
    }
    public void writeNumber(byte[] buf, int nOffset)
    {
        MathUtil.writeDouble(number, buf, nOffset);
    }

    /**
     * Replaces the content of dst with the displayed form of the value.
     */
    public void formatTo(TextBuffer dst, Group grp)
    {
        // The three-argument formatTo() only appends, so the buffer is cleared first.
        dst.clear();
        formatTo(dst, grp, grp.getBasicLocaleInfo());
    }

    // NOTE: The following can return references to the value's own buffer.
    // Users should not hold any reference outside of a temporary.

    public double toDouble(Group grp)
    {
        return isNumber() ? number : toNumber(grp);
    }
    public TextBuffer toText(Group grp)
    {
        // A non-text value formats into its own text buffer when it has one, overwriting it but
        // keeping its type; a text value returns its buffer unchanged.
        TextBuffer str = text != null ? text : new TextBuffer();
        if (!isText())
        {
            this.formatTo(str, grp);
        }
        return str;
    }
    public final double getNumber() { return number; }
    public short getShortNumber()
    {
        return (short) number;
    }
    public short getBuiltinFormat()
    {
        // The number is read as an error code: error 3 gives format index 15.
        return fromFormatId((short) number);
    }
    /**
     * Formats the value into buffer, using the number format when there is one.
     */
    public boolean format(FormatBuffer buffer, Group grp)
    {
        // The base getNumberFormat() returns null, so here the value is formatted as plain text.
        FormatSections sections = getNumberFormat();
        if (sections != null)
            return sections.formatValue(grp, this, buffer);
        formatTo((TextBuffer) buffer, grp);
        return true;
    }
    public boolean isTrue(Group grp)
    {
        final short nType = (short) type;
        // Other types go through toNumber(): text "1" is true, empty converts to 0 and is false,
        // and errors fail to parse and give false.
        if (nType == 3 || nType == 1)
            return number != 0;
        else
            return toNumber(grp) != 0;
    }
    public final boolean isNonZero()
    {
        return number != 0;
    }

    /**
     * Makes this an empty text value, reusing the text buffer if there is one.
     */
    public TextBuffer asText(int nCount)
    {
        // nCount is only the capacity of a new buffer; an existing buffer is cleared and reused.
        if (text == null)
            text = new TextBuffer(nCount);
        else
            text.clear();
        this.type = 2;
        return text;
    }
    public void setStringValue(final String value)
    {
        // The existing buffer is reused only when its length is at least the string's length;
        // otherwise setString() runs, and any Throwable it raises turns the value into error 7.
        if (text == null || text.length < value.length())
        {
            try
            {
                setString(value);
                type = 2;
            }
            catch (final Throwable e)
            {
                setError((short) 7);
            }
        }
        else
        {
            text.setString(value);
            type = 2;
        }
    }
    public void setText(TextBuffer str)
    {
        // The buffer is shared with the caller, not copied.
        text = str;
        this.type = 2;
    }
    public void setTextCopy(TextBuffer str)
    {
        if (text == null)
            text = new TextBuffer(str);
        else
            text.copyFrom(str);
        this.type = 2;
    }

    /**
     * general value setter.
     */
    public void  set(byte nType, TextBuffer buf, double value)
    {
        type   = nType;
        text   = buf;
        number = value;
    }
    public final boolean isNotEmpty()
    {
        return type != 0;
    }
    public boolean isEmpty()
    {
        return type == 0;
    }

    public final boolean isError()
    {
        return type == 4;
    }
    public final boolean isLogical()
    {
        return type == 3;
    }
    public final boolean isText()
    {
        return type == 2;
    }
    public final boolean isNumber()
    {
        return type == 1;
    }
    public FormatSections getNumberFormat() { return null; }
    public boolean isFormatted() { return false; }
    public final short  getType() { return (short)type; }
    public final boolean isZero() { return number == 0.0; }

    public final boolean isNotAvailable()
    {
        // Error code 7 is the not-available error.
        return isError() && (short) number == 7;
    }
    public final boolean isNegative()
    {
        return number < 0.0;
    }
    public final boolean isTruthy(Group grp, boolean valIfEmpty)
    {
        final short nType = (short) type;
        if ( nType == 3 || nType == 1)
            return number != 0.0;
        // Text is true only when it equals the group's word for true; empty and error values are
        // false.
        if ( nType == 2 )
            return text.compare3(grp, grp.m_stTrue, true) == 0;
        return false;
    }
    public void setNumber(double value)
    {
        // Like the other setters, this leaves any text buffer in place for later reuse.
        type   = 1;
        number = value;
    }

    public void  setChar(char wch)
    {
        if (text == null)
            text = new TextBuffer(wch);
        else
            text.setChar(wch);
        this.type = 2;
    }

    public void setZero()
    {
        type   = 1;
        number = 0;
    }

    public void setErrorCode(int nCode)
    {
        type   = 4;
        number = nCode;
    }
    /**
     * Sets the error whose format index is given.
     */
    public void setErrorFromBiff(int nFmt)
    {
        // The argument is a format index, for example 15 gives error 3; an unknown index gives
        // error 7.
        setError(toFormatId(nFmt));
    }

    public void setInteger(int nV)
    {
        type   = 1;
        number = nV;
    }
    public void setError(short nErr)
    {
        type   = 4;
        number = nErr;
    }
    public void setBoolean(boolean nV)
    {
        type   = 3;
        number = nV ? 1.0 : 0.0;
    }
    public void setEmpty()
    {
        type   = 0;
        number = 0.0;
    }
    public void setString(String str)
    {
        if (text == null)
            text = new TextBuffer(str);
        else
            text.setString(str);
        this.type = 2;
    }

    public void setFromChars(ParseCursor ps)
    {
        // Takes the cursor's remaining characters, starting at its current position.
        if (text == null)
            text = new TextBuffer(ps.chars, ps.start, ps.remaining());
        else
            text.setChars(ps.chars, ps.start, ps.remaining());
        this.type = 2;
    }

    public void setType(short nType)
    {
        // The type is narrowed to a byte without any check of its range.
        type = (byte)nType;
    }

    /**
     * Encodes the number as an RK value if that is exact.
     */
    public boolean encodeRk(int[] rkVal)
    {
        if (isNumber())
        {
            long nV = Double.doubleToLongBits(number);
            // The mask covers the low 34 bits, that is, the low word plus the two lowest bits of
            // the high word, so the returned word has its two low bits clear. For example, 1.0 is
            // 0x3FF0000000000000 and gives 0x3FF00000.
            if ((nV & 0x3FFFFFFFFL) == 0)
            {
                // upper 32 bits of the double
                rkVal[0] = (int)(nV >>> 32);
                return true;
            }
            // The cast truncates; the check below rejects values that are not whole or that lose
            // bits in the shift.
            int i = (int)number;
            // integer form
            i = (i << 2) | (i & 0x80000000) | 2;
            // The arithmetic shift recovers the integer. For example, 1000001 fails the first test
            // because it has a mantissa bit at position 33; it encodes as 4000006, and 4000006 >>
            // 2 is 1000001, so it is accepted. 2^30 shifts to 0 and is rejected.
            if ((i >> 2) == number)
            {
                rkVal[0] = i;
                return true;
            }
        }
        return false;
    }

    public boolean parse(Group grp, String str, short[] fOut)
    {
        // Each parse overload borrows a cursor from the group and returns it with release() after
        // parseValue().
        ParseCursor ps = grp.getStringParser(str);
        boolean bResult = parseValue(grp, ps, fOut);
        grp.release(ps);
        return bResult;
    }

    public boolean parse(Group grp, ParseCursor ps, short[] fOut)
    {
        ParseCursor psTmp = grp.getStringParser(ps);
        boolean bResult = parseValue(grp, psTmp, fOut);
        grp.release(psTmp);
        return bResult;
    }
    public boolean parse(Group grp, TextBuffer psIn, short[] fOut)
    {
        ParseCursor ps = grp.getStringParser(psIn);
        boolean bResult = parseValue(grp, ps, fOut);
        grp.release(ps);
        return bResult;
    }

    /**
     * Parses a number, logical value, error name, fraction or date/time.
     * When a number format is recognized, its code is stored in fOut[0].
     */
    private boolean parseValue(Group grp, ParseCursor ps, short[] fOut)
    {
        BasicLocaleInfo lconst = grp.getBasicLocaleInfo();
        LocaleObj locale = ps.weightTable;
        // The separators are compared as weights, the same form the cursor's characters are in.
        final short dst = lconst.m_ctDecimalSeparator.weight;
        final short gst = lconst.m_ctThousandsSeparator.weight;
        int nFlags = 0;
        short bs = 0; // leading sign or opening parenthesis
        // startPos is the position before leading spaces, used when the logical, error and date
        // attempts restart.
        int startPos = ps.start;
        // start of the value after leading spaces and sign
        int valueStart;
        // Number
        {
            ps.skipSpaces();

            // valueStart is the first character after spaces; if a sign or parenthesis follows, it
            // moves past it, and the fraction attempt uses it as its start.
            valueStart = ps.start++;
            short ch = ps.weights[valueStart];
            if (ch == '+' || ch == '-' || ch == '(')
            {
                bs = ch;
                ps.skipSpaces();
                valueStart = ps.start;
                ch = ps.weights[ps.start++];
            }
            // A currency symbol is tried only when the first character is not a digit.
            if ((ch > '9' || ch < '0') &&
                    ps.matchWeights(lconst.m_stCurrencySymbol, -1))
            {
                // The flag codes stored in fOut are: 6 currency, 8 currency with decimals, 9 or 10
                // percent, 3 or 4 grouping, 11 exponent, 12 or 13 fraction.
                nFlags = 6; // currency
                ps.skipSpaces();
                ch = ps.weights[ps.start++];
                // sign after the currency symbol
                if ( bs == 0 && (ch == '+' || ch == '-' || ch == '('))
                {
                    bs = ch;
                    ps.skipSpaces();
                    ch = ps.weights[ps.start++];
                }
            }

            // Steps back one so that parseNumber() starts on the character just read.
            ps.start--;
            if (ps.parseNumber(gst, dst, true))
            {
                if (bs == '-' || bs == '(')
                    ps.number = -ps.number;

                // An exponent overrides a leading currency flag.
                if (ps.hasExponent)
                    nFlags = 11;
                ps.skipSpaces();

                // A zero weight marks the end of the input.
                if ((ch = ps.weights[ps.start++]) != 0)
                {
                    // Process closing parenthesis now.
                    if (ch == ')' && bs == '(')
                    {
                        ps.skipSpaces();
                        ch = ps.weights[ps.start++];
                        // The parenthesis pair is complete, so the check for a closing parenthesis
                        // below is skipped.
                        bs = 0;
                    }

                    //Check for Percent sign at the end.
                    if (ch == '%')
                    {
                        // A percent sign after a currency symbol or an exponent rejects the input.
                        if (nFlags != 0)
                            return false;
                        nFlags = ps.hasDecimal ? 10 : 9;
                        ps.skipSpaces();
                        ch = ps.weights[ps.start++];
                        // For example, "50%" becomes 0.5 with flag 9, and "12.5%" becomes 0.125
                        // with flag 10.
                        ps.number /= 100;
                    }
                    else if (ps.matchWeights(lconst.m_stCurrencySymbol, -1))
                    {
                        // trailing currency symbol
                        if (nFlags != 0)
                            return false;
                        nFlags = 6;
                        ps.skipSpaces();
                        ch = ps.weights[ps.start++];
                    }
                    // An opening parenthesis needs the closing one.
                    if (bs == '(')
                    {
                        // An opening parenthesis without a closing one rejects the input.
                        if (ch != ')')
                            return false;
                        ch = ps.weights[ps.start++];
                    }
                    ps.restart();
                    ps.skipSpaces();
                }
                // The number is accepted only when nothing but spaces follows.
                if ((ch == 0 || ps.weights[ps.start++] == 0) )
                {
                    if ( ps.hasDecimal && nFlags == 6 )
                        nFlags = 8;
                    // Grouping counts only when nothing else was flagged: with comma grouping,
                    // "1,234" gives 3 and "1,234.5" gives 4.
                    if (ps.hasGrouping && nFlags == 0)
                        nFlags = ps.hasDecimal ? 4 : 3;
                    if (nFlags != 0 && fOut != null)
                        fOut[0] = (short)nFlags;
                    setNumber(ps.number);
                    return true;
                }
            }
        }
        ps.start = startPos;

        // Logical words and error names are matched from the original start, which includes any
        // leading spaces or sign.
        if (ps.matchWord(grp.m_stTrue))
        {
            setBoolean(true);
            return true;
        }
        if (ps.matchWord(grp.m_stFalse))
        {
            setBoolean(false);
            return true;
        }
        if (ps.weights[ps.start] == '#')
        {
            for (short nf  = 1;
                    nf < 9; nf++)
            {
                // Code 8 cannot be parsed here, although matchFormat() accepts it.
                if (nf != 8 && ps.matchWord(
                            getFormatNameToken(nf, grp, locale.m_lcidUI)) )
                {
                    setError(nf);
                    return true;
                }
            }
        }

        // Fractions have the form "whole numerator/denominator", with nothing after them; a
        // leading parenthesis rules them out.
        ps.start = valueStart;

        // Fractions. These start with a whole part
        if (bs != '(' && ps.skipDigits()
                && Character.isWhitespace(ps.peekChar()))
        {

            ps.skipSpaces();
            final int numberStart = ps.start;
            int start;
            if (ps.skipDigits())
            {
                ps.skipSpaces();
                if ( ps.weights[ps.start++] == '/')
                {
                    ps.skipSpaces();
                    start = ps.start;
                    if ( ps.skipDigits())
                    {
                        ps.skipSpaces();
                        if ( ps.weights[ps.start++] == 0 )
                        {
                            // can now parse the value
                            ps.start = valueStart;
                            if ( ps.parseNumber(dst) )
                            {
                                // The sign comes from bs, because parsing restarts after the sign
                                // character.
                                double dInteger =
                                    (bs != '-') ? ps.number : -ps.number;
                                ps.start = numberStart; // set to numerator.
                                if (ps.parseNumber(dst))
                                {
                                    double dNumerator = ps.number;
                                    // now for the denominator.
                                    ps.start = start;
                                    // A zero denominator rejects the fraction.
                                    if ( ps.parseNumber(dst) &&
                                            ps.number != 0.0)
                                    {
                                        double dFraction = dNumerator / ps.number;
                                        // The fraction moves away from zero, so "-1 1/2" gives -1
                                        // - 0.5 = -1.5.
                                        setNumber(dInteger < 0 ?
                                                  dInteger - dFraction : dInteger + dFraction);
                                        // A one-digit denominator gives flag 12, so "1 3/16" gives
                                        // 13.
                                        if (fOut != null)
                                            fOut[0] = (short) (ps.number < 10 ? 12 : 13);
                                        return true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        ps.start = startPos;

        // The date attempt uses the group's shared DateTime and starts again from startPos; on
        // success the value is stored as its serial number.
        DateTime tmpDate = grp.tmpDateTime;

        if (tmpDate.stringToDateTime(grp, ps, fOut))
        {
            tmpDate.dateTimeToNumber();
            setNumber(tmpDate.m_nNumber);
            return true;
        }
        return false;
    }

    public String toString()
    {
        return super.toString();
    }
}
