/*
 * Drives a ListenerScope subclass whose save counts its calls and can throw a chosen error.
 * Registering the page as a document listener lets text edits set the modified flag. applyPage
 * calls save and clears the flag only when save returns normally.
 */
package com.f1j.swing.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.swing.JTextField;

import org.junit.Test;

/** Dialog pages: an edit marks the page changed; applying clears it only when the page saved. */
public class ListenerScopeTest {

    static class Page extends ListenerScope {
        Throwable failure;
        int saves;

        /**
         * The count goes up before any throw, so the count shows that save ran even when it
         * failed.
         */
        public void save() throws Throwable {
            saves++;
            if (failure != null)
                throw failure;
        }
    }

    @Test
    public void editMarksPageModifiedAndApplyClearsIt() throws Throwable {
        Page page = new Page();
        JTextField field = new JTextField();
        field.getDocument().addDocumentListener(page);
        assertFalse(page.isModified());
        field.setText("12");
        assertTrue(page.isModified());
        page.applyPage();
        assertEquals(1, page.saves);
        assertFalse(page.isModified());
    }

    @Test
    public void failedSaveKeepsPageModified() {
        Page page = new Page();
        // applyPage rethrows this same object rather than wrapping it, as the assertSame below
        // requires.
        ReportException error = new ReportException(new JTextField(), "bad");
        page.failure = error;
        page.setModified(true);
        try {
            page.applyPage();
            fail();
        } catch (Throwable t) {
            assertSame(error, t);
        }
        assertTrue(page.isModified());
    }
}
