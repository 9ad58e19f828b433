package com.quavivan.util;

/**
 * The text of a formatted value with what the format adds for the painter: the text color, the
 * fill character repeated to fill the cell, the characters whose width is left blank (_x), and,
 * for the General format, the value so that the text can be shortened to fit.
 */
public class FormatBuffer extends TextBuffer {
	public boolean m_bIsColorIndex;
	public int m_iColor;
	public boolean m_bIsGeneral;
	public char m_cFillChar;
	public int m_nSpaceChars;
	public TokenInfo[] m_spaceChars = new TokenInfo[4];

	/** Where fill characters go. */
	private int m_fillPos;
	/** The value of a General text, and the significant digits it shows. */
	private double m_generalValue;
	private int m_generalDigits;
	private WeightedChar m_generalDecimal;

	public FormatBuffer() {
	}

	/**
	 * Clears the format information and keeps the text.
	 */
	public void clearFormat() {
		m_bIsColorIndex = false;
		m_iColor = 0;
		m_bIsGeneral = false;
		m_cFillChar = '\0';
		m_fillPos = 0;
		m_nSpaceChars = 0;
	}

	/**
	 * Clears the text and the format information.
	 */
	public void resetFormat() {
		clear();
		clearFormat();
	}

	public void setColor(int paletteIndex) {
		m_bIsColorIndex = true;
		m_iColor = paletteIndex;
	}

	/**
	 * The character to repeat; the repeats go where the text is now.
	 */
	public void setFillChar(char c) {
		m_cFillChar = c;
		// The repeats go at the current end, so text appended later stays after them.
		m_fillPos = length;
	}

	public void insertFillChar(int count) {
		// Blank characters at or after the fill position move with the inserted text to keep their
		// place.
		insertRepeated(m_cFillChar, m_fillPos, count);
		for (int i = 0; i < m_nSpaceChars; i++) {
			if (m_spaceChars[i].position >= m_fillPos)
				m_spaceChars[i].position += count;
		}
	}

	/**
	 * Leaves, at position, a blank as wide as the character.
	 */
	public void addSpaceChar(char c, int position) {
		// Doubles the array when full; entries are reused, as clearFormat only resets the count.
		if (m_nSpaceChars == m_spaceChars.length) {
			TokenInfo[] a = new TokenInfo[m_nSpaceChars * 2];
			System.arraycopy(m_spaceChars, 0, a, 0, m_nSpaceChars);
			m_spaceChars = a;
		}
		TokenInfo t = m_spaceChars[m_nSpaceChars];
		if (t == null)
			t = m_spaceChars[m_nSpaceChars] = new TokenInfo();
		t.ch = c;
		t.position = position;
		t.prefixWidth = t.width = t.spacing = 0;
		m_nSpaceChars++;
	}

	/**
	 * Marks the text as the General form of the value with the given significant digits.
	 */
	public void setGeneral(double value, int digits, WeightedChar decimalSeparator) {
		m_bIsGeneral = true;
		m_generalValue = value;
		m_generalDigits = digits;
		m_generalDecimal = decimalSeparator;
	}

	/**
	 * Writes the General value again with one significant digit less, so that it takes less room.
	 * Returns false when it cannot get shorter.
	 */
	public boolean shrinkGeneralFormattedString() {
		// Only General text can be shortened.
		if (!m_bIsGeneral)
			return false;
		int oldLength = length;
		// The length can stay the same, so digits keep dropping: 12.5 stays "12.5" from 15 down to
		// 3 digits and becomes "12" at 2.
		while (m_generalDigits > 1) {
			m_generalDigits--;
			clear();
			// Each pass rewrites from the value, so on false the buffer holds the one-digit form,
			// not the old text.
			new DoubleFormatter().formatWithDigits(m_generalValue, m_generalDigits, this, m_generalDecimal);
			if (length < oldLength)
				return true;
		}
		return false;
	}
}
