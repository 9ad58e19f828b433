package com.quavivan.paint;

import com.quavivan.util.GroupHolder;

/**
 * Owner of formats whose colours are palette indexes: it supplies the palette (and, as any group
 * holder, the group).
 */
public interface PaletteProvider extends GroupHolder
{

    /**
     * The palette in which the owned formats' colour indexes are resolved.
     */
    Palette getPalette();
}
