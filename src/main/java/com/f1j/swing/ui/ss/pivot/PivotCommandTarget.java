/*
 * Carries out pivot table commands for a JBook panel: handleCommand maps command ids to actions
 * and updateState maps the same ids to enabled flags, labels and mnemonics, both while holding the
 * panel lock. Every action reads the current selection through one PivotState, which is created on
 * first use and then changes only through refreshAll. Changes to the pivot run either inside a
 * ChartTool.Batch, whose undo text comes from getShortRange or resolveRange, or through a dialog;
 * a few call resetUndo first. The object also registers as the pivot group's decision and error
 * listener, turning those callbacks into confirm and message dialogs. fillLabel runs during
 * updateState and stores the move label that moveToPrevious and moveToNext later use as undo text.
 */
package com.f1j.swing.ui.ss.pivot;

import com.obvivio.util.DebugLog;
import com.f1j.spreadsheet.Book;
import com.f1j.spreadsheet.DragTool;
import com.f1j.spreadsheet.Sheet;
import com.f1j.spreadsheet.SheetViewBase;
import com.f1j.spreadsheet.View;
import com.f1j.ss.pivot.DecisionListener;
import com.f1j.ss.pivot.ErrorListener;
import com.f1j.ss.pivot.Field;
import com.f1j.ss.pivot.FieldGroupDef;
import com.f1j.ss.pivot.Item;
import com.f1j.ss.pivot.ItemFilterEvent;
import com.f1j.ss.pivot.PivotGroup;
import com.f1j.ss.pivot.PivotRange;
import com.f1j.ss.pivot.PivotRangeDef;
import com.f1j.ss.pivot.PivotRangeModel;
import com.f1j.ss.pivot.PivotRangeOptions;
import com.f1j.ss.pivot.Range;
import com.f1j.ss.pivot.SelectionException;
import com.f1j.stdgui.ui.ss.pivot.Resources;
import com.f1j.swing.common.Panel;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.swing.tools.ChartTool;
import com.f1j.swing.tools.CommandState;
import com.f1j.swing.tools.Dialog;
import com.f1j.swing.tools.Dialogs;
import com.f1j.swing.ui.ss.FormatCellsDlg;
import com.f1j.swing.ui.ss.PivotDialogs;
import com.f1j.ui.ChartEvent;
import com.quavivan.util.F1Exception;
import com.quavivan.util.IdentifiedResource;
import com.quavivan.util.RscBase;

import java.awt.Component;
import java.awt.Rectangle;

import javax.swing.SwingUtilities;

/**
 * Command target for general Pivot Table commands.
 */
public class PivotCommandTarget extends ChartTool implements DecisionListener, ErrorListener {
    
    private final JBook book;
    private PivotDialogs pivotDialogs;
    /**
     * Created lazily by getPivotState and refreshed only by refreshAll, so between refreshes every
     * command sees the same snapshot.
     */
    private PivotState pivotState;
    /**
     * The last label chosen by fillLabel; it stays null until fillLabel has run once.
     */
    private String presentationText;
    /**
     * Stays true until the book has a pivot group and the listeners have been added, so they are
     * added at most once.
     */
    private boolean listenersPending;
    private final Resources resources;
    
    
    /* -------------------------------------------------------------------
     * Creation and Initialization
     */
    
    static public PivotCommandTarget create( Panel panel) {
        return new PivotCommandTarget( panel);
    }

    protected PivotCommandTarget( Panel panel, RscBase  resources) {
        super( panel, resources);
        // The panel must be a JBook, or this cast throws ClassCastException.
        this.book = (JBook)super.panel;
        // The resources passed to super are separate from this field, which always comes from the
        // panel's group.
        this.resources = Resources.lockAndGetResources( panel.getAdapter().getGroup());
        this.listenersPending = true;
    }
    
    private PivotCommandTarget( Panel panel) {
        this( panel, Resources.lockAndGetResources( panel.getAdapter().getGroup()));
    }
    
    
    /* -------------------------------------------------------------------
     * Private Methods
     */
    
