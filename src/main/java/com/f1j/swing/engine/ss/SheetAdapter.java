package com.f1j.swing.engine.ss;

import com.f1j.swing.common.Adapter;

/**
 * Adapter of a JBook: besides the general work of the Adapter, painting follows the book's repaint
 * setting, so a program can make many changes with painting turned off.
 */
public class SheetAdapter extends Adapter {
    public static final long serialVersionUID = 1L;

    public boolean isRepaint() {
        return super.isRepaint() && (!(this.container instanceof JBook) || ((JBook)this.container).bookModel == null || ((JBook)this.container).isRepaint());
    }
}
