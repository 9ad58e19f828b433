package com.f1j.mvc;

import com.quavivan.paint.Painter;
import com.quavivan.util.Obj;

/**
 * The part of a print run that one shape supplies: it paints its share of each page.
 */
public abstract class PageBlock extends Obj
{

    /**
     * Paints page number page (counted from 0) through the painter.
     */
    public abstract void paintPage(Painter painter, int page);
}