    private PivotRangeModel getRangeModel() {
        return book.getPivotRangeModel();
    }
    
    
    /* -------------------------------------------------------------------
     * Public Methods
     */
    
    public final PivotDialogs getPivotDialogs() {
        if ( pivotDialogs == null) {
            pivotDialogs = new PivotDialogs( book);
        }
        return pivotDialogs;
    }
    
    /**
     * Called by nearly every method here, so it also acts as the point where listener registration
     * is retried until the book gains a pivot group.
     */
    public final PivotState getPivotState() {
        // register the listeners once the book has a pivot group
        if ( listenersPending) {
            Book b = book.getBook();
            if ( b.hasPivotGroup()) {
                PivotGroup pg = b.getPivotGroup();
                pg.addDecisionListener( this);
                pg.addErrorListener( this);
                listenersPending = false;
            }
        }
        if ( pivotState == null) {
            pivotState = new PivotState( book);
        }
        return pivotState;
    }

    /**
     * Refuses with eCannotGroup in five cases: no active field, a data, summary or page field, an
     * empty data area while items are not always shown, a selection with neither a field title nor
     * a data line, or a failure reading items. It then either groups the selected items directly
     * or opens a grouping dialog through groupField.
     */
    public void groupSelected( int eventId) throws F1Exception {
        Field field = getPivotState().getActiveField();
        
        if ( field == null || field.isDataField() || field.isSummary() || field.getOrientation() == PivotRange.EArea.page) {
            throw new SelectionException( SelectionException.eCannotGroup);
        }
        
        PivotRangeOptions options = getPivotState().getRangeOptions();
        // With no data fields and items not always displayed, the pivot shows no data lines to
        // group.
        if ( !options.alwaysDisplayItems()
                && getPivotState().getPivotRange().getArea( PivotRange.EArea.data).getFieldCount() == 0) {
            throw new SelectionException( SelectionException.eCannotGroup);
        }
        
        Range range = getPivotState().getRange();
        boolean fieldTitleSelected = getPivotState().isFieldTitleSelected();
        if ( !fieldTitleSelected && !range.containsDataLine()) {
            throw new SelectionException( SelectionException.eCannotGroup);
        }
        Item items[] = null;
        // Items are read only for an item selection; with a field title selected, items stays
        // null.
        try {
            if ( !fieldTitleSelected) {
                items = range.getItems( field);
            }
        }
        catch ( F1Exception e) {
            throw new SelectionException( SelectionException.eCannotGroup);
        }
        
        // This reads as (more than one item selected) or non-numeric. For example, a numeric field
        // with three items selected and no group definition goes to range.group. The same field
        // with its title selected has null items, so it goes to groupField and its dialog.
        if ( items != null && items.length > 1 || !field.isNumeric()) {
            FieldGroupDef groupDef = field.getFieldGroupDef();
            if ( groupDef == null
                    && ( field.isGrouped() || !field.isNumeric() || items != null && items.length > 1)) {
                // Direct grouping cannot be undone, so the undo history is cleared before the
                // range changes.
                resetUndo();
                range.group( field);
                return;
            }
        }
        groupField( field);
    }

    
    /**
     * Creates a group definition if the field lacks one. It opens the date or numeric grouping
     * dialog by the definition's type; any other type does nothing.
     */
    private void groupField( Field field) throws F1Exception {
        FieldGroupDef groupDef = field.getFieldGroupDef();
        if ( groupDef == null) {
            groupDef = field.createFieldGroupDef();
        }
        if ( groupDef == null) {
            throw new SelectionException( SelectionException.eCannotGroup);
        }
        if ( groupDef.getType() == FieldGroupDef.EType.eDate) {
            field.checkCanShowDateGroupDialog();
            showDialog( new DateGroupDialog( book, field, groupDef));
        }
        else if ( groupDef.getType() == FieldGroupDef.EType.eNumeric) {
            field.checkCanShowNumericGroupDialog();
            showDialog( new NumericGroupDialog( book, field, groupDef));
        }
    }
    
