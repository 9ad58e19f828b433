/*
 * Scans a span of characters while keeping a parallel array of parse weights, so matching and
 * number parsing compare weights from a WeightTableBase instead of raw characters. setText
 * attaches the characters, and prepareWeights fills weights from start up to limit, with a 0
 * weight kept at limit as the end marker. Most match and parse methods read weights at start and
 * move start only on success, leaving results in number, intValue, shortValue or runLength. mark
 * and rewindToMark undo the last word match, and cutAt and restoreCut shorten the text temporarily
 * and must be called in pairs. Cursors can share character and weight arrays; ownsChars and
 * ownsWeights record whether an array may be overwritten for new text.
 */
package com.quavivan.util;

import com.f1j.math.MathUtil;

public class ParseCursor extends Obj implements ParseConstants {

    public final void advance() {
        start++;
    }

    public final boolean atEnd() {
        return start >= limit;
    }

    public final void back() {
        start--;
    }

    // Temporarily ends the text at the given position; the result restores it via restoreCut.
    public final long cutAt(int end) {
        // Packs the old limit above bit 16 and the weight about to be overwritten into the low 16
        // bits. For example, limit 20 and weight 48 at end 5 give 20 << 16 | 48 = 1310768. The
        // mask keeps a negative weight from spilling into the high bits.
        long l = ((long) limit << 16) | weights[end] & 0xffffL;
        limit = end;
        // Writing 0 at the new end makes every scan that stops on the end marker stop here.
        weights[end] = 0;
        return l;
    }

    /**
     * Must run while limit is still the cut position, because the saved weight is put back at
     * weights[limit] before limit is restored. Nested cuts therefore have to be undone innermost
     * first.
     */
    public final void restoreCut(long saved) {
        weights[limit] = (short) (int) saved;
        limit = (int) (saved >>> 16);
    }

    /**
     * Extends the filled weights down from weightLimit to start. Characters below 'a' use their
     * own code as weight; at the first one at or above 'a', the rest goes through computeWeights.
     */
    public final void applyWeights() {
        do {
            if (weightLimit <= start) {
                break;
            }
            char c = chars[--weightLimit];
            if (c < 'a') {
                weights[weightLimit] = (short) c;
            } else {
                // Steps back up so computeWeights also recomputes the character that stopped the
                // fast path.
                weightLimit++;
                computeWeights();
                break;
            }
        } while (true);
    }

    /**
     * Decrements weightLimit before each store, so it fills indices weightLimit-1 down to start
     * through the table. It ends with weightLimit equal to start.
     */
    protected final void computeWeights() {
        for (; weightLimit > start; weights[weightLimit] = weightTable.getParseWeight(chars[weightLimit])) {
            weightLimit--;
        }

    }

    /**
     * Detaches the text. If the weights array was borrowed from another cursor, it switches back
     * to this cursor's own buffer so later fills don't write into the shared array.
     */
    public final void clear() {
        chars = null;
        weightLimit = 0;
        limit = 0;
        start = 0;
        ownsChars = false;
        if (!ownsWeights) {
            weights = weightBuffer;
            ownsWeights = true;
        }
    }

    public final boolean matchChar(WeightedChar w) {
        if (weights[start] == w.weight) {
            start++;
            return true;
        } else {
            return false;
        }
    }

