package com.quavivan.util;

import java.io.Serializable;

/**
 * Mutable character buffer: only chars[0 .. length) is content, and chars.length is capacity,
 * which is always at least length after any growing call.
 */
public class TextBuffer extends Obj implements ParseConstants, Serializable {

	/**
	 * Exposed directly; callers that read it must stop at length, since slots past it hold stale
	 * data.
	 */
	public char[] chars;
	public int length;

	// nibble lookup table for the CRC-16 used by hashCode()
	protected static int[] hashTable = new int[] {
			0, 52225, 55297, 5120,
			61441, 15360, 10240, 58369,
			40961, 27648, 30720, 46081,
			20480, 39937, 34817, 17408
	};

	/**
	 * Starts empty with a zero-capacity array, so the first append allocates.
	 */
	public TextBuffer() {
		this(0);
	}

	public TextBuffer(String value) {
		this(value == null ? 0 : value.length());
		setString(value);
	}

	public TextBuffer(char[] buffer, int offset, int bufferSize) {
		this(bufferSize);
		setChars(buffer, offset, bufferSize);
	}

	public TextBuffer(char character) {
		this(1);
		chars[0] = character;
		length = 1;
	}

	/**
	 * Sets capacity only; length stays 0.
	 */
	public TextBuffer(int bufferSize) {
		chars = new char[bufferSize];
	}

	/**
	 * Copies the content, not the array, so later edits to either buffer do not affect the other.
	 */
	public TextBuffer(TextBuffer buffer) {
		this(buffer.length);
		copyFrom(buffer);
	}

	/**
	 * compare routine for this type of object. Without a group cell the default
	 * comparator is used.
	 */
	public int compare2(Copyable obj, GroupCell groupCell) {
		// The default comparator path always passes true for the visible flag.
		return groupCell == null
				? compareText((TextBuffer) obj)
				: compareWithFlag(groupCell.group, (TextBuffer) obj, groupCell.visible);
	}

	/**
	 * remove all characters that are not printable
	 */
	public final void removeNonPrintable() {
		// Compacts in place: j never passes i, so each kept character is written at or before its
		// old slot.
		int j = 0;
		for (int i = 0; i < length; i++) {
			if (isPrintable(chars[i]))
				chars[j++] = chars[i];
		}
		length = j;
	}

	/**
	 * A character is upper-cased when the one before it is not a letter, so digits and punctuation
	 * start a new word: "o'neil 2nd" becomes "O'Neil 2Nd".
	 */
	public void capitalizeWords() {
		boolean letterPrev = false;
		for (int i = 0; i < length; i++) {
			if (letterPrev)
				chars[i] = Character.toLowerCase(chars[i]);
			else
				chars[i] = Character.toUpperCase(chars[i]);

			letterPrev = Character.isLetter(chars[i]);
		}
	}

	public void append(TextBuffer textBuffer) {
		appendChars(textBuffer.chars, 0, textBuffer.length);
	}

	/**
	 * add a character to the end of the buffer
	 *
	 * @param value character to append
	 */
	public void appendChar(char value) {
		// Grows by a fixed 8 characters over length, so long runs of single appends reallocate
		// every 8 characters.
		if (length >= chars.length)
			ensureCapacity(8);

		chars[length++] = value;
	}

	/**
	 * add the character of a token to the end of the buffer
	 *
	 * @param token token whose character is appended
	 */
	public final void appendToken(WeightedChar token) {
		growIfFull();

		chars[length++] = token.ch;
	}

	public void append(boolean value, Group group) {
		appendAllBytes(value ? group.m_stTrue : group.m_stFalse);
	}

	/**
	 * Eleven covers a sign plus ten digits, the longest int text.
	 */
	public void append(int value) {
		ensureCapacity(11);

		if (value < 0) {
			// Integer.MIN_VALUE stays negative after negation, so the digit loop then writes
			// characters below '0'.
			value = -value;
			appendChar('-');
		}

		if (value != 0) {
			int start = length;

			// digits are written least significant first, then reversed
			while (value != 0) {
				this.chars[this.length++] = (char) ('0' + value % 10);
				value /= 10;
			}

			// Example: 407 writes "704", then reversing the range gives "407".
			reverseRange(start, this.length - start);
		} else {
			appendChar('0');
		}
	}

