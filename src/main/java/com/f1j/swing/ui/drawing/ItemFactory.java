/*
 * Supplies a FormatPanelFactory popup whose adapter, a DialogItem, opens a new FormatDialog for
 * the owner's panel and format each time it is refreshed.
 */
package com.f1j.swing.ui.drawing;

import com.f1j.stdgui.ui.drawing.Refreshable;
import com.f1j.swing.tools.PanelComboBox;

/**
 *
 * Popup of a {@link FormatPanelFactory} whose item opens the format dialog.
 *
 * @see FormatPanelFactory
 */
public class ItemFactory extends PanelComboBox.ComboPopupImpl {

	private final FormatPanelFactory owner6;
	
    public ItemFactory(FormatPanelFactory owner) {
    	// The qualified super call binds this inner-class instance to the owner combo.
    	owner.super();
    	owner6 = owner;
    }
    
    public PanelComboBox.ComboPopupImpl.PopupAdapter createAdapter() {
        return new DialogItem();
    }
    
    public class DialogItem extends PopupAdapter implements Refreshable {
        public DialogItem() { }
        public void refresh() {
            // Each refresh builds and shows a new dialog instead of reusing an earlier one.
            new FormatDialog(owner6.drawingPanel, owner6.format).show();
        }

    }
	
}
