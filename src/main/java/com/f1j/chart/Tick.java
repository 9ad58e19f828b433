package com.f1j.chart;

import com.quavivan.util.F1Exception;
import com.quavivan.util.InvalidArgumentException;

/**
 * The major or minor tick marks of an axis: mark style (0 none, 1 inside, 2 outside, 3 crossing
 * the axis) and where the tick labels go (0 none, 1 low, 2 high, 3 next to the axis). Major
 * marks start outside with labels next to the axis, minor marks without marks or labels.
 */
public class Tick {
	public short style;
	public short labelPosition;
	private final boolean major;

	public Tick(boolean major) {
		this.major = major;
		// Major and minor ticks differ only in their defaults, so the constructor reuses reset.
		reset();
	}

	public void reset() {
		// Major ticks: outside marks (2) and labels next to the axis (3). Minor ticks: neither
		// (0).
		this.style = (short) (this.major ? 2 : 0);
		this.labelPosition = (short) (this.major ? 3 : 0);
	}

	public boolean isMajorTick() {
		return this.major;
	}

	public short getStyle() {
		return this.style;
	}

	/**
	 * Mark style 0 to 3; other codes are refused.
	 */
	public void setStyle(short style) throws F1Exception {
		if (style < 0 || style > 3) {
			throw new InvalidArgumentException();
		}
		this.style = style;
	}

	public short getLabelPosition() {
		return this.labelPosition;
	}

	/**
	 * Label position 0 to 3; other codes are refused.
	 */
	public void setLabelPosition(short position) throws F1Exception {
		if (position < 0 || position > 3) {
			throw new InvalidArgumentException();
		}
		this.labelPosition = position;
	}

	/**
	 * Nothing is drawn for ticks without marks and labels.
	 */
	public boolean isSuppressed() {
		// A major tick with both values set to 0 is suppressed as well.
		return this.style == 0 && this.labelPosition == 0;
	}

	/**
	 * The major flag is final and not copied, so a minor tick copied from a major one stays minor.
	 */
	public void copyFrom(Tick other) {
		this.style = other.style;
		this.labelPosition = other.labelPosition;
	}
}
