/*
 * Checks ReportException.checkRange on a text field with bounds 5 to 500. Values inside pass;
 * values outside the bounds or not numeric throw F1Exception.
 */
package com.f1j.swing.tools;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.quavivan.util.F1Exception;

import javax.swing.JTextField;

import org.junit.Test;

/** Dialog input checks: a value out of range is reported against its field. */
public class ReportExceptionTest {

    @Test
    public void checkRange() throws Exception {
        ReportException r = new ReportException();
        JTextField f = new JTextField("50");
        // Even a passing check records the field as the source, so getSource already returns the
        // field before any failure.
        r.checkRange(null, f, 5, 500);
        assertSame(f, r.getSource());
        for (String bad : new String[] { "4", "501", "abc" }) {
            f.setText(bad);
            try {
                r.checkRange(null, f, 5, 500);
                fail(bad);
            } catch (F1Exception expected) {
                assertSame(f, r.getSource());
            }
        }
    }
}
