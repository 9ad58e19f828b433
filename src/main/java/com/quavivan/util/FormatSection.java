/*
 * Holds one section of a number format code as a list of items, and uses them to parse, format,
 * round and write back values. parse reads tokens from a ParseCursor by their collation weights,
 * using the locale's own separator and letter tokens. Then resolveMinutes turns some m's into
 * minutes, and classify derives type, hasDate and hasTime from the final items. format picks the
 * text, General, date-time, fraction or number path from that type, and these paths share
 * emitOther for literals, fill, blanks, currency and percent. applyTo rounds a cell the way the
 * number path rounds it, and writeTo turns the items back into code with the tokens of a chosen
 * locale.
 */
package com.quavivan.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormatSymbols;
import java.util.ArrayList;

/**
 * One section of a number format: an optional color and condition, then the items of the format
 * code. Types: 0 General, 1 number, 2 currency, 3 date, 4 time, 5 percent, 6 fraction,
 * 7 scientific, 8 text, 9 nothing but literal text. Comparison operators: 0 '=', 1 '&gt;=',
 * 2 '&lt;=', 3 '&lt;', 4 '&lt;&gt;', 5 '&gt;', 6 any value, 7 not given.
 */
public class FormatSection implements java.io.Serializable {
	// item kinds
	static final int LIT = 0, ZERO = 1, HASH = 2, QMARK = 3, DECIMAL = 4, GROUP = 5, PERCENT = 6,
			EXP = 7, SLASH = 8, TEXT = 9, FILL = 10, SPACE = 11, GENERAL = 12, YEAR = 13, MONTH = 14,
			DAY = 15, HOUR = 16, MINUTE = 17, SECOND = 18, AMPM = 19, ELAPSED_H = 20, ELAPSED_M = 21,
			ELAPSED_S = 22, SUBSEC = 23, CURRENCY = 24;
	/** How a literal was written. */
	static final int BARE = 0, QUOTED = 1, ESCAPED = 2;

	/** The comparison operators in the order of FormatTokens.comparisonOps. */
	private static final short[] OP_OF_TOKEN = { 2, 1, 4, 3, 0, 5 };
	/**
	 * Indexed by compareOp code, so writeTo can print the operator for codes 0 to 5; codes 6 and 7
	 * have no text.
	 */
	private static final String[] OP_TEXT = { "=", ">=", "<=", "<", "<>", ">" };

	/**
	 * One token of the format code. n holds the run length of a date or time letter, the digit
	 * count of a sub-second or elapsed part, or 1 for the short A/P marker. c holds a fill or
	 * blank character or the sign after E. text holds a literal, a bracketed currency body or the
	 * E as written.
	 */
	static final class Item implements java.io.Serializable {
		int kind;
		String text;
		int n;
		char c;
		int how;

		Item(int kind, int n) {
			this.kind = kind;
			this.n = n;
		}

		/**
		 * Field-by-field equality used by sameAs; text is null for items that carry none.
		 */
		boolean same(Item o) {
			return kind == o.kind && n == o.n && c == o.c && how == o.how
					&& (text == null ? o.text == null : text.equals(o.text));
		}
	}

	/**
	 * Set by classify from the items; stays 9 until a section is parsed.
	 */
	public short type = 9;
	/**
	 * Stays 7 unless a bracket condition sets it; matches treats 6 and 7 as accepting every
	 * number.
	 */
	public short compareOp = 7;
	public double compareValue;
	public boolean hasColor;
	/**
	 * Index into the color names; 8 stands for a numbered color, whose number (1 to 56) is in
	 * colorNumber.
	 */
	public int colorIndex;
	public int colorNumber;
	/**
	 * Set by classify when a year, month or day item is present; hasTime likewise for hour,
	 * minute, second, AM/PM, elapsed and sub-second items.
	 */
	public boolean hasDate;
	public boolean hasTime;
	/** Set for a section of negative numbers: its values show without their sign. */
	public boolean negative;

	/**
	 * Set only by parseBracket or copied, so writeTo writes back only conditions the code itself
	 * held.
	 */
	private boolean m_explicitCondition;
	private ArrayList m_items = new ArrayList();

	/**
	 * Restores the state of a new section; parse adds to the items without clearing them, so a
	 * reused section needs this first.
	 */
	public void clear() {
		type = 9;
		compareOp = 7;
		compareValue = 0;
		hasColor = false;
		colorIndex = 0;
		colorNumber = 0;
		hasDate = hasTime = negative = false;
		m_explicitCondition = false;
		m_items.clear();
	}

	public void copyFrom(FormatSection o) {
		type = o.type;
		compareOp = o.compareOp;
		compareValue = o.compareValue;
		hasColor = o.hasColor;
		colorIndex = o.colorIndex;
		colorNumber = o.colorNumber;
		hasDate = o.hasDate;
		hasTime = o.hasTime;
		negative = o.negative;
		m_explicitCondition = o.m_explicitCondition;
		// A new list, so adding items to one section leaves the other's list alone; the Item
		// objects themselves are shared.
		m_items = new ArrayList(o.m_items);
	}

	public boolean sameAs(FormatSection o) {
		// hasDate and hasTime need no check here, because classify derives them from the items
		// compared below.
		if (type != o.type || compareOp != o.compareOp || compareValue != o.compareValue
				|| hasColor != o.hasColor || colorIndex != o.colorIndex || colorNumber != o.colorNumber
				|| m_items.size() != o.m_items.size())
			return false;
		for (int i = 0; i < m_items.size(); i++) {
			if (!item(i).same(o.item(i)))
				return false;
		}
		return true;
	}

	/**
	 * Whether the section shows the character as literal text.
	 */
	public boolean hasLiteral(char c) {
		for (int i = 0; i < m_items.size(); i++) {
			Item it = item(i);
			// Only LIT items count; a currency symbol inside a bracket is a CURRENCY item and is
			// not found.
			if (it.kind == LIT && it.text.indexOf(c) >= 0)
				return true;
		}
		return false;
	}

	private Item item(int i) {
		return (Item) m_items.get(i);
	}

