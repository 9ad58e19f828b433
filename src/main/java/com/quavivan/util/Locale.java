package com.quavivan.util;

import java.text.Collator;

/**
 * Locale ids and the locale data built from them. A locale id packs the language code in bits
 * 0-10 and the country code in bits 11-21, each two letters of five bits (a=1 ... z=26), and a
 * variant from bit 22. Ids with bit 29 or 30 set are internal locales, which use the fixed
 * en-US conventions of formulas and format codes.
 */
public final class Locale {
	/**
	 * The UI locale that is always available: en-US.
	 */
	public static final int EN_US = 1415342;

	/**
	 * Bits 29 and 30. makeLocaleID keeps the variant to bits 22-28, so it never makes an internal
	 * id.
	 */
	private static final int INTERNAL_MASK = 0x60000000;

	private static boolean s_factorySet;
	private static int s_default;

	private static final String[] EURO_COUNTRIES = { "AT", "BE", "CY", "DE", "EE", "ES", "FI", "FR",
			"GR", "HR", "IE", "IT", "LT", "LU", "LV", "MT", "NL", "PT", "SI", "SK" };

	private static final String[] LANGUAGES = { "ar", "eu", "pt_BR", "bg", "hr", "cs", "da", "nl",
			"en", "et", "fi", "fr", "de", "el", "he", "hu", "pt", "hi", "it", "ja", "ko", "lv", "lt",
			"no", "pl", "ro", "ru", "sr", "zh_CN", "sk", "sl", "es", "sv", "th", "zh_TW", "tr", "vi" };

	private Locale() {
	}

	/**
	 * Installs the locale data of the Java runtime as the source of locale information; done
	 * once.
	 */
	public static synchronized void setDefaultLocaleInfoFactory() {
		// Only the first call reads the runtime default; later changes to the default are not
		// seen.
		if (!s_factorySet) {
			s_factorySet = true;
			java.util.Locale l = java.util.Locale.getDefault();
			s_default = makeLocaleID(l.getLanguage(), l.getCountry(), (short) 0);
			// A language that is not two letters a-z gives id 0, so the default falls back to
			// en-US.
			if (s_default == 0)
				s_default = EN_US;
		}
	}

	/**
	 * The id of the runtime's default locale.
	 */
	public static int getDefault() {
		setDefaultLocaleInfoFactory();
		return s_default;
	}

	/**
	 * Letters are case-insensitive and only the first two count. Example: "en" gives 5<<5 | 14 =
	 * 174.
	 */
	private static int code(String s) {
		if (s == null || s.length() < 2)
			return 0;
		int a = Character.toLowerCase(s.charAt(0)) - 'a' + 1;
		int b = Character.toLowerCase(s.charAt(1)) - 'a' + 1;
		if (a < 1 || a > 26 || b < 1 || b > 26)
			return 0;
		// The largest code is 26<<5 | 26 = 858, which fits below bit 11.
		return (a << 5) | b;
	}

	private static String letters(int code, boolean upper) {
		if (code == 0)
			return "";
		char base = upper ? 'A' : 'a';
		return new String(new char[] { (char) (base + ((code >> 5) & 0x1f) - 1), (char) (base + (code & 0x1f) - 1) });
	}

	/**
	 * Example: en 174 | (US 691 << 11) = 1415342, which is EN_US. A bad country gives no country
	 * bits; a bad language makes the whole id 0.
	 */
	public static int makeLocaleID(String language, String country, short variant) {
		int lang = code(language);
		if (lang == 0)
			return 0;
		return lang | (code(country) << 11) | ((variant & 0x7f) << 22);
	}

	public static boolean isAnyInternalLocale(int lcid) {
		return (lcid & INTERNAL_MASK) != 0;
	}

	/**
	 * The locale of the id; internal ids are en-US.
	 */
	private static int external(int lcid) {
		// Id 0 is read as en-US as well.
		return (lcid == 0 || isAnyInternalLocale(lcid)) ? EN_US : lcid;
	}

	public static String getLanguage(int lcid) {
		return letters(external(lcid) & 0x3ff, false);
	}

	public static String getCountry(int lcid) {
		return letters((external(lcid) >> 11) & 0x3ff, true);
	}

