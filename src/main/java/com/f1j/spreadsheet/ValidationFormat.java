package com.f1j.spreadsheet;

/**
 * The validation part of a cell format: the rule a value must meet and the text shown when it
 * does not.
 */
public interface ValidationFormat
{
	public static final ValidationProperty eRule = new ValidationProperty();
	public static final ValidationProperty eText = new ValidationProperty();
}
