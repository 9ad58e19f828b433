package com.f1j.swing.tools;

import com.f1j.mvc.SheetChartRef;

import javax.swing.JInternalFrame;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class UndoEdit extends AbstractUndoableEdit
{
	private SheetChartRef command;
	private JInternalFrame frame;

	/**
	 * Creates an <code>UndoEdit</code> object that is used by the
	 * <code>UndoHistory</code> class to record commands and undo/redo updates.
	 *
	 * @param command  command list in the current editing state.
	 */

	public UndoEdit(SheetChartRef command, JInternalFrame frame) {
		super();
		this.command = command;
		this.frame = frame;
	}

	public void die()
	{
		// die releases the command, so the edit must not be undone, redone or named after this.
		command.dispose();
		command = null;
		frame = null;
		super.die();
	}

    public String getPresentationName() {
        return command.getLabel();
    }

	/**
	 * R E D O
	 */
	public void redo() throws CannotRedoException {
		try {
			command.redo();
		} catch (Throwable _ex) { throw new CannotRedoException(); }
		selectFrame();
		super.redo();
	}

	/**
	 * U N D O
	 */
	public void undo() throws CannotUndoException {
		try {
			command.undo();
		} catch (Throwable _ex) { throw new CannotUndoException(); }
		// The frame is selected only after a successful undo, so the user sees the frame that
		// changed.
		selectFrame();
		super.undo();
	}

	/**
	 * Get the frame this edit belongs to.
	 * @return the frame
	 */
	JInternalFrame getFrame()
	{
		return frame;
	}

	private void selectFrame()
	{
		try {
			if ((frame != null) && !frame.isSelected()) {
				frame.setSelected(true);
			}
		} catch (Throwable _ex) {
			// ignored
		}
	}
}
