/*
 * Holds the index of one of the book's value formats, plus a sample value for previews; setting
 * the index marks the eFormat property valid, and reset, copy and compare extend the inherited
 * versions with the index.
 */
package com.quavivan.util;

/**
 * A number format: the index of a value format of the book.
 */
public class NumberFormatImpl extends PropertyFormat implements NumberFormat {
	private int m_formatIndex;
	private CellValue m_sample;

	public NumberFormatImpl(GroupHolder owner) {
		super(owner);
	}

	public int getFormatIndex() {
		return m_formatIndex;
	}

	public void setFormatIndex(int index) {
		m_formatIndex = index;
		setPropertyValid(eFormat, true);
	}

	public void setValueFormatSampleValue(CellValue value) {
		m_sample = value;
	}

	public CellValue getValueFormatSampleValue() {
		return m_sample;
	}

	public void resetToDefaults() {
		super.resetToDefaults();
		m_formatIndex = 0;
	}

	protected void copyFrom(Copyable source, CopyInfo info) {
		super.copyFrom(source, info);
		NumberFormatImpl other = (NumberFormatImpl) source;
		m_formatIndex = other.m_formatIndex;
		// The copy also carries over the sample value.
		m_sample = other.m_sample;
	}

	public int compare(Copyable other, CopyInfo info) {
		int r = super.compare(other, info);
		// The sample is ignored here, and the result is only 0 or 1, not an order: indexes 3 and 5
		// give 1.
		return r != 0 ? r : (m_formatIndex == ((NumberFormatImpl) other).m_formatIndex ? 0 : 1);
	}
}
