package com.f1j.chart;

import com.quavivan.util.Obj;

/**
 * The look of an area of a chart (a frame, wall, floor or a series area): its border line and
 * its fill pattern. A frame whose border is off and whose fill is empty is empty.
 */
public class AreaFormat extends Obj {
	public LineSettings line = new LineSettings();
	public PatternFormat pattern = new PatternFormat();

	public void copyFrom(AreaFormat other) {
		// Copies into the existing line and pattern objects, so whoever holds them sees the new
		// settings.
		this.line.copyFrom(other.line);
		this.pattern.copyFrom(other.pattern);
	}

	/**
	 * With automatic set, a border or pattern that is automatic still counts as content.
	 */
	public boolean isEmpty(boolean automatic) {
		// A visible border is content, unless it is automatic and automatic is off.
		if (!this.line.isNone() && (automatic || !this.line.isAuto())) {
			return false;
		}
		// With automatic off, an automatic line and an automatic fill leave the area empty; with
		// it on, neither does.
		return this.pattern.isNone() || !automatic && this.pattern.isAuto();
	}
}
