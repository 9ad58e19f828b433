package com.f1j.spreadsheet;

/**
 * What a formula token refers to: a cell reference or another object a formula can name.
 */
public interface ParsableObject
{
}
