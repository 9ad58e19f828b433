package com.quavivan.util;

import java.util.ArrayList;
import java.util.Collections;

/**
 * A list of strings, kept sorted or in the order added, with or without duplicates. With
 * counting, adding a string again counts it instead.
 */
public class StringArray {
	private final ArrayList<String> m_list = new ArrayList<String>();
	/**
	 * Runs parallel to m_list: the count at index i belongs to the string at index i, so every
	 * insert and removal touches both lists.
	 */
	private final ArrayList<Integer> m_counts = new ArrayList<Integer>();
	private boolean m_sorted;
	private boolean m_allowDuplicates = true;
	private boolean m_counting;

	public StringArray() {
	}

	public StringArray(String[] values, boolean sorted, boolean allowDuplicates, boolean counting) {
		m_sorted = sorted;
		m_allowDuplicates = allowDuplicates;
		m_counting = counting;
		if (values != null) {
			for (int i = 0; i < values.length; i++)
				add(values[i]);
		}
	}

	/**
	 * Adds the string and returns its index. When duplicates are not allowed and the string is
	 * held, its index is returned (and its count raised when counting).
	 */
	public int add(String s) {
		int i = find(s);
		// With counting on, a held string is only counted, even when duplicates are allowed, so it
		// never appears twice.
		if (i >= 0 && (!m_allowDuplicates || m_counting)) {
			if (m_counting)
				m_counts.set(i, Integer.valueOf(m_counts.get(i).intValue() + 1));
			return i;
		}
		// A sorted list takes the binary-search slot so it stays ordered; an unsorted one appends.
		int at = m_sorted ? insertionPoint(s) : m_list.size();
		m_list.add(at, s);
		m_counts.add(at, Integer.valueOf(1));
		return at;
	}

	private int insertionPoint(String s) {
		int i = Collections.binarySearch(m_list, s);
		// binarySearch gives -(slot) - 1 for an absent string, e.g. -3 becomes slot 2.
		return i >= 0 ? i : -i - 1;
	}

	/**
	 * The index of the string, or -1.
	 */
	public int find(String s) {
		// Null is never reported as held.
		if (s == null)
			return -1;
		if (m_sorted) {
			int i = Collections.binarySearch(m_list, s);
			return i >= 0 ? i : -1;
		}
		return m_list.indexOf(s);
	}

	public boolean remove(String s) {
		int i = find(s);
		if (i < 0)
			return false;
		m_list.remove(i);
		m_counts.remove(i);
		return true;
	}

	public void clear() {
		m_list.clear();
		m_counts.clear();
	}

	public int getSize() {
		return m_list.size();
	}

	public String getString(int i) {
		return m_list.get(i);
	}

	public int getCount(int i) {
		return m_counts.get(i).intValue();
	}

	public String[] getArray() {
		return m_list.toArray(new String[m_list.size()]);
	}

	/**
	 * Turning duplicates off removes the duplicates held.
	 */
	public void setAllowDuplicates(boolean allow) {
		m_allowDuplicates = allow;
		if (!allow) {
			// Walks from the end so removals never shift the indices still to visit; the first of
			// equal strings stays, and later copies are dropped with their counts. Index 0 has
			// nothing before it.
			for (int i = m_list.size() - 1; i > 0; i--) {
				if (m_list.indexOf(m_list.get(i)) < i) {
					m_list.remove(i);
					m_counts.remove(i);
				}
			}
		}
	}
}
