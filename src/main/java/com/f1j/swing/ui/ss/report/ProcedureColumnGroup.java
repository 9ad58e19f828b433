package com.f1j.swing.ui.ss.report;

import java.util.ArrayList;
import java.util.List;

/**
 * The columns of a procedure from one return column up to the next.
 */
class ProcedureColumnGroup
{
    private final ProcedureInfo procedure;
    private final List columns = new ArrayList();

    ProcedureColumnGroup(ProcedureInfo procedure)
    {
        this.procedure = procedure;
    }

    ProcedureInfo getProcedure() { return this.procedure; }

    void addColumn(ProcedureColumn column)
    {
        this.columns.add(column);
    }

    int getColumnCount()
    {
        return this.columns.size();
    }

    ProcedureColumn getColumn(int index)
    {
        return (ProcedureColumn) this.columns.get(index);
    }

    /**
     * A name that is a plain identifier (letters, digits, '_', and for Oracle '$' and '#', not
     * starting with a digit) is returned as it is; any other is put in double quotes with inner
     * quotes doubled.
     */
    static String quoteName(String name, boolean oracle)
    {
        // An empty name is never plain, so it is returned as two quote characters. isLetterOrDigit
        // also accepts non-ASCII letters and digits.
        boolean plain = name.length() > 0 && !Character.isDigit(name.charAt(0));
        for (int i = 0; plain && i < name.length(); i++)
        {
            char c = name.charAt(i);
            // '$' and '#' count as plain only when oracle is true; otherwise a name holding them
            // is quoted.
            plain = Character.isLetterOrDigit(c) || c == '_' || (oracle && (c == '$' || c == '#'));
        }
        if (plain)
            return name;
        // The buffer starts with room for the name and two quotes, and grows if quotes are
        // doubled. For example, a"b gives "a""b".
        StringBuffer sb = new StringBuffer(name.length() + 2);
        sb.append('"');
        for (int i = 0; i < name.length(); i++)
        {
            char c = name.charAt(i);
            if (c == '"')
                sb.append('"');
            sb.append(c);
        }
        sb.append('"');
        return sb.toString();
    }
}
