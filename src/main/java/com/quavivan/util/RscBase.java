package com.quavivan.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Base of the resource tables. A Resources class lists its keys in a static String array; the id
 * of a resource is 0x40000000 plus the index of its key, and getResourceData gives its value.
 * Strings, string tokens, image data, menus and dialog layouts are read through the id.
 */
public abstract class RscBase extends LocaleObj {
	/**
	 * The first resource id.
	 */
	public static final int BASE_ID = 0x40000000;

	/**
	 * Loads the resources class for a UI locale.
	 */
	public static final Loader rscLoader = new Loader();

	/**
	 * Per class, the number of keys of its table.
	 */
	private static final java.util.Map s_keyCounts = new java.util.HashMap();

	private static final java.util.Map s_instances = new java.util.HashMap();

	/**
	 * Finds, for a resources class and a UI locale, the class of that locale: the class named
	 * with _language_COUNTRY, then with _language, then the class itself.
	 */
	public static class Loader {
		public Object load(Class cls, int lcidUI) throws Exception {
			// Names go from most to least specific, so the language and country class wins over
			// the language-only class.
			String lang = Locale.getLanguage(lcidUI);
			String country = Locale.getCountry(lcidUI);
			String[] names = { cls.getName() + "_" + lang + "_" + country, cls.getName() + "_" + lang };
			for (int i = 0; i < names.length; i++) {
				try {
					Class c = Class.forName(names[i], true, cls.getClassLoader());
					// A found class that does not extend cls is skipped. Failures other than a
					// missing class, such as no no-argument constructor, are thrown to the caller.
					if (cls.isAssignableFrom(c))
						return c.getDeclaredConstructor().newInstance();
				} catch (ClassNotFoundException e) {
					// try the next name
				}
			}
			// Neither localized class exists, so the base class is used.
			return cls.getDeclaredConstructor().newInstance();
		}
	}

	protected RscBase(int objType) {
		super(objType);
	}

	/**
	 * The value of a resource, or null when the id is not in this table.
	 */
	public abstract String getResourceData(int id);

	/**
	 * The value of a resource of the given kind; an id not in the table gives empty data.
	 */
	public String getResourceData(short kind, int id) {
		String s = getResourceData(id);
		// An id not in the table gives the empty string, never null.
		return s == null ? "" : s;
	}

	/**
	 * The index of a resource id in this table, or -1 when it is outside it.
	 */
	protected int getRscIndex(int id, int base) {
		// With base 0x40000000 and 10 keys, id 0x40000009 gives 9 and 0x4000000A gives -1.
		int index = id - base;
		return (index >= 0 && index < getKeyCount()) ? index : -1;
	}

	/**
	 * The number of keys of this table: the length of the longest static String array of the
	 * class (its key list).
	 */
	private int getKeyCount() {
		Class cls = getClass();
		// Counted once per class under the map's lock, then read from the cache.
		synchronized (s_keyCounts) {
			Integer n = (Integer) s_keyCounts.get(cls);
			if (n == null) {
				int count = 0;
				// Walks up to, but not into, RscBase, so key lists declared in intermediate
				// classes count too.
				for (Class c = cls; c != RscBase.class && c != null; c = c.getSuperclass()) {
					Field[] fields = c.getDeclaredFields();
					for (int i = 0; i < fields.length; i++) {
						Field f = fields[i];
						// Only static String[] fields named ...Keys or ...Names count, and the
						// longest wins. A class with none has 0 keys, so every id is outside it.
						if (Modifier.isStatic(f.getModifiers()) && f.getType() == String[].class
								&& (f.getName().endsWith("Keys") || f.getName().endsWith("Names"))) {
							try {
								f.setAccessible(true);
								String[] keys = (String[]) f.get(null);
								if (keys != null && keys.length > count)
									count = keys.length;
							} catch (Exception e) {
								// not readable: not a key list
							}
						}
					}
				}
				n = Integer.valueOf(count);
				s_keyCounts.put(cls, n);
			}
			return n.intValue();
		}
	}

	/**
	 * An id read as a number: ids are kept with or without the base.
	 */
	public int normalizeID(int id) {
		// Bit 30 marks a full id: 5 becomes 0x40000005, while 0x40000005 stays as it is.
		return (id & BASE_ID) != 0 ? id : id + BASE_ID;
	}

	/**
	 * True when the two ids name the same resource.
	 */
	public boolean matchID(int id1, int id2) {
		return normalizeID(id1) == normalizeID(id2);
	}

	/**
	 * The id written at pos in a resource data string: two characters, high half first.
	 */
	public static int readId(String data, int pos) {
		// Each char holds 16 bits, so the chars 0x4000 and 0x0005 give 0x40000005.
		return (data.charAt(pos) << 16) | data.charAt(pos + 1);
	}

	public String getString(int id) {
		return getResourceData(id);
	}