	/**
	 * The sign is written by this method, so the formatter only ever sees a non-negative value.
	 */
	public void append(double value, boolean forceSeparators, int fixedDecimalCount, Group group) {
		if (value < 0) {
			appendChar('-');
			value = -value;
		}

		DoubleFormatter formatD2D = group.formatD2D;
		formatD2D.format(value, fixedDecimalCount, -1, false, 0);

		BasicLocaleInfo localeInfo = group.getBasicLocaleInfo();

		// An empty integer part, as for 0.5, is printed as a single '0'.
		if (formatD2D.integerPart.length == 0)
			appendChar('0');
		else if (forceSeparators) {
			// Example: 7 digits give a first group of 1, then two groups of 3: "1,234,567" with
			// the locale separator.
			int iThouSeparator = formatD2D.integerPart.length;

			// the first group holds 1 to 3 digits
			while (iThouSeparator > 3)
				iThouSeparator -= 3;

			appendChars(formatD2D.integerPart.chars, 0, iThouSeparator);

			while (iThouSeparator < formatD2D.integerPart.length) {
				appendToken(localeInfo.m_ctThousandsSeparator);
				appendChars(formatD2D.integerPart.chars, iThouSeparator, 3);

				iThouSeparator += 3;
			}
		} else
			append(formatD2D.integerPart);

		// The fraction part is right-padded with '0' up to fixedDecimalCount; a longer fraction
		// part is written whole.
		if (fixedDecimalCount != 0) {
			appendToken(localeInfo.m_ctDecimalSeparator);

			append(formatD2D.fractionPart);

			for (int i = formatD2D.fractionPart.length; i < fixedDecimalCount; i++) {
				appendChar('0');
			}
		}

	}

	/**
	 * grow the buffer to make it larger if it's already full
	 */
	private final void growIfFull() {
		if (length >= chars.length) {
			ensureCapacity(8);
		}
	}

	/**
	 * append a range of characters from a WeightedString
	 */
	public final void appendRange(WeightedString sString, int iOffset, int nCount) {
		// No bounds check: iOffset and nCount must lie inside sString.chars.
		ensureCapacity(nCount);
		System.arraycopy(sString.chars, iOffset, chars, length, nCount);
		length += nCount;
	}

	/**
	 * append some variable number of characters from the cursor and advance it
	 *
	 * @param cursor        the ParseCursor that is the source
	 * @param numberOfBytes the number of characters to append
	 */
	public final void appendFrom(ParseCursor cursor, int numberOfBytes) {
		// Advances the cursor by the same count, so the cursor and buffer stay in step.
		ensureCapacity(numberOfBytes);

		ObjConst.copyChars(cursor.chars, cursor.start, chars, length, numberOfBytes);
		cursor.start += numberOfBytes;
		length += numberOfBytes;
	}

	/**
	 * append some variable number of bytes from the passed in array, each byte
	 * as one character
	 *
	 * @param buffer the source
	 * @param offset the offset into buffer
	 * @param count  the number of bytes to append
	 */
	public final void appendBytes(byte[] buffer, int offset, int count) {
		ensureCapacity(count);

		int i = 0;
		// Each byte is masked to 0..255, so 0xE9 becomes U+00E9 rather than a negative value.
		while (i++ < count)
			chars[length++] = (char) (buffer[offset++] & 0xff);
	}

	/**
	 * append an array of characters to the buffer
	 *
	 * @param buffer the source
	 */
	public final void appendChars(char[] buffer, int offset, int bufferSize) {
		ensureCapacity(bufferSize);

		ObjConst.copyChars(buffer, offset, chars, length, bufferSize);
		length += bufferSize;
	}

	public final void appendAll(char[] buffer) {
		appendChars(buffer, 0, buffer.length);
	}

	/**
	 * append a long to the end of the buffer
	 *
	 * @param lNumber the long to be appended
	 */
	public final void appendLong2(long lNumber) {
		// use the int version if the value fits
		int i32Bits = (int) lNumber;
		if (i32Bits == lNumber) {
			append(i32Bits);
			return;
		}

		// Twenty covers a sign and nineteen digits.
		ensureCapacity(20); // max length of a long: -9223372036854775808
		if (lNumber < 0) {
			// Long.MIN_VALUE fits no int and stays negative here, so the digit output is then
			// wrong.
			lNumber = -lNumber;
			appendChar('-');
		}

		// the number is printed as an optional top digit, then the middle
		// nine digits, then the low nine digits
		int divisor = 100000000;
		// A long has at most 19 digits: one top digit, then two blocks of nine.
		int topDigit = (int) (lNumber / 1000000000000000000L);
		int middle;
		if (topDigit <= 0) {
			middle = (int) (lNumber / 1000000000L);
			// skip the leading zeros of the middle part
			while (middle / divisor == 0)
				divisor /= 10;
		} else {
			chars[length++] = (char) (topDigit + '0');
			lNumber %= 1000000000000000000L;
			middle = (int) (lNumber / 1000000000L);
		}

		while (divisor > 0) {
			chars[length++] = (char) ((middle / divisor) + '0');
			middle = middle % divisor;

			divisor = divisor / 10;
		}

		int low = (int) (lNumber % 1000000000L);
		for (int i = 100000000; i > 0; i = i / 10) {
			chars[length++] = (char) ((low / i) + '0');
			low = low % i;
		}
	}

	/**
	 * append a String to this buffer
	 *
	 * @param value the String to be appended
	 */
	public final void appendString(String value) {
		// A null value throws here, unlike setString.
		int cBuf = value.length();

		ensureCapacity(cBuf);

		value.getChars(0, cBuf, chars, length);
		length += cBuf;
	}

	/**
	 * append part of a String to this buffer
	 *
	 */
	public final void appendSubstring(String o1, int startbegin, int cBuf) {

		ensureCapacity(cBuf);

		o1.getChars(startbegin, startbegin + cBuf, chars, length);
		length += cBuf;
	}