	private Item add(int kind, int n) {
		Item it = new Item(kind, n);
		m_items.add(it);
		return it;
	}

	private void addLiteral(String s, int how) {
		Item it = add(LIT, 0);
		it.text = s;
		it.how = how;
	}

	// ---- parsing ------------------------------------------------------------------------------

	/**
	 * Reads the section from the cursor up to the section separator or the end. False when the
	 * code is not a valid format.
	 */
	public boolean parse(Group group, ParseCursor ps, BasicLocaleInfo opts) {
		// Tokens are compared by collation weight, not by character, so the locale's own letters
		// and separators are recognised.
		FormatTokens t = FormatTokens.getInstance(group, opts);
		short sep = t.sectionSeparator.weight;
		short decimal = opts.m_ctDecimalSeparator.weight;
		short thousands = opts.m_ctThousandsSeparator.weight;
		short escape = opts.m_ctUserEscape.weight;
		// Stops at the section separator without consuming it, leaving the cursor on it for the
		// caller.
		while (ps.start < ps.limit && ps.weights[ps.start] != sep) {
			short w = ps.weights[ps.start];
			char c = ps.chars[ps.start];
			if (w == t.openBracket.weight) {
				// A bracket with unreadable content fails the whole section.
				if (!parseBracket(ps, t, opts))
					return false;
			} else if (w == t.quoteChar.weight) {
				// A quoted literal must be closed; an unclosed quote makes the code invalid.
				int end = ps.start + 1;
				while (end < ps.limit && ps.weights[end] != t.quoteChar.weight)
					end++;
				if (end >= ps.limit)
					return false;
				addLiteral(new String(ps.chars, ps.start + 1, end - ps.start - 1), QUOTED);
				ps.start = end + 1;
			} else if (w == escape) {
				// The escape character needs a following character; the pair becomes one escaped
				// literal.
				if (ps.start + 1 >= ps.limit)
					return false;
				addLiteral(String.valueOf(ps.chars[ps.start + 1]), ESCAPED);
				ps.start += 2;
			} else if (w == t.underscoreChar.weight || w == t.repeatChar.weight) {
				// Fill (repeat) and blank-width markers also take the next character as their
				// argument, which is kept in c.
				if (ps.start + 1 >= ps.limit)
					return false;
				Item it = add(w == t.repeatChar.weight ? FILL : SPACE, 0);
				it.c = ps.chars[ps.start + 1];
				ps.start += 2;
			} else if (ps.matchWeights(t.generalText)) {
				add(GENERAL, 0);
			} else if (ps.matchWeights(t.amPmText)) {
				add(AMPM, 0);
			} else if (ps.matchWeights(t.apText)) {
				add(AMPM, 1);
			} else if (w == t.digitZero.weight || w == t.digitHash.weight || w == t.digitOptional.weight) {
				add(w == t.digitZero.weight ? ZERO : w == t.digitHash.weight ? HASH : QMARK, 0);
				ps.start++;
			} else if (w == decimal) {
				// Counts the zeros right after the decimal separator. After a seconds item, as in
				// ss.00, they become one SUBSEC item of that many digits. Otherwise the separator
				// is a plain DECIMAL and the zeros are read later as digit placeholders.
				int n = 0;
				while (ps.start + 1 + n < ps.limit && ps.weights[ps.start + 1 + n] == t.digitZero.weight)
					n++;
				if (n > 0 && lastDateTimeKind() == SECOND || n > 0 && lastDateTimeKind() == ELAPSED_S) {
					add(SUBSEC, n);
					ps.start += 1 + n;
				} else {
					add(DECIMAL, 0);
					ps.start++;
				}
			} else if (w == thousands && hasDigitItems()) {
				// after digits the separator groups or scales; elsewhere (a date) it is written as is
				add(GROUP, 0);
				ps.start++;
			} else if (w == t.percentChar.weight) {
				add(PERCENT, 0);
				ps.start++;
			} else if (w == t.scientificE.weight && ps.start + 1 < ps.limit
					&& (ps.weights[ps.start + 1] == '+' || ps.weights[ps.start + 1] == '-')) {
				// E is scientific only when a sign follows; text keeps the E as written and c
				// keeps the sign, so writeTo can reproduce both.
				Item it = add(EXP, 0);
				it.c = ps.chars[ps.start + 1];
				it.text = String.valueOf(c);
				ps.start += 2;
			} else if (w == t.slashChar.weight && hasDigitItems()) {
				// A slash is a fraction bar only after a digit placeholder; in a date such as
				// d/m/y it falls through to a literal.
				add(SLASH, 0);
				ps.start++;
			} else if (w == t.atChar.weight) {
				add(TEXT, 0);
				ps.start++;
			} else if (w == t.yearChar.weight || w == t.eraYearChar.weight) {
				// run counts and consumes the repeated letter, so yyyy gives one YEAR item with n
				// = 4; an era year letter is also read as YEAR.
				add(YEAR, run(ps, w));
			} else if (w == t.monthChar.weight) {
				add(MONTH, run(ps, w));
			} else if (w == t.dayChar.weight) {
				add(DAY, run(ps, w));
			} else if (w == t.hourChar.weight) {
				add(HOUR, run(ps, w));
			} else if (w == t.secondChar.weight) {
				add(SECOND, run(ps, w));
			} else {
				// Any other character is a bare literal, including a digit such as the 8 of ?/8;
				// formatFraction reads bare digit literals after the slash as a fixed denominator.
				addLiteral(String.valueOf(c), BARE);
				ps.start++;
			}
		}
		// Minutes can be told from months only once the whole section is read, because the
		// deciding neighbour may come after the m.
		resolveMinutes();
		// classify runs last because it needs the final item kinds.
		classify(opts);
		return true;
	}

	/**
	 * Returns at least 1 here, because the caller has already seen the letter at the cursor.
	 */
	private static int run(ParseCursor ps, short w) {
		int n = 0;
		while (ps.start < ps.limit && ps.weights[ps.start] == w) {
			ps.start++;
			n++;
		}
		return n;
	}

