package com.quavivan.util;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * A date and time and its serial number: days since 30 December 1899 with the time of day as
 * the fraction. As in the spreadsheet formats, the 1900 date system counts a 29 February 1900
 * (serial 60); flag 1 selects the 1904 date system, whose day 0 is 1 January 1904.
 */
public class DateTime {
	/** The flag of the 1904 date system. */
	public static final int DATE_1904 = 1;
	/** The serial of 1 January 1970 in the 1900 system. */
	private static final double EPOCH_SERIAL = 25569.0;
	/** The days between the two date systems. */
	private static final int OFFSET_1904 = 1462;
	/** The largest serial: 31 December 9999. */
	private static final double MAX_SERIAL = 2958465.0;

	public short m_nYear, m_nMonth, m_nDay;
	public short m_nHour, m_nMinute, m_nSecond;
	public double m_nNumber;

	public DateTime() {
	}

	public DateTime(double number) {
		m_nNumber = number;
	}

	public static boolean isLeapYear(int year) {
		return (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
	}

	public static short getDaysInMonth(int month, int year) {
		switch (month) {
		case 2:
			return (short) (isLeapYear(year) ? 29 : 28);
		case 4:
		case 6:
		case 9:
		case 11:
			return 30;
		default:
			return 31;
		}
	}

	public static boolean isValidDate(double number) {
		// Valid serials run from 0 up to, but not including, 2958466, so any time on 31 December
		// 9999 is valid.
		return number >= 0 && number < MAX_SERIAL + 1;
	}

	public static boolean isValidTime(double number) {
		return number >= 0 && number < 1;
	}

	/**
	 * Days from 1 January 1900 (day 1) of the proleptic calendar, without the 29 February 1900
	 * of the 1900 system.
	 */
	private static long daysFromCivil(int y, int m, int d) {
		// January and February are moved to the end of the previous year, so the leap day falls on
		// the last day of a March-based year.
		y -= m <= 2 ? 1 : 0;
		long era = (y >= 0 ? y : y - 399) / 400;
		long yoe = y - era * 400;
		// Day of the March-based year: 1 March is 0, and 1 February (m=2) is (153*11+2)/5 = 337.
		long doy = (153 * (m + (m > 2 ? -3 : 9)) + 2) / 5 + d - 1;
		long doe = yoe * 365 + yoe / 4 - yoe / 100 + doy;
		// 719468 is the day number of 1970-01-01 counted from 0000-03-01, so the result counts
		// days with 1970-01-01 as day 0.
		return era * 146097 + doe - 719468;
	}

	/** Days since 1970-01-01 of 1899-12-31. */
	private static final long DAY0 = daysFromCivil(1899, 12, 31);

	/**
	 * Sets the serial number from the year, month and day; month and day may run past their
	 * ranges and carry over. False when the date is outside the serial range.
	 */
	public boolean dateToNumber() {
		return dateToNumber(0);
	}

	public boolean dateToNumber(int flags) {
		int y = m_nYear, m = m_nMonth;
		// Months outside 1 to 12 carry into the year: month 13 of 2003 becomes January 2004, and
		// month 0 becomes December of the year before.
		y += (m - 1) >= 0 ? (m - 1) / 12 : (m - 12) / 12;
		m = ((m - 1) % 12 + 12) % 12 + 1;
		double n;
		if (y == 1900 && m == 2 && m_nDay == 29)
			n = 60;
		else {
			// The day is added to the first of the month, so day 32 of January lands on 1 February
			// and day 0 on the last day of the month before.
			n = daysFromCivil(y, m, 1) - DAY0 + m_nDay - 1;
			// From 1 March 1900 on, serials are one higher to make room for the fictional 29
			// February, so 1 March 1900 is 61.
			if (n >= 60)
				n++;
		}
		if ((flags & DATE_1904) != 0)
			n -= OFFSET_1904;
		m_nNumber = n;
		return isValidDate(n);
	}

	/**
	 * Sets the serial number from the date and the time of day.
	 */
	public boolean dateTimeToNumber() {
		double t = (m_nHour * 3600.0 + m_nMinute * 60.0 + m_nSecond) / 86400.0;
		// When year, month and day are all 0 the date part is 0, so a time alone gives a serial
		// below 1.
		boolean ok = m_nYear == 0 && m_nMonth == 0 && m_nDay == 0 ? true : dateToNumber(0);
		if (m_nYear == 0 && m_nMonth == 0 && m_nDay == 0)
			m_nNumber = 0;
		m_nNumber += t;
		return ok && isValidDate(m_nNumber);
	}

	/**
	 * Sets the date; the order of the arguments is month, day, year.
	 */
	public void setDate(int month, int day, int year) {
		m_nMonth = (short) month;
		m_nYear = (short) year;
		m_nDay = (short) day;
	}

	/**
	 * Sets the date, the time of day and the serial number to now.
	 */
	public void setToNow() {
		numberToDateTime(getCurrentExcelTime(), 0);
	}

	/**
	 * Sets the serial number to the time of day alone; with wrap, whole days above 24 hours are
	 * dropped.
	 */
	public boolean timeToNumber(boolean wrap) {
		double t = (m_nHour * 3600.0 + m_nMinute * 60.0 + m_nSecond) / 86400.0;
		// 25:30 gives 1.0625; with wrap it gives 0.0625.
		if (wrap)
			t -= Math.floor(t);
		m_nNumber = t;
		return t >= 0;
	}

	/**
	 * Sets the year, month and day from the whole part of a serial number.
	 */
	public boolean numberToDate(double number, int flags) {
		m_nNumber = number;
		if (!isValidDate(number))
			return false;
		long n = (long) Math.floor(number);
		if ((flags & DATE_1904) != 0)
			n += OFFSET_1904;
		if (n == 60) {
			m_nYear = 1900;
			m_nMonth = 2;
			m_nDay = 29;
			return true;
		}
		if (n == 0) {
			m_nYear = 1900;
			m_nMonth = 1;
			m_nDay = 0;
			return true;
		}
		// Above 60, the fictional day is removed so that the proleptic calendar applies.
		if (n > 60)
			n--;
		long z = DAY0 + n + 719468;
		long era = (z >= 0 ? z : z - 146096) / 146097;
		long doe = z - era * 146097;
		long yoe = (doe - doe / 1460 + doe / 36524 - doe / 146096) / 365;
		long doy = doe - (365 * yoe + yoe / 4 - yoe / 100);
		long mp = (5 * doy + 2) / 153;
		m_nDay = (short) (doy - (153 * mp + 2) / 5 + 1);
		m_nMonth = (short) (mp < 10 ? mp + 3 : mp - 9);
		m_nYear = (short) (yoe + era * 400 + (m_nMonth <= 2 ? 1 : 0));
		return true;
	}

	/**
	 * Sets the date and the time of day from a serial number; the time is rounded to the
	 * second.
	 */
	public boolean numberToDateTime(double number, int flags) {
		// The fraction is rounded to whole seconds. A fraction of .999999 rounds to 86400 seconds,
		// which carries into the next day.
		long secs = Math.round((number - Math.floor(number)) * 86400.0);
		double day = Math.floor(number);
		if (secs >= 86400) {
			secs -= 86400;
			day++;
		}
		boolean ok = numberToDate(day, flags);
		// numberToDate stored the whole day only; this puts back the full serial.
		m_nNumber = number;
		m_nHour = (short) (secs / 3600);
		m_nMinute = (short) (secs / 60 % 60);
		m_nSecond = (short) (secs % 60);
		return ok;
	}

	/**
	 * The day of the year, 1 for 1 January.
	 */
	public int getDayOfYear() {
		int d = m_nDay;
		for (int m = 1; m < m_nMonth; m++)
			d += getDaysInMonth(m, m_nYear);
		return d;
	}

	/**
	 * The date as a JDBC escape: {d 'yyyy-mm-dd'}, or {ts 'yyyy-mm-dd hh:mm:ss'} with a time.
	 */
	public String dateToJDBCEscape() {
		String date = pad(m_nYear, 4) + "-" + pad(m_nMonth, 2) + "-" + pad(m_nDay, 2);
		if (m_nHour == 0 && m_nMinute == 0 && m_nSecond == 0)
			return "{d '" + date + "'}";
		return "{ts '" + date + " " + pad(m_nHour, 2) + ":" + pad(m_nMinute, 2) + ":" + pad(m_nSecond, 2) + "'}";
	}

	private static String pad(int n, int width) {
		String s = Integer.toString(n);
		while (s.length() < width)
			s = "0" + s;
		return s;
	}

	/**
	 * The serial number as milliseconds since 1970 of the same local date and time.
	 */
	public static long numberToMillis(double number) {
		long utc = Math.round((number - EPOCH_SERIAL) * 86400000.0);
		// Subtracting the zone offset turns local time into UTC. The offset is looked up at utc
		// minus the raw offset, which is that local time's UTC instant when no daylight saving
		// applies.
		return utc - TimeZone.getDefault().getOffset(utc - TimeZone.getDefault().getRawOffset());
	}

	/**
	 * The serial number of the current local date and time.
	 */
	public static double getCurrentExcelTime() {
		long now = System.currentTimeMillis();
		// Adding the current zone offset, daylight saving included, makes the serial read the
		// local wall clock; 1970-01-01 00:00 local is 25569.
		return (now + TimeZone.getDefault().getOffset(now)) / 86400000.0 + EPOCH_SERIAL;
	}

	// ---- parsing ------------------------------------------------------------------------------

	public boolean stringToDateTime(Group group, ParseCursor ps, short[] formatOut) {
		return stringToDateTime(group, ps, formatOut, group.getExtendedLocaleInfo());
	}

	/**
	 * Reads a date, a time, or a date followed by a time from the cursor: dates as numbers
	 * separated by the date separator, '/', '-' or '.', in the order of the locale's short date
	 * (or year first when the first number has four digits), or with a month name; times as
	 * h:mm[:ss] with an optional AM/PM marker. On success the fields are set, the cursor moves
	 * past the text, and formatOut[0] receives the number of the built-in format that fits.
	 */
	public boolean stringToDateTime(Group group, ParseCursor ps, short[] formatOut, ExtendedLocaleInfo eli) {
		String s = new String(ps.chars, ps.start, ps.limit - ps.start);
		java.util.Locale loc = Locale.getJavaLocale(eli == null ? group.getFormatLocale() : eli.m_lcidFormat);
		Scanner sc = new Scanner(s, loc);
		sc.skipSpaces();
		int year = 0, month = 0, day = 0, hour = 0, minute = 0, second = 0;
		boolean hasDate = false, hasTime = false;
		short format = 0;
		int save = sc.pos;
		// Without locale info, numeric dates are read in the order month, day, year.
		int[] date = sc.readDate(eli == null ? "m/d/yy" : eli.m_valueFormats[14]);
		if (date != null) {
			hasDate = true;
			year = date[0];
			month = date[1];
			day = date[2];
			format = (short) date[3];
			sc.skipSpaces();
		} else
			sc.pos = save;
		save = sc.pos;
		int[] time = sc.readTime();
		if (time != null) {
			hasTime = true;
			hour = time[0];
			minute = time[1];
			second = time[2];
			if (!hasDate)
				format = (short) time[3];
			else
				format = 22;
			sc.skipSpaces();
		} else
			sc.pos = save;
		// The whole text must be used up. Any trailing characters fail the parse and leave the
		// fields and the cursor unchanged.
		if (!(hasDate || hasTime) || sc.pos != s.length())
			return false;
		if (hasDate) {
			// The day is checked against the month's length in that year, so 29 February passes
			// only in leap years.
			if (month < 1 || month > 12 || day < 1 || day > getDaysInMonth(month, year))
				return false;
		}
		m_nYear = (short) (hasDate ? year : 0);
		m_nMonth = (short) (hasDate ? month : 0);
		m_nDay = (short) (hasDate ? day : 0);
		m_nHour = (short) hour;
		m_nMinute = (short) minute;
		m_nSecond = (short) second;
		ps.start = ps.limit;
		if (formatOut != null && formatOut.length > 0)
			formatOut[0] = format;
		return true;
	}

	/**
	 * Reads the parts of a date or time text.
	 */
	private static final class Scanner {
		final String s;
		final String[] months;
		final String[] shortMonths;
		final String[] ampm;
		int pos;

		Scanner(String s, java.util.Locale loc) {
			this.s = s;
			DateFormatSymbols dfs = new DateFormatSymbols(loc);
			months = dfs.getMonths();
			shortMonths = dfs.getShortMonths();
			ampm = dfs.getAmPmStrings();
		}

		void skipSpaces() {
			while (pos < s.length() && Character.isWhitespace(s.charAt(pos)))
				pos++;
		}

		/** A number, or -1; digits[0] receives its digit count. */
		int number(int[] digits) {
			int start = pos, n = 0;
			// At most 9 digits are read, so the value stays within int; any further digits are
			// left in the text.
			while (pos < s.length() && Character.isDigit(s.charAt(pos)) && pos - start < 9)
				n = n * 10 + Character.digit(s.charAt(pos++), 10);
			if (digits != null)
				digits[0] = pos - start;
			return pos == start ? -1 : n;
		}

		/** A month name or its abbreviation, 1 to 12, or 0. */
		int monthName() {
			String rest = s.substring(pos).toLowerCase();
			// Full names are tried before abbreviations, so "March" is not read as "Mar" with "ch"
			// left over.
			for (int pass = 0; pass < 2; pass++) {
				String[] names = pass == 0 ? months : shortMonths;
				for (int i = 0; i < 12 && i < names.length; i++) {
					String n = names[i].toLowerCase();
					// A trailing dot in the locale's abbreviation is dropped, and a dot in the
					// text after the name is skipped, so "Jan." and "Jan" both match.
					if (n.endsWith("."))
						n = n.substring(0, n.length() - 1);
					if (n.length() > 0 && rest.startsWith(n)) {
						pos += n.length();
						if (pos < s.length() && s.charAt(pos) == '.')
							pos++;
						return i + 1;
					}
				}
			}
			return 0;
		}

		boolean separator() {
			if (pos < s.length()) {
				char c = s.charAt(pos);
				if (c == '/' || c == '-' || c == '.' || c == ' ' || c == ',') {
					pos++;
					if (c == ',')
						skipSpaces();
					return true;
				}
			}
			return false;
		}

		static int fullYear(int y, int digits) {
			if (digits > 2)
				return y;
			// Two-digit years 00 to 29 fall in the 2000s and 30 to 99 in the 1900s: 03 gives 2003,
			// 45 gives 1945.
			return y < 30 ? 2000 + y : 1900 + y;
		}

		/**
		 * {year, month, day, format} or null. The order of numeric parts follows the locale's
		 * short date format (m/d, d/m or y/m/d).
		 */
		int[] readDate(String shortDate) {
			int order = shortDate.indexOf('d') < shortDate.indexOf('m') ? 1 : 0;
			if (shortDate.indexOf('y') >= 0 && shortDate.indexOf('y') < shortDate.indexOf('m'))
				order = 2;
			int[] dg = new int[1];
			int mName = monthName();
			if (mName > 0) {
				// month-name first: "Jan 5, 2003", "Jan-03"
				if (!separator())
					return null;
				int a = number(dg);
				if (a < 0)
					return null;
				int ad = dg[0];
				int save = pos;
				if (separator()) {
					int y = number(dg);
					if (y >= 0)
						return new int[] { fullYear(y, dg[0]), mName, a, 15 };
				}
				pos = save;
				// A lone number after a month name is a year if it has more than two digits or
				// exceeds 31. "Jan-2003" and "Jan-45" give the first of that month; "Jan 5" gives
				// a day of the current year.
				if (ad > 2 || a > 31)
					return new int[] { fullYear(a, ad), mName, 1, 17 };
				return new int[] { currentYear(), mName, a, 16 };
			}
			int a = number(dg);
			if (a < 0)
				return null;
			int ad = dg[0];
			if (!separator())
				return null;
			mName = monthName();
			if (mName > 0) {
				// "5-Jan-03", "5-Jan"
				int save = pos;
				if (separator()) {
					int y = number(dg);
					if (y >= 0)
						return new int[] { fullYear(y, dg[0]), mName, a, 15 };
				}
				pos = save;
				return new int[] { currentYear(), mName, a, 16 };
			}
			int b = number(dg);
			if (b < 0)
				return null;
			int save = pos;
			int c = -1, cd = 0;
			if (separator()) {
				c = number(dg);
				cd = dg[0];
				if (c < 0)
					pos = save;
			}
			// A first number of more than two digits, or a year-first locale, means y/m/d, which
			// needs all three numbers.
			if (ad > 2 || order == 2) {
				if (c < 0)
					return null;
				return new int[] { fullYear(a, ad), b, c, 14 };
			}
			if (c < 0) {
				// two numbers: a date of the current year
				return order == 1 ? new int[] { currentYear(), b, a, 14 } : new int[] { currentYear(), a, b, 14 };
			}
			// The month is not range-checked here; stringToDateTime rejects months outside 1 to
			// 12.
			return order == 1 ? new int[] { fullYear(c, cd), b, a, 14 } : new int[] { fullYear(c, cd), a, b, 14 };
		}

		static int currentYear() {
			return Calendar.getInstance().get(Calendar.YEAR);
		}

		/** {hour, minute, second, format} or null. */
		int[] readTime() {
			int h = number(null);
			if (h < 0)
				return null;
			int m = 0, sec = 0;
			boolean seconds = false;
			// Without a ':' the number counts as an hour only when an AM/PM marker follows, as in
			// "5 pm".
			if (pos < s.length() && s.charAt(pos) == ':') {
				pos++;
				m = number(null);
				if (m < 0 || m > 59)
					return null;
				if (pos < s.length() && s.charAt(pos) == ':') {
					pos++;
					sec = number(null);
					if (sec < 0 || sec > 59)
						return null;
					seconds = true;
				}
			} else if (!hasMarkerAhead())
				return null;
			skipSpaces();
			int marker = marker();
			if (marker >= 0) {
				if (h < 1 || h > 12)
					return null;
				// 12 AM becomes hour 0 and 12 PM stays 12.
				h = h % 12 + (marker == 1 ? 12 : 0);
				return new int[] { h, m, sec, seconds ? 19 : 18 };
			}
			if (h > 23)
				return null;
			return new int[] { h, m, sec, seconds ? 21 : 20 };
		}

		private boolean hasMarkerAhead() {
			int save = pos;
			skipSpaces();
			boolean r = marker() >= 0;
			pos = save;
			return r;
		}

		/** 0 for AM, 1 for PM, -1 for none. */
		int marker() {
			String rest = s.substring(pos).toLowerCase();
			for (int i = 0; i < 2; i++) {
				// For each marker, the locale's form is tried first, then "am"/"pm", then the
				// single letters "a"/"p". AM forms are all tried before PM forms.
				String[] forms = { ampm[i].toLowerCase(), i == 0 ? "am" : "pm", i == 0 ? "a" : "p" };
				for (int k = 0; k < forms.length; k++) {
					if (forms[k].length() > 0 && rest.startsWith(forms[k])) {
						pos += forms[k].length();
						return i;
					}
				}
			}
			return -1;
		}
	}
}