	/**
	 * append a WeightedString to this buffer
	 *
	 * @param value the WeightedString to be appended
	 */
	public final void appendAllBytes(WeightedString value) {
		int cBuf = value.chars.length;
		ensureCapacity(cBuf);

		System.arraycopy(value.chars, 0, chars, length, cBuf);
		length += cBuf;
	}

	/**
	 * appendEncodedDouble - this allows a double to be serialized as text using 13
	 * characters followed by a '=' terminator
	 */
	public final void appendEncodedDouble(double value) {
		// Thirteen encoded characters plus the '=' terminator.
		ensureCapacity(14);

		long llValue = Double.doubleToLongBits(value);

		// 13 characters of 5 bits each cover the 64 bits of the double.
		// The values 0 .. 25 are written as 'A' .. 'Z'
		// and 26 .. 31 as '2' .. '7'
		int nOffset = this.length;
		// Characters are filled from the right, so the most significant bits come first in the
		// text.
		int i = nOffset + 13 - 1;
		while (i >= nOffset) {
			// get the current bit frame
			int nCurrChar = (int) (llValue & 31);
			// Unsigned shift keeps the sign bit from smearing into higher frames.
			llValue = llValue >>> 5;

			if (nCurrChar < 26) {
				nCurrChar = 'A' + nCurrChar;

			} else {
				nCurrChar = nCurrChar - 26;

				nCurrChar = '2' + nCurrChar;
			}

			this.chars[i--] = (char) nCurrChar;
		}
		this.length += 13;

		this.chars[this.length++] = '=';
	}

	/**
	 * append a copy of a range of this buffer to its end
	 *
	 * @param offset offset of the first character to copy
	 * @param count  number of characters to copy
	 */
	public final void appendOwnRange(int offset, int count) {
		ensureCapacity(count);
		ObjConst.copyChars(chars, offset, chars, length, count);
		length += count;
	}

	/**
	 * remove a range of characters from the middle of the buffer
	 *
	 * @param iOffset - offset into buffer of first character to remove
	 * @param nLength - # of characters to remove
	 */
	public void deleteRange(int iOffset, int nLength) {
		// A range that reaches the end needs no shift, just a shorter length.
		if (this.length > iOffset + nLength)
			ObjConst.copyChars(chars, iOffset + nLength, chars, iOffset, this.length - iOffset - nLength);

		this.length -= nLength;
	}

	/**
	 * Remove the last character.
	 */
	public void removeLast() {
		// No check for an empty buffer; length can go negative.
		length--;
	}

	/**
	 * compare two text buffers
	 *
	 * @param obj text buffer to be compared to this text buffer
	 * @return true if they're the same
	 */
	public boolean sameContent(TextBuffer obj) {
		if (obj == null || this.length != obj.length)
			return false;

		for (int i = 0; i < this.length; i++)
			if (chars[i] != obj.chars[i])
				return false;

		return true;
	}

	/**
	 * compare a TextBuffer with an object. If the object is a TextBuffer, compare
	 * their content using sameContent. If it's anything else, let that thing
	 * decide whether it's equal or not.
	 */
	public boolean equals(Object obj) {
		// Only an exact TextBuffer compares by content; subclasses defer to the other object's
		// equals. A null obj throws.
		if (obj.getClass() == TextBuffer.class) {
			TextBuffer other = (TextBuffer) obj;

			return sameContent(other);
		} else
			return obj.equals(this);
	}

	public boolean equalsString(String value) {
		if (length != value.length())
			return false;

		for (int i = 0; i < length; i++) {
			if (chars[i] != value.charAt(i))
				return false;
		}

		return true;
	}

	public boolean equalsIgnoreCase(TextBuffer buffer) {
		if (this.length != buffer.length)
			return false;

		for (int i = 0; i < this.length; i++) {
			if (Character.toUpperCase(this.chars[i]) != Character.toUpperCase(buffer.chars[i]))
				return false;
		}

		return true;
	}

	/**
	 * find the first occurrence of a text string inside another
	 *
	 * @param iStart     index of character to start search
	 * @param searchTerm search string
	 * @return index in string where text was found. -1 if not found
	 */
	public int indexOfBuffer(int iStart, TextBuffer searchTerm) {
		int searchLength = searchTerm.length();

		// An empty search term matches at iStart whenever iStart is at most length.
		while (iStart + searchLength <= length()) {
			int k = 0;

			while (k < searchLength) {
				if (chars[iStart + k] != searchTerm.chars[k])
					break;
				k++;
			}

			if (k == searchLength)
				return iStart;

			iStart++;
		}

		return -1;
	}

	/**
	 * return the first occurrence of a character in the string Searching begins
	 * at the position given, not at the beginning of the string.
	 *
	 * @param iStart index of character to start search
	 * @param search character to be searched for
	 * @return index in string where text was found. -1 if not found
	 */
	public int indexOf(int iStart, char search) {
		for (int i = iStart; i < length; i++) {
			if (chars[i] == search)
				return i;
		}
		return -1;
	}