	/**
	 * Kinds YEAR to ELAPSED_S are consecutive constants, so one range test finds the latest date
	 * or time item, skipping everything else; returns -1 when there is none.
	 */
	private int lastDateTimeKind() {
		for (int i = m_items.size() - 1; i >= 0; i--) {
			int k = item(i).kind;
			if (k >= YEAR && k <= ELAPSED_S)
				return k;
		}
		return -1;
	}

	/**
	 * Decides whether a following thousands separator or slash is numeric; only the placeholders
	 * read so far count.
	 */
	private boolean hasDigitItems() {
		for (int i = 0; i < m_items.size(); i++) {
			int k = item(i).kind;
			if (k == ZERO || k == HASH || k == QMARK)
				return true;
		}
		return false;
	}

	/**
	 * [color], [ColorN], [condition], [$currency-locale], [h], [m], [s].
	 */
	private boolean parseBracket(ParseCursor ps, FormatTokens t, BasicLocaleInfo opts) {
		// Finds the closing bracket first. Without one the code is invalid and the cursor stays
		// put; otherwise the finally block leaves the cursor just past the bracket whatever the
		// outcome.
		int end = ps.start + 1;
		while (end < ps.limit && ps.weights[end] != t.closeBracket.weight)
			end++;
		if (end >= ps.limit)
			return false;
		String body = new String(ps.chars, ps.start + 1, end - ps.start - 1);
		int save = ps.start;
		ps.start++;
		try {
			for (int i = 0; i < t.colorNames.length; i++) {
				if (ps.matchWeights(t.colorNames[i])) {
					// Index 8 is the numbered color, whose number must be 1 to 56. Any other color
					// name must fill the bracket; if text follows it, the loop stops and the body
					// is tried as a condition.
					if (i == 8) {
						String num = new String(ps.chars, ps.start, end - ps.start).trim();
						try {
							colorNumber = Integer.parseInt(num);
						} catch (NumberFormatException e) {
							return false;
						}
						if (colorNumber < 1 || colorNumber > 56)
							return false;
					} else if (ps.start != end)
						break;
					hasColor = true;
					colorIndex = i;
					return true;
				}
			}
			// Rewinds the cursor, because a partial color-name match may have moved it.
			ps.start = save + 1;
			for (int i = 0; i < t.comparisonOps.length; i++) {
				if (ps.matchWeights(t.comparisonOps[i])) {
					String num = new String(ps.chars, ps.start, end - ps.start).trim();
					// Double.parseDouble only knows '.', so a locale separator such as ',' is
					// swapped first: [>=1,5] gives 1.5.
					if (opts.m_ctDecimalSeparator.ch != '.')
						num = num.replace(opts.m_ctDecimalSeparator.ch, '.');
					try {
						compareValue = Double.parseDouble(num);
					} catch (NumberFormatException e) {
						return false;
					}
					// Maps the token's position in comparisonOps to this class's operator code.
					compareOp = OP_OF_TOKEN[i];
					m_explicitCondition = true;
					return true;
				}
			}
			// A [$...] bracket becomes a currency item holding the whole body, dollar sign
			// included; emitOther strips the dollar sign when drawing.
			if (body.startsWith("$")) {
				Item it = add(CURRENCY, 0);
				it.text = body;
				return true;
			}
			// Brackets such as [h], [mm] or [sss], one letter repeated in any case, give an
			// elapsed item whose n is the letter count; an empty or other body fails.
			if (body.length() > 0) {
				char c0 = Character.toLowerCase(body.charAt(0));
				boolean same = true;
				for (int i = 1; i < body.length(); i++)
					same &= Character.toLowerCase(body.charAt(i)) == c0;
				if (same && (c0 == 'h' || c0 == 'm' || c0 == 's')) {
					add(c0 == 'h' ? ELAPSED_H : c0 == 'm' ? ELAPSED_M : ELAPSED_S, body.length());
					return true;
				}
			}
			return false;
		} finally {
			// Runs on every exit past the bound check, failures included, so the caller's loop
			// never reads the bracket contents again.
			ps.start = end + 1;
		}
	}

	/**
	 * An m right after an hour or right before a second is a minute.
	 */
	private void resolveMinutes() {
		// Only m and mm can become minutes; mmm and longer stay month names.
		for (int i = 0; i < m_items.size(); i++) {
			Item it = item(i);
			if (it.kind != MONTH || it.n > 2)
				continue;
			int prev = -1, next = -1;
			// The nearest date or time item on each side decides, whatever literals lie between.
			// So h:mm and mm:ss both give minutes, while d-mm-yy keeps a month.
			for (int j = i - 1; j >= 0 && prev < 0; j--) {
				int k = item(j).kind;
				if (k >= YEAR && k <= ELAPSED_S)
					prev = k;
			}
			for (int j = i + 1; j < m_items.size() && next < 0; j++) {
				int k = item(j).kind;
				if (k >= YEAR && k <= ELAPSED_S)
					next = k;
			}
			if (prev == HOUR || prev == ELAPSED_H || next == SECOND || next == ELAPSED_S)
				it.kind = MINUTE;
		}
	}

