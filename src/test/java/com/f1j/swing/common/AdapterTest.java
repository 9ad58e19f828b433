package com.f1j.swing.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AdapterTest {

    /** Message boxes answer with the bit of the button: 1 OK, 2 Cancel, 4 Yes, 8 No; with no display the last one. */
    @Test
    public void messageBoxButtons() {
        Adapter a = new Adapter();
        // With no display the last button's bit is answered: 3 (OK and Cancel) gives 2, 12 (Yes
        // and No) gives 8.
        assertEquals(2, a.messageBox("m", "t", (short)3));
        assertEquals(8, a.messageBox("m", "t", (short)12));
        assertEquals(1, a.messageBox("m", "t", (short)1));
    }
}
