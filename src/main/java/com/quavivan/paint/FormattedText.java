package com.quavivan.paint;

import com.quavivan.util.TextBuffer;

/**
 * Cell text that carries its font runs along with the characters.
 */
public class FormattedText extends TextBuffer
{

    private FormatRunList runs;

    public FormattedText(TextBuffer text, FormatRunList runs)
    {
        super(text);
        // The run list is kept by reference, not copied.
        this.runs = runs;
    }

    /**
     * The runs of text when it carries them, else null.
     */
    public static FormatRunList runsOf(TextBuffer text)
    {
        // Also null for a null text, since instanceof is false on null.
        return text instanceof FormattedText ? ((FormattedText) text).runs : null;
    }

    public FormatRunList getRuns()
    {
        return runs;
    }
}
