package com.quavivan.util;

import java.text.DateFormatSymbols;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;

/**
 * The conventions of a format locale: separators, currency and the AM/PM marker, as tokens of
 * the UI locale's weight table. Internal locales use the fixed en-US conventions of formulas and
 * format codes.
 */
public class BasicLocaleInfo extends LocaleObj {
	public static final int OBJ_TYPE = getNextObjType();

	public WeightedChar m_ctDecimalSeparator;
	public WeightedChar m_ctThousandsSeparator;
	public WeightedChar m_ctListSeparator;
	public WeightedChar m_ctArrayColSeparator;
	public WeightedChar m_ctArrayRowSeparator;
	public WeightedChar m_ctDateSeparator;
	public WeightedChar m_ctTimeSeparator;
	public WeightedChar m_ctUserEscape;
	public WeightedChar m_ctAutoFillSeparator;
	public char[] m_listSepAsArray;
	public WeightedString m_stCurrencySymbol;
	public WeightedString m_stAMPM;
	/**
	 * Whether the currency symbol follows the number: [0] positive, [1] negative amounts.
	 */
	public boolean[] m_currencySymbolOnRight = new boolean[2];
	/**
	 * Whether a space separates the symbol from the number.
	 */
	public boolean m_currencySpaced;
	/**
	 * Whether negative amounts are shown in parentheses.
	 */
	public boolean m_negativeInParens;
	public int m_nCurrencyDecimalPlaces;
	public boolean m_bMetric;

	private WeightTable m_wt;

	BasicLocaleInfo(Group group, int lcidFormat, int lcidUI) {
		super(OBJ_TYPE, lcidFormat, lcidUI);
		m_wt = WeightTable.getWeightTable(group, lcidUI);
		java.util.Locale loc = Locale.getJavaLocale(lcidFormat);
		boolean internal = Locale.isAnyInternalLocale(lcidFormat);
		DecimalFormatSymbols dfs = new DecimalFormatSymbols(loc);
		char decimal = internal ? '.' : dfs.getDecimalSeparator();
		char grouping = internal ? ',' : dfs.getGroupingSeparator();
		// No-break and narrow no-break spaces, which some locales group digits with, become a
		// plain space.
		if (grouping == '\u00a0' || grouping == '\u202f')
			grouping = ' ';
		// The list separator may not be the decimal separator: locales with a decimal comma
		// separate lists with semicolons.
		char list = decimal == ',' ? ';' : ',';
		m_ctDecimalSeparator = token(decimal);
		m_ctThousandsSeparator = token(grouping);
		m_ctListSeparator = token(list);
		m_listSepAsArray = new char[] { list };
		// Array columns share the list separator ','. Where lists use ';' because of a decimal
		// comma, array columns take '.'.
		m_ctArrayColSeparator = token(list == ',' ? ',' : '.');
		m_ctArrayRowSeparator = token(';');
		m_ctDateSeparator = token(internal ? '/' : dateSeparator(loc));
		m_ctTimeSeparator = token(':');
		m_ctUserEscape = token('\\');
		m_ctAutoFillSeparator = token(',');
		String[] ampm = new DateFormatSymbols(internal ? java.util.Locale.US : loc).getAmPmStrings();
		// Held as one string, AM marker first: "AM/PM" for en-US.
		m_stAMPM = new WeightedString(m_wt, ampm[0] + "/" + ampm[1]);

		DecimalFormat cf = (DecimalFormat) NumberFormat.getCurrencyInstance(internal ? java.util.Locale.US : loc);
		String symbol = cf.getDecimalFormatSymbols().getCurrencySymbol();
		m_stCurrencySymbol = new WeightedString(m_wt, symbol);
		// The fraction digits of the locale's currency format, for example 2 for en-US.
		m_nCurrencyDecimalPlaces = cf.getMaximumFractionDigits();
		String pp = cf.getPositivePrefix(), ps = cf.getPositiveSuffix();
		String np = cf.getNegativePrefix(), ns = cf.getNegativeSuffix();
		// The symbol counts as on the right when a suffix holds it. Positive and negative amounts
		// are checked separately, since a locale's two patterns may differ.
		m_currencySymbolOnRight[0] = ps.indexOf(symbol) >= 0;
		m_currencySymbolOnRight[1] = ns.indexOf(symbol) >= 0;
		// Character.isSpaceChar also counts no-break spaces, which some currency affixes use.
		m_currencySpaced = isSpaced(pp) || isSpaced(ps);
		// A '(' anywhere in the negative prefix means negatives are shown in parentheses rather
		// than with a minus sign.
		m_negativeInParens = np.indexOf('(') >= 0;
		String country = Locale.getCountry(lcidFormat);
		// Only these three countries count as non-metric; every other country, including an empty
		// one, is metric.
		m_bMetric = !(country.equals("US") || country.equals("LR") || country.equals("MM"));
	}

