package com.f1j.swing.tools;

import com.quavivan.util.Obj;

import java.awt.Component;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.lang.reflect.Constructor;
import java.util.Vector;

/**
 * Maintains a set of dialogs.
 *
 */
public class DialogManager extends Obj
    implements WindowListener
{
    //-----------------------------------------------------------------------

    public DialogManager()
    {
        // Dialogs are kept in insertion order; findDialog and showDialog return the earliest one
        // of a class.
        dialogs = new Vector();
    }

    //-----------------------------------------------------------------------

    /**
     * Add a dialog to the manager.
     * @param dialog the dialog
     */
    public void addDialog(Dialog dialog)
    {
        // The manager listens to each dialog so that windowClosed can remove it again;
        // removeDialog detaches the same listener.
        dialog.addWindowListener(this);
        dialogs.addElement(dialog);
    }

    /**
     * Disposes all dialogs in the manager.
     */
    public void disposeAll()
    {
        // The count is read once, so a dialog that is removed during dispose (through
        // windowClosed) shifts later entries down and the loop can reach past the end of the
        // vector.
        for (int i = 0, count = getDialogCount(); i < count; i++)
            getDialog(i).dispose();
    }

    /**
     * Returns the first dialog with the specified class.
     * @param type the class
     * @return the dialog, or null if no match
     */
    public Dialog findDialog(Class type)
    {
        for (int i = 0, count = getDialogCount(); i < count; i++)
        {
            Dialog test = getDialog(i);
            // Matching is by class name, not by the Class object, so a subclass never matches its
            // parent type.
            if (test.getClass().getName().equals(type.getName()) != false)
                return test;
        }

        return null;
    }

    /**
     * Returns a dialog.
     * @param index the position of the dialog within the manager
     * @return the dialog
     */
    public Dialog getDialog(int index)
    {
        return (Dialog) dialogs.elementAt(index);
    }

    /**
     * Returns the number of dialogs maintained by this object.
     * @return the number of dialogs
     */
    public int getDialogCount()
    {
        return dialogs.size();
    }

    /**
     * Removes a dialog from the manager.
     * @param dialog the dialog
     */
    public void removeDialog(Dialog dialog)
    {
        dialog.removeWindowListener(this);
        dialogs.removeElement(dialog);
    }

    /**
     * Shows a dialog, if none of the specified class has yet been shown, or
     * brings an existing dialog with the same class to the foreground.
     * @param dialog the dialog
     */
    public void showDialog(Dialog dialog)
    {
        // If a dialog of this class is already managed, the argument is neither added nor shown
        // and stays unmanaged.
        Component test = findDialog(dialog.getClass());

        if (test == null)
        {
            addDialog(dialog);
            dialog.setVisible(true);
        }
        else
            test.requestFocus();
    }

    /**
     * Shows a dialog, if none of the specified class has yet been shown, or
     * brings an existing dialog with the same class to the foreground.
     * @param type the class
     * @param parent the argument passed to the dialog's constructor
     * @throws Throwable if a failure occurs
     */
    public void openDialog(Class type, Object parent)
        throws Throwable
    {
        // The constructor lookup uses the runtime class of parent, so a null parent fails here
        // with a NullPointerException.
        Component existing = findDialog(type);

        if (existing == null)
        {
            // Find a public constructor whose single parameter is the argument's class
            Constructor constructor =
                type.getConstructor(new Class[] { parent.getClass() });
            // Reflection failures such as a missing constructor or a constructor exception
            // propagate to the caller; nothing is added in that case.
            Dialog dialog = (Dialog) constructor.newInstance(
                new Object[] { parent });

            addDialog(dialog);
            dialog.setVisible(true);
        }
        else
            existing.requestFocus();
    }

    //-----------------------------------------------------------------------

    // @see WindowListener#windowOpened
    public void windowOpened(WindowEvent event)
    {
    }

    // @see WindowListener#windowClosing
    public void windowClosing(WindowEvent event)
    {
    }

    // @see WindowListener#windowClosed
    public void windowClosed(WindowEvent event)
    {
        // Only closed windows are dropped; a hidden dialog stays managed and is refocused by
        // showDialog and openDialog.
        removeDialog((Dialog) event.getWindow());
    }

    // @see WindowListener#windowIconified
    public void windowIconified(WindowEvent event)
    {
    }

    // @see WindowListener#windowDeiconified
    public void windowDeiconified(WindowEvent event)
    {
    }

    // @see WindowListener#windowActivated
    public void windowActivated(WindowEvent event)
    {
    }

    // @see WindowListener#windowDeactivated
    public void windowDeactivated(WindowEvent event)
    {
    }

    //-----------------------------------------------------------------------

    private Vector dialogs;
}
