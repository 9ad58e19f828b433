package com.f1j.swing.tools;

import com.f1j.mvc.ShapeView;
import com.f1j.mvc.ShapeHandle;
import com.f1j.stdgui.tools.PaneView;
import com.f1j.stdgui.tools.PaneHandle;
import com.f1j.stdgui.tools.PaneListener;
import com.f1j.swing.common.Adapter;
import com.f1j.swing.common.Panel;
import com.quavivan.util.Group;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JColorChooser;

/**
 * Abstract panel that hosts a chooser pane and reports its changes to action listeners.
 */
public abstract class ChooserPanel extends Panel
{
    PaneHandle pane;
    
	/**
	 * Listeners are notified in the order they were added; a listener added twice is notified
	 * twice.
	 */
	Vector listeners = new Vector ();

    ActionEvent actionEvent = null;
    
    public ChooserPanel ()
    {
        // The adapter is created before any pane exists; ensurePane passes it to createPane later.
        initialize (new PaneAdapter ());
    }

    /**
     * Fires an ActionPerformed event for each ActionListener.
     */
    protected void fireAction ()
    {
        for (int i = 0; i < listeners.size (); i++) 
		{
            ActionListener listener = (ActionListener) listeners.get (i);
            // Every call passes the same event object, which stays null until a listener has been
            // added.
            listener.actionPerformed (actionEvent);
        }
	}

    /**
     * Adds an action listener using the <b>select </b> command.
     */
    public void addActionListener (ActionListener listener)
    {
        addActionListener (listener, "select");
    }

    /**
     * Adds an action listener.
     */
    public void addActionListener (ActionListener listener, String command)
    {
        // Only the first command is kept; later commands passed here are ignored.
        if (actionEvent == null)
            actionEvent = new ActionEvent (this, ActionEvent.ACTION_PERFORMED, command);
        listeners.add (listener);
    }

    /**
     * Removes the action listener.
     */
    public void removeActionListener (ActionListener listener)
    {
        listeners.remove (listener);
    }

    /**
     * This panel is traversable.
     */
    public boolean isFocusTraversable()
    {
        return true;
    }

    /**
     * This panel is not managing the focus itself.
     */
    public boolean isManagingFocus()
    {
        return false;
    }

    protected abstract Group group ();

    protected abstract PaneHandle createPane (Adapter adapter);

    /**
     * Creates the pane if it does not exist yet.
     */
    public void ensurePane ()
    {
        // The pane is created under the group lock so two callers cannot both see a null pane and
        // create two.
        group ().getLock ();
        try
        {
            if (pane == null)
                pane = createPane (adapter);
        }
        finally
        {
            group ().releaseLock ();
        }
    }

    public void setVisible (boolean aFlag)
    {
        if (aFlag)
        {
            // The pane must exist before the panel becomes visible; the lock is taken again inside
            // ensurePane and both are released in finally.
            group ().getLock ();
            try
            {
                ensurePane ();
            }
            finally
            {
                group ().releaseLock ();
            }
        }
        super.setVisible (aFlag);
    }

    /**
     * Answers the preferred size.
     */
    public Dimension getPreferredSize ()
    {
        group ().getLock ();
        try
        {
            ensurePane ();
            // The view of the adapter is only available once ensurePane has created the pane.
            ShapeView view = (PaneView) adapter.getView ();
            return new Dimension (view.getPreferredWidth (), view.getPreferredHeight ());
        }
        finally
        {
            group ().releaseLock ();
        }
    }

    /**
     * Answers the preferred size, which is also the minimum size.
     */
    public Dimension getMinimumSize ()
    {
        // Minimum, preferred and maximum sizes are the same, so layouts cannot stretch or shrink
        // the panel.
        return getPreferredSize ();
    }

    /**
     * Answers the preferred size, which is also the maximum size.
     */
    public Dimension getMaximumSize ()
    {
        return getPreferredSize ();
    }

    public class PaneAdapter extends Adapter implements PaneListener
    {
        private final ChooserPanel owner = ChooserPanel.this;
        
        public PaneAdapter ()
        {
        }

        public void init (ShapeView view, ShapeHandle model)
        {
            super.init (view, model);
        }

        public void onChange ()
        {
            // Repainting before firing means listeners run after the panel has been told to show
            // the new state.
            owner.repaint ();
            owner.fireAction ();
        }

        public void onReset ()
        {
        }

        public boolean isFocus ()
        {
            return owner.isFocus ();
        }

        public boolean isLocked ()
        {
            return false;
        }

        public int chooseColor (String title, int color)
        {
            // The colour is passed as 0xRRGGBB; the chosen colour's alpha bits are masked off, and
            // -1 means the dialog was cancelled.
            Color newColor = JColorChooser.showDialog (getContainer (), title, new Color (color));
            if (newColor != null)
                return newColor.getRGB () & 0xffffff;
            else
                return -1;
        }
    }
}
