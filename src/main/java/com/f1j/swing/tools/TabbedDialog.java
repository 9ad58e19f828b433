package com.f1j.swing.tools;

import com.f1j.mvc.Adapter;
import com.f1j.mvc.SheetChartRef;
import com.f1j.stdgui.tools.Resources;
import com.quavivan.util.ControlSpec;
import com.quavivan.util.F1Exception;
import com.quavivan.util.Group;
import com.quavivan.util.RscBase;

import java.awt.Component;
import java.awt.event.WindowEvent;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;

/**
 * A dialog that shows its pages in a tabbed pane.
 */
public abstract class TabbedDialog extends Dialog
{
    // master tabbed pane
    private JTabbedPane tabs;

    // whether tab changes are tracked
    private boolean active;

    // currently active page
    private ListenerScope currentPage;

    // ID of the tabbed pane custom control created (instance specific)
    private int tabControlId;

    // optional pending index
    private int pendingIndex = -1;

    /**
     * Creates a property dialog.
     *
     * @param parent                   parent that determines the geometry with respect to screen
     * @param adapter                  provides a view mediator
     * @param modal                    indicates whether the dialog is modal or modeless
     * @param caption                  title displayed by the dialog
     */
    protected TabbedDialog (Component parent, Adapter adapter, boolean modal, String caption)
    {
        this (parent, adapter, null, modal, caption, false);
    }

    /**
     * Creates a property dialog.
     *
     * @param parent                   parent that determines the geometry with respect to screen
     * @param adapter                  provides a view mediator
     * @param modal                    indicates whether the dialog is modal or modeless
     * @param caption                  title displayed by the dialog
     * @param applyAndClose            selects the alternative button resources
     */
    protected TabbedDialog (Component parent, Adapter adapter, boolean modal, String caption, boolean applyAndClose)
    {
        this (parent, adapter, null, modal, caption, applyAndClose);
    }

    /**
     * Creates a property dialog.
     *
     * @param parent                   parent that determines the geometry with respect to screen
     * @param adapter                  provides a view mediator
     * @param group                    model group, or <b>null</b> to use the group of the adapter
     * @param modal                    indicates whether the dialog is modal or modeless
     * @param caption                  title displayed by the dialog
     */
    protected TabbedDialog (Component parent, Adapter adapter, Group group, boolean modal, String caption)
    {
        this (parent, adapter, group, modal, caption, false);
    }

    /**
     * Creates a property dialog.
     *
     * @param parent                   parent that determines the geometry with respect to screen
     * @param adapter                  provides a view mediator
     * @param group                    model group, or <b>null</b> to use the group of the adapter
     * @param modal                    indicates whether the dialog is modal or modeless
     * @param caption                  title displayed by the dialog
     * @param applyAndClose            selects the alternative button resources
     */
    protected TabbedDialog (Component parent, Adapter adapter, Group group, boolean modal, String caption, boolean applyAndClose)
    {
        // The fixed numbers are resource IDs for the tab control and the button set chosen by
        // applyAndClose; the caption set afterwards replaces the title.
        this (parent, adapter, group, modal, 1073872978, applyAndClose ? 1073741903 : 1073741902, applyAndClose ? 1073741903 : 1073741902);
        setTitle (caption);
    }

    /**
     * Creates a property dialog.
     *
     * @param parent                   parent that determines the geometry with respect to screen
     * @param adapter                  provides a view mediator
     * @param modal                    indicates whether the dialog is modal or modeless
     * @param rscBase                  rscBase that contains the dialog description
     * @param tabId                    ID of the tabbed pane control
     * @param applyId                  ID of the standard push button allowing to apply the data
     * @param cancelId                 ID of the standard push button allowing to dismiss the data
     */
    protected TabbedDialog (Component parent, Adapter adapter, boolean modal, RscBase rscBase, int tabId, int applyId, int cancelId)
    {
        this (parent, adapter, null, modal, rscBase, tabId, applyId, cancelId);
    }

    /**
     * Creates a property dialog using the resources of the group.
     *
     * @param parent                   parent that determines the geometry with respect to screen
     * @param adapter                  provides a view mediator
     * @param group                    model group, or <b>null</b> to use the group of the adapter
     * @param modal                    indicates whether the dialog is modal or modeless
     * @param tabId                    ID of the tabbed pane control
     * @param applyId                  ID of the standard push button allowing to apply the data
     * @param cancelId                 ID of the standard push button allowing to dismiss the data
     */
    private TabbedDialog (Component parent, Adapter adapter, Group group, boolean modal, int tabId, int applyId, int cancelId)
    {
        // Resources are taken from the given group, or from the adapter's group when it is null.
        this (parent, adapter, group, modal, Resources.lockAndGetResources (group != null ? group : adapter.getGroup()), tabId, applyId, cancelId);
    }

