package com.quavivan.util;

/**
 * Parse weights: the class of each character for the parsers. A character below 'a' weighs its
 * own code. Lower-case letters weigh as upper-case ones, full-width forms as their ASCII forms,
 * the digits of every script as '0' to '9'; any other character weighs its upper-case form.
 * <p>
 * A collation weight packs the primary weight in bits 0-16, the secondary in bits 17-25 (32 for
 * a plain character) and the tertiary in bits 26-30: bit 27 is always set, bit 26 marks upper
 * case, bit 28 the full-width form and bit 29 katakana.
 */
public abstract class WeightTableBase extends LocaleObj {
	public static final int PRIMARY_MASK = 0x1ffff;
	public static final int SECONDARY_MASK = 0x3fe0000;
	public static final int PLAIN_SECONDARY = 32 << 17;
	public static final int TERTIARY_BASE = 2 << 26;
	public static final int TERTIARY_UPPER = 1 << 26;
	public static final int TERTIARY_WIDE = 4 << 26;
	public static final int TERTIARY_KANA = 8 << 26;

	protected WeightTableBase(int objType, int lcidFormat, int lcidUI) {
		super(objType, lcidFormat, lcidUI);
	}

	public short getParseWeight(char c) {
		if (c < 'a')
			return (short) c;
		// 'a' to 'z' fold to 'A' to 'Z' by subtracting 32.
		if (c <= 'z')
			return (short) (c - 32);
		if (c < 0x80)
			return (short) c;
		// U+FF01 to U+FF5E map onto ASCII by subtracting 0xFEE0, then fold case, e.g. U+FF41 gives
		// 'a', then 'A'.
		if (c >= 0xff01 && c <= 0xff5e)
			return getParseWeight((char) (c - 0xfee0));
		// The ideographic space weighs as a space.
		if (c == 0x3000)
			return 32;
		// The digits of any script weigh as '0' to '9', so isDigit sees them.
		int digit = Character.digit(c, 10);
		if (digit >= 0)
			return (short) ('0' + digit);
		return (short) Character.toUpperCase(c);
	}

	public short[] getParseWeights(char[] chars) {
		short[] w = new short[chars.length];
		for (int i = 0; i < chars.length; i++)
			w[i] = getParseWeight(chars[i]);
		return w;
	}

	public boolean isDigit(short w) {
		return w >= '0' && w <= '9';
	}

	public boolean isLetter(short w) {
		return Character.isLetter((char) w);
	}

	public boolean isLetterOrDigit(short w) {
		return isDigit(w) || isLetter(w);
	}

	/**
	 * True for the characters of words: letters, digits and '_'.
	 */
	public boolean isSymbol(short w) {
		return isLetterOrDigit(w) || w == '_';
	}

	public boolean isCombiningChar(short w) {
		int t = Character.getType((char) w);
		return t == Character.NON_SPACING_MARK || t == Character.COMBINING_SPACING_MARK
				|| t == Character.ENCLOSING_MARK;
	}

	/**
	 * True for the characters that make a sheet or book name need quotes in a formula.
	 */
	public boolean needsQuotes(short w) {
		return !(isLetterOrDigit(w) || w == '_' || w == '.' || isCombiningChar(w));
	}

	/**
	 * The tertiary bits with the case and width differences taken out.
	 */
	public static int foldCaseAndWidth(int tertiary) {
		// Upper and wide bits are cleared; the base and kana bits stay.
		return tertiary & ~(TERTIARY_UPPER | TERTIARY_WIDE);
	}

	/**
	 * The bits of a collation weight that a comparison looks at: primary and secondary always;
	 * the flags ask to ignore case and kana differences (SEARCH passes true for both).
	 */
	public static int getCompareMask(boolean checkCase, boolean checkKana) {
		// E.g. getCompareMask(true, true) is 0xbffffff: primary, secondary and base bit only.
		return PRIMARY_MASK | SECONDARY_MASK | TERTIARY_BASE | (checkCase ? 0 : TERTIARY_UPPER)
				| (checkKana ? 0 : TERTIARY_KANA);
	}

	/**
	 * The tertiary bits of a character.
	 */
	public static int tertiaryOf(char c) {
		int t = TERTIARY_BASE;
		if (Character.isUpperCase(c) || Character.isTitleCase(c))
			t |= TERTIARY_UPPER;
		// The whole block U+FF01 to U+FFEE counts as wide.
		if (c >= 0xff01 && c <= 0xffee)
			t |= TERTIARY_WIDE;
		// U+30A0 to U+30FF is the katakana block.
		if (c >= 0x30a0 && c <= 0x30ff)
			t |= TERTIARY_KANA;
		return t;
	}
}