	/**
	 * Find the next line break (0xa or 0xd) in the text. Returns -1 if
	 * there is not a line break.
	 */
	public int indexOfLineBreak(int iStart) {
		for (int i = iStart; i < length; i++) {
			// Cheap range test first; only characters at or below CR are checked further.
			if (chars[i] <= 0xd) {
				if (chars[i] == 0xd || chars[i] == 0x0A)
					return i;
			}
		}
		return -1;
	}

	/**
	 * remove line breaks from the text. Interprets 0xa and 0xd as line
	 * breaks.
	 */
	public void removeLineBreaks() {
		int iLineBreak = 0;

		// Restarts from the deleted index because deletion shifts the next character into it.
		while ((iLineBreak = indexOfLineBreak(iLineBreak)) != -1)
			deleteRange(iLineBreak, 1);
	}

	/**
	 * return the index after the line break at iStart, treating CR LF as one break
	 */
	public int skipLineBreak(int iStart) {
		// Expects iStart to point at a break; it always advances at least one character.
		int i = iStart;

		if (chars[i] == 0xd && (i + 1) < length && chars[i + 1] == 0x0a)
			i++;

		i++;
		return i;
	}

	/**
	 * Does a wildcard comparison
	 *
	 * @param table       - the weight table
	 * @param iSearchFrom - index of character to start search
	 * @param search      - search pattern
	 * @param nFromSearch - index in the pattern to start from
	 * @param nMatch      - returns the number of characters matched
	 * @return int - -1 if no match, otherwise matching index
	 */
	public int matchPattern(WeightTable table, int iSearchFrom, TextBuffer search, int nFromSearch,
			boolean checkCase, boolean checkKana, int[] nMatch) {
		// The mask decides which weight bits count, so case or kana differences can be ignored.
		int cmpWeight = WeightTableBase.getCompareMask(checkCase, checkKana);
		int nSearch = iSearchFrom;
		int nLength = length();
		int nSearchLength = nFromSearch;
		int nSearchFragLength = search.length();
		int iReturn = -1;
		// Walks text index nSearch and pattern index nSearchLength together; a mismatch restarts
		// one text position later from nFromSearch.
		while (true) {
			if (nSearchLength >= nSearchFragLength) {
				// whole pattern consumed
				iReturn = iSearchFrom;
				break;
			}
			// Pattern characters are classed by parse weight, so any character weighted like '?'
			// acts as a single-character wildcard.
			if (table.getParseWeight(search.chars[nSearchLength]) == 63) { // '?'
				if (nSearch < nLength) {
					nSearch++;
					nSearchLength++;
					continue;
				}
			} else if (table.getParseWeight(search.chars[nSearchLength]) == 42) { // '*'
				// A trailing '*' matches the rest of the text at once.
				if (nSearchLength >= nSearchFragLength - 1) {
					iReturn = iSearchFrom;
				} else if ((iReturn = matchPattern(table, nSearch, search, nSearchLength + 1,
						checkCase, checkKana, nMatch)) >= 0) {
					if (nMatch != null)
						nSearch = iReturn + nMatch[0];
					iReturn = iSearchFrom;
				} else if (nSearch < nLength) {
					iSearchFrom++;
					nSearch = iSearchFrom;
					nSearchLength = nFromSearch;
					continue;
				}
			} else {
				// A '~' makes the next pattern character literal; a trailing '~' ends the match
				// with no result.
				if (table.getParseWeight(search.chars[nSearchLength]) == 126) { // '~'
					if (nSearchLength >= nSearchFragLength - 1) {
						break;
					}
					nSearchLength++;
				}
				if (nSearch < nLength) {
					if ((table.getCompareWeight(search.chars[nSearchLength]) & cmpWeight) ==
							(table.getCompareWeight(chars[nSearch]) & cmpWeight)) {
						nSearch++;
						nSearchLength++;
						continue;
					}
					iSearchFrom++;
					nSearch = iSearchFrom;
					nSearchLength = nFromSearch;
					continue;
				}
			}
			break;
		}
		if (nMatch != null)
			nMatch[0] = nSearch - iReturn;
		return iReturn;
	}

	public char[] toCharArray() {
		char[] saReturn = new char[length];
		ObjConst.copyChars(this.chars, 0, saReturn, 0, this.length);
		return saReturn;
	}

	public char lastChar() {
		// An empty buffer yields the '\0' character.
		return length > 0 ? chars[length - 1] : 0;
	}

	public final int length() {
		return length;
	}

	/**
	 * make the buffer able to hold a certain number of additional characters,
	 * growing it by at least half its length plus 256
	 *
	 * @param cChars number of characters to make room for
	 */
	public final void reserve(int cChars) {
		// add in the current length to make it relative
		cChars += this.length;

		if (cChars > chars.length) {
			// Example: length 100 gives 100 + 50 + 256 = 406 characters.
			int grown = length + length / 2 + 256;

			ensureCapacity(cChars > grown ? cChars : grown);
		}
	}

