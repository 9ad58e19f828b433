package com.quavivan.util;

import java.util.ArrayList;

/**
 * A list of objects of one type.
 */
public class ObjList<E> {
	private final ArrayList<E> m_list = new ArrayList<E>();

	public void add(E e) {
		m_list.add(e);
	}

	public E elementAt(int i) {
		return m_list.get(i);
	}

	public int getSize() {
		return m_list.size();
	}
}
