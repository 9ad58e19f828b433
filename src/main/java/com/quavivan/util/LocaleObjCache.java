package com.quavivan.util;

/**
 * A small cache of locale objects, most recently added or found first. When full, the least
 * recently used object is dropped. Callers synchronize.
 */
public class LocaleObjCache {
	private final LocaleObj[] m_objs;
	private int m_count;

	public LocaleObjCache(int size) {
		m_objs = new LocaleObj[Math.max(1, size)];
	}

	public void add(LocaleObj obj) {
		// At most length entries are kept. When full, n is length - 1, so the shift drops the
		// last, least recently used, object.
		int n = Math.min(m_count, m_objs.length - 1);
		System.arraycopy(m_objs, 0, m_objs, 1, n);
		m_objs[0] = obj;
		m_count = n + 1;
	}

	/**
	 * The object for the two locales, of any type.
	 */
	public LocaleObj get(int lcidFormat, int lcidUI) {
		for (int i = 0; i < m_count; i++) {
			if (m_objs[i].matches(lcidFormat, lcidUI))
				return touch(i);
		}
		return null;
	}

	public LocaleObj get(int objType, int lcidFormat, int lcidUI) {
		for (int i = 0; i < m_count; i++) {
			if (m_objs[i].m_objType == objType && m_objs[i].matches(lcidFormat, lcidUI))
				return touch(i);
		}
		return null;
	}

	private LocaleObj touch(int i) {
		LocaleObj obj = m_objs[i];
		// Shifts the i entries in front of the found one down by one and puts it first. The count
		// stays the same.
		System.arraycopy(m_objs, 0, m_objs, 1, i);
		m_objs[0] = obj;
		return obj;
	}
}
