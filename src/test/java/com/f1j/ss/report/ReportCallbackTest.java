/*
 * Checks that a JBook given a report callback by class name calls that callback's method named
 * after the action, once at the start and once at the end, and that it refuses the name of a class
 * that is no ReportCallback.
 */
package com.f1j.ss.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.f1j.spreadsheet.BookModel;
import com.f1j.swing.engine.ss.JBook;
import com.quavivan.util.F1Exception;

import org.junit.Test;

/**
 * A book names a report callback class; the component calls its method of the action's
 * name before and after the action. A class that is no callback is refused.
 */
public class ReportCallbackTest {
    public static class Recorder implements ReportCallback {
        /**
         * Static, because the book builds its own callback from the class name and the test holds
         * no handle on that instance; the buffer keeps the calls in order.
         */
        static final StringBuffer calls = new StringBuffer();

        public void refresh(BookModel model, boolean start) {
            calls.append(start ? "start;" : "end;");
        }
    }

    @Test
    public void callbackMethodRunsAroundTheAction() throws Exception {
        System.setProperty("java.awt.headless", "true");
        JBook book = new JBook();
        book.setReportCallback(Recorder.class.getName());
        book.startCallback("refresh");
        book.endCallback("refresh");
        // Recorder maps start=true to "start;", so this string shows startCallback passed true and
        // endCallback false, in that order.
        assertEquals("start;end;", Recorder.calls.toString());

        try {
            book.setReportCallback(String.class.getName());
            fail("a class that is no callback must be refused");
        } catch (F1Exception expected) {
        }
        // The refusal also leaves no callback set, not even the Recorder set before it.
        assertNull(book.getReportCallback());
    }
}