	private void classify(BasicLocaleInfo opts) {
		boolean digits = false, general = false, text = false, exp = false, slash = false,
				percent = false, currency = false;
		// The locale's currency symbol; a literal that contains it marks the section as currency.
		String symbol = new String(opts.m_stCurrencySymbol.chars);
		for (int i = 0; i < m_items.size(); i++) {
			Item it = item(i);
			switch (it.kind) {
			case ZERO:
			case HASH:
			case QMARK:
				digits = true;
				break;
			case GENERAL:
				general = true;
				break;
			case TEXT:
				text = true;
				break;
			case EXP:
				exp = true;
				break;
			case SLASH:
				slash = true;
				break;
			case PERCENT:
				percent = true;
				break;
			case CURRENCY:
				currency = true;
				break;
			case LIT:
				if (symbol.length() > 0 && it.text.indexOf(symbol) >= 0)
					currency = true;
				break;
			case YEAR:
			case MONTH:
			case DAY:
				hasDate = true;
				break;
			case HOUR:
			case MINUTE:
			case SECOND:
			case AMPM:
			case ELAPSED_H:
			case ELAPSED_M:
			case ELAPSED_S:
			case SUBSEC:
				hasTime = true;
				break;
			}
		}
		// The first match wins: a date with digits is still a date, and a percent with a currency
		// literal is a percent. A currency with no digit or General item leaves the literal-only
		// type 9.
		if (hasDate)
			type = 3;
		else if (hasTime)
			type = 4;
		else if (text)
			type = 8;
		else if (exp)
			type = 7;
		else if (slash)
			type = 6;
		else if (percent)
			type = 5;
		else if (currency && (digits || general))
			type = 2;
		else if (digits)
			type = 1;
		else if (general)
			type = 0;
		else
			type = 9;
	}

	// ---- matching -----------------------------------------------------------------------------

	/**
	 * Whether a number goes to this section.
	 */
	public boolean matches(CellValue cell) {
		double v = cell.number;
		// Codes 6 and 7 (any value, not given) fall to the default and accept every number.
		switch (compareOp) {
		case 0:
			return v == compareValue;
		case 1:
			return v >= compareValue;
		case 2:
			return v <= compareValue;
		case 3:
			return v < compareValue;
		case 4:
			return v != compareValue;
		case 5:
			return v > compareValue;
		default:
			return true;
		}
	}

	// ---- formatting ---------------------------------------------------------------------------

	/**
	 * Formats the cell into buf, with the section's color. False when the value cannot be shown
	 * in this format (a date outside the calendar).
	 */
	public boolean format(Group group, CellValue cell, FormatSections owner, FormatBuffer buf) {
		// The color applies whatever the value. A numbered color is offset by 7, and a named one
		// takes its table entry plus 8, so [Color3] and Red both give 10.
		if (hasColor)
			buf.setColor(colorIndex == 8 ? colorNumber + 7 : COLOR_PALETTE[colorIndex] + 8);
		BasicLocaleInfo bli = group.getBasicLocaleInfo();
		// A non-number is drawn as the cell's own text unless this is a text section; there each @
		// is replaced by that text and the items around it are kept.
		if (!cell.isNumber()) {
			if (type != 8) {
				cell.formatTo((TextBuffer) buf, group);
				return true;
			}
			for (int i = 0; i < m_items.size(); i++) {
				Item it = item(i);
				if (it.kind == TEXT)
					cell.formatTo((TextBuffer) buf, group);
				else
					emitOther(it, buf);
			}
			return true;
		}
		double v = cell.number;
		// Dates and times have their own path, the only one that can fail, for a value outside the
		// calendar.
		if (type == 3 || type == 4)
			return formatDateTime(group, v, buf);
		// A negative section carries its own marks, so its values are drawn without a minus.
		// Otherwise the minus goes first, before any literal: -5 in $0 gives -$5.
		boolean sign = v < 0 && !negative;
		v = Math.abs(v);
		if (sign)
			buf.appendChar('-');
		if (type == 6) {
			formatFraction(v, bli, buf);
			return true;
		}
		// Any General item sends the section here, even if it also has digit placeholders.
		if (type == 0 || type == 8 || indexOf(GENERAL) >= 0) {
			// General, or a text section given a number: the number in its general form
			for (int i = 0; i < m_items.size(); i++) {
				Item it = item(i);
				if (it.kind == GENERAL || it.kind == TEXT)
					new DoubleFormatter().format(v, buf, bli.m_ctDecimalSeparator);
				else
					emitOther(it, buf);
			}
			// Only a lone General item may later be shortened by FormatBuffer, which rewrites the
			// whole text; the signed value is passed so that a shorter form keeps its minus.
			if (m_items.size() == 1)
				buf.setGeneral(sign ? -v : v, DoubleFormatter.MAX_DIGITS, bli.m_ctDecimalSeparator);
			return true;
		}
		// The types left here are number, currency, percent, scientific and literal-only.
		formatNumber(v, sign, bli, buf);
		return true;
	}

	/** The palette entries of the named colors Black, Blue, Cyan, Green, Magenta, Red, White, Yellow. */
	private static final int[] COLOR_PALETTE = { 0, 4, 7, 3, 6, 2, 1, 5 };

	/**
	 * Writes the items that need no value; digit, date and time items write nothing here and are
	 * drawn by the callers.
	 */
	private void emitOther(Item it, FormatBuffer buf) {
		switch (it.kind) {
		case LIT:
			buf.appendString(it.text);
			break;
		case FILL:
			// The fill goes where the text ends now, so text written later stays after the
			// repeated characters.
			buf.setFillChar(it.c);
			break;
		case SPACE:
			buf.addSpaceChar(it.c, buf.length());
			break;
		case CURRENCY: {
			// The body still begins with $; the symbol is what lies between it and the first '-',
			// so $abc-1 shows abc.
			int dash = it.text.indexOf('-');
			buf.appendString(it.text.substring(1, dash < 0 ? it.text.length() : dash));
			break;
		}
		case PERCENT:
			buf.appendChar('%');
			break;
		default:
			break;
		}
	}

	/** Number of digit placeholders of each part, and where the parts are. */
	private int countDigits(int from, int to) {
		int n = 0;
		for (int i = from; i < to; i++) {
			int k = item(i).kind;
			if (k == ZERO || k == HASH || k == QMARK)
				n++;
		}
		return n;
	}

	/**
	 * First index of the kind, or -1; when there are several DECIMAL or EXP items, only the first
	 * is used as a boundary.
	 */
	private int indexOf(int kind) {
		for (int i = 0; i < m_items.size(); i++) {
			if (item(i).kind == kind)
				return i;
		}
		return -1;
	}

