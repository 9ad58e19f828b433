/*
 * Exercises a JBook's report parameter collection. It covers the system AC_* parameters loaded
 * with their defaults and user parameters made through factory and found by name regardless of
 * case. It also checks the error codes for a duplicate or an invalid name. Last, a parameter's
 * default and current value make a round trip through writeToBlob and read.
 */
package com.f1j.ss.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.f1j.swing.engine.ss.JBook;
import com.quavivan.util.F1Exception;

import org.junit.Test;

/**
 * A book's report parameters hold the system AC_* parameters with their defaults and the
 * user's own parameters; names are checked and unique regardless of case.
 */
public class ReportParameterTest {

    @Test
    public void systemAndUserParametersLiveInTheBook() throws Exception {
        System.setProperty("java.awt.headless", "true");
        JBook book = new JBook();
        ReportParameterCollectionImpl params = (ReportParameterCollectionImpl) book.getReportParameterCollection();
        // The lookup of AC_JDRV_PORT below relies on this call having loaded the system
        // parameters.
        params.loadDefaultParameters();
        assertEquals("1570", params.findParameter("AC_JDRV_PORT").getDefaultValue());

        ReportParameter region = params.factory("Region", ReportParameter.EType.EString, "West", true, false, false, true);
        // Lookup ignores case: the parameter made as "Region" is the very object found under
        // "REGION".
        assertSame(region, params.findParameter("REGION"));
        assertEquals("West", region.getDefaultValue());
        try {
            // The same name in another case still counts as a duplicate and is refused with error
            // 57.
            params.factory("region", ReportParameter.EType.EString, "East", false, false, false, true);
            fail("a second parameter of the same name must be refused");
        } catch (F1Exception expected) {
            assertEquals(57, expected.getError());
        }
        try {
            // A name that starts with a digit and holds a space is refused with error 31.
            params.factory("1 bad name", ReportParameter.EType.EString, "", false, false, false, true);
            fail("an invalid name must be refused");
        } catch (F1Exception expected) {
            assertEquals(31, expected.getError());
        }
    }

    // A parameter's current value is kept in the native file beside its default.
    @Test
    public void currentValueKeptInTheFile() throws Exception {
        JBook book = new JBook();
        book.getReportParameterCollection().factory("Region", ReportParameter.EType.EString, "West", false, false, false, true).setValue("East");
        JBook back = new JBook();
        // The round trip stays in memory: writeToBlob gives the native file's bytes, and a second
        // book reads them back.
        back.read(new java.io.ByteArrayInputStream(book.writeToBlob()));
        ReportParameter region = ((ReportParameterCollectionImpl) back.getReportParameterCollection()).findParameter("Region");
        assertEquals("West", region.getDefaultValue());
        // The default West and the value East, set after creation, come back as two separate
        // values.
        assertEquals("East", region.getValue());
    }
}
