package com.quavivan.paint;

import com.quavivan.util.Obj;

/**
 * The reference size a font's size was chosen against, so the text can be scaled with its frame.
 */
public class FontBasis extends Obj
{

    /**
     * These are the width and height of the reference frame; both start at 0.
     */
    public int width;
    public int height;
}