    /**
     * Returns quietly when a field title is selected together with data lines or when the field is
     * not grouped. It throws only when there is no field or the field is outside the row and
     * column areas.
     */
    public void ungroupSelected( int eventId) throws SelectionException, F1Exception {
        Field field = getPivotState().getActiveField();
        
        if ( field == null) {
            throw new SelectionException( SelectionException.eCannotUngroup);
        }
        
        Range range = getPivotState().getRange();
        boolean fieldTitleSelected = getPivotState().isFieldTitleSelected();
        if ( fieldTitleSelected && range.containsDataLine()) {
            return;
        }
        if ( !field.isGrouped()) {
            return;
        }
        
        PivotRange.EArea area = getPivotState().getOrientation();
        if ( area != PivotRange.EArea.row && area != PivotRange.EArea.column) {
            throw new SelectionException( SelectionException.eCannotUngroup);
        }
        
        resetUndo();
        range.ungroup( field);
    }
    
    /**
     * The validity check runs before the batch starts, so an invalid pivot fails without recording
     * an undo step.
     */
    public void toggleDisplayItems( int eventId) throws F1Exception {
        PivotRange pivotRange = getPivotState().getPivotRange();
        if ( pivotRange != null) {
            pivotRange.checkIsValidPivotRange();
        }
        new ChartTool.Batch( getShortRange( eventId)) {
            protected void perform() throws F1Exception {
                // rangeDef and options come from the same PivotState refresh, where the options
                // were read from this definition. The inverted flag is then applied back to the
                // model through that definition.
                PivotRangeDef rangeDef = getPivotState().getRangeDef();
                PivotRangeOptions options = getPivotState().getRangeOptions();
                options.setAlwaysDisplayItems( !options.alwaysDisplayItems());
                getRangeModelOf( PivotCommandTarget.this).applyPivotRangeDef( rangeDef);
            }
        }.execute();
    }

    public boolean isPivotSelected() {
        return canWrite() && getPivotState().hasPivotRange();
    }
    
    public boolean isAlwaysDisplayItems() {
        return getPivotState().getRangeOptions().alwaysDisplayItems();
    }

    /**
     * Row and column fields need to be non-summary. Any other area allows detail only for the data
     * area when drill-down is enabled, so page fields are always refused.
     */
    public boolean canShowDetail() {
        Field field = getPivotState().getActiveField();
        if ( field == null) {
            return false;
        }
        boolean can = canWrite() && field != null && !field.isDataField();
        if ( can) {
            PivotRange.EArea area = getPivotState().getOrientation();
            boolean in = area == PivotRange.EArea.row || area == PivotRange.EArea.column;
            if ( in) {
                can = !field.isSummary();
            }
            else {
                can = area == PivotRange.EArea.data && getPivotState().getPivotRange().isDrillDownEnabled();
            }
        }
        return can;
    }

