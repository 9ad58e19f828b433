package com.f1j.mvc;

import javax.swing.event.UndoableEditListener;

/**
 * A window that records the undoable edits made in the panels it holds.
 */
public interface UndoEditListener extends UndoableEditListener
{
}
