package com.quavivan.drawing;

import com.f1j.ui.ChartEvent;
import com.quavivan.paint.Rect;

/**
 * A UI event on an object of a view, such as a click in the text area of the cell or shape being
 * edited: the kind of event (UIEventIds), the kind of area hit, the point and the area's bounds.
 */
public class ObjectUIEvent extends ChartEvent {
	public static final long serialVersionUID = 1L;

	/**
	 * The area where the text of a cell or shape is edited.
	 */
	public static final int EDIT_AREA = 3;

	private final int id;
	private final Rect bounds;

	public ObjectUIEvent(Object target, int id, int area, int x, int y, Rect bounds) {
		super(bounds, target);
		this.id = id;
		// The Rect is stored as passed, so later changes to it show through getBounds.
		this.bounds = bounds;
		// The area kind, x and y go into fields inherited from ChartEvent.
		this.targetType = area;
		this.x = x;
		this.y = y;
	}

	/**
	 * The kind of event (UIEventIds).
	 */
	public int getId() {
		return id;
	}

	/**
	 * The bounds of the area hit.
	 */
	public Rect getBounds() {
		return bounds;
	}
}