	/**
	 * The string as a short label: without its mnemonic marks (&), its accelerator (after a tab)
	 * and a trailing ellipsis.
	 */
	public String getShortPresentationString(int id) {
		String s = getString(id);
		if (s == null)
			return null;
		// The accelerator is cut first, so its marks and dots are never read as part of the label.
		int tab = s.indexOf('\t');
		if (tab >= 0)
			s = s.substring(0, tab);
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// An '&' is dropped and the next character kept, so && gives one &. A lone & at the
			// end stays.
			if (c == '&' && i + 1 < s.length())
				c = s.charAt(++i);
			sb.append(c);
		}
		// Trimmed before the ellipsis test, and the rest is not trimmed again. For example, "Save
		// &As...\tCtrl+S" gives "Save As".
		s = sb.toString().trim();
		return s.endsWith("...") ? s.substring(0, s.length() - 3) : s;
	}

	/**
	 * The mnemonic of the string: the character after its first single '&', or '\0'.
	 */
	public char getChar(int id) {
		String s = getString(id);
		if (s != null) {
			// An escaped '&&' is skipped whole, so in R&&&D the mnemonic is D.
			for (int i = 0; i + 1 < s.length(); i++) {
				if (s.charAt(i) == '&') {
					if (s.charAt(i + 1) != '&')
						return s.charAt(i + 1);
					i++;
				}
			}
		}
		return '\0';
	}

	/**
	 * A list resource: its lines; an empty value is an empty list.
	 */
	public String[] getStringArray(int id) {
		String s = getString(id);
		if (s == null || s.length() == 0)
			return new String[0];
		// Limit -1 keeps empty lines, trailing ones too: "a\n\nb" gives three lines, and "a\n"
		// gives two.
		return s.split("\n", -1);
	}

	public WeightedString getStringToken(WeightTable table, int id) {
		String s = getString(id);
		return new WeightedString(table, s == null ? "" : s);
	}

	public WeightedString getStringToken(Group group, int id) {
		return getStringToken(WeightTable.getWeightTable(group), id);
	}

	/**
	 * The first character of the string as a token; an empty string gives '\ufffd'.
	 */
	public WeightedChar getCharToken(Group group, int id) {
		String s = getString(id);
		// A missing or empty string gives U+FFFD.
		return new WeightedChar(WeightTable.getWeightTable(group),
				s == null || s.length() == 0 ? '\ufffd' : s.charAt(0));
	}

	/**
	 * The bytes of an image resource, one per character, or null when the table holds none.
	 */
	public byte[] getImageData(int id) {
		String s = getResourceData(id);
		if (s == null || s.length() == 0)
			return null;
		byte[] b = new byte[s.length()];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) s.charAt(i);
		return b;
	}

	/**
	 * The menu with the id; the table holds menu templates only as its values, so a menu it does
	 * not hold is empty.
	 */
	public MenuReader getMenu(int id, int variant) {
		return new MenuReader(null, false);
	}

	/**
	 * The dialog layout with the id; a layout the table does not hold has no controls.
	 */
	public ControlSpec getDialog(int id, int variant) {
		return new ControlSpec(this, id, getString(id), null, false);
	}

	public String formatString(int id, String arg) {
		return formatString(getString(id), arg);
	}

	public String formatString(int id, String arg1, String arg2) {
		return formatString(getString(id), arg1, arg2);
	}

	/**
	 * Puts the argument in place of %1.
	 */
	public static String formatString(String format, String arg) {
		return formatString(format, arg, null);
	}

	/**
	 * Puts the arguments in place of %1 and %2.
	 */
	public static String formatString(String format, String arg1, String arg2) {
		if (format == null)
			return null;
		StringBuffer sb = new StringBuffer(format.length() + 16);
		for (int i = 0; i < format.length(); i++) {
			char c = format.charAt(i);
			// A '%' as the last character is copied. %3 and other pairs are copied as they are, %%
			// gives one %, and a null argument drops its placeholder.
			if (c == '%' && i + 1 < format.length()) {
				char d = format.charAt(i + 1);
				if (d == '1' || d == '2') {
					String a = d == '1' ? arg1 : arg2;
					if (a != null)
						sb.append(a);
					i++;
					continue;
				}
				if (d == '%') {
					sb.append('%');
					i++;
					continue;
				}
			}
			sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * The resources of the class for the group's UI locale.
	 */
	public static RscBase getResources(Class cls, Group group, boolean lock) throws Exception {
		// The group's lock is held only while its UI locale is read and the instance found.
		if (lock && group != null)
			group.getLock();
		try {
			int lcid = group == null ? Locale.getDefault() : group.getUILocale();
			// Keyed by class name and UI locale. Entries are never removed.
			Object key = cls.getName() + "/" + lcid;
			// Under the map's lock, so each key is loaded once even with concurrent callers.
			synchronized (s_instances) {
				RscBase rsc = (RscBase) s_instances.get(key);
				if (rsc == null) {
					rsc = (RscBase) rscLoader.load(cls, lcid);
					// Sets the UI locale the instance was loaded for. The format locale stays as
					// the constructor left it.
					rsc.m_lcidUI = lcid;
					s_instances.put(key, rsc);
				}
				return rsc;
			}
		} finally {
			if (lock && group != null)
				group.releaseLock();
		}
	}

	/**
	 * As getResources, with null when the class cannot be loaded.
	 */
	public static RscBase getResourcesWithoutException(Class cls, Group group, boolean lock) {
		try {
			return getResources(cls, group, lock);
		} catch (Throwable t) {
			return null;
		}
	}
}
