/*
 * Shows a book's report parameters in two tabbed grids: user parameters, with name, type, default
 * value and a check column, and system parameters, where only the value and the check can be
 * edited. loadParameters reads the book's parameter collection, sends system parameters to one
 * grid and non-output parameters to the other, and adds a trailing blank row for new entries. It
 * must run before applyChanges, because it sets book and paramCollection. Typing a name in the
 * blank row adds another blank row, and clearing a name deletes its row. applyChanges validates
 * every row of both grids before writing anything, then updates or creates parameters, rebuilds
 * the caches of queries whose parameter defaults changed, and deletes loaded parameters that were
 * removed from the grid.
 */
package com.f1j.swing.ui.ss.report;

import com.f1j.data.DataSourceCollection;
import com.f1j.data.query.DataQuery;
import com.f1j.data.query.DatabaseQueryParamCollection;
import com.f1j.data.query.DatabaseQueryParameter;
import com.f1j.data.query.JdbcQuery;
import com.f1j.data.source.Source;
import com.f1j.spreadsheet.BookImpl;
import com.f1j.spreadsheet.BookModel;
import com.f1j.spreadsheet.CellData;
import com.f1j.ss.report.ReportParameter;
import com.f1j.ss.report.ReportParameterCollection;
import com.f1j.ss.report.ReportParameterCollectionImpl;
import com.f1j.ss.report.ParameterImpl;
import com.f1j.swing.tools.DialogBuilder;
import com.f1j.swing.tools.InsetsHelper;
import com.f1j.swing.tools.ReportException;
import com.f1j.swing.tools.TextCellEditor;
import com.quavivan.util.F1Exception;
import com.quavivan.util.RscBase;
import com.quavivan.util.StringArray;
import com.quavivan.util.StringHelpers;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

/**
 * A panel containing a table for viewing/editing parameters.
 */
