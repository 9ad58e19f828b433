/*
 * Tests the designer's save support and document context. Static FileChooser checks decide which
 * type codes are write-tested before saving, converted, or given a .vtf companion. Round trips
 * through a temporary folder check that a password survives a reopen-and-save and a .vtf write.
 * Here readA1 reads cell A1 with a given password, and assertProtected expects opening without one
 * to throw AccessDeniedException. The DesignerContext tests check the modified flag, which
 * selection a command acts on, shape grouping, and what undo still holds once one document's steps
 * are discarded.
 */
package com.f1j.swing.designer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.f1j.spreadsheet.BookModelImpl;
import com.f1j.spreadsheet.GRObject;
import com.f1j.spreadsheet.ReadParams;
import com.f1j.spreadsheet.ReadResults;
import com.f1j.spreadsheet.ViewUndoEdit;
import com.f1j.spreadsheet.WriteParams;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.swing.tools.CommandState;
import com.f1j.swing.tools.UndoHistory;
import com.quavivan.util.AccessDeniedException;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Save job: which file types are tested before writing, converted, or get a companion .vtf; when
 * a document counts as changed, the selection its commands act on, and the undo steps a closed
 * document leaves.
 */
public class FileChooserTest {

    /**
     * A fresh folder for each test, removed afterwards, so books written by different tests never
     * share a path.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void headless() {
        // Set before any test runs, so the designer classes that touch AWT need no display.
        System.setProperty("java.awt.headless", "true");
    }

    @Test
    public void excelTypesNeedWriteTestAndGetVtf() {
        // Every one of these codes must answer all four checks the same way.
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
        // Two further codes also skip the write test.
        assertFalse(FileChooser.needsWriteTest((short)6));
        assertFalse(FileChooser.needsWriteTest((short)101));
    }

    @Test
    public void unwritableTypeIsConverted() {
        // This code is both converted and write-tested, unlike the codes in the first test, which
        // are write-tested but not converted.
        assertTrue(FileChooser.isConvertedOnSave((short)99));
        assertTrue(FileChooser.needsWriteTest((short)99));
    }

    /**
     * Opens f in a new JBook with the given password (null for none) and returns the entry in A1.
     */
    private static String readA1(File f, String password) throws Exception {
        JBook book = new JBook();
        book.read(f.getPath(), new ReadParams().setPassword(password));
        return book.getEntry(0, 0);
    }

    private static void assertProtected(File f) throws Exception {
        // Reading without a password must throw AccessDeniedException; a read that succeeds falls
        // through to fail.
        try {
            readA1(f, null);
            fail(f.getName() + " opens without its password");
        } catch (AccessDeniedException expected) {
        }
    }

    /**
     * A book opened as the designer opens one (no save password given) is saved back
     * with the save's parameters of its document, keeping the password it was encrypted with.
     */
    @Test
    public void reopenedBookIsSavedAsItWasOpened() throws Exception {
        // The folder name contains a space, so the save path is exercised with one in it.
        File f = new File(tmp.newFolder("a folder"), "book.vts");
        JBook book = new JBook();
        book.setEntry(0, 0, "x");
        // Written with a password, so the reopen has to supply it.
        book.write(f.getPath(), new WriteParams((short)17, 0, "pw", null, (short)1));
        JBook reopened = new JBook();
        ReadResults results = reopened.read(f.getPath(), new ReadParams().setPassword("pw"));
        // The context is built from the read results; its command handler's writeParams are what
        // the second write uses, and no password is given to them here.
        SheetActionHandler handler = new DesignerContext(null, reopened, results, null, null).getCommandHandler();
        reopened.setEntry(0, 0, "changed");
        // The password of the rewritten file can only come from those params.
        reopened.write(f.getPath(), handler.writeParams);
        assertEquals("changed", readA1(f, "pw"));
        // The rewritten file must still refuse to open without the password.
        assertProtected(f);
    }

