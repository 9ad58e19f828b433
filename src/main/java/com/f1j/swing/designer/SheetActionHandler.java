/*
 * Maps designer command ids to spreadsheet, book and file actions, and reports each command's menu
 * and toolbar state. executeCommand switches on the id to do one of these: open a dialog class
 * loaded by name and cached in a static field, change formats, edit the sheet or book, or save.
 * updateCommand reads the same SelectionState to set enabled, selected, visible, text and
 * selection index on a CommandState; refreshState renews that state. Format commands take the
 * current SelectionFormat or CellFormat from the SelectionState, change it, then write it back
 * through the book model or the sheet editor. Saving goes through saveBook or ensureSaved, which
 * call saveFile again while it returns 0, using the readResults and writeParams held here.
 */
package com.f1j.swing.designer;

import com.f1j.io.RandomAccessOutput;
import com.quavivan.paint.AlignFormat;
import com.quavivan.paint.FillFormat;
import com.quavivan.paint.FontFormat;
import com.f1j.spreadsheet.AreaRef;
import com.f1j.spreadsheet.BookModelImpl;
import com.f1j.spreadsheet.CellFormat;
import com.f1j.spreadsheet.CellRange;
import com.f1j.spreadsheet.Constants;
import com.f1j.spreadsheet.DataConflictException;
import com.f1j.spreadsheet.HTMLWriter;
import com.f1j.spreadsheet.MultiSelection;
import com.f1j.spreadsheet.RangeRef;
import com.f1j.spreadsheet.RangeReferenceFormatter;
import com.f1j.spreadsheet.RangeSelection2;
import com.f1j.spreadsheet.ReadResults;
import com.f1j.spreadsheet.SelectionException;
import com.f1j.spreadsheet.SelectionFormat;
import com.f1j.spreadsheet.Sheet;
import com.f1j.spreadsheet.SheetEditor;
import com.f1j.spreadsheet.SheetImpl;
import com.f1j.spreadsheet.SheetPrintSettings;
import com.f1j.spreadsheet.View;
import com.f1j.spreadsheet.ViewUndoEdit;
import com.f1j.spreadsheet.WriteParams;
import com.f1j.ss.filter.AutoFilter;
import com.f1j.swing.common.FontNames;
import com.f1j.swing.tools.ColorPalettePanel;
import com.f1j.swing.tools.ComboItem;
import com.f1j.swing.tools.CommandState;
import com.f1j.swing.ui.ss.SelectionState;
import com.f1j.swing.ui.drawing.ShapePropertiesDialog;
import com.quavivan.util.AccessDeniedException;
import com.quavivan.util.BasicLocaleInfo;
import com.quavivan.util.F1Exception;
import com.quavivan.util.Files;
import com.quavivan.util.FormatSections;
import com.quavivan.util.Group;
import com.quavivan.util.Locale;
import com.quavivan.util.NumberFormat;
import com.quavivan.util.TextBuffer;
import com.quavivan.util.WeightedString;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

/**
 * Implements ActionListener so that the palette panels and format menu items built in
 * showToggleMenu report their choices back to actionPerformed on this same handler.
 */