	/**
	 * Example with #,##0.00 and 1234.5: the DECIMAL at item 5 ends the integer part. The GROUP has
	 * digits on both sides, so it groups. Four integer and two fraction placeholders give 1234.50,
	 * and a separator follows the digit at place 3 from the right, giving 1,234.50.
	 */
	private void formatNumber(double v, boolean signShown, BasicLocaleInfo bli, FormatBuffer buf) {
		int size = m_items.size();
		int exp = indexOf(EXP);
		int dec = indexOf(DECIMAL);
		// The integer part ends at the decimal separator, else at E, else at the end; the fraction
		// runs from the separator to E or the end.
		int intEnd = dec >= 0 ? dec : (exp >= 0 ? exp : size);
		int fracEnd = exp >= 0 ? exp : size;
		int lastIntDigit = -1;
		boolean grouping = false;
		int scale = 0, percents = 0;
		for (int i = 0; i < size; i++) {
			int k = item(i).kind;
			if (k == PERCENT)
				percents++;
			if ((k == ZERO || k == HASH || k == QMARK) && i < intEnd)
				lastIntDigit = i;
		}
		// A separator between integer digits groups thousands; one after the last digit scales.
		for (int i = 0; i < size; i++) {
			if (item(i).kind != GROUP)
				continue;
			boolean digitBefore = false, digitAfter = false;
			for (int j = i - 1; j >= 0 && !digitBefore; j--) {
				int k = item(j).kind;
				digitBefore = k == ZERO || k == HASH || k == QMARK;
			}
			for (int j = i + 1; j < intEnd && !digitAfter; j++) {
				int k = item(j).kind;
				digitAfter = k == ZERO || k == HASH || k == QMARK;
			}
			// Each scaling separator divides by 1000, so 0.0, shows 1234567 as 1234.6; a separator
			// with no digit before it neither groups nor scales.
			if (i < intEnd && digitBefore && digitAfter)
				grouping = true;
			else if (digitBefore)
				scale++;
		}
		// Each % multiplies by 100 before rounding; emitOther writes the sign itself.
		for (int i = 0; i < percents; i++)
			v *= 100;
		for (int i = 0; i < scale; i++)
			v /= 1000;
		int intDigits = countDigits(0, intEnd);
		int fracDigits = dec >= 0 ? countDigits(dec + 1, fracEnd) : 0;
		int exponent = 0;
		// Zero keeps exponent 0, since its logarithm is undefined.
		if (exp >= 0 && v != 0) {
			int e = (int) Math.floor(Math.log10(v));
			int n = Math.max(1, intDigits);
			boolean engineering = false;
			// A # in the integer part gives engineering notation: the exponent is a multiple of
			// the integer placeholder count, so ##0.0E+0 shows 12345 as 12.3E+3. Otherwise the
			// mantissa gets exactly as many integer digits as placeholders, so 0.00E+00 shows
			// 12345 as 1.23E+04.
			for (int i = 0; i < intEnd; i++)
				engineering |= item(i).kind == HASH;
			if (engineering && n > 1)
				exponent = (int) Math.floor((double) e / n) * n;
			else
				exponent = e - (n - 1);
			double m = v / Math.pow(10, exponent);
			BigDecimal r = round(m, fracDigits);
			// Rounding can carry the mantissa to a new digit, as 9.99 becomes 10.0 in 0.0E+0; the
			// exponent then steps up, giving 1.0E+1.
			if (r.compareTo(BigDecimal.TEN.pow(n)) >= 0) {
				exponent += engineering && n > 1 ? n : 1;
				m = v / Math.pow(10, exponent);
			}
			v = m;
		}
		BigDecimal r = round(v, fracDigits);
		String s = r.toPlainString();
		int dot = s.indexOf('.');
		String intStr = dot < 0 ? s : s.substring(0, dot);
		String fracStr = dot < 0 ? "" : s.substring(dot + 1);
		// A zero integer part is emptied so that a # placeholder writes nothing and a 0
		// placeholder writes its own 0: #.00 shows 0.5 as .50.
		if (intStr.equals("0"))
			intStr = "";
		// A value that rounds to zero loses the minus written earlier, so -0.001 in 0.00 shows
		// 0.00.
		if (signShown && intStr.length() == 0 && fracStr.replace('0', ' ').trim().length() == 0
				&& buf.length() > 0 && buf.charAt(buf.length() - 1) == '-')
			buf.removeLast();
		// integer part
		int extra = Math.max(0, intStr.length() - intDigits);
		int placeholder = 0;
		for (int i = 0; i < intEnd; i++) {
			Item it = item(i);
			int k = it.kind;
			if (k == ZERO || k == HASH || k == QMARK) {
				int fromRight = intDigits - 1 - placeholder;
				String digits;
				if (placeholder == 0 && extra > 0)
					digits = intStr.substring(0, extra + 1);
				else {
					int at = intStr.length() - 1 - fromRight;
					digits = at >= 0 ? String.valueOf(intStr.charAt(at)) : null;
				}
				if (digits == null)
					digits = k == ZERO ? "0" : k == QMARK ? " " : "";
				for (int d = 0; d < digits.length(); d++) {
					buf.appendChar(digits.charAt(d));
					// pos is the digit's place counted from the right of the integer part. A
					// separator follows each digit at places 3, 6 and so on, but not after padding
					// spaces. For 1234567 in #,##0, the first placeholder writes 1234 with
					// separators after the 1 and the 4, giving 1,234,567.
					int pos = fromRight + digits.length() - 1 - d;
					if (grouping && pos > 0 && pos % 3 == 0 && digits.charAt(d) != ' ' && lastIntDigit >= 0)
						buf.appendToken(bli.m_ctThousandsSeparator);
				}
				placeholder++;
			} else if (k != GROUP)
				emitOther(it, buf);
		}
		// fraction part
		if (dec >= 0) {
			// The separator is written even when no fraction placeholder follows, so 0. shows 3 as
			// "3.".
			buf.appendToken(bli.m_ctDecimalSeparator);
			// lastSig is the last nonzero fraction digit; # placeholders after it write nothing
			// and ? placeholders a space. So 0.0# shows 1.5 as 1.5, while 0.00 shows it as 1.50.
			int lastSig = fracStr.length() - 1;
			while (lastSig >= 0 && fracStr.charAt(lastSig) == '0')
				lastSig--;
			int f = 0;
			for (int i = dec + 1; i < fracEnd; i++) {
				Item it = item(i);
				int k = it.kind;
				if (k == ZERO || k == HASH || k == QMARK) {
					char d = f < fracStr.length() ? fracStr.charAt(f) : '0';
					if (f <= lastSig || k == ZERO)
						buf.appendChar(d);
					else if (k == QMARK)
						buf.appendChar(' ');
					f++;
				} else if (k != GROUP)
					emitOther(it, buf);
			}
		}
		// exponent
		if (exp >= 0) {
			Item e = item(exp);
			buf.appendString(e.text);
			// The E is written as typed; a minus appears for negative exponents, and a plus only
			// when the code had E+.
			if (exponent < 0)
				buf.appendChar('-');
			else if (e.c == '+')
				buf.appendChar('+');
			String ed = Integer.toString(Math.abs(exponent));
			// Exponent digits are padded with zeros up to the number of placeholders after E, and
			// never cut.
			int n = countDigits(exp + 1, size);
			for (int i = ed.length(); i < n; i++)
				buf.appendChar('0');
			buf.appendString(ed);
			for (int i = exp + 1; i < size; i++) {
				int k = item(i).kind;
				if (k != ZERO && k != HASH && k != QMARK)
					emitOther(item(i), buf);
			}
		}
	}

