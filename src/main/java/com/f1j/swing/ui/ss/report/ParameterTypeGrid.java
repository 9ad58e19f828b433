package com.f1j.swing.ui.ss.report;

import com.f1j.spreadsheet.BookModel;
import com.f1j.ss.report.ReportParameter;
import com.f1j.swing.tools.Dialog;
import com.quavivan.util.F1Exception;
import com.quavivan.util.StringArray;

/**
 * The grid of user parameters: beside the grid it knows the parameter types the type column
 * offers (string, integer, double, timestamp, currency, formula: the short type codes 1 to 6),
 * and their names. The value and type columns, the dialog and the book are those of the panel.
 */
class ParameterTypeGrid extends GridView
{
    /**
     * TYPE_CODES, TYPE_NAMES, types and typeNames are parallel by index. A new type must go in at
     * the same position in each.
     */
    private static final short[] TYPE_CODES = { 1, 2, 3, 4, 5, 6 };
    /** The names the type column shows, by the types' own names. */
    private static final String[] TYPE_NAMES = { "String", "Integer", "Double", "Timestamp", "Currency", "Formula" };

    private final ReportParameter.EType[] types = new ReportParameter.EType[TYPE_CODES.length];
    private final String[] typeNames = new String[TYPE_CODES.length];
    private StringArray initialNames = new StringArray();

    ParameterTypeGrid(ParameterTableModel model, boolean resizeColumns, int valueColumn, int typeColumn, Dialog owner, BookModel book,
            boolean editingStarts)
    {
        super(model, resizeColumns);
        for (int i = 0; i < TYPE_CODES.length; i++)
        {
            try
            {
                // A code that getType rejects becomes an unchecked exception, so the constructor
                // need not declare F1Exception.
                types[i] = ReportParameter.EType.getType(TYPE_CODES[i]);
            }
            catch (F1Exception e)
            {
                throw new IllegalStateException(e.toString());
            }
            typeNames[i] = TYPE_NAMES[i];
        }
        // When editingStarts is true, a keystroke in a cell starts editing and gives focus to the
        // editor.
        setSurrendersFocusOnKeystroke(editingStarts);
    }

    String[] getTypeNames()
    {
        // This is the internal array, not a copy: changing it changes the names shown.
        return typeNames;
    }

    /** The name shown for a short type code; the first type's for a code not offered. */
    String getTypeName(short typeCode)
    {
        for (int i = 0; i < TYPE_CODES.length; i++)
            if (TYPE_CODES[i] == typeCode)
                return typeNames[i];
        // An unknown code falls back to the first name rather than failing.
        return typeNames[0];
    }

    /** The type of a name shown; the first type (string) for an unknown name. */
    ReportParameter.EType getType(String typeName)
    {
        for (int i = 0; i < typeNames.length; i++)
            if (typeNames[i].equals(typeName))
                return types[i];
        return types[0];
    }

    void setInitialNames(StringArray names)
    {
        initialNames = names;
    }
}
