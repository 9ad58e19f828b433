package com.f1j.ss.pivot;

/**
 * A reference of a pivot area to one field: the field (or, for areas of a cache, the cache field
 * index), and the items of it the area takes, as cache indexes or as values of the field.
 */
public class PivotAreaItem {
	private final PivotFieldArea area;
	private final AbstractPivotField field;
	private final boolean dataItem;
	/**
	 * -1 until set.
	 */
	private int cacheIndex = -1;
	private int subtotalIndex;
	private int[] indexes = new int[0];
	private int indexCount;
	private CacheValue[] values = new CacheValue[0];
	private int valueCount;

	public PivotAreaItem(PivotFieldArea area, AbstractPivotField field, boolean dataItem) {
		this.area = area;
		this.field = field;
		this.dataItem = dataItem;
	}

	public PivotFieldArea getArea() {
		return area;
	}

	public boolean isDataItem() {
		return dataItem;
	}

	public void setCacheIndex(int cacheIndex) {
		this.cacheIndex = cacheIndex;
	}

	public int getCacheIndex() {
		return cacheIndex;
	}

	/** Which subtotal of the field the reference takes. */
	public void setSubtotalIndex(int subtotalIndex) {
		this.subtotalIndex = subtotalIndex;
	}

	public int getSubtotalIndex() {
		return subtotalIndex;
	}

	/** The field whose values the item codes name; the range's data field stands for code -2. */
	public AbstractPivotField getSourceField(PivotRange2 range) {
		return field;
	}

	/**
	 * Only ever grows, to exactly the capacity asked for, keeping the used entries.
	 */
	public void setIndexCapacity(int capacity) {
		if(capacity > indexes.length) {
			int[] grown = new int[capacity];
			System.arraycopy(indexes, 0, grown, 0, indexCount);
			indexes = grown;
		}
	}

	public void addIndex(int index) {
		// Each add past capacity grows the array by one and copies it; calling setIndexCapacity
		// first avoids that when the count is known.
		setIndexCapacity(indexCount + 1);
		indexes[indexCount++] = index;
	}

	public int getIndexCount() {
		return indexCount;
	}

	public int getIndex(int i) {
		// i must be below getIndexCount; slots past it hold 0.
		return indexes[i];
	}

	/**
	 * Same growth rule as setIndexCapacity.
	 */
	public void setValueCapacity(int capacity) {
		if(capacity > values.length) {
			CacheValue[] grown = new CacheValue[capacity];
			System.arraycopy(values, 0, grown, 0, valueCount);
			values = grown;
		}
	}

	public void addValue(CacheValue value) {
		setValueCapacity(valueCount + 1);
		values[valueCount++] = value;
	}

	public int getValueCount() {
		return valueCount;
	}

	public CacheValue getValue(int i) {
		return values[i];
	}
}
