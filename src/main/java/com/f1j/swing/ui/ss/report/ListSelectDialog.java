/*
 * Lets the user pick one entry from a list of values and returns the label paired with it. The
 * constructor stores two parallel lists, populate puts the values into the list pane, and set maps
 * the chosen value back to its label. OK is enabled only while an item is selected, and getResult
 * gives null after cancel.
 */
package com.f1j.swing.ui.ss.report;

import com.f1j.mvc.Adapter;
import com.f1j.swing.tools.SortedListPane;
import com.quavivan.util.StringArray;

import java.awt.Component;
import java.util.List;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ListSelectDialog extends Dialog implements ListSelectionListener
{
    private SortedListPane list;
    private StringArray labels;
    private StringArray values;
    private String selectedValue;
    
    public ListSelectDialog(final Component component, final Adapter adapter, final List list, final List list2) {
        super(component, adapter, 1073742116, 1073742116);
        this.labels = new StringArray((String[])null, false, false, true);
        this.values = new StringArray((String[])null, false, false, true);
        this.selectedValue = null;
        // Walks both lists backwards with the same index, so each label stays paired with its
        // value; the second list must be at least as long as the first.
        for (int i = list.size() - 1; i >= 0; --i) {
            this.labels.add((String)list.get(i));
            this.values.add((String)list2.get(i));
        }
    }
    
    public void initLayout() {
        super.initLayout();
        (this.list = this.getListPane(1073873164)).addSelectionListener(this);
        // OK starts disabled; valueChanged enables it only once an item is selected.
        this.getOkButton().setEnabled(false);
    }
    
    public void populate() {
        // Items are added from a StringArray built over the stored values, not from the values
        // array itself.
        final String[] array = new StringArray(this.values.getArray(), true, false, true).getArray();
        for (int i = 0; i < array.length; ++i) {
            this.list.addItem(array[i]);
        }
    }
    
    public void dispose() {
        // The listener is removed before disposal, so the pane no longer calls back into this
        // dialog.
        this.list.removeSelectionListener(this);
        super.dispose();
    }
    
    public void set() {
        // Finds the selected value's position in values and returns the label at that position;
        // with duplicate values, the index that find returns decides which label is chosen.
        this.selectedValue = this.labels.getString(this.values.find(this.list.getSelectedItem()));
    }
    
    public String getResult() {
        return this.wasCanceled() ? null : this.selectedValue;
    }
    
    @Override
    public void valueChanged(final ListSelectionEvent listSelectionEvent) {
        this.getOkButton().setEnabled(this.list.getSelectedItem() != null);
    }
}