    /**
     * Inner fields open a dialog that asks which outside field to expand by. Other fields expand
     * the cell at the view's active position inside an undoable batch.
     */
    public void showDetail( int eventId) throws F1Exception, Throwable {
        Field field = getPivotState().getActiveField();
        if ( field == null) {
            throw new SelectionException( SelectionException.eCannotShowHideDetail);
        }
        Range range = getPivotState().getRange();
        
        if ( field.isInner()) {
            // collect the fields that lie outside the selected field's area
            PivotRange pivotRange = getPivotState().getPivotRange();
            PivotRange.EArea orientation = getPivotState().getOrientation();
            int fc = pivotRange.getFieldCount();
            Field[] fList = new Field[ fc];
            int fNum = 0;
            // Only the first fNum entries of fList are filled; the rest stay null when some fields
            // share the selected orientation.
            for ( int i = 0; i < fList.length; i++) {
                Field f = pivotRange.getField( i);
                if ( f.getOrientation() != orientation) {
                    fList[fNum++] = f;
                }
            }
            // With every field in the same area, there is nothing to expand by, so the method
            // beeps instead of raising an error.
            if ( fNum == 0) {
                DebugLog.beep2();
                return;
            }
            if ( range.containsBlankLine() || range.containsSubtotal() || range.containsGrandTotal()) {
                throw new SelectionException( SelectionException.eCannotShowHideDetail);
            }
            showDialog( new ShowDetailDialog( book, field, range, fList));
            return;
        }
        
        new ChartTool.Batch( getShortRange( eventId)) {
            protected void perform() throws F1Exception {
                View view = getBookOf( PivotCommandTarget.this).getSSView();
                Sheet sheet = view.getCurrentSheet();
                Sheet newSheet = range.showDetail( view.getActiveRow(), view.getActiveCol());
                // Drill-down may produce a new sheet. In that case the view switches to it,
                // selects its whole used area from cell 0,0 to the last row and column, and
                // autosizes that area's columns.
                if ( sheet != newSheet) {
                    getBookOf( PivotCommandTarget.this).getSSView().setSheet( newSheet);
                    getBookOf( PivotCommandTarget.this).setSelection( 0, 0, newSheet.getLastRow(), newSheet.getLastCol());
                    getBookOf( PivotCommandTarget.this).setColWidthAuto( 0, 0, newSheet.getLastRow(), newSheet.getLastCol(), false);
                }
            }
        }.execute();
    }

    /**
     * Fields outside the row and column areas are ignored without error, unlike the null-field
     * case.
     */
    public void hideDetail( int eventId) throws SelectionException, F1Exception, Throwable {
        Field field = getPivotState().getActiveField();
        if ( field == null) {
            throw new SelectionException( SelectionException.eCannotShowHideDetail);
        }
        PivotRange.EArea area = getPivotState().getOrientation();
        if ( area != PivotRange.EArea.row && area != PivotRange.EArea.column) {
            return;
        }
        Range range = getPivotState().getRange();
        new ChartTool.Batch( getShortRange( eventId)) {
            protected void perform() throws F1Exception {
                range.hideDetail( field);
            }
        }.execute();
    }

    /**
     * Decides by the first selected item of the active field and passes the same command ids that
     * handleCommand routes to hideDetail and showDetail, so the undo text matches the menu
     * commands.
     */
    private void toggleDetail() throws F1Exception, Throwable {
        Field field = getPivotState().getActiveField();
        Item item = getPivotState().getRange().getItems( field)[0];
        if ( item.isShowingDetail()) {
            hideDetail( 1073741835);
        }
        else {
            showDetail( 1073741836);
        }
    }

    public void showFieldSettings() throws F1Exception {
        Field field = getPivotState().getActiveField();
        field.checkCanShowFieldSettings();
        // Summary fields get the data field settings dialog; all others get the general one.
        if ( field.isSummary()) {
            showDialog( new DataFieldSettingsDialog( book, field));
        }
        else {
            showDialog( new FieldSettingsDialog( book, field));
        }
    }

    public void showLayoutOptions() {
        showDialog( new PivotRangeDialog( book));
    }

    public void showFieldOptions() {
        Field field = getPivotState().getActiveField();
        showDialog( new FieldAutoSortDialog( book, field));
    }

    public void showContextMenu( ChartEvent event) {
        showPopupMenu( 1073741846, 1073741848, event.getX(), event.getY());
    }

