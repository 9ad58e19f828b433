package com.quavivan.util;

/**
 * Makes instances of a class named by a string, loaded when first needed.
 */
public class ClassInstantiator {
	private final String m_className;
	private Class m_class;

	public ClassInstantiator(String className) {
		m_className = className;
	}

	public Object newInstance(Object[] args) throws ClassNotFoundException {
		// The class is looked up on the first call only. A failed lookup throws, stores nothing,
		// and is tried again on the next call.
		if (m_class == null)
			m_class = Class.forName(m_className);
		return ObjConst.newInstance(m_class, args);
	}
}