    /**
     * Creates a property dialog.
     *
     * @param parent                   parent that determines the geometry with respect to screen
     * @param adapter                  provides a view mediator
     * @param group                    model group
     * @param modal                    indicates whether the dialog is modal or modeless
     * @param rscBase                  rscBase that contains the dialog description
     * @param tabId                    ID of the tabbed pane control
     * @param applyId                  ID of the standard push button allowing to apply the data
     * @param cancelId                 ID of the standard push button allowing to dismiss the data
     */
    protected TabbedDialog (Component parent, Adapter adapter, Group group, boolean modal, RscBase rscBase, int tabId, int applyId, int cancelId)
    {
        // The tabbed pane is created after the super constructor, so createCustomControl must not
        // run before this point.
        super (parent, adapter, group, rscBase, modal, applyId, cancelId);

        // create the associated tabbed panel
        tabs = new JTabbedPane();

        // remember the tab ID of this dialog
        tabControlId = tabId;

        // track tab changes
        active = true;
    }

    /**
     * Sets the enabled state of the specified page.
     *
     * @param page the page to enable or disable
     * @param state <code>'true'</code> or <code>'false'</code> to enable or disable the page
     */
    public void setPageEnabled (JComponent page, boolean state)
    {
        int index = tabs.indexOfComponent (page);

        if (index != -1)
            tabs.setEnabledAt (index, state);
    }

    /**
     * Answers the tabbed pane.
     */
    public JTabbedPane getTabs ()
    {
        return tabs;
    }

    /** 
     * Passes the specified tab index to the <code>onTabSelected()</code> hook.
     *
     * @param index the index of the tab
     */
    public void notifyTabSelected (int index)
    {
        onTabSelected (index);
    }

    /** 
     * Selects the initial page, moving on to an enabled page if needed, and shows the dialog.
     */
    public void show ()
    {
        int index = getInitialIndex ();
        // An initial index at or beyond the page count is ignored and the current tab stays
        // selected.
        if (getPageCount() > index)
            tabs.setSelectedIndex (index);

        // ensure that the index is enabled
        index = tabs.getSelectedIndex ();
        // A disabled tab moves the selection to index 0, then forward one at a time; this only
        // ends if some tab is enabled.
        boolean restarted = false;
        while (!tabs.isEnabledAt (index))
        {
            if (index > 0  &&  !restarted)
                index = 0;
            else
                ++index;
            restarted = true;
            tabs.setSelectedIndex (index);
        }

        super.show ();
    }

    /**
     * Invoked when the selected tab changes.
     *
     * @param e the <b>change </b> object
     */
    public void stateChanged (ChangeEvent e)
    {
        if (e.getSource() == tabs)
            syncSelection ();
    }

    /**
     * Invoked when a window has been closed as the result of calling the <code>dispose()</code> method on the window
     * object.
     *
     * @param e the <b>window </b> object
     */
    public void windowClosed (WindowEvent e)
    {
        // states that no tab selection is allowed now
        active = false;

        // report the selected tab
        onTabSelected (tabs.getSelectedIndex ());

        // notify every page of the closing
        int count = getPageCount ();
        for (int index = 0; index < count; ++index)
            getPage (index).onClose ();

        super.windowClosed (e);
    }

    /**
     * Creates the model when the dialog is applied.
     *
     * @return the model used while applying the pages
     */
    protected abstract SheetChartRef createModel () throws F1Exception;

    /**
     * This method allows to perform specific computations after all pages have been applied. The current
     * implementation does nothing.
     */
    protected void afterApply ()
    {
    }

    /**
     * The <code>getInitialIndex()</code> hook method retrieves the index of the tab used initially.
     *
     * @return the index of the preselected property page
     */
    protected abstract int getInitialIndex ();

    /**
     * Hook called with the index of the selected tab.
     *
     * @param index the selected index of the currently visible panel
     */
    protected abstract void onTabSelected (int index);

