/*
 * Records row runs, each a start row, span, end row and attribute, into a growable int buffer and
 * replays them later. setRun opens or continues a run, and endRun and flushRun close it at a row.
 * rewind and readNext load stored runs back into the current-run fields that tryExtend and writeTo
 * use. begin resets the state and links the previous tracker's next to this one, forming a chain.
 */
package com.f1j.ss.pivot;

import com.f1j.spreadsheet.CellRange;

abstract class RunTracker {
	private boolean active;
	private int[] buffer;
	private int bufferUsed;
	private int readPos;
	private int runStart;
	private int span;
	private int runEnd;
	private int attribute;
	private boolean bold;
	private boolean italic;
	private RunTracker next;
	private final PivotLayout layout;

	RunTracker(PivotLayout layout) {
		this.layout = layout;
		this.buffer = new int[32];
	}

	void begin(boolean bold, boolean italic, RunTracker previous) {
		this.runEnd = -1;
		this.runStart = -1;
		this.bufferUsed = 0;
		this.readPos = 0;
		this.active = false;
		this.bold = bold;
		this.italic = italic;
		if(previous != null) {
			previous.next = this;
		}

	}

	void setNext(RunTracker next) {
		this.next = next;
	}

	final RunTracker getNext() {
		return this.next;
	}

	void clearNext() {
		this.next = null;
	}

	boolean isOpen() {
		return false;
	}

	/**
	 * Runs are allocated four ints at a time and lengths stay multiples of four, so one doubling
	 * always makes room.
	 */
	private int allocate(int size) {
		if(this.bufferUsed + size > this.buffer.length) {
			int[] grown = new int[this.buffer.length * 2];
			System.arraycopy(this.buffer, 0, grown, 0, this.buffer.length);
			this.buffer = grown;
		}

		int offset = this.bufferUsed;
		this.bufferUsed += size;
		return offset;
	}

	// Each stored run takes four ints: start, span, end and attribute.
	private void writeRun(int end) {
		int offset = this.allocate(4);
		this.buffer[offset++] = this.runStart;
		this.buffer[offset++] = this.span;
		// A run written at row 7 ends at row 6, and runEnd is updated as well.
		this.buffer[offset++] = this.runEnd = end - 1;
		this.buffer[offset++] = this.attribute;
	}

	/**
	 * Calls at rows 3 and 4 with span 0 and attribute 2 keep one run; a different attribute at row
	 * 5 stores 3, 0, 4, 2 and starts a new run at 5. With split set, an active run is closed first
	 * even if nothing changed.
	 */
	final void setRun(int row, int span, int attribute, boolean split) {
		if(split && this.active) {
			this.endRun(row);
		}

		if(this.active) {
			if(span != this.span || attribute != this.attribute) {
				this.writeRun(row);
				this.runStart = row;
				this.span = span;
				this.attribute = attribute;
			}
		} else {
			this.runStart = row;
			this.span = span;
			this.attribute = attribute;
			this.active = true;
		}

	}

	final void endRun(int row) {
		if(this.active) {
			this.writeRun(row);
			this.active = false;
		}

	}

	/**
	 * The run stays active, so a later endRun stores it again with the same start.
	 */
	final void flushRun(int row) {
		if(this.active) {
			this.writeRun(row);
		}

	}

	public int adjust(int flags, int row, HeaderNode item) {
		return 0;
	}

	final boolean isBoldRun() {
		return this.bold;
	}

	public void setBold(boolean bold) {
		this.bold = bold;
	}

	public final boolean isItalicRun() {
		return this.italic;
	}

	final int getRunStart() {
		return this.runStart;
	}

	final int getRunEnd() {
		return this.runEnd;
	}

	final boolean tryExtend(CellRange range) {
		// Matches only when the range ends one column before this run's span and covers the run's
		// rows; the column end is then stretched to the attribute.
		if(range.getCol2() == this.span - 1 && range.getRow1() == this.runStart && range.getRow2() == this.runEnd) {
			range.setCol2(this.attribute);
			return true;
		} else {
			return false;
		}
	}

	final void writeTo(CellRange range) {
		range.set(this.runStart, this.span, this.runEnd, this.attribute);
	}

	final void rewind() {
		this.readPos = 0;
	}

	final boolean readNext() {
		if(this.readPos < this.bufferUsed) {
			this.runStart = this.buffer[this.readPos++];
			this.span = this.buffer[this.readPos++];
			this.runEnd = this.buffer[this.readPos++];
			this.attribute = this.buffer[this.readPos++];
			return true;
		} else {
			return false;
		}
	}
}
