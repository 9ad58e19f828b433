/*
 * Builds a submenu with a plain item and a check item over a stub CommandTarget, refreshes it
 * through MenuBuilder.updateMenuItems, then clicks an item. The target's updateState sets each
 * item's enabled, selected and text by command id. Its AcceleratorMap supplies the keystrokes, and
 * execute records which command ran.
 */
package com.f1j.swing.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;

import javax.swing.KeyStroke;

import org.junit.Test;

/** Designer menus: the command target decides each item's state, and choosing an item runs its command. */
public class MenuBuilderTest {

    static class Target implements CommandTarget {
        /**
         * Stays -1 until beginCommand runs, so the test can see that updateMenuItems opened a
         * command at depth 1.
         */
        int depth = -1;
        int ran;
        final AcceleratorMap keys = new AcceleratorMap();

        public void beginCommand(int depth) { this.depth = depth; }
        public void endCommand(int depth) { }
        public int getCommandStyle(int id) { return 0; }
        public AcceleratorMap getAccelerators() { return keys; }
        public boolean execute(int command, int index, Component source) { ran = command; return true; }
        public boolean updateState(CommandState state, Component item) {
            // Only id 1 is enabled and renamed, and only id 2 is selected, so the two items end in
            // opposite states.
            state.enabled = state.id == 1;
            state.selected = state.id == 2;
            if (state.id == 1) {
                state.text = "Save";
            }
            return true;
        }
    }

    @Test
    public void updateAndRun() {
        Target t = new Target();
        KeyStroke ctrlS = KeyStroke.getKeyStroke("control S");
        t.keys.setAccelerator(1, ctrlS);
        SubMenu menu = new SubMenu();
        menu.target = t;
        MenuItem save = new MenuItem(t, 1, 0, "s", 'S', null, null, null);
        CheckMenuItem grid = new CheckMenuItem(t, 2, 0, "g", 'G', null, null, null);
        menu.addItem(save);
        menu.addItem(grid);

        MenuBuilder.updateMenuItems(menu, t);
        assertEquals(1, t.depth);
        assertTrue(save.isEnabled());
        assertEquals("Save", save.getText());
        assertEquals(ctrlS, save.getAccelerator());
        assertFalse(grid.isEnabled());
        assertTrue(grid.isSelected());

        // doClick reaches execute, which stores command id 1 in ran.
        save.doClick();
        assertEquals(1, t.ran);
    }
}
