/*
 * Checks designer options kept in a properties file. A new instance on the same file reads the
 * values another instance set, and a missing file gives defaults. The recent-file list keeps
 * newest first, a size limit, case-insensitive uniqueness, and a switch that pauses recording.
 * TemporaryFolder gives each test a fresh directory.
 */
package com.f1j.swing.designer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DesignerOptionsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Options dialog job: what a page saves is there when the designer starts again. */
    @Test
    public void optionsSurviveRestart() throws Exception {
        File f = new File(tmp.getRoot(), "options.properties");
        // No save call is made, so the test expects the setters alone to write the file.
        DesignerOptions o = new DesignerOptions(f);
        o.setShowGrid(false);
        o.setColumnCount(12);
        o.setHelpPath("/docs");
        o.setLanguage(1031);

        // This second instance reads only the file, so whatever it returns must have been
        // persisted.
        DesignerOptions again = new DesignerOptions(f);
        assertFalse(again.isShowGrid());
        assertEquals(12, again.getColumnCount());
        assertEquals("/docs", again.getHelpPath());
        assertEquals(1031, again.getLanguage());
    }

    @Test
    public void missingFileGivesDefaults() {
        // This file is never created, so every getter must fall back to its default.
        DesignerOptions o = new DesignerOptions(new File(tmp.getRoot(), "none.properties"));
        assertTrue(o.isShowGrid());
        assertTrue(o.isShowSplash());
        assertEquals("", o.getBrowserPath());
        assertEquals(0, o.getRecentFiles().length);
    }

    /** Recent files: the latest first, no duplicates (ignoring case), at most eight. */
    @Test
    public void recentFiles() {
        DesignerOptions o = new DesignerOptions(new File(tmp.getRoot(), "r.properties"));
        for (int i = 0; i < 10; i++) {
            // Ten files, f0 to f9, are added, which is more than MAX_RECENT, so the oldest drop
            // off.
            o.addRecentFile("f" + i + ".vts", true);
        }
        // F5.VTS matches f5.vts when case is ignored. It replaces that entry and moves to the
        // front, so f9 becomes second.
        o.addRecentFile("F5.VTS", true);
        String[] r = o.getRecentFiles();
        assertEquals(DesignerOptions.MAX_RECENT, r.length);
        assertEquals("F5.VTS", r[0]);
        assertEquals("f9.vts", r[1]);
    }

    /** Writing the companion .vtf turns recording off, so only the main file is listed. */
    @Test
    public void nothingRecordedWhileRecordingOff() {
        DesignerOptions o = new DesignerOptions(new File(tmp.getRoot(), "s.properties"));
        o.addRecentFile("a.xls", true);
        // While recording is off, the a.vtf add is ignored and only a.xls remains.
        o.setRecordRecent(false);
        o.addRecentFile("a.vtf", true);
        o.setRecordRecent(true);
        assertArrayEquals(new String[] { "a.xls" }, o.getRecentFiles());
    }
}
