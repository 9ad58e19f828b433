/*
 * Builds one filter from an extension list and one from a wildcard pattern, then checks which file
 * names each accepts.
 */
package com.f1j.swing.tools;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

/** Report file choosers: filters pass files by extension or by name pattern. */
public class FileFilterTest {

    @Test
    public void extensionAndPatternFilters() {
        FileFilter xsl = new FileFilter("", new String[] { "xsl", "xslt" }, FileFilter.EXTENSION);
        // The upper-case XSLT passes, so the extension match ignores case.
        assertTrue(xsl.accept(new File("report.XSLT")));
        assertFalse(xsl.accept(new File("report.xml")));
        FileFilter pattern = new FileFilter("", "rep?.*", FileFilter.PATTERN);
        assertTrue(pattern.accept(new File("rep1.vts")));
        // "?" stands for exactly one character, so "report" fails because it has three letters
        // after "rep".
        assertFalse(pattern.accept(new File("report.vts")));
    }
}
