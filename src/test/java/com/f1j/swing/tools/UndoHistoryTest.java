package com.f1j.swing.tools;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.swing.undo.AbstractUndoableEdit;

import org.junit.Test;

/** Undo/redo job: changes made while an undo runs are not recorded as new edits. */
public class UndoHistoryTest {

    @Test
    public void notRecordingWhileUndoing() {
        final UndoHistory h = new UndoHistory();
        final boolean[] seen = new boolean[1];
        h.addEdit(new AbstractUndoableEdit() {
            public void undo() {
                // super.undo() marks the edit undone; it throws if the edit cannot be undone.
                super.undo();
                // Reads the flag while the undo is running.
                seen[0] = h.isRecording();
            }
        });
        assertTrue(h.isRecording());
        h.undo();
        assertFalse(seen[0]);
        // Recording resumes once the undo ends.
        assertTrue(h.isRecording());
    }
}
