/*
 * Checks that drag-and-drop support sends each event to the listener method matching its action
 * and returns that method's cursor. With no listeners, a drop comes back as null and the event is
 * marked rejected.
 */
package com.f1j.swing.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Cursor;
import java.awt.Point;

import org.junit.Test;

public class DragDropSupportTest {

    /**
     * The target's methods do nothing and it reports the origin as its screen location. It serves
     * only as the events' target.
     */
    private static final DragDropTarget TARGET = new DragDropTarget() {
        public void addDragDropListener(DragDropListener l) {}
        public void removeDragDropListener(DragDropListener l) {}
        public Cursor processDragDropEvent(DragDropEvent e) { return null; }
        public Point getLocationOnScreen() { return new Point(); }
    };

    /** Drag and drop: each step goes to the listeners by its action; a target with none rejects it. */
    @Test
    public void dragDropDispatch() {
        DragDropSupport s = new DragDropSupport();
        DragDropEvent e = new DragDropEvent(DragDropEvent.DROP, TARGET, null);
        // With no listener registered, the result is null and the event itself is flagged
        // rejected.
        assertNull(s.fireDragDropEvent(e));
        assertTrue(e.isRejected());
        // A one-element array lets the anonymous listener record which callback ran.
        final String[] seen = new String[1];
        s.addListener(new DragDropListener() {
            public Cursor dragEnter(DragDropEvent ev) { seen[0] = "enter"; return null; }
            public Cursor dragOver(DragDropEvent ev) { seen[0] = "over"; return null; }
            public Cursor dragExit(DragDropEvent ev) { seen[0] = "exit"; return null; }
            public Cursor drop(DragDropEvent ev) { seen[0] = "drop"; return Cursor.getDefaultCursor(); }
        });
        // The cursor returned by drop is what fireDragDropEvent hands back.
        assertEquals(Cursor.getDefaultCursor(), s.fireDragDropEvent(new DragDropEvent(DragDropEvent.DROP, TARGET, null)));
        assertEquals("drop", seen[0]);
        // An EXIT event goes to dragExit, which overwrites the recorded name.
        s.fireDragDropEvent(new DragDropEvent(DragDropEvent.EXIT, TARGET, null));
        assertEquals("exit", seen[0]);
    }
}