    /**
     * Handles pivot cell popups and double clicks, plus filter button clicks. Every exception,
     * checked or not, goes to handleError instead of escaping to the event source.
     */
    public void handleEvent( ChartEvent event) {
        try {
            Object object = event.getTarget();
            if ( object == DragTool.PIVOT_CELL) {
                if ( event.isPopupTrigger()) {
                    showContextMenu( event);
                }
                else if ( event.getClickKind() == ChartEvent.DOUBLE_CLICK) {
                    Field field = getPivotState().getActiveField();
                    if ( field != null) {
                        // A double click on a field label opens settings. Elsewhere, cells outside
                        // the row and column areas and inner fields always show detail, and outer
                        // row or column fields toggle it.
                        if ( getRangeModel().isFieldLabelActive()) {
                            showFieldSettings();
                        }
                        else {
                            // show/hide detail
                            PivotRange.EArea area = getPivotState().getOrientation();
                            boolean inner = area == PivotRange.EArea.row || area == PivotRange.EArea.column;
                            if ( !inner || field.isInner()) {
                                showDetail( 1073741836);
                            }
                            else {
                                toggleDetail();
                            }
                        }
                    }
                }
            }
            
            else if ( object == DragTool.PIVOT_FILTER_BUTTON) {
                // For this target, the event is expected to be an ItemFilterEvent; any other type
                // fails the cast and reaches handleError.
                showItemFilter( (ItemFilterEvent)event);
            }
        }
        catch ( Throwable e) {
            handleError( e);
        }
    }

    private void showItemFilter( ItemFilterEvent filter) throws F1Exception {
        Rectangle bounds = filter.getBounds();

        Field field = filter.getField();
        field.checkCanShowItemFilterDlg();
        Dialog dialog;
        if ( field.getOrientation() == PivotRange.EArea.page) {
            dialog = new PageItemFilterDialog( book, filter.getField());
        }
        else {
            dialog = new ItemFilterDialog( book, filter.getField());
        }
        // Anchors the dialog at the button's lower-left corner; for example, bounds (100, 40, 20,
        // 16) give an anchor of (100, 56).
        dialog.setAnchor( bounds.x, bounds.y + bounds.height);
        dialog.setTitle( null);
        showDialog( dialog);
    }
    
    public boolean canRefresh() {
        return canWrite() && getPivotState().hasPivotRange();
    }
    
    public boolean canGroupField() {
        Field field = getPivotState().getActiveField();
        return (canWrite() && field != null && !field.isDataField() && !field.isSummary());
    }
    
    public boolean canCollapse() {
        return canWrite() && getPivotState().hasPivotRange();
    }
    
    public boolean canExpand() {
        return canWrite() && getPivotState().hasPivotRange();
    }
    
    /**
     * Does nothing when no pivot range is selected. Passing a null field opens the dialog for a
     * new calculated field, while addCalculatedItem passes the active field.
     */
    public void addCalculatedField() throws F1Exception {
        PivotRange pivotRange = getPivotState().getPivotRange();
        if ( pivotRange != null) {
            pivotRange.checkCanAddCalculatedField();
            showDialog( new CalculatedFieldDialog( book, pivotRange, null));
        }
    }
    
    public void addCalculatedItem() throws F1Exception {
        Field field = getPivotState().getActiveField();
        field.checkCanAddCalculatedItem();
        showDialog( new CalculatedFieldDialog( book, getPivotState().getPivotRange(), field));
    }
    
    public void showCalculatedFields() {
        showDialog( new FormulaListDialog( book, getPivotState().getPivotRange()));
    }
    
    /**
     * The undo history is cleared before the formula listing sheet is produced and shown.
     */
    public void showFormulas() throws F1Exception {
        resetUndo();
        Sheet formulas = getPivotState().getPivotRange().listFormulas();
        book.getSSView().setSheet( formulas);
    }
    
    public void showFormatCells() throws Throwable {
        showDialog( new FormatCellsDlg( book));
    }

    public void showPivotOptions() throws Throwable {
        showDialog( new PivotOptionsDialog( book, getPivotState().getPivotRange()));
    }

    public void renamePageItem( String item) throws Throwable {
        showDialog( new PivotWizard( book, item));
    }
    
    /**
     * Refreshing cannot be undone, so the history is cleared first.
     */
    public void refreshPivot() throws F1Exception {
        resetUndo();
        getRangeModel().refresh( getPivotState().getPivotRange());
    }

    public void hideRange( final int eventId) throws SelectionException, F1Exception, Throwable {
        new ChartTool.Batch( getShortRange( eventId)) {
            protected void perform() throws F1Exception {
                Range range = getPivotState().getRange();
                range.hide();
            }
        }.execute();
    }

