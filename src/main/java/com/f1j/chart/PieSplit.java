package com.f1j.chart;

/**
 * How a pie of pie (or bar of pie) chart splits its points into the second plot: by position
 * (the last position points, type 0), by value (points below value, type 1), by percent (points
 * below percent of the total, type 2) or by the user's choice (type 3); the size of the second
 * plot in percent of the first, whether it is a bar rather than a pie, and the gap between the
 * plots. An automatic split uses the last two points.
 */
public class PieSplit {
	/**
	 * The defaults are an automatic split by position of the last 2 points, with the second plot a
	 * pie 75 percent of the first and a gap of 100.
	 */
	public boolean auto = true;
	public short type;
	public double value;
	public int percent = 33;
	public int position = 2;
	public int size = 75;
	public boolean ofPie = true;
	public int gapWidth = 100;

	public void copyFrom(PieSplit other) {
		this.auto = other.auto;
		this.type = other.type;
		this.value = other.value;
		this.percent = other.percent;
		this.position = other.position;
		this.size = other.size;
		this.ofPie = other.ofPie;
		this.gapWidth = other.gapWidth;
	}
}
