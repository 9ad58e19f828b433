package com.f1j.spreadsheet;

import com.quavivan.util.FormatBase;

/**
 * A property of the protection part of a format.
 */
public class ProtectionProperty extends FormatBase.EProperty
{
}