public class ParameterEditorPanel
    extends JPanel {

    /**
     * Provides resource strings and handles cell-editing errors.
     */
    private final Dialog owner;

    private final BookModel bookModel;

    /**
     * Columns 0 to 3 hold the name, a TypeChoice, the default value and a Boolean that is checked
     * when the parameter is not stripped.
     */
    private final ParameterTableModel systemModel;

    private final GridView systemGrid;

    private final ParameterTableModel parameterModel;

    private final ParameterTypeGrid parameterGrid;

    /**
     * Taken from parameterGrid; the first entry is the type given to new blank rows.
     */
    private final String[] typeNames;

    private final String[] headers;

    /**
     * Set by loadParameters; isNameChangeable depends on it, so name checks are only valid after
     * loading.
     */
    private ReportParameterCollection paramCollection;

    private BookImpl book;

    public ParameterEditorPanel(final Dialog owner, BookModel model) {
        this.owner = owner;
        bookModel = model;

        headers = DialogBuilder.splitList(owner.getResourceString(1073741905));

        // System parameters keep their name and type; only the value and the check column can be
        // edited.
        systemModel = new ParameterTableModel(headers) {
            public boolean isCellEditable(final int row, final int column) {
                boolean retVal;

                switch (column) {
                    case 0: {
                        retVal = false;

                        break;
                    }

                    case 1: {
                        retVal = false;

                        break;
                    }

                    case 2: {
                        retVal = true;

                        break;
                    }

                    case 3: {
                        retVal = true;

                        break;
                    }

                    default: {
                        retVal = super.isCellEditable(row, column);
                    }
                }

                return retVal;
            }

            public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
                if (columnIndex == 0) {
                    String aString = (String) aValue;

                    // A name whose parameter does not allow name and type changes gets the marker
                    // " *". The endsWith check keeps the marker from being added twice.
                    if (!aString.endsWith(" *")
                        && !isNameChangeable(aString)) {
                        aString = aString + " *";
                        aValue = aString;
                    }
                }

                super.setValueAt(aValue, rowIndex, columnIndex);
                fireTableRowsUpdated(rowIndex, rowIndex);
            }

            public String getString(int row, int column) {
                String aString = super.getString(row, column);

                // Removes the marker so lookups use the real name. Example: "Foo *" becomes "Foo".
                if (column == 0 && aString != null && aString.endsWith(" *")) {
                    aString = aString.substring(0, aString.lastIndexOf(" *"));
                }

                return aString;
            }
        };

        systemGrid = new GridView(systemModel, false);
        systemGrid.setColumnEditor(new TextCellEditor(), 2);

        // Wraps the grid in a scroll pane at a fixed 540 by 200 preferred and minimum size, with
        // insets adjusted by InsetsHelper.
        var systemPanel = new JPanel() {
            private JScrollPane scrollPane;
            private Insets insets;

            {
                final Dimension preferredSize = new Dimension(540, 200);
                final Dimension minimumSize = new Dimension(540, 200);

                setPreferredSize(preferredSize);
                setMinimumSize(minimumSize);

                scrollPane = new JScrollPane(systemGrid);

                scrollPane.setPreferredSize(preferredSize);
                scrollPane.setMinimumSize(minimumSize);

                setLayout(new BorderLayout());
                add(scrollPane, BorderLayout.CENTER);

                insets = new Insets(6, 6, 7, 7);
                insets = InsetsHelper.adjust(this, insets);
            }

            public Insets getInsets() {
                return insets;
            }

            JScrollPane getScrollPane() {
                return scrollPane;
            }
        };

        // The grid is given the scroll pane that the wrapper panel created.
        systemGrid.setScrollPane(systemPanel.getScrollPane());

        parameterModel = new ParameterTableModel(headers) {
            private boolean isNameEditable(final int row) {
                String name = getString(row, 0);

                return isNameChangeable(name);
            }

            public String getString(int row, int column) {
                String aString = super.getString(row, column);

                if (column == 0 && aString != null && aString.endsWith(" *")) {
                    aString = aString.substring(0, aString.lastIndexOf(" *"));
                }

                return aString;
            }

            // The name column is editable only for changeable names. The type column also needs a
            // name or value in the row. The value and check columns need only a name or value, so
            // the trailing blank row accepts a name or value first.
            public boolean isCellEditable(final int row, final int column) {
                boolean retVal;

                switch (column) {
                    case 0: {
                        retVal = isNameEditable(row);

                        break;
                    }

                    case 1: {
                        retVal = (getString(row, 0) != null || getString(row, 2) != null)
                                 && isNameEditable(row);

                        break;
                    }

                    case 2: {
                        retVal = getString(row, 0) != null || getString(row, 2) != null;

                        break;
                    }

                    case 3: {
                        retVal = getString(row, 0) != null || getString(row, 2) != null;

                        break;
                    }

                    default: {
                        retVal = super.isCellEditable(row, column);
                    }
                }

                return retVal;
            }

            public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
                if (columnIndex == 0) {
                    String aString = (String) aValue;

                    if (!aString.endsWith(" *")
                        && !isNameChangeable(aString)) {
                        aString = aString + " *";
                        aValue = aString;
                    }
                }

                super.setValueAt(aValue, rowIndex, columnIndex);

                // After a committed edit of the name or value column, a row other than the
                // trailing blank row that has no name is removed. Its type is reset and its check
                // cleared, each row below is copied up by one, and the last row is deleted.
                // Example: with rows 0 to 3 and row 3 blank, clearing row 1 moves row 2 into row 1
                // and row 3 into row 2.
                if (parameterGrid.isEditingStopped() && (columnIndex == 0 || columnIndex == 2)
                    && rowIndex != getRowCount() - 1 && getString(rowIndex, 0) == null) // an empty name removes the row
                {
                    setCustomCellIndex(rowIndex, 1, 0);
                    // This goes through the overriding setValueAt, but with column 3 the removal
                    // branch is not taken again.
                    setValueAt(Boolean.FALSE, rowIndex, 3);

                    // move rows from here...
                    for (int i = rowIndex + 1; i < getRowCount(); ++i) {
                        // super.setValueAt is used so the copies bypass this override's removal
                        // and append logic.
                        super.setValueAt(getValueAt(i, 0), i - 1, 0);
                        super.setValueAt(getValueAt(i, 1), i - 1, 1);
                        super.setValueAt(getValueAt(i, 2), i - 1, 2);
                        super.setValueAt(getValueAt(i, 3), i - 1, 3);
                        fireTableRowsUpdated(i, i);
                    }

                    // ... a row up
                    fireTableRowsUpdated(rowIndex, getRowCount() - 1);
                    deleteRow(getRowCount() - 1);
                    refreshGrids();
                } else {
                    fireTableRowsUpdated(rowIndex, rowIndex);
                }

                // if last row was edited, refresh it and add a new null row
                if (rowIndex == getRowCount() - 1 && getString(rowIndex, 0) != null) {
                    Object[] newrow = new Object[4];

                    newrow[0] = "";
                    newrow[1] = new TypeChoice(typeNames, typeNames[0]);
                    newrow[2] = "";
                    newrow[3] = Boolean.FALSE;
                    appendRow(newrow);
                    refreshGrids();
                    rowIndex = getRowCount() - 1;

                    Rectangle rect = getGridView().getCellRect(rowIndex, columnIndex, false);

                    if (rect != null) {
                        getGridView().scrollRectToVisible(rect);
                    }
                }
            }
        };

        parameterGrid = new ParameterTypeGrid(parameterModel, true, 2, 1, owner, model, false);
        // typeNames must be set before any row is built, because new rows are given a TypeChoice
        // over it.
        typeNames = parameterGrid.getTypeNames();

        parameterGrid.setColumnEditor(new TextCellEditor(), 0);
        parameterGrid.setColumnEditor(new TypeComboEditor(typeNames, false), 1);
        parameterGrid.setColumnEditor(new TextCellEditor(), 2);

        var parameterPanel = new JPanel() {
            private JScrollPane scrollPane;
            private Insets insets;

            {
                final Dimension preferredSize = new Dimension(540, 200);
                final Dimension minimumSize = new Dimension(540, 200);

                setPreferredSize(preferredSize);
                setMinimumSize(minimumSize);

                scrollPane = new JScrollPane(parameterGrid);

                scrollPane.setPreferredSize(preferredSize);
                scrollPane.setMinimumSize(minimumSize);

                setLayout(new BorderLayout());
                add(scrollPane, BorderLayout.CENTER);

                insets = new Insets(6, 6, 7, 7);
                insets = InsetsHelper.adjust(this, insets);
            }

            public Insets getInsets() {
                return insets;
            }

            JScrollPane getScrollPane() {
                return scrollPane;
            }
        };

        parameterGrid.setScrollPane(parameterPanel.getScrollPane());

        // Calculate decent widths for columns so text is visible; first in system grid
        FontMetrics aFontMetrics = systemGrid.getFontMetrics(systemGrid.getFont());

        // Each width is the text width plus 10 pixels. The name column's minimum width fits its
        // header, and its preferred width is raised to fit the widest special parameter name.
        int nameColumnWidth = aFontMetrics.stringWidth(headers[0]) + 10;

        parameterGrid.setMinColumnWidth(0, nameColumnWidth);
        systemGrid.setMinColumnWidth(0, nameColumnWidth);

        // ... now adjust for existing special parameter names
        String[] aNames = ReportParameterCollectionImpl.PARAMETER_NAMES;

        if (aNames != null) {
            for (int i = 0; i < aNames.length; ++i) {
                int nArWidth = aFontMetrics.stringWidth(aNames[i]) + 10;

                if (nArWidth > nameColumnWidth) {
                    nameColumnWidth = nArWidth;
                }
            }
        }

        // ... now set the width of the column
        parameterGrid.setPreferredColumnWidth(0, nameColumnWidth);
        systemGrid.setPreferredColumnWidth(0, nameColumnWidth);

        // The value column's preferred width reuses the name column width.
        parameterGrid.setPreferredColumnWidth(2, nameColumnWidth);
        systemGrid.setPreferredColumnWidth(2, nameColumnWidth);

        // Adjust for 2nd column
        int coulumnWidth = aFontMetrics.stringWidth(headers[1]) + 10;

        parameterGrid.setMinColumnWidth(1, coulumnWidth);
        systemGrid.setMinColumnWidth(1, coulumnWidth);

        JComboBox comboBox = new JComboBox();

        int aComboHeight = comboBox.getPreferredSize().height;

        for (int i = 0; i < typeNames.length; ++i) {
            // The combo height is added to leave room for the drop-down button. Example: a
            // 60-pixel type name with a 20-pixel combo height gives 90 pixels.
            int aCurrWidth = aFontMetrics.stringWidth(typeNames[i]) + aComboHeight + 10;

            if (aCurrWidth > coulumnWidth) {
                coulumnWidth = aCurrWidth;
            }
        }

        // ... now set the width of the column
        parameterGrid.setPreferredColumnWidth(1, coulumnWidth);
        systemGrid.setPreferredColumnWidth(1, coulumnWidth);

        parameterGrid.setMaxColumnWidth(1, coulumnWidth);
        systemGrid.setMaxColumnWidth(1, coulumnWidth);

        // Value column
        coulumnWidth = aFontMetrics.stringWidth(headers[2]) + 10;

        parameterGrid.setMinColumnWidth(2, coulumnWidth);
        systemGrid.setMinColumnWidth(2, coulumnWidth);

        // Checkbox column
        coulumnWidth = aFontMetrics.stringWidth(headers[3]) + 10;

        parameterGrid.setMinColumnWidth(3, coulumnWidth);
        systemGrid.setMinColumnWidth(3, coulumnWidth);

        parameterGrid.setPreferredColumnWidth(3, coulumnWidth);
        systemGrid.setPreferredColumnWidth(3, coulumnWidth);

        parameterGrid.setMaxColumnWidth(3, coulumnWidth);
        systemGrid.setMaxColumnWidth(3, coulumnWidth);

        refreshGrids();

        JPanel aParameterTab = new JPanel();

        aParameterTab.setLayout(new BorderLayout());
        aParameterTab.add(parameterPanel, BorderLayout.CENTER);
        aParameterTab.add(new JLabel(owner.getResourceString(1073742122)), BorderLayout.SOUTH);

        JPanel aSystemTab = new JPanel();

        aSystemTab.setLayout(new BorderLayout());
        aSystemTab.add(systemPanel, BorderLayout.CENTER);
        aSystemTab.add(new JLabel(owner.getResourceString(1073742123)), BorderLayout.SOUTH);

        JTabbedPane aTabbedPane = new JTabbedPane();
        // The first title names the user parameter tab and the second names the system tab.
        String[] tabTitles = DialogBuilder.splitList(owner.getResourceString(1073741906));

        aTabbedPane.add(tabTitles[0], aParameterTab);
        aTabbedPane.add(tabTitles[1], aSystemTab);
        add(aTabbedPane);
    }

    void loadParameters()
        throws Throwable {
        book = (BookImpl) bookModel.getBook();

        ReportParameter[] rpArray;
        Object[] oa = new Object[4];
        String runame;

        paramCollection = book.getReportParameterCollection();
        // The collection is updated from the book's data sources before its parameters are read.
        paramCollection.updateParameters(book.getDataSourceCollection());
        rpArray = paramCollection.get();

        StringArray allParsBeforeFill = new StringArray();

        for (int i = 0; i < rpArray.length; i++) {
            runame = rpArray[i].getName();

            // Names that cannot be changed are shown with the " *" marker.
            if (!isNameChangeable(runame)) {
                runame += " *";
            }

            oa[0] = runame;
            oa[1] = new TypeChoice(typeNames, parameterGrid.getTypeName(rpArray[i].getType().getShortType()));
            oa[2] = rpArray[i].getDefaultValueLocal();

            if (oa[2] == null) {
                oa[2] = "";
            }

            // The check column shows the inverse of the stripped flag.
            oa[3] = Boolean.valueOf(!rpArray[i].isStripped());

            // System parameters go to the system grid and output parameters are left out. All
            // others go to the editable grid, and their names are recorded so applyChanges can
            // detect deletions.
            if (rpArray[i].isSystem()) {
                systemModel.appendRow(oa);
            } else if (!rpArray[i].isOutput()) {
                // these parameters are put into the grid (for example for editing)
                addedNames.add(rpArray[i].getName());
                allParsBeforeFill.add(rpArray[i].getName());
                addedDefaults.add((String) oa[2]);

                parameterModel.appendRow(oa);
            }
        }

        parameterGrid.setInitialNames(allParsBeforeFill);

        // Add an empty row
        oa[0] = "";
        oa[1] = new TypeChoice(typeNames, typeNames[0]);
        oa[2] = "";
        oa[3] = Boolean.FALSE;
        parameterModel.appendRow(oa);

        refreshGrids();
    }

    /**
     * Tells whether the name and type of the named parameter may be changed.
     */
    private boolean isNameChangeable(String paramName) {
        // A null name belongs to a blank or new row, which may be edited freely.
        if (paramName == null) {
            return true;
        }

        ReportParameter parameter = paramCollection.findParameter(paramName);

        // parameter will be null when it is going to be created new...
        return (parameter == null || parameter.isNameAndTypeChangeable());
    }

    void applyChanges(BookModel bookModel)
        throws Throwable {
        // A cell editor that is still open is committed first, so its value is included; if the
        // commit fails, the owner handles the error.
        if (parameterGrid.isEditing()) {
            parameterGrid.stopEditing();

            if (!parameterGrid.isEditingStopped()) {
                owner.handleEditingError();
            }
        }

        // Collects names across both grids, system grid first, so a name that appears twice
        // anywhere is rejected. It is reused later to hold the names kept after writing.
        StringArray addedByUserTMPCopy = new StringArray();
        String aLastName = null;

        ParameterImpl parameterFactory = new ParameterImpl((BookImpl) bookModel.getBook());

        try {
            for (int i = 0; i < systemModel.getRowCount(); ++i) {
                aLastName = systemModel.getString(i, 0);

                if (aLastName == null) {
                    continue;
                }

                if (addedByUserTMPCopy.find(aLastName) >= 0) {
                    throw new ReportException(systemGrid,
                                              new Throwable(RscBase.formatString(owner.getResourceString(1073742033),
                                                                           aLastName)));
                }

                parameterFactory.validateValue(parameterGrid.getType(systemModel.getString(i, 1)),
                                                         systemModel.getString(i, 2), ((BookImpl)bookModel.getBook()).getGroup().getBasicLocaleInfo());
                addedByUserTMPCopy.add(aLastName);
            }

            for (int i = 0; i < parameterModel.getRowCount(); ++i) {
                aLastName = parameterModel.getString(i, 0);

                if (aLastName == null) {
                    continue;
                }

                if (addedByUserTMPCopy.find(aLastName) >= 0) {
                    throw new ReportException(parameterGrid,
                                              new Throwable(RscBase.formatString(owner.getResourceString(1073742033),
                                                                           aLastName)));
                }

                // A name that is not yet a parameter must be valid by CellData.isValidName. If it
                // is not, error 31 is raised and mapped to a message below.
                if (null == paramCollection.findParameter(aLastName) && !CellData.isValidName(book.getGroup(), aLastName)) {
                    throw new F1Exception((short) 31, aLastName);
                }

                parameterFactory.validateValue(parameterGrid.getType(parameterModel.getString(i, 1)),
                                                         parameterModel.getString(i, 2), ((BookImpl)bookModel.getBook()).getGroup().getBasicLocaleInfo());

                addedByUserTMPCopy.add(aLastName);
            }
        } catch (F1Exception ex) {
            if (ex.getError() == 31) {
                throw new ReportException(parameterGrid,
                                          new Throwable(RscBase.formatString(owner.getResourceString(1073741907), aLastName)));
            } else if (ex.getError() == 73) {
                throw new ReportException(parameterGrid,
                                          new Throwable(RscBase.formatString(owner.getResourceString(1073741909),
                                                               aLastName)));
            } else {
                throw new ReportException(parameterGrid, ex);
            }
        }

        // now parameters are OK
        String aTMPName;
        String aTMPValue;
        ReportParameter aTMPParam;

        // Existing system parameters only get their default value and stripped flag updated.
        for (int i = 0; i < systemModel.getRowCount(); ++i) {
            aTMPName = systemModel.getString(i, 0);
            aTMPValue = systemModel.getString(i, 2);

            try {
                aTMPParam = paramCollection.findParameter(aTMPName);

                if (aTMPParam != null) {
                    aTMPParam.setDefaultValueLocal(aTMPValue);
                    aTMPParam.setStripped(!systemModel.isChecked(i, 3));
                }
            } catch (F1Exception ex) {
                if (ex.getError() == 31) {
                    throw new Throwable(RscBase.formatString(owner.getResourceString(1073741907), aTMPName));
                }

                throw new Throwable(aTMPName);
            }
        }

        // Cleared so it can hold the names still present in the grid after writing, for the
        // deletion pass below.
        addedByUserTMPCopy.clear();

        StringArray chgDefault = new StringArray();

        for (int i = 0; i < parameterModel.getRowCount(); ++i) {
            aTMPName = parameterModel.getString(i, 0);

            if (aTMPName == null) {
                continue;
            } // ignore empty rows

            aTMPParam = paramCollection.findParameter(aTMPName);

            String aTyp = parameterModel.getString(i, 1);

            aTMPValue = parameterModel.getString(i, 2);

            boolean aStripped = !parameterModel.isChecked(i, 3);

            try {
                if (aTMPParam == null) {
                   // create NEW....
                    aTMPParam = paramCollection.factory(aTMPName, parameterGrid.getType(aTyp),
                                                        aTMPValue, false, false, aStripped, true);

                    aTMPParam.setDefaultValueLocal(aTMPValue);
                } else
                   // modify EXISTING PARAMETERS...
                {
                    // The type is changed only when the parameter allows name and type changes.
                    if (isNameChangeable(aTMPName)) {
                        aTMPParam.setTypeAndValue(parameterGrid.getType(aTyp), null);
                    }

                    // The comparison runs before the new value is set, so only parameters whose
                    // default actually changed are recorded.
                    if (!StringHelpers.equals(aTMPValue, aTMPParam.getDefaultValueLocal(), true, false, true)) {
                        chgDefault.add(aTMPName);
                    }

                    aTMPParam.setDefaultValueLocal(aTMPValue);
                    aTMPParam.setStripped(aStripped);
                }
            } catch (F1Exception ex) {
                if (ex.getError() == 31) {
                    throw new Throwable(RscBase.formatString(owner.getResourceString(1073741907), aTMPName));
                }

                if (ex.getError() == 73) {
                    throw new Throwable(RscBase.formatString(owner.getResourceString(1073741909),
                                                      aTMPName));
                }

                throw ex;
            }

            addedByUserTMPCopy.add(aTMPName);
        }

        JdbcQuery aQ;

        for (int i = chgDefault.getSize() - 1; i >= 0; --i) {
            aTMPName = chgDefault.getString(i);

            // Each matching query has its cache rebuilt once: the search goes on after the query
            // just handled.
            for (aQ = findQueryWithParameter(aTMPName, true, null); aQ != null; aQ = findQueryWithParameter(aTMPName, true, aQ)) {
                aQ.initCache();
            }
        }

        // finally if parameters were added but later removed...
        // remove them from the book's parameters
        for (int j = addedNames.getSize() - 1; j >= 0; --j) {
            aTMPName = addedNames.getString(j);

            if ((addedByUserTMPCopy.find(aTMPName) < 0) && isNameChangeable(aTMPName)
                && (paramCollection.findParameter(aTMPName) != null)) {
                paramCollection.delete(aTMPName);
            }
        }
    }

    /**
     * Returns the first query on a source of type 0 that takes the named parameter, matched by
     * StringHelpers.equals, among those after the given one (all when it is null); with
     * refreshOnly set, only queries with caching enabled are checked. Null if none.
     */
    private JdbcQuery findQueryWithParameter(String parameterName, boolean refreshOnly, JdbcQuery after) {
        // Queries are skipped up to and including after; with no after, checking starts at once.
        boolean passed = after == null;
        DataQuery[] aQ;
        DatabaseQueryParamCollection aPC;
        JdbcQuery j_aQ;
        DatabaseQueryParameter[] aParams;
        DataSourceCollection aDS = book.getDataSourceCollection();

        if (aDS == null) {
            return null;
        }

        Source[] aSCA = aDS.get();

        if (aSCA == null) {
            return null;
        }

        for (int i = 0; i < aSCA.length; ++i) {
            if (aSCA[i].getType() == 0) {
                aQ = aSCA[i].getDataQueryCollection().get();

                if (aQ != null) {
                    for (int j = 0; j < aQ.length; ++j) {
                        if (!passed) {
                            passed = aQ[j] == after;
                            continue;
                        }

                        if (!refreshOnly || aQ[j].isCacheEnabled()) {
                            j_aQ = (JdbcQuery) aQ[j];

                            aPC = j_aQ.getParameterCollection();

                            if (aPC == null) {
                                continue;
                            }

                            // A failure while reading the parameter list counts as a query with no
                            // parameters.
                            try {
                                aParams = aPC.get();
                            } catch (Throwable ex) {
                                aParams = null;
                            }

                            if (aParams == null) {
                                continue;
                            }

                            for (int q = 0; q < aParams.length; ++q) {
                                if (StringHelpers.equals(aParams[q].getName(), parameterName, true, false, true)) {
                                    return j_aQ;
                                }
                            }
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Each grid is refreshed only if its field is set.
     */
    private void refreshGrids() {
        if (systemGrid != null) {
            systemGrid.refresh();
        }

        if (parameterGrid != null) {
            parameterGrid.refresh();
        }
    }

    /**
     * Names of the editable parameters loaded by loadParameters, checked by applyChanges to find
     * deletions.
     */
    private StringArray addedNames = new StringArray();

    /**
     * Default values recorded in the same order as addedNames.
     */
    private StringArray addedDefaults = new StringArray();
}
