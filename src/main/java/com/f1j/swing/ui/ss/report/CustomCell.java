package com.f1j.swing.ui.ss.report;

/**
 * A grid cell whose value is one of a list of names, set by name (from the cell editor) or by
 * index.
 */
public class CustomCell
{
    private final String[] names;
    private String value;

    public CustomCell(String[] names, String value)
    {
        this.names = names;
        this.value = value;
    }

    public String[] getNames()
    {
        return names;
    }

    public void setValue(Object value)
    {
        this.value = value == null ? null : value.toString();
    }

    public String getValue()
    {
        return value;
    }

    public void setIndex(int index)
    {
        // The index must lie within names, or an ArrayIndexOutOfBoundsException is thrown.
        value = names[index];
    }

    /** Index of the value among the names, or -1 when it is none of them. */
    public int getIndex()
    {
        // The match is exact and case sensitive; a null value gives -1. The names must not hold
        // null.
        for (int i = 0; i < names.length; i++)
            if (names[i].equals(value))
                return i;
        return -1;
    }

    public String toString()
    {
        return value == null ? "" : value;
    }
}
