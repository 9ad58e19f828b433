/*
 * Lets a component supply the size it should default to.
 */
package com.f1j.swing.tools;

import java.awt.Dimension;

public interface DimensionProvider
{
    //-----------------------------------------------------------------------

    Dimension getDefaultSize();
}
