package com.f1j.spreadsheet;

/**
 * The data-range side of the names formulas may use besides defined names: fields, groupings and
 * virtual names.
 */
public interface DataExtension
{
}
