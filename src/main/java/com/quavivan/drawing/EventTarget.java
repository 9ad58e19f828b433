package com.quavivan.drawing;

/**
 * Kinds of objects a UI event can hit (ChartEvent.getTargetType).
 */
public final class EventTarget {
	/**
	 * Nothing the views know.
	 */
	public static final int NONE = 0;
	/**
	 * The drawing of a chart or a sheet itself.
	 */
	public static final int DRAWING = 1;
	/**
	 * A shape of a drawing.
	 */
	public static final int SHAPE = 2;

	/**
	 * No instances; the class only holds the target codes.
	 */
	private EventTarget() {
	}
}
