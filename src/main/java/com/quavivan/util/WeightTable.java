package com.quavivan.util;

import java.text.CollationElementIterator;
import java.text.Collator;
import java.text.RuleBasedCollator;
import java.util.HashMap;
import java.util.Map;

/**
 * The weight table of a locale: parse weights, and collation weights made from the runtime's
 * collator for the locale. The characters up to U+07FF have table entries; a character that
 * sorts as several weights refers to a sequence in m_sortSequences. Any other character sorts by
 * its code after all of them.
 */
public class WeightTable extends WeightTableBase {
	private static final int OBJ_TYPE = getNextObjType();
	/**
	 * Only characters below U+0800 get entries: blocks 0 and 1 of 1024 each.
	 */
	private static final int TABLE_END = 0x800;

	public int[] m_latin1SortTable;
	public int[] m_localSortTable = new int[0];
	/**
	 * Min above max marks the local table as empty.
	 */
	public char m_chLocalTableMin = 1, m_chLocalTableMax = 0;
	public int[][] m_sortTable;
	public int[] m_compressions = new int[0];
	public int[] m_sortSequences;
	/**
	 * 1 when the secondaries are compared from the end of the strings (French accents), else 0.
	 */
	public int m_eCollationType;

	private static final Map s_tables = new HashMap();

	private WeightTable(int lcidFormat, int lcidUI) {
		super(OBJ_TYPE, lcidFormat, lcidUI);
	}

	/**
	 * The table of the group's format and UI locales.
	 */
	public static WeightTable getWeightTable(Group group) {
		if (group == null)
			return getWeightTable(null, Locale.getDefault());
		return get(group.getFormatLocale(), group.getUILocale());
	}

	/**
	 * The table of the given locale, with the group's UI locale.
	 */
	public static WeightTable getWeightTable(Group group, int lcid) {
		if (lcid == 0)
			lcid = group == null ? Locale.getDefault() : group.getFormatLocale();
		return get(lcid, group == null ? lcid : group.getUILocale());
	}

	private static WeightTable get(int lcidFormat, int lcidUI) {
		// The key is the language and country of the format locale plus the UI locale number;
		// locales alike in all three share one table.
		String key = Locale.getLanguage(lcidFormat) + "_" + Locale.getCountry(lcidFormat) + "/" + lcidUI;
		// The table is built under the lock, so every caller of a key gets the same table, and
		// only once it is fully built.
		synchronized (s_tables) {
			WeightTable t = (WeightTable) s_tables.get(key);
			if (t == null) {
				t = new WeightTable(lcidFormat, lcidUI);
				t.build(Locale.getCollator(lcidFormat));
				s_tables.put(key, t);
			}
			return t;
		}
	}

	/**
	 * The collation weight of one character, as the comparisons see it.
	 */
	public int getCompareWeight(char c) {
		int w;
		if (c < 0x100)
			w = m_latin1SortTable[c];
		else {
			// c >>> 10 picks a 1024-character block, e.g. U+4E00 is block 19. An unbuilt block is
			// null, and its characters weigh by their code with plain secondary and base tertiary.
			int[] block = m_sortTable[c >>> 10];
			w = block == null ? (c | 0x10000 | PLAIN_SECONDARY | TERTIARY_BASE) : block[c & 0x3ff];
		}
		// A negative entry refers to a sequence: its low 16 bits index m_sortSequences, and the
		// first weight of that sequence is returned.
		if (w < 0)
			w = m_sortSequences[w & 0xffff];
		return w;
	}

	/**
	 * True when the name must be quoted in a formula: it is empty, starts with a digit or holds a
	 * character that needs quotes.
	 */
	public boolean needsQuotes(String name) {
		return needsQuotes(name.toCharArray(), name.length());
	}

	public boolean needsQuotes(TextBuffer name) {
		return needsQuotes(name.chars, name.length());
	}

	private boolean needsQuotes(char[] chars, int length) {
		// An empty name needs quotes, and so does one starting with a digit, even when every
		// character is allowed: "2020" needs quotes, "A2020" does not.
		if (length == 0 || isDigit(getParseWeight(chars[0])))
			return true;
		for (int i = 0; i < length; i++) {
			if (needsQuotes(getParseWeight(chars[i])))
				return true;
		}
		return false;
	}

	/**
	 * Whether the collator compares accents from the end of the words, as French does: then
	 * "c\u00f4te" sorts before "cot\u00e9".
	 */
	private static boolean hasFrenchSecondary(Collator collator) {
		return collator.compare("c\u00f4te", "cot\u00e9") < 0;
	}

	private void build(Collator collator) {
		// 64 blocks of 1024 cover every char; only blocks 0 and 1 are built.
		m_sortTable = new int[64][];
		m_sortTable[0] = new int[1024];
		m_sortTable[1] = new int[1024];
		IntArrayList sequences = new IntArrayList();
		RuleBasedCollator rbc = collator instanceof RuleBasedCollator ? (RuleBasedCollator) collator : null;
		if (hasFrenchSecondary(collator))
			m_eCollationType = 1;
		for (int c = 0; c < TABLE_END; c++) {
			int weight = (c | 0x10000 | PLAIN_SECONDARY | TERTIARY_BASE);
			if (rbc != null && !Character.isSurrogate((char) c)) {
				CollationElementIterator it = rbc.getCollationElementIterator(String.valueOf((char) c));
				IntArrayList elements = new IntArrayList();
				int e;
				while ((e = it.next()) != CollationElementIterator.NULLORDER) {
					// An ignorable element (0) adds nothing.
					if (e == 0)
						continue;
					int p = CollationElementIterator.primaryOrder(e);
					// Adding 32 puts a secondary of 0 at PLAIN_SECONDARY; the cap of 0x1ff keeps
					// it within its 9 bits.
					int s = Math.min(CollationElementIterator.secondaryOrder(e) + 32, 0x1ff);
					// Only the first element takes the character's own case, width and kana bits;
					// later ones get the base, and one with no primary gets no tertiary.
					int t = p == 0 ? 0 : (elements.getSize() == 0 ? tertiaryOf((char) c) : TERTIARY_BASE);
					elements.add(p | (s << 17) | t);
				}
				// A character with no elements is ignorable and weighs 0.
				if (elements.getSize() == 0)
					weight = 0;
				else if (elements.getSize() == 1)
					weight = elements.get(0);
				else {
					// At most 31 weights are kept. The reference packs 0xc0000000, the length from
					// bit 16 and the start index, e.g. 3 weights from index 10 give 0xc003000a.
					int n = Math.min(elements.getSize(), 31);
					weight = 0xc0000000 | (n << 16) | sequences.getSize();
					for (int i = 0; i < n; i++)
						sequences.add(elements.get(i));
				}
			}
			m_sortTable[c >>> 10][c & 0x3ff] = weight;
		}
		m_latin1SortTable = new int[256];
		// A copy of the first 256 entries gives Latin-1 characters a direct lookup.
		System.arraycopy(m_sortTable[0], 0, m_latin1SortTable, 0, 256);
		m_sortSequences = sequences.toArray();
	}
}