	public static java.util.Locale getJavaLocale(int lcid) {
		return new java.util.Locale(getLanguage(lcid), getCountry(lcid));
	}

	public static boolean areSameLanguage(int lcid1, int lcid2) {
		return (external(lcid1) & 0x3ff) == (external(lcid2) & 0x3ff);
	}

	/**
	 * True when the format tokens of the locale come from its own localized resources: a UI
	 * language other than English (the base resources) whose resources are present.
	 */
	public static boolean isKnownRegionalLocale(int lcid) {
		return lcid != 0 && !isAnyInternalLocale(lcid) && !getLanguage(lcid).equals("en")
				&& isAvailableUILocale(lcid);
	}

	/**
	 * The UI locales whose resources are present: English, which the base resources hold, and
	 * each language with a localized resources class.
	 */
	public static boolean isAvailableUILocale(int lcid) {
		String lang = getLanguage(lcid);
		if (lang.equals("en"))
			return true;
		try {
			// The lookup uses the language only, so pt and pt_BR find the same class.
			Class.forName(Resources.class.getName() + "_" + lang);
			return true;
		} catch (Throwable t) {
			return false;
		}
	}

	/**
	 * The languages the UI offers: only those with resources, or all it knows.
	 */
	public static int[] getInstalledLanguages(boolean installedOnly) {
		IntArrayList list = new IntArrayList();
		for (int i = 0; i < LANGUAGES.length; i++) {
			String l = LANGUAGES[i];
			// Example: "pt_BR" gives language pt and country BR, and "en" gives no country.
			int id = makeLocaleID(l.substring(0, 2), l.length() > 3 ? l.substring(3) : "", (short) 0);
			if (!installedOnly || isAvailableUILocale(id))
				list.add(id);
		}
		return list.toArray();
	}

	/**
	 * The names of the languages, in the language of the UI locale.
	 */
	public static String[] getLanguageNames(int[] lcids, int uiLcid) {
		java.util.Locale ui = getJavaLocale(uiLcid);
		String[] names = new String[lcids.length];
		for (int i = 0; i < lcids.length; i++) {
			java.util.Locale l = getJavaLocale(lcids[i]);
			String name = l.getDisplayLanguage(ui);
			// The country name is omitted only when no bits are set from bit 11 up.
			String country = (lcids[i] >> 11) == 0 ? "" : l.getDisplayCountry(ui);
			names[i] = country.length() == 0 ? name : name + " (" + country + ")";
		}
		return names;
	}

	/**
	 * The Windows code page of the locale's text.
	 */
	public static short getCodePage(int lcid) {
		String l = getLanguage(lcid);
		if (l.equals("ja"))
			return 932;
		if (l.equals("zh"))
			return (short) (getCountry(lcid).equals("CN") || getCountry(lcid).equals("SG") ? 936 : 950);
		if (l.equals("ko"))
			return 949;
		if (l.equals("th"))
			return 874;
		if (in(l, "cs pl hu hr sk sl ro sq bs"))
			return 1250;
		if (in(l, "ru uk bg be mk sr kk"))
			return 1251;
		if (l.equals("el"))
			return 1253;
		if (in(l, "tr az"))
			return 1254;
		if (in(l, "he iw yi"))
			return 1255;
		if (in(l, "ar fa ur"))
			return 1256;
		if (in(l, "et lv lt"))
			return 1257;
		if (l.equals("vi"))
			return 1258;
		return 1252;
	}

	private static boolean in(String lang, String list) {
		// The padding makes only whole codes match, so "r" is not found inside "ru".
		return (" " + list + " ").indexOf(" " + lang + " ") >= 0;
	}

	/**
	 * The script family: 1 Latin, Greek and Cyrillic, 2 the other left-to-right scripts, 3 the
	 * right-to-left scripts, 4 the East Asian scripts.
	 */
	public static int getFamily(int lcid) {
		String l = getLanguage(lcid);
		if (in(l, "ar he iw fa ur yi"))
			return 3;
		if (in(l, "ja zh ko"))
			return 4;
		if (in(l, "th hi ta te kn ml bn gu pa mr lo km vi"))
			return 2;
		return 1;
	}