	/**
	 * reallocate the buffer so it can be larger
	 *
	 * @param cAmount number of characters needed beyond the current length
	 */
	public final void ensureCapacity(int cAmount) {
		// Grows to exactly length + cAmount, with no slack.
		if ((cAmount + length) > chars.length) {
			char[] saNew = new char[cAmount + length];
			if (this.length > 0) {
				ObjConst.copyChars(chars, 0, saNew, 0, this.length);
			}
			chars = saNew;
		}
	}

	/**
	 * CRC-16 over the high and then the low byte of each character, with the
	 * length in the upper 16 bits
	 */
	public int hashCode() {
		int y = 0;

		for (int i = 0; i < length; i++) {
			char ch = chars[i];
			// The high byte goes through the CRC first, then the low byte on the second pass.
			int octet = (ch >> 8) & 0xff;

			for (int k = 0; k < 2; k++) {
				// Each pass folds in one nibble; & binds looser than ^, so the masks apply to the
				// whole xor.
				int t = (y >> 4) & 0x0fff ^ hashTable[y & 0xf] ^ hashTable[octet & 0xf];
				y = (t >> 4) & 0x0fff ^ hashTable[t & 0xf] ^ hashTable[(octet >> 4) & 0xf];

				octet = ch & 0xff;
			}
		}
		// The length sits above the 16-bit CRC, so buffers of different length rarely collide;
		// lengths over 65535 lose high bits.
		y |= (length << 16);
		return y;
	}

	/**
	 * replace the entire contents of this buffer
	 */
	public final void setBytes(byte[] saByteSource, int iOffset, int nBytes) {
		// Replaces rather than appends, by resetting length first.
		this.length = 0;
		appendBytes(saByteSource, iOffset, nBytes);
	}

	/**
	 * replace the entire contents of the buffer with a single character
	 *
	 * @param value the new single-character value for this text buffer
	 */
	public final void setChar(char value) {
		setLength(1);

		chars[0] = value;
	}

	/**
	 * set the buffer's contents to be a new array of characters
	 *
	 */
	public final void setChars(char[] buffer, int bufferOffset, int bufferSize) {
		setLength(bufferSize);

		if (bufferSize != 0)
			ObjConst.copyChars(buffer, bufferOffset, chars, 0, bufferSize);
	}

	/**
	 * set the contents of the buffer to be equal to another buffer
	 *
	 * @param buffer the source buffer
	 */
	public final void assignFrom(TextBuffer buffer) {
		setChars(buffer.chars, 0, buffer.length);
	}

	/**
	 * Replace all the contents of this buffer with the contents of a WeightedString.
	 *
	 * @param sString
	 */
	public final void setFromBytes(WeightedString sString) {
		setChars(sString.chars, 0, sString.chars.length);
	}

	/**
	 * Replace all the contents of this buffer with the contents of a String.
	 * A null String empties the buffer.
	 *
	 * @param sValue the String to copy
	 */
	public final TextBuffer setString(String sValue) {
		int sLen = sValue != null ? sValue.length() : 0;

		setLength(sLen);

		if (sLen != 0)
			sValue.getChars(0, sLen, chars, 0);

		return this;
	}

	/**
	 * insert a replicated character in the buffer
	 *
	 * @param character the character to insert
	 * @param loc       location to insert the character at
	 * @param count     number of characters to insert
	 */
	public final void insertRepeated(char character, int loc, int count) {
		ensureCapacity(count);

		// shift the characters if necessary
		if (loc < length)
			ObjConst.copyChars(chars, loc, chars, loc + count, length - loc);

		// add in the new characters
		while (count-- > 0) {
			chars[loc++] = character;
			length++;
		}
	}

	/**
	 * insert a single character into the buffer
	 *
	 * @param value the character to be inserted
	 * @param loc   location to insert the character at
	 */
	public final void insertChar(char value, int loc) {
		growIfFull();

		// shift the characters if necessary
		if (loc < length)
			ObjConst.copyChars(chars, loc, chars, loc + 1, length - loc);

		// add in the new character
		chars[loc] = value;
		length++;
	}

	/**
	 * insert a String in the middle of the buffer
	 *
	 * @param insert value to be inserted in the buffer
	 * @param loc    location to insert the value at
	 */
	public final void insertString(String insert, int loc) {
		int count = insert.length();
		ensureCapacity(count);

		// shift the characters if necessary
		if (loc < length)
			ObjConst.copyChars(chars, loc, chars, loc + count, length - loc);

		// add in the new characters
		insert.getChars(0, count, chars, loc);
		length += count;
	}

	/**
	 * insert some characters in the buffer
	 *
	 * @param buffer      value to be inserted in the buffer
	 * @param bufferCount number of characters to insert
	 * @param insertAt    location to insert the value at
	 */
	public final void insertChars(char[] buffer, int bufferOffset, int insertAt, int bufferCount) {
		ensureCapacity(bufferCount);

		// shift the characters if necessary
		if (insertAt < length)
			ObjConst.copyChars(chars, insertAt, chars, insertAt + bufferCount, length - insertAt);

		// add in the new characters
		ObjConst.copyChars(buffer, bufferOffset, chars, insertAt, bufferCount);
		length += bufferCount;
	}