	/**
	 * Rounds to 15 significant digits first to drop binary noise, then to the wanted decimals half
	 * up. So 1.005, stored just below that value, becomes 1.00500000000000 and then 1.01 rather
	 * than 1.00.
	 */
	private static BigDecimal round(double v, int decimals) {
		BigDecimal b = new BigDecimal(v).round(new java.math.MathContext(15, RoundingMode.HALF_EVEN));
		return b.setScale(decimals, RoundingMode.HALF_UP);
	}

	/**
	 * # ?/? forms: an optional whole part, then numerator / denominator; the denominator is
	 * fixed when written as a number, otherwise the closest one with as many digits as its
	 * placeholders.
	 */
	private void formatFraction(double v, BasicLocaleInfo bli, FormatBuffer buf) {
		int slash = indexOf(SLASH);
		int size = m_items.size();
		// the numerator is the run of digits just before the slash; a literal before it separates
		// the whole part
		int numStart = slash;
		while (numStart > 0) {
			int k = item(numStart - 1).kind;
			if (k == ZERO || k == HASH || k == QMARK)
				numStart--;
			else
				break;
		}
		// Digits before the numerator form the whole part. With none, the whole value goes into
		// the fraction, so ?/? shows 2.75 as 11/4.
		int wholeDigits = countDigits(0, numStart);
		int denDigits = 0;
		StringBuffer fixed = new StringBuffer();
		int denEnd = slash + 1;
		while (denEnd < size) {
			Item it = item(denEnd);
			// Bare digit literals right after the slash, before any placeholder, form a fixed
			// denominator.
			if (it.kind == ZERO || it.kind == HASH || it.kind == QMARK)
				denDigits++;
			else if (it.kind == LIT && it.how == BARE && Character.isDigit(it.text.charAt(0)) && denDigits == 0)
				fixed.append(it.text);
			else
				break;
			denEnd++;
		}
		long whole = wholeDigits > 0 ? (long) Math.floor(v) : 0;
		double frac = v - whole;
		long num, den;
		// For # ?/? and 2.75, the whole part is 2 and the best denominator up to 9 is 4, giving 2
		// 3/4; with a fixed denominator, # ?/8 gives 2 6/8.
		if (fixed.length() > 0) {
			den = Long.parseLong(fixed.toString());
			num = Math.round(frac * den);
		} else {
			// The largest denominator has as many digits as there are placeholders: 9 for ?, 99
			// for ??.
			long maxDen = 1;
			for (int i = 0; i < Math.max(1, denDigits); i++)
				maxDen *= 10;
			maxDen--;
			long bestN = 0, bestD = 1;
			double bestErr = Double.MAX_VALUE;
			for (long d = 1; d <= maxDen; d++) {
				long n = Math.round(frac * d);
				double err = Math.abs(frac - (double) n / d);
				// A denominator replaces the best only when it fits better by more than a small
				// tolerance, so the smallest of equal fits wins: 0.5 stays 1/2 rather than 2/4.
				if (err < bestErr - 1e-12) {
					bestErr = err;
					bestN = n;
					bestD = d;
				}
			}
			num = bestN;
			den = bestD;
		}
		// A fraction rounded up to one, as 2.999 becomes 1/1, is carried into the whole part.
		if (wholeDigits > 0 && num == den) {
			whole++;
			num = 0;
		}
		// A zero whole part writes nothing for # placeholders, leaving only the fraction.
		String w = whole == 0 ? "" : Long.toString(whole);
		emitDigits(0, numStart, w, buf);
		// Each item from the numerator to the end of the denominator becomes one space, so columns
		// of fractions stay aligned.
		if (num == 0 && wholeDigits > 0) {
			// no fraction: its room stays blank
			for (int i = numStart; i < denEnd; i++)
				buf.appendChar(' ');
		} else {
			emitDigits(numStart, slash, Long.toString(num), buf);
			buf.appendChar('/');
			if (fixed.length() > 0)
				buf.appendString(fixed.toString());
			else
				emitDigitsLeft(slash + 1, denEnd, Long.toString(den), buf);
		}
		// Items after the denominator, such as a trailing literal, go through emitOther, so digit
		// placeholders there write nothing.
		for (int i = denEnd; i < size; i++)
			emitOther(item(i), buf);
	}

