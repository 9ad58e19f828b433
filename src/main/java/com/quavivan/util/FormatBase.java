package com.quavivan.util;

import java.util.BitSet;

/**
 * Base of the format objects. Each property of a format is named by an EProperty; the format
 * keeps which properties are defined (set on this format) and which are used (applied where the
 * format goes).
 */
public abstract class FormatBase extends Element {

	/**
	 * The key of one format property. Every key gets its own number.
	 */
	public static class EProperty implements java.io.Serializable {
		/**
		 * Shared by all keys and only read and bumped under the class lock, so no two keys get the
		 * same index.
		 */
		private static int s_count;
		private final int m_index;

		protected EProperty() {
			synchronized (EProperty.class) {
				m_index = s_count++;
			}
		}

		public final int getIndex() {
			return m_index;
		}

		/**
		 * The number of keys made so far; the setAll methods cover indexes 0 to count - 1, so keys
		 * made later are not included.
		 */
		static synchronized int count() {
			return s_count;
		}
	}

	/** The object the format belongs to, which gives its group; null for a free-standing format. */
	protected GroupHolder m_owner;
	/**
	 * Bit i of each set belongs to the property whose index is i.
	 */
	private BitSet m_defined = new BitSet();
	private BitSet m_used = new BitSet();
	/** The properties ever given a state through setPropertyValid. */
	private BitSet m_touched = new BitSet();

	protected FormatBase() {
	}

	protected FormatBase(GroupHolder owner) {
		m_owner = owner;
	}

	public Group getGroup() {
		return m_owner == null ? null : m_owner.getGroup();
	}

	/**
	 * A format can be edited when it belongs to an object; a free-standing one is a sample.
	 */
	public boolean isEditable() {
		return m_owner != null;
	}

	protected void setPropertyValid(EProperty property, boolean valid) {
		m_defined.set(property.getIndex(), valid);
		// a property given a value is applied where the format goes; one the cells disagree on is not
		m_used.set(property.getIndex(), valid);
		// Touched is set whatever valid is, so a property made undefined still counts as touched.
		m_touched.set(property.getIndex());
	}

	public void setUndefined(EProperty property) {
		setPropertyValid(property, false);
	}

	public boolean isPropertyTouched(EProperty property) {
		return m_touched.get(property.getIndex());
	}

	/**
	 * Whether the property was set on this format and is defined.
	 */
	public boolean isPropertySet(EProperty property) {
		// Defined alone is not enough, since setAllDefined sets bits without touching them.
		return isPropertyTouched(property) && isPropertyValid(property);
	}

	public boolean hasSetProperties() {
		// True only while some touched property is still defined.
		return m_defined.intersects(m_touched);
	}

	public boolean isPropertyValid(EProperty property) {
		return m_defined.get(property.getIndex());
	}

	public boolean isUndefined(EProperty property) {
		return !isPropertyValid(property);
	}

	public boolean isUsed(EProperty property) {
		return m_used.get(property.getIndex());
	}

	public void setUsed(EProperty property, boolean used) {
		m_used.set(property.getIndex(), used);
	}

	/**
	 * Makes every property undefined.
	 */
	public void resetToDefaults() {
		// All three sets are cleared, so isPropertySet, hasSetProperties and isAnyUsed all turn
		// false.
		m_defined.clear();
		m_touched.clear();
		m_used.clear();
	}

	public boolean isAnythingDefined() {
		return !m_defined.isEmpty();
	}

	public boolean isAnyUsed() {
		return !m_used.isEmpty();
	}

	public void setAllDefined(boolean defined) {
		if (defined)
			m_defined.set(0, EProperty.count());
		else
			m_defined.clear();
	}

	public void setAllFormatsUsed(boolean used) {
		if (used)
			m_used.set(0, EProperty.count());
		else
			m_used.clear();
	}

	protected void copyFrom(Copyable source, CopyInfo info) {
		super.copyFrom(source, info);
		FormatBase other = (FormatBase) source;
		// Cloned so that the copy and its source never share a bit set.
		m_defined = (BitSet) other.m_defined.clone();
		m_used = (BitSet) other.m_used.clone();
		m_touched = (BitSet) other.m_touched.clone();
	}

	public int compare(Copyable other, CopyInfo info) {
		int r = super.compare(other, info);
		if (r != 0)
			return r;
		FormatBase f = (FormatBase) other;
		// Only the defined bits count: formats that differ only in used or touched compare equal,
		// and any difference gives 1, not an order.
		return m_defined.equals(f.m_defined) ? 0 : 1;
	}

	/** Marks the property set (valid) or not; a format that describes many objects keeps it only while they agree. */
	protected void markChanged(EProperty property, boolean valid) { setPropertyValid(property, valid); }
	public boolean isSet(EProperty property) { return isPropertySet(property); }
	public boolean isSetProperty(EProperty property) { return isPropertySet(property); }
	public boolean hasChanges() { return hasSetProperties(); }
	public boolean isAnyDefined() { return isAnythingDefined(); }
	public void reset() { resetToDefaults(); }
}
