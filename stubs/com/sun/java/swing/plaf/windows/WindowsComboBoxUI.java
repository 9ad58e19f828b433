/*
 * Stand-in for the Windows look and feel's combo-box UI, which only Windows JDKs carry
 * and no package registry serves. It is the basic combo-box UI under the Windows name,
 * so that com.f1j.swing.tools.ui.a85 compiles and runs on any platform.
 */
package com.sun.java.swing.plaf.windows;

import javax.swing.plaf.basic.BasicComboBoxUI;

/**
 * Paints as the basic UI; the JDK class draws Windows styles.
 */
public class WindowsComboBoxUI extends BasicComboBoxUI
{
}
