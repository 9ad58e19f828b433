package com.f1j.spreadsheet;

/** Finds the worksheet functions that the engine does not define itself (add-ins). */
public interface FunctionResolver
{
}
