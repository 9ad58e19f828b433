package com.f1j.spreadsheet;

/** The state of a formula being parsed, as the spreadsheet model sees it (the engine's parser). */
public interface ParseContext
{
}
