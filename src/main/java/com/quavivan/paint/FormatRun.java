package com.quavivan.paint;

import com.quavivan.util.Obj;

/**
 * One run of formatted text: the font that applies from character start on.
 */
public class FormatRun extends Obj
{

    public TextFont format;
    /**
     * The character offset where this run's font begins. The run lasts up to the next run's start.
     */
    public int start;

    public FormatRun()
    {
    }

    public FormatRun(TextFont format, int start)
    {
        this.format = format;
        this.start = start;
    }
}
