/*
 * Loads an ODA connection into a parameter dialog and writes it back. populate adds one plain text
 * field per property. set copies the name and each row's value back in row order, then saves. When
 * the dialog closes canceled, cancel reloads the connection.
 */
package com.f1j.swing.ui.ss.report;

import com.f1j.data.OdaDataSourceConnection;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.swing.tools.ParameterControlType;

import java.awt.Component;
import java.util.Iterator;

/**
 * Edits an ODA connection: its name plus one plain field per connection property; OK saves the
 * connection, Cancel reloads it as it was saved.
 */
public class OdaConnectionDialog extends ParameterDialogBase
{
    private final OdaDataSourceConnection connection;

    public OdaConnectionDialog(Component component, JBook book, OdaDataSourceConnection connection)
    {
        super(component, book, 1073742113);
        this.connection = connection;
    }

    public void populate()
    {
        setTitle(connection.getConnectionDisplayName());
        setDisplayNameText(connection.getConnectionDisplayName());
        setNameText(connection.getName2());
        for (Iterator names = connection.getPropertyNames(); names.hasNext();)
        {
            String name = (String) names.next();
            // set reads the rows back by index in the order they were added here, which keeps each
            // name paired with its value.
            addParameter(name, ParameterControlType.plainField, connection.getProperty(name), null);
        }
    }

    protected void cancel()
    {
        // Reloading drops any change the connection object holds that was not saved.
        connection.reload();
        super.cancel();
    }

    public void set() throws Exception
    {
        connection.setName(getNameText());
        for (int i = 0, n = getParameterCount(); i < n; ++i)
            connection.setProperty(getParameterName(i), getParameterValue(i));
        connection.save();
    }
}
