/*
 * Contract for a host of tool dialogs. Through the six listener interfaces it extends, one host
 * object can receive action, focus, key, document, list-selection and change events. It also
 * builds controls, panels, font choosers and actions, and parses field input.
 */
package com.f1j.swing.tools;

import com.quavivan.util.F1Exception;
import com.quavivan.util.Lockable;

import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.util.EventListener;

import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionListener;

public interface ToolHost
    extends ActionListener, FocusListener, KeyListener,
        DocumentListener, ListSelectionListener, ChangeListener,
        ToolDialogHost, ToolsResourceSource,
        DimensionProvider, Lockable
{
    //-----------------------------------------------------------------------

    void addChild(ToolHost child);

    void addListener(EventListener listener);

    void setCallback(DialogCallback callback) throws F1Exception;

    /**
     * Each factory method takes the host to build for as an argument, and that host may differ
     * from this one.
     */
    ToolControl createControl(ToolHost host, int format, int type, int index);

    NumberFormatPanel createPanel(ToolHost host, int editor);

    /**
     * This has the same signature as in ToolDialogHost, so implementers provide one method for
     * both.
     */
    ReportException getContext();

    FontChooserPanel createBuilder(ToolHost host, int flags);

    ComponentBinder getEventSource();

    ToolAction createAction(ToolHost host, int type, Object[] args);

    Dialog getDialog();

    void reportError(Throwable throwable);

    void removeListener(EventListener listener);

    int lookupIndex(String key);

    void handleError(Throwable throwable);

    /**
     * ReportException is checked, so callers must catch it or declare it.
     */
    double parseValue(JTextField field) throws ReportException;

    int parseIntValue(JTextField field) throws ReportException;

    // May throw ReportException
    void applyLayout(JComponent control) throws ReportException;

    // May throw ReportException
    void bindComponent(JComponent control, Class type, int args)
        throws ReportException;
}
