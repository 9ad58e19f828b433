package com.f1j.swing.tools;

/** The layout helper of the dialog builder: one shared grid bag and constraints. */
public class GridBagHelper extends ComponentBinder {
}
