package com.quavivan.drawing;

import com.f1j.mvc.SheetChartRef;

/**
 * A drawing action as a document records it in its undo history: undo and redo run the action,
 * and the document is refreshed after each.
 */
public class DrawAction implements SheetChartRef {
	private final DrawingAction action;
	private SheetChartRef listener;

	public DrawAction(DrawingAction action) {
		this.action = action;
	}

	public DrawingAction getAction() {
		return action;
	}

	public void commit() {
		action.commit();
	}

	public void undo() {
		// The refresh comes after the action has run, so the document shows the undone state.
		action.undo();
		refresh();
	}

	public void redo() {
		action.redo();
		refresh();
	}

	public String getLabel() {
		return action.getLabel();
	}

	public void dispose() {
		action.dispose();
	}

	public void refresh() {
		if (listener != null)
			listener.refresh();
	}

	public void update() {
		if (listener != null)
			listener.update();
	}

	public void setListener(SheetChartRef listener) {
		this.listener = listener;
		// The wrapped action gets the same listener, so changes it makes itself reach the
		// document, not only the refresh after undo and redo.
		action.setListener(listener);
	}
}
