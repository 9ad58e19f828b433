/*
 * Reads a cell reference or a two-corner range from a cursor of character weights. It checks the
 * corners' absolute and missing flags and stores the corners through the inherited range setter.
 * parseRange drives parseCorner, which uses parseColumnLetters and parseRowNumber. The per-corner
 * arrays stay filled after each call, so parseCell and the is...Free queries read what the last
 * parse left.
 */
package com.f1j.spreadsheet;

import com.quavivan.util.ParseCursor;
import com.quavivan.util.WeightTableBase;

/**
 * Parses A1-style cell or range references from a weight-coded cursor and keeps both corners in
 * flags, rows and cols.
 */
public class CellRangeParser extends CellRange {
	/**
	 * True only when a second corner followed a separator in the last parseRange call.
	 */
	boolean rangeParsed;
	// per corner: 1/2 = column/row absolute (also set when missing), 8/4 = column/row missing
	byte flags[];
	int rows[];
	int cols[];
	
	public boolean parseTo(ParseCursor parser, CellRange target, boolean normalize) {
		if (parseRange(parser, normalize)) {
			target.appendRange(this);
			return true;
		}
		return false;
	}

	public boolean parseRange(ParseCursor parser, boolean normalize) {
		rangeParsed = false;
		boolean hasColon;
		hasColon = false;
		// Kept so that any failure leaves the cursor exactly where parsing began.
		int oldStart = parser.start;
		WeightTableBase weightTable = parser.weightTable;
		if (parseCorner(parser, 0)) {
			int lastParsedStart = parser.start;
			if (!parser.atEnd()) {
				short weight = parser.weights[parser.start];
				if (weight == 58 || weight == 46) {
					parser.start++;
					if (!parser.atEnd()) {
						// For weight 46, a second 46 is skipped as part of the separator. A single
						// 46 sets hasColon, which later bars corners with a missing part.
						if (weight == 46) {
							if (parser.weights[parser.start] == 46)
								parser.start++;
							else
								hasColon = true;
						}
						if (parseCorner(parser, 1)) {
							if (normalize) {
								if (rows[0] > rows[1]) {
									int tmp = rows[0];
									rows[0] = rows[1];
									rows[1] = tmp;
									// The rows have been swapped, so their absolute bits must
									// follow them. XOR of the two flags isolates the bits that
									// differ, and XOR-ing that into both swaps them. For example,
									// flags 2 and 0 give a flip of 2, and the result is 0 and 2.
									int flip = (flags[0] ^ flags[1]) & 2;
									flags[0] ^= flip;
									flags[1] ^= flip;
								}
								if (cols[0] > cols[1]) {
									int tmp = cols[0];
									cols[0] = cols[1];
									cols[1] = tmp;
									int flip = (flags[0] ^ flags[1]) & 1;
									flags[0] ^= flip;
									flags[1] ^= flip;
								}
							}
							rangeParsed = true;
						}
					}
				}
			}
			if (!rangeParsed) {
				// A lone corner is accepted only when it has both a column and a row (bits 8 and 4
				// clear). The cursor is rewound past any separator that was consumed without a
				// second corner.
				if ((flags[0] & 12) == 0) {
					flags[1] = flags[0];
					rows[1] = rows[0];
					cols[1] = cols[0];
					parser.start = lastParsedStart;
					set(rows[0], cols[0], rows[1], cols[1]);
					return true;
				}
			} else {
				// Both corners must lack the same parts, so a column-only range needs two
				// column-only corners. After a single 46 neither corner may lack anything.
				if ((flags[0] & 12) == (flags[1] & 12) && (!hasColon || (flags[0] & 12) == 0)) {
					set(rows[0], cols[0], rows[1], cols[1]);
					return true;
				}
			}
		}
		parser.start = oldStart;
		return false;
	}

