/*
 * Tool that accepts and ignores every gesture; end decides whether the view takes it at all.
 */
package com.f1j.spreadsheet;

import com.f1j.mvc.Tool;

class PassiveTool extends Tool implements Constants {

    public boolean begin() {
        return true;
    }

    /**
     * accepts the event only while the view is in passive mode
     */
    public boolean end() {
        SheetController controller= (SheetController) this.controller;
        // While the view is not in passive mode, end returns false and the tool does not take the
        // event.
        if(((View) getView()).passiveMode) {
            return true;
        }
        return false;
    }

    public boolean drag() {
        return true;
    }

    public boolean drop() {
        return true;
    }

    PassiveTool(SheetController control) {
        super(control, (short) 19, true);
    }

}