	private static boolean isSpaced(String affix) {
		for (int i = 0; i < affix.length(); i++) {
			if (Character.isSpaceChar(affix.charAt(i)))
				return true;
		}
		return false;
	}

	private static char dateSeparator(java.util.Locale loc) {
		String p = ((java.text.SimpleDateFormat) java.text.DateFormat.getDateInstance(java.text.DateFormat.SHORT, loc)).toPattern();
		for (int i = 0; i < p.length(); i++) {
			char c = p.charAt(i);
			// The first character that is not a pattern letter, a quote or a space is taken:
			// "M/d/yy" gives '/', "dd.MM.yy" gives '.'. A pattern with none of these falls back to
			// '/'.
			if (!Character.isLetter(c) && c != '\'' && !Character.isSpaceChar(c))
				return c;
		}
		return '/';
	}

	private WeightedChar token(char c) {
		return new WeightedChar(m_wt, c);
	}

	/**
	 * A copy with another currency symbol, number of decimals and place of the symbol (1 after the
	 * number, 2 before it).
	 */
	public BasicLocaleInfo cloneCurrency(WeightedString symbol, int decimals, boolean spaced,
			boolean parens, int position) {
		BasicLocaleInfo b = new BasicLocaleInfo(null, m_lcidFormat, m_lcidUI);
		// The copy uses this object's weight table from here on.
		b.m_wt = m_wt;
		b.m_stCurrencySymbol = symbol;
		b.m_nCurrencyDecimalPlaces = decimals;
		b.m_currencySpaced = spaced;
		b.m_negativeInParens = parens;
		// Positive and negative amounts both take the same side. Any position other than 1 puts
		// the symbol before the number.
		b.m_currencySymbolOnRight = new boolean[] { position == 1, position == 1 };
		return b;
	}

	/**
	 * The currency symbol as format code text, quoted when asked.
	 */
	private String symbol(boolean quoted) {
		String s = new String(m_stCurrencySymbol.chars);
		return quoted ? "\"" + s + "\"" : s;
	}

	private String before(boolean onRight, boolean currency, boolean quoted) {
		if (!currency || onRight)
			return "";
		// Before the number, the space follows the symbol: "$ " unquoted, "\"$\" " quoted.
		return symbol(quoted) + (m_currencySpaced ? " " : "");
	}

	private String after(boolean onRight, boolean currency, boolean quoted) {
		if (!currency || !onRight)
			return "";
		return (m_currencySpaced ? " " : "") + symbol(quoted);
	}

	public String getPosPrefix(boolean currency, boolean quoted) {
		return before(m_currencySymbolOnRight[0], currency, quoted);
	}

	/**
	 * In format code (quoted) positive numbers keep the room of the closing parenthesis of
	 * negative ones.
	 */
	public String getPosSuffix(boolean currency, boolean quoted) {
		return after(m_currencySymbolOnRight[0], currency, quoted) + (m_negativeInParens && quoted ? "_)" : "");
	}

	public String getNegPrefix(boolean currency, boolean quoted) {
		// The minus or the opening parenthesis comes before the symbol. With "$" on the left and
		// no space this gives "($" or "-$".
		return (m_negativeInParens ? "(" : "-") + before(m_currencySymbolOnRight[1], currency, quoted);
	}

	public String getNegSuffix(boolean currency, boolean quoted) {
		return after(m_currencySymbolOnRight[1], currency, quoted) + (m_negativeInParens ? ")" : "");
	}

	/**
	 * Room, before text, for the currency symbol of the amounts it aligns with.
	 */
	public String getAccountingAlignPrefix() {
		// Empty when the symbol follows amounts. Otherwise there is one blank the width of each
		// character of the symbol and its space.
		return m_currencySymbolOnRight[0] ? "" : space(symbol(false) + (m_currencySpaced ? " " : ""));
	}

	public String getAccountingAlignSuffix() {
		return (m_currencySymbolOnRight[0] ? space((m_currencySpaced ? " " : "") + symbol(false)) : "")
				+ (m_negativeInParens ? "_)" : "");
	}

	private static String space(String s) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length(); i++)
			sb.append('_').append(s.charAt(i));
		return sb.toString();
	}
}