	/**
	 * Fails for ranges and for corners missing a row or column, even when parseRange succeeded. On
	 * success it copies the first corner stored by parseRange.
	 */
	public boolean parseCell(ParseCursor parser, CellPoint target) {
		boolean result = parseRange(parser, false);
		if (rangeParsed || (flags[0] & 12) != 0)
		    result = false;
		if (result) {
			target.column = getCol1();
			target.row = getRow1();
		}
		return result;
	}

	/**
	 * A row counts as free when its absolute bit is clear; a missing row sets that bit, so it is
	 * never free.
	 */
	public boolean isFirstRowFree() {
		return (flags[0] & 2) == 0;
	}

	public boolean isSecondRowFree() {
		return (flags[1] & 2) == 0;
	}

	public boolean isParsed() {
		return rangeParsed;
	}

	public boolean isFirstColFree() {
		return (flags[0] & 1) == 0;
	}

	public boolean isSecondColFree() {
		return (flags[1] & 1) == 0;
	}

	boolean parseCorner(ParseCursor parser, int cornerIndex) {
		WeightTableBase weights = parser.weightTable;
		int oldStart = parser.start;
		int cornerFlags = 0;
		boolean hasDollar = parser.matchWeight((short) 36);
		int colValue = parseColumnLetters(parser);
		int rowValue;
		if (colValue >= 0) {
			if (hasDollar)
				cornerFlags |= 1;
			hasDollar = parser.matchWeight((short) 36);
		} else {
			// A missing column is flagged as both missing (8) and absolute (1). A missing row is
			// likewise flagged 4 and 2.
			cornerFlags |= 9;
		}
		rowValue = parseRowNumber(parser);
		if (rowValue >= 0) {
			if (hasDollar)
				cornerFlags |= 2;
		} else {
			// A marker read after the column but followed by no row invalidates the column too, so
			// this corner fails.
			if (hasDollar)
				colValue = -1;
			cornerFlags |= 6;
		}
		if (rowValue >= 0 || colValue >= 0) {
			short weight = parser.peekShort();
			// The reference must end at a token boundary. A following letter, digit, combining
			// character or weight 95, 92, 63 or 33 means the text is longer than a reference, and
			// the corner is rejected.
			if (!weights.isLetterOrDigit(weight) && weight != 95 && weight != 92 && weight != 63 && weight != 33 && !weights.isCombiningChar(weight)) {
				flags[cornerIndex] = (byte) cornerFlags;
				// A missing part takes 0 on the first corner and the largest index on the second
				// (row 1073741823, column 32767), so the range spans the whole row or column.
				rows[cornerIndex] = rowValue >= 0 ? rowValue : cornerIndex != 0 ? 1073741823 : 0;
				cols[cornerIndex] = colValue >= 0 ? colValue : cornerIndex != 0 ? 32767 : 0;
				return true;
			}
		}
		parser.start = oldStart;
		return false;
	}

	static final int parseColumnLetters(ParseCursor parser) {
		WeightTableBase weightTable = parser.weightTable;
		int start = parser.start;
		long columnValue = 0L;
		for (; start < parser.limit; start++) {
			short weight = parser.weights[start];
			if (weight > 90 || weight < 65)
				break;
			// Reads letters base 26 with 65 as digit 1. Weights 65 then 66 give (1)*26 + 2 = 28,
			// returned as column 27.
			columnValue = columnValue * 26L + weight - 65L + 1L;
		}
		// Values from 1 to 32768 advance the cursor and return 0 to 32767. Anything else,
		// including no letters, leaves the cursor and returns -1.
		if (columnValue > 0L && columnValue <= 32768L) {
			parser.start = start;
		} else {
			columnValue = 0L;
		}
		return (int) columnValue - 1;
	}

	static final int parseRowNumber(ParseCursor parser) {
		int rowValue = 0;
		// Row numbers 1 to 1073741824 become zero-based 0 to 1073741823; anything else returns -1.
		if (parser.parseUnsignedInRange(1, 1073741824)) {
			rowValue = parser.intValue - 1;
		} else {
			rowValue = -1;
		}
		return rowValue;
	}

	public CellRangeParser() {
		flags = new byte[2];
		rows = new int[2];
		cols = new int[2];
	}
}
