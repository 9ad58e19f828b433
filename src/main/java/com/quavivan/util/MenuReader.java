package com.quavivan.util;

/**
 * Reads the entries of a menu template one by one. hasMore moves to the next entry and fills
 * kind (0 ends a menu level), id, flags, text, mnemonic and tooltip. A template that the resource
 * table does not hold has no entries.
 */
public class MenuReader {
	public int kind;
	public int id;
	public int flags;
	public String text;
	public char mnemonic;
	public String tooltip;

	private final Entry[] m_entries;
	private int m_next;
	private final boolean m_traced;

	/**
	 * One entry of a menu template.
	 */
	public static class Entry {
		public final int kind, id, flags;
		public final String text, tooltip;
		public final char mnemonic;

		public Entry(int kind, int id, int flags, String text, char mnemonic, String tooltip) {
			this.kind = kind;
			this.id = id;
			this.flags = flags;
			this.text = text;
			this.mnemonic = mnemonic;
			this.tooltip = tooltip;
		}
	}

	public MenuReader(Entry[] entries, boolean traced) {
		// A null template reads as no entries, so the first hasMore returns false.
		m_entries = entries == null ? new Entry[0] : entries;
		m_traced = traced;
	}

	public boolean hasMore() {
		if (m_next >= m_entries.length)
			return false;
		// Each call copies the next entry into the public fields. Once hasMore returns false, the
		// fields still hold the last entry read.
		Entry e = m_entries[m_next++];
		kind = e.kind;
		id = e.id;
		flags = e.flags;
		text = e.text;
		mnemonic = e.mnemonic;
		tooltip = e.tooltip;
		return true;
	}

	/**
	 * Whether building this menu is traced in the debug log.
	 */
	public boolean isTraced() {
		return m_traced;
	}
}