    public void moveToBeginning( final int eventId) throws SelectionException, F1Exception, Throwable {
        new MoveBatch( this, getShortRange( eventId), Range.EMoveType.eToBeginning).execute();
    }

    /**
     * Both id parameters are ignored; the undo text is whatever label fillLabel last stored in
     * presentationText.
     */
    public void moveToPrevious( final int eventId1, final int eventId2) throws SelectionException, F1Exception, Throwable {
        new MoveBatch( this, resolveRange( presentationText), Range.EMoveType.eToPrevious).execute();
    }

    public void moveToNext( final int eventId1, final int eventId2) throws SelectionException, F1Exception, Throwable {
        new MoveBatch( this, resolveRange( presentationText), Range.EMoveType.eToNext).execute();
    }

    public void moveToEnd( final int eventId) throws SelectionException, F1Exception, Throwable {
        new MoveBatch( this, getShortRange( eventId), Range.EMoveType.eToEnd).execute();
    }

    
    /* --------------------------------------------------------------------
     * Base Class Overrides
     */
    
    public SheetViewBase resolveRange( String range) {
        // Returns null when undo is disabled, and the batch receives that null as its description.
        SheetViewBase sv = null;
        if ( isUndoEnabled()) {
            sv = SheetViewBase.createTextView( book.getSSView(), range);
        }
        return sv;
    }
    
    /**
     * Same as resolveRange, but the text is the short presentation string for the given command
     * id.
     */
    public SheetViewBase getShortRange( int eventId) {
        SheetViewBase sv = null;
        if ( isUndoEnabled()) {
            sv = SheetViewBase.createTextView( book.getSSView(),
                super.rsc.getShortPresentationString( eventId));
        }
        return sv;
    }
    
    /**
     * Always returns true, even for ids it does not handle. Errors go to handleError, and the
     * finally block releases the panel lock on every path.
     */
    public boolean handleCommand( int eventId, int targetId, Component comp) {
        Panel panel = super.panel;
        panel.getLock();
        try {
            switch ( eventId) {
                // -------------------------------------------------------------------
                // Context Menu Commands
                case 1073741830: showFormatCells(); break;
                case 1073741831: renamePageItem( ""); break;
                case 1073741832: refreshPivot(); break;
                case 1073741833: hideRange( eventId); break;
                case 1073741835: hideDetail( eventId); break;
                case 1073741836: showDetail( eventId); break;
                case 1073741837: groupSelected( eventId); break;
                case 1073741838: ungroupSelected( eventId); break;
                case 1073741840: moveToBeginning( eventId); break;
                // The two ids are the label pair that fillLabel chooses between; the move methods
                // themselves do not use them.
                case 1073741841: moveToPrevious( 1073741852, 1073741850); break;
                case 1073741842: moveToNext( 1073741852, 1073741850); break;
                case 1073741843: moveToEnd( eventId); break;
                case 1073741844: showFieldSettings(); break;
                case 1073741845: showLayoutOptions(); break;
                default: break;
            }
        }
        catch ( Throwable t) {
            handleError( t);
        }
        finally {
            panel.releaseLock();
        }
        return true;
    }

    /**
     * A summary field is swapped for the pivot's data field before the choice is made. The
     * alternate label is used whenever a field title is selected or the field is not in the row
     * area; for example, an item in a column field gets altId. The chosen label is also saved for
     * the previous and next move commands.
     */
    public void fillLabel( CommandState state, int eventId, int altId) {
        state.text = super.rsc.getShortPresentationString( eventId);
        state.mnemonic = super.rsc.getChar( eventId);
        presentationText = super.rsc.getShortPresentationString( eventId);
        Field field = getPivotState().getActiveField();
        if ( field != null && field.isSummary()) {
            field = getPivotState().getPivotRange().getDataField();
        }
        if ( field != null) {
            PivotRange.EArea area = field.getOrientation();
            if ( getPivotState().isFieldTitleSelected() || area != PivotRange.EArea.row) {
                state.text = super.rsc.getShortPresentationString( altId);
                state.mnemonic = super.rsc.getChar( altId);
                presentationText = super.rsc.getShortPresentationString( altId);
            }
        }
    }

