package com.f1j.swing.ui.ss.report;

/**
 * The type cell of a parameter row: one of the parameter type names.
 */
class TypeChoice extends CustomCell
{
    TypeChoice(String[] typeNames, String typeName)
    {
        // TypeComboEditor reads the held name back through getValue.
        super(typeNames, typeName);
    }
}
