package com.quavivan.drawing;

import com.f1j.mvc.Adapter;
import com.f1j.mvc.InputHandler;
import com.quavivan.paint.Offset;

/**
 * A mouse handler of the drawing controller: it tracks a drag in one pane from origin to current
 * (delta is their difference), paints feedback while the mouse moves and applies its action when
 * the button is released.
 */
abstract class HandlerBase extends InputHandler {
	private final DrawController controller;
	/**
	 * The cursor shown while the handler is active.
	 */
	final short cursorId;
	/**
	 * Keep the dragged box at least 8 pixels big (see DragAction.updateTargets).
	 */
	boolean adjustForDrag;

	int index = -1;
	Offset origin = new Offset();
	Offset current = new Offset();
	Offset delta = new Offset();
	private boolean tracking;

	HandlerBase(DrawController controller, short cursorId, boolean adjustForDrag) {
		this.controller = controller;
		this.cursorId = cursorId;
		this.adjustForDrag = adjustForDrag;
	}

	public DrawController getController() {
		return controller;
	}

	/**
	 * The drawing layer of the view the controller works on.
	 */
	public PaintContext getContext() {
		return controller.sheet;
	}

	public int getPointX() {
		Adapter host = controller.getAdapter();
		return host == null ? 0 : host.getMouseX();
	}

	public int getPointY() {
		Adapter host = controller.getAdapter();
		return host == null ? 0 : host.getMouseY();
	}

	/**
	 * True when the handler can take the mouse at its current position.
	 */
	public boolean isApplicable() {
		return isValid();
	}

	/**
	 * True while a view shows the drawing and the mouse is over one of its panes.
	 */
	public boolean isValid() {
		return controller.getAdapter() != null && controller.sheet.findPane(getPointX(), getPointY()) >= 0;
	}

	/**
	 * The mouse went down: the drag starts at the mouse in the pane under it.
	 */
	public boolean start() {
		index = controller.sheet.findPane(getPointX(), getPointY());
		origin.set(getPointX(), getPointY());
		current.set(origin.horizontal, origin.vertical);
		delta.set(0, 0);
		tracking = true;
		return true;
	}

	public boolean isTracking() {
		return tracking;
	}

	/**
	 * The mouse moved: the old feedback is erased and the new one painted.
	 */
	public void track(int x, int y) {
		if (!tracking)
			return;
		paintFeedback();
		current.set(x, y);
		delta.set(current.horizontal - origin.horizontal, current.vertical - origin.vertical);
		updateTargets();
		paintFeedback();
	}

	/**
	 * The mouse went up: the feedback goes and the action is applied.
	 */
	public void finish() {
		if (!tracking)
			return;
		paintFeedback();
		tracking = false;
		runAction();
	}

	/**
	 * The drag was cancelled (escape, lost capture): only the feedback goes.
	 */
	public void cancel() {
		if (tracking) {
			paintFeedback();
			tracking = false;
		}
	}

	// Feedback is painted in xor mode, so painting it twice erases it.
	private void paintFeedback() {
		PaintContext sheet = controller.sheet;
		Canvas canvas = sheet.getCanvas();
		if (canvas == null)
			return;
		short mode = canvas.setDrawMode((short) 1);
		try {
			paintSheet(canvas, origin, current);
		} finally {
			canvas.setDrawMode(mode);
			sheet.releaseCanvas(canvas);
		}
	}

	/**
	 * Paints the feedback of the drag from origin to current.
	 */
	protected abstract void paintSheet(Canvas canvas, Offset origin, Offset current);

	/**
	 * Applies the drag.
	 */
	public abstract void runAction();

	/**
	 * Adjusts current before feedback is painted; true when the targets changed.
	 */
	protected boolean updateTargets() {
		return false;
	}
}
