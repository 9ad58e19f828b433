/*
 * Tests UnitFormatter, which turns text in a given unit into points: parse stores the result in
 * value and returns false for text it rejects.
 */
package com.f1j.stdgui.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Drawing option pages show measures (held in points) in a unit and read them back. */
public class UnitFormatterTest {

    @Test
    public void formatsAndParsesInUnits() {
        UnitFormatter f = new UnitFormatter(null);
        assertEquals(72.0, UnitFormatter.pointsPer(UnitFormatter.INCHES), 0);
        // 1.5 inches at 72 points per inch gives 108, and 2.54 cm is one inch, so 72.
        assertTrue(f.parse("1.5", UnitFormatter.INCHES, (short) 2));
        assertEquals(108.0, f.value, 1e-9);
        assertTrue(f.parse("2.54", UnitFormatter.CENTIMETERS, (short) 2));
        assertEquals(72.0, f.value, 1e-9);
        assertFalse(f.parse("1.5x", UnitFormatter.INCHES, (short) 2));
    }

    @Test
    public void negativeMeasuresNeedTheFlag() {
        UnitFormatter f = new UnitFormatter(null);
        assertFalse(f.parse("-1", UnitFormatter.POINTS, (short) 0));
        // Without ALLOW_NEGATIVE, parse rejects "-1"; with it, the value is kept as -1 points.
        f.setFlags(UnitFormatter.ALLOW_NEGATIVE);
        assertTrue(f.parse("-1", UnitFormatter.POINTS, (short) 0));
        assertEquals(-1.0, f.value, 0);
    }

    @Test
    public void unitZeroFollowsTheSettingsLocale() {
        java.util.Locale old = java.util.Locale.getDefault();
        // The JVM default is US while the settings use Germany, so getting centimetres shows unit
        // 0 follows the settings; finally restores the default.
        java.util.Locale.setDefault(java.util.Locale.US);
        try {
            com.quavivan.util.Group settings = new com.quavivan.util.Group(java.util.Locale.GERMANY, java.util.Locale.GERMANY);
            assertEquals(UnitFormatter.CENTIMETERS, new UnitFormatter(settings).resolveUnit((short) 0));
        } finally {
            java.util.Locale.setDefault(old);
        }
    }
}