    public boolean canWrite() {
        return book.getSSView().getCurrentSheet().isAllowed( 8192);
    }

    /**
     * Only a single-cell selection with an active field qualifies; for example, one area A1:A1
     * passes, but A1:B2 or two areas fail. Any exception from the area or the move check counts as
     * "cannot move".
     */
    public boolean canMoveSelection( boolean next) {
        Range range = getPivotState().getRange();
        Field field = getPivotState().getActiveField();
        com.f1j.spreadsheet.Range selection = getPivotState().getSelectedRange();
        boolean can = field != null && selection.getAreaCount() == 1;
        if ( can) {
            try {
                com.f1j.spreadsheet.Range area = selection.getArea( 0);
                can = area.getRow1() == area.getRow2() && area.getCol1() == area.getCol2();
            }
            catch ( F1Exception e) {
                can = false;
            }
            if ( can) {
                Range.EMoveType move = ( next ? Range.EMoveType.eToNext : Range.EMoveType.eToPrevious);
                try {
                    can = range.canMove( move, field);
                }
                catch ( F1Exception e) {
                    can = false;
                }
            }
        }
        return can;
    }

    
    /* -------------------------------------------------------------------
     * Command Targeting Methods 
     */
    
    public boolean canUndo() {
        return getPivotDialogs().canUndo();
    }
     
    public boolean canRemoveField() {
        return canWrite() && getPivotState().hasPivotRange();
    }
     
    public boolean canEdit() {
        return !book.isReportModePreview()
            && !book.getSSView().getCurrentSheet().isProtected()
            && !getPivotDialogs().busy;
    }
     
    public boolean canDelete() {
        return canWrite() && getPivotState().hasActiveField();
    }
     
    public boolean canPaste() {
        return canWrite() && getPivotState().hasActiveField();
    }
     
    public boolean canFormat() {
        return canWrite() && getPivotState().hasActiveField();
    }
     
    public boolean canAddField() {
        return canWrite() && getPivotState().getPivotRange() != null;
    }
     
    public boolean canSetDataField() {
        return canWrite() && getPivotState().getPivotRange() != null;
    }
     
    public boolean canShowLabels() {
        return canWrite() && getPivotState().getPivotRange() != null;
    }
     
    public boolean canSelectLabels() {
        return ( getPivotState().getPivotRange() != null
                 && getPivotState().getRange().isPivotLabelSelection()
                 && !getPivotState().getRange().isPivotDataSelection());
    }

    public boolean canSelectData() {
        return ( getPivotState().getPivotRange() != null
                 && !getPivotState().getRange().isPivotLabelSelection()
                 && getPivotState().getRange().isPivotDataSelection());
    }

    public boolean canSelectLabelsAndData() {
        return ( getPivotState().getPivotRange() != null
                 && getPivotState().getRange().isPivotLabelSelection()
                 && getPivotState().getRange().isPivotDataSelection());
    }

    public boolean canSelectAny() {
        return ( getPivotState().getPivotRange() != null
                 && ( getPivotState().getRange().isPivotLabelSelection()
                      || getPivotState().getRange().isPivotDataSelection()));
    }

    public void selectLabels() throws F1Exception {
        // selectLabels passes (false, true) and selectData passes (true, false). The updated range
        // is then pushed back to the model so the sheet selection follows.
        getPivotState().getRange().setPivotSelectionType( false, true);
        getRangeModel().setSelection( getPivotState().getRange());
    }

    public void selectData() throws F1Exception {
        getPivotState().getRange().setPivotSelectionType( true, false);
        getRangeModel().setSelection( getPivotState().getRange());
    }

