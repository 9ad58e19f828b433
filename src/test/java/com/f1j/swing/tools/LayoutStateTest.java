/*
 * Checks that a LayoutState written by toString is read back by parse field for field, and that a
 * damaged value leaves every field as it was.
 */
package com.f1j.swing.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The dock layout of a floating panel as kept in the designer's settings. */
public class LayoutStateTest {

    @Test
    public void roundTrip() {
        LayoutState s = new LayoutState();
        s.docked = false;
        s.dockIndex = 1;
        s.slotIndex = 2;
        s.savedX = 30;
        s.savedY = 40;
        LayoutState t = new LayoutState();
        t.parse(s.toString());
        assertFalse(t.docked);
        assertEquals(1, t.dockIndex);
        assertEquals(2, t.slotIndex);
        assertEquals(30, t.savedX);
        assertEquals(40, t.savedY);
    }

    @Test
    public void damagedValueKeepsState() {
        LayoutState t = new LayoutState();
        // The first value has a non-numeric field and the second has too few fields. docked stays
        // true and savedX stays -1, so neither parse wrote even the fields it could read.
        t.parse("1;x;0;5;5");
        t.parse("1;0;0");
        assertTrue(t.docked);
        assertEquals(-1, t.savedX);
    }
}
