package com.f1j.mvc;

/**
 * The kinds of clipboard contents besides the drawing's own shape format.
 */
public final class ClipboardFormats
{

    /**
     * Compared by identity, since StateType does not override equals; use these constants rather
     * than new ones with the same name.
     */
    public static final StateType TEXT = new StateType("text");
    public static final StateType PICTURE = new StateType("picture");

    private ClipboardFormats()
    {
    }
}
