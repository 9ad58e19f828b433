/*
 * Empty package-private class with no fields or methods.
 */
package com.f1j.swing.ui.ss.report;

class BdhClosure2 {}