	/**
	 * return true if the text buffer is empty
	 *
	 * @return true if it's empty, false if it has something in it
	 */
	public boolean isEmpty() {
		return size() == 0;
	}

	/**
	 * Is the character printable? Accepts tab through carriage return, printable
	 * ASCII and U+00A0 through U+FFFD.
	 */
	public static boolean isPrintable(char character) {
		return ((character >= 9) && (character <= 13)) || ((character >= 32) && (character <= 126))
				||
				((character >= '\u00a0') && (character <= '\ufffd'));
	}

	/**
	 * truncate the text buffer to a certain size; this does nothing if the new
	 * size is not smaller
	 *
	 * @param newSize the new length of this buffer
	 */
	public final void truncate(int newSize) {
		if (newSize < length)
			length = newSize;
	}

	/**
	 * return the length of the text buffer
	 *
	 * @return the number of characters in it
	 */
	public final int size() {
		return length();
	}

	public void clear() {
		length = 0;
	}

	/**
	 * set the buffer length to be another value
	 *
	 * @param cAmount new buffer length
	 */
	public final void setLength(int cAmount) {
		// Growing allocates a fresh array and drops old content; shrinking keeps the array, so
		// callers must write the new content themselves.
		this.length = cAmount;

		if (cAmount > chars.length)
			chars = new char[cAmount];
	}

	/**
	 * keep only a subset of the buffer
	 *
	 * @param offset the starting place in this buffer to start keeping stuff
	 * @param count  the number of items in the new buffer
	 */
	public final void keepRange(int offset, int count) {
		// Offset and count are clamped to the content, so an out-of-range request empties the
		// buffer.
		if (offset > length)
			offset = length;

		if (offset + count > length)
			count = length - offset;

		if (count > 0)
			ObjConst.copyChars(chars, offset, chars, 0, count);

		this.length = count;
	}

	/**
	 * fill the buffer with characters to make it longer
	 *
	 * @param character the character that we'll use to pad out the buffer
	 * @param count     the number of characters to put it
	 */
	public final void fillChars(char character, int count) {
		ensureCapacity(count);

		while (count-- > 0) {
			chars[length++] = character;
		}
	}

	public int compareText(TextBuffer other) {
		return Locale
				.getDefaultStringComparator()
				.compare(chars, length, other.chars, other.length, true);
	}

	public int compareWith(Group group, TextBuffer other) {
		return (group == null ? Locale.getDefaultStringComparator() : group.getStringComparator())
				.compare(chars, length, other.chars, other.length, true);
	}

	public int compareWithFlag(Group group, TextBuffer other, boolean visible) {
		return (group == null ? Locale.getDefaultStringComparator() : group.getStringComparator())
				.compare(chars, length, other.chars, other.length, visible);
	}

	public int compare3(Group group, WeightedString other, boolean visible) {
		return (group == null ? Locale.getDefaultStringComparator() : group.getStringComparator())
				.compare(this.chars, this.length, other.chars, other.chars.length, visible);
	}

	public int compareMultiPass(int nExtraConfidence, Group group,
			TextBuffer other, boolean visible) {
		return (group == null ? Locale.getDefaultStringComparator() : group.getStringComparator())
				.multiPassCompare(nExtraConfidence, this.chars, this.length, other.chars,
						other.length, visible);
	}

	/**
	 * shift every digit from offset on by the distance of withCharacter from '0'
	 *
	 * @param withCharacter the character that '0' is mapped to
	 */
	public void replaceDigits(int offset, char withCharacter) {
		// Example: withCharacter U+0660 turns '3' into U+0663.
		int dChar = withCharacter - '0';

		for (int i = offset; i < length; i++) {
			// Digits already outside '0'..'9' are left alone, so running it twice does not shift
			// twice.
			if ((chars[i] <= '9') && (chars[i] >= '0'))
				chars[i] += dChar;
		}
	}

	/**
	 * Copy the content from another TextBuffer.
	 *
	 * @param source source of the copy
	 */
	public void copyFrom(TextBuffer source) {
		setLength(source.length);
		if (source.length != 0)
			ObjConst.copyChars(source.chars, 0, chars, 0, source.length);
	}

	/**
	 * move a range of another buffer into this buffer, deleting it from the source
	 *
	 * @param source the source buffer to move stuff from
	 * @param offset the offset of the range in the source
	 * @param dest   the place to put it
	 * @param count  the number of characters to move
	 */
	public void insertFromBuffer(TextBuffer source, int offset, int dest, int count) {
		// Inserts before deleting, so when source is this buffer the offsets must account for the
		// insert.
		insertChars(source.chars, offset, dest, count);
		source.deleteRange(offset, count);
	}

	/**
	 * Replace removeCount characters starting at bufferStart with bufferCount
	 * characters taken from buffer at bufferOffset.
	 */
	public final void replaceChars(char[] buffer, int bufferOffset, int bufferCount,
			int bufferStart, int removeCount) {
		// calculate the change in length
		int newLength = bufferCount - removeCount;

		// A positive difference grows the buffer; a negative one shrinks it; equal sizes just
		// overwrite in place.
		if (newLength != 0) {
			ensureCapacity(newLength);
			// move the remaining data
			ObjConst.copyChars(chars, bufferStart + removeCount, chars, bufferStart
					+ bufferCount, length - (bufferStart + removeCount));
			length += newLength;
		}

		ObjConst.copyChars(buffer, bufferOffset, chars, bufferStart, bufferCount);
	}

