/*
 * Edits an ODA data source designer. populate sets the title and names and adds one plain text
 * field for each property of the data source. set writes the name and every parameter back as
 * properties, then commits the design. Cancel resets the data source's state before closing, and
 * the refresh button reruns the data source builder, showing any InvalidStateException as an
 * error.
 */
package com.f1j.swing.ui.ss.report;

import com.f1j.data.InvalidStateException;
import com.f1j.data.OdaDataSourceDesigner;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.swing.tools.ParameterControlType;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.Iterator;

import javax.swing.JButton;

public class OdaDataSourceDialog extends ParameterDialogBase
{
    private JButton refreshButton;
    final OdaDataSourceDesigner dataSource;
    
    public OdaDataSourceDialog(final Component component, final JBook book, final OdaDataSourceDesigner dataSource) {
        super(component, book, 1073742113);
        this.dataSource = dataSource;
    }
    
    public void initLayout() {
        super.initLayout();
        this.refreshButton = this.getButton(1073873120);
    }
    
    public void populate() {
        // The title is the data source's display name followed by a resource string.
        this.setTitle(new StringBuffer().append(this.dataSource.getDisplayName()).append(this.getResourceString(1073742115)).toString());
        this.setDisplayNameText(this.dataSource.getDisplayName());
        this.setNameText(this.dataSource.getName());
        final Iterator propertyNames = this.dataSource.getPropertyNames();
        while (propertyNames.hasNext()) {
            final String s = (String)propertyNames.next();
            this.addParameter(s, ParameterControlType.plainField, this.dataSource.getProperty(s), null);
        }
    }
    
    protected void cancel() {
        this.dataSource.resetState();
        super.cancel();
    }
    
    public void set() throws Exception {
        this.dataSource.setName(this.getNameText());
        // Parameters are written back by name in index order, each as a property of the same name.
        for (int parameterCount = this.getParameterCount(), i = 0; i < parameterCount; ++i) {
            final String name = this.getParameterName(i);
            final String value = this.getParameterValue(i);
            this.dataSource.setProperty(name, value);
        }
        // Retry the commit after running the builder while the user confirms
        while (true) {
            try {
                this.dataSource.commitDesign();
            }
            catch (InvalidStateException ex) {
                // Only the "no builder response" state is retried, and only when the confirmation
                // returns 0. Any other error type or answer rethrows. Each retry runs the builder
                // and then commits again, until the commit succeeds or the user declines.
                if (ex.getType() != InvalidStateException.eNoOdaDataSourceBuilderResponse || this.showConfirm(this.getResourceString(1073742124), 0) != 0) {
                    throw ex;
                }
                this.dataSource.runDataSourceBuilder();
                continue;
            }
            break;
        }
    }
    
    public void actionPerformed(final ActionEvent actionEvent) {
        if (actionEvent.getSource() == this.refreshButton) {
            try {
                this.dataSource.runDataSourceBuilder();
            }
            catch (InvalidStateException ex) {
                this.showError(ex);
            }
        }
        // The base handler runs for every event, including the refresh button.
        super.actionPerformed(actionEvent);
    }
}
