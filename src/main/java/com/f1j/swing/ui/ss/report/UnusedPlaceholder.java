/*
 * Declares an empty package-private class with no fields, constructors or methods.
 */
package com.f1j.swing.ui.ss.report;

class UnusedPlaceholder {
}
