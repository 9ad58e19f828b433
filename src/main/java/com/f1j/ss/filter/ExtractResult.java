package com.f1j.ss.filter;

/**
 * The rows (sheet row indexes, ascending) that an extract found.
 */
public class ExtractResult {
	private int[] rows = new int[0];
	private int count;

	/**
	 * Keeps the first count entries of rows; the array may be longer.
	 */
	public void setRows(int count, int[] rows) {
		// The buffer only grows; a shorter result reuses it and leaves old entries past count.
		if (this.rows.length < count)
			this.rows = new int[count];
		System.arraycopy(rows, 0, this.rows, 0, count);
		this.count = count;
	}

	public int getRowCount() {
		return count;
	}

	public int getRow(int index) {
		// Checked against count, not the buffer length, so stale entries are never returned.
		if (index < 0 || index >= count)
			throw new IndexOutOfBoundsException(String.valueOf(index));
		return rows[index];
	}
}
