package com.quavivan.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * The built-in number formats of a format locale, in the order of their format numbers 0 to 49,
 * written as internal format codes. The formats 23 to 36 have no meaning of their own: they are
 * General and hidden.
 */
public class ExtendedLocaleInfo extends LocaleObj {
	public static final int OBJ_TYPE = getNextObjType();

	public String[] m_valueFormats;
	public boolean[] m_valueFormatHidden;
	public boolean[] m_valueFormatIsCurrency;
	private final boolean m_twelveHour;

	ExtendedLocaleInfo(int lcidFormat, int lcidUI) {
		super(OBJ_TYPE, lcidFormat, lcidUI);
		// Internal locales take their currency, date and time conventions from Locale.US.
		boolean internal = Locale.isAnyInternalLocale(lcidFormat);
		java.util.Locale loc = internal ? java.util.Locale.US : Locale.getJavaLocale(lcidFormat);
		java.text.DecimalFormat cf = (java.text.DecimalFormat) java.text.NumberFormat.getCurrencyInstance(loc);
		String sym = cf.getDecimalFormatSymbols().getCurrencySymbol();
		// The symbol follows the number, set off by a space, when the locale's positive currency
		// suffix holds it; otherwise it leads.
		boolean right = cf.getPositiveSuffix().indexOf(sym) >= 0;
		// Quoted so that the symbol is literal text in the format code.
		String q = "\"" + sym + "\"";
		String pre = right ? "" : q;
		String post = right ? " " + q : "";
		String date = datePattern(loc);
		// The clock counts as 12-hour when the short time pattern has an am/pm marker.
		m_twelveHour = ((SimpleDateFormat) DateFormat.getTimeInstance(DateFormat.SHORT, loc)).toPattern().indexOf('a') >= 0;
		// The index is the format number, so every array holds exactly 50 entries.
		String[] f = new String[50];
		boolean[] cur = new boolean[50];
		f[0] = "General";
		f[1] = "0";
		f[2] = "0.00";
		f[3] = "#,##0";
		f[4] = "#,##0.00";
		f[5] = pre + "#,##0" + post + "_);(" + pre + "#,##0" + post + ")";
		f[6] = pre + "#,##0" + post + "_);[Red](" + pre + "#,##0" + post + ")";
		f[7] = pre + "#,##0.00" + post + "_);(" + pre + "#,##0.00" + post + ")";
		f[8] = pre + "#,##0.00" + post + "_);[Red](" + pre + "#,##0.00" + post + ")";
		f[9] = "0%";
		f[10] = "0.00%";
		f[11] = "0.00E+00";
		f[12] = "# ?/?";
		f[13] = "# ??/??";
		f[14] = date;
		f[15] = "d-mmm-yy";
		f[16] = "d-mmm";
		f[17] = "mmm-yy";
		f[18] = "h:mm AM/PM";
		f[19] = "h:mm:ss AM/PM";
		f[20] = "h:mm";
		f[21] = "h:mm:ss";
		f[22] = date + " h:mm";
		for (int i = 23; i <= 36; i++)
			f[i] = "General";
		f[37] = "#,##0_);(#,##0)";
		f[38] = "#,##0_);[Red](#,##0)";
		f[39] = "#,##0.00_);(#,##0.00)";
		f[40] = "#,##0.00_);[Red](#,##0.00)";
		f[41] = "_(* #,##0_);_(* (#,##0);_(* \"-\"_);_(@_)";
		f[42] = "_(" + pre + "* #,##0" + post + "_);_(" + pre + "* (#,##0)" + post + ";_(" + pre + "* \"-\"" + post + "_);_(@_)";
		f[43] = "_(* #,##0.00_);_(* (#,##0.00);_(* \"-\"??_);_(@_)";
		f[44] = "_(" + pre + "* #,##0.00" + post + "_);_(" + pre + "* (#,##0.00)" + post + ";_(" + pre + "* \"-\"??" + post + "_);_(@_)";
		f[45] = "mm:ss";
		f[46] = "[h]:mm:ss";
		f[47] = "mm:ss.0";
		f[48] = "##0.0E+0";
		f[49] = "@";
		// Only the formats built with the locale's symbol are marked currency; 37 to 41 and 43 are
		// not.
		cur[5] = cur[6] = cur[7] = cur[8] = cur[42] = cur[44] = true;
		boolean[] hidden = new boolean[50];
		for (int i = 23; i <= 36; i++)
			hidden[i] = true;
		m_valueFormats = f;
		m_valueFormatIsCurrency = cur;
		m_valueFormatHidden = hidden;
	}

	/**
	 * The built-in time format the locale prefers: 18 or 19 (with AM/PM) when its clock is 12-hour,
	 * else 20 or 21; the second of each with seconds.
	 */
	public int getPreferredTimeFormatIndex(boolean withSeconds) {
		return (m_twelveHour ? 18 : 20) + (withSeconds ? 1 : 0);
	}

	/**
	 * The short date pattern of the locale as a format code.
	 */
	private static String datePattern(java.util.Locale loc) {
		String p = ((SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT, loc)).toPattern();
		StringBuffer sb = new StringBuffer();
		// Keeps y and d, turns M into m, drops quotes and all other letters and keeps the rest:
		// "M/d/yy" becomes "m/d/yy".
		for (int i = 0; i < p.length(); i++) {
			char c = p.charAt(i);
			if (c == 'y' || c == 'd')
				sb.append(c);
			else if (c == 'M')
				sb.append('m');
			else if (c == '\'')
				continue;
			else if (Character.isLetter(c))
				continue;
			else
				sb.append(c);
		}
		// Trimmed because dropping letters can leave spaces at either end.
		return sb.toString().trim();
	}
}