	/**
	 * replace a range of the buffer with a new string
	 *
	 * @param buffer the buffer to insert
	 */
	public final void replaceRange(int offset, int count, TextBuffer buffer) {
		if (offset > length)
			offset = length;
		if (offset + count > length)
			count = length - offset;
		replaceChars(buffer.chars, 0, buffer.length(), offset, count);
	}

	/**
	 * reverse a range of characters
	 *
	 * @param offset the offset of the start of the range
	 * @param length the length of the range
	 */
	public final void reverseRange(int offset, int length) {
		char charTemp;

		int start = offset;
		int end = offset + length;

		// Pre-decrementing end makes it the last index in the range, so length 0 or 1 swaps
		// nothing.
		while (--end > start) {
			charTemp = chars[start];
			chars[start] = chars[end];
			chars[end] = charTemp;
			start = start + 1;
		}
	}

	/**
	 * truncate the buffer down to a certain length, removing data from the beginning
	 * of the buffer
	 *
	 * @param nSize the new size of the buffer
	 */
	public final void keepLast(int nSize) {
		if (nSize < length) {
			ObjConst.copyChars(chars, (length - nSize), chars, 0, nSize);
			length = nSize;
		}
	}

	public void initBitSet(int n) {
		// Sixteen bits per char, rounding up: 17 bits need 2 chars.
		int numberOfChars = (n + 15) / 16;

		// length stays 0, so the bit words live past the content and text operations do not see
		// them.
		length = 0;
		ensureCapacity(numberOfChars);
		for (int i = 0; i < numberOfChars; i++)
			chars[i] = 0;
	}

	public void setBit(int index, boolean bit) {
		if (bit)
			chars[index / 16] |= (1 << (index % 16));
		else
			chars[index / 16] &= ~(1 << (index % 16));
	}

	public boolean getBit(int index) {
		return (chars[index / 16] & (1 << (index % 16))) != 0;
	}

	/**
	 * replace occurrences of one string with another. A count of 0 replaces all
	 * occurrences, otherwise only the count-th occurrence is replaced.
	 *
	 * @param value the string to look for
	 * @param with  the string to replace the string with
	 * @param count which occurrence to replace, or 0 for all
	 * @return the number of replacements made
	 */
	public final int replaceAll(TextBuffer value, TextBuffer with, int count) {
		int index = 0;
		int replaceCount = 0;

		while (true) {
			index = indexOfBuffer(index, value);

			if (index < 0)
				return replaceCount;

			// A positive count skips earlier matches; only the count-th occurrence is replaced.
			if (count > 1) {
				count--;
				index = index + value.length();
				continue;
			}

			replaceRange(index, value.length(), with);

			replaceCount++;
			// Resumes after the replacement text, so a replacement that contains the search term
			// is not matched again.
			if (count == 0)
				index = index + with.length();
			else
				return replaceCount;

		}
	}

	/**
	 * returns part of the string
	 *
	 * @param index where the returned string should begin
	 * @return the resulting string
	 */
	public final TextBuffer substringFrom(int index) {
		return substring(index, size());
	}

	/**
	 * returns a substring of the current string
	 *
	 * @param iFirst the beginning index, inclusive
	 * @param iLast  the ending index, exclusive
	 * @return the resulting string, or null if the range is empty or invalid
	 */
	public final TextBuffer substring(int iFirst, int iLast) {
		// Returns null rather than an empty buffer for an empty range.
		if ((iFirst < 0) || (iLast > size()) || (iFirst >= iLast))
			return null;

		return new TextBuffer(chars, iFirst, iLast - iFirst);
	}

	public char[] copyChars() {
		char[] charsCopy = new char[length];

		System.arraycopy(this.chars, 0, charsCopy, 0, length);
		return charsCopy;
	}

	/**
	 * convert the object to a string
	 *
	 * @return the string version of this object
	 */
	public String toString() {
		return new String(chars, 0, length);
	}

	/**
	 * convert each individual character in this buffer to lower case
	 */
	public final void toLowerCase() {
		for (int i = 0; i < length; i++)
			chars[i] = Character.toLowerCase(chars[i]);
	}

	/**
	 * convert each individual character in this buffer to upper case
	 */
	public final void toUpperCase() {
		for (int i = 0; i < length; i++)
			chars[i] = Character.toUpperCase(chars[i]);
	}

	/**
	 * collapse runs of spaces (including the ideographic space) to one and drop
	 * leading and trailing spaces
	 */
	public final void trimSpaces() {
		// Starting as true drops any leading spaces.
		boolean lastSpace = true;
		int spc = 0x20;
		int idh = 0x3000;

		int i = 0;
		int j = 0;

		for (; i < length; i++) {
			chars[j] = chars[i];

			// Both U+0020 and the ideographic space U+3000 count as spaces; the kept space keeps
			// its own code.
			if ((chars[j] == spc) || (chars[j] == idh)) {
				if (!lastSpace) {
					lastSpace = true;
					j++;
				}
			} else {
				lastSpace = false;
				j++;
			}
		}

		// Get rid of a single space at the end of the string.
		if (lastSpace && j > 0)
			j--;

		length = j;

		return;
	}

