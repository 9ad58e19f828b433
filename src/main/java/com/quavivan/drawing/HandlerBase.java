package com.quavivan.drawing;

import com.f1j.mvc.InputHandler;
import com.quavivan.paint.Offset;

/**
 * A mouse tool of the drawing controller: it tracks a drag in one pane from origin to current
 * (delta is their difference), paints feedback while the mouse moves and applies its action when
 * the button is released.
 */
abstract class HandlerBase extends InputHandler {
	private final DrawController controller;
	/**
	 * Keep the dragged box at least 8 pixels big (see DragAction.updateTargets).
	 */
	boolean adjustForDrag;

	/**
	 * The value stays -1 until start records the pane under the mouse, and -1 also comes back when
	 * no pane is under the point.
	 */
	int index = -1;
	Offset origin = new Offset();
	Offset current = new Offset();
	Offset delta = new Offset();
	private boolean feedback;

	HandlerBase(DrawController controller, short cursorId, boolean adjustForDrag) {
		super(controller, cursorId, true);
		this.controller = controller;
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

	/**
	 * True when the handler can take the mouse at its current position.
	 */
	public boolean isApplicable() {
		return isValid();
	}

	/**
	 * The mouse tool asks the same question as the controller.
	 */
	public boolean hitTest() {
		return isApplicable();
	}

	/**
	 * True while a view shows the drawing and the mouse is over one of its panes.
	 */
	public boolean isValid() {
		return controller.getAdapter() != null && controller.sheet.findPane(getX(), getY()) >= 0;
	}

	/**
	 * The press: the drag starts at the mouse in the pane under it.
	 */
	public boolean start() {
		index = controller.sheet.findPane(getX(), getY());
		origin.set(getX(), getY());
		// Current starts at origin, so delta is zero until the first drag.
		current.set(origin.horizontal, origin.vertical);
		delta.set(0, 0);
		return true;
	}

	public boolean begin() {
		return start();
	}

	/**
	 * The mouse moved: the old feedback is erased and the new one painted.
	 */
	public boolean drag() {
		// The earlier outline is erased only if one is on screen. An xor paint with nothing
		// showing would leave a stray outline behind.
		if (feedback)
			paintFeedback();
		current.set(getX(), getY());
		delta.set(current.horizontal - origin.horizontal, current.vertical - origin.vertical);
		// Targets are adjusted before painting, so the feedback shows the adjusted current rather
		// than the raw mouse point.
		updateTargets();
		paintFeedback();
		return true;
	}

	/**
	 * The release: the feedback goes and the action is applied.
	 */
	public boolean drop() {
		// The outline is erased before runAction. Otherwise the action's repaint would later be
		// xored by a stale erase.
		if (feedback)
			paintFeedback();
		// Delta is not updated on release. Actions compute the move from origin and current.
		current.set(getX(), getY());
		runAction();
		return true;
	}

	/**
	 * The drag was cancelled (escape, lost capture): only the feedback goes.
	 */
	public void cancel() {
		if (feedback)
			paintFeedback();
		super.cancel();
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
			// The flag flips only after paintSheet returns. It therefore tracks whether an outline
			// is actually on screen.
			feedback = !feedback;
		} finally {
			// The previous draw mode is restored and the canvas released even when painting
			// throws.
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
