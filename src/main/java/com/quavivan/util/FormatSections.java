/*
 * Holds a format code split into four sections. parse reads them from a cursor, using the
 * separator and General tokens of the locale's FormatTokens, and gives default comparisons to
 * sections that state none. formatValue and formatTo hand a value to the first section whose
 * matches() accepts it, and writeTo prints the sections back joined by the locale's separator. A
 * non-null literalText overrides the sections: formatting yields "#FMT!", writing copies the text,
 * getType reports 0, and compare looks only at locking and the text.
 */
package com.quavivan.util;

import com.obvivio.util.DebugLog;

import java.io.Serializable;

public class FormatSections extends FormatBase implements ParseConstants, Serializable {
    /**
     * The four section objects are created once in the constructor. clear and copyFrom reset or
     * overwrite them in place, and no method here replaces the array.
     */
    public FormatSection[] sections = new FormatSection[4];
    /**
     * When non-null, the format is this text alone, and formatting, typing, writing and comparing
     * ignore the sections.
     */
    public TextBuffer literalText;
    public int code;
    public boolean locked;

    /** set on the book's currency formats, which getType reports as 2 */
    public boolean hasText;

    public FormatSections() {
        int i = 0;
        for (int samp_length = sections.length; i < samp_length; ++i)
            sections[i] = new FormatSection();
    }

    public FormatSections(int code, boolean locked) {
        this();
        this.code = code;
        this.locked = locked;
    }

    public void clear() {
        // Only the sections and the literal text are reset; code, locked and hasText keep their
        // values.
        int i = 0;
        for (int sects = sections.length; i < sects; ++i)
            sections[i].clear();
        literalText = null;
    }

    public Element newInstance(CopyInfo copyinfo) {
        // copyinfo is not used; the new instance has empty sections and default field values.
        return new FormatSections();
    }

    /**
     * Reports only same or different: 0 when equal, otherwise 1, or whatever compareText returns
     * for two literal formats. Locking is tested first, then the literal text, then each of the
     * four sections through sameAs.
     */
    public int compare(Copyable o, CopyInfo copyinfo) {
        FormatSections other = (FormatSections) o;
        if (locked != other.locked)
            return 1;
        if (literalText != null)
            return other.literalText == null ? 1 : literalText.compareText(other.literalText);
        if (other.literalText != null)
            return 1;
        for (int i = 0; i < sections.length; ++i) {
            if (!sections[i].sameAs(other.sections[i]))
                return 1;
        }
        return 0;
    }

    public void copyFrom(Copyable o, CopyInfo copyinfo) {
        // The literal text gets its own TextBuffer, and each section is copied into this object's
        // existing section, so this object keeps its own buffer and section objects.
        super.copyFrom(o, copyinfo);
        FormatSections other = (FormatSections) o;
        locked = other.locked;
        code = other.code;
        hasText = other.hasText;
        literalText = other.literalText == null ? null :
                new TextBuffer(other.literalText);
        for (int i = 0; i < sections.length; ++i)
            sections[i].copyFrom(other.sections[i]);
    }

    public boolean formatValue(Group group, CellValue cell, FormatBuffer buf) {
        int i = 0;
        if (literalText != null) {
            buf.setString("#FMT!");
            return true;
        }

        buf.resetFormat();
        // For a number whose first section is not type 8, the first section that matches() the
        // cell formats it, and a type-8 section ends the search. A number that no section takes
        // falls through to the cell's own formatting at the end.
        if ((cell).isNumber() && sections[0].type != 8) {
            do {
                if (sections[i].type == 8)
                    break;
                if (sections[i].matches(cell))
                    return sections[i].format(group, cell, this, buf);
            } while (++i < 4);
        } else {
            // Any other value, or any value when section 0 is type 8, goes to the first section
            // that is type 8, or that is type 0 and is either last or followed by a type-9
            // section. Example: with types 1, 0, 9, 9, section 1 formats it. Because i == 3 is
            // tested first, sections[i + 1] is never read past the end.
            do {
                if (sections[i].type == 8 || (i == 3 || sections[i + 1].type == 9) && sections[i].type == 0)
                    return sections[i].format(group, cell, this, buf);
            } while (++i < 4);
        }

        cell.formatTo((TextBuffer) buf, group);
        return true;
    }

    public short getType() {
        // Precedence runs literal text first, then hasText, then section 0's type, so a literal
        // format that also has hasText still reports 0.
        return literalText != null ? (short) 0 : hasText ? (short) 2 : sections[0].type;
    }