    public void selectLabelsAndData() throws F1Exception {
        getPivotState().getRange().setPivotSelectionType( true, true);
        getRangeModel().setSelection( getPivotState().getRange());
    }

    public boolean hasPivotRange() {
        return getPivotState().getPivotRange() != null;
    }
     
    /**
     * Most ids set state.enabled and return at once. Case 1073741840 breaks, and so does case
     * 1073741841 after filling its label, which both leads to canMoveSelection(false) below. Case
     * 1073741842 fills its label and then falls into the next-direction check. The lock is
     * released in the finally block on every path.
     */
    public boolean updateState( CommandState state, Component comp) {
        Panel panel = super.panel;
        panel.getLock();
        try {
            switch ( state.id) {
                case 1073741830: state.enabled = canUndo(); return true;
                case 1073741831: state.enabled = canAddField(); return true;
                case 1073741832: state.enabled = canSetDataField(); return true;
                case 1073741833: state.enabled = canDelete(); return true;
                case 1073741835:
                case 1073741836: state.enabled = canShowDetail(); return true;
                case 1073741837:
                case 1073741838: state.enabled = canFormat(); return true;
                case 1073741840:
                break;
                case 1073741841:
                    fillLabel( state, 1073741852, 1073741850);
                break;
                case 1073741842:
                    fillLabel( state, 1073741852, 1073741850);
                    // falls through
                case 1073741843: state.enabled = canMoveSelection( true); return true;
                case 1073741844: state.enabled = canPaste(); return true;
                case 1073741845: state.enabled = canShowLabels(); return true;
                default: return true;
            }
            state.enabled = canMoveSelection( false);
        }
        finally {
            panel.releaseLock();
        }
        return true;
    }
     
    /* -------------------------------------------------------------------
     * Pivot State Update Methods
     */

    public void refreshAll() throws Throwable {
        // Dialogs refresh first, then the pivot state snapshot is rebuilt from the book.
        getPivotDialogs().refresh();
        getPivotState().refresh();
    }

    /* -------------------------------------------------------------------
     * DecisionListener Interface Methods
     */

    private boolean confirm( String msg) {
        // Away from the Swing event thread no dialog is shown and the decision is taken as
        // confirmed.
        if ( !SwingUtilities.isEventDispatchThread()) {
           return true;
        }
        int response = Dialogs.showConfirmDialog(
                    book, msg, book.getApplicationName(),
                    0,
                    3
                );
            // Only a dialog result of 0 counts as confirmation.
            return response == 0;
    }

    public boolean onPageItemRename( String original, String overwritten) {
        String pattern = resources.getString( 1073741824);
        // The resource pattern is filled with the original and the overwriting names, in that
        // order.
        return confirm( RscBase.formatString( pattern, original, overwritten));
    }

    public boolean onPivotRangeTooLarge() {
        String msg = resources.getString( 1073741825);
        return confirm( msg);
    }

    public boolean onValueOverwrite() {
        String msg = resources.getString( 1073741826);
        return confirm( msg);
    }

    /* -------------------------------------------------------------------
     * ErrorListener Methods
     */

    private void showMessage( String msg) {
        // Away from the Swing event thread the message is dropped without being shown.
        if ( !SwingUtilities.isEventDispatchThread()) {
            return;
        }
        Dialogs.showMessageDialog(
            book, msg, book.getApplicationName(), 0
        );
    }

    public void onError( ErrorListener.EType type) {
        String msg;
        // Circular references get their own message; every other error type shares one generic
        // message.
        if ( type == ErrorListener.EType.eCircularReference) {
            msg = resources.getString( 1073741829);
        }
        else {
            msg = resources.getString( 1073741828);
        }
        showMessage( msg);
    }

    
    /* -------------------------------------------------------------------
     * Required for inner access
     */

    static PivotRangeModel getRangeModelOf( PivotCommandTarget thisp) {
        // Used by the anonymous batch bodies to reach this target's private members.
        return thisp.getRangeModel();
    }

    static JBook getBookOf( PivotCommandTarget thisp) {
        return thisp.book;
    }
}
