package com.f1j.swing.tools;

import javax.swing.JInternalFrame;
import javax.swing.undo.UndoManager;

/**
 * Provides a default <code>UndoManager</code> implementation.
 * Using this class simplifies binding actions to perform undo()
 * and redo() operations.  For example, there is the getUndoName() and getRedoName() method.
 * Also included is the discardEditsFor() to discard all edits of one frame.
 */
public class UndoHistory extends UndoManager
{
	private boolean replaying;

	/**
	 * Edits are recorded unless an undo or redo is running, whose changes must not become new
	 * edits.
	 */
	public synchronized boolean isRecording() {
		return !replaying && isInProgress();
	}

	public synchronized void undo() {
		replaying = true;
		try {
			super.undo();
		} finally {
			replaying = false;
		}
	}

	public synchronized void redo() {
		replaying = true;
		try {
			super.redo();
		} finally {
			replaying = false;
		}
	}

	/**
	 * Removes all edits that belong to the given frame.
	 */
	public void discardEditsFor(JInternalFrame window) {
		// Every edit must be an UndoEdit or the cast fails. The index is stepped back after each
		// trim so that the shifted next edit is not skipped.
		for (int editIndex = 0; editIndex < edits.size(); editIndex++) {
			if (((UndoEdit) edits.elementAt(editIndex)).getFrame() == window) {
				trimEdits(editIndex, editIndex);
				editIndex--;
			}
		}
	}

	/**
	 * Returns the text to be used for the undo command.
	 * Returns null if there is nothing to undo.
	 *
	 * @return the undo message, or null
	 */
	public synchronized String getUndoName() {
		// The names are only given while the manager is still open to edits; after end both return
		// null.
		if (isInProgress() && canUndo()) {
	        return (editToBeUndone()).getPresentationName();
		}
		return null;
	}

	/**
	 * Returns the text to be used for the redo command.
	 * Returns null if there is nothing to redo.
	 *
	 * @return the redo message, or null
	 */
	public synchronized String getRedoName() {
		if (isInProgress() && canRedo()) {
			return (editToBeRedone()).getPresentationName();
		}
		return null;
	}
}
