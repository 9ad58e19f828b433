package com.quavivan.paint;

import com.quavivan.util.Obj;

/**
 * The measured width and height of a piece of text.
 */
public class TextExtent extends Obj
{

    /**
     * Public fields, set together by set, with no checks on the values.
     */
    public int width;
    public int height;

    public void set(int width, int height)
    {
        this.width = width;
        this.height = height;
    }
}