    /**
     * The menu of the designer's format bar the format is listed in: 0 the book's currency formats
     * and 1 other currency formats, 2 dates and times, 3 General and 4 numbers, 5 percentages and
     * 6 fractions; other formats keep their type.
     */
    public short getCategory() {
        switch (getType()) {
        case 0: return 3;
        case 1: return 4;
        // Type 2 splits on hasText: the book's currency formats go to menu 0, and a first section
        // of type 2 without hasText goes to menu 1.
        case 2: return hasText ? (short) 0 : (short) 1;
        case 3: case 4: return 2;
        default: return getType();
        }
    }

    public boolean isDateFormat() {
        // Only the first section is checked, and a literal format is never a date or time format.
        return literalText == null && (sections[0].hasDate || sections[0].hasTime);
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isTimeFormat() {
        return literalText == null && sections[0].hasTime;
    }

    public boolean parseString(Group group, TextBuffer buf, int[] offset, BasicLocaleInfo opts) {
        // The cursor is borrowed from the group and handed back after parse returns, so it must
        // not be kept.
        ParseCursor cursor = group.getStringParser(buf);
        boolean retval = parse(group, cursor, offset, opts);
        group.release(cursor);
        return retval;
    }

    public boolean isConditional() {
        // True only when section 1 has a color different from section 0's. Indexes are compared,
        // and when both are index 8 the colorNumber values decide. Sections 2 and 3 are not
        // checked.
        if (sections[1].hasColor) {
            if (sections[0].colorIndex != sections[1].colorIndex)
                return true;
            else if (sections[0].colorIndex == 8) {
                if (sections[0].colorNumber != sections[1].colorNumber)
                    return true;
                else
                    return false;
            } else
                return false;
        } else
            return false;
    }

    /**
     * True when positive numbers show in parentheses.
     */
    public boolean hasParentheses() {
        return literalText == null && sections[0].hasLiteral('(');
    }

    public boolean equals(Object o) {
        return o instanceof FormatSections && compare((FormatSections) o, null) == 0;
    }

    public int hashCode() {
        // Only section 0's type feeds the hash, so many different formats share a hash value.
        return sections[0].type;
    }

    public boolean hasNegative() {
        // Reads the flag that parse's final loop sets on section 1.
        return sections[1].negative;
    }

    public boolean parse(Group group, ParseCursor parse_cursor, int[] error_offset, BasicLocaleInfo opts) {
        FormatTokens tokens = FormatTokens.getInstance(group, opts);
        // Clearing first means a failed parse leaves partly filled sections behind, not the
        // previous format.
        clear();
        int i = 0;

        do {
            // Sections 2 and 3 are preset to op 6 before they parse, and the defaults below only
            // ever change the ops of sections 0 and 1.
            if (i > 1)
                sections[i].compareOp = 6;
            if (!sections[i].parse(group, parse_cursor, opts)) {
                if (error_offset != null)
                    error_offset[0] = parse_cursor.start - 1;
                return false;
            }

            // At the end of input, i is the index of the last parsed section, so the switch
            // chooses defaults by how many sections the code had.
            if (parse_cursor.atEnd()) {
                boolean add_text = false;
                // Assign default comparisons to the sections that gave none
                switch (i) {
                    case 0:
                        // One section: no condition gives op 6, while an explicit condition asks
                        // for an extra section after it.
                        if (sections[0].compareOp == 7)
                            sections[0].compareOp = 6;
                        else
                            add_text = true;
                        break;

                    case 3:
                        // Four sections: a type-9 fourth section becomes type 8, any type other
                        // than 8 or 0 rejects the format, and the rest continues with the
                        // three-section rules.
                        if (sections[3].type == 9)
                            sections[3].type = 8;
                        else if (sections[3].type != 8 && sections[3].type != 0)
                            return false;
                        // fall through

                    case 2:
                        // Three sections whose third is not type 8: unset ops become 5 for section
                        // 0 and 3 for section 1. A type-8 third section falls through to the
                        // two-section rules instead.
                        if (sections[2].type != 8) {
                            if (sections[0].compareOp == 7)
                                sections[0].compareOp = 5;
                            if (sections[1].compareOp == 7)
                                sections[1].compareOp = 3;
                            break;
                        }
                        // fall through

                    case 1:
                        // Two sections: if both are unset they get ops 1 and 3, and if only
                        // section 0 is unset it gets 5.
                        if (sections[0].compareOp == 7) {
                            if (sections[1].compareOp == 7) {
                                sections[0].compareOp = 1;
                                sections[1].compareOp = 3;
                                break;
                            }
                            sections[0].compareOp = 5;
                        }
                        // An unset section 1 gets op 3 after an op-1 test of section 0 against 0,
                        // and op 6 otherwise; for example, op 1 with value 5 gives op 6. A last
                        // section that states its own op, other than 6, asks for the extra
                        // section.
                        if (sections[1].compareOp == 7) {
                            if ((sections[0].compareOp == 1) && (sections[0].compareValue == 0))
                                sections[1].compareOp = 3;
                            else
                                sections[1].compareOp = 6;
                        } else if (sections[i].compareOp != 6)
                            add_text = true;
                        break;
                }

                if (add_text) {
                    // The extra section at i + 1 is given op 6 and parsed after the General token
                    // is matched on the cursor.
                    parse_cursor.matchWeights(tokens.generalText);
                    sections[i + 1].compareOp = 6;
                    sections[i + 1].parse(group, parse_cursor, opts);
                }

                do {
                    // Type 9 left in any parsed section, from i down to 0, becomes type 1;
                    // sections after i are not touched.
                    if (sections[i].type == 9)
                        sections[i].type = 1;
                } while (--i >= 0);
                // A section for values below zero shows them without their sign.
                for (int k = 1; k < 4; k++)
                    sections[k].negative = sections[k].compareOp == 3 && sections[k].compareValue == 0;
                // A successful parse always ends with no literal text.
                literalText = null;
                return true;
            }

            // A type-8 section must be last, so more input after it rejects the format.
            if (sections[i].type == 8)
                return false;

            // A fifth section rejects the format, so sections[4] is never read here.
            if (++i == 4)
                return false;
            DebugLog.setTraceEnabled(parse_cursor.matchChar(tokens.sectionSeparator));
        } while (true);
    }

    public void formatTo(Group group, Cell cell) {
        if (literalText != null)
            return;
        int i = 0;
        do {
            // This is the same search formatValue uses for numbers: the first matching section
            // applies itself to the cell, and a type-8 section ends the search.
            if (sections[i].type == 8)
                break;
            if (sections[i].matches(cell)) {
                sections[i].applyTo(group, cell);
                break;
            }
        } while (++i < 4);
    }

    public void writeTo(Group group, BasicLocaleInfo opts, TextBuffer buf) {
        if (literalText != null) {
            // Literal text is copied as it is.
            buf.copyFrom(literalText);
        } else {
            FormatTokens tokens = FormatTokens.getInstance(group, opts);
            buf.clear();
            int i = 0;
            do {
                sections[i].writeTo(group, buf, opts);
                // A separator goes before each next section unless section 3 was just written or
                // the next section is type 9. Example: types 1, 1, 9, 9 write s0;s1 with the
                // locale's separator, and four used sections get three separators.
                if (++i != 4 && sections[i].type != 9)
                    buf.appendToken(tokens.sectionSeparator);
                else
                    return;
            } while (true);
        }
    }

    public String format(Group group) {
        TextBuffer buf = new TextBuffer();
        writeTo(group, group.getBasicLocaleInfo(536870912), buf);
        return buf.toString();
    }

    public String format(Group group, BasicLocaleInfo opts) {
        TextBuffer buf = new TextBuffer();
        writeTo(group, opts, buf);
        return buf.toString();
    }

    /**
     * Precision as displayed: a number is rounded to the decimals the format shows it with
     * (a percentage keeps two more). Dates, times, fractions and text are left as they are.
     */
    public void roundValue(Group group, CellValue cell) {
        if (!cell.isNumber() || isDateFormat() || isTimeFormat() || getCategory() == 6)
            return;
        FormatBuffer buf = new FormatBuffer();
        // The value is formatted first so that the decimals come from the text actually shown; for
        // example, "1,234.57" has 8 characters with the point at index 5, giving 2 decimals.
        formatValue(group, cell, buf);
        // the last number shown; its digits after the decimal point are the shown decimals
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[0-9][0-9.,]*([Ee][-+]?[0-9]+)?").matcher(buf.toString());
        String shown = null;
        boolean exponent = false;
        // Only the last match is kept. A shown exponent such as "1.23E+05", or no digits at all,
        // leaves the value unrounded.
        while (m.find()) {
            shown = m.group();
            exponent = m.group(1) != null;
        }
        if (shown == null || exponent)
            return;
        int point = shown.lastIndexOf('.');
        int decimals = point < 0 ? 0 : shown.length() - point - 1;
        // A percent sign adds two decimals: "12.5%" gives 1 + 2 = 3, so 0.12534 becomes 0.125.
        if (buf.toString().indexOf('%') >= 0)
            decimals += 2;
        // The scale is applied in decimal with HALF_UP, so 2.5 shown with 0 decimals becomes 3.0.
        cell.setNumber(new java.math.BigDecimal(cell.getNumber()).setScale(decimals, java.math.RoundingMode.HALF_UP).doubleValue());
    }
}