    /**
     * Answers the preferred focus control of this dialog. By default this is the focus control of the active tab element.
     *
     * @return the preferred focus control
     */
    protected JComponent getFocusControl ()
    {
        // The page at the selected index is used, so at least one page must exist.
        JComponent result = getPage (tabs.getSelectedIndex ()).getPageFocusControl ();

        // use the default focus control
        if (result == null)
            result = super.getFocusControl ();

        return result;
    }

    /**
     * Restores the dialog and resets the pages.
     */
    protected void restore ()
    {
        super.restore ();
        reset ();
    }

    /**
     * Creates the custom control specified. The control with the tab control ID is the tabbed pane.
     *
     * @param spec the control spec that defines the control
     * @return the custom control created based on the specified <code>'ControlSpec'</code>
     */
    public JComponent createCustomControl (ControlSpec spec)
    {
        // The tabbed pane is handed out when the dialog description asks for the tab control ID.
        if (spec.id == tabControlId)
            return tabs;
        else
            return super.createCustomControl (spec);
    }

    /**
     * Adds a page to the tab control.
     *
     * @param content the content to add to the tab control
     */
    protected void addPage (ListenerScope content)
    {
        // set the dialog font at the page as well
        content.setFont (getFont ());

        // The tab has no title yet; updateTitles later fills in page titles.
        tabs.addTab (null, null, content, content.getTip ());
    }

    /**
     * Removes a page from the tab control.
     *
     * @param content the content to remove from the tab control
     */
    protected void removePage (ListenerScope content)
    {
        int count = indexOfPage (content);
        if (count >= 0)
            tabs.remove (count);
    }

    /**
     * Answers the index of the specified page, or <b>-1</b> if it is not found.
     *
     * @param content the content that is searched
     */
    private int indexOfPage (ListenerScope content)
    {
        for (int count = 0, size = getPageCount (); count < size; ++count)
            if (getPage (count) == content)
                return count;

        return -1;
    }

    /**
     * Sets the index of the page to return to when a newly selected page cannot be activated.
     *
     * @param index the page index, or <b>-1</b> for the previous page
     */
    protected void setPendingIndex (int index)
    {
        pendingIndex = index;
    }

    /**
     * Sets the title of each tab to the title of its page, if the page has one.
     *
     * @param tabs the tabbed pane to update
     */
    protected void updateTitles (JTabbedPane tabs)
    {
        for (int index = 0; index < tabs.getTabCount(); ++index)
        {
            // pick the title of each tab item
            String title = ((ListenerScope) tabs.getComponentAt (index)).getPageTitle ();

            if (title != null)
                tabs.setTitleAt (index, title);
        }
    }

    /**
     * Updates the dialog controls and the tab titles.
     */
    protected void updateControls ()
    {
        super.updateControls ();

        updateTitles (tabs);
    }

    /**
     * Applies all modified pages. If a page fails, it is selected and <b>false</b> is answered.
     *
     * @return <b>false </b> if a page could not be applied, otherwise the result of the default apply
     */
    protected boolean apply ()
    {
        // do we have any modified tab page?
        if (hasModifiedPages ())
        {
            // The lock is held for the whole apply so pages and model see one consistent state.
            getLock ();
            try
            {
                // the model created in the derived class
                SheetChartRef model = null;

                // do we use the templated create() mechanism?
                if (isModelBased ())
                    model = createModel ();

                // all the valid tab pages
                int count = getPageCount ();

                for (int index = 0; index < count; ++index)
                {
                    ListenerScope page = getPage (index);

                    // Pages are applied in tab order; the failing page becomes the selected tab,
                    // and the pending index is cleared so syncSelection returns to the previous
                    // page if it cannot be activated.
                    if (page.isModified ())
                        // apply all; stop at the first failure
                        if (!tryApplyPage (page, model))
                        {
                            tabs.setSelectedIndex (index);
                            pendingIndex = -1;

                            return false;
                        }
                }

                // Modified flags are cleared only after every modified page has applied.
                applyToPages (false);

                // apply was pressed
                getApplyButton ().setEnabled (false);
            
                // allow post apply models to update
                afterApply ();

                // applyModel runs after afterApply, so work done there reaches the model first.
                applyModel (model);
            }
            catch (Throwable ex)
            {
                // errors are shown and the apply fails
                showError (ex);
                return false;
            }
            finally
            {
                releaseLock ();
            }
            // After the loop succeeds and the lock is released, the result of the default apply
            // is returned.
            return super.apply ();
        }
        else
            return super.apply ();
    }