	public static boolean isEuroCountry(int lcid) {
		String c = getCountry(lcid);
		for (int i = 0; i < EURO_COUNTRIES.length; i++) {
			// An id without a country gives "" and is never a euro country.
			if (EURO_COUNTRIES[i].equals(c))
				return true;
		}
		return false;
	}

	public static String getDocFontSerif(int lcid) {
		String l = getLanguage(lcid);
		if (l.equals("ja"))
			return "MS PMincho";
		if (l.equals("ko"))
			return "Batang";
		// The serif font follows the code page, so zh-SG gets SimSun like zh-CN.
		if (l.equals("zh"))
			return getCodePage(lcid) == 936 ? "SimSun" : "PMingLiU";
		return "Times New Roman";
	}

	public static String getDocFontSansSerif(int lcid) {
		String l = getLanguage(lcid);
		if (l.equals("ja"))
			return "MS PGothic";
		if (l.equals("ko"))
			return "Gulim";
		if (l.equals("zh"))
			return getCodePage(lcid) == 936 ? "SimHei" : "PMingLiU";
		return "Arial";
	}

	/**
	 * The font of the user interface: the runtime's dialog font.
	 */
	public static String getUIFont(int lcid) {
		// The result is the same for every locale.
		return "Dialog";
	}

	public static BasicLocaleInfo getDefaultBasicLocaleInfo() {
		return getBasicLocaleInfo(null, getDefault(), getDefault());
	}

	public static BasicLocaleInfo getBasicLocaleInfo(Group group, int lcid) {
		return getBasicLocaleInfo(group, lcid, lcid);
	}

	/**
	 * These caches are shared by all groups; a group's own table is checked first.
	 */
	private static final LocaleObjCache s_basicCache = new LocaleObjCache(8);
	private static final LocaleObjCache s_extendedCache = new LocaleObjCache(8);

	/**
	 * The basic locale information of the two locales, from the group's cache or made new.
	 */
	public static BasicLocaleInfo getBasicLocaleInfo(Group group, int lcidFormat, int lcidUI) {
		// The group's table is read without the shared lock, which is taken only on a miss.
		LocaleObj obj = group == null ? null
				: group.getLocaleObj(BasicLocaleInfo.OBJ_TYPE, lcidFormat, lcidUI);
		if (obj == null) {
			synchronized (s_basicCache) {
				obj = s_basicCache.get(lcidFormat, lcidUI);
				if (obj == null) {
					// The info is built with the group that first asked for it and then shared
					// with every group through the cache.
					obj = new BasicLocaleInfo(group, lcidFormat, lcidUI);
					s_basicCache.add(obj);
				}
			}
			// Registering the info in the group lets that group's later calls skip the shared
			// lock.
			if (group != null)
				group.addLocaleObj(obj);
		}
		return (BasicLocaleInfo) obj;
	}

	public static ExtendedLocaleInfo getExtendedLocaleInfo(Group group, int lcidFormat, int lcidUI) {
		LocaleObj obj = group == null ? null
				: group.getLocaleObj(ExtendedLocaleInfo.OBJ_TYPE, lcidFormat, lcidUI);
		if (obj == null) {
			synchronized (s_extendedCache) {
				obj = s_extendedCache.get(lcidFormat, lcidUI);
				if (obj == null) {
					// Extended info is built without a group.
					obj = new ExtendedLocaleInfo(lcidFormat, lcidUI);
					s_extendedCache.add(obj);
				}
			}
			if (group != null)
				group.addLocaleObj(obj);
		}
		return (ExtendedLocaleInfo) obj;
	}

	public static StringComparator getStringComparator(Group group) {
		// The group must not be null here, unlike in getTextConverter.
		return StringComparator.getStringComparator(group, group.getFormatLocale(), group.getUILocale());
	}

	public static StringComparator getDefaultStringComparator() {
		return StringComparator.getStringComparator(null, getDefault(), getDefault());
	}

	public static TextConverter getTextConverter(Group group) {
		// A null group uses the code page of the runtime's default locale.
		return new TextConverter(group == null ? getCodePage(getDefault()) : group.getCodePage());
	}

	/**
	 * The collator of the runtime for the locale.
	 */
	static Collator getCollator(int lcid) {
		return Collator.getInstance(getJavaLocale(lcid));
	}
}
