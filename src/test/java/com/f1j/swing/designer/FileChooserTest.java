package com.f1j.swing.designer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Save job: which file types are tested before writing, converted, or get a companion .vtf. */
public class FileChooserTest {

    @Test
    public void excelTypesNeedWriteTestAndGetVtf() {
        short[] excel = { 4, 11, 14 };
        for (short t : excel) {
            assertTrue(FileChooser.isExcelType(t));
            assertTrue(FileChooser.needsWriteTest(t));
            assertTrue(FileChooser.supportsVtf(t));
            assertFalse(FileChooser.isConvertedOnSave(t));
        }
    }

    @Test
    public void nativeAndTextTypesAreWrittenDirectly() {
        assertTrue(FileChooser.isNativeType((short)17));
        assertFalse(FileChooser.needsWriteTest((short)17));
        assertFalse(FileChooser.supportsVtf((short)17));
        assertFalse(FileChooser.needsWriteTest((short)6));
        assertFalse(FileChooser.needsWriteTest((short)101));
    }

    @Test
    public void unwritableTypeIsConverted() {
        assertTrue(FileChooser.isConvertedOnSave((short)99));
        assertTrue(FileChooser.needsWriteTest((short)99));
    }
}
