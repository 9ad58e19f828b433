package com.f1j.swing.tools;

import com.f1j.swing.common.Adapter;
import com.quavivan.util.ControlSpec;
import com.quavivan.util.Group;
import com.quavivan.util.RscBase;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.util.EventListener;

import javax.swing.JComponent;

public interface ToolDialogHost
    extends DimensionProvider
{
    //-----------------------------------------------------------------------

    EventListener getEventListener();

    Container getContentPane();

    void setTitle(String title);

    JComponent createCustomControl(ControlSpec spec);

    JComponent getFooter();

    JComponent getToolBar();

    JComponent getTitleBar();

    Adapter getAdapter();

    Group getGroup();

    Font getFont();

    void setPadding(Insets insets);

    RscBase getResourceBase();

    /** The average character width and the line height of the host's font. */
    Dimension getDialogUnits();

    /** The resources the host's templates and strings come from. */
    RscBase getResources();

    DialogButton createOkButton();

    DialogButton createCancelButton();

    DialogButton createHelpButton();

    /** The input error that checks of the host's controls fill in and raise. */
    ReportException getContext();

    /** The adapter whose palette the host's colour choosers show. */
    Adapter getPaletteSource();

    /** The listener that the built controls are bound to. */
    EventListener getLayoutConstraints();
}
