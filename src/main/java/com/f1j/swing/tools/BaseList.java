package com.f1j.swing.tools;

import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.Autoscroll;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;

import javax.swing.JList;
import javax.swing.ListModel;

/**
 * A list whose items can be dragged out (the selected values, handed to startDrag) and onto
 * which items can be dropped (handleDragOver, handleDrop); it scrolls while a drag nears its
 * edges.
 */
public class BaseList extends JList implements Autoscroll {
	/** The margin, in pixels, within which a drag scrolls the list. */
	private static final int SCROLL_MARGIN = 12;

	/** Starts the drags of the list. */
	protected final DragHandler dragHandler = new DragHandler();

	public BaseList(ListModel model, boolean dragEnabled, boolean dropEnabled) {
		super(model);
		// Gestures on the list go to dragHandler, which passes the selected values to startDrag.
		if (dragEnabled)
			DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_COPY_OR_MOVE, dragHandler);
		if (dropEnabled)
			new DropTarget(this, DnDConstants.ACTION_COPY_OR_MOVE, new DropTargetAdapter() {
				public void dragOver(DropTargetDragEvent event) {
					handleDragOver(event);
				}

				public void drop(DropTargetDropEvent event) {
					handleDrop(event);
				}
			});
	}

	/** A drag of the selected values begins; lists that can be dragged from start it here. */
	public void startDrag(Object value, DragGestureEvent event) {
		// No data is passed, so by default nothing is dragged.
		dragHandler.beginDrag(event, null);
	}

	/** A drag moves over the list: the drop is accepted. */
	public void handleDragOver(DropTargetDragEvent event) {
		// Any action the drag proposes is accepted.
		event.acceptDrag(event.getDropAction());
	}

	/** Something is dropped on the list: lists that take drops override this. */
	public void handleDrop(DropTargetDropEvent event) {
		event.rejectDrop();
	}

	public Insets getAutoscrollInsets() {
		Rectangle visible = getVisibleRect();
		// The insets are measured from the component's edges, so each band lies SCROLL_MARGIN px
		// inside the visible part. With visible y 100, height 200 and list height 1000, the top
		// inset is 112 and the bottom is 1000 - 100 - 200 + 12 = 712.
		return new Insets(visible.y + SCROLL_MARGIN, visible.x + SCROLL_MARGIN,
				getHeight() - visible.y - visible.height + SCROLL_MARGIN, getWidth() - visible.x - visible.width + SCROLL_MARGIN);
	}

	/** Scrolls the row next to the cursor into view. */
	public void autoscroll(Point cursorPosition) {
		// The index is -1 on an empty list.
		int index = locationToIndex(cursorPosition);
		if (index < 0)
			return;
		Rectangle visible = getVisibleRect();
		// Near the top edge the row above is shown, near the bottom edge the row below, never past
		// the first or last row.
		if (cursorPosition.y < visible.y + SCROLL_MARGIN && index > 0)
			ensureIndexIsVisible(index - 1);
		else if (cursorPosition.y > visible.y + visible.height - SCROLL_MARGIN && index < getModel().getSize() - 1)
			ensureIndexIsVisible(index + 1);
	}

	/** Hands the gestures of the list to startDrag, and starts the drags it is given. */
	public class DragHandler implements DragGestureListener {
		public void dragGestureRecognized(DragGestureEvent event) {
			Object[] values = getSelectedValues();
			// With nothing selected no drag starts.
			if (values != null && values.length > 0)
				startDrag(values, event);
		}

		/** Starts the drag of the data; without data nothing is dragged. */
		public void beginDrag(DragGestureEvent event, Transferable data) {
			if (data != null)
				event.startDrag(DragSource.DefaultMoveDrop, data);
		}
	}
}
