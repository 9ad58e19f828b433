package com.f1j.swing.tools;

import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.util.Vector;

import javax.swing.JPasswordField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Password field that passes every document change on to registered TextListeners.
 */
public class NotifyingPasswordField extends JPasswordField implements DocumentListener {

    private int suspendCount = 0;
    /**
     * The event passed to listeners is this field, and it stays null unless something else assigns
     * it.
     */
    TextEvent event = null;
    Vector listeners = null;

    /**
     * The default constructor asigns this object as Document listener
     */
    public NotifyingPasswordField() {
        super();
        this.getDocument().addDocumentListener(this);
    }

    /**
     * Constructor that calls super and asigns this object as Document listener
     * @param columns - set the columns of the JTextField to pass to super
     */
    public NotifyingPasswordField(int columns) {
        super(columns);
        this.getDocument().addDocumentListener(this);
    }

    /**
     * Constructor that calls super and asigns this object as Document listener
     * @param text - initialize text for the JTextField
     * @param columns - set the columns of the JTextField to pass to super
     */
    public NotifyingPasswordField(String text, int columns) {
        super(text, columns);
        this.getDocument().addDocumentListener(this);
    }

    /**
     * Calls TextListener.textValueChanged() on every registered TextListener.
     * This method is called by the DocumentListener interface methods.
     */
    void fireTextChanged() {
        // Nothing is sent while suspendCount is non-zero or while no listeners are registered.
        if (suspendCount != 0 || listeners == null || listeners.size() <= 0) {
            return;
        }
        for (int i = 0; i < listeners.size(); i++) {
            // Null entries in the list are skipped.
            if (listeners.elementAt(i) != null) {
                ((TextListener) listeners.elementAt(i)).textValueChanged(event);
            }
        }
    }

    /**
     * Fires the text changed event to all registered TextListeners.
     * This method is called by DocumentListener interface.
     * @param e The DocumentEvent from the text document
     */
    public void insertUpdate(DocumentEvent e) {
        fireTextChanged(); 
    }

    /**
     * Fires the text changed event to all registered TextListeners.
     * This method is called by DocumentListener interface.
     * @param e The DocumentEvent from the text document
     */
    public void removeUpdate(DocumentEvent e) {
        fireTextChanged();
    }

    /**
     * Fires the text changed event to all registered TextListeners.
     * This method is called by DocumentListener interface.
     * @param e The DocumentEvent from the text document
     */
    public void changedUpdate(DocumentEvent e) {
        fireTextChanged();
    }
}
