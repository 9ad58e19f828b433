package com.quavivan.paint;

import java.text.BreakIterator;
import java.util.HashMap;

import com.quavivan.util.Locale;
import com.quavivan.util.TextBuffer;

/**
 * Line-break and direction rules of a locale, built on java.text.BreakIterator. breakFlags gives
 * one flag word per character, which TextLayout reads:
 * <ul>
 * <li>BREAK_AFTER (0x20000): not set; a line may break before each character without JOINS;</li>
 * <li>JOINS (0x40000): the character continues the text before it (all but line ends and the
 * characters a line may start with);</li>
 * <li>SPACE (0x100000): white space;</li>
 * <li>CLUSTER_PART (0x200000): the character belongs to the cluster before it;</li>
 * <li>ROTATED (0x800000): in vertical text the character is turned, not stacked (non-CJK).</li>
 * </ul>
 * The first word also carries HAS_RTL (0x10000000) when the text holds right-to-left characters
 * and HAS_DIGITS (0x20000000) when it holds digits that digit shaping may change.
 */
public class LineBreaker
{

    public static final int BREAK_AFTER = 0x20000;
    public static final int JOINS = 0x40000;
    public static final int SPACE = 0x100000;
    public static final int CLUSTER_PART = 0x200000;
    public static final int ROTATED = 0x800000;
    public static final int HAS_RTL = 0x10000000;
    public static final int HAS_DIGITS = 0x20000000;

    /** directions: none found, left to right, right to left */
    public static final int DIRECTION_NEUTRAL = 0;
    public static final int DIRECTION_LTR = 1;
    public static final int DIRECTION_RTL = 2;

    /**
     * Keyed by Java locale and guarded by synchronized on the map. Entries are never removed.
     */
    private static final HashMap breakers = new HashMap();

    private final java.util.Locale locale;

    private LineBreaker(java.util.Locale locale)
    {
        this.locale = locale;
    }

    /**
     * The breaker of a locale id; breakers are shared.
     */
    public static LineBreaker forLocale(int lcid)
    {
        java.util.Locale loc = Locale.getJavaLocale(lcid);
        // An lcid without a Java locale falls back to the JVM default.
        if (loc == null)
            loc = java.util.Locale.getDefault();
        synchronized (breakers)
        {
            LineBreaker b = (LineBreaker) breakers.get(loc);
            if (b == null)
            {
                b = new LineBreaker(loc);
                breakers.put(loc, b);
            }
            return b;
        }
    }

    /**
     * Fills flags (reused when long enough) with the flag word of each character of text.
     */
    public int[] breakFlags(int[] flags, TextBuffer text)
    {
        int n = text.length;
        // At least one word, so flags[0] exists for the summary. Words past n in a reused array
        // keep their old values.
        if (flags == null || flags.length < Math.max(n, 1))
            flags = new int[Math.max(n, 1)];
        // Empty text gives a single zero word.
        flags[0] = 0;
        if (n == 0)
            return flags;
        String s = new String(text.chars, 0, n);
        int summary = 0;
        for (int i = 0; i < n; i++)
        {
            char c = s.charAt(i);
            int f = 0;
            // Line ends never join the text before them, so a line may always break before one.
            if (c != '\r' && c != '\n')
                f |= JOINS;
            if (Character.isWhitespace(c))
                f |= SPACE;
            // For the low half of a surrogate pair, the code point is read from the high half, so
            // both halves get the same ROTATED flag.
            if (!isStacked(s.codePointAt(Character.isLowSurrogate(c) && i > 0 ? i - 1 : i)))
                f |= ROTATED;
            byte dir = Character.getDirectionality(c);
            if (dir == Character.DIRECTIONALITY_RIGHT_TO_LEFT || dir == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC)
                summary |= HAS_RTL;
            // Only ASCII digits set HAS_DIGITS.
            if (c >= '0' && c <= '9')
                summary |= HAS_DIGITS;
            flags[i] = f;
        }
        BreakIterator chars = BreakIterator.getCharacterInstance(locale);
        chars.setText(s);
        int prev = 0;
        for (int b = chars.next(); b != BreakIterator.DONE; b = chars.next())
        {
            for (int i = prev + 1; i < b; i++)
                flags[i] |= CLUSTER_PART;
            prev = b;
        }
        BreakIterator lines = BreakIterator.getLineInstance(locale);
        lines.setText(s);
        // Each break opportunity before n clears JOINS. The final boundary n lies past the last
        // character and is skipped.
        for (int b = lines.next(); b < n && b != BreakIterator.DONE; b = lines.next())
            flags[b] &= ~JOINS;
        // The summary is merged into flags[0] last, so the first character's own flags remain next
        // to it.
        flags[0] |= summary;
        return flags;
    }

    /**
     * CJK ideographs, kana and hangul stand upright in vertical text; everything else is turned.
     */
    private static boolean isStacked(int cp)
    {
        Character.UnicodeScript sc = Character.UnicodeScript.of(cp);
        return sc == Character.UnicodeScript.HAN || sc == Character.UnicodeScript.HIRAGANA
            || sc == Character.UnicodeScript.KATAKANA || sc == Character.UnicodeScript.HANGUL
            || sc == Character.UnicodeScript.BOPOMOFO;
    }

    /**
     * The direction of the first strong character: DIRECTION_LTR, DIRECTION_RTL, or
     * DIRECTION_NEUTRAL when there is none.
     */
    public int detectCharsDirection(char[] chars, int start, int count)
    {
        int end = start + count;
        for (int i = start; i < end; i++)
        {
            // The first strong character decides the direction. Embedding and override marks count
            // as strong.
            switch (Character.getDirectionality(chars[i]))
            {
            case Character.DIRECTIONALITY_LEFT_TO_RIGHT:
            case Character.DIRECTIONALITY_LEFT_TO_RIGHT_EMBEDDING:
            case Character.DIRECTIONALITY_LEFT_TO_RIGHT_OVERRIDE:
                return DIRECTION_LTR;
            case Character.DIRECTIONALITY_RIGHT_TO_LEFT:
            case Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC:
            case Character.DIRECTIONALITY_RIGHT_TO_LEFT_EMBEDDING:
            case Character.DIRECTIONALITY_RIGHT_TO_LEFT_OVERRIDE:
                return DIRECTION_RTL;
            default:
                break;
            }
        }
        return DIRECTION_NEUTRAL;
    }

    public int detectDirection(TextBuffer text)
    {
        return detectCharsDirection(text.chars, 0, text.length);
    }

    /**
     * Puts the segments of a laid-out text with right-to-left runs into display order. Each
     * segment is one line and is drawn by Java 2D, which orders the runs inside a line by the
     * bidirectional algorithm itself, so the lines keep their order and nothing is moved here.
     */
    public void reorder(TextLayout layout, int[] flags)
    {
        // Java 2D reorders the runs within each drawn line (see above)
    }
}
