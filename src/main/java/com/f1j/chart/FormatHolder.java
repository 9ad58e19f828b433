package com.f1j.chart;

import com.quavivan.util.Obj;

/**
 * The number format codes of a chart on its own, by index: a chart inside a sheet uses the
 * book's list instead. A code is added the first time its index is asked for.
 */
public class FormatHolder extends Obj {
	private java.util.ArrayList codes = new java.util.ArrayList();

	public int getIndex(String formatCode) {
		// Codes are matched with equals, so each distinct code gets one index. Indexes stay fixed
		// until reset.
		int index = this.codes.indexOf(formatCode);
		if (index < 0) {
			this.codes.add(formatCode);
			index = this.codes.size() - 1;
		}
		return index;
	}

	public String getCode(int index) {
		// An index out of range gives null rather than throwing.
		return index < 0 || index >= this.codes.size() ? null : (String) this.codes.get(index);
	}

	public int getCount() {
		return this.codes.size();
	}

	public void copyFrom(FormatHolder other) {
		this.codes = new java.util.ArrayList(other.codes);
	}

	public void reset() {
		this.codes.clear();
	}
}
