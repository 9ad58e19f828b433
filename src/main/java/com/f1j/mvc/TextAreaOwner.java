package com.f1j.mvc;

/**
 * Marks an editor that owns the text area it edits in.
 */
public interface TextAreaOwner
{
}
