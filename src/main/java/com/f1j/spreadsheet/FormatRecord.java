package com.f1j.spreadsheet;

/**
 * A cell format as the file keeps it (an extended format record): the font and number format
 * it uses, its alignment, border, pattern and protection, and which of these parts it sets
 * itself rather than taking them from its style.
 */
public class FormatRecord
{
	public static final int NUMBER_FORMAT = 0x01;
	public static final int FONT = 0x02;
	public static final int ALIGNMENT = 0x04;
	public static final int BORDER = 0x08;
	public static final int PATTERN = 0x10;
	public static final int PROTECTION = 0x20;

	public int fontIndex;
	public int formatIndex;
	/** Bit 0 locked, bit 1 formula hidden, bit 2 this is a style's format. */
	public int protection = 1;
	public int parentIndex;
	/** Horizontal alignment in bits 0-2, wrap bit 3, vertical alignment in bits 4-6. */
	public int alignment = 0x20;
	public int rotation;
	public int indent;
	/** Which parts this format sets, from the flags above. */
	public int usedParts;
	/** Left, right, top and bottom line styles, 4 bits each. */
	public int borderStyles;
	/** Left, right, top and bottom border color indexes, 7 bits each. */
	public long borderColors;
	public int pattern;
	public int patternColor = 64;
	public int patternBackColor = 65;

	public final boolean hasNumberFormat()
	{
		return (usedParts & NUMBER_FORMAT) != 0;
	}

	public final boolean hasFont()
	{
		return (usedParts & FONT) != 0;
	}

	public final boolean hasAlignment()
	{
		return (usedParts & ALIGNMENT) != 0;
	}

	public final boolean hasBorder()
	{
		return (usedParts & BORDER) != 0;
	}

	public final boolean hasPattern()
	{
		return (usedParts & PATTERN) != 0;
	}

	public final boolean hasProtection()
	{
		return (usedParts & PROTECTION) != 0;
	}
}
