package com.f1j.swing.ui.ss.report;

import com.f1j.swing.engine.ss.JBook;
import com.f1j.swing.tools.Dialogs;
import com.f1j.swing.tools.ParameterControlType;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

/**
 * Base of the dialogs that edit a named object with a list of parameters (ODA connections and
 * data sources): the name field of the dialog's template, a line naming what is edited, and one
 * labelled control per parameter, of the control type the parameter asks for.
 */
class ParameterDialogBase extends Dialog
{
    /**
     * names and controls are parallel: index i of each belongs to the parameter on panel row i.
     */
    private final ArrayList names = new ArrayList();
    private final ArrayList controls = new ArrayList();
    private final JPanel parameterPanel = new JPanel(new GridBagLayout());
    private final JLabel displayNameLabel = new JLabel();
    private JTextField nameField;

    ParameterDialogBase(Component parent, JBook book, int dialogId)
    {
        super(parent, book, dialogId);
    }

    public void initLayout()
    {
        super.initLayout();
        // nameField exists only after initLayout, so setNameText and getNameText must not run
        // before it.
        nameField = getTextField(1073872957);
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(displayNameLabel, BorderLayout.NORTH);
        panel.add(parameterPanel, BorderLayout.CENTER);
        getContentPane().add(panel, BorderLayout.CENTER);
    }

    void setDisplayNameText(String text)
    {
        displayNameLabel.setText(text);
    }

    void setNameText(String name)
    {
        nameField.setText(name);
    }

    String getNameText()
    {
        return ReportDialogBase.getFieldText(nameField);
    }

    /** Adds a row: the parameter's name and a control of the type holding its value. */
    void addParameter(String name, ParameterControlType type, String value, String[] suggestions)
    {
        JComponent control = type.createControl(getBookModel(), value, suggestions);
        // The row is the count before adding, so rows are numbered 0, 1, 2… in the order
        // addParameter is called.
        int row = names.size();
        names.add(name);
        controls.add(control);
        // The label column has weight 0 and the control column weight 1, so any extra width goes
        // to the controls.
        parameterPanel.add(new JLabel(name), new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(2, 0, 2, 6), 0, 0));
        parameterPanel.add(control, new GridBagConstraints(1, row, 1, 1, 1, 0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(2, 0, 2, 0), 0, 0));
    }

    int getParameterCount()
    {
        return names.size();
    }

    String getParameterName(int index)
    {
        return (String) names.get(index);
    }

    /** The value the control of the parameter holds now, as text; null when it holds none. */
    String getParameterValue(int index)
    {
        // A text component gives its text, possibly empty. A check box gives "true" or "false",
        // and a combo box gives its selected item's toString. Any other control gives null.
        Object control = controls.get(index);
        if (control instanceof JTextComponent)
            return ((JTextComponent) control).getText();
        if (control instanceof JCheckBox)
            return String.valueOf(((JCheckBox) control).isSelected());
        if (control instanceof JComboBox)
        {
            Object item = ((JComboBox) control).getSelectedItem();
            return item == null ? null : item.toString();
        }
        return null;
    }

    /** Asks the question; the answer is the option chosen (0 for yes or OK). */
    int showConfirm(String message, int optionType)
    {
        return Dialogs.showConfirmDialog(this, message, getTitle(), optionType, JOptionPane.QUESTION_MESSAGE);
    }

    /** The dialog was canceled: what it edited is left as it was. */
    protected void cancel()
    {
    }

    public void windowClosed(WindowEvent event)
    {
        // cancel runs only for a canceled close, and before the base class handles the close.
        if (wasCanceled())
            cancel();
        super.windowClosed(event);
    }
}