	/** Right-aligned digits into the placeholders from..to, with the other items between. */
	private void emitDigits(int from, int to, String digits, FormatBuffer buf) {
		int n = countDigits(from, to);
		// Surplus digits all go into the first placeholder, as in the integer part of
		// formatNumber.
		int extra = Math.max(0, digits.length() - n);
		int p = 0;
		for (int i = from; i < to; i++) {
			Item it = item(i);
			int k = it.kind;
			if (k == ZERO || k == HASH || k == QMARK) {
				int fromRight = n - 1 - p;
				if (p == 0 && extra > 0)
					buf.appendString(digits.substring(0, extra + 1));
				else {
					int at = digits.length() - 1 - fromRight;
					if (at >= 0)
						buf.appendChar(digits.charAt(at));
					else if (k == ZERO)
						buf.appendChar('0');
					else if (k == QMARK)
						buf.appendChar(' ');
				}
				p++;
			} else if (k != GROUP)
				emitOther(it, buf);
		}
	}

	/** Left-aligned digits (a denominator), padded on the right. */
	private void emitDigitsLeft(int from, int to, String digits, FormatBuffer buf) {
		int p = 0;
		for (int i = from; i < to; i++) {
			int k = item(i).kind;
			if (k == ZERO || k == HASH || k == QMARK) {
				if (p < digits.length())
					buf.appendChar(digits.charAt(p));
				else if (k == QMARK)
					buf.appendChar(' ');
				else if (k == ZERO)
					buf.appendChar('0');
				p++;
			}
		}
		// Digits beyond the placeholders are written after them rather than dropped.
		if (p < digits.length())
			buf.appendString(digits.substring(p));
	}

	private boolean formatDateTime(Group group, double v, FormatBuffer buf) {
		// Negative serials and those DateTime rejects cannot be drawn, so the caller gets false.
		if (v < 0 || !DateTime.isValidDate(v))
			return false;
		int subsec = 0;
		boolean ampm = false;
		for (int i = 0; i < m_items.size(); i++) {
			if (item(i).kind == SUBSEC)
				subsec = Math.max(subsec, item(i).n);
			if (item(i).kind == AMPM)
				ampm = true;
		}
		// The time of day is rounded once, to the finest sub-second shown. With .0, 12:00:59.96
		// becomes 12:01:00.0 rather than 59 seconds with a carried tenth.
		double unit = 86400.0 * Math.pow(10, subsec);
		long units = Math.round((v - Math.floor(v)) * unit);
		double rounded = Math.floor(v) + units / unit;
		DateTime dt = new DateTime();
		// whole seconds and their fraction come from the rounded count, not from the serial again
		double secs = Math.floor(units / Math.pow(10, subsec));
		dt.numberToDateTime(Math.floor(v) + secs / 86400.0, 0);
		double secFrac = units / Math.pow(10, subsec) - secs;
		// Month, weekday and AM/PM names come from the group's Java locale.
		DateFormatSymbols dfs = new DateFormatSymbols(group.getJavaFormatLocale());
		for (int i = 0; i < m_items.size(); i++) {
			Item it = item(i);
			switch (it.kind) {
			case YEAR:
				// yy and y show the last two digits; three or more letters show four digits.
				if (it.n <= 2)
					pad(buf, dt.m_nYear % 100, 2);
				else
					pad(buf, dt.m_nYear, 4);
				break;
			case MONTH:
				// m and mm give the number, mmm the short name, mmmm the full name, and five or
				// more letters the first letter of the full name.
				if (it.n <= 2)
					pad(buf, dt.m_nMonth, it.n);
				else if (it.n == 3)
					buf.appendString(dfs.getShortMonths()[dt.m_nMonth - 1]);
				else if (it.n == 4)
					buf.appendString(dfs.getMonths()[dt.m_nMonth - 1]);
				else
					buf.appendString(dfs.getMonths()[dt.m_nMonth - 1].substring(0, 1));
				break;
			case DAY:
				if (it.n <= 2)
					pad(buf, dt.m_nDay, it.n);
				else {
					// serial 1 (1 January 1900) is a Sunday
					int dow = (int) ((Math.floor(v) + 6) % 7);
					// DateFormatSymbols weekday arrays put Sunday at index 1, hence dow + 1.
					buf.appendString(it.n == 3 ? dfs.getShortWeekdays()[dow + 1] : dfs.getWeekdays()[dow + 1]);
				}
				break;
			case HOUR: {
				int h = dt.m_nHour;
				// With AM/PM the clock is 12-hour, and both 0 and 12 show as 12.
				if (ampm) {
					h %= 12;
					if (h == 0)
						h = 12;
				}
				pad(buf, h, it.n);
				break;
			}
			case MINUTE:
				pad(buf, dt.m_nMinute, it.n);
				break;
			case SECOND:
				pad(buf, dt.m_nSecond, it.n);
				break;
			case SUBSEC: {
				buf.appendToken(group.getBasicLocaleInfo().m_ctDecimalSeparator);
				// The digits are capped at 10^n − 1, so the field never grows past n digits.
				long digits = Math.round(secFrac * Math.pow(10, it.n));
				pad(buf, (int) Math.min(digits, (long) Math.pow(10, it.n) - 1), it.n);
				break;
			}
			case ELAPSED_H:
				// Elapsed parts count from serial 0 and use the rounded value; the small 1e-9
				// keeps a product such as 35.9999999 from flooring to 35, so 1.5 in [h] shows 36.
				pad(buf, (int) Math.floor(rounded * 24 + 1e-9), it.n);
				break;
			case ELAPSED_M:
				pad(buf, (int) Math.floor(rounded * 1440 + 1e-9), it.n);
				break;
			case ELAPSED_S:
				pad(buf, (int) Math.floor(rounded * 86400 + 1e-9), it.n);
				break;
			case AMPM: {
				boolean pm = dt.m_nHour >= 12;
				// n is 1 for the short A/P form, which writes one letter; the long form uses the
				// locale's AM/PM strings.
				if (it.n == 1)
					buf.appendChar(pm ? 'P' : 'A');
				else
					buf.appendString(dfs.getAmPmStrings()[pm ? 1 : 0]);
				break;
			}
			default:
				emitOther(it, buf);
			}
		}
		return true;
	}

	/**
	 * Zero-pads to the width; a longer value is written in full.
	 */
	private static void pad(TextBuffer buf, int value, int width) {
		String s = Integer.toString(value);
		for (int i = s.length(); i < width; i++)
			buf.appendChar('0');
		buf.appendString(s);
	}

