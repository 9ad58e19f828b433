package com.f1j.swing.engine.ss;

import com.f1j.mvc.ShapeHandle;
import com.f1j.mvc.ShapeView;
import com.f1j.mvc.TextAreaOwner;
import com.f1j.spreadsheet.View;
import com.f1j.swing.common.Adapter;
import com.f1j.ui.MultiFontTextArea;

/**
 * Adapter of a JBook: besides the general work of the Adapter, painting follows the book's repaint
 * setting, so a program can make many changes with painting turned off. It makes the text boxes
 * the view's cell and formula editors type into, and places them on the book's panel.
 */
public class SheetAdapter extends Adapter implements View.ControlFactory {
    public static final long serialVersionUID = 1L;

    /**
     * Painting happens only if the base adapter allows it. For a JBook that has a book model, the
     * book's repaint setting must also be on; other containers follow the base rule alone.
     */
    public boolean isRepaint() {
        return super.isRepaint() && (!(this.container instanceof JBook) || ((JBook)this.container).bookModel == null || ((JBook)this.container).isRepaint());
    }

    public void init(final ShapeView view, final ShapeHandle controller) {
        super.init(view, controller);
        if (view instanceof View) {
            ((View)view).editorHost = new View.EditorHost(this.container);
            ((View)view).setControlFactory(this);
        }
    }

    /**
     * The text box takes the sheet's current zoom.
     */
    public MultiFontTextArea createMultiFontTextArea(final TextAreaOwner owner, final int borderStyle, final boolean inCell) {
        // the cell editor (CellEditor) asks for a text box's editor, the formula editor for the cell's
        return new MultiFontTextPane(this, borderStyle, ((View)this.getView()).getSheetOptions().zoom, inCell);
    }
}