public class SheetActionHandler extends DesignerCommandBase
        implements Constants, ActionListener
{
    /**
     * Holds the selection, sheet, protection and format flags that both executeCommand and
     * updateCommand test; refreshState is the only place here that asks it to refresh, so its
     * flags are as of that call.
     */
    private final SelectionState selectionState;

    /**
     * Either argument may be null. A null results falls back to the book's own read results. A
     * null params is built from those results and the file name. In every case the stored
     * parameters get query-cache writing switched on.
     */
    SheetActionHandler(DesignerContext dc, ReadResults results,
                       WriteParams params, String fileName)
    {
        super(dc);

        // Built on the spreadsheet reached through the context that super(dc) has just stored, so
        // it has to come after that call.
        selectionState = new SelectionState(getSpreadsheet());

        readResults = results;
        if (results == null) {
            readResults = getSpreadsheet().getBook().getReadResults();
        }

        writeParams = params;
        if (params == null) {
            try {
                writeParams = new WriteParams(readResults, fileName, false);
            }
            catch (F1Exception e1) {
            }
        }

        // Stored apart from the book's name; saveFile treats a null value here, together with a
        // save-password-protected read, as a reason to force Save As.
        this.fileName = fileName;
        writeParams.setWriteQueryCache(true);
    }

    // Runs the command with the given id; returns false when the id is not handled here.
    boolean executeCommand(int cmdId, int subCmdId, Component sender)
            throws Throwable {
        // Stays true for every id handled below; only the default branch turns it false, so
        // callers can pass unknown ids on to another handler.
        boolean result = true;

        switch (cmdId) {
            case 1073742000:
                super.frame.close();
                break;

            case 1073742001:
                // Saves under the current name and type when saveFile allows it; the branch below
                // passes true, which makes saveFile show the file chooser.
                saveBook(false);
                break;

            case 1073742002:
                saveBook(true);
                break;

            case 1073742005:
                // The dialog class is looked up by name on first use and then reused from the
                // static field, which all handlers share; the same pattern is used for every
                // dialog command below, and loadClass turns a missing class into
                // NoClassDefFoundError.
                openDialog(pageSetupDlgClass == null ?
                           (pageSetupDlgClass =
                                   loadClass("com.f1j.swing.ui.ss.PageSetupDlg")) :
                           pageSetupDlgClass);
                break;

            case 1073742007: {
                // Builds the print area text from the selected areas, one area per entry, each
                // entry written as its top-left and bottom-right references joined by ':' and
                // entries joined by ','. Whole-sheet areas are left out, so a selection that is
                // only the whole sheet passes an empty string.
                RangeSelection2 sel = getSelection();
                int areaCount = sel.getRangeCount();
                TextBuffer tb = new TextBuffer();
                for (int i = 0; i < areaCount; i++) {
                    AreaRef ref = sel.getRange(i);
                    if (!ref.isWholeSheet()) {
                        // The length of the buffer tells whether an entry has already been
                        // written, so the comma only goes between entries and never before the
                        // first.
                        if (tb.length > 0) {
                            tb.appendChar(',');
                        }
                        RangeReferenceFormatter.format(
                                ref.getRow1(),
                                ref.getCol1(),
                                true, true,
                                tb);
                        tb.appendChar(':');
                        RangeReferenceFormatter.format(
                                ref.getRow2(),
                                ref.getCol2(),
                                true, true,
                                tb);
                    }
                }
                getSpreadsheet().setPrintArea(tb.toString());
            }
            break;

            case 1073742008:
                // Passing null removes the print area; the branch above always passes a non-null
                // string, possibly empty.
                getSpreadsheet().setPrintArea(null);
                break;

            case 1073742010: {
                // Same reference building as the print area, but an area counts only when it is
                // full rows or full columns; a whole-sheet area is both and so is skipped, as is
                // any ordinary block of cells.
                RangeSelection2 sel = getSelection();
                int areaCount = sel.getRangeCount();
                TextBuffer tb = new TextBuffer();
                for (int i = 0; i < areaCount; i++) {
                    AreaRef ref = sel.getRange(i);
                    boolean colSel = ref.isFullColumns();
                    boolean rowSel = ref.isFullRows();
                    // only whole rows or whole columns, not both
                    if ((colSel || rowSel) && (colSel != rowSel)) {
                        if (tb.length > 0) {
                            tb.appendChar(',');
                        }
                        RangeReferenceFormatter.format(
                                ref.getRow1(),
                                ref.getCol1(),
                                true, true,
                                tb);
                        tb.appendChar(':');
                        RangeReferenceFormatter.format(
                                ref.getRow2(),
                                ref.getCol2(),
                                true, true,
                                tb);
                    }
                }
                getSpreadsheet().setPrintTitles(tb.toString());
            }
            break;

            case 1073742011:
                getSpreadsheet().setPrintTitles(null);
                break;

            case 1073742013:
                // This id and the one further down that calls filePrint(false) differ only in the
                // flag passed to the book model.
                getBookModel().filePrint(true);
                break;

            case 1073742017:
                getSpreadsheet().editCut();
                break;

            case 1073742018:
                getSpreadsheet().editCopy();
                break;

            case 1073742019:
                getSpreadsheet().editPaste(false);
                break;

            case 1073742020:
                openDialog(pasteSpecialDlgClass == null ?
                           (pasteSpecialDlgClass =
                                   loadClass("com.f1j.swing.ui.ss.PasteSpecialDlg")) :
                           pasteSpecialDlgClass);
                break;

            case 1073742021:
                // Acts as a toggle: each call flips format painting, and updateCommand shows the
                // current state through cs.selected.
                if (!getController().isFormatPainting()) {
                    getController().startFormatPainting();
                }
                else {
                    getController().stopFormatPainting();
                }
                break;

            case 1073742023:
                // beginSheetEdit is called with the command id before the editor changes any
                // cells, so the edit that follows is grouped under that command.
                beginSheetEdit(cmdId);
                getOperations().fillDown();
                break;

            case 1073742024:
                beginSheetEdit(cmdId);
                getOperations().fillRight();
                break;

            case 1073742026:
                // The undo record for the selection is taken before the cells change; recordUndo
                // does nothing while the undo manager is not recording. The two clear commands
                // differ only in the action code passed to clearCells.
                recordUndo(cmdId);
                clearCells((short) 3);
                break;

            case 1073742027:
                recordUndo(cmdId);
                clearCells((short) 1);
                break;

            case 1073742028:
                recordUndo(cmdId);
                // Goes through SelectionState instead of clearCells, passing its own clear code.
                this.selectionState.clear((short) 2);
                break;

            case 1073742029:
                openDialog(deleteDlgClass == null ?
                           (deleteDlgClass =
                                   loadClass("com.f1j.swing.ui.ss.DeleteDlg")) :
                           deleteDlgClass);
                break;

            case 1073742030:
                beginSheetEdit(cmdId);
                // The three delete codes match the visibility in updateCommand: this one is
                // visible when both rows and columns are selected, code 3 when only rows are, code
                // 4 when only columns are.
                this.selectionState.delete((short) 2);
                break;

            case 1073742031:
                beginSheetEdit(cmdId);
                this.selectionState.delete((short) 3);
                break;

            case 1073742032:
                beginSheetEdit(cmdId);
                this.selectionState.delete((short) 4);
                break;

            case 1073742033: {
                // The sheets are deleted only when confirm returns 0; any other answer leaves the
                // book unchanged and records nothing.
                if (super.frame.confirm(getMessage(1073741913), 0) == 0) {
                    beginBookEdit(cmdId);

                    // getSelectedTabs fills the first and last selected tab indexes; the count is
                    // last minus first plus one, so tabs 2 to 4 delete three sheets starting at
                    // index 2.
                    int tabs[] = new int[2];
                    getController().getSelectedTabs(tabs);

                    int tab1 = tabs[0];
                    int tab2 = tabs[1];
                    getBook().deleteSheets(tab1, tab2 - tab1 + 1);
                }
            }
            break;

            case 1073742034:
                openDialog(findDlgClass == null ?
                           (findDlgClass =
                                   loadClass("com.f1j.swing.ui.ss.FindDlg")) :
                           findDlgClass);
                break;

            case 1073742035:
                openDialog(replaceDlgClass == null ?
                           (replaceDlgClass =
                                   loadClass("com.f1j.swing.ui.ss.ReplaceDlg")) :
                           replaceDlgClass);
                break;

            case 1073742036:
                openDialog(gotoDlgClass == null ?
                           (gotoDlgClass =
                                   loadClass("com.f1j.swing.ui.ss.GotoDlg")) :
                           gotoDlgClass);
                break;

            case 1073742037:
                // Flips edit mode; updateCommand reads the same mode back into cs.selected.
                getEditMode().setOn(!getEditMode().isOn());
                break;

            case 1073742039:
                // Each zoom command records a view undo entry first, then sets a fixed scale;
                // updateCommand marks the matching item selected when the current scale equals
                // that value.
                recordUndoCommand(cmdId, false);
                getBookModel().setViewScale(25);
                break;

            case 1073742040:
                recordUndoCommand(cmdId, false);
                getBookModel().setViewScale(50);
                break;

            case 1073742041:
                recordUndoCommand(cmdId, false);
                getBookModel().setViewScale(75);
                break;

            case 1073742042:
                recordUndoCommand(cmdId, false);
                getBookModel().setViewScale(100);
                break;

            case 1073742043:
                recordUndoCommand(cmdId, false);
                getBookModel().setViewScale(200);
                break;

            case 1073742046:
                openDialog(insertDlgClass == null ?
                           (insertDlgClass =
                                   loadClass("com.f1j.swing.ui.ss.InsertDlg")) :
                           insertDlgClass);
                break;

            case 1073742047:
                beginSheetEdit(cmdId);
                // Code 3 is enabled in updateCommand only when no whole columns are selected, and
                // code 4 below only when no whole rows are selected.
                this.selectionState.insert((short) 3);
                break;

            case 1073742048:
                beginSheetEdit(cmdId);
                this.selectionState.insert((short) 4);
                break;

            case 1073742049: {
                // Inserts as many sheets as are selected. With tabs 1 to 2 selected, two sheets
                // are inserted at index 3 when Ctrl is down and at index 1 otherwise; the view
                // then shows the sheet at index tabs[0].
                beginBookEdit(cmdId);
                int tabs[] = new int[2];
                getController().getSelectedTabs(tabs);
                // with Ctrl held the new sheets go after the selected tabs
                getBook().insertSheets(getSpreadsheet().getAdapter().isControlDown() ?
                                       tabs[1] + 1 : tabs[0],
                        tabs[1] - tabs[0] + 1);
                getView().setSheet(getBook().getSheet(tabs[0]));
            }
            break;

            case 1073742051: {
                // Toggles page breaks at the active cell: isSingleCellSelection chooses removal
                // when the selection lies on an existing break, otherwise breaks are added. The
                // undo label is built from the command name with one of two messages.
                final SheetPrintSettings printSettings = getSheet().getPrintSettings();

                if (isSingleCellSelection()) {
                    recordUndoFormatted(cmdId, 1073742166, false);
                    // remove both horizontal and vertical breaks
                    printSettings.getColBreaks().removeBreak(getActiveCol());
                    printSettings.getRowBreaks().removeBreak(getActiveRow());
                }
                else {
                    recordUndoFormatted(cmdId, 1073742165, false);
                    // A break is added only past the first row and first column, so an active cell
                    // in row 0 gets only a column break and cell A1 gets none.
                    if (getActiveRow() > 0) {
                        printSettings.getRowBreaks().addBreak(getActiveRow());
                    }
                    if (getActiveCol() > 0) {
                        printSettings.getColBreaks().addBreak(getActiveCol());
                    }
                }
            }
            break;

            case 1073742052:
                openDialog(definedNameTabDlgClass == null ?
                           (definedNameTabDlgClass =
                                   loadClass("com.f1j.swing.ui.ss.DefinedNameTabDlg")) :
                           definedNameTabDlgClass);
                break;

            case 1073742054:
                openDialog(hyperlinkDlgClass == null ?
                           (hyperlinkDlgClass =
                                   loadClass("com.f1j.swing.ui.ss.HyperlinkDlg")) :
                           hyperlinkDlgClass);
                break;

            case 1073742056:
                openDialog(formatCellsDlgClass == null ?
                           (formatCellsDlgClass =
                                   loadClass("com.f1j.swing.ui.ss.FormatCellsDlg")) :
                           formatCellsDlgClass);
                break;

            case 1073742057:
                // Created directly with the spreadsheet rather than through loadClass and a cached
                // class.
                showDialog(new ShapePropertiesDialog(getSpreadsheet()));
                break;

            case 1073742059:
                openDialog(rowHeightDlgClass == null ?
                           (rowHeightDlgClass =
                                   loadClass("com.f1j.swing.ui.ss.RowHeightDlg")) :
                           rowHeightDlgClass);
                break;

            case 1073742060:
                recordUndo(cmdId);
                // The four hide and unhide commands differ only in these two flags; the two with
                // true first share permission bit 16 with the row height dialog in updateCommand,
                // the two with false first share bit 8 with the column width dialog.
                this.selectionState.setHidden(true, true);
                break;

            case 1073742061:
                recordUndo(cmdId);
                this.selectionState.setHidden(true, false);
                break;

            case 1073742062:
                openDialog(defRowHeightDlgClass == null ?
                           (defRowHeightDlgClass =
                                   loadClass("com.f1j.swing.ui.ss.DefRowHeightDlg")) :
                           defRowHeightDlgClass);
                break;

            case 1073742064:
                openDialog(colWidthDlgClass == null ?
                           (colWidthDlgClass =
                                   loadClass("com.f1j.swing.ui.ss.ColWidthDlg")) :
                           colWidthDlgClass);
                break;

            case 1073742065: {
                SheetImpl sheet = getSheet();
                recordUndo(cmdId);
                // Fits the column widths of the current sheet to the whole current selection,
                // after the undo record is taken.
                getView().autoFitColumns((Sheet) sheet, (MultiSelection) getSelection());
                break;
            }

            case 1073742066:
                recordUndo(cmdId);
                this.selectionState.setHidden(false, true);
                break;

            case 1073742067:
                recordUndo(cmdId);
                this.selectionState.setHidden(false, false);
                break;

            case 1073742068:
                openDialog(defColWidthDlgClass == null ?
                           (defColWidthDlgClass =
                                   loadClass("com.f1j.swing.ui.ss.DefColWidthDlg")) :
                           defColWidthDlgClass);
                break;

            case 1073742070:
                openDialog(sheetVisibilityDlgClass == null ?
                           (sheetVisibilityDlgClass =
                                   loadClass("com.f1j.swing.ui.ss.SheetVisibilityDlg")) :
                           sheetVisibilityDlgClass);
                break;

            case 1073742071:
                openDialog(formatSheetDlgClass == null ?
                           (formatSheetDlgClass =
                                   loadClass("com.f1j.swing.ui.ss.FormatSheetDlg")) :
                           formatSheetDlgClass);
                break;

            case 1073742072:
                openDialog(formatConditionalDlgClass == null ?
                           (formatConditionalDlgClass =
                                   loadClass("com.f1j.swing.ui.ss.FormatConditionalDlg")) :
                           formatConditionalDlgClass);
                break;

            case 1073742073:
                openDialog(defFontDlgClass == null ?
                           (defFontDlgClass =
                                   loadClass("com.f1j.swing.ui.ss.DefFontDlg")) :
                           defFontDlgClass);
                break;

            case 1073742074:
                // The recalc state is saved before recalculating; the force-recalc command at the
                // end of the switch does the same with forceRecalc.
                getBook().saveRecalcState();
                getBook().recalc();
                break;

            case 1073742076:
                openDialog(protectSheetDlgClass == null ?
                           (protectSheetDlgClass =
                                   loadClass("com.f1j.swing.ui.ss.ProtectSheetDlg")) :
                           protectSheetDlgClass);
                break;

            case 1073742077:
                openDialog(protectWorkbookDlgClass == null ?
                           (protectWorkbookDlgClass =
                                   loadClass("com.f1j.swing.ui.ss.ProtectWorkbookDlg")) :
                           protectWorkbookDlgClass);
                break;

            case 1073742078: {
                // The dialog is primed with the current open password, save password and
                // encryption, and its fields are read back once setVisible returns.
                PasswordDlg passwordDlg = new PasswordDlg(getDesigner());
                WriteParams params = writeParams;

                passwordDlg.openPassword = params.getOpenPassword();
                passwordDlg.savePassword = params.getSavePassword();
                passwordDlg.encryption = params.getEncryption();

                passwordDlg.setVisible(true);

                // Outer test: apply only when something changed. Inner test: a change of either
                // password, or of encryption while an open password is set, also shows a message
                // before the new values are stored and the frame marked modified.
                if ((passwordDlg.openPassword != params.getOpenPassword()) ||
                    (passwordDlg.savePassword != params.getSavePassword()) ||
                    (passwordDlg.encryption != params.getEncryption())) {
                    if ((passwordDlg.openPassword != params.getOpenPassword()) ||
                        (passwordDlg.savePassword != params.getSavePassword()) ||
                        ((passwordDlg.encryption != params.getEncryption()) &&
                         (params.getOpenPassword() != null)))
                        super.frame.showMessage(getMessage(1073741959));

                    params.setOpenPassword(passwordDlg.openPassword);
                    params.setSavePassword(passwordDlg.savePassword);
                    params.setEncryption(passwordDlg.encryption);
                    super.frame.setModified();
                }

                // Walks every open document; those showing the same book but holding a different
                // WriteParams object receive the same passwords and encryption, so a save from any
                // of those windows writes them.
                Designer designer = getDesigner();
                int childCount = designer.getDocumentCount();
                int i;

                // copy the passwords to the other windows showing the same book
                for (i = 0; i < childCount; i++) {
                    DesignerContext child = designer.getDocument(i);

                    SheetActionHandler handler = child.getCommandHandler();

                    if ((child.getSpreadsheet().getBook() == getSpreadsheet().getBook()) &&
                        (handler.writeParams != params)) {
                        handler.writeParams.setOpenPassword(
                                params.getOpenPassword());
                        handler.writeParams.setSavePassword(
                                params.getSavePassword());
                        handler.writeParams.setEncryption(
                                params.getEncryption());
                    }
                }

                // Runs whether or not anything changed in the dialog, marking this frame as not
                // saved.
                designer.setSavedState(super.frame, false);
            }
            break;

            case 1073742079:
                // Does nothing; updateCommand hides this command.
                break;

            case 1073742080:
                openDialog(optionsDlgClass == null ?
                           (optionsDlgClass =
                                   loadClass("com.f1j.swing.ui.ss.OptionsDlg")) :
                           optionsDlgClass);
                break;

            case 1073742082:
                openDialog(sortDlgClass == null ?
                           (sortDlgClass =
                                   loadClass("com.f1j.swing.ui.ss.SortDlg")) :
                           sortDlgClass);
                break;

            case 1073742084: {
                // Toggles the auto filter of the current sheet: creates one from the selection's
                // filter editor when none exists, otherwise stops the existing one; the view is
                // refreshed in both cases.
                View view = getSpreadsheet().getSSView();
                AutoFilter af = view.getCurrentSheet().getAutoFilter();
                if (af == null)
                    view.getFilterEditor((MultiSelection) null).createAutoFilter();
                else
                    af.stop();
                refreshView();
            }
            break;

            case 1073742085:
                // Removes any filtering from the current sheet and refreshes the view, as the
                // other filter commands do.
                getSpreadsheet().getSSView().getCurrentSheet().showAllData();
                refreshView();
                break;

            case 1073742086:
                openDialog(advancedFilterDlgClass == null ?
                           (advancedFilterDlgClass =
                                   loadClass("com.f1j.swing.ui.ss.filter.AdvancedFilterDlg")) :
                           advancedFilterDlgClass);
                break;

            case 1073742088:
            case 1073742089:
            case 1073742090: {
                // The last id of the three sets outline level 0 absolutely; the other two change
                // the level by +1 or -1 relative to the current one.
                int level;
                boolean relative;
                if (cmdId == 1073742090) {
                    level = 0;
                    relative = false;
                }
                else {
                    level = cmdId == 1073742088 ? 1 : -1;
                    relative = true;
                }
                recordUndo(cmdId);
                // Each area is tested separately: full-row areas change row levels, full-column
                // areas change column levels, and a whole-sheet area, being both, changes both;
                // ordinary blocks of cells are skipped.
                final RangeSelection2 multiSel = getView().getSelection();
                for (int i = 0; i < multiSel.getRangeCount(); i++) {
                    final AreaRef area = multiSel.getRange(i);
                    if (area.isFullRows()) {
                        getSheet().setOutlineLevels(true, area.getRow1(), area.getRow2(), level, relative);
                    }
                    if (area.isFullColumns()) {
                        getSheet().setOutlineLevels(false, area.getCol1(), area.getCol2(), level, relative);
                    }
                }
            }
            break;

            case 1073742091:
                openDialog(outlineOptionsDlgClass == null ?
                           (outlineOptionsDlgClass =
                                   loadClass("com.f1j.swing.ui.ss.OutlineOptionsDlg")) :
                           outlineOptionsDlgClass);
                break;

            case 1073742102:
                recordUndoCommand(cmdId, false);
                getSpreadsheet().autoSplitView(true, true);
                break;

            case 1073742103:
                recordUndoCommand(cmdId, false);
                getSpreadsheet().autoFreezePanes();
                break;

            case 1073742120:
                getBookModel().filePrint(false);
                break;

            case 1073742121:
                beginSheetEdit(cmdId);
                // Both commands run setRowsExpanded, which needs exactly one selected area; the
                // flag only sets the sign of the sort keys there.
                setRowsExpanded(true);
                break;

            case 1073742122:
                beginSheetEdit(cmdId);
                setRowsExpanded(false);
                break;

            case 1073742126:
                // applyAutoFilter can throw a SelectionException for several sheets or several
                // areas; in that case the view refresh on the next line does not happen.
                applyAutoFilter();
                refreshView();
                break;

            case 1073742128: {
                String fontName;

                // Applies the typed or picked font name to the selection when one was entered;
                // either way the combo editor is reset, focus goes back to the sheet and the combo
                // edit ends.
                if (sender instanceof ComboItem) {
                    ComboItem combo = (ComboItem) sender;
                    fontName = combo.getEnteredText();
                    if (fontName != null) {
                        SelectionFormat fmt = getSelectionFormat();
                        fmt.font().setName(fontName);
                        applySelectionFormat(fmt);
                    }
                    combo.resetEditor();
                    getSpreadsheet().requestFocus();
                    combo.endEdit();
                }
            }
            break;

            case 1073742129: {
                String sizeStr;
                int size = 0;

                if (sender instanceof ComboItem) {
                    ComboItem combo = (ComboItem) sender;
                    sizeStr = combo.getEnteredText();
                    if (sizeStr != null) {
                        try {
                            // Text that does not parse leaves size at 0, which the range test
                            // rejects, so "abc" and "500" change nothing while "12" sets 12
                            // points.
                            size = Integer.parseInt("" + sizeStr);
                        }
                        catch (NumberFormatException e) {
                        }
                        if (size >= 1 && size <= 409) {
                            SelectionFormat fmt = getSelectionFormat();
                            fmt.font().setSizePoints(size);
                            applySelectionFormat(fmt);
                        }
                    }
                    combo.resetEditor();
                    getSpreadsheet().requestFocus();
                    combo.endEdit();
                }
            }
            break;

            case 1073742130: {
                SelectionFormat fmt = getSelectionFormat();
                FontFormat font = fmt.font();
                // Toggles bold from the selection's current value; the other font toggles below
                // follow the same get, change, apply order.
                boolean isBold = font.isBold();
                font.setBold(!isBold);
                applySelectionFormat(fmt);
            }
            break;

            case 1073742131: {
                SelectionFormat fmt = getSelectionFormat();
                FontFormat font = fmt.font();
                boolean isItalic = font.isItalic();
                font.setItalic(!isItalic);
                applySelectionFormat(fmt);
            }
            break;

            case 1073742132: {
                SelectionFormat fmt = getSelectionFormat();
                FontFormat font = fmt.font();
                // Only single underline is switched off; any other underline value, including
                // none, becomes single underline.
                if (font.getUnderline() == FontFormat.eUnderlineSingle) {
                    font.setUnderline(FontFormat.eUnderlineNone);
                }
                else {
                    font.setUnderline(FontFormat.eUnderlineSingle);
                }
                applySelectionFormat(fmt);
            }
            break;

            case 1073742133:
            case 1073742134:
            case 1073742142:
            case 1073742143:
            case 1073742145:
            case 1073742146:
            case 1073742147:
                if (sender instanceof JToggleButton) {
                    showToggleMenu(cmdId, (JToggleButton) sender);
                }
                break;

            case 1073742135: {
                SelectionFormat fmt = getSelectionFormat();
                AlignFormat align = fmt.align();
                // Pressing the button for the alignment already set returns it to general; when
                // the format cannot be edited the test fails and left is set, so it does not
                // toggle back.
                if (isFormatEditable() &&
                    align.getHorizontalAlignment() == AlignFormat.eHorizontalLeft) {
                    align.setHorizontalAlignment(com.f1j.spreadsheet.AlignFormat.eHorizontalGeneral);
                }
                else {
                    align.setHorizontalAlignment(AlignFormat.eHorizontalLeft);
                }
                applySelectionFormat(fmt);
            }
            break;

            case 1073742136: {
                SelectionFormat fmt = getSelectionFormat();
                AlignFormat align = fmt.align();
                if (isFormatEditable() &&
                    align.getHorizontalAlignment() == AlignFormat.eHorizontalCenter) {
                    align.setHorizontalAlignment(com.f1j.spreadsheet.AlignFormat.eHorizontalGeneral);
                }
                else {
                    align.setHorizontalAlignment(AlignFormat.eHorizontalCenter);
                }
                applySelectionFormat(fmt);
            }
            break;

            case 1073742137: {
                SelectionFormat fmt = getSelectionFormat();
                AlignFormat align = fmt.align();
                if (isFormatEditable() &&
                    align.getHorizontalAlignment() == AlignFormat.eHorizontalRight) {
                    align.setHorizontalAlignment(com.f1j.spreadsheet.AlignFormat.eHorizontalGeneral);
                }
                else {
                    align.setHorizontalAlignment(AlignFormat.eHorizontalRight);
                }
                applySelectionFormat(fmt);
            }
            break;

            case 1073742138: {
                boolean canMerge = true;
                // The merge flag is flipped on the cell format first, so wouldMergedCellsLoseData
                // checks the proposed state; if cells would lose data, the change goes ahead only
                // when confirm returns 0.
                final CellFormat fmt = getCellFormat();
                final com.f1j.spreadsheet.AlignFormat align = fmt.align();
                align.setMergeCells(!align.isMergeCells());

                if (fmt.wouldMergedCellsLoseData(getOperations())) {
                    canMerge = (super.frame.confirm(getMessage(1073741921), 0) ==
                                0);
                }

                if (canMerge) {
                    recordUndo(cmdId);
                    // Merging also centres the text horizontally, and unmerging returns it to
                    // general alignment; the format is then written to the cells through the sheet
                    // editor.
                    align.setHorizontalAlignment(align.isMergeCells() ?
                                                 AlignFormat.eHorizontalCenter :
                                                 com.f1j.spreadsheet.AlignFormat.eHorizontalGeneral);
                    fmt.setCellFormats(getOperations());
                }
            }
            break;

            case 1073742139: {
                SelectionFormat fmt = getSelectionFormat();
                AlignFormat align = fmt.align();
                // Left-to-right toggles back to context reading order; any other value, including
                // right-to-left, becomes left-to-right. The next command does the same for
                // right-to-left.
                if (align.getReadingOrder() ==
                    AlignFormat.eReadingOrderLeftToRight) {
                    align.setReadingOrder(AlignFormat.eReadingOrderContext);
                }
                else {
                    align.setReadingOrder(AlignFormat.eReadingOrderLeftToRight);
                }
                applySelectionFormat(fmt);
            }
            break;

            case 1073742140: {
                SelectionFormat fmt = getSelectionFormat();
                AlignFormat align = fmt.align();
                if (align.getReadingOrder() ==
                    AlignFormat.eReadingOrderRightToLeft) {
                    align.setReadingOrder(AlignFormat.eReadingOrderContext);
                }
                else {
                    align.setReadingOrder(AlignFormat.eReadingOrderRightToLeft);
                }
                applySelectionFormat(fmt);
            }
            break;

            case 1073742141:
                recordUndoCommand(cmdId, false);
                // The new direction is the opposite of the flag as of the last refreshState, not a
                // value read from the book here.
                getBookModel().setRightToLeft(!this.selectionState.rightToLeft);
                break;

            case 1073742144: {
                final Designer designer = getDesigner();
                final BasicLocaleInfo bi0 = designer.getGroup().
                        getBasicLocaleInfo();
                final BasicLocaleInfo biNew =
                        bi0.cloneCurrency(new WeightedString(designer.getGroup(),
                                "\u20ac"),
                                2,
                                true,
                                true,
                                bi0.m_currencySymbolOnRight[0] ? 1 : 2);

                // Builds a four-section number format, positive;negative;zero;text, each section
                // wrapped in the prefix and suffix of the cloned locale, with an accounting
                // alignment prefix and suffix around the text section's '@'.
                final TextBuffer tb = new TextBuffer(
                        biNew.getPosPrefix(true, true));
                tb.appendString("#,##0.00");
                tb.appendString(biNew.getPosSuffix(true, true));
                tb.appendChar(';');
                tb.appendString(biNew.getNegPrefix(true, true));
                tb.appendString("#,##0.00");
                tb.appendString(biNew.getNegSuffix(true, true));
                tb.appendChar(';');
                tb.appendString(biNew.getPosPrefix(true, true));
                tb.appendString("\\-??");
                tb.appendString(biNew.getPosSuffix(true, true));
                tb.appendChar(';');
                tb.appendString(biNew.getAccountingAlignPrefix());
                tb.appendChar('@');
                tb.appendString(biNew.getAccountingAlignSuffix());
                // The format text is parsed against this second locale info from the group,
                // obtained with a fixed argument, and not against the cloned one above.
                final BasicLocaleInfo bi =
                        designer.getGroup().
                        getBasicLocaleInfo(1610612736);

                final CellFormat fmt = getCellFormat();
                fmt.applyNumberFormat(tb.toString(), bi);
                // The undo label comes from a message id instead of the command's own name, as
                // recordUndo would use.
                recordUndoLabel(getMessage(1073742152));
                fmt.setCellFormats(getOperations());
            }
            break;

            case 1073742153: {
                recordUndo(cmdId);
                // Only the note of the active cell is cleared, passed as a one-cell range with
                // equal start and end.
                int row = getView().getActiveRow();
                int col = getView().getActiveCol();

                getSheet().clearNotes(row, col, row, col);
            }
            break;

            case 1073742154:
                recordUndoCommand(cmdId, false);
                // Flips formula display after recording a view undo entry.
                getSpreadsheet().setShowFormulas(!getSpreadsheet().isShowFormulas());
                break;

            case 1073742208:
                getBook().saveRecalcState();
                getBook().forceRecalc();
                break;

            default:
                result = false;
                break;
        }

        return result;
    }

    // Fills in the enabled, checked, visible and text state of a command; returns false for unknown ids.
    boolean updateCommand(CommandState cs, Component sender) {
        // Stays true for every id handled below; only the default branch returns false.
        boolean result = true;

        switch (cs.id) {
            case 1073742000:
            case 1073742001:
            case 1073742002:
            case 1073742078:
                // Close, both save commands and the password command are enabled whatever the
                // selection.
                cs.enabled = true;
                break;

            case 1073742005:
                cs.enabled = !this.selectionState.restricted;
                break;

            case 1073742007:
            case 1073742008:
            case 1073742010:
            case 1073742011:
                // The print area and print title commands need a sheet or chart to be active and
                // the session not to be restricted.
                cs.enabled = (this.selectionState.sheetActive || this.selectionState.chartActive) &&
                             !this.selectionState.restricted;
                break;

            case 1073742013:
            case 1073742120:
                cs.enabled = !this.selectionState.restricted;
                break;

            case 1073742017: {
                // The spreadsheet's own cut, copy and paste checks run while the lock is held; the
                // paste commands below also require an unprotected sheet.
                acquireLock();
                cs.enabled =
                        !this.selectionState.sheetInactive &&
                        getSpreadsheet().canEditCut();
                releaseLock();
            }
            break;

            case 1073742018: {
                acquireLock();
                cs.enabled =
                        !this.selectionState.sheetInactive &&
                        getSpreadsheet().canEditCopy();
                releaseLock();
            }
            break;

            case 1073742019: {
                acquireLock();
                cs.enabled = this.selectionState.sheetUnprotected &&
                             !this.selectionState.sheetInactive &&
                             getSpreadsheet().canEditPaste();
                releaseLock();
            }
            break;

            case 1073742020: {
                acquireLock();
                cs.enabled = this.selectionState.sheetUnprotected &&
                             !this.selectionState.sheetInactive &&
                             getSpreadsheet().isCanEditPasteSpecial();
                releaseLock();
            }
            break;

            case 1073742021:
                // cs.selected mirrors whether format painting is running, which executeCommand
                // toggles.
                cs.enabled = this.selectionState.selectionEditable && isFormatEditable();
                cs.selected = getController().isFormatPainting();
                break;

            case 1073742023:
            case 1073742024:
                cs.enabled = this.selectionState.sheetUnprotected &&
                             this.selectionState.selectionEditable &&
                             !this.selectionState.restricted;
                break;

            case 1073742026:
                cs.enabled = this.selectionState.sheetActive && this.selectionState.sheetUnprotected;
                break;

            case 1073742027:
                cs.enabled = this.selectionState.sheetActive && isFormatEditable() &&
                             !this.selectionState.restricted;
                break;

            case 1073742028:
                cs.enabled = this.selectionState.sheetActive && this.selectionState.sheetUnprotected &&
                             !this.selectionState.restricted;
                break;

            case 1073742029:
                cs.enabled = this.selectionState.sheetUnprotected && this.selectionState.selectionEditable &&
                             !this.selectionState.restricted;
                // This delete dialog is visible only when neither whole rows nor whole columns are
                // selected; the next three commands cover those selections directly.
                cs.visible =
                        !this.selectionState.rowsSelected &&
                        !this.selectionState.colsSelected;
                break;

            case 1073742030:
                // Both permission bits 256 and 512 are needed when rows and columns are both
                // selected; the next two commands each need one of them, matching the delete codes
                // used in executeCommand.
                cs.enabled = this.selectionState.isAllowed(256) && this.selectionState.isAllowed(512) &&
                             this.selectionState.selectionEditable && !this.selectionState.restricted;
                cs.visible = this.selectionState.colsSelected && this.selectionState.rowsSelected;
                break;

            case 1073742031:
                cs.enabled = this.selectionState.isAllowed(512) && this.selectionState.selectionEditable &&
                             !this.selectionState.restricted;
                cs.visible = this.selectionState.rowsSelected && !this.selectionState.colsSelected;
                break;

            case 1073742032:
                cs.enabled = this.selectionState.isAllowed(256) && this.selectionState.selectionEditable &&
                             !this.selectionState.restricted;
                cs.visible = this.selectionState.colsSelected && !this.selectionState.rowsSelected;
                break;

            case 1073742033: {
                // Enabled only when the book has more than one sheet, exactly one is selected and
                // the protection check passes.
                cs.enabled =
                        this.selectionState.sheetCount > 1 &&
                        this.selectionState.selectedSheetCount == 1 &&
                        !this.selectionState.isProtected(Integer.MIN_VALUE);
            }
            break;

            case 1073742034:
                cs.enabled = this.selectionState.sheetActive;
                break;

            case 1073742035:
            case 1073742052:
                cs.enabled = this.selectionState.sheetActive &&
                             this.selectionState.sheetUnprotected && !this.selectionState.restricted;
                break;

            case 1073742036:
                cs.enabled = !this.selectionState.sheetInactive;
                break;

            case 1073742037:
                acquireLock();
                cs.enabled = true;
                cs.selected = getEditMode().isOn();
                releaseLock();
                break;

            case 1073742039: {
                cs.enabled = this.selectionState.zoomEnabled;
                // An item is selected only on an exact match, so a scale such as 80 leaves all
                // five zoom items unselected.
                cs.selected = (this.selectionState.viewScale == 25);
            }
            break;

            case 1073742040: {
                cs.enabled = this.selectionState.zoomEnabled;
                cs.selected = (this.selectionState.viewScale == 50);
            }
            break;

            case 1073742041: {
                cs.enabled = this.selectionState.zoomEnabled;
                cs.selected = (this.selectionState.viewScale == 75);
            }
            break;

            case 1073742042: {
                cs.enabled = this.selectionState.zoomEnabled;
                cs.selected = (this.selectionState.viewScale == 100);
            }
            break;

            case 1073742043: {
                cs.enabled = this.selectionState.zoomEnabled;
                cs.selected = (this.selectionState.viewScale == 200);
            }
            break;

            case 1073742046:
                cs.enabled = this.selectionState.sheetUnprotected && this.selectionState.selectionEditable &&
                             !this.selectionState.restricted;
                cs.visible =
                        !this.selectionState.rowsSelected &&
                        !this.selectionState.colsSelected;
                break;

            case 1073742047:
                cs.enabled = this.selectionState.isAllowed(64) && this.selectionState.selectionEditable &&
                             !this.selectionState.colsSelected && !this.selectionState.restricted;
                break;

            case 1073742048:
                cs.enabled = this.selectionState.isAllowed(32) && this.selectionState.selectionEditable &&
                             !this.selectionState.rowsSelected && !this.selectionState.restricted;
                break;

            case 1073742049:
                cs.enabled = !this.selectionState.restricted &&
                             !this.selectionState.isProtected(Integer.MIN_VALUE);
                break;

            case 1073742051:
                cs.enabled = this.selectionState.selectionEditable && !this.selectionState.restricted;
                if (cs.texts != null)   // switch between insert and remove text
                {
                    acquireLock();
                    // Index 1 when the selection already lies on a break, otherwise 0, matching
                    // the remove and add branches executeCommand chooses with the same test.
                    cs.text = cs.texts[isSingleCellSelection() ? 1 : 0];
                    releaseLock();
                }
                break;

            case 1073742054:
                cs.enabled =
                        this.selectionState.sheetActive && this.selectionState.selectionEditable &&
                        this.selectionState.isAllowed(128) && !this.selectionState.restricted;
                break;

            case 1073742056:
                cs.visible = this.selectionState.sheetActive || this.selectionState.chartActive;
                cs.enabled = isFormatEditable();
                break;

            case 1073742057:
                // Enabled and visible together, and only while a shape is selected; the item text
                // carries the selected shapes' description.
                cs.enabled = cs.visible = this.selectionState.shapeSelected;
                cs.text = formatMessage(1073742118, getDrawingModel().getSelectedShapes().getDescription());
                break;

            case 1073742059:
            case 1073742060:
            case 1073742061:
                // These three commands share permission bit 16 and an active sheet; the default
                // row height command below needs bit 16 and any sheet that is not inactive.
                cs.enabled =
                        this.selectionState.sheetActive && this.selectionState.isAllowed(16) &&
                        !this.selectionState.restricted;
                break;

            case 1073742062:
                cs.enabled =
                        this.selectionState.isAllowed(16) &&
                        !this.selectionState.sheetInactive;
                break;

            case 1073742064:
            case 1073742066:
            case 1073742067:
                // Column commands share permission bit 8; autofit has the same rule but is kept as
                // its own case.
                cs.enabled =
                        this.selectionState.sheetActive && this.selectionState.isAllowed(8) &&
                        !this.selectionState.restricted;
                break;

            case 1073742065:
                cs.enabled =
                        this.selectionState.sheetActive && this.selectionState.isAllowed(8) &&
                        !this.selectionState.restricted;
                break;

            case 1073742068:
                cs.enabled = this.selectionState.isAllowed(8) && !this.selectionState.sheetInactive;
                break;

            case 1073742070:
                // Sheet visibility only makes sense with at least two sheets, as with sheet
                // deletion.
                cs.enabled = this.selectionState.sheetCount > 1;
                break;

            case 1073742071:
            case 1073742154:
                cs.enabled =
                        this.selectionState.sheetUnprotected && !this.selectionState.sheetInactive;
                break;

            case 1073742072:
                cs.enabled =
                        this.selectionState.sheetActive &&
                        isFormatEditable() &&
                        !this.selectionState.restricted;
                break;

            case 1073742073:
            case 1073742080:
                cs.enabled =
                        this.selectionState.sheetUnprotected;
                break;

            case 1073742074:
            case 1073742208:
                cs.enabled =
                        !this.selectionState.restricted;
                break;

            case 1073742076:
                // Enabled with exactly one selected sheet, when the book is not shared and
                // protection is not locked; text 0 is shown while the sheet is unprotected and
                // text 1 while it is protected.
                cs.enabled =
                        this.selectionState.selectedSheetCount == 1 && !this.selectionState.shared &&
                        !this.selectionState.isProtectionLocked();

                cs.text = cs.texts[this.selectionState.sheetUnprotected ? 0 : 1];

                break;

            case 1073742077:
                cs.enabled =
                        !this.selectionState.shared &&
                        !this.selectionState.isProtectionLocked();

                // Same text choice as the sheet case, but from the book's protection flag, and
                // without the single-sheet test.
                cs.text = cs.texts[this.selectionState.bookUnprotected ? 0 : 1];

                break;

            case 1073742079:
                cs.visible = false;
                break;

            case 1073742082:
            case 1073742121:
            case 1073742122:
                cs.enabled =
                        this.selectionState.isAllowed(2048) &&
                        this.selectionState.selectionEditable &&
                        !this.selectionState.restricted;
                break;

            case 1073742084:
                // Checked while the current sheet has an auto filter, then falls through to share
                // the advanced filter's enabled rule.
                cs.selected = getSpreadsheet().getSSView().getCurrentSheet().hasAutoFilter();
                // falls through
            case 1073742086:
                cs.enabled =
                        this.selectionState.sheetActive &&
                        !this.selectionState.restricted &&
                        !this.selectionState.controlSelected &&
                        this.selectionState.selectedSheetCount <= 1 &&
                        this.selectionState.sheetUnprotected;

                break;

            case 1073742085: {
                View view = getSpreadsheet().getSSView();
                // Enabled only while the current sheet is filtering and the view's selection spans
                // at most one sheet.
                cs.enabled =
                        this.selectionState.sheetUnprotected &&
                        !this.selectionState.restricted &&
                        view.getSelection().getSheetCount() <= 1 &&
                        view.getCurrentSheet().isFiltering();
            }
            break;

            case 1073742088:
            case 1073742089:
            case 1073742090:
                // Outline level commands need whole rows or whole columns, matching the areas
                // executeCommand acts on.
                cs.enabled =
                        (this.selectionState.rowsSelected || this.selectionState.colsSelected) &&
                        this.selectionState.sheetUnprotected;
                break;

            case 1073742091:
                cs.enabled =
                        this.selectionState.sheetUnprotected &&
                        !this.selectionState.sheetInactive;
                break;

            case 1073742102: {
                cs.visible =
                        !this.selectionState.sheetInactive;
                cs.enabled =
                        this.selectionState.sheetUnprotected;
                // Text 1 while the view is split and text 0 otherwise; the freeze panes case below
                // does the same with frozen panes but checks that texts exist first.
                cs.text = cs.texts[this.selectionState.split ? 1 : 0];
            }
            break;

            case 1073742103: {
                cs.visible =
                        !this.selectionState.sheetInactive;
                cs.enabled =
                        this.selectionState.sheetUnprotected;
                if (cs.texts != null) {
                    cs.text = cs.texts[getSpreadsheet().isFrozenPanes() ? 1 : 0];
                }
            }
            break;

            case 1073742126:
                // Same rule as the filter toggle, plus permission bit 4096, which
                // applyAutoFilter's command needs.
                cs.enabled =
                        this.selectionState.sheetActive &&
                        this.selectionState.isAllowed(4096) &&
                        !this.selectionState.controlSelected &&
                        !this.selectionState.restricted &&
                        this.selectionState.selectedSheetCount <= 1 &&
                        this.selectionState.sheetUnprotected;
                break;

            case 1073742128: {
                // The combo is filled on the first update when it is empty: all font names, then
                // the UI locale's document serif and sans-serif fonts if the list lacks them.
                final ComboItem combo = sender instanceof ComboItem ?
                                        (ComboItem) sender :
                                        null;

                // fill the font list once
                if ((combo != null) && (combo.getItemCount() == 0)) {
                    Group gp = getDesigner().getGroup();
                    combo.init(true, true, gp);
                    combo.addItems(FontNames.getAll());

                    String fn;

                    for (int i = 0; i < 2; i++) {
                        fn = i == 0 ?
                             Locale.getDocFontSerif(gp.getUILocale()) :
                             Locale.getDocFontSansSerif(gp.getUILocale());

                        if (combo.indexOf(fn) < 0) {
                            combo.addItem(fn);
                        }
                    }
                }

                // Enabled only when there is a selection format whose font name is defined across
                // the selection.
                cs.enabled =
                        hasFormatSelection() &&
                        getSelectionFormat().font().isUsed(FontFormat.eName);

                if ((cs.enabled) && (combo != null)) {
                    String fn =
                            getSelectionFormat().font().getName();

                    // A name found in the list selects its index; otherwise the name goes into
                    // cs.text with index -2, and -1 is used when disabled or when the sender is
                    // not a combo.
                    if ((cs.selectedIndex = combo.indexOf(fn)) < 0) {
                        cs.text = fn == null ? "" : fn;
                        cs.selectedIndex = -2;
                    }
                }
                else {
                    cs.selectedIndex = -1;
                }
            }
            break;

            case 1073742129: {
                final ComboItem combo = sender instanceof ComboItem ?
                                        (ComboItem) sender :
                                        null;

                // fill the size list once
                if ((combo != null) && (combo.getItemCount() == 0)) {
                    // Holds 16 sizes: 8 to 12 gives five, 14 to 28 in steps of 2 gives eight, plus
                    // 36, 48 and 72, so the counter ends at exactly 16.
                    Object sizes[] = new Object[16];
                    int i = 0;

                    for (int sz = 8; sz <= 12; sz += 1, i++) {
                        sizes[i] = Integer.toString(sz);
                    }

                    for (int sz = 14; sz <= 28; sz += 2, i++) {
                        sizes[i] = Integer.toString(sz);
                    }

                    sizes[i++] = "36";
                    sizes[i++] = "48";
                    sizes[i++] = "72";

                    combo.addItems(sizes);

                    Component ed =
                            combo.getEditor().getEditorComponent();

                    // The editor is narrowed to three text columns, enough for sizes up to 409
                    // accepted by executeCommand.
                    if (ed instanceof JTextField) {
                        ((JTextField)
                                ed).setColumns(3);
                    }
                }

                cs.enabled =
                        hasFormatSelection() &&
                        getSelectionFormat().font().isUsed(FontFormat.eSize);

                if ((cs.enabled) && (combo != null)) {
                    // The point size is cut to an int before lookup, so 10.5 becomes "10" and
                    // selects the list item 10; a size such as 13 is not in the list and goes into
                    // cs.text with index -2.
                    String sizeStr =
                            Integer.toString((int)
                                    getSelectionFormat().font().getSizePoints());

                    if ((cs.selectedIndex = combo.indexOf(sizeStr)) < 0) {
                        cs.text = sizeStr == null ? "" : sizeStr;
                        cs.selectedIndex = -2;
                    }
                }
                else {
                    cs.selectedIndex = -1;
                }
            }
            break;

            case 1073742130: {
                if (hasFormatSelection()) {
                    FontFormat fnt =
                            getSelectionFormat().font();

                    // Enabled only when bold is defined for the whole selection, and selected only
                    // when it is also set; italic, underline and alignment below follow the same
                    // pattern.
                    cs.enabled = fnt.isUsed(FontFormat.eBold);
                    cs.selected = cs.enabled && fnt.isBold();
                }
                else {
                    cs.selected = false;
                    cs.enabled = false;
                }
            }
            break;

            case 1073742131: {
                if (hasFormatSelection()) {
                    FontFormat fnt =
                            getSelectionFormat().font();

                    cs.enabled = fnt.isUsed(FontFormat.eItalic);
                    cs.selected = cs.enabled && fnt.isItalic();
                }
                else {
                    cs.selected = false;
                    cs.enabled = false;
                }
            }
            break;

            case 1073742132: {
                if (hasFormatSelection()) {
                    FontFormat fnt =
                            getSelectionFormat().font();

                    cs.enabled = fnt.isUsed(FontFormat.eUnderline);
                    cs.selected = cs.enabled &&
                                 (fnt.getUnderline() ==
                                  FontFormat.eUnderlineSingle);
                }
                else {
                    cs.selected = false;
                    cs.enabled = false;
                }
            }
            break;

            case 1073742133:
                cs.enabled =
                        hasFormatSelection() &&
                        getSelectionFormat().font().isUsed(FontFormat.eColor);
                break;

            case 1073742134:
                cs.enabled =
                        hasFormatSelection() &&
                        getSelectionFormat().fill().isUsed(FillFormat.eForeColor);
                break;

            case 1073742135: {
                if (hasFormatSelection()) {
                    AlignFormat align =
                            getSelectionFormat().align();

                    cs.enabled =
                            align.isUsed(AlignFormat.eHorizontalAlignment);
                    cs.selected = cs.enabled &&
                                 (align.getHorizontalAlignment() ==
                                  AlignFormat.eHorizontalLeft);
                }
                else {
                    cs.selected = false;
                    cs.enabled = false;
                }
            }
            break;

            case 1073742136: {
                if (hasFormatSelection()) {
                    AlignFormat align =
                            getSelectionFormat().align();

                    cs.enabled =
                            align.isUsed(AlignFormat.eHorizontalAlignment);
                    cs.selected = cs.enabled &&
                                 (align.getHorizontalAlignment() ==
                                  AlignFormat.eHorizontalCenter);
                }
                else {
                    cs.selected = false;
                    cs.enabled = false;
                }
            }
            break;

            case 1073742137: {
                if (hasFormatSelection()) {
                    AlignFormat align =
                            getSelectionFormat().align();

                    cs.enabled =
                            align.isUsed(AlignFormat.eHorizontalAlignment);
                    cs.selected = cs.enabled &&
                                 (align.getHorizontalAlignment() ==
                                  AlignFormat.eHorizontalRight);
                }
                else {
                    cs.selected = false;
                    cs.enabled = false;
                }
            }
            break;

            case 1073742138: {
                // Merge state comes from the cell format rather than the selection format,
                // matching executeCommand, and restricted sessions disable it.
                if (this.selectionState.hasCellFormat()) {
                    final com.f1j.spreadsheet.AlignFormat align =
                            getCellFormat().align();
                    cs.enabled = align.isUsed(com.f1j.spreadsheet.AlignFormat.eMergeCells) &&
                                 !this.selectionState.restricted;
                    cs.selected = cs.enabled && align.isMergeCells();
                }
                else {
                    cs.selected = false;
                    cs.enabled = false;
                }
            }
            break;

            case 1073742139: {
                if (hasFormatSelection()) {
                    AlignFormat align =
                            getSelectionFormat().align();

                    cs.enabled =
                            align.isUsed(AlignFormat.eReadingOrder);
                    cs.selected = cs.enabled &&
                                 (align.getReadingOrder() ==
                                  AlignFormat.eReadingOrderLeftToRight);
                }
                else {
                    cs.selected = false;
                    cs.enabled = false;
                }

                // Sets visible to false after enabled and selected are computed, as the two cases
                // that follow also do.
                resetStateFlag(cs);
            }
            break;

            case 1073742140: {
                if (hasFormatSelection()) {
                    AlignFormat align =
                            getSelectionFormat().align();

                    cs.enabled =
                            align.isUsed(AlignFormat.eReadingOrder);
                    cs.selected = cs.enabled &&
                                 (align.getReadingOrder() ==
                                  AlignFormat.eReadingOrderRightToLeft);
                }
                else {
                    cs.selected = false;
                    cs.enabled = false;
                }

                resetStateFlag(cs);
            }
            break;

            case 1073742141:
                cs.enabled = true;
                cs.selected = this.selectionState.rightToLeft;
                resetStateFlag(cs);
                break;

            case 1073742142:
                // The currency and date buttons take a menu state object from the designer in
                // addition to their enabled flag.
                cs.menuState = getDesigner().currencyMenuState;
                cs.enabled = hasFormatSelection() &&
                             getSelectionFormat().number().isUsed(NumberFormat.eFormat);
                break;

            case 1073742143:
                cs.menuState = getDesigner().dateMenuState;
                cs.enabled = hasFormatSelection() &&
                             getSelectionFormat().number().isUsed(NumberFormat.eFormat);
                break;

            case 1073742144: {
                cs.enabled =
                        this.selectionState.sheetActive && isFormatEditable();

                final Group group = getDesigner().getGroup();
                // Visible when either the UI locale or the format locale is a euro country, even
                // if the sheet state disables it.
                cs.visible = Locale.isEuroCountry(group.getUILocale()) ||
                             Locale.isEuroCountry(group.getFormatLocale());
            }
            break;

            case 1073742145:
            case 1073742146:
            case 1073742147:
                cs.enabled = hasFormatSelection() &&
                             getSelectionFormat().number().isUsed(NumberFormat.eFormat);
                break;

            case 1073742153:
                // Enabled and visible together only when the active cell has a note and that note
                // is not locked.
                cs.enabled = cs.visible = this.selectionState.hasNote && !this.selectionState.noteLocked;
                break;

            default:
                result = false;
                break;
        }

        return result;
    }

    /**
     * Renews the flags that updateCommand and several executeCommand branches read from
     * selectionState.
     */
    void refreshState() throws Throwable {
        this.selectionState.refresh();
    }

    /**
     * Returns -1 when a pending cell edit cannot be ended, otherwise what saveFile finally
     * returns: 1 saved or -1 cancelled.
     */
    int saveBook(boolean prompt) {
        int result;

        // finish a pending cell edit first; give up if it cannot be ended
        if (getSpreadsheet() != null)
            if (getSpreadsheet().getSSController().isEditing()) {
                if (!getSpreadsheet().getSSController().endEdit(true, false))
                    return -1;
            }

        // saveFile returns 0 for a retry, for example after a clashing file name or a failed
        // chooser save, so the loop brings the chooser back until the user saves or cancels.
        do {
            result = saveFile(prompt);
        }
        while (result == 0);

        return result;
    }

    /**
     * The sheet editor comes from the controller each call and is used by the fill, clear and
     * merge commands.
     */
    private SheetEditor getOperations() {
        return getController().getEditor();
    }

    private final boolean isFormatEditable() {
        return this.selectionState.canFormat();
    }

    private final CellFormat getCellFormat() {
        return this.selectionState.cellFormat;
    }

    private final boolean hasFormatSelection() {
        return this.selectionState.hasSelectionFormat();
    }

    private final SelectionFormat getSelectionFormat() {
        return this.selectionState.selectionFormat;
    }

    /**
     * Writes a changed selection format back through the book model; every font, alignment and
     * colour command ends here.
     */
    private final void applySelectionFormat(final SelectionFormat fmt) {
        getBookModel().setSelectionFormat(fmt);
    }

    /**
     * Hides a command's item; used after the reading order and right-to-left states are computed.
     */
    private void resetStateFlag(CommandState cs) {
        cs.visible = false;
    }

    private void checkSingleArea() throws F1Exception {
        // Throws error 14 for no selected area as well as for several.
        if (getSelection().getRangeCount() != 1) {
            throwError((short) 14);
        }
    }

    // Filters the auto filter column of the active cell by that cell's value.
    private void applyAutoFilter()
            throws SelectionException, F1Exception {
        View view = getView();
        Sheet sheet = view.getCurrentSheet();
        RangeSelection2 range = view.getSelection();
        // Several sheets or several areas are rejected before anything changes; an auto filter is
        // then created when the sheet has none, even if the selection is not a single cell.
        if (range.getSheetCount() > 1)
            throw new SelectionException(SelectionException.eNoMultipleSheets);
        if (range.getRangeCount() > 1)
            throw new SelectionException(SelectionException.eOnlyOneArea);
        AutoFilter af = sheet.getAutoFilter();
        if (af == null)
            af = view.getFilterEditor((MultiSelection) null).createAutoFilter();
        if (range.isSingleCell()) {
            RangeRef rangeRef = af.getRange();
            CellRange afRange = new CellRange(
                    rangeRef.getRow1(), rangeRef.getCol1(),
                    rangeRef.getRow2(), rangeRef.getCol2());
            // The active cell must lie inside the filter range, otherwise the toolkit beeps. The
            // filter range's first row is skipped. For a range C1:E20 and active cell D5, index is
            // 1 and the second column's filter is applied with D5's text.
            if (afRange.contains(range.getAnchorRow(), range.getAnchorColumn())) {
                if (rangeRef.getRow1() != range.getAnchorRow()) {
                    int index = range.getAnchorColumn() - afRange.getCol1();
                    TextBuffer buf = new TextBuffer();
                    sheet.getCell(range.getAnchorRow(), range.getAnchorColumn()).appendText(buf, view.getGroup());
                    af.getFilter(index).apply(buf.toString());
                }
            } else
                Toolkit.getDefaultToolkit().beep();
        }
    }

    private void clearCells(short action) throws AccessDeniedException, DataConflictException, F1Exception {
        // All clear flags are set to 15 before each area is cleared with the requested action, so
        // clear codes differ only through the action argument.
        getOperations().setClearFlags((short) 15);
        RangeSelection2 sel = getSelection();
        int areas = sel.getRangeCount();
        for (int i = 0; i < areas; i++) {
            getOperations().clearRange(sel.getRange(i), false,
                    (short) 0, action, true);
        }
    }

    /**
     * Records a selection undo entry labelled with the command's short presentation string, only
     * while the undo manager is recording.
     */
    private void recordUndo(int command) {
        if (getUndoManager().isRecording()) {
            getUndoManager().addEdit(ViewUndoEdit.forSelection(getView(),
                    getResources().getShortPresentationString(command)));
        }
    }

    private void recordUndoLabel(String label) {
        if (getUndoManager().isRecording()) {
            getUndoManager().addEdit(ViewUndoEdit.forSelection(getView(), label));
        }
    }

    /**
     * Records a view undo entry instead of a selection one; scrollToSelect is passed to the entry,
     * and every caller here passes false.
     */
    private void recordUndoCommand(int command, boolean scrollToSelect) {
        if (getUndoManager().isRecording()) {
            getUndoManager().addEdit(ViewUndoEdit.forView(getView(),
                    getResources().getShortPresentationString(command),
                    scrollToSelect));
        }
    }

    /**
     * The label is the command's resource string with the text of the second resource id filled
     * in.
     */
    private void recordUndoFormatted(int command, int format,
                                     boolean scrollToSelect) {
        if (getUndoManager().isRecording()) {
            getUndoManager().addEdit(ViewUndoEdit.forView(getView(),
                    getResources().formatString(command,
                            getResources().getString(format)),
                    scrollToSelect));
        }
    }

    /**
     * Returns true if the selection is a single area whose top-left cell
     * lies on an existing row or column page break.
     */
    private boolean isSingleCellSelection() {
        if (getSelection().getRangeCount() == 1) {
            final SheetPrintSettings printSettings =
                    getSheet().getPrintSettings();
            final AreaRef cellRef = getSelection().getRange(0);
            final int row = cellRef.getRow1();
            final int col = cellRef.getCol1();
            final int rowBreakIndex =
                    printSettings.getRowBreaks().nearestBreak(row);
            final int colBreakIndex =
                    printSettings.getColBreaks().nearestBreak(col);

            // Matching either coordinate is enough, so a cell on a row break but not a column
            // break still counts.
            if ((col == colBreakIndex) || (row == rowBreakIndex)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds one menu item per unlocked value format of the given category, labelled with the format
     * written in the book's locale; since a JMenuItem's action command defaults to its text,
     * actionPerformed receives that format text.
     */
    private void addMenuItems(JPopupMenu rootMenu, int sectionType) {
        JMenuItem item;
        int numSections = getBook().getValueFormatCount();
        for (int i = 0; i < numSections; i++) {
            FormatSections section = getBook().getValueFormat(i);
            if (!section.isLocked() && section.getCategory() == sectionType) {
                TextBuffer buf = new TextBuffer();
                Group group = getBook().getGroup();
                section.writeTo(group, group.getBasicLocaleInfo(), buf);
                item = new JMenuItem(buf.toString());
                item.addActionListener(this);
                rootMenu.add(item);
            }
        }
    }

    private void showToggleMenu(int command, JToggleButton sender)
            throws Throwable {
        // The popup is built and shown only when the button has just become selected; a click that
        // deselects it does nothing here.
        if (sender.isSelected()) {
            JPopupMenu popup = getPopupMenu();

            switch (command) {
                case 1073742133: {
                    final Designer designer = getDesigner();
                    // Font colour palette primed with the current font colour index; its action
                    // command is ESC followed by the command id, which actionPerformed decodes.
                    final ColorPalettePanel cp = new
                            ColorPalettePanel(
                            designer.getGroup(),
                            getBook().getPalette(),
                            0,
                            0,
                            false);
                    cp.setSelectedIndex(getSelectionFormat().font().getColorIndex());
                    cp.setActionListener(this, "\u001b" + Integer.toString(command));

                    popup.add(cp);
                }
                break;

                case 1073742134: {
                    final Designer designer = getDesigner();
                    // Fill colour palette, built with different mode arguments and primed with the
                    // current fill foreground colour index.
                    final ColorPalettePanel cp = new
                            ColorPalettePanel(
                            designer.getGroup(),
                            getBook().getPalette(),
                            1,
                            1,
                            false);
                    cp.setSelectedIndex(getSelectionFormat().fill().getForeColorIndex());
                    cp.setActionListener(this, "\u001b" + Integer.toString(command));

                    popup.add(cp);
                }
                break;

                default: {
                    int sectionType = 0;

                    switch (command) {
                        // The currency button lists categories 0 and 1 and the last of these
                        // buttons lists 3 and 4; each of the others lists a single category.
                        case 1073742142:
                            addMenuItems(popup, 0);
                            sectionType = 1;
                            break;

                        case 1073742143:
                            sectionType = 2;
                            break;

                        case 1073742145:
                            sectionType = 5;
                            break;

                        case 1073742146:
                            sectionType = 6;
                            break;

                        case 1073742147:
                            addMenuItems(popup, 3);
                            sectionType = 4;
                            break;

                        default:
                            break;
                    }

                    addMenuItems(popup, sectionType);
                }
                break;
            }

            // Shows the filled popup from the toggle button that was pressed.
            showPopup(sender);
        }
    }

    /**
     * Applies a color picked from a palette popup, or a number format
     * chosen from a format menu.
     */
    public void actionPerformed(final ActionEvent e) {
        final Object target = e.getSource();
        final String cmd = e.getActionCommand();
        // palette commands are the command id prefixed by ESC
        int action = cmd.charAt(0) == '\u001b' ? Integer.parseInt(cmd.substring(1)) : -1;

        // The lock is held while the format changes and released in finally; an error is shown in
        // the frame instead of being thrown to the event source.
        acquireLock();

        try {
            switch (action) {
                case -1: {
                    SelectionFormat fmt =
                            getSelectionFormat();

                    // Without the ESC prefix the action command is the text of a format menu item,
                    // applied as a number format in the group's locale.
                    fmt.applyNumberFormat(cmd, getDesigner().getGroup().getBasicLocaleInfo());
                    applySelectionFormat(fmt);
                }
                break;

                case 1073742133: {
                    ColorPalettePanel cp = (ColorPalettePanel) target;
                    SelectionFormat sf =
                            getSelectionFormat();

                    sf.font().setColorIndex(cp.getSelectedIndex());
                    applySelectionFormat(sf);
                    // Hides the popup holding the palette once the colour has been applied.
                    cp.getParent().setVisible(false);
                }
                break;

                case 1073742134: {
                    ColorPalettePanel cp = (ColorPalettePanel) target;
                    SelectionFormat sf = getSelectionFormat();
                    FillFormat pat = sf.fill();

                    // A fill whose type is undefined or not visible is made solid first, so the
                    // chosen foreground colour shows.
                    if ((pat.isUndefined(FillFormat.eFillType)) ||
                        (!pat.isVisible())) {
                        pat.setSolid();
                    }

                    pat.setForeColorIndex(cp.getSelectedIndex());
                    applySelectionFormat(sf);
                    cp.getParent().setVisible(false);
                }
                break;

                default:
                    break;
            }
        }
        catch (Throwable throwable) {
            super.frame.showError(throwable);
            return;
        }
        finally {
            releaseLock();
        }
    }

    private void setRowsExpanded(boolean stateBool) throws Throwable {
        checkSingleArea();

        AreaRef ref1 = getSelection().getRange(0);
        // One sort key per column of the single area: for B2:D10 there are 3 columns, so the keys
        // are {1, 2, 3}, or {-1, -2, -3} when the flag is false.
        int offset = ref1.getCol2() - ref1.getCol1() + 1;
        int levels[] = new int[offset];

        int i;

        // one key per column, positive for ascending, negative for descending
        for (i = 0; i < offset; i++) {
            levels[i] = stateBool ? i + 1 : -(i + 1);
        }

        getSheet().sort(
                ref1.getRow1(),
                ref1.getCol1(),
                ref1.getRow2(),
                ref1.getCol2(),
                true,
                levels,
                offset);
    }

    // Returns 1 when saved, 0 to ask again, -1 when cancelled.
    private int saveFile(boolean prompt) {
        // Closing the frame is switched off for the whole save and switched back on in the outer
        // finally, on every return path.
        super.frame.setClosable(false);

        int     result;
        short   fileType        = writeParams.getFileType();
        String  fileName        = getBook().getName();
        // Save As is forced when the file was read with a save password and no file name was given
        // to the constructor; a read-only file forces it too, through savePrompt.
        boolean mustSaveAs = ((readResults.isSavePasswordProtected()) &&
                              (this.fileName == null));
        boolean savePrompt = !(readResults.isReadOnly() || mustSaveAs);

        try {
            Designer designer = getDesigner();

            // The chooser appears when asked for, when the book has not yet been saved in a native
            // type, or when saving in place is not allowed.
            if (prompt || !this.saved || !savePrompt) {
                // The window state is saved before the chooser and restored in finally, even when
                // the method returns from inside.
                int fullWindow = saveState();

                try {
                    FileChooser chooser = designer.fileChooser;
                    File file = chooser.chooseFile(false);

                    // Closing the chooser without a file cancels the save with -1.
                    if (file == null) {
                        return -1;
                    }

                    short oldFileType = fileType;
                    fileType = chooser.getSelectedFilter(true).getFileType();

                    // Choosing the native filter for the same path a book was read from in an
                    // Excel type keeps that Excel type, so re-saving in place does not convert it.
                    if ((fileType == FileChooser.NATIVE) &&
                        (FileChooser.isExcelType(oldFileType)) &&
                        fileName.equals(file.getPath())) {
                        fileType = oldFileType;
                    }

                    fileName = file.getPath();

                    // check if another open document already uses this file name
                    if (!getBook().getName().equalsIgnoreCase(fileName)) {
                        if (designer.findDocument(fileName) != null) {
                            super.frame.showMessage(getMessage(1073741914));
                            return 0;
                        }
                    }

                    // When Save As is forced, keeping the same name is refused and another name is
                    // asked for.
                    if (mustSaveAs && getBook().getName().equalsIgnoreCase(
                            fileName)) {
                        super.frame.showMessage(getMessage(1073741961));
                        return 0;
                    }
                }
                finally {
                    restoreState(fullWindow);
                }
            }

            // Commits any pending cell edit in the view so it is part of what is written.
            getView().commitEdit();

            if (FileChooser.needsWriteTest(fileType)) {
                // For types that are converted on save, the user can cancel (answer 1, result -1);
                // otherwise the save switches to the native type before the test write.
                if (FileChooser.isConvertedOnSave(fileType)) {
                    if (super.frame.confirm(
                            formatMessage(1073741918,
                                    fileName), 0) == 1) {
                        return -1;
                    }

                    fileType = FileChooser.NATIVE;
                }

                designer.beginWait();

                boolean failed;

                try {
                    // write into a sink that only counts bytes to see if the book can be saved in this format
                    failed = !getBook().testWrite(
                            getSheet(),
                            new RandomAccessOutput() {
                                int depth = 0;
                                long position = 0;
                                long size = 0;

                                public int enterLevel() {
                                    return ++depth;
                                }

                                public int exitLevel() {
                                    return --depth;
                                }

                                public long getPosition()
                                        throws IOException {
                                    return position;
                                }

                                public boolean isSeekable() {
                                    return true;
                                }

                                public long length()
                                        throws IOException {
                                    return size;
                                }

                                public void seek(long nextPosition)
                                        throws IOException {
                                    if ((nextPosition >= 0) &&
                                        (nextPosition <= size)) {
                                        position = nextPosition;
                                    }
                                    else {
                                        throw new IOException();
                                    }
                                }

                                public void flush()
                                        throws IOException {
                                }

                                public void write(byte[] buffer,
                                                  int offset, int length)
                                        throws IOException {
                                    position += length;

                                    if (position > size) {
                                        size = position;
                                    }
                                }
                            },
                            new WriteParams(fileType)
                            .setCodePage(Designer.getOptions().isUtf8Output() ?
                                         65001 :
                                         0)
                            .setWriteQueryCache(true));
                }
                finally {
                    designer.endWait();
                }

                // When the test write fails and the user answers 1, the method returns 0 so
                // another name or type can be picked; any other answer goes on with the real
                // write.
                if (failed && super.frame.confirm(
                        getMessage(1073741915),
                        0) == 1) {
                    return 0;
                }
            }

            designer.beginWait();

            try {
                // Types 101 and 102 are written by the HTML writer with different flags; types 3
                // and 6 use code page 65001 when the UTF-8 option is set, otherwise 0; types 15
                // and 16 pick between 1201 and 1200 by the big-endian option.
                if ((fileType == 101) ||
                    (fileType == 102)) {
                    HTMLWriter writer = new HTMLWriter();
                    writer.setFlags(fileType == 101 ? 509 : 0);

                    FileWriter fileStream = new FileWriter(fileName);
                    writer.write(getBook(), fileStream);
                }
                else if ((fileType == 3) ||
                         (fileType == 6)) {
                    getBook().write(getSheet(), fileName, new WriteParams(fileType)
                            .setCodePage(Designer.getOptions().isUtf8Output() ?
                                         65001 :
                                         0)
                            .setWriteQueryCache(true));
                }
                else if ((fileType == 15) ||
                         (fileType == 16)) {
                    getBook().write(getSheet(), fileName, new WriteParams(fileType)
                            .setCodePage(Designer.getOptions().isUnicodeBigEndian() ?
                                         1201 :
                                         1200)
                            .setWriteQueryCache(true));
                }
                else {
                    // Other types are written with the handler's own parameters, which keep the
                    // passwords and encryption set through the password dialog.
                    getBook().write(getSheet(), fileName,
                            writeParams.setFileType(fileType));

                    // When the option is on and the type supports it, a second file with the vtf
                    // extension is written; recording of recent files is switched off around that
                    // write and restored in finally.
                    if (Designer.getOptions().isWriteVtf() &&
                        FileChooser.supportsVtf(fileType)) {
                        final boolean recordRecent =
                                Designer.getOptions().isRecordRecent();

                        Designer.getOptions().setRecordRecent(false);

                        try {
                            ((BookModelImpl)
                                    getBookModel()).writeFile(
                                    Files.resetExtension(
                                            fileName, "vtf"),
                                    8, writeParams);
                        }
                        finally {
                            Designer.getOptions().setRecordRecent(
                                    recordRecent);
                        }
                    }
                }

                // After a successful write the book takes the new name, the read results are
                // renewed from the book, and the frame and designer are marked saved.
                getBook().setName(fileName);
                readResults = getBook().getReadResults();

                designer.setSavedState(super.frame, true);
                super.frame.setSaved();

                Designer.getOptions().addRecentFile(fileName, true);

                writeParams.setFileType(fileType);

                // Only a native type counts as saved, so after writing another type the next plain
                // save shows the chooser again.
                this.saved = FileChooser.isNativeType(fileType);
                result = 1;
            }
            finally {
                designer.endWait();
            }
        }
        catch (Throwable t) {
            getDesigner().showError(formatMessage(1073741916,
                    fileName), t);

            // A failed save returns 0 to try again when the chooser was in play or the book was
            // never saved natively; a plain save of a natively saved book returns -1, which ends
            // saveBook's loop.
            if (prompt || (!this.saved)) {
                return 0;
            }
            else {
                return -1;
            }
        }
        finally {
            // re-enable closing
            super.frame.setClosable(true);
        }

        return result;
    }

    public boolean ensureSaved() {
        // Already saved in a native type means nothing to do. Otherwise saved is false, so
        // saveFile shows the chooser, and the loop repeats until the user saves (true) or cancels
        // (false).
        if (this.saved) {
            return true;
        }

        int result;

        do {
            result = saveFile(false);
        }
        while (result == 0);

        return (result == 1);
    }

    /**
     * A missing class becomes NoClassDefFoundError, an Error, which executeCommand lets pass to
     * its caller through its Throwable clause.
     */
    static Class loadClass(String className) {
        Class result = null;

        try {
            result = Class.forName(className);
        }
        catch (ClassNotFoundException cnfe) {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }

        return result;
    }

    /**
     * Shared by every handler; each is null until its command first runs, then holds the loaded
     * dialog class for later calls.
     */
    static Class pageSetupDlgClass;
    static Class findDlgClass;
    static Class replaceDlgClass;
    static Class gotoDlgClass;
    static Class outlineOptionsDlgClass;
    static Class definedNameTabDlgClass;
    static Class defRowHeightDlgClass;
    static Class defColWidthDlgClass;
    static Class sheetVisibilityDlgClass;
    static Class formatSheetDlgClass;
    static Class defFontDlgClass;
    static Class formatConditionalDlgClass;
    static Class protectSheetDlgClass;
    static Class protectWorkbookDlgClass;
    static Class optionsDlgClass;
    static Class sortDlgClass;
    static Class advancedFilterDlgClass;
    static Class pasteSpecialDlgClass;
    static Class deleteDlgClass;
    static Class insertDlgClass;
    static Class formatCellsDlgClass;
    static Class rowHeightDlgClass;
    static Class colWidthDlgClass;
    static Class hyperlinkDlgClass;

    /**
     * Replaced from the book after each successful save; saveFile reads it for the read-only and
     * save-password checks.
     */
    ReadResults readResults;
    /**
     * Changed by the password dialog, copied into other windows on the same book, and given the
     * final file type after each save.
     */
    WriteParams writeParams;
    String fileName;
    /**
     * Set only by saveFile after a successful write, and true only for native types; it decides
     * whether ensureSaved and a plain save can skip the chooser.
     */
    boolean saved = false;
}
