/*
 * Exercises TickModel's sorted, duplicate-free tick list, its change listeners and its selected
 * position.
 */
package com.f1j.swing.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Ruler ticks stay sorted without duplicates; selecting a position puts a tick there. */
public class TickModelTest {

    @Test
    public void ticksStaySortedAndUnique() {
        final int[] changes = new int[1];
        TickModel model = new TickModel(new int[] { 30, 10, 30 });
        // The listener is added after construction, so sorting the initial 30, 10, 30 is not
        // counted.
        model.addChangeListener(e -> changes[0]++);
        assertArrayEquals(new int[] { 10, 30 }, model.getValues());
        model.add(20);
        model.add(20);
        assertArrayEquals(new int[] { 10, 20, 30 }, model.getValues());
        model.remove(10);
        model.remove(99);
        assertArrayEquals(new int[] { 20, 30 }, model.getValues());
        // Two changes: the first add(20) and remove(10). The repeated add and the removal of the
        // absent 99 fire nothing.
        assertEquals(2, changes[0]);
    }

    @Test
    public void selectAddsMissingTick() {
        TickModel model = new TickModel();
        assertFalse(model.find(5));
        model.select(5);
        assertTrue(model.find(5));
        assertEquals(5, model.getSelected());
        model.remove(5);
        // Removing the selected tick resets the selection to -1.
        assertEquals(-1, model.getSelected());
    }
}