    /**
     * Answer the properties dialog tab page that is located at the specified <code>'index'</code>.
     *
     * @return the tab page located at the specified <code>'index'</code>
     */
    protected ListenerScope getPage (int index)
    {
        return (ListenerScope) tabs.getComponentAt (index);
    }

    /**
     * Answers the page count of the tabs pane.
     *
     * @return the page count
     */
    protected int getPageCount ()
    {
        return tabs.getTabCount ();
    }

    /**
     * Answers whether at least one page is modified.
     *
     * @return <b>true </b> if there is at least one modified page
     */
    public boolean hasModifiedPages ()
    {
        // iterate through pages
        for (int index = 0, size = getPageCount (); index < size; ++index)
            // do we have any modified page?
            if (getPage (index).isModified ())
                return true;

        return false;
    }

    /**
     * Resets the page states and the current page.
     */
    protected void reset ()
    {
        // Pages are marked unmodified and not activated before the selection is recomputed.
        applyToPages (false);
        refreshPages (false);

        // recompute the current tab element
        currentPage = null;
        // With currentPage cleared, syncSelection takes the selected page without asking a
        // previous page to deactivate.
        syncSelection ();

        // apply was pressed
        getApplyButton ().setEnabled (false);
    }

    /**
     * Applies the dialog and disposes it if successful.
     *
     * @return <b>true </b> if the dialog has been applied and disposed
     */
    protected boolean closeIfValid ()
    {
        // validate ALL attribute panels
        if (apply ())
        {
            dispose ();
            return true;
        }
        else
            return false;
    }

    /**
     * Commits an optional model.
     *
     * @param model optional model
     */
    void commitModel (SheetChartRef model)
    {
        if (model != null)
        {
            getLock ();
            try
            {
                // commit the changes
                model.commit ();
            }
            catch (Throwable ex)
            {
                // Errors raised by commit are reported, not rethrown.
                reportError (ex);
            }
            finally
            {
                releaseLock ();
            }

            return;
        }
    }

    /**
     * Follows a change of the selected tab, going back to the previous or pending page if a page refuses the change.
     */
    private void syncSelection ()
    {
        // updates only triggered by the system
        if (active)
        {
            getLock ();
            try
            {
                // get the new page
                ListenerScope page = getPage (tabs.getSelectedIndex ());

                // Reselecting the current page triggers nothing, which ends the recursion started
                // by selectPage below.
                if (currentPage == page)
                    return;

                // update only in the case of a true change
                if (currentPage == null  ||  currentPage.canDeactivate())
                {
                    ListenerScope oldPage = currentPage;
                    currentPage = page;

                    // A page that refuses activation sends the selection back to the previous
                    // page, or to the pending index when one is set.
                    if (!currentPage.canActivate())
                    {
                        // reset the old page
                        currentPage = pendingIndex == -1 ? oldPage : getPage (pendingIndex);
                        // reset the current selection
                        selectPage (currentPage);
                    }
                }
                else
                    // reset the current selection
                    selectPage (currentPage);
            }
            finally
            {
                releaseLock ();
            }
        }
    }

    /**
     * Selects the tab of the page specified.
     *
     * @param content the properties dialog page to select
     */
    public void selectPage (ListenerScope content)
    {
        for (int index = 0, size = getPageCount (); index < size; ++index)
            if (getPage (index) == content)
            {
                tabs.setSelectedIndex (index);
                break;
            }
    }

    /**
     * Sets the modified state of every page.
     *
     * @param start the state to set
     */
    protected void applyToPages (boolean start)
    {
        for (int index = 0, size = getPageCount (); index < size; ++index)
            getPage (index).setModified (start);
    }

    /**
     * Sets the activated state of every page.
     *
     * @param start the state to set
     */
    private void refreshPages (boolean start)
    {
        for (int index = 0, size = getPageCount (); index < size; ++index)
            getPage (index).setActivated (start);
    }

    /**
     * Applies the specified page; on failure the model is committed and the error is shown.
     *
     * @param page the properties dialog page to apply
     * @param model the optional model
     * @return <b>true </b> if the page has been successfully applied
     */
    private boolean tryApplyPage (ListenerScope page, SheetChartRef model)
    {
        try
        {
            page.applyPage();
        }
        catch (Throwable ex)
        {
            // The model is committed before the error is shown, so changes of earlier pages are
            // kept even though apply fails.
            commitModel (model);

            showError (ex);
            return false;
        }

        return true;
    }
}
