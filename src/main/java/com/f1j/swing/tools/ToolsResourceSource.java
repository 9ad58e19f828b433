/*
 * Gives access to the Resources object that the tools use.
 */
package com.f1j.swing.tools;

import com.f1j.stdgui.tools.Resources;

public interface ToolsResourceSource
{
    //-----------------------------------------------------------------------

    Resources getToolsResources();
}