    /** The .vtf companion of a protected save carries the save's password. */
    @Test
    public void vtfCompanionKeepsTheProtection() throws Exception {
        JBook book = new JBook();
        book.setEntry(0, 0, "x");
        File vtf = new File(tmp.getRoot(), "book.vtf");
        ((BookModelImpl)book.getBookModel()).writeFile(vtf.getPath(), 8, new WriteParams((short)11, 0, "pw", null, (short)1));
        assertEquals("x", readA1(vtf, "pw"));
        assertProtected(vtf);
    }

    /** An edit marks the document changed, so closing it asks to save. */
    @Test
    public void editMarksTheDocumentChanged() throws Exception {
        JBook book = new JBook();
        // A new context over an untouched book starts unmodified.
        DesignerContext dc = new DesignerContext(null, book, null, null, null);
        assertFalse(dc.isModified());
        book.setNumber(0, 0, 42);
        assertTrue(dc.isModified());
    }

    /** A formatting command acts on the cells selected when it runs, not on those selected before. */
    @Test
    public void commandActsOnTheSelectionOfTheMoment() throws Throwable {
        JBook book = new JBook();
        SheetActionHandler handler = new DesignerContext(null, book, null, null, null).getCommandHandler();
        book.setSelection(0, 0, 0, 0);
        // The same command runs twice, with a different selection each time. Both cells end bold;
        // if the handler had kept the first selection, A6 would stay plain.
        handler.executeCommand(1073742130, 0, null);
        book.setSelection(5, 0, 5, 0);
        handler.executeCommand(1073742130, 0, null);
        assertTrue(book.getCellFormat(0, 0, 0, 0).isFontBold());
        assertTrue(book.getCellFormat(5, 0, 5, 0).isFontBold());
    }

    /** Two selected shapes can be grouped, and the group they make can be ungrouped. */
    @Test
    public void selectedShapesCanBeGroupedAndUngrouped() throws Throwable {
        JBook book = new JBook();
        DrawingCommandHandler handler = new DesignerContext(null, book, null, null, null).getDrawingHandler();
        // Each rectangle's inner shape is passed to setSelection; the group command is then
        // expected to be enabled.
        book.getDrawingDrawing().setSelection(book.addObject(GRObject.eRectangle, 1, 1, 2, 2).getShape().getShape());
        book.getDrawingDrawing().setSelection(book.addObject(GRObject.eRectangle, 3, 3, 4, 4).getShape().getShape());
        CommandState group = new CommandState();
        group.id = 1073741879;
        // refreshState runs before each updateCommand, after the selection or the grouping has
        // changed.
        handler.refreshState();
        handler.updateCommand(group, null);
        assertTrue(group.enabled);
        // After grouping, the ungroup command must be enabled for the group just made.
        handler.executeCommand(group.id, 0, null);
        CommandState ungroup = new CommandState();
        ungroup.id = 1073741880;
        handler.refreshState();
        handler.updateCommand(ungroup, null);
        assertTrue(ungroup.enabled);
    }

    /**
     * Closing a document drops the command steps of its frame (as SheetActionHandler
     * records them) and keeps the other document's, which undo still reverts.
     */
    @Test
    public void closedDocumentLeavesOnlyTheOthersSteps() throws Exception {
        JBook one = new JBook();
        JBook two = new JBook();
        // Only the first context is kept, for the discard below; the second gives the other
        // document a context too.
        DesignerContext closed = new DesignerContext(null, one, null, null, null);
        new DesignerContext(null, two, null, null, null);
        UndoHistory history = new UndoHistory();
        // Each edit is recorded before its document changes: two's first, then one's.
        history.addEdit(ViewUndoEdit.forSelection(two.getSSView(), "two"));
        two.setNumber(0, 0, 2);
        history.addEdit(ViewUndoEdit.forSelection(one.getSSView(), "one"));
        one.setNumber(0, 0, 1);
        // Discarding one's steps leaves only two's. A single undo resets two's cell to 0, leaves
        // one's at 1, and leaves nothing more to undo.
        history.discardEditsFor(closed);
        history.undo();
        assertEquals(1, one.getNumber(0, 0), 0);
        assertEquals(0, two.getNumber(0, 0), 0);
        assertFalse(history.canUndo());
    }
}