	/**
	 * Sets the cell to the value as this section shows it (the precision as displayed).
	 */
	public void applyTo(Group group, CellValue cell) {
		if (!cell.isNumber())
			return;
		double v = cell.number;
		if (type == 3 || type == 4) {
			// Dates and times keep whole seconds: the value is rounded to the nearest 1/86400 of a
			// day.
			cell.setNumber(Math.round(v * 86400.0) / 86400.0);
			return;
		}
		// General, text and literal-only sections leave the value unchanged, and so do scientific
		// and fraction sections below.
		if (type == 0 || type == 8 || type == 9)
			return;
		int dec = indexOf(DECIMAL);
		int exp = indexOf(EXP);
		int fracDigits = dec >= 0 ? countDigits(dec + 1, exp >= 0 ? exp : m_items.size()) : 0;
		int percents = 0;
		for (int i = 0; i < m_items.size(); i++)
			if (item(i).kind == PERCENT)
				percents++;
		double scale = Math.pow(100, percents);
		if (exp >= 0 || type == 6)
			return;
		// Percent sections round the percentage: 0.12344 in 0.0% becomes 12.3% and so 0.123. The
		// magnitude is rounded and the sign is put back afterwards.
		BigDecimal r = round(Math.abs(v) * scale, fracDigits);
		cell.setNumber(Math.copySign(r.doubleValue() / scale, v));
	}

	// ---- writing ------------------------------------------------------------------------------

	/**
	 * Writes the section as format code with the separators of the given locale.
	 */
	public void writeTo(Group group, TextBuffer buf, BasicLocaleInfo opts) {
		// Items are kept by kind rather than as text, so each is written with the token of opts; a
		// DECIMAL, for example, becomes that locale's decimal separator.
		FormatTokens t = FormatTokens.getInstance(group, opts);
		if (hasColor) {
			buf.appendToken(t.openBracket);
			buf.appendAllBytes(t.colorNames[colorIndex]);
			// The numbered color writes its number after the name.
			if (colorIndex == 8)
				buf.append(colorNumber);
			buf.appendToken(t.closeBracket);
		}
		// Only conditions read from a bracket are written. A whole number under 1e15 prints
		// without a fraction, so [>=100] comes back unchanged, and '.' becomes the locale's
		// decimal separator.
		if (m_explicitCondition && compareOp < 6) {
			buf.appendToken(t.openBracket);
			buf.appendString(OP_TEXT[compareOp]);
			String num = compareValue == Math.rint(compareValue) && Math.abs(compareValue) < 1e15
					? Long.toString((long) compareValue) : Double.toString(compareValue);
			buf.appendString(num.replace('.', opts.m_ctDecimalSeparator.ch));
			buf.appendToken(t.closeBracket);
		}
		for (int i = 0; i < m_items.size(); i++) {
			Item it = item(i);
			switch (it.kind) {
			case LIT:
				if (it.how == QUOTED) {
					buf.appendToken(t.quoteChar);
					buf.appendString(it.text);
					buf.appendToken(t.quoteChar);
				} else if (it.how == ESCAPED) {
					buf.appendToken(opts.m_ctUserEscape);
					buf.appendString(it.text);
				} else
					buf.appendString(it.text);
				break;
			case ZERO:
				buf.appendToken(t.digitZero);
				break;
			case HASH:
				buf.appendToken(t.digitHash);
				break;
			case QMARK:
				buf.appendToken(t.digitOptional);
				break;
			case DECIMAL:
				buf.appendToken(opts.m_ctDecimalSeparator);
				break;
			case GROUP:
				buf.appendToken(opts.m_ctThousandsSeparator);
				break;
			case PERCENT:
				buf.appendToken(t.percentChar);
				break;
			case EXP:
				buf.appendString(it.text);
				buf.appendChar(it.c);
				break;
			case SLASH:
				buf.appendToken(t.slashChar);
				break;
			case TEXT:
				buf.appendToken(t.atChar);
				break;
			case FILL:
				buf.appendToken(t.repeatChar);
				buf.appendChar(it.c);
				break;
			case SPACE:
				buf.appendToken(t.underscoreChar);
				buf.appendChar(it.c);
				break;
			case GENERAL:
				buf.appendAllBytes(t.generalText);
				break;
			case YEAR:
				// Date and time letters are repeated n times; MINUTE items use the minute letter,
				// although parse read them as month letters.
				repeat(buf, t.yearChar.ch, it.n);
				break;
			case MONTH:
				repeat(buf, t.monthChar.ch, it.n);
				break;
			case DAY:
				repeat(buf, t.dayChar.ch, it.n);
				break;
			case HOUR:
				repeat(buf, t.hourChar.ch, it.n);
				break;
			case MINUTE:
				repeat(buf, t.minuteChar.ch, it.n);
				break;
			case SECOND:
				repeat(buf, t.secondChar.ch, it.n);
				break;
			case AMPM:
				buf.appendAllBytes(it.n == 1 ? t.apText : t.amPmText);
				break;
			case ELAPSED_H:
			case ELAPSED_M:
			case ELAPSED_S:
				buf.appendToken(t.openBracket);
				repeat(buf, (it.kind == ELAPSED_H ? t.hourChar : it.kind == ELAPSED_M ? t.minuteChar : t.secondChar).ch, it.n);
				buf.appendToken(t.closeBracket);
				break;
			case SUBSEC:
				buf.appendToken(opts.m_ctDecimalSeparator);
				// A sub-second part is written as the decimal separator and n zeros, as in .00.
				repeat(buf, t.digitZero.ch, it.n);
				break;
			case CURRENCY:
				buf.appendToken(t.openBracket);
				buf.appendString(it.text);
				buf.appendToken(t.closeBracket);
				break;
			}
		}
	}

	private static void repeat(TextBuffer buf, char c, int n) {
		for (int i = 0; i < n; i++)
			buf.appendChar(c);
	}
}