    public final boolean matchWeight(short weight) {
        if (weights[start] == weight) {
            start++;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Consumes a whole run of digit weights. The run ends at the first non-digit weight, which is
     * left at start.
     */
    public final boolean skipDigits() {
        if (weightTable.isDigit(weights[start])) {
            while (weightTable.isDigit(weights[++start]));
            return true;
        } else {
            return false;
        }
    }

    // Reads up to 14 base-32 digits terminated by weight 61 as the raw bits of a double.
    public final boolean readDoubleBits() {
        int i = start;
        int j;
        long bits = 0L;
        // The bound allows at most 14 weights to be read, terminator included, so at most 13
        // digits go in, each shifting the bits left by 5.
        for (j = start + 14; start < j; ) {
            short weight = weights[start++];
            if (weight < 50 || weight > 90) {
                break;
            }
            long l1 = DIGIT_WEIGHTS[weight - 50];
            if (l1 >= 0L) {
                bits = bits << 5 | l1;
                continue;
            }
            // start has already passed the terminator, so start > i + 1 requires at least one
            // digit before it. A terminator in first place fails.
            if (weight == 61 && start > i + 1) {
                number = Double.longBitsToDouble(bits);
                return true;
            }
            break;
        }

        // Any failure puts start back where it was.
        start = i;
        return false;
    }

    public final boolean parseNumber(WeightedChar decimal) {
        // Grouping weight 48 is the weight of digit 0, which the digit branch always consumes
        // first. As a result, this overload never accepts a grouping separator.
        return parseNumber((short) 48, decimal.weight);
    }

    public final boolean parseNumber(WeightedChar grouping, WeightedChar decimal) {
        return parseNumber(grouping.weight, decimal.weight);
    }

    public final boolean parseNumber(short decimal) {
        return parseNumber((short) 48, decimal);
    }

    public final boolean parseNumber(short grouping, short decimal) {
        return parseNumber(grouping, decimal, false);
    }

    // grouping: weight of the thousands separator, decimal: weight of the decimal point,
    // allowLetter: accept a letter directly after the number
    public final boolean parseNumber(short grouping, short decimal, boolean allowLetter) {
        hasExponent = false;
        hasDecimal = false;
        hasGrouping = false;
        // Works on a local index, so start stays untouched on every failure and moves only at the
        // end of a successful parse.
        int i = start;
        short digit = weights[i];
        // Leading spaces, tabs and ideographic spaces are skipped only when the first weight is
        // not a digit. charAt returns '\0' past limit, which ends the skip.
        if (digit > 57 || digit < 48) {
            for (char c = charAt(i); c == ' ' || c == '\t' || c == '\u3000'; c = charAt(i)) {
                i++;
            }

            digit = weights[i];
        }
        boolean negative = false;
        if (digit == 45) {
            negative = true;
        }
        if (negative || digit == 43) {
            digit = weights[++i];
        }
        // A number must begin with a digit, or with the decimal weight followed by a digit, as in
        // .5.
        if (digit <= 57 && digit >= 48 || digit == decimal && weightTable.isDigit(weights[i + 1])) {
            int digits = 0;
            int exponent = 0;
            // Leading zeros are dropped without counting as significant digits.
            for (; digit == 48; digit = weights[++i]) {
                ;
            }
            long l;
            if (digit <= 57 && digit >= 48) {
                digits++;
                l = digit - 48;
                while (true) {
                    if ((digit = weights[++i]) <= 57 && digit >= 48) {
                        // Only the first 16 significant digits go into l, which stays below 10^16
                        // and fits a long. Each further integer digit raises exponent by one, so
                        // 20 digits keep 16 and give exponent 4.
                        if (++digits < 17) {
                            l = l * 10L + (digit - 48);
                        } else {
                            exponent++;
                        }
                        continue;
                    }
                    // a grouping separator needs three digits after it and a digit
                    // or a previous separator four places before it
                    if (digit != grouping || (hasGrouping ? i < start + 4 || weights[i - 4] != grouping
                            : i <= start || !weightTable.isDigit(weights[i - 1]))
                            || !weightTable.isDigit(weights[i + 1]) || !weightTable.isDigit(weights[i + 2])
                            || !weightTable.isDigit(weights[i + 3])) {
                        break;
                    }
                    // With a comma as grouping, 1,234,567 passes both separators; the second
                    // passes because weights[i-4] is the first separator. By contrast, 12,34 stops
                    // before the comma because three digits don't follow it.
                    hasGrouping = true;
                }
            } else {
                // Only zeros, or nothing, came before the decimal weight.
                l = 0L;
            }
            if (digit == decimal) {
                hasDecimal = true;
                int first = i + 1;
                short scanned;
                while ((scanned = weights[++i]) <= 57 && scanned >= 48) {
                    ;
                }
                int last;
                // Moves last back over trailing zeros, so they add neither digits nor exponent.
                for (last = i - 1; last >= first && weights[last] == 48; last--) {
                    ;
                }

                // Appends fraction digits until digits reaches 17, lowering exponent by one for
                // each. Zeros before any significant digit only lower exponent, so 0.005 ends with
                // l = 5 and exponent = -3.
                while (first <= last && digits < 17) {
                    short fraction = weights[first++];
                    if (fraction == 48) {
                        if (digits != 0) {
                            l *= 10L;
                            digits++;
                        }
                    } else {
                        l = l * 10L + (fraction - 48);
                        digits++;
                    }
                    exponent--;
                }
            }
            short next;
            // Weight 69 starts an exponent part. An exponent with no digit after its optional sign
            // fails the whole parse.
            if ((next = weights[i]) == 69) {
                hasExponent = true;
                boolean negativeExponent = false;
                short expDigit = weights[++i];
                if (expDigit == 45) {
                    negativeExponent = true;
                }
                if (negativeExponent || expDigit == 43) {
                    expDigit = weights[++i];
                }
                if (expDigit > 57 || expDigit < 48) {
                    return false;
                }
                int power = expDigit - 48;
                while ((next = weights[++i]) <= 57 && next >= 48) {
                    power = power * 10 + (next - 48);
                }
                if (negativeExponent) {
                    power = -power;
                }
                exponent += power;
            }
            // The number is rejected when it runs straight into a letter (unless allowLetter), a
            // second decimal weight, weight 33 or 58, or a combining character.
            if (weightTable.isLetter(next) && !allowLetter || next == decimal || next == 33 || next == 58 || weightTable.isCombiningChar(next)) {
                return false;
            }
            // Hands the significant digits and the power of ten to MathUtil.scaleByPow10. A result
            // that isn't finite counts as failure.
            number = negative ? MathUtil.scaleByPow10((double) -l, exponent) : MathUtil.scaleByPow10((double) l, exponent);
            if (!MathUtil.isFinite(number)) {
                return false;
            }
            // start lands on the first weight after the number, which the checks above have
            // already examined.
            start = i;
            return true;
        } else {
            return false;
        }
    }

    // Parses hex digits into intValue; a negative count reads as many as present.
    protected final boolean parseHex(int count) {
        boolean unlimited = false;
        if (count < 0) {
            unlimited = true;
            count = 0x7fffffff;
        }
        int j = start;
        intValue = 0;
        short weight = 0;
        int k;
        // A fixed count is tested before the next weight is read, so after count digits nothing
        // extra is consumed. Weights 65 to 70 give digit values 10 to 15, so reading the two
        // digits 1F gives 31.
        for (k = 0; (unlimited || k < count) && ((weight = weights[start++]) <= 57 && weight >= 48 || weight <= 70 && weight >= 65); k++) {
            if (weight <= 57 && weight >= 48) {
                intValue = intValue * 16 + (weight - 48);
            } else {
                intValue = intValue * 16 + (weight - 65 + 10);
            }
        }

        // Unlimited mode needs at least one digit and fixed mode exactly count digits. A failure
        // restores start.
        boolean found = unlimited ? k > 0 : k == count;
        if (found) {
            // The loop has consumed one weight past the digits; it is given back.
            if (unlimited) {
                start--;
            }
        } else {
            start = j;
        }
        return found;
    }

    public final boolean parseHex() {
        return parseHex(-1);
    }

    public final boolean parseIntInRange(int min, int max) {
        int k = start;
        // The range is checked only after parsing, so an out-of-range value also restores start,
        // though intValue keeps the parsed number.
        if (parseInt() && intValue >= min && intValue <= max) {
            return true;
        } else {
            start = k;
            return false;
        }
    }

    public final boolean parseInt() {
        int i = start;
        // Weight 0 is the end marker, so an empty remainder fails at once.
        short weight = weights[start++];
        if (weight == 0) {
            start = i;
            return false;
        }
        boolean negative = false;
        if (weight == 45) {
            negative = true;
        }
        if (negative || weight == 43) {
            weight = weights[start++];
            if (weight == 0) {
                start = i;
                return false;
            }
        }
        if (!weightTable.isDigit(weight)) {
            start = i;
            return false;
        }
        // The loop reads one weight beyond the last digit, which the following start-- gives back.
        for (intValue = weight - 48; weightTable.isDigit(weight = weights[start++]); intValue = intValue * 10 + (weight - 48)) {
            ;
        }
        start--;
        if (negative) {
            intValue = -intValue;
        }
        return true;
    }

    public final boolean parseUnsignedInRange(int min, int max) {
        int k = start;
        if (parseUnsigned() && intValue >= min && intValue <= max) {
            return true;
        } else {
            start = k;
            return false;
        }
    }

    public final boolean parseUnsigned() {
        int i = start;
        short weight = weights[start++];
        if (!weightTable.isDigit(weight)) {
            start = i;
            return false;
        }
        for (intValue = weight - 48; weightTable.isDigit(weight = weights[start++]); intValue = intValue * 10 + (weight - 48)) {
            ;
        }
        start--;
        return true;
    }

    /**
     * Moves past the weights equal to w's from start and stores how many there were in runLength.
     * A count of 0 leaves start as it was.
     */
    public final boolean countRun(WeightedChar w) {
        int i = start;
        while (weights[start] == w.weight) {
            start++;
        }
        runLength = start - i;
        return runLength > 0;
    }

    // Reads a number of at most four digits into shortValue; -1 if there is none.
    public final short readShort() {
        int i = start;
        short weight = weights[start++];
        if (weight >= 48 && weight <= 57) {
            shortValue = (short) (weight - 48);
            while ((weight = weights[start++]) >= 48 && weight <= 57) {
                shortValue = (short) (shortValue * 10 + (weight - 48));
            }
            start--;
            // All digits are consumed before the length test, so 12345 is rejected as a whole and
            // start restored rather than 1234 being read. shortValue is not reset on failure.
            if (start - i <= 4) {
                return shortValue;
            }
        }
        start = i;
        return -1;
    }

    /**
     * Skips only spaces and ideographic spaces, unlike skipWhitespace, which also skips tab, CR
     * and LF.
     */
    public final void skipSpaces() {
        while (start < limit && (chars[start] == ' ' || chars[start] == '\u3000')) {
            start++;
        }
    }

    /**
     * Looks backward from start without moving it and returns where the run of spaces before start
     * begins. For ab followed by two spaces, with start 4, it returns 2.
     */
    public final int trailingSpaceStart() {
        int i;
        for (i = start; i > 0 && (chars[i - 1] == ' ' || chars[i - 1] == '\u3000'); i--) {
            ;
        }
        return i;
    }

    /**
     * An empty pattern, or one longer than the rest of the text, never matches. On a match, mark
     * keeps the old start so rewindToMark can undo it.
     */
    public final boolean matchWeights(short pattern[]) {
        int i = pattern.length;
        if (i == 0 || start + i > limit) {
            return false;
        }
        for (int j = 0; j < i; j++) {
            if (pattern[j] != weights[start + j]) {
                return false;
            }
        }

        mark = start;
        start += i;
        return true;
    }

    /**
     * The offset is clamped so start never goes below 0, and it is taken back again if the match
     * fails.
     */
    public final boolean matchWeights(short pattern[], int offset) {
        if (start + offset < 0) {
            offset = -start;
        }
        start += offset;
        if (matchWeights(pattern)) {
            return true;
        } else {
            start -= offset;
            return false;
        }
    }

    public final boolean matchWeights(WeightedString weightedstring) {
        return matchWeights(weightedstring.weights);
    }

    public final boolean matchWeights(WeightedString weightedstring, int offset) {
        return matchWeights(weightedstring.weights, offset);
    }

    /**
     * Each character of s is mapped through the table before comparison. The match is refused when
     * both the word's last character and the weight right after it count as symbols in the table;
     * weightAt gives 0 past limit.
     */
    public final boolean matchWord(String s) {
        int i = s.length();
        if (i == 0 || start + i > limit || weightTable.isSymbol(weightAt(i))
                && weightTable.isSymbol(weightTable.getParseWeight(s.charAt(i - 1)))) {
            return false;
        }
        for (int j = 0; j < i; j++) {
            if (weightTable.getParseWeight(s.charAt(j)) != weights[start + j]) {
                return false;
            }
        }

        mark = start;
        start += i;
        return true;
    }

    public final boolean matchWord(short pattern[]) {
        int i = pattern.length;
        if (i == 0 || start + i > limit || weightTable.isSymbol(weightAt(i)) && weightTable.isSymbol(pattern[i - 1])) {
            return false;
        }
        for (int j = 0; j < i; j++) {
            if (pattern[j] != weights[start + j]) {
                return false;
            }
        }

        mark = start;
        start += i;
        return true;
    }

    public final boolean matchWord(WeightedString weightedstring) {
        return matchWord(weightedstring.weights);
    }

    /**
     * Same test as matchWord, except that a following symbol that is also a digit doesn't block
     * the match.
     */
    public final boolean matchWordOrDigit(short pattern[]) {
        int i = pattern.length;
        short following;
        if (i == 0 || start + i > limit
                || weightTable.isSymbol(following = weightAt(i))
                && !weightTable.isDigit(following)
                && weightTable.isSymbol(pattern[i - 1])) {
            return false;
        }
        for (int j = 0; j < i; j++) {
            if (pattern[j] != weights[start + j]) {
                return false;
            }
        }

        mark = start;
        start += i;
        return true;
    }

    public final boolean matchWordOrDigit(WeightedString weightedstring) {
        return matchWordOrDigit(weightedstring.weights);
    }

    public final void skipWhitespace() {
        while (start < limit && isWhitespace(chars[start])) {
            start++;
        }
    }

    /**
     * Shares the other cursor's arrays. Clearing both ownership flags keeps setText(String) and
     * prepareWeights from writing into arrays that still belong to the other cursor.
     */
    public final void copyFrom(ParseCursor parsecursor) {
        chars = parsecursor.chars;
        start = parsecursor.start;
        limit = parsecursor.limit;
        weights = parsecursor.weights;
        weightLimit = parsecursor.weightLimit;
        ownsWeights = false;
        ownsChars = false;
    }

    /**
     * The loop runs at most once and acts as a length check. The spans are then compared from the
     * end: directly by weight when both cursors use the same table, otherwise by mapping the other
     * cursor's characters through this table. Two empty spans are equal.
     */
    public final boolean sameText(ParseCursor parsecursor) {
        for (int i = limit - start; i == parsecursor.limit - parsecursor.start; ) {
            if (weightTable == parsecursor.weightTable) {
                do {
                    if (i-- == 0) {
                        return true;
                    }
                } while (weights[start + i] == parsecursor.weights[parsecursor.start + i]);
            } else {
                do {
                    if (i-- == 0) {
                        return true;
                    }
                } while (weights[start + i] == weightTable.getParseWeight(parsecursor.chars[parsecursor.start + i]));
            }
            return false;
        }

        return false;
    }

    // Matches only if the word reaches the end of the text.
    public final boolean matchAll(short pattern[]) {
        // When the word matches but stops short of limit, rewindToMark undoes the move, so start
        // changes only on a full match.
        boolean matched;
        if (matched = matchWord(pattern)) {
            if (start < limit) {
                matched = false;
                rewindToMark();
            }
        }
        return matched;
    }

    public final boolean matchAll(WeightedString weightedstring) {
        return matchAll(weightedstring.weights);
    }

    public final int indexOf(WeightedChar w) {
        for (int i = start; i < limit; i++) {
            if (weights[i] == w.weight) {
                return i;
            }
        }

        return -1;
    }

    public final int indexOf(short weight) {
        for (int i = start; i < limit; i++) {
            if (weights[i] == weight) {
                return i;
            }
        }

        return -1;
    }

    /**
     * The index is absolute, not relative to start; anything outside 0 to limit gives '\0'.
     */
    public final char charAt(int i) {
        return i >= 0 && i < limit ? chars[i] : '\0';
    }

    public final char charAtOffset(int i) {
        int j = i + start;
        return j >= 0 && j < limit ? chars[j] : '\0';
    }

    public final char nextChar() {
        return start < limit ? chars[start++] : '\0';
    }

    public final char peekChar() {
        return start < limit ? chars[start] : '\0';
    }

    public final short nextWeight() {
        return start < limit ? weights[start++] : 0;
    }

    public final short peekShort() {
        return start < limit ? weights[start] : 0;
    }

    public final int remaining() {
        return limit - start;
    }

    public final String text(int offset, int count) {
        return new String(chars, offset, count);
    }

    public final String take(int count) {
        start += count;
        return new String(chars, start - count, count);
    }

    /**
     * Returns everything from start to limit and leaves start at limit.
     */
    public final String rest() {
        return take(limit - start);
    }

    /**
     * i is relative to start. Positions outside the text read as 0, the same value as the end
     * marker.
     */
    public final short weightAt(int i) {
        int j = i + start;
        return j >= 0 && j < limit ? weights[j] : 0;
    }

    /**
     * Reuses this cursor's own char array when it is large enough. Otherwise it takes a fresh copy
     * from toCharArray; setText(char[], int, int) marks that copy as borrowed, so ownsChars is set
     * afterwards.
     */
    public final void setText(String s) {
        int i = s.length();
        if (ownsChars && chars.length >= i) {
            limit = i;
            start = 0;
            s.getChars(0, i, chars, 0);
        } else {
            setText(s.toCharArray(), 0, s.length());
            ownsChars = true;
        }
        prepareWeights((ParseCursor) null);
    }

    /**
     * Reads the buffer's array in place and returns this cursor so calls can be chained.
     */
    public ParseCursor setText(TextBuffer textbuffer) {
        ownsChars = false;
        chars = textbuffer.chars;
        start = 0;
        limit = textbuffer.length;
        prepareWeights((ParseCursor) null);
        return this;
    }

    /**
     * Views count characters of the other cursor's text from offset. It passes that cursor so the
     * weight array can be shared when limit matches.
     */
    public final void setText(ParseCursor parsecursor, int offset, int count) {
        ownsChars = false;
        chars = parsecursor.chars;
        start = offset;
        limit = offset + count;
        prepareWeights(parsecursor);
    }

    public final void setText(char text[], int start, int limit) {
        ownsChars = false;
        chars = text;
        this.start = start;
        this.limit = limit;
        prepareWeights((ParseCursor) null);
    }

    public final void setText(WeightedString weightedstring) {
        setText(weightedstring.chars, 0, weightedstring.chars.length);
    }

    public static final boolean isPrintable(char c) {
        return !Character.isISOControl(c);
    }

    public static final boolean isSpace(char c) {
        return c == ' ' || c == '\u3000';
    }

    public static final boolean isWhitespace(char c) {
        return c == ' ' || c == '\t' || c == '\r' || c == '\n' || c == '\u3000';
    }

    public final boolean isWhitespaceAt(int i) {
        if (start + i >= limit) {
            return false;
        }
        char c = chars[start + i];
        return c == ' ' || c == '\t' || c == '\r' || c == '\n' || c == '\u3000';
    }

    /**
     * Steps past the run of equal weights beginning at start, always at least one position. It
     * returns the next weight, or 0 when the run reaches limit; for the weights of aab it returns
     * the weight of b.
     */
    public final short sameRunEnd() {
        int i = start;
        do {
            i++;
        } while (i < limit && weights[i] == weights[i - 1]);
        return i >= limit ? 0 : weights[i];
    }

    // Shares the weights of a cursor over the same text, limit and table, otherwise fills its own buffer.
    public final void prepareWeights(ParseCursor parsecursor) {
        // Sharing only works when both cursors end at the same limit, because the 0 end marker
        // sits at weights[limit]. The shared fill extends down to this start and writes the new
        // weightLimit back, so both cursors see the same filled range.
        if (parsecursor != null && weightTable == parsecursor.weightTable && limit == parsecursor.limit) {
            ownsWeights = false;
            weights = parsecursor.weights;
            weightLimit = parsecursor.weightLimit;
            while (weightLimit > start) {
                weightLimit--;
                weights[weightLimit] = weightTable.getParseWeight(chars[weightLimit]);
            }
            parsecursor.weightLimit = weightLimit;
        } else {
            if (!ownsWeights) {
                weights = weightBuffer;
                ownsWeights = true;
            }
            // The array must hold index limit for the end marker. The 32 spare slots let slightly
            // longer text reuse it.
            if (weights == null || weights.length <= limit) {
                weights = new short[limit + 32];
                weightBuffer = weights;
            }
            weightLimit = limit;
            weights[weightLimit] = 0;
            do {
                if (weightLimit <= start) {
                    break;
                }
                char c = chars[--weightLimit];
                if (c < 'a') {
                    weights[weightLimit] = (short) c;
                } else {
                    weightLimit++;
                    computeWeights();
                    break;
                }
            } while (true);
        }
    }

    /**
     * Moves to the beginning and fills any weights below the old start, since earlier fills only
     * went down to start.
     */
    public final void restart() {
        start = 0;
        applyWeights();
    }

    public final void advance(int count) {
        start += count;
    }

    public ParseCursor(Group group) {
        weightTable = WeightTable.getWeightTable(group);
    }

    public ParseCursor(Group group, TextBuffer textbuffer) {
        weightTable = WeightTable.getWeightTable(group);
        setText(textbuffer);
    }

    public ParseCursor(WeightTableBase weighttablebase) {
        weightTable = weighttablebase;
    }

    public ParseCursor(WeightTableBase weighttablebase, TextBuffer textbuffer) {
        weightTable = weighttablebase;
        setText(textbuffer);
    }

    public String toString() {
        return new String(chars, start, limit - start);
    }

    /**
     * Remembers the current position for rewindToMark.
     */
    public final void mark() {
        mark = start;
    }

    public final void rewindToMark() {
        start = mark;
    }

    public char chars[];
    /**
     * Parse weight for each character of chars, valid from weightLimit up to limit, with 0 at
     * limit.
     */
    public short weights[];
    public double number;
    public ParseCursor link;
    /**
     * Start position before the most recent matchWeights, matchWord or mark call.
     */
    public int mark;
    public int intValue;
    public boolean hasDecimal;
    public boolean hasGrouping;
    public boolean hasExponent;
    public int limit;
    public int start;
    /**
     * Lowest index whose weight has been filled; fills always work downward from it toward start.
     */
    public int weightLimit;
    public short shortValue;
    public int runLength;
    public WeightTableBase weightTable;
    /**
     * Whether chars and weights belong to this cursor and may be overwritten for new text.
     */
    boolean ownsChars;
    boolean ownsWeights;
    /**
     * This cursor's own weight array, kept so a borrowed weights reference can be swapped back.
     */
    short weightBuffer[];
    // maps weights 50..90 to base-32 digit values, -1 where not a digit
    static final long DIGIT_WEIGHTS[] = {
            26L, 27L, 28L, 29L, 30L, 31L, -1L, -1L, -1L, -1L,
            -1L, -1L, -1L, -1L, -1L, 0L, 1L, 2L, 3L, 4L,
            5L, 6L, 7L, 8L, 9L, 10L, 11L, 12L, 13L, 14L,
            15L, 16L, 17L, 18L, 19L, 20L, 21L, 22L, 23L, 24L,
            25L
    };

}
