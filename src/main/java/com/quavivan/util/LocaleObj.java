package com.quavivan.util;

/**
 * An object that belongs to one kind (its object type) and one pair of locales, kept in a
 * LocaleObjCache.
 */
public abstract class LocaleObj extends Obj {
	private static int s_nextObjType;

	public int m_objType;
	public int m_lcidFormat;
	public int m_lcidUI;

	protected LocaleObj(int objType) {
		m_objType = objType;
	}

	protected LocaleObj(int objType, int lcidFormat, int lcidUI) {
		m_objType = objType;
		m_lcidFormat = lcidFormat;
		m_lcidUI = lcidUI;
	}

	/**
	 * A new object type, one per kind of locale object.
	 */
	public static synchronized int getNextObjType() {
		// Pre-increment, so the first type handed out is 1. Synchronized, so two kinds never get
		// the same type.
		return ++s_nextObjType;
	}

	/**
	 * Both locales must be equal. The object type is not checked here.
	 */
	public boolean matches(int lcidFormat, int lcidUI) {
		return m_lcidFormat == lcidFormat && m_lcidUI == lcidUI;
	}
}
