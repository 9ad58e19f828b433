package com.f1j.spreadsheet;

import com.quavivan.util.FormatBase;

/**
 * A property of the validation part of a format.
 */
public class ValidationProperty extends FormatBase.EProperty
{
}