	/**
	 * return whether or not this string contains wide characters
	 *
	 * @return true if it does, false if it doesn't
	 */
	public final boolean hasWideChars() {
		for (int i = 0; i < length; i++) {
			if ((chars[i] & 0xff00) != 0)
				return true;
		}

		return false;
	}

	private static final char hexDigit(int digit) {
		// Only the low nibble is kept, so callers passing a negative number still get '0'..'F'.
		digit = digit & 0xf;

		if (digit < 0)
			digit = -digit;

		if (digit < 10)
			return (char) ('0' + digit);

		return (char) ('A' + (digit - 10));
	}

	/**
	 * append a string, doubling every character that has the single quote weight
	 */
	public final void appendQuotedString(WeightTable table, String expression, boolean inQuote) {
		int len = expression.length();

		for (int i = 0; i < len; i++) {
			char ch = expression.charAt(i);

			appendChar(ch);

			// Doubling follows the parse weight, so any character weighted like a quote is
			// doubled. The inQuote flag is not read.
			if (table.getParseWeight(ch) == 39) // '\''
				appendChar(ch);
		}
	}

	/**
	 * append a buffer, doubling every character that has the single quote weight
	 */
	public final void appendQuotedBuffer(WeightTable table, TextBuffer source, boolean inQuote) {
		int len = source.length();

		for (int i = 0; i < len; i++) {
			char ch = source.charAt(i);
			appendChar(ch);

			if (table.getParseWeight(ch) == 39) // '\''
				appendChar(ch);
		}
	}

	/**
	 * return the character at an index, or '\0' past the end
	 */
	public final char charAt(int index) {
		return index < length ? chars[index] : '\0';
	}

	/**
	 * append a number into the list as a series of hex characters
	 *
	 * @param number the number to append
	 */
	public final void appendHex(int number) {
		// Room for the first digit only; further digits come from insertChar at start, which grows
		// as needed.
		growIfFull();

		int start = length;

		// Digits are produced least significant first and each is inserted in front, so the text
		// reads most significant first.
		chars[length++] = hexDigit(number);
		number = number >>> 4;

		while (number != 0) {
			insertChar(hexDigit(number), start);
			number = number >>> 4;
		}
	}

	/**
	 * append the hex representation of a number into the buffer as exactly width
	 * digits, using leading 0 to fill it if necessary.
	 *
	 * @param number the number to append
	 * @param width  the number of characters in the buffer
	 */
	public final void fillHex(int number, int width) {
		ensureCapacity(width);

		// length is set first so the loop condition compares against the new end.
		int idx = length + width;
		length = idx;

		char dig;
		// Fills right to left; high digits beyond width are dropped, and zero-valued high nibbles
		// become '0' padding.
		while (idx-- > length - width) {
			dig = hexDigit(number);
			chars[idx] = dig;
			number = number >>> 4;
		}
	}

	/**
	 * An append integer method padding with leading zeros.
	 *
	 * @param iNumber int - Number to be converted to text
	 * @param iWidth  int - minimum number of digits
	 */
	public final void appendPaddedInt(int iNumber, int iWidth) {
		// Later digits go through insertChar, which grows the buffer itself.
		ensureCapacity(2); // allow for negative sign plus a single-digit number

		int startPos = length;
		if (iNumber < 0) {
			chars[length++] = '-';
			// Integer.MIN_VALUE stays negative here.
			iNumber = -iNumber;
			startPos++;
		}
		// Example: 42 with width 5 writes "2", inserts "4", then pads three zeros: "00042".
		chars[length++] = (char) ('0' + (iNumber % 10));
		iNumber /= 10;
		iWidth--;

		while (iNumber != 0) {
			insertChar((char) ('0' + (iNumber % 10)), startPos);
			iNumber /= 10;
			iWidth--;
		} // while

		// Now pad if necessary
		if (iWidth > 0)
			insertChar('0', startPos, iWidth);
	}

	/**
	 * insert a number of characters into the list
	 *
	 * @param character the character to append
	 * @param at        the location to insert the character
	 * @param count     the number of characters to append
	 */
	public final void insertChar(char character, int at, int count) {
		ensureCapacity(count);

		// shift the characters if necessary
		if (at < length)
			ObjConst.copyChars(chars, at, chars, at + count, length - at);

		// Length is raised before the fill, since the fill loop advances at rather than length.
		length += count;

		// add in the new characters
		while (count-- > 0)
			chars[at++] = character;
	}

	/**
	 * insert a number of tokens at the end of the list
	 *
	 * @param token token to append
	 * @param count number of tokens to append
	 */
	public final void insertToken(WeightedChar token, int count) {
		ensureCapacity(count);

		while (count-- > 0)
			chars[length++] = token.ch;
	}

}
